// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.input.TextInputManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelExtractor;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.HitResult;

import org.jspecify.annotations.Nullable;

/** The client: its font, clipboard, window and player. Tasks sent to it run at once, on the caller's thread. */
public class Minecraft implements java.util.concurrent.Executor {
	private static final Minecraft INSTANCE = new Minecraft();

	public final Font font = new Font();
	public final KeyboardHandler keyboardHandler = new KeyboardHandler(this);
	private final Window window = new Window();
	public @Nullable LocalPlayer player;
	public @Nullable ClientLevel level;
	public final Options options = new Options();
	private @Nullable ClientPacketListener connection;
	private @Nullable IntegratedServer singleplayerServer;
	public @Nullable MultiPlayerGameMode gameMode;
	public @Nullable HitResult hitResult;
	public final GameRenderer gameRenderer = new GameRenderer();
	public final LevelExtractor levelExtractor = new LevelExtractor();
	private final TextureManager textureManager = new TextureManager();
	private final Thread thread = Thread.currentThread();
	private @Nullable ResourceManager resourceManager;
	public final Gui gui = new Gui(this);
	private final SoundManager soundManager = new SoundManager();
	private final TextInputManager textInputManager = new TextInputManager();
	/** The modifier keys held (SDL3 masks) while the host gives a key input. */
	private int heldModifiers;
	private final java.util.ArrayDeque<Runnable> scheduled = new java.util.ArrayDeque<>();

	public static Minecraft getInstance() {
		return INSTANCE;
	}

	@Override
	public void execute(Runnable task) {
		task.run();
	}

	/** A task for after the input being handled: the host runs these once the input is done. */
	public void schedule(Runnable task) {
		scheduled.add(task);
	}

	/** Runs the tasks scheduled so far, and those they schedule. */
	public void runScheduledTasks() {
		while (!scheduled.isEmpty()) {
			scheduled.poll().run();
		}
	}

	public Window getWindow() {
		return window;
	}

	public SoundManager getSoundManager() {
		return soundManager;
	}

	public TextInputManager textInputManager() {
		return textInputManager;
	}

	/** The host holds no modifier key down between inputs; during a key input, the key's own modifiers. */
	public void setHeldModifiers(int modifiers) {
		this.heldModifiers = modifiers;
	}

	public boolean hasShiftDown() {
		return (heldModifiers & 0x3) != 0;
	}

	public boolean hasControlDown() {
		return (heldModifiers & 0xC0) != 0;
	}

	public boolean hasAltDown() {
		return (heldModifiers & 0x300) != 0;
	}

	/** A text field gained or lost focus: the window starts or stops taking text input. */
	public void onTextInputFocusChange(GuiEventListener listener, boolean focused) {
		textInputManager.onTextInputFocusChange(listener, focused);
	}

	/** Opens the game menu, unless a screen is open. */
	public void pauseGame(boolean pauseOnly) {
		if (gui.screen() == null) {
			gui.setScreen(new net.minecraft.client.gui.screens.PauseScreen(!pauseOnly));
		}
	}

	public @Nullable ClientPacketListener getConnection() {
		return connection;
	}

	public boolean hasSingleplayerServer() {
		return singleplayerServer != null;
	}

	public @Nullable IntegratedServer getSingleplayerServer() {
		return singleplayerServer;
	}

	/** The game is paused while a pausing screen is open in a single-player world. */
	public boolean isPaused() {
		return singleplayerServer != null && gui.screen() != null && gui.screen().isPauseScreen();
	}

	/** The host joins a world: its server, the client's player and level, and the connection. */
	public void joinWorld(@Nullable IntegratedServer server, LocalPlayer player, ClientLevel level, ClientPacketListener connection) {
		this.singleplayerServer = server;
		this.player = player;
		this.level = level;
		this.connection = connection;
		player.connection = connection;
		this.gameMode = new MultiPlayerGameMode(this);
	}

	public boolean isTextFilteringEnabled() {
		return false;
	}

	public boolean isSameThread() {
		return Thread.currentThread() == thread;
	}

	public @Nullable Entity getCameraEntity() {
		return player;
	}

	/** The resource packs' assets: the game's and the mods' own, from the class path, then the mods' built-in packs that are on. */
	public ResourceManager getResourceManager() {
		if (resourceManager == null) {
			java.util.List<net.minecraft.server.packs.PackResources> packs = new java.util.ArrayList<>(net.minecraft.server.packs.repository.ServerPacksSource.packs(
				net.minecraft.server.packs.PackType.CLIENT_RESOURCES, java.nio.file.Path.of("resourcepacks")));
			packs.addAll(net.minecraft.server.packs.repository.ServerPacksSource.builtinPacks());
			resourceManager = new net.minecraft.server.packs.resources.MultiPackResourceManager(net.minecraft.server.packs.PackType.CLIENT_RESOURCES, packs);
		}
		return resourceManager;
	}

	/** Reads the resource packs again and runs every client reload listener, as F3+T does. */
	public void reloadResourcePacks() {
		resourceManager = null;
		var state = new net.minecraft.server.packs.resources.PreparableReloadListener.SharedState(getResourceManager());
		for (var listener : net.fabricmc.fabric.api.resource.v1.ResourceLoader.get(net.minecraft.server.packs.PackType.CLIENT_RESOURCES)
			.listeners().values()) {
			listener.reload(state);
		}
		textureManager.reload(getResourceManager());
		entityRenderDispatcher.onResourceManagerReload();
	}

	private final net.minecraft.client.renderer.entity.EntityRenderDispatcher entityRenderDispatcher = new net.minecraft.client.renderer.entity.EntityRenderDispatcher();

	public final net.minecraft.client.renderer.LevelRenderer levelRenderer = new net.minecraft.client.renderer.LevelRenderer();
	public final net.minecraft.client.renderer.LevelEventHandler levelEventHandler = new net.minecraft.client.renderer.LevelEventHandler();

	public net.minecraft.client.renderer.entity.EntityRenderDispatcher getEntityRenderDispatcher() {
		return entityRenderDispatcher;
	}

	public TextureManager getTextureManager() {
		return textureManager;
	}

	public DeltaTracker getDeltaTracker() {
		return DeltaTracker.ONE;
	}
}
