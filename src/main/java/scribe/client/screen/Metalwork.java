package scribe.client.screen;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;

import org.jspecify.annotations.Nullable;

import scribe.Scribe;
import scribe.binding.Bookbinding;

/** Metal fittings and the title plaque drawn on a book cover. */
public final class Metalwork {
	/** Where the stud fitting is drawn on the cover, and its size. */
	static final int STUD_X = 90, STUD_Y = 84, STUD_WIDTH = 44, STUD_HEIGHT = 50;
	/**
	 * Every design except the stud uses this box.
	 */
	static final int BUCKLE_X = 84, BUCKLE_Y = 84, BUCKLE_WIDTH = 56, BUCKLE_HEIGHT = 50;
	/** The strap end drawn under ornate and plaque fittings. */
	static final int STRAP_END_X = 44, STRAP_END_Y = 86, STRAP_END_WIDTH = 36, STRAP_END_HEIGHT = 44;

	/** The small metalwork sprite's size and where its strap runs. */
	public static final int MINI = 11, MINI_STRAP_TOP = 3, MINI_STRAP_BOTTOM = 7;

	/** Top and bottom of the area the plaque sits in. */
	static final int PLAQUE_TOP = 22, PLAQUE_BOTTOM = 87;

	/** The plate's frame and the padding around its text. */
	static final int PLAQUE_FRAME = 5, PLAQUE_PAD_X = 6, PLAQUE_PAD_Y = 3;
	public static final int PLAQUE_TEXT_WIDTH = 100;

	/** Line limits on the plaque. */
	public static final int PLAQUE_TITLE_LINES = 2, PLAQUE_LINES = 4;
	/** Height taken by the last line of a block. */
	static final int LAST_LINE = 9;

	/** Title, subtitle and rim colours per metal, in {@code Bookbinding.MATERIALS} order. */
	static final int[] PLAQUE_TITLE = {0xFF656156, 0xFF657070, 0xFF1A1616, 0xFF520D06, 0xFF5F2B18, 0xFF803503, 0xFF09631B, 0xFF076578, 0xFF0C285A, 0xFF361C6A, 0xFFC7490A};
	static final int[] PLAQUE_SUBTITLE = {0xFF908E80, 0xFF717D7D, 0xFF231E1E, 0xFF650B01, 0xFF6D3420, 0xFFA0450A, 0xFF0E7222, 0xFF0C788D, 0xFF112E63, 0xFF422776, 0xFFDB5F10};
	static final int[] PLAQUE_EDGE = {0xFFF2EFED, 0xFFC5D2D4, 0xFF5A575A, 0xFFE62008, 0xFFE3826C, 0xFFFFFD90, 0xFF82F6AD, 0xFFCBFFF5, 0xFF416E97, 0xFFC98FF3, 0xFFFFC354};

	/** A plaque's place and size on the cover. */
	public record Plaque(int x, int y, int width, int height) {
		/** Where the first line of text sits, below the plate's own frame. */
		public int textTop() { return y + PLAQUE_FRAME + PLAQUE_PAD_Y; }
	}

	private Metalwork() {
	}

	/** Whether the design is the plaque. */
	public static boolean plaque(@Nullable String design) {
		// A null design is simply not the plaque.
		return "plaque".equals(design);
	}

	/** Whether the design draws a strap end. */
	static boolean strapEnd(String design) {
		return "ornate".equals(design) || plaque(design);
	}

	/** The fitting's sprite; the plaque uses the ornate one. */
	static Identifier sprite(String design, String metal) {
		// The plaque design reuses the ornate fitting sprite.
		return Scribe.id("gui/cover/metalwork/" + (plaque(design) ? "ornate" : design) + "_" + metal);
	}

	/** The strap end's sprite. */
	static Identifier strapEndSprite(String metal) {
		return Scribe.id("gui/cover/metalwork/strap_end_" + metal);
	}

	/** The small sprite of a fitting. */
	public static Identifier miniSprite(String design, String metal) {
		return Scribe.id("gui/cover/metalwork/mini_" + design + "_" + metal);
	}

	/** The plate's sprite. */
	static Identifier plaqueSprite(String metal) { return Scribe.id("cover/plaque/" + metal); }

	/** Unknown metals take gold's colour. */
	static int ink(int[] inks, String metal) {
		int index = Bookbinding.MATERIALS.indexOf(metal);
		// The fallback needs gold in MATERIALS, because an index of -1 would throw here.
		return inks[index < 0 ? Bookbinding.MATERIALS.indexOf("gold") : index];
	}

	/** Title colour for a metal. */
	public static int titleInk(String metal) { return ink(PLAQUE_TITLE, metal); }

	/** Subtitle colour for a metal. */
	public static int subtitleInk(String metal) { return ink(PLAQUE_SUBTITLE, metal); }

	/** Rim colour for a metal. */
	public static int edge(String metal) { return ink(PLAQUE_EDGE, metal); }

	/** The smallest plate that holds the given lines, centred on the cover; null when there are no lines. */
	public static @Nullable Plaque plaque(int widest, int titleLines, int subtitleLines) {
		// With no lines at all there is no plate.
		if (titleLines <= 0 && subtitleLines <= 0) return null;
		int block = 0;
		// Title lines step 10 pixels apart and subtitle lines 9, and the last line of each block
		// takes LAST_LINE. A 4-pixel gap separates the two blocks. For 2 titles and 1 subtitle: 10
		// + 9 + 4 + 9 = 32.
		if (titleLines > 0) block = (titleLines - 1) * 10 + LAST_LINE;
		if (subtitleLines > 0) block += (titleLines > 0 ? 4 : 0)
				+ (subtitleLines - 1) * 9 + LAST_LINE;
		int width = widest + 2 * (PLAQUE_FRAME + PLAQUE_PAD_X);
		// The frame and padding sit on both sides. With block 32 and widest 80, that gives height
		// 48 and width 102.
		int height = block + 2 * (PLAQUE_FRAME + PLAQUE_PAD_Y);
		// For width 102 and height 48, the plate sits at x 26 and y 22 + 9 = 31. A plate taller
		// than 66 gives a negative floorDiv and rises above PLAQUE_TOP.
		return new Plaque(77 - Math.floorDiv(width, 2), PLAQUE_TOP + Math.floorDiv(66 - height, 2), width, height);
	}

	/** Stretches the plate sprite over the plaque. */
	static void drawPlaque(GuiGraphicsExtractor graphics, int x, int y, Plaque plaque, String metal) {
		// The plaque's position is relative to the cover origin at x, y.
		graphics.blitSprite(RenderPipelines.GUI_TEXTURED, plaqueSprite(metal), x + plaque.x(), y + plaque.y(), plaque.width(), plaque.height());
	}

	public static void draw(GuiGraphicsExtractor graphics, int x, int y, String design, String metal) {
		// The strap end is drawn first so the fitting covers it.
		if (strapEnd(design)) graphics.blitSprite(RenderPipelines.GUI_TEXTURED, strapEndSprite(metal), x + STRAP_END_X, y + STRAP_END_Y, STRAP_END_WIDTH, STRAP_END_HEIGHT);
		if ("stud".equals(design)) graphics.blitSprite(RenderPipelines.GUI_TEXTURED, sprite(design, metal), x + STUD_X, y + STUD_Y, STUD_WIDTH, STUD_HEIGHT);
		else graphics.blitSprite(RenderPipelines.GUI_TEXTURED, sprite(design, metal), x + BUCKLE_X, y + BUCKLE_Y, BUCKLE_WIDTH, BUCKLE_HEIGHT);
	}
}
