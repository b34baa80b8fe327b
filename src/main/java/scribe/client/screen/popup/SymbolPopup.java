/*
 * Shows a grid of glyphs. Clicking one passes it to the insert callback and moves it to the front
 * of the recent-symbols string kept in the config. The grid lists the selected category, or search
 * results while the search field holds non-blank text, and both come filtered by hasGlyph. Layout
 * positions are computed by static helpers from the column count alone, so the panel can be sized
 * before construction and callers can ask columnsFor/rowsFor what fits. A nine-column panel puts
 * the title beside the search field and the recents on one line, while narrower panels can wrap
 * the tabs and show recents as a grid. Category and scroll persist in static fields across
 * instances.
 */
package scribe.client.screen.popup;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.IntPredicate;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.font.glyphs.SpecialGlyphs;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FontDescription;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;

import scribe.client.mixin.FontAccessor;
import scribe.client.screen.BookStyle;
import scribe.client.screen.WheelSteps;
import scribe.client.text.Symbols;
import scribe.client.widget.InlineField;
import scribe.config.ScribeConfig;

/** A grid of glyphs to insert at the caret, with categories, search and recents. */
public class SymbolPopup extends Popup {
  /**
   * 9 × 6 = 54 cells; rowsFor aims for the same cell count in narrower panels.
   */
  public static final int FULL_COLUMNS = 9;
  public static final int FULL_ROWS = 6;
  public static final int MIN_COLUMNS = 4;
  public static final int MIN_ROWS = 3;

  /**
   * Caps the stored recents. Narrow panels show all of them on ceil(12 / columns) rows; the full
   * panel shows only as many as fit beside the label.
   */
  public static final int MAX_RECENT = 12;

  /**
   * Side length in pixels of each glyph cell. It is also the width unit that the tabs share.
   */
  private static final int CELL = 13;

  /**
   * Tabs on a single row are at most TAB wide; when an even share of the grid width would fall
   * below TAB_MIN, the tabs wrap to two rows.
   */
  private static final int TAB = 14;
  private static final int TAB_MIN = 13;
  private static final int TABS_Y = 17;
  private static final int TAB_HEIGHT = 13;

  /**
   * Side of the close box, and also the height of the search field row.
   */
  private static final int CLOSE = 11;

  private static final int TAB_IDLE = 0xFFE9DABC;
  private static final int TAB_IDLE_HOVER = 0xFFF4EAD3;

  private final Consumer<String> insert;
  private final InlineField search = new InlineField(30);
  private final IntPredicate hasGlyph;

  private final int columns;

  private final int rows;
  private final boolean full;

  // the tab and scroll last used, kept for the session so reopening resumes there
  private static int lastCategory;
  private static int lastScroll;

  private int category;
  /**
   * Number of grid lines scrolled past, kept within 0..maxScroll.
   */
  private int scroll;
  private final WheelSteps wheel = new WheelSteps();

  /**
   * Replaced only by refresh.
   */
  private List<String> shown = List.of();

  public SymbolPopup(Font font, Consumer<String> insert) {
    this(font, insert, FULL_COLUMNS, FULL_ROWS);
  }

  /** Offers only codepoints the font can draw, rather than ones that fall back to the missing-glyph box. */
  public SymbolPopup(Font font, Consumer<String> insert, int columns, int rows) {
    // A codepoint counts as drawable when the default font's glyph source returns something other
    // than the missing-glyph info for it.
    this(font, insert, columns, rows, cp -> ((FontAccessor) font).scribe$glyphs(FontDescription.DEFAULT)
            .getGlyph(cp).info() != SpecialGlyphs.MISSING);
  }

