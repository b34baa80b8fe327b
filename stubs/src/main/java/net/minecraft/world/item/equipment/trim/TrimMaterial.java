// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.world.item.equipment.trim;

/** An armor trim material (the game reads them from data; the mod only uses their keys). */
public record TrimMaterial(String assetName) {
	/** Its name, as tooltips show it. */
	public net.minecraft.network.chat.Component description() {
		return net.minecraft.network.chat.Component.translatable("trim_material.minecraft." + assetName);
	}
}
