// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.client.multiplayer;

import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

import org.jspecify.annotations.Nullable;

/**
 * The client's copy of the level it plays in. The stand-in syncs nothing: the client sees the blocks, block
 * entities, entities and time of the in-process server's level it joined.
 */
public class ClientLevel extends Level implements net.minecraft.client.renderer.block.BlockAndTintGetter {
	private final Level server;

	public ClientLevel(Level server) {
		this.server = server;
	}

	@Override
	public boolean isClientSide() {
		return true;
	}

	@Override
	public long getGameTime() {
		return server.getGameTime();
	}

	@Override
	public BlockState getBlockState(BlockPos pos) {
		return server.getBlockState(pos);
	}

	/** The client's own copies of the server's block entities, with the update tag each last took in. */
	private final java.util.Map<BlockPos, BlockEntity> copies = new java.util.HashMap<>();
	private final java.util.Map<BlockPos, net.minecraft.nbt.CompoundTag> heard = new java.util.HashMap<>();

	/** Each client tick: the block entity data the server sent since (every block entity's update tag that changed) comes in. */
	public void tickBlockEntityUpdates() {
		for (BlockPos pos : java.util.List.copyOf(server.blockEntities().keySet())) {
			getBlockEntity(pos);
		}
	}

	/**
	 * The client's copy of the block entity there: made when first seen, and updated from the server's update tag
	 * (as the block entity data packet does) whenever that tag has changed.
	 */
	@Override
	public @Nullable BlockEntity getBlockEntity(BlockPos pos) {
		BlockEntity original = server.getBlockEntity(pos);
		BlockEntity copy = copies.get(pos);
		if (original == null) {
			copies.remove(pos);
			heard.remove(pos);
			return null;
		}
		if (copy == null || copy.getType() != original.getType()) {
			copy = original.getType().create(pos, original.getBlockState());
			copy.setLevel(this);
			copies.put(pos, copy);
			heard.remove(pos);
		}
		copy.setBlockState(original.getBlockState());
		net.minecraft.nbt.CompoundTag tag = original.getUpdateTag(original.registries());
		if (!tag.equals(heard.get(pos))) {
			heard.put(pos, tag);
			copy.loadWithComponents(new net.minecraft.world.level.storage.ValueInput(tag));
		}
		return copy;
	}

	/** An entity of the level, or one of the players on it. */
	@Override
	public @Nullable Entity getEntity(int id) {
		Entity entity = server.getEntity(id);
		if (entity == null && server instanceof net.minecraft.server.level.ServerLevel level) {
			for (Entity player : level.getServer().getPlayerList().getPlayers()) {
				if (player.getId() == id) {
					return player;
				}
			}
		}
		return entity;
	}

	@Override
	public @Nullable Entity getEntity(UUID id) {
		return server.getEntity(id);
	}

	@Override
	public Iterable<Entity> getAllEntities() {
		return server.getAllEntities();
	}

	@Override
	public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> test) {
		return server.getEntitiesOfClass(type, box, test);
	}
}
