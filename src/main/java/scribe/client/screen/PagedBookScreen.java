package scribe.client.screen;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.FormattedCharSequence;

import org.jspecify.annotations.Nullable;

import scribe.Scribe;
import scribe.client.BookNet;
import scribe.client.compat.Keys;
import scribe.client.memory.BookmarkStore;
import scribe.client.screen.popup.BookmarkPopup;
import scribe.client.screen.popup.HelpPopup;
import scribe.client.text.BookCounts;
import scribe.client.text.Chapters;
import scribe.client.text.FormatCodes;
import scribe.client.text.PageCodec;
import scribe.client.widget.InlineField;
import scribe.client.widget.SpriteButton;
import scribe.config.ScribeConfig;

/**
 * A book screen with page furniture: first, previous, index, next and last-page buttons,
 * clickable page numbers with a jump-to field, an optional running header, bookmark
 * ribbons and edge tabs, a help popup, and the index. The page model - pages, texts and
 * counts - is left to the subclass, which moves between pages via {@link #turnPages},
 * {@link #turnTo} and {@link #goTo}.
 */
public abstract class PagedBookScreen extends BookScreen implements IndexView.Host {
	/** Size of a full ribbon sprite. */
	private static final int RIBBON_WIDTH = 7;
	private static final int RIBBON_HEIGHT = 13;
	protected final IndexView index = new IndexView(this);
	protected boolean indexOpen;
	private @Nullable SpriteButton indexButton;
	private @Nullable SpriteButton firstButton;
	private @Nullable SpriteButton previousButton;
	private @Nullable SpriteButton nextButton;
	private @Nullable SpriteButton lastButton;
	/**
	 * Wheel movement not yet turned into whole pages, kept between scroll events so slow or
	 * fractional scrolling still adds up to a turn.
	 */
	private double scrollProgress;
	/**
	 * The page slot whose number is being edited, or -1 when no jump editor is open.
	 */
	private int jumpSlot = -1;
	/**
	 * Only digits are accepted, so the Enter handler can parse the draft without meeting letters
	 * or signs.
	 */
	private final InlineField jumpField = new InlineField(3)
		.filter(value -> value.chars().allMatch(Character::isDigit));
	private @Nullable List<Chapters.Chapter> chapterCache;
	/**
	 * Integer.MIN_VALUE means no tick has recorded a spread yet, so the first tick only records
	 * and reports no turn.
	 */
	private int turnSpread = Integer.MIN_VALUE;
	private boolean turnTwoPages;

	protected PagedBookScreen(Component title) {
		super(title);
	}

	/** Notices page changes since the last tick and reports the leaves turned. */
	@Override
	public void tick() {
		super.tick();
		noticeTurn();
	}

	/** Whether this screen holds a real physical book open, so its page changes show on the holder. */
	protected boolean holdsBookOpen() {
		return false;
	}

	/**
	 * Compares the spread base with the previous tick's. A hidden page view counts as -1. A switch
	 * between one- and two-page views is recorded but not reported, since bases from different
	 * views can't be compared.
	 */
	private void noticeTurn() {
		boolean two = geo != null && geo.spread;
		int spread = showsPages() ? basePage() : -1;
		int was = turnSpread;
		boolean sameView = two == turnTwoPages;
		turnSpread = spread;
		turnTwoPages = two;
		// Report only real turns within an unchanged one- or two-page view
		if (was == Integer.MIN_VALUE || !sameView || spread == was)
			return;
		int leaves = turnLeaves(was, spread, two ? 2 : 1);
		// Only a book held open reports every turn, including opening from or closing to a hidden
		// view. Otherwise both sides must be shown spreads.
		if (holdsBookOpen())
			BookNet.pageTurned(leaves);
		else if (was >= 0 && spread >= 0)
			turnedAtLectern(leaves);
	}

	/** Called when the pages of a book not held open turned between two shown spreads. */
	protected void turnedAtLectern(int leaves) {
	}

	/** Signed leaves crossed between two spread bases, 0 when none, capped at three. */
	static int turnLeaves(int from, int to, int step) {
		// A hidden spread counts as one step before the first page
		int a = from < 0 ? -step : from;
		int b = to < 0 ? -step : to;
		if (a == b)
			return 0;
		// Ceiling division, so a partial spread still counts as a whole leaf.
		int leaves = Math.min(3, (Math.abs(b - a) + step - 1) / step);
		return b > a ? leaves : -leaves;
	}

