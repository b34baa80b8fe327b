// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.LecternBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;

/**
 * The lectern: it keeps a block entity, and its state shows whether a book lies on it. A book of
 * the tag {@code lectern_books} is put on an empty one; one with a book opens its screen.
 */
public class LecternBlock extends Block {
	public static final BooleanProperty HAS_BOOK = BlockStateProperties.HAS_BOOK;

	public LecternBlock() {
		super(false, false);
	}

	@Override
	public BlockState defaultBlockState() {
		return super.defaultBlockState().setValue(HAS_BOOK, false);
	}

	@Override
	public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
		return new LecternBlockEntity(pos, state);
	}

	@Override
	public InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
		if (state.getValue(HAS_BOOK) || !stack.is(ItemTags.LECTERN_BOOKS)) {
			return InteractionResult.TRY_WITH_EMPTY_HAND;
		}
		if (level.getBlockEntity(pos) instanceof LecternBlockEntity lectern) {
			ItemStack book = stack.copyWithCount(1);
			stack.setCount(stack.getCount() - 1);
			lectern.setBook(book, player);
			resetBookState(level, pos, state, true);
		}
		return InteractionResult.SUCCESS;
	}

	@Override
	public InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
		if (!state.getValue(HAS_BOOK)) {
			return InteractionResult.CONSUME;
		}
		if (!level.isClientSide() && player instanceof ServerPlayer server && level.getBlockEntity(pos) instanceof LecternBlockEntity lectern) {
			server.openMenu(lectern);
		}
		return InteractionResult.SUCCESS;
	}

	/** A page turned: the players around hear it. */
	public static void signalPageChange(Level level, BlockPos pos, BlockState state) {
		level.levelEvent(null, net.minecraft.world.level.block.LevelEvent.SOUND_LECTERN_BOOK_PAGE_TURN, pos, 0);
	}

	public static void resetBookState(Level level, BlockPos pos, BlockState state, boolean hasBook) {
		level.setBlock(pos, state.setValue(HAS_BOOK, hasBook), Level.UPDATE_ALL);
	}
}
