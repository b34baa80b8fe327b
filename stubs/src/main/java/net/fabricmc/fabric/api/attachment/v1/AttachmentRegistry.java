// Stand-in for the Fabric API (net.fabricmc.fabric.api), so that the mod builds and runs here.
package net.fabricmc.fabric.api.attachment.v1;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;

import com.mojang.serialization.Codec;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;

import org.jspecify.annotations.Nullable;

/** Creates and keeps the attachment types, by id. */
public final class AttachmentRegistry {
	private static final Map<Identifier, AttachmentType<?>> TYPES = new LinkedHashMap<>();

	private AttachmentRegistry() {
	}

	public static <A> AttachmentType<A> create(Identifier id) {
		return create(id, builder -> {
		});
	}

	public static <A> AttachmentType<A> create(Identifier id, Consumer<AttachmentType.Builder<A>> setup) {
		BuilderImpl<A> builder = new BuilderImpl<>();
		setup.accept(builder);
		AttachmentType<A> type = new AttachmentType<>(id, builder.codec, builder.syncCodec, builder.predicate);
		if (TYPES.putIfAbsent(id, type) != null) {
			throw new IllegalArgumentException("Attachment type " + id + " is already registered");
		}
		return type;
	}

	public static <A> AttachmentType<A> createPersistent(Identifier id, Codec<A> codec) {
		return create(id, builder -> builder.persistent(codec));
	}

	/** The type registered under {@code id}, or null. */
	public static @Nullable AttachmentType<?> getAttachmentType(Identifier id) {
		return TYPES.get(id);
	}

	/**
	 * This builder keeps only a save codec, and a sync codec with its predicate. Fabric's builder
	 * also offers an initializer and copy-on-death settings, which this stub has no way to set.
	 */
	private static final class BuilderImpl<A> implements AttachmentType.Builder<A> {
		private @Nullable Codec<A> codec;
		private @Nullable StreamCodec<? super RegistryFriendlyByteBuf, A> syncCodec;
		private @Nullable AttachmentSyncPredicate predicate;

		@Override
		public AttachmentType.Builder<A> persistent(Codec<A> codec) {
			this.codec = codec;
			return this;
		}

		@Override
		public AttachmentType.Builder<A> syncWith(StreamCodec<? super RegistryFriendlyByteBuf, A> codec, AttachmentSyncPredicate predicate) {
			this.syncCodec = codec;
			this.predicate = predicate;
			return this;
		}
	}
}
