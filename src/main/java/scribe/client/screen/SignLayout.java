package scribe.client.screen;

/**
 * Where the sign screen's pieces go: the cover, the design panel beside it, and the row of
 * buttons beneath, centred on the screen.
 */
public record SignLayout(int screenWidth, int screenHeight, SignLayout.Rect cover, SignLayout.Rect panel,
		SignLayout.Rect buttons) {

	/**
	 * Half-open: contains includes the left and top edges but not the right and bottom. Rects that
	 * only touch do not intersect.
	 */
	public record Rect(int x, int y, int width, int height) {

		public int right() {
			return this.x + this.width;
		}

		public int bottom() {
			return this.y + this.height;
		}

		/** Whether the two overlap. */
		public boolean intersects(Rect other) {
			return this.x < other.right() && other.x < this.right() && this.y < other.bottom() && other.y < this.bottom();
		}

		public boolean contains(double px, double py) {
			return px >= this.x && px < this.right() && py >= this.y && py < this.bottom();
		}

		/** Is {@code other} inside, not merely nearby. */
		public boolean encloses(Rect other) {
			return other.x >= this.x && other.y >= this.y && other.right() <= this.right() && other.bottom() <= this.bottom();
		}

		/** The same rect, moved. */
		public Rect moved(int dx, int dy) {
			return new Rect(this.x + dx, this.y + dy, this.width, this.height);
		}
	}

	public static final int GAP = 6;

	public static final int BUTTON_WIDTH = 90;
	public static final int BUTTON_HEIGHT = 20;
	public static final int BUTTON_GAP = 4;

	public static final int BUTTON_COUNT = 3;
	/**
	 * 3 × 90 + 2 × 4 = 278.
	 */
	public static final int BUTTONS_WIDTH = BUTTON_COUNT * BUTTON_WIDTH + (BUTTON_COUNT - 1) * BUTTON_GAP;

	/**
	 * 146 cover + 6 gap + 158 panel = 310 wide; 180 + 6 + 20 buttons = 206 tall.
	 */
	public static final int WIDTH = 310;
	public static final int HEIGHT = 206;

	/** The height of one line of the note. */
	public static final int NOTE_LINE = 10;

	/** Padding around the note's lines. */
	public static final int NOTE_PAD = 5;

	/** The gap between the symbol row and the cover, and the highest the row rises on the screen. */
	public static final int SYMBOLS_GAP = 3;
	public static final int SYMBOLS_TOP = 2;

	/** Centred on the screen, never past its top or left edge. */
	public static SignLayout of(int screenWidth, int screenHeight) {
		// On a 300-wide screen (300 − 310) / 2 = −5, clamped to 0, so the layout overflows to the
		// right rather than off the left.
		int x = Math.max(0, (screenWidth - WIDTH) / 2);
		int y = Math.max(0, (screenHeight - HEIGHT) / 2);

		Rect cover = new Rect(x, y, 146, 180);
		Rect panel = new Rect(cover.right() + GAP, y, 158, 180);
		// (310 − 278) / 2 = 16, centring the buttons under the whole layout.
		Rect buttons = new Rect(x + (WIDTH - BUTTONS_WIDTH) / 2, cover.bottom() + GAP, BUTTONS_WIDTH, BUTTON_HEIGHT);

		return new SignLayout(screenWidth, screenHeight, cover, panel, buttons);
	}

	/** The same layout moved sideways by {@code dx}. */
	public SignLayout shifted(int dx) {
		// Returns the same instance when unmoved.
		return dx == 0 ? this : new SignLayout(this.screenWidth, this.screenHeight,
				this.cover.moved(dx, 0), this.panel.moved(dx, 0), this.buttons.moved(dx, 0));
	}

	/**
	 * Where the row of symbols goes: centred above the cover, {@link #SYMBOLS_GAP} above it where
	 * there is room, otherwise as high as {@link #SYMBOLS_TOP}, and never off the screen.
	 */
	public Rect symbols() {
		int width = 12;
		int height = 15;

		// Prefers 3 above the cover. Otherwise it rises to at most y 2 while keeping its bottom at
		// least 1 above the cover. With cover.y 30 the row sits at 12; with 19 at 2; with 10 at
		// −6, clamped to 0 below.
		int y = Math.max(this.cover.y() - height - SYMBOLS_GAP, Math.min(SYMBOLS_TOP, this.cover.y() - 1 - height));

		// 12 wide, so the left edge is cover.x + 71.
		return new Rect(this.cover.x() + 77 - width / 2, Math.max(0, y), width, height);
	}

	/** The {@code index}-th button, from the left of the row. */
	public Rect button(int index) {
		// Ignores how many buttons there are: each sits 94 further right from the row's left edge.
		return new Rect(this.buttons.x() + index * (BUTTON_WIDTH + BUTTON_GAP), this.buttons.y(), BUTTON_WIDTH, BUTTON_HEIGHT);
	}

	/** The {@code index}-th of {@code count} buttons, centred in the row. */
	public Rect button(int index, int count) {
		// For 2 buttons the width is 184, offset (278 − 184) / 2 = 47 into the row.
		int width = count * BUTTON_WIDTH + (count - 1) * BUTTON_GAP;
		int x = this.buttons.x() + (this.buttons.width() - width) / 2;
		return new Rect(x + index * (BUTTON_WIDTH + BUTTON_GAP), this.buttons.y(), BUTTON_WIDTH, BUTTON_HEIGHT);
	}

	/** The width of the note's text inside its padding. */
	public static int noteTextWidth() {
		// 158 − 10 = 148. 158 is the same as the panel's width.
		return 158 - 2 * NOTE_PAD;
	}

	/** The note's box over the panel, for {@code lines} lines. */
	public Rect note(int lines) {
		// For 2 lines, 2 × 5 + 2 × 10 = 30 tall.
		return new Rect(this.panel.x(), this.panel.y(), 158, 2 * NOTE_PAD + lines * NOTE_LINE);
	}
}