	/** The number of pages. */
	protected abstract int pageCount();

	@Override
	public int totalPages() {
		return pageCount();
	}

	/** The first page of the current spread. */
	protected abstract int basePage();

	/** Shows the spread starting at the given page. */
	protected abstract void showPage(int base);

	/** Turns the given number of spreads within the book; false when there is nowhere to go. */
	protected abstract boolean turnPages(int pages);

	/** The page texts, in order; the base of chapter headers, page numbers and counts. */
	protected abstract List<String> pageTexts();

	/** Adds the page content to the current spread. */
	protected abstract void initPages();

	/** The keybinding groups for the help popup. */
	protected abstract List<List<HelpPopup.Line>> helpGroups();

	/** Whether this screen has an index; when false, the index button stays away. */
	protected boolean hasIndex() {
		return true;
	}

	/** Whether pages show; false hides the page furniture and the turn and index buttons. */
	protected boolean showsPages() {
		return true;
	}

	/** Whether the previous and first-page buttons show. */
	protected boolean canTurnBack() {
		return basePage() > 0;
	}

	/** Flips back to the first page. */
	protected void turnToStart() {
		turnTo(0);
	}

	/** The first-page button's tooltip. */
	protected Component startTooltip() {
		return Component.translatable("scribe.button.first_page.tooltip");
	}

	/** Invalidates the cached chapters after the pages change. */
	protected void chaptersChanged() {
		chapterCache = null;
	}

	@Override
	public List<Chapters.Chapter> chapters() {
		// Built lazily from the page texts; subclasses must call chaptersChanged after editing
		// pages or this list goes stale.
		if (chapterCache == null)
			chapterCache = Chapters.find(pageTexts());
		return chapterCache;
	}

	/** The bookmarks, when this screen keeps them; null otherwise. */
	protected BookmarkStore.@Nullable Marks marks() {
		return null;
	}

	@Override
	public List<BookmarkStore.Bookmark> bookmarks() {
		BookmarkStore.Marks marks = marks();
		return marks == null ? List.of() : marks.list();
	}

	/** Whether this screen keeps bookmarks at all. */
	@Override
	public boolean showsBookmarks() {
		return marks() != null;
	}

	/** The page's opening words, format codes stripped and line breaks flattened, for the index list. */
	@Override
	public String firstWords(int page) {
		List<String> texts = pageTexts();
		if (page < 0 || page >= texts.size())
			return "";
		String plain = FormatCodes.strip(PageCodec.decodeText(texts.get(page))).replace('\n', ' ').strip();
		// Cut to 40 characters; shorter text is returned whole, and out-of-range pages give an
		// empty string.
		return plain.length() > 40 ? plain.substring(0, 40) : plain;
	}

	@Override
	public void goTo(int page) {
		// Closing the index first brings the page furniture back before the new spread is built.
		setIndexOpen(false);
		showPage(page);
		playPageTurn();
	}

	@Override
	protected void initBook() {
		addCornerButtons(true);
		indexButton = !hasIndex() ? null : addRenderableWidget(new SpriteButton(
			geo.indexX(), geo.indexY(), BookGeometry.CELL_WIDTH, BookGeometry.CELL_HEIGHT,
			"tool/index",
			Component.translatable("scribe.button.index"),
			this::toggleIndex));
		// The arrows sit at the outer text edges, on the page number line
		int y = geo.pageNumberY() + 1 - 2;
		int left = geo.textLeftEdge() - 2;
		int right = geo.textRightEdge();
		firstButton = arrow(left, y, 10, "first",
			Component.translatable("scribe.button.first_page.tooltip"), () -> turnToStart());
		previousButton = arrow(left + 12, y, 7, "previous",
			Component.translatable("scribe.button.previous_page.tooltip"), () -> {
				if (Keys.shiftHeldNow())
					turnToStart();
				else
					turnPages(-1);
			});
		nextButton = arrow(right - 15 - 2, y, 7, "next",
			Component.translatable("scribe.button.next_page.tooltip"), () -> {
				if (Keys.shiftHeldNow())
					turnTo(pageCount() - 1);
				else
					turnPages(1);
			});
		lastButton = arrow(right - 6 - 2, y, 10, "last",
			Component.translatable("scribe.button.last_page.tooltip", 1),
			() -> turnTo(pageCount() - 1));
		// Widgets are rebuilt on init, so any open jump editor is closed before the pages are
		// added.
		endJump();
		initPages();
		// Runs after initPages so visibility reflects the newly shown spread.
		updateNavigation();
	}

