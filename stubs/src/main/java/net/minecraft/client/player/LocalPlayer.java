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
	public boolean hasPermissions(int level) {
		return server.hasPermissions(level);
	}
}
