package scribe.client.screen;

import java.util.ArrayList;
import java.util.List;

/**
 * The geometry of the sign stage's controls: the button row ({@link #buttonX}), the colour-and-symbols
 * tools bar ({@link #barX}) and the {@code [Done]} button ({@link #doneY}). {@link SignLayout} owns the
 * book and text column.
 */
public final class SignEditLayout {
    /**
     * Holds only constants and static geometry and is never instantiated.
     */
    private SignEditLayout() {
    }

    /** Vertical position of the title. */
    public static final int TITLE_Y = 40;

    /** Width and height of the {@code [Done]} button. */
    public static final int DONE_WIDTH = 200;
    public static final int DONE_HEIGHT = 20;

    /** Top of the button row. */
    public static final int BUTTON_Y = 3;

    /** Each button's size, the gap between them, and how many there are. */
    public static final int BUTTON_WIDTH = 50;
    public static final int BUTTON_HEIGHT = 16;
    public static final int BUTTON_GAP = 2;
    public static final int BUTTON_COUNT = 4;
    /**
     * 4 × 50 + 2 × 3 = 206.
     */
    public static final int BUTTONS_WIDTH = BUTTON_WIDTH * BUTTON_COUNT + BUTTON_GAP * (BUTTON_COUNT - 1);

    /** Top and height of the colour-and-symbols bar. */
    public static final int BAR_Y = 22;
    public static final int BAR_HEIGHT = 15;

    /** Horizontal step between the style cells. */
    public static final int CELL_STEP = 11;

    /** Where the colour cells begin, measured from {@link #barX}. */
    public static final int COLORS_X = 69;

    /** Step between colour cells, across and down. */
    public static final int COLOR_STEP = 6;

    /** The symbols picker's button, measured from {@link #barX}: after the colours with a gap between them. */
    public static final int SYMBOLS_X = COLORS_X + 8 * COLOR_STEP + 3;

    /** Where the colour-and-symbols bar starts, centred on the screen. */
    public static int barX(int screenWidth) {
        // Width 320 gives 160 − 66 = 94.
        return screenWidth / 2 - BAR_WIDTH / 2;
    }

    /** Width of the colour-and-symbols bar. */
    public static final int BAR_WIDTH = 132;

    /** One tool cell: what it does, its code, its sprite and its bounds. */
    public record Cell(Kind kind, char code, String sprite, int x, int y, int width, int height) {
        /** The cell's bounds as the hit-testing {@link SignLayout.Rect}. */
        public SignLayout.Rect rect() {
            return new SignLayout.Rect(x, y, width, height);
        }
    }

    public enum Kind {
        /** A text-style modifier: bold, italic, underline, strikethrough, obfuscated. */
        STYLE,

        /** The "Clear Formatting" reset. */
        CLEAR,

        /** A colour code. */
        COLOR,

        /** Opens the symbols picker. */
        SYMBOLS
    }

    /** Format codes of the style cells, in the order of {@link #STYLE_SPRITES}. */
    public static final String STYLE_CODES = "lonmk";

    /**
     * Must have one entry per STYLE_CODES character, in the same order. cells() indexes this array
     * by code position.
     */
    private static final String[] STYLE_SPRITES = {
            "bold", "italic", "underline", "strikethrough", "obfuscated" };

    public static int buttonX(int screenWidth, int which) {
        // Width 320 gives 160 − 103 = 57 for button 0 and 57 + 52 = 109 for button 1.
        return screenWidth / 2 - BUTTONS_WIDTH / 2 + which * (BUTTON_WIDTH + BUTTON_GAP);
    }

    /** The rect of the whole button row, for the preview and for hit-testing. */
    public static SignLayout.Rect buttons(int screenWidth) {
        return new SignLayout.Rect(buttonX(screenWidth, 0), BUTTON_Y, BUTTONS_WIDTH, BUTTON_HEIGHT);
    }

    /** The rect of the colour-and-symbols bar, for the preview and for hit-testing. */
    public static SignLayout.Rect bar(int screenWidth) {
        return new SignLayout.Rect(barX(screenWidth), BAR_Y, BAR_WIDTH, BAR_HEIGHT);
    }

    /** The bottom of the tools bar. */
    public static int toolsBottom() {
        return BAR_Y + BAR_HEIGHT;
    }

    public static int doneY(int screenHeight) {
        // Height 240 gives 60 + 144 = 204.
        return screenHeight / 4 + 144;
    }

    /** The tool cells in draw order: the five styles, the clear, the sixteen colours, the symbols. */
    public static List<Cell> cells(int screenWidth) {
        int bx = barX(screenWidth);
        int by = BAR_Y;
        // Cells are 12 px wide at an 11 px step, so neighbours overlap by one pixel.
        int w = 12;
        int h = BAR_HEIGHT;

        List<Cell> out = new ArrayList<>();
        for (int i = 0; i < STYLE_CODES.length(); i++) {
            out.add(new Cell(Kind.STYLE, STYLE_CODES.charAt(i), "tool/" + STYLE_SPRITES[i],
                    bx + i * CELL_STEP, by, w, h));
        }

        // After the five styles: bx + 55.
        int x = bx + STYLE_CODES.length() * CELL_STEP;
        out.add(new Cell(Kind.CLEAR, 'r', "tool/clear_format", x, by, w, h));

        // Two rows of eight colours; the lower row's cells are taller.
        for (int i = 0; i < 16; i++) {
            char code = "0123456789abcdef".charAt(i);
            boolean top = i < 8;
            // Top cells are 7 × 7 at by. Lower cells are 7 × 9 at by + 6, ending at by + 15, the
            // bar's bottom. The colours span bx + 69 to bx + 118.
            out.add(new Cell(Kind.COLOR, code, "tool/color_" + code,
                    bx + COLORS_X + (top ? i : i - 8) * COLOR_STEP, top ? by : by + COLOR_STEP,
                    COLOR_STEP + 1, top ? COLOR_STEP + 1 : COLOR_STEP + 3));
        }

        // Char 0 marks this cell as carrying no format code. At bx + 120 with width 12, it ends
        // exactly at BAR_WIDTH, 132.
        out.add(new Cell(Kind.SYMBOLS, (char) 0, "tool/symbols", bx + SYMBOLS_X, by, w, h));
        return out;
    }
}
