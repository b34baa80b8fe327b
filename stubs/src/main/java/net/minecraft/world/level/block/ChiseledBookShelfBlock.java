// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.world.level.block;

import java.util.OptionalInt;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChiseledBookShelfBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/** The chiseled bookshelf: six slots on its front, three above three; it faces one way. */
public class ChiseledBookShelfBlock extends Block {
	public static final EnumProperty<Direction> FACING = HorizontalDirectionalBlock.FACING;
	/** Whether each of the six slots holds a book. */
	public static final java.util.List<net.minecraft.world.level.block.state.properties.BooleanProperty> SLOT_OCCUPIED_PROPERTIES = java.util.stream.IntStream.range(0, 6)
		.mapToObj(slot -> net.minecraft.world.level.block.state.properties.BooleanProperty.create("slot_" + slot + "_occupied")).toList();

	public ChiseledBookShelfBlock() {
		super(false, true);
	}

	@Override
	public BlockState defaultBlockState() {
		return super.defaultBlockState().setValue(FACING, Direction.NORTH);
	}

	@Override
	public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
		return new ChiseledBookShelfBlockEntity(pos, state);
	}

	/** The slot a hit on the front aims at (0-2 the top row, 3-5 the bottom); none off the front. */
	public OptionalInt getHitSlot(BlockHitResult hit, Direction facing) {
		if (hit.getDirection() != facing) {
			return OptionalInt.empty();
		}
		BlockPos pos = hit.getBlockPos().relative(facing);
		Vec3 local = hit.getLocation().subtract(hit.getBlockPos().getX(), hit.getBlockPos().getY(), hit.getBlockPos().getZ());
		double across = switch (facing) {
			case NORTH -> 1.0 - local.x;
			case SOUTH -> local.x;
			case WEST -> local.z;
			case EAST -> 1.0 - local.z;
			default -> -1;
		};
		if (across < 0 || pos == null) {
			return OptionalInt.empty();
		}
		int column = across < 0.375 ? 0 : across < 0.6875 ? 1 : 2;
		int row = local.y >= 0.5 ? 0 : 1;
		return OptionalInt.of(column + row * 3);
	}
}