	/** Adds a page-turn arrow that plays the page sound. */
	private SpriteButton arrow(int x, int y, int width, String sprite, Component tooltip, Runnable action) {
		return addRenderableWidget(
			new SpriteButton(x, y, width, 8, "page/" + sprite, tooltip, action).pageSound());
	}

	/** Refreshes the button visibility: the page buttons are hidden on the index. */
	protected void updateNavigation() {
		// The buttons don't exist before initBook, so calls made earlier do nothing.
		if (firstButton == null || previousButton == null || nextButton == null || lastButton == null)
			return;
		boolean pages = showsPages();
		boolean back = pages && canTurnBack() && !indexOpen;
		boolean forward = pages && canTurnForward() && !indexOpen;
		firstButton.visible = back;
		previousButton.visible = back;
		firstButton.setTooltipText(startTooltip());
		// At base 0 a shown previous button is labelled with the start action rather than a page
		// turn.
		previousButton.setTooltipText(basePage() == 0
			? startTooltip()
			: Component.translatable("scribe.button.previous_page.tooltip"));
		nextButton.visible = forward;
		lastButton.visible = forward;
		lastButton.setTooltipText(Component.translatable("scribe.button.last_page.tooltip",
			Math.max(1, pageCount())));
		if (indexButton != null) {
			indexButton.visible = pages;
			indexButton.setSelected(indexOpen);
		}
	}

	/** Whether a later spread exists within the book. */
	protected boolean canTurnForward() {
		return basePage() < lastBase();
	}

	/** The last spread base. */
	protected int lastBase() {
		int last = Math.max(0, pageCount() - 1);
		// In a spread, bases are even. For example, 7 pages give last index 6 and base 6, and 8
		// pages give last index 7, rounded down to base 6.
		return geo != null && geo.spread ? last & ~1 : last;
	}

	/** Shows the given page, clamped to the book. */
	protected void turnTo(int page) {
		// With no pages this clamps to 0. A typed page past the end lands on the last page.
		page = Math.clamp(page, 0, Math.max(0, pageCount() - 1));
		// Showing the current spread again would needlessly rebuild its widgets
		if (page != basePage())
			showPage(page);
	}

	/** Toggles the index. */
	protected void toggleIndex() {
		setIndexOpen(!indexOpen);
	}

	/** Opens or closes the index; an open index replaces the page spread, so inline editing must end. */
	protected void setIndexOpen(boolean open) {
		indexOpen = open;
		// The jump editor belongs to the spread, so it closes whichever way the index toggles.
		endJump();
		updateNavigation();
	}

