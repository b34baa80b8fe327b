// Stand-in for the Fabric API (net.fabricmc.fabric.api), so that the mod builds and runs here.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

import org.jspecify.annotations.Nullable;

/** The in-process client's side of the mod channels: its receivers, and sending as the local player. */
public final class ClientPlayNetworking {
	private static final Map<Identifier, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();
	/** The local player, as the in-process server knows it; none before joining. */
	private static @Nullable ServerPlayer local;

	private ClientPlayNetworking() {
	}

	/** Handles one type of payload from the server; a type must be registered first. */
	public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type, PlayPayloadHandler<T> handler) {
		if (!PayloadTypeRegistry.clientboundPlay().has(type)) {
			throw new IllegalArgumentException("Cannot register handler as no payload type has been registered with name \"" + type.id() + "\" for clientbound play");
		}
		return RECEIVERS.putIfAbsent(type.id(), handler) == null;
	}

	/** Sends the payload to the server, as the local player. */
	public static void send(CustomPacketPayload payload) {
		if (!PayloadTypeRegistry.serverboundPlay().has(payload.type())) {
			throw new IllegalArgumentException("Payload type " + payload.type().id() + " is not registered for serverbound play");
		}
		if (local == null) {
			throw new IllegalStateException("Cannot send packets when not in game!");
		}
		ServerPlayNetworking.receive(local, payload);
	}

	/** Whether the server has a receiver for the type. */
	public static boolean canSend(CustomPacketPayload.Type<?> type) {
		return local != null && ServerPlayNetworking.hasReceiver(type.id());
	}

	/**
	 * The stand-in's pipe: the in-process client joins as this player. The server hands its payloads
	 * to this client's receivers, and this client's payloads go to the server as this player.
	 */
	public static void join(ServerPlayer player) {
		local = player;
		ServerPlayNetworking.connect(player, new ServerPlayNetworking.Client() {
			@Override
			public boolean listens(Identifier id) {
				return RECEIVERS.containsKey(id);
			}

			@Override
			public void deliver(CustomPacketPayload payload) {
				receive(payload);
			}
		});
	}

	/** Whether the in-process client has a receiver for the channel. */
	public static boolean listens(Identifier id) {
		return RECEIVERS.containsKey(id);
	}

	@SuppressWarnings("unchecked")
	private static void receive(CustomPacketPayload payload) {
		PlayPayloadHandler<CustomPacketPayload> handler = (PlayPayloadHandler<CustomPacketPayload>) RECEIVERS.get(payload.type().id());
		if (handler != null) {
			handler.receive(payload, new Context() {
			});
		}
	}

	@FunctionalInterface
	public interface PlayPayloadHandler<T extends CustomPacketPayload> {
		void receive(T payload, Context context);
	}

	/** What the client knows when a payload arrives. */
	public interface Context {
	}
}
