package scribe.client.screen;

import java.util.List;
import java.util.function.IntPredicate;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ARGB;
import net.minecraft.util.FormattedCharSequence;

import org.jspecify.annotations.Nullable;

import scribe.Scribe;
import scribe.binding.Bookbinding;
import scribe.binding.CoverDesign;

/**
 * The book design's tool panel: the squares you click to choose each part of the cover, drawn and
 * laid out here so that what you press is what is drawn.
 */
public final class DesignPanel {
    private DesignPanel() {}

    /** The part of the cover one square of this panel chooses. */
    public record Hit(CoverChoices.Row row, int index) {}

    /** How a button or square is shown: as it is, pressed, or resting where it cannot be chosen. */
    private enum Face {
        NORMAL,
        PRESSED,
        REST
    }

    /** The size of the panel. */
    public static final int WIDTH = 158, HEIGHT = 180;

    /** The inset of the panel from its paper. */
    public static final int PAD = 5;

    /** The space below each row's label before its squares. */
    public static final int GRID_TOP = 10;

    /** The gap between a row's first choice and its other squares, and the extra height of a bottom square. */
    public static final int APART = 2;

    /** The space between a row's name and what it chose. */
    public static final int LABEL_GAP = 4;

    /** The size of a corner's square. */
    public static final int CORNER_CELL = 17;

    /** The size of a decoration's square. */
    public static final int DECO_CELL = 17;

    /** The size of a colour square. */
    public static final int SQUARE = 7;

    /** The size of a row's button. */
    public static final int BUTTON_WIDTH = 12, BUTTON_HEIGHT = 15;

    /** Where the square sits within a button, from its top-left corner. */
    public static final int FACE_X = 2, FACE_Y = 4;

    /** How far a bottom square's wall hangs below it. */
    public static final int THICKNESS = 2;

    /** How far the spine's and the look's colours drop below their button's top. */
    public static final int METAL_DROP = 6;

    /** The size of the part of a decoration's picture shown in its square. */
    public static final int FOOT = 15;

    /** The size of the smithing table's face drawn beside the hint. */
    public static final int HINT_ICON = 16;

    /** Where the hint's icon and words sit below the trim row's label. */
    public static final int HINT_ICON_Y = 7, HINT_TEXT_X = HINT_ICON + 4,
            HINT_TEXT_Y = 2;

    /** The height of one line of the hint, and how many lines are shown. */
    public static final int HINT_LINE = 10, HINT_LINES = 3;

    /** The width the hint wraps at. */
    public static final int HINT_WIDTH = 128;

    /** The smithing table's face, shown where the corners need a material first. */
    public static final Identifier SMITHING_TABLE =
            Identifier.withDefaultNamespace("textures/block/smithing_table_front.png");

    /** The paper the buttons are drawn on. */
    public static final String BLANK = "tool/blank";

    /** Where the tick button sits in the title row. */
    public static final int TICK_X = 79;

    /** Where the tick's words start, past its button, and how wide they may be. */
    public static final int TICK_LABEL_X = TICK_X + BUTTON_WIDTH + LABEL_GAP, TICK_LABEL_WIDTH = WIDTH - PAD - TICK_LABEL_X;

    /** The size of a metalwork square. */
    public static final int METALWORK_CELL = 13;

    /** Where the metalwork begins, beside the spine. */
    public static final int METALWORK_X = 101;

    /** Where the plaque sits, beyond the mechanisms. */
    public static final int PLAQUE_X = 140;

    /** How many mechanisms stand before the plaque. */
    static final int BUCKLES = 3;

    /** How strongly a resting mechanism is washed over; a square's outline and the dark of its wall and pressed floor. */
    static final int GHOST_ALPHA = 140, OUTLINE_INK = 0xFF6E4C30, EDGE = 0xFF4E321D;

    /** A bottom square's wall, as it is and pressed. */
    static final int[] SIDE = {0xFFB39470, 0xFFC4A57E, 0xFF9E7F5B},
            SIDE_PRESSED = {0xFFD6BC98, 0xFFDEC6A4, 0xFFC9AD87};

    /** The colour a resting square's colour is mixed toward. */
    static final int REST = 0xFFC6A561;

    /** How far a resting square's colour is mixed toward {@link #REST}. */
    static final double REST_MIX = 0.7;

    /** The alpha of a resting button's square. */
    static final int REST_FACE_ALPHA = 114;

    // Carving darkens the face toward black and lightens the edge toward white.
    static final int CARVED_GRAY = 105, CARVED_EDGE_ALPHA = 61;

    /**
     * Every fastening's colour, in {@link Bookbinding#MATERIALS} order.
     */
    static final int[] METAL_COLORS = {0xFFE3D4C4, 0xFFECECEC, 0xFF625859, 0xFF971607, 0xFFB4684D,
            0xFFDEB12D, 0xFF11A036, 0xFF6EECD2, 0xFF416E97, 0xFF9A5CC6, 0xFFFC7812};

