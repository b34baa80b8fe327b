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

	/** A book put into the empty slot aimed at on the front (one of the stack); the slot shows as taken. */
	@Override
	public net.minecraft.world.InteractionResult useItemOn(net.minecraft.world.item.ItemStack stack, BlockState state, net.minecraft.world.level.Level level,
			BlockPos pos, net.minecraft.world.entity.player.Player player, net.minecraft.world.InteractionHand hand, BlockHitResult hit) {
		OptionalInt slot = getHitSlot(hit, state.getValue(FACING));
		if (slot.isEmpty() || !(level.getBlockEntity(pos) instanceof ChiseledBookShelfBlockEntity shelf) || !isBook(stack)) {
			return net.minecraft.world.InteractionResult.TRY_WITH_EMPTY_HAND;
		}
		if (!shelf.getItem(slot.getAsInt()).isEmpty()) {
			return net.minecraft.world.InteractionResult.PASS;
		}
		shelf.setItem(slot.getAsInt(), stack.copyWithCount(1));
		stack.shrink(1);
		level.setBlockAndUpdate(pos, state.setValue(SLOT_OCCUPIED_PROPERTIES.get(slot.getAsInt()), true));
		return net.minecraft.world.InteractionResult.SUCCESS;
	}

	private static boolean isBook(net.minecraft.world.item.ItemStack stack) {
		return stack.is(net.minecraft.world.item.Items.BOOK) || stack.is(net.minecraft.world.item.Items.WRITABLE_BOOK)
			|| stack.is(net.minecraft.world.item.Items.WRITTEN_BOOK) || stack.is(net.minecraft.world.item.Items.ENCHANTED_BOOK);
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