  SymbolPopup(Font font, Consumer<String> insert, int columns, int rows, IntPredicate hasGlyph) {
    // super needs the size before any field is set, so the clamping is done here and again below.
    super(font, panelWidth(clampColumns(columns)), panelHeight(clampColumns(columns), Math.max(1, rows)));
    this.insert = insert;

    this.columns = clampColumns(columns);
    this.rows = Math.max(1, rows);
    this.full = this.columns >= FULL_COLUMNS;
    this.hasGlyph = hasGlyph;

    this.search.setFocused(false);
    // Every edit reruns refresh, which also returns the grid to the top.
    this.search.responder(value -> refresh());

    // Clamped in case the stored index is out of range for the current category list.
    this.category = Math.clamp(lastCategory, 0, Symbols.CATEGORIES.size() - 1);
    refresh();

    // Restored after refresh, because refresh zeroes scroll and maxScroll depends on the list that
    // refresh loads.
    this.scroll = Math.clamp(lastScroll / this.columns, 0, maxScroll());
  }

  private static int clampColumns(int columns) {
    return Math.clamp(columns, MIN_COLUMNS, FULL_COLUMNS);
  }

  public static int panelWidth() {
    return panelWidth(FULL_COLUMNS);
  }

  public static int panelWidth(int columns) {
    // 4 px margin on each side; 9 columns give 125.
    return 4 + columns * CELL + 4;
  }

  public static int panelHeight(int columns, int rows) {
    // With one tab row, gridY is 17 + 13 + 3 + 11 = 44, so a 9 × 6 panel is 44 + 78 + 17 = 139
    // tall.
    return gridY(columns) + rows * CELL + footer(columns);
  }

  /** How many columns fit a popup {@code width} pixels wide, nine at most. */
  public static int columnsFor(int width) {
    // A width of 125 gives 117 / 13 = 9 and a width of 60 gives 4. Widths under 8 give 0, so the
    // result can be below MIN_COLUMNS.
    return Math.min(FULL_COLUMNS, Math.max(0, width - 8) / CELL);
  }

  /** How many rows fit an {@code height}-pixel popup at {@code columns} wide, up to the rows needed for 54 cells. */
  public static int rowsFor(int columns, int height) {
    // Narrow panels want ceil(54 / columns) rows, for example 14 at 4 columns, capped by what fits
    // below the grid top and above the footer.
    var want = columns >= FULL_COLUMNS ? FULL_ROWS : (54 + columns - 1) / columns;
    return Math.min(want, Math.floorDiv(height - gridY(columns) - footer(columns), CELL));
  }

  /** How many tabs share one row: all of them if each gets enough width, otherwise they wrap to two rows. */
  private static int tabsPerRow(int columns) {
    var count = Symbols.CATEGORIES.size();
    // With 8 categories and 4 columns, 52 / 8 = 6 < 13, so the tabs wrap at (8 + 1) / 2 = 4 per
    // row.
    return columns * CELL / count >= TAB_MIN ? count : (count + 1) / 2;
  }

  private static int tabRows(int columns) {
    var perRow = tabsPerRow(columns);
    return (Symbols.CATEGORIES.size() + perRow - 1) / perRow;
  }

  private static int tabWidth(int columns) {
    var w = columns * CELL / tabsPerRow(columns);
    // A single tab row is capped at TAB so the tabs do not stretch across a wide panel. Two rows
    // use their full share.
    return tabRows(columns) == 1 ? Math.min(TAB, w) : w;
  }

  private static int nameY(int columns) {
    return TABS_Y + tabRows(columns) * TAB_HEIGHT + 3;
  }

  private static int gridY(int columns) {
    return nameY(columns) + 11;
  }

  private static int footer(int columns) {
    // The full footer is one 17 px line. A narrow footer adds 15 px for the label plus the recent
    // rows, so 4 columns give 15 + 3 × 13 = 54.
    return columns >= FULL_COLUMNS ? 17 : 15 + recentRows(columns) * CELL;
  }

  private static int recentRows(int columns) {
    return (MAX_RECENT + columns - 1) / columns;
  }

  private void refresh() {
    this.scroll = 0;

    var query = search.value();
    this.shown = query.isBlank()
            ? Symbols.category(category, hasGlyph)
            : Symbols.search(query, hasGlyph, 600);
  }

