// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.client.gui.screens;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.LecternScreen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.LecternMenu;

import org.jspecify.annotations.Nullable;

/**
 * The screens of menus: when the server opens a menu for the client's own player, the client opens its screen (the
 * stand-in knows the lectern's), and when the server closes it, the client's screen closes.
 */
public final class MenuScreens {
	private MenuScreens() {
	}

	/** The server opened a menu for a player; the in-process client opens its screen if the player is its own. */
	public static void opened(ServerPlayer player, @Nullable AbstractContainerMenu menu) {
		Minecraft minecraft = Minecraft.getInstance();
		LocalPlayer local = minecraft.player;
		if (menu == null || local == null || !local.isSameAs(player)) {
			return;
		}
		Screen screen = create(menu, local);
		if (screen != null) {
			local.containerMenu = menu;
			minecraft.gui.setScreen(screen);
		}
	}

	/** The server closed the player's menu; the client's screen of it closes. */
	public static void closed(ServerPlayer player, @Nullable AbstractContainerMenu menu) {
		Minecraft minecraft = Minecraft.getInstance();
		LocalPlayer local = minecraft.player;
		if (menu == null || local == null || !local.isSameAs(player) || local.containerMenu != menu) {
			return;
		}
		local.containerMenu = local.inventoryMenu;
		minecraft.gui.setScreen(null);
	}

	private static @Nullable Screen create(AbstractContainerMenu menu, LocalPlayer player) {
		if (menu instanceof LecternMenu lectern) {
			return new LecternScreen(lectern, player.getInventory(), Component.translatable("container.lectern"));
		}
		return null;
	}
}
