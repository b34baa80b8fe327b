// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/**
 * A kind of block; its id is its key in the block registry. What the game's blocks do that the
 * mod meets is a few flags: replaceable (air, water, grass), solid (a full block that holds
 * what stands on it and against it), and the block entity it keeps, if any.
 */
public class Block {
	private final boolean replaceable;
	private final boolean solid;
	private final BlockState defaultState;

	public Block(boolean replaceable, boolean solid) {
		this.replaceable = replaceable;
		this.solid = solid;
		this.defaultState = new BlockState(this);
	}

	public BlockState defaultBlockState() {
		return defaultState;
	}

	public boolean replaceable() {
		return replaceable;
	}

	public boolean solid() {
		return solid;
	}

	/** Used with an item in hand; {@code TRY_WITH_EMPTY_HAND} lets the game try {@link #useWithoutItem} next. */
	public net.minecraft.world.InteractionResult useItemOn(net.minecraft.world.item.ItemStack stack, BlockState state, Level level, BlockPos pos,
			net.minecraft.world.entity.player.Player player, net.minecraft.world.InteractionHand hand, net.minecraft.world.phys.BlockHitResult hit) {
		return net.minecraft.world.InteractionResult.TRY_WITH_EMPTY_HAND;
	}

	/** Used with nothing in hand (or with an item the block didn't take). */
	public net.minecraft.world.InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
			net.minecraft.world.entity.player.Player player, net.minecraft.world.phys.BlockHitResult hit) {
		return net.minecraft.world.InteractionResult.PASS;
	}

	/** A new block entity for this block placed at {@code pos}, or null when it keeps none. */
	public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
		return null;
	}

	/** The item of this block (same id), or air. */
	public Item asItem() {
		Item item = BuiltInRegistries.ITEM.getValue(BuiltInRegistries.BLOCK.getKey(this));
		return item != null ? item : Items.AIR;
	}

	/** The loot table of what the block drops when broken: minecraft:blocks/<id>. */
	public java.util.Optional<net.minecraft.resources.ResourceKey<net.minecraft.world.level.storage.loot.LootTable>> getLootTable() {
		net.minecraft.resources.Identifier id = BuiltInRegistries.BLOCK.getKey(this);
		return id == null || this == Blocks.AIR ? java.util.Optional.empty() : java.util.Optional.of(net.minecraft.resources.ResourceKey.create(
			net.minecraft.core.registries.Registries.LOOT_TABLE, id.withPrefix("blocks/")));
	}

	/** Whether the block at {@code pos} holds something at the centre of its {@code face}. */
	public static boolean canSupportCenter(Level level, BlockPos pos, Direction face) {
		return level.getBlockState(pos).getBlock().solid();
	}

	@Override
	public String toString() {
		return "Block{" + BuiltInRegistries.BLOCK.getKey(this) + "}";
	}
}
