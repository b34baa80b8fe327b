// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.List;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.crafting.display.RecipeDisplay;
import net.minecraft.world.level.Level;

/** A crafting recipe whose ingredients may lie anywhere in the grid ("minecraft:crafting_shapeless"). */
public class ShapelessRecipe extends NormalCraftingRecipe {
	public static final MapCodec<ShapelessRecipe> MAP_CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
		Recipe.CommonInfo.MAP_CODEC.forGetter(r -> r.commonInfo),
		CraftingRecipe.CraftingBookInfo.MAP_CODEC.forGetter(r -> r.bookInfo),
		ItemStackTemplate.CODEC.fieldOf("result").forGetter(r -> r.result),
		Ingredient.CODEC.listOf(1, 9).fieldOf("ingredients").forGetter(r -> r.ingredients)
	).apply(i, ShapelessRecipe::new));
	public static final StreamCodec<RegistryFriendlyByteBuf, ShapelessRecipe> STREAM_CODEC = StreamCodec.composite(
		Recipe.CommonInfo.STREAM_CODEC, r -> r.commonInfo,
		CraftingRecipe.CraftingBookInfo.STREAM_CODEC, r -> r.bookInfo,
		ItemStackTemplate.STREAM_CODEC, r -> r.result,
		Ingredient.CONTENTS_STREAM_CODEC.apply(ByteBufCodecs.list()), r -> r.ingredients,
		ShapelessRecipe::new);
	public static final RecipeSerializer<ShapelessRecipe> SERIALIZER = new RecipeSerializer<>(MAP_CODEC, STREAM_CODEC);

	private final ItemStackTemplate result;
	private final List<Ingredient> ingredients;

	public ShapelessRecipe(Recipe.CommonInfo commonInfo, CraftingRecipe.CraftingBookInfo bookInfo, ItemStackTemplate result, List<Ingredient> ingredients) {
		super(commonInfo, bookInfo);
		this.result = result;
		this.ingredients = ingredients;
	}

	/** Each stack of the grid takes one ingredient, every ingredient one stack. */
	@Override
	public boolean matches(CraftingInput input, Level level) {
		if (input.ingredientCount() != ingredients.size()) {
			return false;
		}
		List<ItemStack> stacks = new ArrayList<>();
		for (ItemStack stack : input.items()) {
			if (!stack.isEmpty()) {
				stacks.add(stack);
			}
		}
		// Stacks are paired with ingredients by a backtracking search, where the game checks the
		// grid through its stacked-contents counting. Both ask for a one-to-one pairing of stacks
		// and ingredients.
		return assign(stacks, 0, new boolean[ingredients.size()]);
	}

	private boolean assign(List<ItemStack> stacks, int next, boolean[] taken) {
		if (next == stacks.size()) {
			return true;
		}
		for (int i = 0; i < ingredients.size(); i++) {
			if (!taken[i] && ingredients.get(i).test(stacks.get(next))) {
				taken[i] = true;
				if (assign(stacks, next + 1, taken)) {
					return true;
				}
				taken[i] = false;
			}
		}
		return false;
	}

	@Override
	public ItemStack assemble(CraftingInput input) {
		return result.create();
	}

	@Override
	public RecipeSerializer<ShapelessRecipe> getSerializer() {
		return SERIALIZER;
	}

	@Override
	protected PlacementInfo createPlacementInfo() {
		return PlacementInfo.create(ingredients);
	}

	@Override
	public List<RecipeDisplay> display() {
		// No display is given, unlike the game, which returns a shapeless crafting display of the
		// ingredients and result, so the recipe book has nothing to show for it here.
		return List.of();
	}
}
