// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.world.level.material;

/** A fluid kind; its id is its key in the fluid registry. */
public class Fluid {
	private final FluidState state = new FluidState(this);

	public FluidState defaultFluidState() {
		return state;
	}
}
