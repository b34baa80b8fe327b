// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

/** The vanilla blocks that the mod names or the host places. */
public final class Blocks {
	public static final Block AIR = register("air", new Block(true, false));
	public static final Block STONE = register("stone", new Block(false, true));
	public static final Block OAK_PLANKS = register("oak_planks", new Block(false, true));
	public static final Block SHORT_GRASS = register("short_grass", new Block(true, false));
	public static final Block WATER = register("water", new Block(true, false));
	public static final Block LAVA = register("lava", new Block(true, false));
	public static final Block FIRE = register("fire", new Block(true, false));
	public static final Block ENCHANTING_TABLE = register("enchanting_table", new EnchantingTableBlock());
	public static final Block CAULDRON = register("cauldron", new Block(false, false));
	public static final Block WATER_CAULDRON = register("water_cauldron", new LayeredCauldronBlock());
	/**
	 * Plain blocks here, unlike the game's own crafting table, anvil and grindstone classes.
	 */
	public static final Block CRAFTING_TABLE = register("crafting_table", new Block(false, true));
	public static final Block SMITHING_TABLE = register("smithing_table", new Block(false, true));
	public static final Block ANVIL = register("anvil", new Block(false, false));
	public static final Block GRINDSTONE = register("grindstone", new Block(false, false));

	public static final Block LECTERN = register("lectern", new LecternBlock());

	public static final Block CHISELED_BOOKSHELF = register("chiseled_bookshelf", new ChiseledBookShelfBlock());

	/**
	 * A plain block that only makes a sign block entity, unlike the game's standing sign block
	 * class.
	 */
	public static final Block OAK_SIGN = register("oak_sign", new Block(true, false) {
		@Override
		public net.minecraft.world.level.block.entity.BlockEntity newBlockEntity(net.minecraft.core.BlockPos pos, net.minecraft.world.level.block.state.BlockState state) {
			return new net.minecraft.world.level.block.entity.SignBlockEntity(pos, state);
		}
	});

	private Blocks() {
	}

	private static Block register(String name, Block block) {
		return Registry.register(BuiltInRegistries.BLOCK, Identifier.withDefaultNamespace(name), block);
	}
}
