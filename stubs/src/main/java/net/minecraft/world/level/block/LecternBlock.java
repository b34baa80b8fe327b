// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.LecternBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

/** The lectern: it keeps a block entity, and its state shows whether a book lies on it. */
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

	public static void resetBookState(Level level, BlockPos pos, BlockState state, boolean hasBook) {
		level.setBlock(pos, state.setValue(HAS_BOOK, hasBook), Level.UPDATE_ALL);
	}
}
