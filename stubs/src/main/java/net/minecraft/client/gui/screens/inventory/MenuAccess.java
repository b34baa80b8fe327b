// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.world.inventory.AbstractContainerMenu;

/** A screen of a menu. */
public interface MenuAccess<T extends AbstractContainerMenu> {
	T getMenu();
}
