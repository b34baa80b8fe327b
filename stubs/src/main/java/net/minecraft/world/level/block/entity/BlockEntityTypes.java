// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.world.level.block.entity;

import java.util.Set;

import net.minecraft.world.level.block.Blocks;

/** The vanilla block entity types that the mod names. */
public final class BlockEntityTypes {
	public static final BlockEntityType<EnchantingTableBlockEntity> ENCHANTING_TABLE = new BlockEntityType<>(EnchantingTableBlockEntity::new, Set.of(Blocks.ENCHANTING_TABLE));

	public static final BlockEntityType<LecternBlockEntity> LECTERN = new BlockEntityType<>(LecternBlockEntity::new, Set.of(Blocks.LECTERN));

	public static final BlockEntityType<ChiseledBookShelfBlockEntity> CHISELED_BOOKSHELF = new BlockEntityType<>(ChiseledBookShelfBlockEntity::new, Set.of(Blocks.CHISELED_BOOKSHELF));

	public static final BlockEntityType<SignBlockEntity> SIGN = new BlockEntityType<>(SignBlockEntity::new, Set.of(Blocks.OAK_SIGN));

	private BlockEntityTypes() {
	}
}
