// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.world.item;

import net.minecraft.core.component.DataComponents;

/** A dye: its colour is its default DYE component. */
public class DyeItem extends Item {
	public DyeItem(DyeColor color) {
		super(64);
		withDefault(DataComponents.DYE, color);
	}
}