  private boolean searching() {
    return !search.value().isBlank();
  }

  private int maxScroll() {
    // Ceiling division gives lines of symbols; 20 symbols at 9 columns fill 3 lines, so with 6
    // rows there is nothing to scroll.
    var lines = (shown.size() + columns - 1) / columns;
    return Math.max(0, lines - rows);
  }

  /** How many recents fit on the footer line after the label. */
  private int recentRoom() {
    var start = 9 + font.width(Component.translatable("scribe.symbols.recent"));
    // Each recent takes CELL - 2 = 11 px after a label starting 9 px in. A 40 px label in a 125 px
    // panel leaves room for (125 - 49 - 4) / 11 = 6.
    return Math.max(0, (width - start - 4) / (CELL - 2));
  }

  private List<String> recent() {
    // a full panel shows a single line of recents, as many as fit beside the label
    List<String> out = new ArrayList<>();
    // Iterates by code point, so a symbol outside the Basic Multilingual Plane counts as one
    // entry.
    ScribeConfig.get().recentSymbols.codePoints()
            .limit(full ? recentRoom() : MAX_RECENT)
            .forEach(cp -> out.add(Character.toString(cp)));

    return out;
  }

  private void use(String symbol) {
    insert.accept(symbol);

    // the last used goes first, capped at MAX_RECENT
    List<String> recent = new ArrayList<>();
    ScribeConfig.get().recentSymbols.codePoints().forEach(cp -> recent.add(Character.toString(cp)));

    // Removing any earlier copy first keeps entries unique; using b with recents "abc" gives
    // "bac".
    recent.remove(symbol);
    recent.addFirst(symbol);

    var config = ScribeConfig.get();
    // Trimmed to MAX_RECENT and saved on every use.
    config.recentSymbols = String.join("", recent.subList(0, Math.min(MAX_RECENT, recent.size())));
    config.save();
  }

  private int gridTop() {
    return y + gridY(columns);
  }

  private int cellX(int col) {
    return x + 4 + col * CELL;
  }

  private int footerTop() {
    return gridTop() + rows * CELL + 1;
  }

  private int recentTop() {
    return footerTop() + 12;
  }

  /** The cell under a point, or -1: so hover, tooltip and click agree. */
  private int gridIndex(double mouseX, double mouseY) {
    // Math.floor rather than an int cast, so points just left of or above the grid give -1 instead
    // of rounding to cell 0.
    int gx = (int) Math.floor((mouseX - x - 4) / (double) CELL);
    int gy = (int) Math.floor((mouseY - gridTop()) / (double) CELL);
    if (gx < 0 || gx >= columns || gy < 0 || gy >= rows) return -1;

    // Row-major with scroll applied; scroll 2, row 1, column 3 at 9 columns gives index 30.
    var index = (scroll + gy) * columns + gx;
    return index < shown.size() ? index : -1;
  }

  private int tabX(int i) {
    return x + 4 + (i % tabsPerRow(columns)) * tabWidth(columns);
  }

  private int tabY(int i) {
    return y + TABS_Y + (i / tabsPerRow(columns)) * TAB_HEIGHT;
  }

  private int tabAt(double mouseX, double mouseY) {
    // Inverse of tabX/tabY. The last row may be partly empty, so the index is also checked against
    // the category count.
    int row = (int) Math.floor((mouseY - y - TABS_Y) / (double) TAB_HEIGHT);
    int col = (int) Math.floor((mouseX - x - 4) / (double) tabWidth(columns));
    var perRow = tabsPerRow(columns);

    if (row < 0 || row >= tabRows(columns) || col < 0 || col >= perRow) return -1;

    var tab = row * perRow + col;
    return tab < Symbols.CATEGORIES.size() ? tab : -1;
  }

