// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

/** The game menu that Escape opens: Back to Game closes it. */
public class PauseScreen extends Screen {
	public PauseScreen(boolean showPauseMenu) {
		super(Component.translatable("menu.game"));
	}

	@Override
	protected void init() {
		addRenderableWidget(Button.builder(Component.translatable("menu.returnToGame"), button -> onClose()).bounds(width / 2 - 102, height / 4 + 24, 204, 20).build());
	}
}
