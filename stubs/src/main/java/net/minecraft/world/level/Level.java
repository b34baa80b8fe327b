// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.AABB;

import org.jspecify.annotations.Nullable;

/**
 * A world: block states by position (a flat world: stone below y 0, air above, unless set),
 * the block entities of those blocks, the entities, and the game time.
 */
public class Level {
	/** Flags of {@link #setBlock}: tell neighbours, tell clients. */
	public static final int UPDATE_NEIGHBORS = 1;
	public static final int UPDATE_CLIENTS = 2;
	public static final int UPDATE_ALL = 3;

	private static final net.minecraft.core.RegistryAccess REGISTRIES = new net.minecraft.core.RegistryAccess() {
		@Override
		public <T> net.minecraft.core.Registry<T> lookupOrThrow(
			net.minecraft.resources.ResourceKey<? extends net.minecraft.core.Registry<? extends T>> key) {
			return net.minecraft.core.RegistryAccess.of(net.minecraft.core.registries.BuiltInRegistries.all()).lookupOrThrow(key);
		}
	};

	private final Map<BlockPos, BlockState> blocks = new HashMap<>();
	private final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
	private final Map<UUID, Entity> entities = new LinkedHashMap<>();
	private long gameTime;
	private @Nullable SoundEvent lastSound;

	public static final net.minecraft.resources.ResourceKey<Level> OVERWORLD = net.minecraft.resources.ResourceKey.create(
		net.minecraft.core.registries.Registries.DIMENSION, net.minecraft.resources.Identifier.withDefaultNamespace("overworld"));

	/** Which level this is; the stand-in has the overworld only. */
	public net.minecraft.resources.ResourceKey<Level> dimension() {
		return OVERWORLD;
	}

	private final net.minecraft.world.level.border.WorldBorder worldBorder = new net.minecraft.world.level.border.WorldBorder();

	public net.minecraft.world.level.border.WorldBorder getWorldBorder() {
		return worldBorder;
	}

	/** Something happened here that the players around see or hear; the in-process client plays it. */
	public void levelEvent(net.minecraft.world.entity.@Nullable Entity except, int type, BlockPos pos, int data) {
		net.minecraft.client.Minecraft minecraft = net.minecraft.client.Minecraft.getInstance();
		if (!isClientSide() && minecraft.level != null) {
			minecraft.levelEventHandler.levelEvent(type, pos, data);
		}
	}

	public boolean isClientSide() {
		return false;
	}

	public net.minecraft.core.RegistryAccess registryAccess() {
		return REGISTRIES;
	}

	public long getGameTime() {
		return gameTime;
	}

	/** Moves the game time on by one tick. */
	protected void advanceTime() {
		gameTime++;
	}

	// Blocks

	public BlockState getBlockState(BlockPos pos) {
		BlockState state = blocks.get(pos);
		if (state != null) {
			return state;
		}
		return (pos.getY() < 0 ? Blocks.STONE : Blocks.AIR).defaultBlockState();
	}

	/**
	 * Sets the block; a block entity the old block kept goes, and the new block's is made. Gives
	 * back whether anything changed.
	 */
	public boolean setBlock(BlockPos pos, BlockState state, int flags) {
		BlockState old = getBlockState(pos);
		if (old.equals(state)) {
			return false;
		}
		blocks.put(pos, state);
		if (old.getBlock() != state.getBlock()) {
			BlockEntity gone = blockEntities.remove(pos);
			if (gone != null) {
				gone.setRemoved();
			}
			BlockEntity made = state.getBlock().newBlockEntity(pos, state);
			if (made != null) {
				setBlockEntity(made);
			}
		} else if (blockEntities.get(pos) != null) {
			blockEntities.get(pos).setBlockState(state);
		}
		sendBlockUpdated(pos, old, state, flags);
		return true;
	}

