// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.gui.Font;
import net.minecraft.world.entity.player.Player;

import org.jspecify.annotations.Nullable;

/** The client: its font, clipboard, window and player. Tasks sent to it run at once, on the caller's thread. */
public class Minecraft {
	private static final Minecraft INSTANCE = new Minecraft();

	public final Font font = new Font();
	public final KeyboardHandler keyboardHandler = new KeyboardHandler();
	private final Window window = new Window();
	public @Nullable Player player;

	public static Minecraft getInstance() {
		return INSTANCE;
	}

	public void execute(Runnable task) {
		task.run();
	}

	public Window getWindow() {
		return window;
	}

	/** The host holds no modifier key down between inputs. */
	public boolean hasShiftDown() {
		return false;
	}

	public boolean hasControlDown() {
		return false;
	}
}
