// Stand-in for the Fabric API (net.fabricmc.fabric.api), so that the mod builds and runs here.
package net.fabricmc.fabric.api.attachment.v1;

import java.util.Map;
import java.util.Objects;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;

import org.jspecify.annotations.Nullable;

/**
 * Something that holds attachments (Fabric makes every entity and block entity one). The
 * holder gives its own map; the reads and writes are done here.
 */
public interface AttachmentTarget {
	/** The key under which persistent attachments are saved. */
	String NBT_ATTACHMENT_KEY = "fabric:attachments";

	/** The holder's attachments (stand-in plumbing: Fabric keeps them in a field it adds). */
	Map<AttachmentType<?>, Object> fabric_attachments();

	@SuppressWarnings("unchecked")
	default <A> @Nullable A getAttached(AttachmentType<A> type) {
		return (A) fabric_attachments().get(type);
	}

	default <A> A getAttachedOrElse(AttachmentType<A> type, A fallback) {
		A value = getAttached(type);
		return value != null ? value : fallback;
	}

	default boolean hasAttached(AttachmentType<?> type) {
		return fabric_attachments().containsKey(type);
	}

	/** Sets the value; null removes it. Gives back the old value. */
	@SuppressWarnings("unchecked")
	default <A> @Nullable A setAttached(AttachmentType<A> type, @Nullable A value) {
		A old = value == null ? (A) fabric_attachments().remove(type) : (A) fabric_attachments().put(type, value);
		if (!Objects.equals(old, value)) {
			fabric_attachmentsChanged(type);
		}
		return old;
	}

	default <A> @Nullable A removeAttached(AttachmentType<A> type) {
		return setAttached(type, null);
	}

	/** Called after a value changed (a block entity marks itself changed). */
	default void fabric_attachmentsChanged(AttachmentType<?> type) {
	}

	/** Writes the persistent attachments into {@code tag} under {@link #NBT_ATTACHMENT_KEY}. */
	@SuppressWarnings({"unchecked", "rawtypes"})
	default void fabric_writeAttachments(CompoundTag tag) {
		CompoundTag saved = new CompoundTag();
		fabric_attachments().forEach((type, value) -> {
			if (type.persistenceCodec() != null) {
				((com.mojang.serialization.Codec) type.persistenceCodec()).encodeStart(NbtOps.INSTANCE, value).result()
					.ifPresent(encoded -> saved.put(type.identifier().toString(), (Tag) encoded));
			}
		});
		if (!saved.isEmpty()) {
			tag.put(NBT_ATTACHMENT_KEY, saved);
		}
	}

	/** Reads the persistent attachments back from {@code tag}. */
	@SuppressWarnings({"unchecked", "rawtypes"})
	default void fabric_readAttachments(CompoundTag tag) {
		tag.getCompound(NBT_ATTACHMENT_KEY).ifPresent(saved -> {
			for (String key : saved.keySet()) {
				AttachmentType<?> type = AttachmentRegistry.getAttachmentType(net.minecraft.resources.Identifier.parse(key));
				if (type != null && type.persistenceCodec() != null) {
					((com.mojang.serialization.Codec) type.persistenceCodec()).parse(NbtOps.INSTANCE, saved.get(key)).result()
						.ifPresent(value -> fabric_attachments().put(type, value));
				}
			}
		});
	}
}
