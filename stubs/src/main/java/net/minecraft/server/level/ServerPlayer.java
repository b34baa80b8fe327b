// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.server.level;

import java.util.function.Consumer;

import com.mojang.authlib.GameProfile;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

/** A player on the server. */
public class ServerPlayer extends Player {
	/** The permission level of an operator in a single-player world with cheats. */
	private static final int OPERATOR = 4;
	/** The connection to the player's client; none before joining. */
	public net.minecraft.server.network.@org.jspecify.annotations.Nullable ServerGamePacketListenerImpl connection;
	/** The player's chat, as its client shows it. */
	private final Consumer<Component> chat;

	public ServerPlayer(ServerLevel level, GameProfile profile, Consumer<Component> chat) {
		super(level, profile);
		this.chat = chat;
	}

	/** The menu the player has open; none when only the inventory is. */
	public net.minecraft.world.inventory.@org.jspecify.annotations.Nullable AbstractContainerMenu containerMenu;
	private int containerCounter;

	/** Opens the provider's menu, numbered as the game numbers them (1 to 100, round). */
	public void openMenu(net.minecraft.world.MenuProvider provider) {
		containerCounter = containerCounter % 100 + 1;
		containerMenu = provider.createMenu(containerCounter, getInventory(), this);
		net.minecraft.client.gui.screens.MenuScreens.opened(this, containerMenu);
	}

	public void closeContainer() {
		if (containerMenu != null) {
			containerMenu.removed(this);
		}
		net.minecraft.client.gui.screens.MenuScreens.closed(this, containerMenu);
		containerMenu = null;
	}

	/** The player's chat filter; the stand-in has no filter service, so every text passes. */
	public net.minecraft.server.network.TextFilter getTextFilter() {
		return net.minecraft.server.network.TextFilter.DUMMY;
	}

	public boolean isTextFilteringEnabled() {
		return false;
	}

	public void sendSystemMessage(Component message) {
		chat.accept(message);
	}

	@Override
	public boolean hasPermissions(int level) {
		return OPERATOR >= level;
	}

	/** The message above the hotbar reaches the player's client, which shows it. */
	@Override
	public void sendOverlayMessage(Component message) {
		chat.accept(Component.literal("[action bar] ").append(message));
	}

	public CommandSourceStack createCommandSourceStack() {
		return new CommandSourceStack(level().getServer(), this, OPERATOR, chat);
	}

	@Override
	public ServerLevel level() {
		return (ServerLevel) super.level();
	}
}
