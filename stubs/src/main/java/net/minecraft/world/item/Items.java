// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.world.item;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.component.WritableBookContent;
import net.minecraft.world.item.equipment.trim.TrimMaterial;
import net.minecraft.world.level.block.Blocks;

/** The vanilla items that the mod names, and the ones the host's grids need. */
public final class Items {
	public static final Item AIR = register("air", 64);
	public static final Item BOOK = register("book", 64);
	public static final Item WRITABLE_BOOK = register("writable_book", 1).withDefault(DataComponents.WRITABLE_BOOK_CONTENT, WritableBookContent.EMPTY);
	public static final Item WRITTEN_BOOK = register("written_book", 16).withDefault(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, true);
	/**
	 * The game's enchanted book also starts with an empty stored enchantments component; this one
	 * does not.
	 */
	public static final Item ENCHANTED_BOOK = register("enchanted_book", 1).withDefault(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, true);
	/**
	 * The game makes the smithing table a block item that places its block; here it is a plain
	 * item.
	 */
	public static final Item SMITHING_TABLE = register("smithing_table", 64);
	public static final Item CRAFTING_TABLE = register("crafting_table", new BlockItem(Blocks.CRAFTING_TABLE));
	public static final Item ENCHANTING_TABLE = register("enchanting_table", new BlockItem(Blocks.ENCHANTING_TABLE));
	public static final Item CAULDRON = register("cauldron", new BlockItem(Blocks.CAULDRON));
	public static final Item STONE = register("stone", new BlockItem(Blocks.STONE));
	public static final Item OAK_PLANKS = register("oak_planks", new BlockItem(Blocks.OAK_PLANKS));
	public static final Item FEATHER = register("feather", 64);
	public static final Item LEATHER = register("leather", 64);
	public static final Item PAPER = register("paper", 64);
	public static final Item INK_SAC = register("ink_sac", 64);
	public static final Item STICK = register("stick", 64);
	public static final Item GLASS_BOTTLE = register("glass_bottle", 64);
	public static final Item POTION = register("potion", 1).withDefault(DataComponents.POTION_CONTENTS, PotionContents.EMPTY);
	public static final Item LAPIS_LAZULI = trim("lapis_lazuli", "lapis");
	public static final Item IRON_INGOT = trim("iron_ingot", "iron");
	public static final Item GOLD_INGOT = trim("gold_ingot", "gold");
	public static final Item COPPER_INGOT = trim("copper_ingot", "copper");
	public static final Item NETHERITE_INGOT = trim("netherite_ingot", "netherite");
	public static final Item REDSTONE = trim("redstone", "redstone");
	public static final Item EMERALD = trim("emerald", "emerald");
	public static final Item DIAMOND = trim("diamond", "diamond");
	public static final Item AMETHYST_SHARD = trim("amethyst_shard", "amethyst");
	public static final Item QUARTZ = trim("quartz", "quartz");
	public static final Item RESIN_BRICK = trim("resin_brick", "resin");
	/** The sixteen dyes, by colour. */
	public static final ByColor DYE = new ByColor();

	private Items() {
	}

	/**
	 * Items made here start with no default components, while every game item starts with some,
	 * such as its max stack size and name; here the stack size is a constructor field.
	 */
	private static Item register(String name, int maxStackSize) {
		return register(name, new Item(maxStackSize));
	}

	private static <T extends Item> T register(String name, T item) {
		return Registry.register(BuiltInRegistries.ITEM, Identifier.withDefaultNamespace(name), item);
	}

	/** An item that gives armour trims (and book bindings) a material. */
	private static Item trim(String name, String material) {
		return register(name, 64).withDefault(DataComponents.PROVIDES_TRIM_MATERIAL,
			new Holder<>(new TrimMaterial(material), ResourceKey.create(Registries.TRIM_MATERIAL, Identifier.withDefaultNamespace(material))));
	}

	/** One item of each dye colour. */
	public static final class ByColor {
		private final Map<DyeColor, Item> items = new EnumMap<>(DyeColor.class);

		private ByColor() {
			for (DyeColor color : DyeColor.values()) {
				items.put(color, register(color.getSerializedName() + "_dye", new DyeItem(color)));
			}
		}

		public Item pick(DyeColor color) {
			return items.get(color);
		}
	}
}
