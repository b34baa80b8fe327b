// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.core;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;

/** A block's position. */
public record BlockPos(int getX, int getY, int getZ) {
	public static final StreamCodec<ByteBuf, BlockPos> STREAM_CODEC = StreamCodec.of(
		(buf, pos) -> buf.writeInt(pos.getX).writeInt(pos.getY).writeInt(pos.getZ),
		buf -> new BlockPos(buf.readInt(), buf.readInt(), buf.readInt()));
}
