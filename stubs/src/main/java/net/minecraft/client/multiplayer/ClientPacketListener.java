// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.client.multiplayer;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ServerboundEditBookPacket;
import net.minecraft.network.protocol.game.ServerboundSignUpdatePacket;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

/** The client's connection to the server: the packets it sends go to the player's connection on the in-process server. */
public class ClientPacketListener {
	private final ServerGamePacketListenerImpl server;
	private final WaypointManager waypoints = new WaypointManager();

	public ClientPacketListener(ServerGamePacketListenerImpl server) {
		this.server = server;
	}

	public void send(Packet<?> packet) {
		if (packet instanceof ServerboundEditBookPacket edit) {
			server.handleEditBook(edit);
		} else if (packet instanceof ServerboundSignUpdatePacket sign) {
			server.handleSignUpdate(sign);
		} else if (packet instanceof net.minecraft.network.protocol.game.ServerboundContainerClosePacket close) {
			server.handleContainerClose(close);
		}
	}

	/** A menu button pressed on the client. */
	void clickMenuButton(int containerId, int button) {
		server.handleContainerButtonClick(containerId, button);
	}

	/** The server tells the client to open the written book in a hand: the client opens the game's book screen. */
	public void handleOpenBook(net.minecraft.network.protocol.game.ClientboundOpenBookPacket packet) {
		net.minecraft.client.Minecraft minecraft = net.minecraft.client.Minecraft.getInstance();
		var book = net.minecraft.client.gui.screens.inventory.BookViewScreen.BookAccess.fromItem(minecraft.player.getItemInHand(packet.hand()));
		if (book != null) {
			minecraft.gui.setScreen(new net.minecraft.client.gui.screens.inventory.BookViewScreen(book));
		}
	}

	public WaypointManager getWaypointManager() {
		return waypoints;
	}

	/** The locator bar's waypoints; the stand-in has none. */
	public static final class WaypointManager {
		public boolean hasWaypoints() {
			return false;
		}
	}

	/** A command typed in chat, without its slash: the server runs it as the player. */
	public void sendCommand(String command) {
		server.handleChatCommand(command);
	}
}
