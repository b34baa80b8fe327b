// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.client.renderer.state.gui.pip;

import net.minecraft.client.gui.navigation.ScreenRectangle;

import org.jspecify.annotations.Nullable;

/** A picture drawn into the interface by its own renderer. */
public interface PictureInPictureRenderState {
	int x0();

	int y0();

	int x1();

	int y1();

	float scale();

	@Nullable ScreenRectangle scissorArea();

	@Nullable ScreenRectangle bounds();

	static @Nullable ScreenRectangle getBounds(int x0, int y0, int x1, int y1, @Nullable ScreenRectangle scissor) {
		return new ScreenRectangle(x0, y0, x1 - x0, y1 - y0);
	}
}
