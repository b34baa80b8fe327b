// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.client.player;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * The client's own player. The stand-in's client and server run in one process: the local player is the server
 * player seen from the client. It shares that player's id and inventory (so the server's changes show at once, as
 * after the game's sync), and its chat lines are the server player's.
 */
public class LocalPlayer extends Player {
	private final ServerPlayer server;
	/** The connection, set when the client joins. */
	public net.minecraft.client.multiplayer.ClientPacketListener connection;
	public int experienceLevel;
	public int experienceDisplayStartTick;
	public int tickCount;
	public final net.minecraft.world.inventory.InventoryMenu inventoryMenu = new net.minecraft.world.inventory.InventoryMenu();
	/** The menu the client has open: its inventory when no other. */
	public net.minecraft.world.inventory.AbstractContainerMenu containerMenu = inventoryMenu;

	public LocalPlayer(ServerPlayer server) {
		super(server.level(), server.getGameProfile());
		this.server = server;
	}

	@Override
	public int getId() {
		return server.getId();
	}

	@Override
	public Inventory getInventory() {
		return server.getInventory();
	}

	@Override
	public ItemStack getItemInHand(InteractionHand hand) {
		return server.getItemInHand(hand);
	}

	@Override
	public void setItemInHand(InteractionHand hand, ItemStack stack) {
		server.setItemInHand(hand, stack);
	}

	public void sendSystemMessage(Component message) {
		server.sendSystemMessage(message);
	}

	@Override
	public void sendOverlayMessage(Component message) {
		server.sendOverlayMessage(message);
	}

	@Override
	public boolean hasPermissions(int level) {
		return server.hasPermissions(level);
	}

	@Override
	public boolean isShiftKeyDown() {
		return server.isShiftKeyDown();
	}

	@Override
	public boolean isSecondaryUseActive() {
		return server.isSecondaryUseActive();
	}

	/** Opens the screen of a book in hand: the game's editor for a writable book. */
	public void openItemGui(ItemStack stack, InteractionHand hand) {
		var content = stack.get(net.minecraft.core.component.DataComponents.WRITABLE_BOOK_CONTENT);
		if (content != null) {
			net.minecraft.client.Minecraft.getInstance().gui.setScreen(
				new net.minecraft.client.gui.screens.inventory.BookEditScreen(this, stack, hand, content));
		}
	}

	/** Closes the open menu, here and on the server. */
	@Override
	public void closeContainer() {
		connection.send(new net.minecraft.network.protocol.game.ServerboundContainerClosePacket(containerMenu.containerId));
		containerMenu = inventoryMenu;
		net.minecraft.client.Minecraft.getInstance().gui.setScreen(null);
	}

	public float getJumpRidingScale() {
		return 0.0F;
	}

	public net.minecraft.world.entity.@org.jspecify.annotations.Nullable PlayerRideableJumping jumpableVehicle() {
		return null;
	}

	/** Whether this is that server player, seen from the client. */
	public boolean isSameAs(ServerPlayer player) {
		return server == player;
	}
}
