// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.world.item;

import net.minecraft.world.level.block.Block;

/** The item of a block: using it on a block face places the block in front. */
public class BlockItem extends Item {
	private final Block block;

	public BlockItem(Block block) {
		super(64);
		this.block = block;
	}

	public Block getBlock() {
		return block;
	}
}
