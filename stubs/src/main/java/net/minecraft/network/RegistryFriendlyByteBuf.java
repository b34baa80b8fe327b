// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

/** A byte buffer that can also write registry entries. */
public class RegistryFriendlyByteBuf extends FriendlyByteBuf {
	public RegistryFriendlyByteBuf(ByteBuf source) {
		super(source);
	}
}
