// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.platform.Lighting;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;

/** Renders the game each frame. */
public class GameRenderer {
	private final Lighting lighting = new Lighting();
	private boolean improvedTransparency;

	private final GameRenderState gameRenderState = new GameRenderState();

	/** What the frame is drawn with: the window's state. */
	public GameRenderState gameRenderState() {
		return gameRenderState;
	}

	/** The state of a frame. */
	public static final class GameRenderState {
		public final WindowRenderState windowRenderState = new WindowRenderState();
	}

	/** The window's part of a frame: the width lines are drawn with. */
	public static final class WindowRenderState {
		public float appropriateLineWidth = 2.5F;
	}

	private final net.minecraft.client.player.FirstPersonHandsAndItems firstPersonHandsAndItems = new net.minecraft.client.player.FirstPersonHandsAndItems();

	/** The hands and held items drawn in first person. */
	public net.minecraft.client.player.FirstPersonHandsAndItems getFirstPersonHandsAndItems() {
		return firstPersonHandsAndItems;
	}

	/** Each client tick: the first-person hands move. */
	public void tick() {
		LocalPlayer player = Minecraft.getInstance().player;
		if (player != null) {
			firstPersonHandsAndItems.tick(player);
		}
	}

	public Lighting lighting() {
		return lighting;
	}

	public boolean useImprovedTransparency() {
		return improvedTransparency;
	}
}
