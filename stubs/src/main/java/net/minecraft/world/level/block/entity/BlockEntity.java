// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.world.level.block.entity;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.attachment.v1.AttachmentTarget;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentGetter;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

/**
 * The data a block keeps beside its state. It saves into a tag and loads from one, sends an
 * update tag to clients, and moves data to and from its item as data components.
 */
public abstract class BlockEntity implements AttachmentTarget {
	private final BlockEntityType<?> type;
	protected @Nullable Level level;
	protected final BlockPos worldPosition;
	private BlockState blockState;
	private boolean remove;
	private int changes;
	private final Map<AttachmentType<?>, Object> attachments = new HashMap<>();

	protected BlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
		this.type = type;
		this.worldPosition = pos;
		this.blockState = state;
	}

	public BlockEntityType<?> getType() {
		return type;
	}

	public @Nullable Level getLevel() {
		return level;
	}

	public void setLevel(Level level) {
		this.level = level;
	}

	public boolean hasLevel() {
		return level != null;
	}

	public BlockPos getBlockPos() {
		return worldPosition;
	}

	public BlockState getBlockState() {
		return blockState;
	}

	public void setBlockState(BlockState state) {
		blockState = state;
	}

	public boolean isRemoved() {
		return remove;
	}

	public void setRemoved() {
		remove = true;
	}

	/** Marks the block entity as changed, so that it gets saved. */
	public void setChanged() {
		changes++;
	}

	/** How often it was marked changed (stand-in: the host shows it). */
	public int changes() {
		return changes;
	}

	/** The registries its level reads codecs with. */
	public HolderLookup.Provider registries() {
		return level != null ? level.registryAccess() : new HolderLookup.Provider() {
		};
	}

	protected void saveAdditional(ValueOutput output) {
	}

	protected void loadAdditional(ValueInput input) {
	}

	/** Everything saved: the block entity's own values and its persistent attachments. */
	public CompoundTag saveCustomOnly(HolderLookup.Provider registries) {
		CompoundTag tag = new CompoundTag();
		saveAdditional(new ValueOutput(tag));
		fabric_writeAttachments(tag);
		return tag;
	}

	public CompoundTag saveWithoutMetadata(HolderLookup.Provider registries) {
		return saveCustomOnly(registries);
	}

	/** Reads back what {@link #saveCustomOnly} wrote (a loaded chunk, or a client's update). */
	public void loadWithComponents(ValueInput input) {
		fabric_readAttachments(input.tag());
		loadAdditional(input);
	}

	/** What goes to the client packet; empty unless a block entity sends more. */
	public @Nullable Packet<ClientGamePacketListener> getUpdatePacket() {
		return null;
	}

	/** The tag sent to clients when the block entity first shows or is updated. */
	public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
		return new CompoundTag();
	}

	/** Data components that the block's item takes along when it is made from the block. */
	protected void collectImplicitComponents(DataComponentMap.Builder components) {
	}

	/** Data components of the placed item that the block entity takes in. */
	protected void applyImplicitComponents(DataComponentGetter components) {
	}

	/** The components for the item this block drops. */
	public final DataComponentMap collectComponents() {
		DataComponentMap.Builder builder = DataComponentMap.builder();
		collectImplicitComponents(builder);
		return builder.build();
	}

	/** Takes in the components of the item it was placed from. */
	public final void applyComponentsFromItemStack(ItemStack stack) {
		applyImplicitComponents(stack::get);
	}

	@Override
	public Map<AttachmentType<?>, Object> fabric_attachments() {
		return attachments;
	}

	@Override
	public void fabric_attachmentsChanged(AttachmentType<?> type) {
		setChanged();
		if (type.isSynced() && level != null) {
			level.sendBlockUpdated(worldPosition, blockState, blockState, Level.UPDATE_CLIENTS);
		}
	}
}
