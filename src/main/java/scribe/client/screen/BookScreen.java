package scribe.client.screen;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Util;

import org.jspecify.annotations.Nullable;

import scribe.client.screen.popup.Popup;
import scribe.client.widget.CornerButton;
import scribe.config.ScribeConfig;

/**
 * The shared shell of a Scribe book screen: the book, the popup layered on top, timed notices, and the
 * corner buttons (layout toggle, settings, help).
 */
public abstract class BookScreen extends Screen {
    private static final long NOTICE_MS = 2500L;

    protected BookGeometry geo;
    /** The cover's ARGB tint. */
    protected int cover = BookStyle.COVER_UNDYED;
    /** The cover's material id (null for none), for the corner fittings. */
    protected @Nullable String material;
    /** The corner-piece choice from the item's design (null for the material's own drawing), for the fittings. */
    protected @Nullable String corner;

    private @Nullable Popup popup;
    /** The book's horizontal offset while a popup is open. */
    private int shift;
    private @Nullable Component notice;
    private long noticeUntil;

    protected BookScreen(final Component title) {
        super(title);
    }

    @Override
    protected final void init() {
        // Cleared before onClosed, so a close path that calls back into this screen finds no popup
        // and does not run twice.
        final Popup open = this.popup;
        this.popup = null;
        if (open != null) { // A rebuild closes any open popup and puts the book back in place.
            open.onClosed();
            // The shift is reset only when a popup was open, because opening and closing a popup
            // also come through here via rebuildWidgets.
            this.shift = 0;
        }
        // Geometry is rebuilt on every init, so a resize or a shift change re-lays out all book
        // widgets.
        this.geo = BookGeometry.of(this.width, this.height).shifted(this.shift);
        this.initBook();
    }

    /** Builds the book's widgets for the current geometry. */
    protected abstract void initBook();

    @Override
    public void removed() {
        super.removed();
        // Text input is stopped when the screen leaves, so it does not carry over to whatever
        // opens next.
        this.minecraft.textInputManager().stopTextInput();
    }

    /** Adds the book's corner buttons: the layout toggle (when asked for), settings, and help. */
    protected void addCornerButtons(final boolean layoutToggle) {
        // Buttons sit 4 px down from the right edge, with help at width-15, settings at width-31
        // and the layout toggle at width-46.
        final int rightX = this.width;
        if (layoutToggle) {
            final boolean spread = this.geo.spread;
            this.addRenderableWidget(new CornerButton(
                    rightX - 46,
                    4,
                    spread ? "icon/layout_single" : "icon/layout_spread",
                    Component.translatable(spread ? "scribe.button.layout_single" : "scribe.button.layout_spread"),
                    this::toggleLayout));
        }
        this.addRenderableWidget(new CornerButton(
                rightX - 31,
                4,
                "icon/settings",
                Component.translatable("scribe.button.settings"),
                this::openSettings));
        this.addRenderableWidget(new CornerButton(
                rightX - 15, 4, null, Component.translatable("scribe.button.help"), this::showHelp));
    }

    /** Flips the book between the single page and the open spread. */
    protected void toggleLayout() {
        final ScribeConfig config = ScribeConfig.get();
        // The layout choice is saved before the rebuild, and the rebuild swaps the toggle's icon
        // and label to the other layout.
        config.layout = this.geo.spread ? ScribeConfig.Layout.SINGLE : ScribeConfig.Layout.SPREAD;
        config.save();
        this.rebuildWidgets();
    }

    protected void openSettings() {}

    protected void showHelp() {}

    // --- Popups -------------------------------------------------------------------------------------------

    /** Shows a popup over the book at an absolute position, closing any current one. */
    public void openPopup(final Popup popup, final int x, final int y) {
        this.openPopup(popup, x, y, 0);
    }

    /** As above, also moving the book by {@code shift} px while the popup is open. */
    public void openPopup(final Popup popup, final int x, final int y, final int shift) {
        this.closePopup();
        // If the shift changes, this rebuilds through init while the popup field is still null, so
        // init keeps the new shift instead of resetting it.
        this.moveBook(shift);
        popup.at(x, y, this.width, this.height);
        popup.setCloser(this::closePopup);
        // Assigned only after moveBook, for the same reason.
        this.popup = popup;
    }

    /** Closes any current popup and slides the book back. */
    public void closePopup() {
        final Popup open = this.popup;
        this.popup = null;
        if (open != null) open.onClosed();
        // Rebuilds only when the book was shifted, so closing with no offset keeps the current
        // widgets.
        this.moveBook(0);
    }

    private void moveBook(final int shift) {
        if (shift != this.shift) {
            this.shift = shift;
            this.rebuildWidgets();
        }
    }

    public @Nullable Popup popup() { return this.popup; }
    public boolean popupTakesInput() { return this.popup != null && (this.popup.modal() || this.popup.takesKeys()); }

    /** Moves the live popup to a new absolute position. */
    public void movePopup(final int x, final int y) {
        if (this.popup != null) this.popup.at(x, y, this.width, this.height);
    }

