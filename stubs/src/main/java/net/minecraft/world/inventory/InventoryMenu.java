// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Player;

/** The player's own inventory, open whenever no other menu is (container 0). */
public class InventoryMenu extends AbstractContainerMenu {
	public InventoryMenu() {
		super(0);
	}

	@Override
	public boolean stillValid(Player player) {
		return true;
	}
}
