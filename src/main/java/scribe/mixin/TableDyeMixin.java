/*
 * Keeps an enchanting table's dye in step between the placed block, its item form, its save data
 * and the client. When vanilla gathers the block entity's components for an item, the dye goes
 * into the dyed-color component, and when an item's components are applied to the block, the dye
 * is read back out. Loading also accepts the colour under an older key. Update packets carry the
 * full saved data, so the client's load sees the same fields as the server.
 */
package scribe.mixin;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentGetter;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.item.component.DyedItemColor;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.entity.EnchantingTableBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;

import org.jspecify.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import scribe.colors.TableDye;

/**
 * Carries the enchanting table's dye between the block and its item, and syncs it to the client.
 */
@Mixin(EnchantingTableBlockEntity.class)
public abstract class TableDyeMixin extends BlockEntity {
    protected TableDyeMixin(final BlockEntityType<?> type, final BlockPos pos, final BlockState state) {
        super(type, pos, state);
    }

    /**
     * Runs after vanilla has filled the builder, so the dyed colour is set on top of the
     * components it already collected.
     */
    @Inject(method = "collectImplicitComponents", at = @At("TAIL"))
    private void scribe$dyeToItem(DataComponentMap.Builder components, CallbackInfo ci) {
        components.set(DataComponents.DYED_COLOR, TableDye.get(this));
    }

    /**
     * The getter returns null when the item has no dyed colour, so TableDye.set may be handed null
     * here.
     */
    @Inject(method = "applyImplicitComponents", at = @At("TAIL"))
    private void scribe$dyeFromItem(DataComponentGetter components, CallbackInfo ci) {
        TableDye.set(this, components.get(DataComponents.DYED_COLOR));
    }

    /**
     * Older saves keep the colour under "scribe:color".
     */
    @Inject(method = "loadAdditional", at = @At("TAIL"))
    private void scribe$dyeFromOlderSave(ValueInput input, CallbackInfo ci) {
        // Runs after vanilla's load and only when the old key is present; saves without it leave
        // the dye as it was set before.
        input.read("scribe:color", DyedItemColor.CODEC).ifPresent(dye -> TableDye.set(this, dye));
    }

    /**
     * When vanilla supplies no update packet, a block entity data packet is built instead, so
     * changes still reach the client.
     */
    @Override public @Nullable Packet<ClientGamePacketListener> getUpdatePacket() {
        final var packet = super.getUpdatePacket();

        return packet != null ? packet : ClientboundBlockEntityDataPacket.create(this);
    }

    @Override public CompoundTag getUpdateTag(final HolderLookup.Provider registries) {
        final var tag = super.getUpdateTag(registries);

        // Merges the custom saved data, without id or position, into the update tag so the
        // client's loadAdditional reads what a save would hold.
        tag.merge(saveCustomOnly(registries));

        return tag;
    }
}