    private static final String COLOR_CODES = "0123456789abcdef";

    /** The tick's pixels, from the box's inside corner. */
    static final int[][] CHECK = {{0, 2}, {1, 3}, {2, 2}, {3, 1}, {4, 0}};

    /** The ticked box's field and the tick's colour. */
    static final int TICK_FIELD = EDGE, TICK_CHECK = 0xFFFEF7E6;

    /** Where a row's label sits. */
    public static int rowY(CoverChoices.Row row) {
        // SPINE and METALWORK share one band side by side, which is why their labels split the
        // width at METALWORK_X.
        return switch (row) {
            case TITLE_COLOR -> 4;
            case SPINE, METALWORK -> 31;
            case DECORATION -> 58;
            case LOOK -> 105;
            case TRIM -> 132;
        };
    }

    /** Where a row's choices sit - inside its band, clear of the label. */
    public static int gridY(CoverChoices.Row row) {
        return rowY(row) + GRID_TOP;
    }

    /** Whether a row's first choice is a button rather than a square. */
    public static boolean button(CoverChoices.Row row) {
        return row == CoverChoices.Row.TITLE_COLOR || row == CoverChoices.Row.LOOK || row == CoverChoices.Row.SPINE;
    }

    /** The size of a row's squares. */
    public static int cell(CoverChoices.Row row) {
        return switch (row) {
            case METALWORK -> METALWORK_CELL;
            case DECORATION, TRIM -> CORNER_CELL;
            default -> SQUARE;
        };
    }

    /** How much lower the spine's and the look's colours sit. */
    private static int drop(CoverChoices.Row row) {
        // This must match the METAL_DROP that draw adds for these rows, or the hit areas and the
        // drawn squares no longer line up.
        return row == CoverChoices.Row.LOOK || row == CoverChoices.Row.SPINE ? METAL_DROP : 0;
    }

    /** Where a row's squares begin - past its button or first square. */
    public static int squaresX(CoverChoices.Row row) {
        // 5 + 12 + 2 = 19 past a button, or 5 + 17 + 2 = 24 past a 17-pixel square.
        return PAD + (button(row) ? BUTTON_WIDTH : cell(row)) + APART;
    }

    /** Where one choice sits in the panel. The first choice is the row's button or lone square. */
    public static SignLayout.Rect choice(CoverChoices.Row row, int index) {
        int top = gridY(row);
        int size = cell(row);
        if (row == CoverChoices.Row.METALWORK) {
            // The mechanisms side by side, then the plaque off to the side.
            int x = index < BUCKLES ? METALWORK_X + Math.max(0, index) * (size - 1) : PLAQUE_X;
            // The mechanisms sit 12 pixels apart, at 101, 113 and 125, with the third ending
            // before 138. Any index from BUCKLES up lands on the plaque at 140, and a negative
            // index lands on the first. Each one is 15 tall, wall included.
            return new SignLayout.Rect(x, top, size, size + APART);
        }
        // Any index of 0 or below is the first choice.
        if (index <= 0) return button(row)
                ? new SignLayout.Rect(PAD, top, BUTTON_WIDTH, BUTTON_HEIGHT)
                : new SignLayout.Rect(PAD, top, size, size + APART);
        int choice = index - 1;
        int rowInGrid = choice / row.columns(), column = choice % row.columns();
        // Squares share their borders; a square with nothing below it carries the wall below it as well.
        boolean bottomRow = rowInGrid == row.lines() - 1
                || rowInGrid == row.lines() - 2 && choice + row.columns() >= row.count() - 1;
        return new SignLayout.Rect(squaresX(row) + column * (size - 1),
                top + drop(row) + rowInGrid * (size - 1),
                size, bottomRow ? size + APART : size);
    }

    /** The part of a choice that holds what it shows: a button's square, or a square inside its border. */
    public static SignLayout.Rect inside(CoverChoices.Row row, int index) {
        SignLayout.Rect box = choice(row, index);
        // A button's first choice shows only its inner 7-pixel square, and every other choice
        // loses a one-pixel border: a 17 cell gives 15, the size of FOOT, and a 13 cell gives 11.
        if (index <= 0 && button(row)) return new SignLayout.Rect(
                box.x() + FACE_X, box.y() + FACE_Y, SQUARE, SQUARE);
        int size = cell(row);
        return new SignLayout.Rect(box.x() + 1, box.y() + 1, size - 2, size - 2);
    }

    /** The area all of a row's choices cover. */
    public static SignLayout.Rect rowChoices(CoverChoices.Row row) {
        SignLayout.Rect first = choice(row, 0);
        SignLayout.Rect last = choice(row, row.count() - 1);
        // For a grid row, index columns is the first line's last square, so a short last line does
        // not narrow the area. For the metalwork, once that index reaches BUCKLES it is the
        // plaque.
        SignLayout.Rect plaque = choice(row, row.columns());
        // The button or first square may reach lower than the last square, so both bottoms are
        // compared.
        int bottom = Math.max(first.bottom(), last.bottom());
        return new SignLayout.Rect(
                first.x(), first.y(), Math.max(last.right(), plaque.right()) - first.x(), bottom - first.y());
    }

