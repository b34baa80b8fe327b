// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.client.gui.screens.options;

import net.minecraft.client.Options;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.OptionsList;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;

import org.jspecify.annotations.Nullable;

/** A page of settings under its title: the list of options the subclass adds, and Done, back to the screen before. */
public abstract class OptionsSubScreen extends Screen {
	protected final @Nullable Screen lastScreen;
	protected final Options options;
	protected @Nullable OptionsList list;

	protected OptionsSubScreen(@Nullable Screen lastScreen, Options options, Component title) {
		super(title);
		this.lastScreen = lastScreen;
		this.options = options;
	}

	@Override
	protected void init() {
		list = new OptionsList(font, width, 32, this::addRenderableWidget);
		addRenderableOnly(list);
		addOptions();
		addRenderableWidget(Button.builder(CommonComponents.GUI_DONE, button -> onClose()).bounds(width / 2 - 100, height - 27, 200, 20).build());
	}

	protected abstract void addOptions();

	@Override
	public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		graphics.centeredText(font, title, width / 2, 12, 0xFFFFFFFF);
		super.extractRenderState(graphics, mouseX, mouseY, partialTick);
	}

	@Override
	public void onClose() {
		minecraft.gui.setScreen(lastScreen);
	}

	/** Lays the screen out again at its size. */
	protected void repositionElements() {
		rebuildWidgets();
	}
}
