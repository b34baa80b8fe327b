// Stand-in for the Fabric API (net.fabricmc.fabric.api), so that the mod builds and runs here.
package net.fabricmc.fabric.api.networking.v1;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** The payload types that may travel one way, each with its codec. */
public final class PayloadTypeRegistry<B> {
	private static final PayloadTypeRegistry<RegistryFriendlyByteBuf> SERVERBOUND = new PayloadTypeRegistry<>();
	private static final PayloadTypeRegistry<RegistryFriendlyByteBuf> CLIENTBOUND = new PayloadTypeRegistry<>();
	private final Map<Identifier, StreamCodec<? super B, ?>> types = new LinkedHashMap<>();

	public static PayloadTypeRegistry<RegistryFriendlyByteBuf> serverboundPlay() {
		return SERVERBOUND;
	}

	public static PayloadTypeRegistry<RegistryFriendlyByteBuf> clientboundPlay() {
		return CLIENTBOUND;
	}

	public <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> type, StreamCodec<? super B, T> codec) {
		if (types.putIfAbsent(type.id(), codec) != null) {
			throw new IllegalArgumentException("Packet type " + type.id() + " is already registered");
		}
	}

	/** Whether the type was registered (the stand-in's own check for senders and receivers). */
	public boolean has(CustomPacketPayload.Type<?> type) {
		return types.containsKey(type.id());
	}

	/** The registered ids (for the host). */
	public Iterable<Identifier> ids() {
		return types.keySet();
	}
}
