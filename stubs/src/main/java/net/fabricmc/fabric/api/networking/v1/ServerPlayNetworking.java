// Stand-in for the Fabric API (net.fabricmc.fabric.api), so that the mod builds and runs here.
package net.fabricmc.fabric.api.networking.v1;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

/** The server's side of the mod channels. */
public final class ServerPlayNetworking {
	/** The channels that the connected client listens to (filled by the client's side). */
	static final Set<Identifier> CLIENT_CHANNELS = new HashSet<>();

	private ServerPlayNetworking() {
	}

	/** Whether the player's client has a receiver for the type. */
	public static boolean canSend(ServerPlayer player, CustomPacketPayload.Type<?> type) {
		return PayloadTypeRegistry.clientboundPlay().has(type) && CLIENT_CHANNELS.contains(type.id());
	}
}
