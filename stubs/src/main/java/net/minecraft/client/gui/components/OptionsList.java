// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

import org.jspecify.annotations.Nullable;

/**
 * The rows of an options screen: a wide widget, two half-width ones, or a heading. The stand-in does not scroll: it
 * lays the rows out one under the other and hands each widget to the screen, and draws the headings.
 */
public class OptionsList implements Renderable {
	private static final int ROW_HEIGHT = 25;
	private final Font font;
	private final int width;
	private final Consumer<AbstractWidget> screen;
	private final List<Heading> headings = new ArrayList<>();
	private int y;

	private record Heading(Component text, int y) {
	}

	public OptionsList(Font font, int width, int top, Consumer<AbstractWidget> screen) {
		this.font = font;
		this.width = width;
		this.y = top;
		this.screen = screen;
	}

	public void addBig(AbstractWidget widget) {
		widget.setPosition(width / 2 - 155, y);
		widget.setWidth(310);
		screen.accept(widget);
		y += ROW_HEIGHT;
	}

	public void addSmall(AbstractWidget left, @Nullable AbstractWidget right) {
		left.setPosition(width / 2 - 155, y);
		left.setWidth(150);
		screen.accept(left);
		if (right != null) {
			right.setPosition(width / 2 + 5, y);
			right.setWidth(150);
			screen.accept(right);
		}
		y += ROW_HEIGHT;
	}

	public void addHeader(Component text) {
		headings.add(new Heading(text, y));
		y += ROW_HEIGHT;
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		for (Heading heading : headings) {
			graphics.centeredText(font, heading.text(), width / 2, heading.y() + 8, 0xFFFFFFFF);
		}
	}
}
