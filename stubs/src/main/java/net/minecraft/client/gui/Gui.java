// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

import org.jspecify.annotations.Nullable;

/** The client's interface: the open screen. */
public class Gui {
	/** The size of the stand-in's window, in interface pixels. */
	public static final int WIDTH = 427;
	public static final int HEIGHT = 240;

	private final Minecraft minecraft;
	/** The in-game HUD's state. */
	public final Hud hud = new Hud();
	private @Nullable Screen screen;

	public Gui(Minecraft minecraft) {
		this.minecraft = minecraft;
	}

	/** Draws one frame of the in-game HUD (its elements, the mods' among them). */
	public void extractRenderState(GuiGraphicsExtractor graphics, net.minecraft.client.DeltaTracker delta) {
		net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry.extractAll(graphics, delta);
	}

	public @Nullable Screen screen() {
		return screen;
	}

	/** Closes the open screen (its {@code removed}) and opens the next one (its {@code added} and {@code init}). */
	public void setScreen(@Nullable Screen next) {
		Screen old = screen;
		if (old != null && next != old) {
			old.removed();
		}
		screen = next;
		if (next != null && next != old) {
			next.added();
			next.init(WIDTH, HEIGHT);
		}
	}
}
