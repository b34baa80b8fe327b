package scribe.client.screen;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;

import org.jspecify.annotations.Nullable;

import scribe.client.screen.popup.SymbolPopup;
import scribe.client.widget.SpriteButton;

/**
 * The symbols button and the symbol popup that opens from it.
 */
public final class CoverSymbols {

	private final Font font;
	private final SignForm form;
	private final Runnable relayout;

	// The open popup and where it sits. The layout is shifted only while the
	// popup is up.
	private @Nullable SymbolPopup popup;
	private @Nullable SymbolPlacement placement;
	private int shift;
	// The panel's size, remembered from the last layout so the popup can be
	// placed when it opens.
	private int width;
	private int height;

	public CoverSymbols(Font font, SignForm form, Runnable relayout) {
		this.font = font;
		this.form = form;
		this.relayout = relayout;
	}

	/** The panel's layout, shifted to make room for the popup. An open popup is closed first. */
	public SignLayout layout(int panelWidth, int panelHeight) {
		// The popup is dropped without a relayout, because the layout is being built right here.
		// The shift goes back to zero so the layout returned is the unshifted one.
		if (popup != null) {
			var open = popup;
			popup = null;
			placement = null;
			shift = 0;
			open.onClosed();
		}
		width = panelWidth;
		height = panelHeight;
		return SignLayout.of(panelWidth, panelHeight).shifted(shift);
	}

	public SpriteButton cell(SignLayout layout) {
		var at = layout.symbols();
		return new SpriteButton(at.x(), at.y(), at.width(), at.height(),
			"tool/symbols", Component.translatable("scribe.button.symbols"),
			this::toggle).noFocus();
	}

	public boolean isOpen() {
		return popup != null;
	}

	public @Nullable SymbolPlacement placement() {
		return placement;
	}

	public void toggle() {
		if (popup != null) {
			close();
			return;
		}
		// Placement uses the panel size kept from the last layout call.
		var place = SymbolPlacement.forCover(SignLayout.of(width, height));
		// A relayout runs layout(), which closes any open popup, so the new popup must be created
		// only after it.
		if (place.shift() != shift) {
			shift = place.shift();
			relayout.run();
		}
		var popup = new SymbolPopup(font, form::insertSymbol, place.columns(), place.rows());
		popup.at(place.x(), place.y(), width, height);
		popup.setCloser(this::close);
		this.popup = popup;
		placement = place;
	}

	public void close() {
		// Fields are cleared before onClosed, so anything the popup does while closing already
		// sees it closed.
		var open = popup;
		popup = null;
		placement = null;
		if (open != null) open.onClosed();
		// The relayout comes after the popup is cleared, so layout() finds nothing left to close.
		if (shift != 0) {
			shift = 0;
			relayout.run();
		}
		keyboardBack();
	}

	/** The screen is closing around it. */
	public void removed() {
		// The screen is going away, so there is no relayout and the keyboard is not handed back.
		var open = popup;
		popup = null;
		placement = null;
		shift = 0;
		if (open != null) open.onClosed();
	}

	/**
	 * Gives the keyboard back to the form's focused field, unless the popup
	 * takes the keys itself.
	 */
	private void keyboardBack() {
		if (popup == null || !popup.takesKeys()) {
			// Focusing the already focused field gives it the keyboard again.
			form.focus(form.focus());
		}
	}

	public boolean over(double mouseX, double mouseY) {
		return popup != null && popup.contains(mouseX, mouseY);
	}

	public boolean mouseClicked(double mouseX, double mouseY, int button) {
		var popup = this.popup;
		if (popup == null) return false;
		if (popup.contains(mouseX, mouseY)) {
			popup.mouseClicked(mouseX, mouseY, button);
			keyboardBack();
			return true;
		}
		// A click outside is told to the popup and still passed on to the screen.
		popup.clickedOutside();
		keyboardBack();
		return false;
	}

	/** Whether the popup takes the scroll. */
	public boolean mouseScrolled(double mouseX, double mouseY, double delta) {
		if (popup == null || !popup.contains(mouseX, mouseY)) return false;
		popup.mouseScrolled(mouseX, mouseY, delta);
		return true;
	}

	public boolean keyPressed(KeyEvent input) {
		var popup = this.popup;
		if (popup == null) return false;
		// A popup that takes keys consumes every key. Escape closes it only when the popup did not
		// use that key itself.
		if (popup.takesKeys()) {
			if (!popup.keyPressed(input) && input.isEscape()) close();
			return true;
		}
		if (input.isEscape()) {
			close();
			return true;
		}
		return false;
	}

	public boolean charTyped(CharacterEvent input) {
		if (popup == null || !popup.takesKeys()) return false;
		popup.charTyped(input);
		return true;
	}

	/** Drawn over the page, in a stratum of its own. */
	public void render(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
		if (popup != null) {
			// A new stratum draws the popup above everything already on the page.
			graphics.nextStratum();
			popup.render(graphics, mouseX, mouseY);
		}
	}

	/** Whether the popup sits where the design panel does. */
	public boolean coversDesignPanel(SignLayout layout) {
		var place = placement;
		return place != null && new SignLayout.Rect(place.x(), place.y(),
			place.width(), place.height()).intersects(layout.panel());
	}
}