  private int recentAt(double mouseX, double mouseY) {
    var count = recent().size();
    if (full) {
      int rowY = footerTop() + 3;
      // In the full panel, the hit band runs from 1 px above the text line and is 11 px tall.
      if (mouseY < rowY - 1 || mouseY >= rowY + 10) return -1;

      int start = x + 9 + font.width(Component.translatable("scribe.symbols.recent"));
      // The +1 shifts each slot's range one pixel left, so slot i covers start - 1 + 11i up to
      // start + 10 + 11i.
      int i = (int) Math.floor((mouseX - start + 1) / (double) (CELL - 2));
      return i >= 0 && i < count ? i : -1;
    }

    int col = (int) Math.floor((mouseX - x - 4) / (double) CELL);
    int row = (int) Math.floor((mouseY - recentTop()) / (double) CELL);
    // Rows below the last recent need no separate check, because the index test rejects them.
    if (col < 0 || col >= columns || row < 0) return -1;

    int i = row * columns + col;
    return i < count ? i : -1;
  }

  private int searchX() {
    if (!full) return x + 4;

    // In the full panel, the field starts after the bold title; otherwise it starts at the left
    // margin.
    return x + 9 + font.width(Component.translatable("scribe.symbols.title").copy().withStyle(ChatFormatting.BOLD));
  }

  private int searchRight() {
    // Ends 2 px before the close box.
    return x + width - 4 - CLOSE - 2;
  }

  private boolean inSearch(double mouseX, double mouseY) {
    return mouseX >= searchX() && mouseX < searchRight() && mouseY >= y + 3 && mouseY < y + 3 + CLOSE;
  }

  private int closeX() {
    return x + width - 4 - CLOSE;
  }

  private boolean inClose(double mouseX, double mouseY) {
    return mouseX >= closeX() && mouseX < closeX() + CLOSE && mouseY >= y + 3 && mouseY < y + 3 + CLOSE;
  }

  /** {@link net.minecraft.client.gui.Font#plainSubstrByWidth} ending in "...", trailing spaces trimmed. */
  private String fit(String text, int width) {
    if (font.width(text) <= width) return text;
    // Room for the "..." suffix is reserved before cutting, so the result still fits within width.
    return font.plainSubstrByWidth(text, width - font.width("...")).stripTrailing() + "...";
  }

