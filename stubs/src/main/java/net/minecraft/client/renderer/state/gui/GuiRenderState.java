// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.client.renderer.state.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.state.gui.pip.PictureInPictureRenderState;

/** What the interface draws in a frame. */
public class GuiRenderState {
	private final List<PictureInPictureRenderState> pictures = new ArrayList<>();

	public void addPicturesInPictureState(PictureInPictureRenderState picture) {
		pictures.add(picture);
	}
}
