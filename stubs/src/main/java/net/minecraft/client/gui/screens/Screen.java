// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.client.gui.screens;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.PreeditEvent;
import net.minecraft.network.chat.Component;

import org.jspecify.annotations.Nullable;

/**
 * A screen: it holds its widgets, draws them after its background, and hands input to them: clicks to the widget
 * under the mouse (which takes focus), keys and typed text to the focused one. Escape closes it.
 */
public abstract class Screen implements Renderable, GuiEventListener {
	protected final Component title;
	protected final Minecraft minecraft;
	protected final Font font;
	public int width;
	public int height;
	private final List<GuiEventListener> children = new ArrayList<>();
	private final List<Renderable> renderables = new ArrayList<>();
	private @Nullable GuiEventListener focused;
	private boolean dragging;

	protected Screen(Component title) {
		this.title = title;
		this.minecraft = Minecraft.getInstance();
		this.font = minecraft.font;
	}

	public Component getTitle() {
		return title;
	}

	/** Lays the screen out at a size: its widgets are built anew. */
	public final void init(int width, int height) {
		this.width = width;
		this.height = height;
		net.fabricmc.fabric.api.client.screen.v1.Screens.beforeInit(this);
		clearWidgets();
		setFocused((GuiEventListener) null);
		init();
		setInitialFocus();
		net.fabricmc.fabric.api.client.screen.v1.ScreenEvents.AFTER_INIT.invoker().afterInit(minecraft, this, width, height);
	}

	public void resize(int width, int height) {
		init(width, height);
	}

	protected void init() {
	}

	/** The screen is laid out anew at its size. */
	protected void repositionElements() {
		rebuildWidgets();
	}

	protected void rebuildWidgets() {
		clearWidgets();
		setFocused((GuiEventListener) null);
		init();
		setInitialFocus();
	}

	protected void setInitialFocus() {
	}

	protected void setInitialFocus(GuiEventListener listener) {
		setFocused(listener);
	}

	public void added() {
	}

	public void removed() {
	}

	public void tick() {
	}

	public void onClose() {
		minecraft.gui.setScreen(null);
	}

	public boolean shouldCloseOnEsc() {
		return true;
	}

	public boolean isPauseScreen() {
		return true;
	}

	/** Whether the screen belongs to the game being played (a book, a container) rather than a menu. */
	public boolean isInGameUi() {
		return false;
	}

	public void onFilesDrop(List<Path> files) {
	}

	protected <T extends GuiEventListener & Renderable> T addRenderableWidget(T widget) {
		renderables.add(widget);
		children.add(widget);
		return widget;
	}

	/** A widget added from outside (Fabric's Screens.getWidgets): drawn and taking input as the screen's own. */
	public void addWidgetFromOutside(AbstractWidget widget) {
		addRenderableWidget(widget);
	}

	public Font getFont() {
		return font;
	}

	protected <T extends Renderable> T addRenderableOnly(T renderable) {
		renderables.add(renderable);
		return renderable;
	}

	protected void clearWidgets() {
		renderables.clear();
		children.clear();
	}

	public List<? extends GuiEventListener> children() {
		return children;
	}

	/** The widgets drawn, in drawing order. */
	public List<Renderable> renderables() {
		return renderables;
	}

	public @Nullable GuiEventListener getFocused() {
		return focused;
	}

	public void setFocused(@Nullable GuiEventListener listener) {
		if (focused == listener) {
			return;
		}
		if (focused != null) {
			focused.setFocused(false);
		}
		focused = listener;
		if (listener != null) {
			listener.setFocused(true);
		}
	}

	@Override
	public void setFocused(boolean focused) {
	}

	@Override
	public boolean isFocused() {
		return true;
	}

	public boolean isDragging() {
		return dragging;
	}

	public void setDragging(boolean dragging) {
		this.dragging = dragging;
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		extractBackground(graphics, mouseX, mouseY, partialTick);
		for (Renderable renderable : List.copyOf(renderables)) {
			renderable.extractRenderState(graphics, mouseX, mouseY, partialTick);
		}
	}

	public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
	}

	@Override
	public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
		for (GuiEventListener child : List.copyOf(children)) {
			if (child.mouseClicked(event, doubleClick)) {
				if (child.shouldTakeFocusAfterInteraction()) {
					setFocused(child);
				}
				if (event.button() == 1) {
					setDragging(true);
				}
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean mouseReleased(MouseButtonEvent event) {
		if (event.button() == 1 && dragging) {
			setDragging(false);
			if (focused != null) {
				return focused.mouseReleased(event);
			}
		}
		return false;
	}

	@Override
	public boolean mouseDragged(MouseButtonEvent event, double dx, double dy) {
		return focused != null && dragging && event.button() == 1 && focused.mouseDragged(event, dx, dy);
	}

	@Override
	public boolean mouseScrolled(double x, double y, double scrollX, double scrollY) {
		for (GuiEventListener child : List.copyOf(children)) {
			if (child.isMouseOver(x, y) && child.mouseScrolled(x, y, scrollX, scrollY)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean keyPressed(KeyEvent event) {
		if (event.isEscape() && shouldCloseOnEsc()) {
			onClose();
			return true;
		}
		return focused != null && focused.keyPressed(event);
	}

	@Override
	public boolean keyReleased(KeyEvent event) {
		return focused != null && focused.keyReleased(event);
	}

	@Override
	public boolean charTyped(CharacterEvent event) {
		return focused != null && focused.charTyped(event);
	}

	@Override
	public boolean preeditUpdated(@Nullable PreeditEvent event) {
		return focused != null && focused.preeditUpdated(event);
	}

	/** The widgets as the host lists them: label, and whether active. */
	public List<AbstractWidget> widgets() {
		List<AbstractWidget> widgets = new ArrayList<>();
		for (GuiEventListener child : children) {
			if (child instanceof AbstractWidget widget) {
				widgets.add(widget);
			}
		}
		return widgets;
	}

	/** A clicked text's command: the server runs it as the player, then the given screen opens. */
	protected static void clickCommandAction(net.minecraft.client.player.LocalPlayer player, String command, @Nullable Screen screenAfterCommand) {
		player.connection.sendCommand(command.startsWith("/") ? command.substring(1) : command);
		Minecraft.getInstance().gui.setScreen(screenAfterCommand);
	}

	/** What clicking a text does when the screen leaves it to the game: copy to the clipboard; others need a chat box. */
	public static void defaultHandleGameClickEvent(net.minecraft.network.chat.ClickEvent event, Minecraft minecraft, @Nullable Screen screen) {
		if (event instanceof net.minecraft.network.chat.ClickEvent.CopyToClipboard copy) {
			minecraft.keyboardHandler.setClipboard(copy.value());
		}
	}
}
