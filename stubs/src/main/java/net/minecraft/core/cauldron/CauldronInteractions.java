// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.core.cauldron;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUtils;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/** What items do in a cauldron: in a water cauldron a glass bottle is filled, and a dyed item in #minecraft:dyeable is washed. */
public final class CauldronInteractions {
	private CauldronInteractions() {
	}

	/** A player uses the held item on a cauldron. */
	public static InteractionResult interact(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, ItemStack stack) {
		if (state.is(Blocks.WATER_CAULDRON) && stack.is(Items.GLASS_BOTTLE)) {
			if (!level.isClientSide()) {
				ItemStack water = new ItemStack(Items.POTION);
				water.set(DataComponents.POTION_CONTENTS, new PotionContents(Potions.WATER));
				player.setItemInHand(hand, ItemUtils.createFilledResult(stack, player, water));
				level.setBlockAndUpdate(pos, Blocks.CAULDRON.defaultBlockState());
			}
			return InteractionResult.SUCCESS;
		}
		if (state.is(Blocks.WATER_CAULDRON) && stack.is(ItemTags.DYEABLE)) {
			return dyedItemIteration(state, level, pos, player, hand, stack);
		}
		return InteractionResult.TRY_WITH_EMPTY_HAND;
	}

	/** Washes the dye off the item; the water is spent (the stand-in's cauldron holds one wash). */
	private static InteractionResult dyedItemIteration(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, ItemStack itemInHand) {
		if (!itemInHand.has(DataComponents.DYED_COLOR)) {
			return InteractionResult.TRY_WITH_EMPTY_HAND;
		}
		if (!level.isClientSide()) {
			itemInHand.remove(DataComponents.DYED_COLOR);
			level.setBlockAndUpdate(pos, Blocks.CAULDRON.defaultBlockState());
		}
		return InteractionResult.SUCCESS;
	}
}
