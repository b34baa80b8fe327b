/*
 * Defines a shapeless crafting recipe in which one ink pot, tested against the ink ingredient,
 * sits beside one to eight ordinary ingredients. Matching takes the first fitting pot out of the
 * grid and hands the remaining stacks, packed into a one-row grid, to a vanilla ShapelessRecipe
 * built once in the constructor. The same fields feed both codecs, the placement info and the
 * recipe-book display, and InkPots.init registers the serializer as crafting_with_ink.
 */
package scribe.ink;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.NormalCraftingRecipe;
import net.minecraft.world.item.crafting.PlacementInfo;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.ShapelessRecipe;
import net.minecraft.world.item.crafting.display.RecipeDisplay;
import net.minecraft.world.item.crafting.display.ShapelessCraftingRecipeDisplay;
import net.minecraft.world.item.crafting.display.SlotDisplay;
import net.minecraft.world.level.Level;

import scribe.colors.DyeCarry;

/**
 * A shapeless recipe whose ordinary ingredients share the grid with one {@link InkPots ink pot}
 * matching {@code ink}.
 *
 * <p>Matching composes vanilla's own {@link ShapelessRecipe} from the non-ink stacks rather than
 * restating it.</p>
 */
public class InkRecipe extends NormalCraftingRecipe {

	/**
	 * The ingredients list must hold one to eight entries; with the ink pot that makes at most
	 * nine stacks, one full crafting grid.
	 */
	public static final MapCodec<InkRecipe> MAP_CODEC = RecordCodecBuilder.mapCodec(i ->
		i.group(
			Recipe.CommonInfo.MAP_CODEC.forGetter(r -> r.commonInfo),
			CraftingRecipe.CraftingBookInfo.MAP_CODEC.forGetter(r -> r.bookInfo),
			ItemStackTemplate.CODEC.fieldOf("result").forGetter(r -> r.result),
			Ingredient.CODEC.listOf(1, 8).fieldOf("ingredients").forGetter(r -> r.ingredients),
			Ingredient.CODEC.fieldOf("ink").forGetter(r -> r.ink)
		).apply(i, InkRecipe::new)
	);

	/**
	 * Fields are written in constructor order: common info, book info, result, ingredients, ink.
	 */
	public static final StreamCodec<RegistryFriendlyByteBuf, InkRecipe> STREAM_CODEC =
		StreamCodec.composite(
			Recipe.CommonInfo.STREAM_CODEC, r -> r.commonInfo,
			CraftingRecipe.CraftingBookInfo.STREAM_CODEC, r -> r.bookInfo,
			ItemStackTemplate.STREAM_CODEC, r -> r.result,
			Ingredient.CONTENTS_STREAM_CODEC.apply(ByteBufCodecs.list()), r -> r.ingredients,
			Ingredient.CONTENTS_STREAM_CODEC, r -> r.ink,
			InkRecipe::new
		);

	public static final RecipeSerializer<InkRecipe> SERIALIZER =
		new RecipeSerializer<>(MAP_CODEC, STREAM_CODEC);

	private final ItemStackTemplate result;

	private final List<Ingredient> ingredients;

	private final Ingredient ink;

	/** The ordinary ingredients as a plain shapeless recipe, for matching. */
	private final ShapelessRecipe rest;

	public InkRecipe(Recipe.CommonInfo commonInfo, CraftingRecipe.CraftingBookInfo bookInfo, ItemStackTemplate result, List<Ingredient> ingredients, Ingredient ink) {
		super(commonInfo, bookInfo);
		this.result = result;
		// Copied into an unmodifiable list, so the list shared with rest and returned by
		// ingredients() cannot change afterwards.
		this.ingredients = List.copyOf(ingredients);
		this.ink = ink;
		// Built with the same result and ingredients so vanilla shapeless matching can be reused;
		// within this class only matches uses it.
		this.rest = new ShapelessRecipe(commonInfo, bookInfo, result, this.ingredients);
	}

	public List<Ingredient> ingredients() {
		return ingredients;
	}

	public Ingredient ink() {
		return ink;
	}

	@Override
	public boolean matches(CraftingInput input, Level level) {
		// For example, two ingredients need exactly three occupied slots, so an extra stack or a
		// grid with no room left for the pot fails before any scan.
		if (input.ingredientCount() != ingredients.size() + 1) {
			return false;
		}

		List<ItemStack> others = new ArrayList<>();
		boolean inked = false;
		for (ItemStack stack : input.items()) {
			if (stack.isEmpty()) {
				continue;
			}

			// Only the first stack that is both an ink pot and accepted by ink is taken out; a
			// second pot stays in others, where rest must match it like any ordinary ingredient.
			if (!inked && InkPots.isInk(stack) && ink.test(stack)) {
				inked = true;
			} else {
				others.add(stack);
			}
		}

		// Packing the others into a one-row grid works because shapeless matching ignores where
		// stacks sit.
		return inked && rest.matches(CraftingInput.of(others.size(), 1, others), level);
	}

	@Override
	public ItemStack assemble(CraftingInput input) {
		// DyeCarry.crafted receives the whole grid, ink pot included.
		return DyeCarry.crafted(result.create(), input);
	}

	public RecipeSerializer<InkRecipe> getSerializer() {
		return SERIALIZER;
	}

	protected PlacementInfo createPlacementInfo() {
		List<Ingredient> all = new ArrayList<>(ingredients);
		// The ink ingredient goes last, in the same slot order that display() shows.
		all.add(ink);
		return PlacementInfo.create(all);
	}

	/** The ordinary ingredients followed by the ink slot. */
	public List<RecipeDisplay> display() {
		List<SlotDisplay> slots = new ArrayList<>();
		for (Ingredient ingredient : ingredients) {
			slots.add(ingredient.display());
		}
		slots.add(inkDisplay());

		return List.of(new ShapelessCraftingRecipeDisplay(
			slots,
			new SlotDisplay.ItemStackSlotDisplay(result),
			new SlotDisplay.ItemSlotDisplay(Items.CRAFTING_TABLE)
		));
	}

	/** The recipe's ink slot, as displays want it: a pot of every color the ingredient accepts. */
	public SlotDisplay inkDisplay() {
		List<SlotDisplay> pots = new ArrayList<>();
		for (DyeColor color : DyeColor.values()) {
			// Each color's plain dye item is tested, since an ink pot is that dye item with extra
			// components; colors the ingredient rejects are left out, so an ink ingredient
			// accepting no dye gives an empty composite.
			if (ink.acceptsItem(Items.DYE.pick(color).builtInRegistryHolder())) {
				pots.add(new SlotDisplay.ItemStackSlotDisplay(InkPots.template(color)));
			}
		}

		return new SlotDisplay.Composite(pots);
	}
}