    /** Where a row's name is drawn; the spine's stops short of the metalwork beside it. */
    public static SignLayout.Rect label(CoverChoices.Row row) {
        return switch (row) {
            case METALWORK -> new SignLayout.Rect(METALWORK_X, rowY(row),
                    WIDTH - PAD - METALWORK_X, GRID_TOP);
            // 101 - 5 - 4 = 92 wide, leaving LABEL_GAP before the metalwork's label. The
            // metalwork's own label is 158 - 5 - 101 = 52 wide.
            case SPINE -> new SignLayout.Rect(PAD, rowY(row), METALWORK_X - PAD - LABEL_GAP, GRID_TOP);
            default -> new SignLayout.Rect(PAD, rowY(row), WIDTH - 2 * PAD, GRID_TOP);
        };
    }

    /** The smithing table's square in the trim row. */
    public static SignLayout.Rect hintIcon() {
        return new SignLayout.Rect(PAD, gridY(CoverChoices.Row.TRIM) + HINT_ICON_Y, HINT_ICON, HINT_ICON);
    }

    /** Where the hint's words sit, beside the icon. */
    public static SignLayout.Rect hintText(int lines) {
        return new SignLayout.Rect(PAD + HINT_TEXT_X, gridY(CoverChoices.Row.TRIM) + HINT_TEXT_Y,
                HINT_WIDTH, lines * HINT_LINE);
    }

    /** The button that hides this book's author. */
    public static SignLayout.Rect tickButton() {
        return new SignLayout.Rect(TICK_X, gridY(CoverChoices.Row.TITLE_COLOR), BUTTON_WIDTH, BUTTON_HEIGHT);
    }

    /** The little box inside the tick's button, one lower while pressed. */
    public static SignLayout.Rect tickBox(boolean down) {
        // The box sits one pixel lower when pressed, matching the face in paperButton.
        return new SignLayout.Rect(TICK_X + FACE_X, gridY(CoverChoices.Row.TITLE_COLOR) + FACE_Y + (down ? 1 : 0), SQUARE, SQUARE);
    }

    /** The tick's words: one line beside its button. */
    public static SignLayout.Rect tickLabel() {
        return new SignLayout.Rect(TICK_LABEL_X, gridY(CoverChoices.Row.TITLE_COLOR) + FACE_Y, TICK_LABEL_WIDTH,
                9);
    }

    /** Everything that answers for the tick: its button and the words beside it. */
    public static SignLayout.Rect tickArea() {
        // TICK_LABEL_X is 79 + 12 + 4 = 95 and the label is 58 wide, so the area is 95 + 58 - 79 =
        // 74 wide and ends at WIDTH - PAD.
        return new SignLayout.Rect(
                TICK_X, gridY(CoverChoices.Row.TITLE_COLOR), TICK_LABEL_X + TICK_LABEL_WIDTH - TICK_X, BUTTON_HEIGHT);
    }

    /** Whether a point over the panel is over the tick. */
    public static boolean overTick(int panelX, int panelY, double mouseX, double mouseY) {
        // Math.floor is used rather than a cast, so a point just left of or above the panel, such
        // as -0.5, becomes -1 instead of being truncated to 0.
        return tickArea().contains(Math.floor(mouseX) - panelX, Math.floor(mouseY) - panelY);
    }

    /** What the tick's words say. */
    public static Component tickName() {
        return Component.translatable("scribe.sign.hide_author");
    }

    /** The choice under a point, as {@link #choice} lays them out (measured from the panel's top-left). */
    public static int choiceAt(CoverChoices.Row row, int panelX, int panelY) {
        // Neighbouring squares overlap on their shared border pixel. The lower index claims it
        // because the scan stops at the first match.
        for (int index = 0; index < row.count(); index++)
            if (choice(row, index).contains(panelX, panelY)) return index;
        return -1;
    }

    /**
     * The metalwork choice under a point while the metalwork cannot be chosen, or {@code -1} - also
     * {@code -1} whenever it can be chosen.
     */
    public static int restingMetalwork(CoverChoices choices, int panelX, int panelY, double mouseX, double mouseY) {
        // Only a resting metalwork reports a square here.
        if (choices.available(CoverChoices.Row.METALWORK)) return -1;
        return choiceAt(CoverChoices.Row.METALWORK, (int) Math.floor(mouseX) - panelX, (int) Math.floor(mouseY) - panelY);
    }

    /** The choice under a point, or {@code null} if the point is not over the panel or not over one. */
    public static @Nullable Hit hit(CoverChoices choices, int panelX, int panelY, double mouseX, double mouseY) {
        // The point is floored as in overTick and checked against the panel before any row is
        // scanned.
        int x = (int) Math.floor(mouseX) - panelX, y = (int) Math.floor(mouseY) - panelY;
        if (x < 0 || y < 0 || x >= WIDTH || y >= HEIGHT) return null;
        // Rows are tried in declaration order, and the first hit wins.
        for (CoverChoices.Row row : CoverChoices.Row.values()) {
            // Resting rows are skipped, so they never take a click. restingMetalwork reports the
            // metalwork's squares separately.
            if (!choices.available(row)) continue;
            int index = choiceAt(row, x, y);
            if (index >= 0) return new Hit(row, index);
        }
        return null;
    }

