package scribe.mixin;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.entity.ChiseledBookShelfBlockEntity;
import net.minecraft.world.level.block.entity.ListBackedContainer;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;

import org.jspecify.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import scribe.access.BookPreviews;
import scribe.access.ShelfDyes;
import scribe.colors.BookColors;
import scribe.config.ScribeConfig;
import scribe.server.BookPreview;
import scribe.server.ShelfShare;

/**
 * Sends the dye and preview of each chiseled bookshelf slot to the client. The server reads them from the
 * stored books; the client uses the last share it received.
 */
@Mixin(ChiseledBookShelfBlockEntity.class)
public abstract class ShelfShareMixin extends BlockEntity implements ListBackedContainer, BookPreviews, ShelfDyes {
    /**
     * Last share received from the server. It starts as NOTHING, so a client read before any
     * update gets an empty share rather than null.
     */
    @Unique private ShelfShare scribe$heard = ShelfShare.NOTHING;

    protected ShelfShareMixin(final BlockEntityType<?> type, final BlockPos pos, final BlockState state) {
        super(type, pos, state);
    }

    /**
     * Falls back to a block entity data packet when there is no update packet, so the share reaches the client.
     */
    @Override public @Nullable Packet<ClientGamePacketListener> getUpdatePacket() {
        final var packet = super.getUpdatePacket();

        return packet != null ? packet : ClientboundBlockEntityDataPacket.create(this);
    }

    @Override public CompoundTag getUpdateTag(final HolderLookup.Provider registries) {
        final var tag = super.getUpdateTag(registries);

        // The config flag is read each time the tag is built, so a change applies from the next
        // update sent.
        tag.store("scribe:shelf", ShelfShare.CODEC, registries.createSerializationContext(NbtOps.INSTANCE), ShelfShare.of(this, ScribeConfig.get().bookInfoOn()));

        return tag;
    }

    /**
     * On the client, keeps the share from the received data, or nothing if it is missing.
     */
    @Inject(method = "loadAdditional", at = @At("TAIL"))
    private void scribe$hear(final ValueInput input, final CallbackInfo ci) {
        // Only the client keeps the share. A tag without the key resets it to NOTHING, so stale
        // dyes are cleared rather than kept.
        if (scribe$onClient()) scribe$heard = input.read("scribe:shelf", ShelfShare.CODEC).orElse(ShelfShare.NOTHING);
    }

    @Override public int scribe$slotDye(final int slot) {
        // The client answers from the last share, and the server reads the stored book directly.
        return scribe$onClient() ? scribe$heard.dye(slot) : BookColors.dyedOrZero(scribe$stack(slot));
    }

    @Override public ItemStack scribe$preview(final int slot) {
        return scribe$onClient() ? scribe$heard.book(slot) : BookPreview.of(scribe$stack(slot));
    }

    @Unique private ItemStack scribe$stack(final int slot) {
        // Negative or too-large slots give EMPTY instead of reaching getItem.
        return slot >= 0 && slot < getContainerSize() ? getItem(slot) : ItemStack.EMPTY;
    }

    @Unique private boolean scribe$onClient() {
        // A block entity with no level yet counts as server side and reads its own stacks.
        return level != null && level.isClientSide();
    }
}
