package scribe.client.screen.popup;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;

import org.jspecify.annotations.Nullable;

/**
 * A small panel layered over a screen: the screen positions it, draws it last, and routes input to it. A modal
 * popup swallows clicks and scrolls outside it and takes the keys; a non-modal one lets the screen go on working.
 */
public abstract class Popup {
	/** Space kept between a popup and the screen edges. */
	private static final int MARGIN = 2;

	protected final Font font;
	protected int x;
	protected int y;
	protected int width;
	protected int height;
	private @Nullable Runnable closer;

	protected Popup(Font font, int width, int height) {
		this.font = font;
		this.width = width;
		this.height = height;
	}

	/** Places the popup at the given point, moved back inside a screen of the given size where it would overflow. */
	public void at(int x, int y, int screenWidth, int screenHeight) {
		this.x = Math.max(MARGIN, Math.min(x, screenWidth - width - MARGIN));
		this.y = Math.max(MARGIN, Math.min(y, screenHeight - height - MARGIN));
	}

	/** What closes the popup: the screen that shows it hands this over when it opens it. */
	public void setCloser(Runnable closer) {
		this.closer = closer;
	}

	/** Asks the screen to close this popup; the screen then calls {@link #onClosed()}. */
	protected void close() {
		if (closer != null) closer.run();
	}

	/** Called once when the popup has been taken off the screen. */
	public void onClosed() {
	}

	public boolean contains(double mouseX, double mouseY) {
		return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
	}

	public int width() {
		return width;
	}

	public int height() {
		return height;
	}

	public abstract void render(GuiGraphicsExtractor graphics, int mouseX, int mouseY);

	/** A click inside the popup. */
	public void mouseClicked(double mouseX, double mouseY, int button) {
	}

	/** A click outside a non-modal popup; the screen handles the click as well. */
	public void clickedOutside() {
	}

	public boolean mouseScrolled(double mouseX, double mouseY, double amount) {
		return false;
	}

	public boolean keyPressed(KeyEvent event) {
		return false;
	}

	public boolean charTyped(CharacterEvent event) {
		return false;
	}

	/** A modal popup swallows input outside it; the screen behind waits. */
	public boolean modal() {
		return true;
	}

	/** Whether a non-modal popup still takes the keys while it is open. */
	public boolean takesKeys() {
		return false;
	}
}