    /**
     * Whether a name and what it chose fit on one line across the panel, inside its padding.
     */
    public static boolean valueFits(Font font, Component name, Component value) {
        // This measures against the whole panel, 148 pixels from PAD, not against a row's label.
        return PAD + font.width(name) + LABEL_GAP + font.width(value) <= WIDTH - PAD;
    }

    /** Whether a row's name and what it chose fit its label. */
    public static boolean valueFits(Font font, CoverChoices.Row row, Component name, Component value) {
        // The metalwork's label is only 52 wide and the spine's 92.
        return font.width(name) + LABEL_GAP + font.width(value) <= label(row).width();
    }

    /** The hint shown where the corners need a material, wrapped to the hint's width. */
    public static List<FormattedCharSequence> hintLines(Font font) {
        return font.split(Component.translatable("scribe.sign.corners_need_trim"), HINT_WIDTH);
    }

    /** A fastening's colour, or grey for a name it does not know. */
    public static int metalColor(String metal) {
        int index = Bookbinding.MATERIALS.indexOf(metal);
        // METAL_COLORS needs one entry per MATERIALS entry, in the same order. A longer MATERIALS
        // list would throw here.
        return index < 0 ? 0xFFAAAAAA : METAL_COLORS[index];
    }

    /** A square's colour at rest: mixed toward {@link #REST}, fully opaque. */
    static int restColor(int c) {
        // The input's alpha is dropped. With REST's red of 0xC6 (198), a red of 0 becomes
        // rint(138.6) = 139, and 255 becomes rint(215.1) = 215.
        int alpha = 0xFF;
        int r = mix(ARGB.red(c), ARGB.red(REST));
        int g = mix(ARGB.green(c), ARGB.green(REST));
        int b = mix(ARGB.blue(c), ARGB.blue(REST));
        return ARGB.color(alpha, r, g, b);
    }

    private static int mix(int channel, int target) {
        double v = channel + (target - channel) * REST_MIX;
        return (int) Math.rint(v);
    }

    /** A carved face: the cover's colour darkened. */
    static int carvedFace(int cover) {
        // Integer division truncates: 255 becomes 105, and 200 becomes 21000 / 255 = 82. Alpha is
        // always 0xFF.
        return ARGB.color(0xFF,
                ARGB.red(cover) * CARVED_GRAY / 0xFF, ARGB.green(cover) * CARVED_GRAY / 0xFF,
                ARGB.blue(cover) * CARVED_GRAY / 0xFF);
    }

    /** A carved edge: the leather's colour lightened. */
    static int carvedEdge(int leather) {
        int r = lighter(ARGB.red(leather)), g = lighter(ARGB.green(leather)), b = lighter(ARGB.blue(leather));
        return ARGB.color(0xFF, r, g, b);
    }

    private static int lighter(int c) {
        // Moves a channel 61/255 of the way to 255: 0 becomes 61, 200 becomes 200 + round(13.16) =
        // 213, and 255 stays 255. The result never passes 255.
        return c + (int) Math.round((0xFF - c) * CARVED_EDGE_ALPHA / 255.0);
    }

    /** Draws what one square shows, inside its border. */
    @FunctionalInterface
    private interface Tile {
        void draw(GuiGraphicsExtractor g, int slot, int x, int y, int w, int h);
    }

    /** Draws the panel: every row's name and choices, chosen and hovered choices pressed, and the tick. */
    public static void draw(GuiGraphicsExtractor graphics, Font font, int panelX, int panelY, CoverChoices choices,
            int cover, CoverChoices.@Nullable Row focused, @Nullable Hit hovered) {
        draw(graphics, font, panelX, panelY, choices, cover, focused, hovered, false, false);
    }

