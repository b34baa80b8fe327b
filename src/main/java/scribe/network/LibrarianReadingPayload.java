/*
 * Network payload that names a villager by entity id, tells whether it is reading, and carries the
 * book stack; it is written and read as id, flag and stack in that order.
 */
package scribe.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.item.ItemStack;

import scribe.Scribe;

/** Tells whether a librarian is reading, and which book. */
public record LibrarianReadingPayload(int entityId, boolean reading, ItemStack book) implements CustomPacketPayload {
    public static final Type<LibrarianReadingPayload> TYPE = new Type<>(Scribe.id("librarian_reading"));

    /**
     * Field order here must match the record's constructor; the optional stack codec lets an empty
     * book be sent, for instance when reading is false.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, LibrarianReadingPayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, LibrarianReadingPayload::entityId,
            ByteBufCodecs.BOOL, LibrarianReadingPayload::reading,
            ItemStack.OPTIONAL_STREAM_CODEC, LibrarianReadingPayload::book,
            LibrarianReadingPayload::new);

    /**
     * Returns the shared TYPE so the payload maps to the one registered id.
     */
    @Override public Type<LibrarianReadingPayload> type() {
        return TYPE;
    }
}
