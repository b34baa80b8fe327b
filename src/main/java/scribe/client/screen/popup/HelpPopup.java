/*
 * Shows groups of key and action pairs and pages through them when they do not fit the screen
 * height. layout() measures the keys column, wraps each action to a width bounded by the screen,
 * and either keeps every row on one page or splits them into pages. Where a group fits on a page
 * it is kept whole. The popup's size is fixed from that layout. The arrow sprites, the mouse wheel
 * and the arrow and page keys all change the current page through turn(). render draws that page's
 * rows and, when there is more than one page, a footer with the page number and arrows.
 */
package scribe.client.screen.popup;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

import scribe.Scribe;
import scribe.client.compat.Keys;
import scribe.client.screen.BookStyle;
import scribe.client.screen.WheelSteps;

/**
 * Памятка по управлению: клавиши и действия; если не влезает по высоте — листается по страницам.
 */
public class HelpPopup extends Popup {

	/**
	 * Height of one text line; all row and page heights are multiples of it.
	 */
	private static final int ROW = 10;

	/**
	 * 20 pixels above the first row plus 6 below the last, matching the row start at y + 20 in
	 * render.
	 */
	private static final int FRAME = 26;

	/**
	 * Kept clear at each screen edge when sizing the popup.
	 */
	private static final int MARGIN = 2;

	/** Поля и зазор между колонками. */
	private static final int SIDES = 22;

	/**
	 * Lower bound on the actions column, kept even when the screen is too narrow for it.
	 */
	private static final int MIN_ACTIONS = 40;

	private static final int ARROW_WIDTH = 7;
	private static final int ARROW_HEIGHT = 8;

	public record Line(String keys, Component action) {}

	/**
	 * Листает на {@code delta} страниц в пределах памятки; {@code false}, если страница не сменилась.
	 */
	public boolean turn(int delta) {
		// Example: on page 2 of 3, turn(5) clamps to 2, so nothing changes and the result is
		// false.
		int next = Math.clamp(this.page + delta, 0, this.pages() - 1);
		if (next == this.page) {
			return false;
		}
		this.page = next;
		return true;
	}

	public record Row(String keys, List<FormattedCharSequence> action) {
		/** Пустое действие всё равно занимает строку. */
		public int lines() {
			return Math.max(1, this.action.size());
		}
	}

	public record Layout(int width, int height, int keysWidth, int actionsWidth, List<List<Row>> pages) {
		/**
		 * The tallest page in wrapped lines, so the footer sits at the same height on every page.
		 */
		public int pageLines() {
			int most = 0;
			for (List<Row> page : this.pages) {
				most = Math.max(most, HelpPopup.lines(page));
			}
			return most;
		}
	}

	private final Component title;
	private final Layout layout;
	/**
	 * Accumulates fractional wheel movement into whole page turns.
	 */
	private final WheelSteps wheel = new WheelSteps();
	private int page;

	public HelpPopup(Font font, Component title, List<List<Line>> groups, int screenWidth, int screenHeight) {
		// The size is unknown until the rows are wrapped, so it is set from the layout just below.
		super(font, 0, 0);
		this.title = title;
		this.layout = HelpPopup.layout(font, title, groups, screenWidth, screenHeight);
		this.width = this.layout.width();
		this.height = this.layout.height();
	}

	public static Layout layout(Font font, Component title, List<List<Line>> groups, int screenWidth, int screenHeight) {
		int keysWidth = 0;
		// The title is measured with the actions, so it also widens the actions column.
		int naturalActions = font.width(title);
		for (List<Line> group : groups) {
			for (Line line : group) {
				keysWidth = Math.max(keysWidth, font.width(line.keys()));
				naturalActions = Math.max(naturalActions, font.width(line.action()));
			}
		}

		// Example: screen 320, keys 60, longest action 300 gives min(300, 320 - 4 - 22 - 60 = 234)
		// = 234. If the keys are so wide that the space falls below 40, 40 wins and the popup can
		// be wider than the screen.
		int actionsWidth = Math.max(MIN_ACTIONS, Math.min(naturalActions, screenWidth - MARGIN * 2 - SIDES - keysWidth));

		List<List<Row>> rowGroups = new ArrayList<>();
		int total = 0;
		for (List<Line> group : groups) {
			List<Row> rows = new ArrayList<>();
			for (Line line : group) {
				Row row = new Row(line.keys(), font.split(line.action(), actionsWidth));
				rows.add(row);
				// Counts wrapped lines, so one long action can add several rows of height.
				total += row.lines();
			}
			// Empty groups are dropped so they cannot produce empty pages.
			if (!rows.isEmpty()) {
				rowGroups.add(rows);
			}
		}

		// Example: 12 lines give 26 + 120 = 146 pixels, with no footer.
		int footerless = FRAME + total * ROW;
		int available = screenHeight - MARGIN * 2;

		List<List<Row>> pages = new ArrayList<>();
		if (footerless <= available) {
			List<Row> all = new ArrayList<>();
			rowGroups.forEach(all::addAll);
			pages.add(all);
			return new Layout(keysWidth + actionsWidth + SIDES, footerless, keysWidth, actionsWidth, List.copyOf(pages));
		}

		// Раздел переносим на новую страницу целиком, а не влезающий в страницу — по строкам
		int perPage = Math.max(1, (available - FRAME - ROW) / ROW);
		List<Row> current = new ArrayList<>();
		for (List<Row> group : rowGroups) {
			// A group that does not fit on the current page whole starts a new page, unless the
			// current page is still empty.
			if (!current.isEmpty() && HelpPopup.lines(current) + HelpPopup.lines(group) > perPage) {
				pages.add(current);
				current = new ArrayList<>();
			}
			for (Row row : group) {
				// A group longer than a page is split row by row; a single row taller than a page
				// still goes on a page of its own.
				if (!current.isEmpty() && HelpPopup.lines(current) + row.lines() > perPage) {
					pages.add(current);
					current = new ArrayList<>();
				}
				current.add(row);
			}
		}
		if (!current.isEmpty()) {
			pages.add(current);
		}

		int most = 0;
		for (List<Row> page : pages) {
			most = Math.max(most, HelpPopup.lines(page));
		}
		return new Layout(keysWidth + actionsWidth + SIDES,
			FRAME + (most + 1) * ROW, keysWidth, actionsWidth, List.copyOf(pages));
	}

