// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.world.item;

import net.minecraft.world.entity.player.Player;

/** Helpers of item uses. */
public final class ItemUtils {
	private ItemUtils() {
	}

	/**
	 * The hand after one of {@code used} became {@code result} (a water bottle poured out leaves a
	 * glass bottle): the result itself when the stack is used up, else the stack, with the result
	 * given to the player. A player with infinite materials keeps the stack and gets the result
	 * only when they have none of it.
	 */
	public static ItemStack createFilledResult(ItemStack used, Player player, ItemStack result) {
		if (player.hasInfiniteMaterials()) {
			return used;
		}
		used.consume(1, player);
		if (used.isEmpty()) {
			return result;
		}
		player.addItem(result);
		return used;
	}
}