	public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
		return setBlock(pos, state, UPDATE_ALL);
	}

	public boolean removeBlock(BlockPos pos, boolean moved) {
		return setBlock(pos, Blocks.AIR.defaultBlockState(), UPDATE_ALL);
	}

	/** The fluid in the space: water and lava blocks hold theirs. */
	public FluidState getFluidState(BlockPos pos) {
		BlockState state = getBlockState(pos);
		return (state.is(Blocks.WATER) ? Fluids.WATER : state.is(Blocks.LAVA) ? Fluids.LAVA : Fluids.EMPTY).defaultFluidState();
	}

	/** Plays a sound to the players near the block (none but {@code except} hear it here). */
	public void playSound(@Nullable Entity except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
		playSound(except, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, sound, source, volume, pitch);
	}

	public void playSound(@Nullable Entity except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
		lastSound = sound;
	}

	/** The last sound played (stand-in: the host shows it). */
	public @Nullable SoundEvent lastSound() {
		return lastSound;
	}

	/** Tells the game's listeners (sculk sensors) that something happened at the position. */
	public void gameEvent(@Nullable Entity cause, GameEvent event, BlockPos pos) {
	}

	public boolean isEmptyBlock(BlockPos pos) {
		return getBlockState(pos).isAir();
	}

	public @Nullable BlockEntity getBlockEntity(BlockPos pos) {
		return blockEntities.get(pos);
	}

	public void setBlockEntity(BlockEntity entity) {
		entity.setLevel(this);
		blockEntities.put(entity.getBlockPos(), entity);
	}

	/** Every block entity of the level, by position. */
	public Map<BlockPos, BlockEntity> blockEntities() {
		return blockEntities;
	}

	/** Tells the clients that see the block that it changed; the stand-in keeps no other client copy. */
	public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
	}

	/** Whether the player may change things at the position (no spawn protection here). */
	public boolean mayInteract(Entity entity, BlockPos pos) {
		return true;
	}

	// Entities

	/** Adds an entity that was made for this level. */
	public boolean addFreshEntity(Entity entity) {
		if (entity.isRemoved() || entities.putIfAbsent(entity.getUUID(), entity) != null) {
			return false;
		}
		entityAdded(entity);
		return true;
	}

	/** Called after an entity came in (the server tells Fabric's load event). */
	protected void entityAdded(Entity entity) {
	}

	/** Called by {@link Entity#remove}: the entity leaves. */
	public void entityRemoved(Entity entity) {
		if (entities.remove(entity.getUUID(), entity)) {
			entityGone(entity);
		}
	}

	/** Called after an entity left (the server tells Fabric's unload event). */
	protected void entityGone(Entity entity) {
	}

	public @Nullable Entity getEntity(int id) {
		for (Entity entity : entities.values()) {
			if (entity.getId() == id) {
				return entity;
			}
		}
		return null;
	}

	public @Nullable Entity getEntity(UUID id) {
		return entities.get(id);
	}

	/** Every entity in the level, in the order they came. */
	public Iterable<Entity> getAllEntities() {
		return List.copyOf(entities.values());
	}

	public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
		return getEntitiesOfClass(type, box, entity -> true);
	}

	/** The live entities of the class whose box meets {@code box} and that pass the test. */
	public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> test) {
		List<T> found = new ArrayList<>();
		for (Entity entity : List.copyOf(entities.values())) {
			if (type.isInstance(entity) && !entity.isRemoved() && entity.getBoundingBox().intersects(box) && test.test(type.cast(entity))) {
				found.add(type.cast(entity));
			}
		}
		return found;
	}

	/** The live entities but {@code except} whose box meets {@code box} and that pass the test. */
	public List<Entity> getEntities(@Nullable Entity except, AABB box, Predicate<? super Entity> test) {
		List<Entity> found = getEntitiesOfClass(Entity.class, box, test);
		found.remove(except);
		return found;
	}

	public List<? extends Player> players() {
		return getEntitiesOfClass(Player.class, new AABB(-3.0E7, -2048, -3.0E7, 3.0E7, 2048, 3.0E7));
	}
}