	private static int lines(List<Row> rows) {
		int n = 0;
		for (Row row : rows) {
			n += row.lines();
		}
		return n;
	}

	public Layout layout() {
		return this.layout;
	}

	public int page() {
		return this.page;
	}

	public int pages() {
		return this.layout.pages().size();
	}

	@Override
	public void render(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
		BookStyle.paper(graphics, this.x, this.y, this.width, this.height);
		graphics.text(this.font, this.title, this.x + 6, this.y + 6, BookStyle.INK, false);

		int rowY = this.y + 20;
		int actionX = this.x + 16 + this.layout.keysWidth();
		for (Row row : this.layout.pages().get(this.page)) {
			graphics.text(this.font, row.keys(), this.x + 6, rowY, BookStyle.INK, false);
			for (FormattedCharSequence line : row.action()) {
				graphics.text(this.font, line, actionX, rowY, BookStyle.INK_SOFT, false);
				rowY += ROW;
			}
			// Matches Row.lines(), which counts an empty action as one line.
			if (row.action().isEmpty()) {
				rowY += ROW;
			}
		}

		if (this.pages() > 1) {
			int footerY = this.footerY();
			String number = (this.page + 1) + " / " + this.pages();
			graphics.text(this.font, number, this.x + this.width / 2 - this.font.width(number) / 2, footerY, BookStyle.PAGE_NUMBER, false);
			if (this.page > 0) {
				boolean hot = this.overArrow(-1, mouseX, mouseY);
				graphics.blitSprite(RenderPipelines.GUI_TEXTURED,
					Scribe.id(hot ? "page/previous_highlighted" : "page/previous"), this.arrowX(-1), footerY - 1, ARROW_WIDTH, ARROW_HEIGHT);
			}
			if (this.page < this.pages() - 1) {
				boolean hot = this.overArrow(1, mouseX, mouseY);
				graphics.blitSprite(RenderPipelines.GUI_TEXTURED,
					Scribe.id(hot ? "page/next_highlighted" : "page/next"), this.arrowX(1), footerY - 1, ARROW_WIDTH, ARROW_HEIGHT);
			}
		}
	}

	/** Строка с номером страницы — под самой длинной страницей, чтобы не прыгала. */
	private int footerY() {
		return this.y + 20 + this.layout.pageLines() * ROW;
	}

	private int arrowX(int direction) {
		// Previous sits at the left inner edge, next at the right, both inset by the margin plus 2
		// pixels.
		return direction < 0 ? this.x + MARGIN + 2 : this.x + this.width - MARGIN - 2 - ARROW_WIDTH;
	}

	private boolean overArrow(int direction, double mouseX, double mouseY) {
		// An arrow that is not drawn on the first or last page cannot be clicked.
		if (direction < 0 ? this.page == 0 : this.page >= this.pages() - 1) {
			return false;
		}
		int ax = this.arrowX(direction);
		int ay = this.footerY() - 1;
		return mouseX >= ax - 2 && mouseX < ax + ARROW_WIDTH + 2 && mouseY >= ay - 2 && mouseY < ay + ARROW_HEIGHT + 2;
	}

	@Override
	public void mouseClicked(double mouseX, double mouseY, int button) {
		if (this.pages() > 1) {
			if (this.overArrow(-1, mouseX, mouseY)) {
				this.turn(-1);
				return;
			}
			if (this.overArrow(1, mouseX, mouseY)) {
				this.turn(1);
				return;
			}
			int footerY = this.footerY();
			// Щелчок по строке с номером страницы памятку не закрывает
			if (mouseY >= footerY - 3 && mouseY < footerY + ROW) {
				return;
			}
		}
		// Any other click, including one on a single-page popup, closes it.
		this.close();
	}

	@Override
	public boolean mouseScrolled(double mouseX, double mouseY, double amount) {
		// take() flips the sign, so scrolling down (negative amount) yields positive steps and
		// turns forward. Example: two scrolls of -0.5 give 0 and then 1 step. Several steps at
		// once still turn only one page.
		int steps = this.wheel.take(amount);
		if (steps != 0) {
			this.turn(steps > 0 ? 1 : -1);
		}
		// The wheel is always consumed, even on the first or last page.
		return true;
	}

	@Override
	public boolean keyPressed(KeyEvent event) {
        // Left and Page Up turn back, Right and Page Down turn forward; any other key is not
        // handled.
        if (Keys.isLeft(event) || Keys.isPageUp(event)) {
            this.turn(-1);
            return true;
        }
        if (Keys.isRight(event) || Keys.isPageDown(event)) {
            this.turn(1);
            return true;
        }
		return false;
	}
}
