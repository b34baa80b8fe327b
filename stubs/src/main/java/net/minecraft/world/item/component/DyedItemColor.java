// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.world.item.component;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.ItemStack;

/** The color an item is dyed. */
public record DyedItemColor(int rgb) {
	public static int getOrDefault(ItemStack stack, int fallback) {
		DyedItemColor color = stack.get(DataComponents.DYED_COLOR);
		return color != null ? 0xFF000000 | color.rgb() : fallback;
	}
}