  @Override
  public void render(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
    BookStyle.paper(graphics, x, y, width, height);

    if (full) {
      graphics.text(font, Component.translatable("scribe.symbols.title").copy().withStyle(ChatFormatting.BOLD),
              x + 5, y + 5, BookStyle.INK, false);
    }

    int sx = searchX();
    BookStyle.field(graphics, sx, y + 3, searchRight() - sx, CLOSE);
    search.render(graphics, font, sx + 3, y + 5, searchRight() - 6 - sx, BookStyle.INK,
            Component.translatable("scribe.symbols.search").getString(), BookStyle.INK_SOFT);

    closeBox(graphics, inClose(mouseX, mouseY));
    if (inClose(mouseX, mouseY)) {
      graphics.setTooltipForNextFrame(font, Component.translatable("scribe.symbols.close"), mouseX, mouseY);
    }

    tabs(graphics, mouseX, mouseY);

    Component name = searching()
            ? Component.translatable("scribe.symbols.results", shown.size())
            : Component.translatable("scribe.symbols.category." + Symbols.CATEGORIES.get(category).key());

    graphics.text(font, fit(name.getString(), width - 10), x + 5, y + nameY(columns), BookStyle.INK_SOFT, false);

    int hovered = gridIndex(mouseX, mouseY);
    for (int row = 0; row < rows; row++) {
      for (int col = 0; col < columns; col++) {
        int index = (scroll + row) * columns + col;
        // Once the list runs out, each later row also breaks at its first cell.
        if (index >= shown.size()) break;

        cell(graphics, shown.get(index), cellX(col), gridTop() + row * CELL, index == hovered);
      }
    }

    if (shown.isEmpty()) {
      // the message wraps to the panel width, centred line by line
      List<FormattedCharSequence> lines = font.split(Component.translatable("scribe.symbols.none"), width - 8);
      // Places the message between 2 and 24 px into the grid. Six rows (78 px) and two lines (18
      // px) give min(24, 60) = 24.
      int ly = gridTop() + Math.max(2, Math.min(24, rows * CELL - lines.size() * 9));

      for (var line : lines) {
        graphics.text(font, line, x + (width - font.width(line)) / 2, ly, BookStyle.INK_SOFT, false);
        ly += 9;
      }
    }

    if (maxScroll() > 0) {
      int trackTop = gridTop();
      int trackHeight = rows * CELL - 2;

      // The thumb is proportional to the visible share, with a 6 px minimum. Track 76, rows 6 and
      // maxScroll 4 give 76 × 6 / 10 = 45, then it moves (76 - 45) × scroll / 4 px.
      var thumb = Math.max(6, trackHeight * rows / (rows + maxScroll()));
      var thumbY = trackTop + (trackHeight - thumb) * scroll / maxScroll();
      graphics.fill(x + width - 3, thumbY, x + width - 2, thumbY + thumb, 0xFFB49C7A);
    }

    int line = footerTop();
    graphics.fill(x + 4, line, x + width - 4, line + 1, 0xFFEFE0BE);

    String recentLabel = Component.translatable("scribe.symbols.recent").getString();
    // only a narrow panel clips the label
    graphics.text(font, full ? recentLabel : fit(recentLabel, width - 10), x + 5, line + 3, BookStyle.INK_SOFT, false);

    int hoveredRecent = recentAt(mouseX, mouseY);
    var recent = recent();
    for (int i = 0; i < recent.size(); i++) {
      if (full) {
        int rx = x + 9 + font.width(recentLabel) + i * (CELL - 2);
        if (i == hoveredRecent) {
          graphics.fill(rx - 2, line + 2, rx + CELL - 4, line + 12, BookStyle.PAPER_HOVER);
        }

        graphics.text(font, recent.get(i), rx, line + 3, BookStyle.INK, false);
      } else {
        cell(graphics, recent.get(i), cellX(i % columns), recentTop() + (i / columns) * CELL, i == hoveredRecent);
      }
    }

    // A grid cell under the mouse wins over a recent. The tooltip shows the symbol with its name
    // and, in grey, its code point.
    String tip = hovered >= 0 ? shown.get(hovered)
            : hoveredRecent >= 0 ? recent.get(hoveredRecent)
            : null;

    if (tip != null) {
      graphics.setTooltipForNextFrame(font, List.of(
              Component.literal(tip + "  " + Symbols.name(tip)).getVisualOrderText(),
              Component.literal(Symbols.codePoint(tip)).withStyle(ChatFormatting.GRAY).getVisualOrderText()),
              mouseX, mouseY);
    }
  }

  private void closeBox(GuiGraphicsExtractor graphics, boolean hovered) {
    int cx = closeX();
    int cy = y + 3;

    if (hovered) {
      graphics.fill(cx, cy, cx + CLOSE, cy + CLOSE, BookStyle.PAPER_HOVER);
    }

    int ink = hovered ? BookStyle.INK : BookStyle.INK_SOFT;
    // Draws the cross as two diagonals of 2 × 1 px steps across seven rows.
    for (int i = 0; i < 7; i++) {
      graphics.fill(cx + 2 + i, cy + 2 + i, cx + 4 + i, cy + 3 + i, ink);
      graphics.fill(cx + 7 - i, cy + 2 + i, cx + 9 - i, cy + 3 + i, ink);
    }
  }

  private void cell(GuiGraphicsExtractor graphics, String symbol, int cx, int cy, boolean hovered) {
    if (hovered) {
      graphics.fill(cx - 1, cy - 1, cx + CELL - 1, cy + CELL - 1, BookStyle.PAPER_HOVER);
    }

    // Centres the glyph horizontally within the cell.
    graphics.text(font, symbol, cx + (CELL - font.width(symbol)) / 2, cy + 2, BookStyle.INK, false);
  }

