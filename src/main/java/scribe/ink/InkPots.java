package scribe.ink;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.fabricmc.fabric.api.creativetab.v1.CreativeModeTabEvents;
import net.fabricmc.fabric.api.creativetab.v1.FabricCreativeModeTabOutput;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.DyeItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;

import org.jspecify.annotations.Nullable;

import scribe.Scribe;

/**
 * Ink pots — plain dyes partitioned by a data component. An ink pot is the vanilla dye item of its
 * color carrying a {@code scribe:ink_pot} mark and a {@code minecraft:dye} color.
 */
public final class InkPots {

	/** The custom-data mark that separates ink pots from plain dyes. */
	public static final String MARK = "scribe:ink_pot";

	/** An ink pot's stack size. */
	public static final int MAX_STACK = 16;

	/** The translation key prefix, followed by the color's name. */
	public static final String NAME_KEY = "scribe.ink.";

	/** The creative tab ink pots are added to. */
	public static final ResourceKey<CreativeModeTab> INGREDIENTS = ResourceKey.create(
		Registries.CREATIVE_MODE_TAB,
		Identifier.withDefaultNamespace("ingredients")
	);

	/** Shared, never mutated: {@link CustomData#matchedBy} only reads. */
	private static final CompoundTag MARK_TAG = markTag();

	private InkPots() {
	}

	/**
	 * Recipe data selects these serializers by these ids.
	 */
	public static void init() {
		Registry.register(
			BuiltInRegistries.RECIPE_SERIALIZER,
			Scribe.id("crafting_with_ink"),
			InkRecipe.SERIALIZER
		);

		Registry.register(
			BuiltInRegistries.RECIPE_SERIALIZER,
			Scribe.id("ink_dyeing"),
			InkDyeing.SERIALIZER
		);

		// The ingredients tab is resolved by key, so pots appear wherever that tab is built.
		CreativeModeTabEvents.modifyOutputEvent(INGREDIENTS).register(InkPots::addToCreative);

		PlacedInk.init();
	}

	/**
	 * Adds one ink pot per color after the last plain dye in the tab, in the order the tab lists
	 * its dyes, with colors the tab lacks following; with no dye in the tab they go at the end.
	 */
	public static void addToCreative(FabricCreativeModeTabOutput output) {
		List<DyeColor> order = new ArrayList<>();
		ItemStack lastDye = ItemStack.EMPTY;
		for (ItemStack stack : output.getDisplayStacks()) {
			// Existing pots are excluded, so they neither set the order nor become the insertion
			// point.
			DyeColor color = isPlainDye(stack) ? stack.get(DataComponents.DYE) : null;
			if (color != null) {
				lastDye = stack;
				// A color seen twice keeps its first position.
				if (!order.contains(color)) {
					order.add(color);
				}
			}
		}

		// Colors the tab lacks follow in DyeColor order, so every color gets exactly one pot.
		for (DyeColor color : DyeColor.values()) {
			if (!order.contains(color)) {
				order.add(color);
			}
		}

		List<ItemStack> inks = new ArrayList<>();
		for (DyeColor color : order) {
			inks.add(make(color));
		}

		if (lastDye.isEmpty()) {
			output.acceptAll(inks);
		} else {
			// Inserts after the last plain dye met, not the last color added.
			output.insertAfter(lastDye, inks);
		}
	}

	/** A dye-colored stack carrying the ink pot mark. */
	public static boolean isInk(ItemStack stack) {
		// A marked stack without a dye color is not a pot. The item type is not checked here.
		if (stack.isEmpty() || !stack.has(DataComponents.DYE)) {
			return false;
		}

		CustomData data = stack.get(DataComponents.CUSTOM_DATA);
		// matchedBy accepts custom data that contains the mark among other entries; the mark must
		// be boolean true.
		return data != null && data.matchedBy(MARK_TAG);
	}

	/** A real dye — excludes {@link #isInk ink pots}, which are dyes plus a mark. */
	public static boolean isPlainDye(ItemStack stack) {
		// A stack with no dye color is never a plain dye.
		return !stack.isEmpty() && stack.getItem() instanceof DyeItem && stack.get(DataComponents.DYE) != null && !isInk(stack);
	}

	public static @Nullable DyeColor color(ItemStack stack) {
		// Any stack with a dye color answers, not only pots.
		return stack.get(DataComponents.DYE);
	}

	/** The single source of truth for an ink pot of {@code color}. */
	public static ItemStack make(DyeColor color) {
		// The patch sets no DYE, so the pot has a color, which isInk requires, only if the picked
		// dye item does by default.
		ItemStack stack = new ItemStack(Items.DYE.pick(color));
		stack.applyComponents(patch(color));

		return stack;
	}

	/** An ink pot of {@code color} as a template, for recipe results and displays. */
	public static ItemStackTemplate template(DyeColor color) {
		// A count of 1 and the same patch as make, so displays and results equal a made pot.
		return new ItemStackTemplate(Items.DYE.pick(color).builtInRegistryHolder(), 1, patch(color));
	}

	public static DataComponentPatch patch(DyeColor color) {
		return DataComponentPatch.builder()
			.set(DataComponents.CUSTOM_DATA, CustomData.of(markTag()))
			.set(DataComponents.MAX_STACK_SIZE, MAX_STACK)
			.set(DataComponents.ITEM_NAME, name(color))
			.build();
	}

	/** The translated name, falling back to the English one. */
	public static Component name(DyeColor color) {
		// For example, the key "scribe.ink.light_blue".
		return Component.translatableWithFallback(NAME_KEY + color.getSerializedName(), english(color));
	}

	/** The English name: each word of the color capitalized, followed by "Ink". */
	public static String english(DyeColor color) {
		StringBuilder out = new StringBuilder();
		// For example, "light_blue" becomes "Light Blue Ink". A name with an empty segment would
		// throw on substring.
		for (String word : color.getSerializedName().split("_")) {
			out.append(word.substring(0, 1).toUpperCase(Locale.ROOT))
				.append(word.substring(1))
				.append(' ');
		}

		return out.append("Ink").toString();
	}

	/** A glass bottle for an ink pot, nothing for anything else. */
	public static @Nullable ItemStackTemplate remainder(ItemStack stack) {
		// Used as a crafting remainder: the pot leaves a bottle behind.
		return isInk(stack) ? new ItemStackTemplate(Items.GLASS_BOTTLE) : null;
	}

	private static CompoundTag markTag() {
		CompoundTag tag = new CompoundTag();
		tag.putBoolean(MARK, true);
		return tag;
	}
}
