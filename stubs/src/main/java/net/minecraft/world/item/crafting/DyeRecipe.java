// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.List;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.DyedItemColor;
import net.minecraft.world.level.Level;

/**
 * Dyeing in the crafting grid ("minecraft:crafting_dye"): one item the {@code target} takes and one
 * or more dyes the {@code dye} takes (each with its DYE colour) give the item with the dyes blended on.
 */
public class DyeRecipe extends NormalCraftingRecipe {
	public static final MapCodec<DyeRecipe> MAP_CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
		Recipe.CommonInfo.MAP_CODEC.forGetter(r -> r.commonInfo),
		CraftingRecipe.CraftingBookInfo.MAP_CODEC.forGetter(r -> r.bookInfo),
		Ingredient.CODEC.fieldOf("target").forGetter(r -> r.target),
		Ingredient.CODEC.fieldOf("dye").forGetter(r -> r.dye)
	).apply(i, DyeRecipe::new));
	public static final StreamCodec<RegistryFriendlyByteBuf, DyeRecipe> STREAM_CODEC = StreamCodec.composite(
		Recipe.CommonInfo.STREAM_CODEC, r -> r.commonInfo,
		CraftingRecipe.CraftingBookInfo.STREAM_CODEC, r -> r.bookInfo,
		Ingredient.CONTENTS_STREAM_CODEC, r -> r.target,
		Ingredient.CONTENTS_STREAM_CODEC, r -> r.dye,
		DyeRecipe::new);
	public static final RecipeSerializer<DyeRecipe> SERIALIZER = new RecipeSerializer<>(MAP_CODEC, STREAM_CODEC);

	private final Ingredient target;
	private final Ingredient dye;

	public DyeRecipe(Recipe.CommonInfo commonInfo, CraftingRecipe.CraftingBookInfo bookInfo, Ingredient target, Ingredient dye) {
		super(commonInfo, bookInfo);
		this.target = target;
		this.dye = dye;
	}

	@Override
	public boolean matches(CraftingInput input, Level level) {
		return !assemble(input).isEmpty();
	}

	@Override
	public ItemStack assemble(CraftingInput input) {
		ItemStack item = ItemStack.EMPTY;
		List<DyeColor> dyes = new ArrayList<>();
		for (ItemStack stack : input.items()) {
			if (stack.isEmpty()) {
				continue;
			}
			DyeColor color = stack.get(DataComponents.DYE);
			if (dye.test(stack) && color != null) {
				dyes.add(color);
			} else if (target.test(stack) && item.isEmpty()) {
				item = stack;
			} else {
				return ItemStack.EMPTY;
			}
		}
		return item.isEmpty() || dyes.isEmpty() ? ItemStack.EMPTY : DyedItemColor.applyDyes(item, dyes);
	}

	@Override
	public RecipeSerializer<DyeRecipe> getSerializer() {
		return SERIALIZER;
	}

	@Override
	protected PlacementInfo createPlacementInfo() {
		return PlacementInfo.create(List.of(target, dye));
	}
}