  // an underline runs along the tab row; the open tab starts a pixel higher and reaches down over it
  private void tabs(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
    // While searching, no tab is drawn as open.
    int open = searching() ? -1 : category;
    int hovered = tabAt(mouseX, mouseY);
    var w = tabWidth(columns);

    int lineY = y + TABS_Y + tabRows(columns) * TAB_HEIGHT - 1;
    graphics.fill(x + 3, lineY, x + width - 3, lineY + 1, 0xFF9C8566);

    for (int i = 0; i < Symbols.CATEGORIES.size(); i++) {
      int tx = tabX(i);
      int top = tabY(i);
      int bottom = top + TAB_HEIGHT;
      int right = tx + w - 1;

      boolean isOpen = i == open;
      int tabTop = isOpen ? top : top + 1;

      // The border colour fills the whole tab, then the inner fill is inset by one pixel. Closed
      // tabs stop a pixel short of the underline.
      graphics.fill(tx, tabTop, right, bottom - (isOpen ? 0 : 1), 0xFF9C8566);

      int fill = isOpen ? BookStyle.PAPER_FILL : i == hovered ? TAB_IDLE_HOVER : TAB_IDLE;
      graphics.fill(tx + 1, tabTop + 1, right - 1, bottom - (isOpen ? 0 : 1), fill);

      String icon = Symbols.CATEGORIES.get(i).icon();
      int iconColor = isOpen ? BookStyle.INK : BookStyle.INK_SOFT;
      graphics.text(font, icon, tx + (w - 1 - font.width(icon)) / 2 + 1, tabTop + 3, iconColor, false);
    }

    if (hovered >= 0) {
      graphics.setTooltipForNextFrame(font,
              Component.translatable("scribe.symbols.category." + Symbols.CATEGORIES.get(hovered).key()),
              mouseX, mouseY);
    }
  }

  @Override
  public void mouseClicked(double mouseX, double mouseY, int button) {
    if (inClose(mouseX, mouseY)) {
      close();
      return;
    }

    // Every click sets focus from whether it landed in the field, so clicking anywhere else
    // unfocuses it.
    search.setFocused(inSearch(mouseX, mouseY));

    int tab = tabAt(mouseX, mouseY);
    if (tab >= 0) {
      category = tab;
      lastCategory = tab;
      // A new tab forgets the remembered scroll, and the search is cleared so the category list is
      // shown.
      lastScroll = 0;

      search.setValue("");
      refresh();
      return;
    }

    int index = gridIndex(mouseX, mouseY);
    if (index >= 0) {
      use(shown.get(index));
      return;
    }

    int recent = recentAt(mouseX, mouseY);
    // Recents are recomputed, so the index matches the list hit-tested by recentAt.
    if (recent >= 0) use(recent().get(recent));
  }

  @Override
  public boolean mouseScrolled(double mouseX, double mouseY, double amount) {
    int steps = wheel.take(amount);
    if (steps != 0) {
      this.scroll = Mth.clamp(scroll + steps, 0, maxScroll());

      // Scrolling through search results leaves the remembered category scroll unchanged.
      if (!searching()) {
        lastScroll = scroll * columns;
      }
    }

    // Wheel input is reported as handled even when it yields no step.
    return true;
  }

  @Override
  public boolean keyPressed(KeyEvent event) {
    return search.keyPressed(event);
  }

  @Override
  public void onClosed() {
    search.setFocused(false);
  }

  @Override
  public boolean charTyped(CharacterEvent event) {
    // Typed characters reach the field only while it is focused.
    return search.focused() && search.charTyped(event);
  }

  @Override
  public boolean modal() {
    return false;
  }

  @Override
  public boolean takesKeys() {
    // only while the search field has focus
    return search.focused();
  }

  @Override
  public void clickedOutside() {
    // Clicking outside drops focus, which also turns takesKeys false.
    search.setFocused(false);
  }
}