    /** Shows a timed notice on the page. */
    public void notice(final Component message) {
        this.notice = message;
        // The notice shows for 2500 ms from now, and a newer notice replaces the text and restarts
        // the timer.
        this.noticeUntil = Util.getMillis() + NOTICE_MS;
    }

    @Override
    public void extractBackground(final GuiGraphicsExtractor gfx, final int mx, final int my, final float a) {
        super.extractBackground(gfx, mx, my, a);
        this.drawBook(gfx);
    }

    /** Draws the base book: the open spread or the single page, then the cover's corner fittings. */
    protected void drawBook(final GuiGraphicsExtractor gfx) {
        final int x = this.geo.left, y = this.geo.top;
        if (this.geo.spread) {
            // The spread uses the 512 px sheet: its top 180 rows are tinted with the cover, and
            // the next 180 rows are drawn over them with tint -1 (opaque white, so no tint).
            BookStyle.book(gfx, x, y, 0, 0, BookGeometry.SPREAD_WIDTH, BookGeometry.HEIGHT, this.cover);
            BookStyle.book(gfx, x, y, 0, BookGeometry.HEIGHT, BookGeometry.SPREAD_WIDTH, BookGeometry.HEIGHT, -1);
        } else {
            BookStyle.singlePage(gfx, x, y, this.cover);
        }
        // Fittings need both a material and personalization turned on.
        if (this.material != null && ScribeConfig.get().personalizationOn()) {
            BookStyle.corners(gfx, x, y, this.geo.width, this.geo.spread, this.material, this.corner, this.cover);
        }
    }

    @Override
    public void extractRenderState(final GuiGraphicsExtractor gfx, final int mx, final int my, final float a) {
        // While the mouse is over the popup, the book underneath sees no hover.
        final boolean overPopup = this.popup != null && this.popup.contains(mx, my);
        // A far-off point stands in for the mouse, so book widgets show no hover; the popup still
        // gets the real position.
        final int hx = overPopup ? -1000 : mx, hy = overPopup ? -1000 : my;
        super.extractRenderState(gfx, hx, hy, a);
        this.extractPages(gfx, hx, hy, a);

        // A timed notice wins over a lasting one.
        final Component shown = this.notice != null && Util.getMillis() < this.noticeUntil
                ? this.notice : this.lastingNotice();
        if (shown != null) {
            gfx.nextStratum();
            // 5 px padding each side. A 60 px text gives a 70 px panel whose x is centerX - 35, 3
            // px below the book's top.
            final int w = this.font.width(shown) + 10;
            final int x = this.geo.centerX() - w / 2, y = this.geo.top + 3;
            BookStyle.paper(gfx, x, y, w, 13);
            gfx.text(this.font, shown, x + 5, y + 3, BookStyle.INK, false);
        }
        if (this.popup != null) {
            gfx.nextStratum();
            this.popup.render(gfx, mx, my);
        }
    }

    /** A notice that holds while it stays true, behind any timed notice. */
    protected @Nullable Component lastingNotice() { return null; }

    /** Draws the book's pages. */
    protected void extractPages(final GuiGraphicsExtractor gfx, final int mx, final int my, final float a) {}

    // --- Input: popups and keys layer over the book -------------------------------------------------------

    @Override
    public boolean mouseClicked(final MouseButtonEvent event, final boolean doubleClick) {
        if (this.popup != null) {
            if (this.popup.contains(event.x(), event.y())) {
                this.popup.mouseClicked(event.x(), event.y(), event.button());
                return true;
            }
            // A modal popup takes any outside click as a dismissal, and the book never sees that
            // click.
            if (this.popup.modal()) {
                this.closePopup();
                return true;
            }
            // A non-modal popup is told about the outside click, then the click also goes on to
            // the book.
            this.popup.clickedOutside();
            // A non-modal popup lets the click reach the book.
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean mouseScrolled(final double x, final double y, final double scrollX, final double scrollY) {
        if (this.popup != null) {
            if (this.popup.contains(x, y)) {
                this.popup.mouseScrolled(x, y, scrollY);
                return true;
            }
            // Outside a modal popup, scrolling is swallowed without closing it.
            if (this.popup.modal()) return true;
        }
        return super.mouseScrolled(x, y, scrollX, scrollY);
    }

    @Override
    public boolean keyPressed(final KeyEvent event) {
        if (this.popup != null) {
            if (this.popupTakesInput()) {
                // Keys the popup does not handle go no further. Escape is the one unhandled key
                // that closes it.
                if (this.popup.keyPressed(event)) return true;
                if (event.isEscape()) this.closePopup(); // Keys the popup leaves stay with it; Escape closes it
                return true;
            }
            // A popup that takes no keys still closes on Escape; other keys reach the book.
            if (event.isEscape()) {
                this.closePopup();
                return true;
            }
        }
        return super.keyPressed(event);
    }

    @Override
    public boolean charTyped(final CharacterEvent event) {
        if (this.popupTakesInput()) {
            // popupTakesInput is true only with a popup present, so popup is non-null here.
            this.popup.charTyped(event);
            return true;
        }
        return super.charTyped(event);
    }

    @Override
    public boolean isInGameUi() { return true; }
}
