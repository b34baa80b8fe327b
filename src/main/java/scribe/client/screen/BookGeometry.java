package scribe.client.screen;

import scribe.config.ScribeConfig;

/**
 * Shared geometry for [BookScreen] and [BookEditorScreen], in screen pixels.
 *
 * <p>The screen has two modes:</p>
 * <ul>
 *     <li>spread -- both pages of the open book side by side,</li>
 *     <li>single -- one page.</li>
 * </ul>
 *
 * <p>The mode follows the layout config: {@code auto} engages the spread only when the GUI is wide enough,
 * {@code spread} and {@code single} force it. The book is centered on the screen, moved right by {@link #shift}.</p>
 */
public final class BookGeometry {
	public static final int SPREAD_WIDTH = 295;
	public static final int SINGLE_WIDTH = 146;
	public static final int HEIGHT = 180;

	// Width of the bar above the book
	public static final int BAR_WIDTH = 204;

	// Index cells on the left edge
	public static final int CELL_WIDTH = 12;
	public static final int CELL_HEIGHT = 15;
	/**
	 * Consecutive cells overlap by one pixel.
	 */
	public static final int CELL_STEP = CELL_HEIGHT - 1;

	/// Spread is chosen by {@code auto} only from this screen width on.
	public static final int SPREAD_MIN_SCREEN_WIDTH = 340;

	// Page content, relative to the left corner of the drawn book
	private static final int TEXT_LEFT_0 = 22;
	private static final int TEXT_LEFT_1 = 159;
	private static final int SINGLE_TEXT_LEFT = 16;
	private static final int TEXT_TOP = 21;

	// Center of the page number, relative to the left corner of the drawn book
	private static final int[] NUMBER_CENTER = {79, 217};

	/// Whether both pages are shown.
	public final boolean spread;
	public final int screenWidth;
	public final int screenHeight;
	/// How far the book is moved right of the screen's center axis.
	public final int shift;
	public final int left;
	public final int top;
	/// Total width of what is currently drawn.
	public final int width;

	private BookGeometry(boolean spread, int screenWidth, int screenHeight, int shift) {
		this.spread = spread;
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
		this.shift = shift;
		this.width = spread ? SPREAD_WIDTH : SINGLE_WIDTH;
		// For example, width 400 in spread gives (400 - 295) / 2 = 52, plus the shift.
		this.left = (screenWidth - width) / 2 + shift;
		int top = (screenHeight - HEIGHT) / 2 - 4;
		// Keep room above the book and for the buttons below it
		this.top = Math.max(20, Math.min(top, screenHeight - HEIGHT - 26));
	}

	/// Picks spread or single from the config and the screen width.
	public static BookGeometry of(int screenWidth, int screenHeight) {
		return new BookGeometry(wantsSpread(screenWidth), screenWidth, screenHeight, 0);
	}

	/// Like [of] for a mode the caller already decided.
	public static BookGeometry of(int screenWidth, int screenHeight, boolean spread) {
		return new BookGeometry(spread, screenWidth, screenHeight, 0);
	}

	/// The same geometry with the book drawn [shift] pixels right of the center axis.
	public BookGeometry shifted(int shift) {
		// Return the same instance when the shift is unchanged.
		return shift == this.shift ? this : new BookGeometry(spread, screenWidth, screenHeight, shift);
	}

	/// Whether the configured layout wants the spread at this screen width.
	public static boolean wantsSpread(int screenWidth) {
		return switch (ScribeConfig.get().layout) {
			case SINGLE -> false;
			case SPREAD -> true;
			case AUTO -> screenWidth >= SPREAD_MIN_SCREEN_WIDTH;
		};
	}

	public int slots() {
		return spread ? 2 : 1;
	}

	public int right() {
		return left + width;
	}

	public int bottom() {
		return top + HEIGHT;
	}

	public int centerX() {
		return left + width / 2;
	}

	public int textX(int slot) {
		if (!spread) return left + SINGLE_TEXT_LEFT;

		// In spread, any slot other than 0 is the right page.
		return left + (slot == 0 ? TEXT_LEFT_0 : TEXT_LEFT_1);
	}

	public int textY() {
		return top + TEXT_TOP;
	}

	/**
	 * Where the text ends inside a page.
	 */
	public int textBottom() {
		return textY() + 126;
	}

	public int pageCenterX(int slot) {
		if (!spread) return left + SINGLE_TEXT_LEFT + 57;

		// slot must be 0 or 1 here.
		return left + NUMBER_CENTER[slot];
	}

	// Page number below the text
	public int pageNumberY() {
		return top + 157;
	}

	public int headerY() {
		return top + 10;
	}

	public int textLeftEdge() {
		return textX(0);
	}

	public int textRightEdge() {
		// 114 is the width of a page's text.
		return textX(slots() - 1) + 114;
	}

	// Bookmark ribbon marking a page's chapter
	public int ribbonX(int slot) {
		if (!spread) return left + SINGLE_TEXT_LEFT + 105;

		return left + (slot == 0 ? 127 : 161);
	}

	public int ribbonY() {
		return top + 4;
	}

	public int barX() {
		return left + (width - BAR_WIDTH) / 2;
	}

	public int barY() {
		return top - 18;
	}

	public int indexX() {
		return left - 1 - 14;
	}

	public int indexY() {
		return top + 14;
	}

	public int toolsX() {
		return right() + 3;
	}

	public int toolsY() {
		return top + 14;
	}

