// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.core.component;

import net.minecraft.core.Holder;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.component.CustomModelData;
import net.minecraft.world.item.component.WritableBookContent;
import net.minecraft.world.item.component.WrittenBookContent;
import net.minecraft.world.item.equipment.trim.TrimMaterial;

/** The data component types that the mod reads and writes. */
public final class DataComponents {
	public static final DataComponentType<CustomModelData> CUSTOM_MODEL_DATA = type("custom_model_data", CustomModelData.CODEC);
	public static final DataComponentType<net.minecraft.world.item.component.DyedItemColor> DYED_COLOR = type("dyed_color", com.mojang.serialization.Codec.INT.xmap(net.minecraft.world.item.component.DyedItemColor::new, net.minecraft.world.item.component.DyedItemColor::rgb));
	public static final DataComponentType<WritableBookContent> WRITABLE_BOOK_CONTENT = type("writable_book_content", WritableBookContent.CODEC);
	public static final DataComponentType<WrittenBookContent> WRITTEN_BOOK_CONTENT = type("written_book_content", WrittenBookContent.CODEC);
	public static final DataComponentType<Holder<TrimMaterial>> PROVIDES_TRIM_MATERIAL = type("provides_trim_material", TrimMaterial.CODEC);
	public static final DataComponentType<DyeColor> DYE = type("dye", DyeColor.CODEC);
	public static final DataComponentType<net.minecraft.world.item.component.CustomData> CUSTOM_DATA = type("custom_data", net.minecraft.world.item.component.CustomData.CODEC);
	public static final DataComponentType<net.minecraft.network.chat.Component> CUSTOM_NAME = type("custom_name", net.minecraft.network.chat.ComponentSerialization.CODEC);
	public static final DataComponentType<net.minecraft.network.chat.Component> ITEM_NAME = type("item_name", net.minecraft.network.chat.ComponentSerialization.CODEC);
	/**
	 * This codec takes a lore list of any length, unlike the game's lore codec, which caps the
	 * list at 256 lines.
	 */
	public static final DataComponentType<net.minecraft.world.item.component.ItemLore> LORE = type("lore", net.minecraft.network.chat.ComponentSerialization.CODEC.listOf().xmap(net.minecraft.world.item.component.ItemLore::new, net.minecraft.world.item.component.ItemLore::lines));
	public static final DataComponentType<net.minecraft.world.item.Rarity> RARITY = type("rarity", com.mojang.serialization.Codec.STRING.xmap(name -> net.minecraft.world.item.Rarity.valueOf(name.toUpperCase(java.util.Locale.ROOT)), rarity -> rarity.name().toLowerCase(java.util.Locale.ROOT)));
	public static final DataComponentType<net.minecraft.world.item.component.TooltipDisplay> TOOLTIP_DISPLAY = type("tooltip_display", net.minecraft.world.item.component.TooltipDisplay.CODEC);
	public static final DataComponentType<net.minecraft.world.item.enchantment.ItemEnchantments> STORED_ENCHANTMENTS = type("stored_enchantments", net.minecraft.world.item.enchantment.ItemEnchantments.CODEC);
	public static final DataComponentType<net.minecraft.world.item.enchantment.ItemEnchantments> ENCHANTMENTS = type("enchantments", net.minecraft.world.item.enchantment.ItemEnchantments.CODEC);
	public static final DataComponentType<net.minecraft.resources.Identifier> ITEM_MODEL = type("item_model", net.minecraft.resources.Identifier.CODEC);

	public static final DataComponentType<Integer> MAX_STACK_SIZE = type("max_stack_size", com.mojang.serialization.Codec.intRange(1, 99));
	public static final DataComponentType<net.minecraft.world.item.alchemy.PotionContents> POTION_CONTENTS = type("potion_contents", net.minecraft.world.item.alchemy.PotionContents.CODEC);
	public static final DataComponentType<Boolean> ENCHANTMENT_GLINT_OVERRIDE = type("enchantment_glint_override", com.mojang.serialization.Codec.BOOL);

	private DataComponents() {
	}

	/**
	 * Each type is put only into the id map that DataComponentType.byId reads, always under the
	 * minecraft namespace, not into a registry as the game's component types are.
	 */
	private static <T> DataComponentType<T> type(String name, com.mojang.serialization.Codec<T> codec) {
		return new DataComponentType<>("minecraft:" + name, codec);
	}
}
