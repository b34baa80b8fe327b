// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** The item of a block: used on a block face it places the block in front, facing the player. */
public class BlockItem extends Item {
	private final Block block;

	public BlockItem(Block block) {
		super(64);
		this.block = block;
	}

	public Block getBlock() {
		return block;
	}

	@Override
	public InteractionResult useOn(UseOnContext context) {
		Level level = context.getLevel();
		BlockPos pos = level.getBlockState(context.getClickedPos()).canBeReplaced() ? context.getClickedPos() : context.getClickedPos().relative(context.getClickedFace());
		if (!level.getBlockState(pos).canBeReplaced()) {
			return InteractionResult.FAIL;
		}
		// The game asks the block for its placement state; this stub only turns a horizontal
		// facing toward the player.
		BlockState state = block.defaultBlockState();
		if (state.hasProperty(HorizontalDirectionalBlock.FACING)) {
			state = state.setValue(HorizontalDirectionalBlock.FACING, context.getHorizontalDirection().getOpposite());
		}
		level.setBlockAndUpdate(pos, state);
		ItemStack stack = context.getItemInHand();
		BlockEntity entity = level.getBlockEntity(pos);
		if (entity != null) {
			entity.applyComponentsFromItemStack(stack);
		}
		Player player = context.getPlayer();
		stack.consume(1, player);
		return InteractionResult.SUCCESS;
	}
}