    /** As {@link #draw}, with whether the tick is focused and whether the cursor is over it. */
    public static void draw(GuiGraphicsExtractor graphics, Font font, int panelX, int panelY, CoverChoices choices,
            int cover, CoverChoices.@Nullable Row focused, @Nullable Hit hovered,
            boolean tickFocused, boolean tickHovered) {
        BookStyle.paper(graphics, panelX, panelY, WIDTH, HEIGHT);
        int leather = CoverView.leather(cover);

        for (CoverChoices.Row row : CoverChoices.Row.values()) {
            boolean available = choices.available(row);
            // The metalwork's label sits above its own squares and shows no value.
            if (row == CoverChoices.Row.METALWORK)
                label(graphics, font, panelX + METALWORK_X, panelY + rowY(row), row.label(), null,
                        row == focused, !available);
            else label(graphics, font, panelX + PAD, panelY + rowY(row), row, choices.chosenName(row),
                    row == focused, !available);
            // The chosen slot shows pressed even in a resting row, while hover presses a slot only
            // in an available one. Slots here are choice indexes, so the grids pass slot + 1.
            IntPredicate pressed = slot -> slot == choices.chosen(row)
                    || (available && hovered != null && hovered.row() == row && hovered.index() == slot);
            int top = panelY + gridY(row);
            int squaresLeft = panelX + squaresX(row);
            switch (row) {
                case TITLE_COLOR -> {
                    paperButton(graphics, panelX + PAD, top, pressed.test(0) ? Face.PRESSED : Face.NORMAL,
                            CoverView.textTones(cover)[0], 0);
                    for (int slot = 1; slot < row.count(); slot++) {
                        SignLayout.Rect square = choice(row, slot);
                        Face face = pressed.test(slot) ? Face.PRESSED : Face.NORMAL;
                        // slot - 1 picks a character of COLOR_CODES, so this row can hold at most
                        // 16 squares past the button.
                        graphics.blitSprite(RenderPipelines.GUI_TEXTURED, colorSprite(slot - 1, face),
                                panelX + square.x(), panelY + square.y(), square.width(), square.height());
                    }
                }
                case SPINE, LOOK -> {
                    // A resting row's button shows REST whatever is chosen or hovered.
                    boolean rest = !available;
                    Face resting = rest ? Face.REST : pressed.test(0) ? Face.PRESSED : Face.NORMAL;
                    paperButton(graphics, panelX + PAD, top, resting, leather,
                            row == CoverChoices.Row.LOOK ? carvedFace(cover) : 0);
                    squares(graphics, squaresLeft, top + METAL_DROP, SQUARE, row.columns(), row.count() - 1,
                            slot -> pressed.test(slot + 1),
                            (g, slot, x, y, w, h) -> {
                                // slot indexes METAL_COLORS directly, so these rows can hold at
                                // most 11 squares past the button.
                                int metal = METAL_COLORS[slot];
                                g.fill(x, y, x + w, y + h, rest ? restColor(metal) : metal);
                            });
                }
                // A resting metalwork gets a predicate that is always false, so unlike the other
                // rows not even its chosen square looks pressed.
                case METALWORK -> metalwork(graphics, panelX, panelY, choices, leather,
                        available ? pressed : slot -> false, !available);
                case DECORATION -> {
                    // The first choice is a grid of one square, and it is pressed through index 0.
                    squares(graphics, panelX + PAD, top, CORNER_CELL, 1, 1, pressed,
                            (g, slot, x, y, w, h) -> g.fill(x, y, x + w, y + h, leather));
                    squares(graphics, squaresLeft, top, CORNER_CELL, row.columns(), row.count() - 1,
                            slot -> pressed.test(slot + 1),
                            (g, slot, x, y, w, h) -> {
                                g.fill(x, y, x + w, y + h, leather);
                                // slot indexes DECORATIONS directly, so that list must line up
                                // with choices 1 onward.
                                decorationFoot(g, CoverDesign.DECORATIONS.get(slot), choices.look(), cover,
                                        x, y, w, h);
                            });
                }
                case TRIM -> {
                    String material = choices.material();
                    // Without a material there are no corners to show, so the panel shows the hint instead.
                    if (material == null) hint(graphics, font, panelX, panelY);
                    else {
                        squares(graphics, panelX + PAD, top, CORNER_CELL, 1, 1, pressed,
                                (g, slot, x, y, w, h) -> g.fill(x, y, x + w, y + h, leather));
                        squares(graphics, squaresLeft, top, CORNER_CELL, row.columns(), row.count() - 1,
                                slot -> pressed.test(slot + 1),
                                (g, slot, x, y, w, h) -> {
                                    g.fill(x, y, x + w, y + h, leather);
                                    // The size of the corner sprite's art.
                                    int m = BookStyle.DESIGN_SIZE;
                                    g.blitSprite(RenderPipelines.GUI_TEXTURED,
                                            cornerSprite(CoverDesign.CORNERS.get(slot), material), m, m, 0, 0,
                                            x, y, Math.min(w, m), Math.min(h, m));
                                });
                    }
                }
            }
        }
        tick(graphics, font, panelX, panelY, choices.authorHidden(), tickFocused, tickHovered);
    }

