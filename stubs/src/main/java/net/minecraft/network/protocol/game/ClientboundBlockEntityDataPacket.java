// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.network.protocol.game;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.block.entity.BlockEntity;

/** A block entity's update tag, sent to the clients that see it. */
public record ClientboundBlockEntityDataPacket(BlockPos getPos, CompoundTag getTag) implements Packet<ClientGamePacketListener> {
	public static ClientboundBlockEntityDataPacket create(BlockEntity entity) {
		return new ClientboundBlockEntityDataPacket(entity.getBlockPos(), entity.getUpdateTag(entity.registries()));
	}
}
