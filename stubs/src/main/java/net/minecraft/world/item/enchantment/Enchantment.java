// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.world.item.enchantment;

import net.minecraft.network.chat.Component;

/** An enchantment, named by its description. */
public record Enchantment(Component description) {
}