    /** The tick: a button with a box, pressed when ticked or hovered, and its label underlined while focused. */
    private static void tick(GuiGraphicsExtractor graphics, Font font, int panelX, int panelY,
            boolean ticked, boolean focused, boolean hovered) {
        // Hovering presses the button just as ticking does, while focus only underlines.
        boolean pressed = ticked || hovered;
        SignLayout.Rect button = tickButton();
        graphics.blitSprite(RenderPipelines.GUI_TEXTURED, Scribe.id(BLANK + suffix(pressed ? Face.PRESSED : Face.NORMAL)),
                panelX + button.x(), panelY + button.y(), BUTTON_WIDTH, BUTTON_HEIGHT);
        SignLayout.Rect box = tickBox(pressed).moved(panelX, panelY);
        int last = SQUARE - 1;
        graphics.fill(box.x(), box.y(), box.x() + SQUARE, box.y() + 1, OUTLINE_INK);
        graphics.fill(box.x(), box.y() + last, box.x() + SQUARE, box.y() + SQUARE, OUTLINE_INK);
        graphics.fill(box.x(), box.y() + 1, box.x() + 1, box.y() + last, OUTLINE_INK);
        graphics.fill(
                box.x() + last,
                box.y() + 1,
                box.x() + SQUARE,
                box.y() + last,
                OUTLINE_INK);
        if (ticked) {
            graphics.fill(box.x() + 1, box.y() + 1, box.x() + last,
                    box.y() + last, TICK_FIELD);
            // CHECK's offsets stay within 0 to 4, inside the 5x5 field of the 7-pixel outline.
            for (int[] dot : CHECK) {
                int x = box.x() + 1 + dot[0], y = box.y() + 1 + dot[1];
                graphics.fill(x, y, x + 1, y + 1, TICK_CHECK);
            }
        }
        SignLayout.Rect label = tickLabel().moved(panelX, panelY);
        // Only the first wrapped line is drawn, so longer words are cut at 58 pixels. An empty
        // list draws nothing.
        List<FormattedCharSequence> lines = font.split(tickName(), TICK_LABEL_WIDTH);
        if (lines.isEmpty()) return;
        FormattedCharSequence line = lines.getFirst();
        graphics.text(font, line, label.x(), label.y(), BookStyle.INK, false);
        if (focused) graphics.fill(
                label.x(), label.y() + 9, label.x() + font.width(line) - 1, label.y() + 10, BookStyle.INK);
    }

    /** A row's name, with what it chose beside it whenever that fits. */
    private static void label(
            GuiGraphicsExtractor graphics,
            Font font,
            int x,
            int y,
            CoverChoices.Row row,
            Component value,
            boolean focused,
            boolean resting) {
        Component name = row.label();
        // When the pair does not fit, only the value is dropped; the name is always drawn.
        label(graphics, font, x, y, name, valueFits(font, row, name, value) ? value : null, focused, resting);
    }

    /** A name and what it chose, the name faded when resting and underlined when focused. */
    private static void label(
            GuiGraphicsExtractor graphics,
            Font font,
            int x,
            int y,
            Component name,
            @Nullable Component value,
            boolean focused,
            boolean resting) {
        graphics.text(font, name, x, y, resting ? BookStyle.INK_SOFT : BookStyle.INK, false);
        int width = font.width(name);
        if (value != null) {
            graphics.text(font, value, x + width + LABEL_GAP, y, BookStyle.INK_SOFT, false);
        }
        if (focused) {
            graphics.fill(x, y + 9, x + width - 1, y + 10, BookStyle.INK);
        }
    }

    /** The metalwork: the mechanisms side by side and the plaque beside them, each on the leather with
     * the strap across it, and washed over while resting. */
    private static void metalwork(
            GuiGraphicsExtractor graphics,
            int panelX,
            int panelY,
            CoverChoices choices,
            int leather,
            IntPredicate pressed,
            boolean resting) {
        // A resting row, or one with no buckle, shows the "iron" sprites.
        String metal = !resting && choices.buckle() != null ? choices.buckle() : "iron";
        Integer strap = choices.strap();
        // The strap's alpha is forced opaque before it is turned into leather.
        int cloth = strap == null ? leather : CoverView.leather(ARGB.opaque(strap.intValue()));
        Tile tile = (g, slot, x, y, w, h) -> {
            String design = CoverDesign.METALWORKS.get(slot);
            g.fill(x, y, x + w, y + h, leather);
            // A plaque has no strap across it.
            if (!Metalwork.plaque(design)) {
                g.fill(x, y + 3, x + w, y + Math.min(h, 8), cloth);
            }
            // The sprite's region is 11x11, the same as a 13-pixel square's inside at rest.
            // Pressed, the 10x10 tile shows its top-left part.
            g.blitSprite(RenderPipelines.GUI_TEXTURED, Metalwork.miniSprite(design, metal),
                    Metalwork.MINI, Metalwork.MINI, 0, 0, x, y, w, h);
            // The wash is drawn last so it lies over both the strap and the sprite.
            if (resting) g.fill(x, y, x + w, y + h, ARGB.color(GHOST_ALPHA, BookStyle.PAPER_FILL));
        };
        int top = panelY + gridY(CoverChoices.Row.METALWORK);
        // All the mechanisms sit on one line, because cols equals count, so each one carries a
        // wall.
        squares(graphics, panelX + METALWORK_X, top, METALWORK_CELL, BUCKLES, BUCKLES, pressed, tile);
        // The plaque is a one-square grid of its own. Its tile and press use index BUCKLES, which
        // is where choice puts that index.
        squares(graphics, panelX + PLAQUE_X, top, METALWORK_CELL, 1, 1, slot -> pressed.test(BUCKLES),
                (g, slot, x, y, w, h) -> tile.draw(g, BUCKLES, x, y, w, h));
    }