	/// y of each tool row right of the book.
	public int writingToolY(int index) {
		// Rows from the third on sit a little lower
		return toolsY() + index * CELL_STEP + (index >= 2 ? 4 : 0);
	}

	public int writingToolsBottom() {
		// This is the bottom of the fifth tool row.
		return writingToolY(4) + CELL_HEIGHT;
	}

	/// Top of a cell under the index.
	public int cellUnderIndexY(int index) {
		// Skip the index cell itself, then a 6-pixel gap.
		return indexY() + CELL_STEP + CONTENTS_CELLS_GAP + index * CELL_STEP;
	}

	/** In the closed single view the contents cells go below the three cells under the index. */
	public int contentsCellY(int index, boolean indexOpen) {
		// For example, in the closed single view index 0 sits at cellUnderIndexY(3) plus one more
		// 6-pixel gap.
		return indexOpen || spread ? cellUnderIndexY(index) : cellUnderIndexY(3 + index) + CONTENTS_CELLS_GAP;
	}

	public int cellsUnderIndexBottom() {
		return cellUnderIndexY(2) + CELL_HEIGHT;
	}

	public int cellsLeft() {
		return indexX();
	}

	public int cellsRight() {
		return toolsX() + CELL_WIDTH;
	}

	// Page tools near the bottom of each page
	public int pageToolsY() {
		return top + HEIGHT - 26;
	}

	public int pageToolX(int slot, int tool) {
		// tool must be 0 to 2. On the left page the third tool sits leftmost, at 98.
		int[] x = slot == 0 ? new int[]{112, 126, 98} : new int[]{156, 170, 184};
		return left + x[tool];
	}

	// Tabs along the book's edges
	public static final int EDGE_TAB_HEIGHT = 7;
	private static final int EDGE_TAB_STEP = 12;
	/**
	 * At the minimum step of 5, the 7-pixel tabs overlap by 2.
	 */
	private static final int EDGE_TAB_MIN_STEP = EDGE_TAB_HEIGHT - 2;
	private static final int EDGE_TAB_GAP = 3;
	private static final int CONTENTS_CELLS_GAP = 6;

	public int edgeTabX(boolean rightSide) {
		return rightSide ? right() - 1 : left - EDGE_TAB_HEIGHT;
	}

	public int edgeTabTop(boolean rightSide) {
		return top + (rightSide ? 60 : 44);
	}

	/**
	 * Where the tabs start on an edge while writing -- no higher than their usual start and below the cells on that edge.
	 */
	public int writingEdgeTabTop(boolean rightSide) {
		// The right edge clears the tool rows. The left edge clears only the index cell in spread,
		// and the three cells under it in single view.
		int cells = rightSide ? writingToolsBottom() : (spread ? indexY() + CELL_HEIGHT : cellsUnderIndexBottom());
		return Math.max(edgeTabTop(rightSide), cells + EDGE_TAB_GAP);
	}

	/** Like the left edge's [#writingEdgeTabTop], but also below cells that end at [cellsBottom]. */
	public int writingEdgeTabTopUnder(int cellsBottom) {
		return Math.max(writingEdgeTabTop(false), cellsBottom + EDGE_TAB_GAP);
	}

	/**
	 * Where the tab runs end.
	 */
	public int edgeTabBottom() {
		return top + HEIGHT - 10;
	}

	public int edgeTabSpan(boolean rightSide) {
		return edgeTabBottom() - edgeTabTop(rightSide);
	}

	/**
	 * How far apart [count] tabs start when they fill a [span]-tall run, between the minimum and the usual step.
	 */
	public static int edgeTabStep(int span, int count) {
		if (count <= 1) return EDGE_TAB_STEP; // A single tab keeps the usual step
		// Tabs spread over the run but stay between 5 and 12 pixels apart. With the right edge's
		// run of 110, 2 tabs give 12, 10 tabs give 11, and 30 tabs give 3, which is clamped to 5,
		// so the last tabs can end below the run.
		return Math.clamp((span - EDGE_TAB_HEIGHT) / (count - 1), EDGE_TAB_MIN_STEP, EDGE_TAB_STEP);
	}

	/** How many tabs fit within a [span]-tall run, each no closer to the next than [#edgeTabStep]'s floor. */
	public static int edgeTabCapacity(int span) {
		// For example, a span of 110 gives 103 / 5 + 1 = 21 tabs, the most that stay inside the
		// run at the minimum step.
		return (span - EDGE_TAB_HEIGHT) / EDGE_TAB_MIN_STEP + 1;
	}

	public static final int BUTTON_HEIGHT = 20;

	public int buttonsY() {
		// Regular button widgets -- drawn below the book, clamped onto the screen if a big scale squeezes the view tight
		return Math.min(top + HEIGHT + 6, screenHeight - BUTTON_HEIGHT - 2);
	}

	public static int buttonWidth(int count) {
		// Two buttons get a wider width, more of them a smaller one
		return count <= 2 ? 98 : 78;
	}

	public static int buttonsWidth(int count) {
		// For example, 3 buttons take 3 * 78 + 2 * 4 = 242 pixels.
		return count * buttonWidth(count) + (count - 1) * 4;
	}

	/// Centered on the screen's center axis plus the shift.
	public int buttonsX(int count) {
		// For example, width 400 with shift 0 and 3 buttons starts at 200 - 121 = 79.
		return screenWidth / 2 + shift - buttonsWidth(count) / 2;
	}

	public static final int CORNER_BUTTONS_BOTTOM = 17;

	public int cornerButtonsLeft() {
		return screenWidth - 47;
	}

}
