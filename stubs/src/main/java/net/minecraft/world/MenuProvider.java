// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.world;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;

import org.jspecify.annotations.Nullable;

/** What opens a menu for a player. */
public interface MenuProvider {
	@Nullable AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player);
}
