// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;

/** The vanilla block tags that the mod names. */
public final class BlockTags {
	public static final TagKey<Block> FIRE = TagKey.create(Registries.BLOCK, Identifier.withDefaultNamespace("fire"));

	private BlockTags() {
	}
}
