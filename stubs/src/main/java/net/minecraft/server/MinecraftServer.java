// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.resource.v1.ResourceLoader;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.commands.Commands;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.ServerPacksSource;
import net.minecraft.server.packs.resources.CloseableResourceManager;
import net.minecraft.server.packs.resources.MultiPackResourceManager;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.tags.TagLoader;
import net.minecraft.world.level.storage.LevelResource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** The in-process server: one level and its players, the world's folder, and the data loaded from the packs. */
public class MinecraftServer implements java.util.concurrent.Executor {
	private static final Logger LOGGER = LoggerFactory.getLogger("MinecraftServer");
	/** The game's registries that data (tags, loot tables, books) reads. */
	private static final List<Registry<?>> BUILT_IN = BuiltInRegistries.all();

	private final ServerLevel overworld = new ServerLevel(this);
	private final List<ServerPlayer> players = new ArrayList<>();
	private final Services services = new Services(new net.minecraft.server.players.NameToIdCache());
	private final Commands commands = new Commands();
	private final Path worldDir;
	private final RegistryAccess registryAccess = RegistryAccess.of(BUILT_IN);
	private CloseableResourceManager resources = new MultiPackResourceManager(PackType.SERVER_DATA, List.of());
	private net.minecraft.world.item.crafting.RecipeManager recipes = net.minecraft.world.item.crafting.RecipeManager.EMPTY;
	private ReloadableServerRegistries.Holder reloadableRegistries = ReloadableServerRegistries.load(
		resources, BUILT_IN);

	/** A server whose world is the folder world/ of the game folder. */
	public MinecraftServer() {
		this(FabricLoader.getInstance().getGameDir().resolve("world"));
	}

	public MinecraftServer(Path worldDir) {
		this.worldDir = worldDir;
	}

	/** Runs the task on the server; the stand-in runs it at once, on the thread that asks. */
	@Override
	public void execute(Runnable task) {
		task.run();
	}

	/** The ticks the server has run: the overworld's game time. */
	public int getTickCount() {
		return (int) overworld.getGameTime();
	}

	public net.minecraft.server.players.PlayerList getPlayerList() {
		return new net.minecraft.server.players.PlayerList(players);
	}

	public Iterable<ServerLevel> getAllLevels() {
		return List.of(overworld);
	}

	public Commands getCommands() {
		return commands;
	}

	public ServerLevel overworld() {
		return overworld;
	}

	public Services services() {
		return services;
	}

	public List<ServerPlayer> getPlayers() {
		return players;
	}

	public Path getWorldPath(LevelResource resource) {
		return worldDir.resolve(resource.id()).normalize();
	}

	public RegistryAccess registryAccess() {
		return registryAccess;
	}

	/** The data of the last data load. */
	public CloseableResourceManager getResourceManager() {
		return resources;
	}

	/** The recipes of the last data load. */
	public net.minecraft.world.item.crafting.RecipeManager getRecipeManager() {
		return recipes;
	}

	public ReloadableServerRegistries.Holder reloadableRegistries() {
		return reloadableRegistries;
	}

	/** The start: the first data load, then ServerLifecycleEvents.SERVER_STARTED. */
	public void start() {
		loadData();
		ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(this);
	}

	/** The stop: ServerLifecycleEvents.SERVER_STOPPED. */
	public void stop() {
		ServerLifecycleEvents.SERVER_STOPPED.invoker().onServerStopped(this);
	}

	/** Loads the data packs again, as /reload does, then ServerLifecycleEvents.END_DATA_PACK_RELOAD. */
	public boolean reloadResources() {
		boolean success = loadData();
		ServerLifecycleEvents.END_DATA_PACK_RELOAD.invoker().endDataPackReload(this, resources, success);
		return success;
	}

	/**
	 * Reads the enabled packs: the tags, the loot tables, then every server-data reload listener. A failure is
	 * logged and keeps the loot tables loaded before.
	 */
	private boolean loadData() {
		resources = new MultiPackResourceManager(PackType.SERVER_DATA,
			ServerPacksSource.packs(PackType.SERVER_DATA, getWorldPath(LevelResource.DATAPACK_DIR)));
		try {
			for (Registry<?> registry : BUILT_IN) {
				TagLoader.loadAndBind(resources, registry);
			}
			ReloadableServerRegistries.Holder reloaded = ReloadableServerRegistries.load(resources, BUILT_IN);
			PreparableReloadListener.SharedState state = new PreparableReloadListener.SharedState(resources);
			state.set(ResourceLoader.REGISTRY_LOOKUP_KEY, reloaded.lookup());
			for (PreparableReloadListener listener : ResourceLoader.get(PackType.SERVER_DATA).listeners().values()) {
				listener.reload(state);
			}
			reloadableRegistries = reloaded;
			recipes = net.minecraft.world.item.crafting.RecipeManager.load(resources);
			return true;
		} catch (RuntimeException e) {
			LOGGER.error("Failed to reload data packs", e);
			return false;
		}
	}
}