	/** Plays the vanilla page-turn sound. */
	protected void playPageTurn() {
		minecraft.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.BOOK_PAGE_TURN, 1.0F));
	}

	@Override
	protected void extractPages(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		if (!showsPages())
			return;
		if (indexOpen) {
			index.render(graphics, font, geo, mouseX, mouseY);
			return;
		}
		List<String> texts = pageTexts();
		boolean headers = ScribeConfig.get().runningHeaderShown();
		for (int slot = 0; slot < geo.slots(); slot++) {
			int page = basePage() + slot;
			// The right slot of the last spread stays blank when the book has an odd page count.
			if (!(page < pageCount()))
				continue;
			int cx = geo.pageCenterX(slot);
			if (slot == jumpSlot) {
				String draft = jumpField.value();
				// At least 14 pixels wide, so an empty draft still shows a box to type into.
				int w = Math.max(14, font.width(draft) + 6);
				BookStyle.field(graphics, cx - w / 2 - 1, geo.pageNumberY() - 2, w + 2, 12);
				jumpField.render(graphics, font, cx - font.width(draft) / 2, geo.pageNumberY(), 30, BookStyle.INK, null, BookStyle.INK_SOFT);
			} else {
				// Hovering the number shows page progress with word and chapter counts
				String label = Integer.toString(page + 1);
				boolean hot = overPageNumber(slot, mouseX, mouseY);
				BookStyle.centered(graphics, font, label, cx, geo.pageNumberY(), hot ? BookStyle.INK_HOVER : BookStyle.PAGE_NUMBER);
				if (hot) {
					java.util.List<FormattedCharSequence> tip = new ArrayList<>();
					for (Component line : BookCounts.pageNumberLines(page, pageCount(), BookCounts.words(texts), chapters().size()))
						tip.addAll(font.split(line, 170));
					graphics.setTooltipForNextFrame(font, tip, mouseX, mouseY);
				}
			}
			if (headers && page < texts.size()) {
				String header = Chapters.headerFor(chapters(), texts, page);
				if (header != null) {
					// Headers over 114 pixels are cut to 106 so the added dots stay within the
					// same width.
					String shown = font.width(header) > 114
						? font.plainSubstrByWidth(header, 106) + "..."
						: header;
					BookStyle.centered(graphics, font, shown, cx, geo.headerY(), BookStyle.INK_SOFT);
				}
			}
		}
		drawRibbons(graphics, mouseX, mouseY);
	}

	/** Whether ribbons and edge tabs show: this screen keeps bookmarks, pages show and the index is closed. */
	protected boolean ribbonsShown() {
		return marks() != null && showsPages() && !indexOpen;
	}

	/** The top y of the edge tab column on the given side. */
	protected int edgeTabTop(boolean right) {
		return geo.edgeTabTop(right);
	}

	private record EdgeTab(BookmarkStore.Bookmark bookmark, int x, int y, int hit, boolean right) {
		boolean contains(double mx, double my) {
			return mx >= x && mx < x + 8 && my >= y && my < y + hit;
		}
	}

	/** The tabs at the book's edges for bookmarks before and after the current spread. */
	private List<EdgeTab> edgeTabs() {
		List<EdgeTab> out = new ArrayList<>();
		if (!ribbonsShown())
			return out;
		int base = basePage();
		int lastShown = base + geo.slots() - 1;
		List<BookmarkStore.Bookmark> before = new ArrayList<>();
		List<BookmarkStore.Bookmark> after = new ArrayList<>();
		for (BookmarkStore.Bookmark bookmark : bookmarks()) {
			// Bookmarks past the end are skipped, which happens when pages were removed after
			// marking.
			if (bookmark.page() >= pageCount())
				continue;
			if (bookmark.page() < base)
				before.add(bookmark);
			else if (bookmark.page() > lastShown)
				after.add(bookmark);
		}
		addEdgeTabs(out, before, false);
		addEdgeTabs(out, after, true);
		return out;
	}

	private void addEdgeTabs(List<EdgeTab> out, List<BookmarkStore.Bookmark> side, boolean right) {
		int top = edgeTabTop(right);
		int span = geo.edgeTabBottom() - top;
		int capacity = BookGeometry.edgeTabCapacity(span);
		// When a side is full, keep the bookmarks nearest the spread
		List<BookmarkStore.Bookmark> shown = side.size() <= capacity
			? side
			: right ? side.subList(0, capacity) : side.subList(side.size() - capacity, side.size());
		int step = BookGeometry.edgeTabStep(span, shown.size());
		for (int i = 0; i < shown.size(); i++) {
			// Tabs overlap when the step is under their 7-pixel height. Each tab's hit area stops
			// at the next tab's top, and only the last tab keeps the full 7.
			int hit = i == shown.size() - 1 ? BookGeometry.EDGE_TAB_HEIGHT : Math.min(BookGeometry.EDGE_TAB_HEIGHT, step);
			out.add(new EdgeTab(shown.get(i), geo.edgeTabX(right), top + i * step, hit, right));
		}
	}

	/** Whether the cursor is over the ribbon above a spread page, or its stub when unmarked. */
	private boolean overRibbon(int slot, double mouseX, double mouseY) {
		BookmarkStore.Marks marks = marks();
		int page = basePage() + slot;
		if (marks == null || !ribbonsShown() || !(page < pageCount()))
			return false;
		int x = geo.ribbonX(slot);
		int y = geo.ribbonY();
		// A marked page hangs its whole ribbon; an unmarked one only a short stub
		boolean marked = marks.at(page).isPresent();
		// An unmarked stub is drawn 4 pixels tall but hit-tested at 13 / 2 + 2 = 8, leaving a
		// larger target for adding a bookmark.
		return mouseX >= x && mouseX < x + RIBBON_WIDTH && mouseY >= y
			&& mouseY < y + (marked ? RIBBON_HEIGHT : RIBBON_HEIGHT / 2 + 2);
	}

	/** Draws the spread's ribbons and the tabs for off-spread bookmarks, with their tooltips. */
	private void drawRibbons(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
		BookmarkStore.Marks marks = marks();
		if (marks == null || !ribbonsShown())
			return;
		// No tooltips while a popup is open
		boolean tips = popup() == null;
		for (int slot = 0; slot < geo.slots(); slot++) {
			int page = basePage() + slot;
			if (!(page < pageCount()))
				continue;
			boolean hot = overRibbon(slot, mouseX, mouseY);
			int x = geo.ribbonX(slot);
			int y = geo.ribbonY();
			java.util.Optional<BookmarkStore.Bookmark> mark = marks.at(page);
			if (mark.isPresent()) {
				// Marked: a full ribbon dyed in the bookmark's colour
				graphics.blitSprite(RenderPipelines.GUI_TEXTURED, Scribe.id(hot ? "ribbon/ribbon_highlighted" : "ribbon/ribbon"),
					x, y, RIBBON_WIDTH, RIBBON_HEIGHT, BookStyle.dye(mark.get().color()));
				if (hot && tips && !mark.get().name().isEmpty())
					tooltip(graphics, bookmarkTooltip(mark.get()), mouseX, mouseY);
			} else {
				graphics.blitSprite(RenderPipelines.GUI_TEXTURED, Scribe.id(hot ? "ribbon/stub_highlighted" : "ribbon/stub"),
					x, y, RIBBON_WIDTH, 4);
				if (hot && tips)
					tooltip(graphics, Component.translatable("scribe.bookmark.add"), mouseX, mouseY);
			}
		}
		for (EdgeTab tab : edgeTabs()) {
			drawEdgeTab(graphics, tab);
			if (tips && tab.contains(mouseX, mouseY))
				tooltip(graphics, bookmarkTooltip(tab.bookmark()), mouseX, mouseY);
		}
	}

	/** The shared tooltip draw: splits and shows the given text at the cursor. */
	protected void tooltip(GuiGraphicsExtractor graphics, Component text, int mouseX, int mouseY) {
		graphics.setTooltipForNextFrame(font, font.split(text, 200), mouseX, mouseY);
	}

	/** Opens the bookmark menu for the given page beside the given position. */
	@Override
	public void bookmarkMenu(int page, int x, int y) {
		openBookmarkPopup(page, x, y);
	}

	/** Shows a bookmark's tooltip unless a popup is open. */
	@Override
	public void bookmarkTooltip(GuiGraphicsExtractor graphics, BookmarkStore.Bookmark bookmark, int mouseX, int mouseY) {
		if (popup() == null)
			tooltip(graphics, bookmarkTooltip(bookmark), mouseX, mouseY);
	}

	/** The name over "Page N", or just the page where the bookmark is unnamed. */
	private Component bookmarkTooltip(BookmarkStore.Bookmark bookmark) {
		Component page = Component.translatable("scribe.bookmark.page", bookmark.page() + 1);
		return bookmark.name().isEmpty()
			? page
			: Component.literal(bookmark.name()).append(Component
				.literal("\n").append(page).withStyle(ChatFormatting.GRAY));
	}

	/** Draws a notched flag tab, outlined in a darker shade, pointing away from the book. */
	private void drawEdgeTab(GuiGraphicsExtractor graphics, EdgeTab tab) {
		int color = BookStyle.dye(tab.bookmark().color());
		int dark = BookStyle.darker(color);
		// An 8 by 7 mask: D is the dark outline, C the dyed body, and dots stay transparent to cut
		// the notch. The size matches EdgeTab.contains and the 7-pixel hit.
		String[] rows = tab.right()
			? new String[] {"DDDDDDDD", "DCCCCCCC", "DCCCCCC.", "DCCCCC..", "DCCCCCC.", "DCCCCCCC", "DDDDDDDD"}
			: new String[] {"DDDDDDDD", "CCCCCCCD", ".CCCCCCD", "..CCCCCD", ".CCCCCCD", "CCCCCCCD", "DDDDDDDD"};
		for (int j = 0; j < rows.length; j++) {
			for (int i = 0; i < rows[j].length(); i++) {
				char c = rows[j].charAt(i);
				if (c == '.')
					continue;
				graphics.fill(tab.x() + i, tab.y() + j, tab.x() + i + 1, tab.y() + j + 1, c == 'D' ? dark : color);
			}
		}
	}

	/** Opens the bookmark menu beside the given anchor: to its right when it fits, else to its left. */
	private void openBookmarkPopup(int page, int anchorX, int anchorY) {
		BookmarkStore.Marks marks = marks();
		if (marks == null)
			return;
		BookmarkPopup popup = new BookmarkPopup(font, marks, page);
		// For example, with the anchor at 300, a popup 120 wide and a screen 400 wide, 430
		// overflows, so the popup goes to 176.
		int x = anchorX + 10 + popup.width() < width ? anchorX + 10 : anchorX - popup.width() - 4;
		openPopup(popup, x, anchorY - 6);
	}

	/** Marks the spread page with the next color, then opens its menu for the name. */
	private void addBookmark(int page, int slot) {
		BookmarkStore.Marks marks = marks();
		if (marks == null || !(page >= 0 && page < pageCount()))
			return;
		// An existing bookmark keeps its colour and name; only an unmarked page gets a new one.
		if (marks.at(page).isEmpty())
			marks.put(new BookmarkStore.Bookmark(page, marks.nextColor(), ""));
		openBookmarkPopup(page, geo.ribbonX(slot), geo.ribbonY() + 10);
	}

	/** Handles a click on a ribbon or an off-spread tab; true when one was there. */
	protected boolean clickBookmarks(MouseButtonEvent event) {
		BookmarkStore.Marks marks = marks();
		if (marks == null || !ribbonsShown())
			return false;
		for (int slot = 0; slot < geo.slots(); slot++) {
			if (!overRibbon(slot, event.x(), event.y()))
				continue;
			int page = basePage() + slot;
			if (marks.at(page).isPresent())
				openBookmarkPopup(page, geo.ribbonX(slot), geo.ribbonY() + 10);
			else
				addBookmark(page, slot);
			return true;
		}
		for (EdgeTab tab : edgeTabs()) {
			if (!tab.contains(event.x(), event.y()))
				continue;
			// Right-click opens the menu; any other button jumps to the bookmarked page.
			if (Keys.isRightClick(event.button()))
				openBookmarkPopup(tab.bookmark().page(), tab.x(), tab.y());
			else {
				showPage(tab.bookmark().page());
				playPageTurn();
			}
			return true;
		}
		return false;
	}

	/** Whether the cursor is over a page number's clickable, highlighted box. */
	private boolean overPageNumber(int slot, double mouseX, double mouseY) {
		int page = basePage() + slot;
		if (!(page < pageCount()) || indexOpen || !showsPages())
			return false;
		int w = Math.max(10, font.width(Integer.toString(page + 1)));
		int cx = geo.pageCenterX(slot);
		return mouseX >= cx - w / 2 - 3 && mouseX < cx + w / 2 + 3
			&& mouseY >= geo.pageNumberY() - 2 && mouseY < geo.pageNumberY() + 10;
	}

	@Override
	public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
		if (popup() == null) {
			// The open index gets the click first; unhandled clicks still reach page numbers and
			// the base screen.
			if (indexOpen && index.mouseClicked(event.x(), event.y(), event.button()))
				return true;
			for (int slot = 0; slot < geo.slots(); slot++) {
				if (!overPageNumber(slot, event.x(), event.y()))
					continue;
				// Other buttons over a page number don't open the editor and fall through,
				// cancelling any open jump.
				if (Keys.isLeftClick(event.button())) {
					startJump(slot);
					return true;
				}
			}
			// A click anywhere but a page number cancels the jump editor, then still reaches the
			// base screen.
			if (jumpSlot >= 0)
				endJump();
		}
		return super.mouseClicked(event, doubleClick);
	}

	/** Turns this slot's page number into a jump-to editor: type digits, Enter commits, Escape or a click elsewhere cancels. */
	private void startJump(int slot) {
		jumpSlot = slot;
		jumpField.setValue("");
		jumpField.setFocused(true);
		// Nothing else may take this screen's typing while the box is open
		setFocused((net.minecraft.client.gui.components.events.GuiEventListener) null);
	}

	/** Whether the page-jump editor is open. */
	protected boolean jumping() {
		return jumpSlot >= 0;
	}

	private void endJump() {
		jumpSlot = -1;
		jumpField.setFocused(false);
	}

	@Override
	public boolean mouseScrolled(double x, double y, double scrollX, double scrollY) {
		// An open popup takes the wheel
		if (popup() != null)
			return super.mouseScrolled(x, y, scrollX, scrollY);
		// The open index scrolls its list
		if (indexOpen) {
			index.mouseScrolled(geo, x, y, scrollY);
			return true;
		}
		ScribeConfig config = ScribeConfig.get();
		if (!config.wheelTurnsPages())
			return super.mouseScrolled(x, y, scrollX, scrollY);
		// Both axes add up, so horizontal scrolling turns pages too.
		double amount = -(scrollY + scrollX); // wheel down turns forward
		if (config.wheelInverted())
			amount = -amount;
		// Modifiers speed up or slow down wheel turning
		double speed = Keys.fastModifierHeld() ? config.fastScrollPages
			: Keys.slowModifierHeld() ? 0.25
			: 1;
		scrollProgress += amount * speed;
		// The cast truncates toward zero, so backward scrolling carries its fraction the same way.
		// At speed 0.25, four notches make one page.
		int pages = (int) scrollProgress;
		scrollProgress -= pages;
		// Fractions carry over to the next scroll
		if (pages != 0 && turnPages(pages))
			playPageTurn();
		return true;
	}

	@Override
	public boolean keyPressed(KeyEvent event) {
		// Popups take the keyboard (for their fields) while open
		if (popup() != null)
			return super.keyPressed(event);
		if (jumpSlot >= 0) {
			if (event.isEscape())
				endJump();
			else if (event.isConfirmation()) {
				String draft = jumpField.value();
				// The draft is read before endJump. A typed 0 gives page -1, which turnTo clamps
				// to the first page.
				endJump();
				if (!draft.isEmpty()) {
					int page = Integer.parseInt(draft) - 1;
					turnTo(page);
					playPageTurn();
				}
			} else
				jumpField.keyPressed(event);
			return true;
		}
		// Escape out of an open index before it closes the screen
		if (indexOpen && event.isEscape()) {
			setIndexOpen(false);
			return true;
		}
		// Alt with Up or Down jumps between chapters
		if (Keys.alt(event) && !Keys.ctrl(event) && (Keys.isUp(event) || Keys.isDown(event))) {
			// Search forward from the right page of a spread
			int current = basePage() + (geo.spread ? 1 : 0);
			int target = Keys.isUp(event)
				? Chapters.previousChapterPage(chapters(), basePage())
				: Chapters.nextChapterPage(chapters(), current);
			// A negative target means no chapter that way; the key is still consumed.
			if (target >= 0) {
				showPage(target);
				playPageTurn();
			}
			return true;
		}
		return super.keyPressed(event);
	}

	@Override
	public boolean charTyped(CharacterEvent event) {
		// Typed characters go only to the jump field while it is open and no popup is up.
		if (popup() == null && jumpSlot >= 0) {
			jumpField.charTyped(event);
			return true;
		}
		return super.charTyped(event);
	}

	@Override
	protected void showHelp() {
		HelpPopup help = new HelpPopup(font, Component.translatable("scribe.help.title"), helpGroups(), width, height);
		openPopup(help, width / 2 - help.width() / 2, height / 2 - help.height() / 2);
	}
}