    /**
     * What the trim row shows when there is no material for corners: the smithing table's face and
     * up to {@link #HINT_LINES} lines of the hint beside it.
     */
    private static void hint(GuiGraphicsExtractor graphics, Font font, int panelX, int panelY) {
        SignLayout.Rect icon = hintIcon();
        graphics.blit(
                RenderPipelines.GUI_TEXTURED, SMITHING_TABLE,
                panelX + icon.x(), panelY + icon.y(), 0.0F, 0.0F, HINT_ICON, HINT_ICON,
                HINT_ICON, HINT_ICON);
        List<FormattedCharSequence> lines = hintLines(font);
        // Only the position is needed, so a line count of 0 leaves the height unused.
        SignLayout.Rect text = hintText(0);
        for (int line = 0; line < Math.min(lines.size(), HINT_LINES); line++)
            graphics.text(font, lines.get(line), panelX + text.x(), panelY + text.y() + line * HINT_LINE,
                    BookStyle.INK_SOFT, false);
    }

    /** The bottom of a decoration's picture, as metal or as carving tinted by the cover. */
    private static void decorationFoot(GuiGraphicsExtractor graphics, String decoration, String look, int cover,
            int x, int y, int w, int h) {
        int pictureWidth = 62;
        int pictureHeight = 83;
        // With a 62x83 picture and FOOT of 15, u = 47 / 2 = 23 and v = 68. That takes the bottom
        // 15 rows, centred across, and drops the odd half pixel.
        int u = (pictureWidth - FOOT) / 2;
        int v = pictureHeight - FOOT;
        if (CoverDesign.isMetal(look)) {
            graphics.blitSprite(RenderPipelines.GUI_TEXTURED, CoverView.decorationSprite(decoration, look),
                    pictureWidth, pictureHeight, u, v, x, y, w, h);
        } else {
            // The carving is tinted with the cover colour, and its edge goes over it untinted.
            graphics.blit(RenderPipelines.GUI_TEXTURED, CoverView.carvedTexture(decoration), x, y, u, v, w, h,
                    pictureWidth, pictureHeight, cover);
            graphics.blit(RenderPipelines.GUI_TEXTURED, CoverView.carvedEdgeTexture(decoration), x, y, u, v, w, h,
                    pictureWidth, pictureHeight);
        }
    }

    /**
     * A grid of squares sharing their borders. A pressed square shows its floor and its tile one pixel
     * down; the bottom squares carry a wall below them.
     */
    private static void squares(GuiGraphicsExtractor graphics, int x, int y, int cell, int cols, int count,
            IntPredicate pressed, Tile tile) {
        int step = cell - 1;
        // Lines round up. For example, 10 squares in 4 columns make 3 lines, and squares 6 and 7
        // on the middle line count as bottom because nothing sits below them. cols must be above
        // zero or this division throws.
        int lines = (count + cols - 1) / cols;
        int inner = cell - 2;
        for (int i = 0; i < count; i++) {
            int line = i / cols;
            int cx = x + i % cols * step;
            int cy = y + line * step;
            // A square with nothing below it, on the last line or above a gap in it.
            boolean bottom = line == lines - 1 || line == lines - 2 && i + cols >= count;
            boolean down = pressed.test(i);
            // A bottom square gives its last outline row to the wall, which adds THICKNESS rows
            // and an EDGE row. A 17 cell is then 17 - 1 + 2 + 1 = 19 tall, the same size + APART
            // height that choice gives the last line.
            int sides = cell - (bottom ? 1 : 0);
            graphics.fill(cx, cy, cx + cell, cy + 1, OUTLINE_INK);
            graphics.fill(cx, cy, cx + 1, cy + sides, OUTLINE_INK);
            graphics.fill(cx + cell - 1, cy, cx + cell, cy + sides, OUTLINE_INK);
            if (!bottom) {
                graphics.fill(cx, cy + cell - 1, cx + cell, cy + cell, OUTLINE_INK);
            }
            // A pressed square fills its inside with EDGE and draws the tile one pixel right and
            // down and one pixel smaller, so the dark floor shows along its top and left. For a 17
            // cell the tile goes from 15x15 to 14x14.
            if (down) {
                graphics.fill(cx + 1, cy + 1, cx + 1 + inner, cy + 1 + inner, EDGE);
                tile.draw(graphics, i, cx + 2, cy + 2, inner - 1, inner - 1);
            } else {
                tile.draw(graphics, i, cx + 1, cy + 1, inner, inner);
            }
            if (bottom) {
                int ty = cy + cell - 1;
                // side[1] colours the inner left column, side[0] the middle and side[2] the inner
                // right column.
                int[] side = down ? SIDE_PRESSED : SIDE;
                for (int k = 0; k < THICKNESS; k++) {
                    graphics.fill(cx, ty + k, cx + 1, ty + k + 1, EDGE);
                    graphics.fill(cx + cell - 1, ty + k, cx + cell, ty + k + 1, EDGE);
                    graphics.fill(cx + 1, ty + k, cx + 2, ty + k + 1, side[1]);
                    graphics.fill(cx + 2, ty + k, cx + cell - 2, ty + k + 1, side[0]);
                    graphics.fill(cx + cell - 2, ty + k, cx + cell - 1, ty + k + 1, side[2]);
                }
                graphics.fill(cx, ty + THICKNESS, cx + cell, ty + THICKNESS + 1, EDGE);
            }
        }
        // This is x of the first line's rightmost outline column: three 13-pixel squares give x +
        // 2 * 12 + 12 = x + 36. With a count of 0 it works out to x, and both corners are still
        // drawn.
        int right = x + (Math.min(cols, count) - 1) * step + cell - 1;
        // The corners are drawn after every square so the rounding overwrites the outline already
        // there.
        roundCorner(graphics, x, y, 1);
        roundCorner(graphics, right, y, -1);
    }

