// Stand-in for the Fabric API (net.fabricmc.fabric.api), so that the mod builds and runs here.
package net.fabricmc.fabric.api.networking.v1;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/** The server's side of the mod channels: its receivers, and each player's client, in process. */
public final class ServerPlayNetworking {
	private static final Map<Identifier, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();
	/** Each connected player's client (joined by the host). */
	private static final Map<ServerPlayer, Client> CLIENTS = new WeakHashMap<>();

	private ServerPlayNetworking() {
	}

	/** Handles one type of payload from every player; a type must be registered first. */
	public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type, PlayPayloadHandler<T> handler) {
		if (!PayloadTypeRegistry.serverboundPlay().has(type)) {
			throw new IllegalArgumentException("Cannot register handler as no payload type has been registered with name \"" + type.id() + "\" for serverbound play");
		}
		return RECEIVERS.putIfAbsent(type.id(), handler) == null;
	}

	/** Whether the player's client has a receiver for the type; false for a player with no client. */
	public static boolean canSend(ServerPlayer player, CustomPacketPayload.Type<?> type) {
		Client client = CLIENTS.get(player);
		return client != null && PayloadTypeRegistry.clientboundPlay().has(type) && client.listens(type.id());
	}

	/** Hands the payload to the player's client; a client without a receiver for it drops it. */
	public static void send(ServerPlayer player, CustomPacketPayload payload) {
		if (!PayloadTypeRegistry.clientboundPlay().has(payload.type())) {
			throw new IllegalArgumentException("Payload type " + payload.type().id() + " is not registered for clientbound play");
		}
		Client client = CLIENTS.get(player);
		if (client != null && client.listens(payload.type().id())) {
			client.deliver(payload);
		}
	}

	/** The stand-in's pipe: the host connects a player's client on joining, and drops it on leaving. */
	public static void connect(ServerPlayer player, Client client) {
		CLIENTS.put(player, client);
	}

	public static void disconnect(ServerPlayer player) {
		CLIENTS.remove(player);
	}

	/** The stand-in's pipe: a payload the player's client sent, handled at once on the server. */
	@SuppressWarnings("unchecked")
	public static void receive(ServerPlayer player, CustomPacketPayload payload) {
		PlayPayloadHandler<CustomPacketPayload> handler = (PlayPayloadHandler<CustomPacketPayload>) RECEIVERS.get(payload.type().id());
		if (handler == null) {
			return;
		}
		handler.receive(payload, new Context() {
			@Override
			public MinecraftServer server() {
				return player.level().getServer();
			}

			@Override
			public ServerPlayer player() {
				return player;
			}
		});
	}

	/** Whether the server has a receiver for the channel (for the client side). */
	public static boolean hasReceiver(Identifier id) {
		return RECEIVERS.containsKey(id);
	}

	@FunctionalInterface
	public interface PlayPayloadHandler<T extends CustomPacketPayload> {
		void receive(T payload, Context context);
	}

	public interface Context {
		MinecraftServer server();

		ServerPlayer player();
	}

	/** The stand-in's pipe: a player's client, as the server sees it. */
	public interface Client {
		/** Whether the client has a receiver for the channel. */
		boolean listens(Identifier id);

		void deliver(CustomPacketPayload payload);
	}
}
