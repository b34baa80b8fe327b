// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.world.inventory;

/** How many input slots an item combiner has (the result comes after them). */
public record ItemCombinerMenuSlotDefinition(int inputs) {
	public int getNumOfInputSlots() {
		return inputs;
	}

	public int getResultSlotIndex() {
		return inputs;
	}
}