    /** Rounds off one top corner of a grid; {@code inward} is the direction toward the grid. */
    private static void roundCorner(GuiGraphicsExtractor graphics, int outer, int y, int inward) {
        int inner = outer + inward;
        graphics.fill(outer, y, outer + 1, y + 2, BookStyle.PAPER_FILL);
        graphics.fill(inner, y, inner + 1, y + 1, BookStyle.PAPER_FILL);
        graphics.fill(inner, y + 1, inner + 1, y + 2, OUTLINE_INK);
    }

    /** The sprite of a corner design in a material. */
    public static Identifier cornerSprite(String design, String material) {
        return Scribe.id("gui/corner/" + design + "_open_tl_" + material);
    }

    /** The sprite of colour square {@code color} shown as {@code face}. */
    public static Identifier colorSprite(int color, Face face) {
        // color must be 0 to 15, since charAt throws outside that range.
        return Scribe.id("tool/color_" + COLOR_CODES.charAt(color) + suffix(face));
    }

    private static String suffix(Face face) {
        return face == Face.PRESSED ? "_highlighted" : face == Face.REST ? "_disabled" : "";
    }

    /** A row's button: the shared paper with a square on it, one lower while pressed and faded while resting. */
    private static void paperButton(GuiGraphicsExtractor graphics, int x, int y, Face face,
            int field, int middle) {
        graphics.blitSprite(RenderPipelines.GUI_TEXTURED, Scribe.id(BLANK + suffix(face)), x, y, BUTTON_WIDTH, BUTTON_HEIGHT);
        // A pressed face drops one pixel, and a resting one is drawn at REST_FACE_ALPHA.
        miniSquare(graphics, x + FACE_X, y + FACE_Y + (face == Face.PRESSED ? 1 : 0),
                field, middle, face == Face.REST ? REST_FACE_ALPHA : 0xFF);
    }

    /** A square {@link #SQUARE} wide with its outline: filled with {@code field}, or, with a
     * {@code middle != 0}, carved - the field round a lighter edge and the middle inside. */
    private static void miniSquare(GuiGraphicsExtractor graphics, int x, int y, int field, int middle, int alpha) {
        // The given alpha replaces the ink's own.
        int ink = ARGB.color(alpha, OUTLINE_INK);
        int last = SQUARE - 1;
        graphics.fill(x, y, x + SQUARE, y + 1, ink);
        graphics.fill(x, y + last, x + SQUARE, y + SQUARE, ink);
        graphics.fill(x, y + 1, x + 1, y + last, ink);
        graphics.fill(x + last, y + 1, x + SQUARE, y + last, ink);
        int fieldColor = ARGB.color(alpha, field);
        // A middle of exactly 0 always means a plain square. carvedFace sets alpha to 0xFF, so its
        // result is never 0 and always takes the carved path.
        if (middle == 0) {
            graphics.fill(x + 1, y + 1, x + last, y + last, fieldColor);
            return;
        }
        int edge = ARGB.color(alpha, carvedEdge(field));
        // The 5x5 inside is covered exactly once: the field takes the top row, the left column and
        // the pixels at (2,5) and (5,2). The lighter edge takes the rest of the bottom row and the
        // right column, and the middle takes the 3x3 centre.
        graphics.fill(x + 1, y + 1, x + last, y + 2, fieldColor);
        graphics.fill(x + 1, y + 2, x + 2, y + last, fieldColor);
        graphics.fill(x + 2, y + last - 1, x + 3, y + last, fieldColor);
        graphics.fill(x + last - 1, y + 2, x + last, y + 3, fieldColor);
        graphics.fill(x + 3, y + last - 1, x + last, y + last, edge);
        graphics.fill(x + last - 1, y + 3, x + last, y + last - 1, edge);
        graphics.fill(x + 2, y + 2, x + last - 1, y + last - 1,
                ARGB.color(alpha, middle));
    }
}
