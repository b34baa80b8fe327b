// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.world.item.crafting;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import net.fabricmc.fabric.api.item.v1.FabricItem;
import net.minecraft.core.NonNullList;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;

/** A recipe of the crafting grid (and the crafter). */
public interface CraftingRecipe extends Recipe<CraftingInput> {
	@Override
	default RecipeType<CraftingRecipe> getType() {
		return RecipeType.CRAFTING;
	}

	CraftingBookCategory category();

	/** What stays in the grid after crafting: each stack's crafting remainder. */
	default NonNullList<ItemStack> getRemainingItems(CraftingInput input) {
		return defaultCraftingReminder(input);
	}

	static NonNullList<ItemStack> defaultCraftingReminder(CraftingInput input) {
		NonNullList<ItemStack> left = NonNullList.withSize(input.size(), ItemStack.EMPTY);
		for (int slot = 0; slot < left.size(); slot++) {
			ItemStack stack = input.getItem(slot);
			ItemStackTemplate remainder = ((FabricItem) stack.getItem()).getCraftingRemainder(stack);
			left.set(slot, remainder == null ? ItemStack.EMPTY : remainder.create());
		}
		return left;
	}

	/** The recipe book fields of a crafting recipe in data. */
	record CraftingBookInfo(CraftingBookCategory category, String group) {
		public static final MapCodec<CraftingBookInfo> MAP_CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
			CraftingBookCategory.CODEC.optionalFieldOf("category", CraftingBookCategory.MISC).forGetter(CraftingBookInfo::category),
			Codec.STRING.optionalFieldOf("group", "").forGetter(CraftingBookInfo::group)
		).apply(i, CraftingBookInfo::new));
		public static final StreamCodec<ByteBuf, CraftingBookInfo> STREAM_CODEC = StreamCodec.composite(
			CraftingBookCategory.STREAM_CODEC, CraftingBookInfo::category,
			ByteBufCodecs.stringUtf8(32767), CraftingBookInfo::group,
			CraftingBookInfo::new);
	}
}
