// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.world.item.component;

import java.util.List;

import net.minecraft.network.chat.Component;

/** The lines shown under an item's name. */
public record ItemLore(List<Component> lines) {
	public static final ItemLore EMPTY = new ItemLore(List.of());
}
