// Stand-in for the Fabric API (net.fabricmc.fabric.api), so that the mod builds and runs here.
package net.fabricmc.fabric.api.attachment.v1;

import com.mojang.serialization.Codec;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;

import org.jspecify.annotations.Nullable;

/** A kind of data that can be attached to entities, block entities and other targets. */
public final class AttachmentType<A> {
	private final Identifier identifier;
	private final @Nullable Codec<A> persistenceCodec;
	private final @Nullable StreamCodec<? super RegistryFriendlyByteBuf, A> syncCodec;
	private final @Nullable AttachmentSyncPredicate syncPredicate;

	AttachmentType(Identifier identifier, @Nullable Codec<A> persistenceCodec,
		@Nullable StreamCodec<? super RegistryFriendlyByteBuf, A> syncCodec, @Nullable AttachmentSyncPredicate syncPredicate) {
		this.identifier = identifier;
		this.persistenceCodec = persistenceCodec;
		this.syncCodec = syncCodec;
		this.syncPredicate = syncPredicate;
	}

	public Identifier identifier() {
		return identifier;
	}

	/** The codec that saves it, or null when it is not saved. */
	public @Nullable Codec<A> persistenceCodec() {
		return persistenceCodec;
	}

	public boolean isPersistent() {
		return persistenceCodec != null;
	}

	public boolean isSynced() {
		return syncCodec != null;
	}

	public @Nullable AttachmentSyncPredicate syncPredicate() {
		return syncPredicate;
	}

	@Override
	public String toString() {
		return "AttachmentType[" + identifier + "]";
	}

	/** Builds an attachment type. */
	public interface Builder<A> {
		Builder<A> persistent(Codec<A> codec);

		Builder<A> syncWith(StreamCodec<? super RegistryFriendlyByteBuf, A> codec, AttachmentSyncPredicate predicate);
	}
}
