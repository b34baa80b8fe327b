package scribe.client.screen;

import scribe.client.screen.popup.SymbolPopup;

/**
 * Где встаёт панель спецсимволов: сбоку от книги, таблички или обложки, а если сбоку места не
 * хватает — поверх.
 */
public record SymbolPlacement(int shift, int x, int y, int columns, int rows) {

    public static final int GAP = 3;
    public static final int EDGE = 2;
    /** С таким числом колонок сбоку книгу уже не двигаем. */
    public static final int COMFORTABLE_COLUMNS = 7;

    public int width() {
        return SymbolPopup.panelWidth(this.columns);
    }

    public int height() {
        return SymbolPopup.panelHeight(this.columns, this.rows);
    }

    /**
     * {@code shift} в результате — на сколько сдвинута книга, чтобы панель встала рядом с ней.
     */
    public static SymbolPlacement forBook(BookGeometry book, int buttons, int slot, int line) {
        // Every candidate is measured from the book at shift 0, and movedAside shifts from this
        // same base, so the returned shift is the whole offset of the book.
        BookGeometry home = book.shifted(0);
        if (home.spread) {
            return overPage(home, slot, line);
        }
        // Обе стороны без сдвига книги; берём ту, где больше колонок.
        SymbolPlacement here = better(besideBook(home, buttons, true), besideBook(home, buttons, false));
        // With at least seven columns beside the unmoved book, moving it is not tried.
        if (here != null && here.columns >= COMFORTABLE_COLUMNS) {
            return here;
        }
        // Тесно — пробуем сдвинуть книгу в сторону.
        SymbolPlacement moved = better(movedAside(home, buttons, true), movedAside(home, buttons, false));
        // Сдвиг — только если он даёт больше колонок.
        if (moved != null && (here == null || moved.columns > here.columns)) {
            return moved;
        }
        // The panel goes over the page only when neither side fits at least 4 columns and 3 rows,
        // moved or not.
        return here != null ? here : overPage(home, slot, line);
    }

    /** Больше колонок — лучше; при равенстве — правая сторона. */
    private static SymbolPlacement better(SymbolPlacement right, SymbolPlacement left) {
        // Either side may be null. The result is null only when both are.
        if (right == null || left == null) {
            return right == null ? left : right;
        }
        // The left side must have strictly more columns to win, so callers pass the right side
        // first.
        return left.columns > right.columns ? left : right;
    }

    /** Ширина полосы для панели сбоку от книги, за вычетом зазора до книги и края экрана. */
    private static int room(BookGeometry book, boolean right) {
        // Example: screenWidth 480 and cellsRight 330 give 480 - 2 - 333 = 145 pixels on the
        // right.
        return right
            ? book.screenWidth - EDGE - (book.cellsRight() + GAP)
            : book.cellsLeft() - GAP - EDGE;
    }

    /** Панель сбоку, когда книгу сдвигают в противоположную сторону. */
    private static SymbolPlacement movedAside(BookGeometry home, int buttons, boolean right) {
        // Насколько можно сдвинуть книгу вместе с полосой и кнопками, не уводя их за край экрана
        int buttonsLeft = home.buttonsX(buttons);
        int buttonsRight = buttonsLeft + BookGeometry.buttonsWidth(buttons);
        // The book moves away from the panel and takes the bar and its buttons along. The limit is
        // the outermost of the three on that side. barX() + BAR_WIDTH is the bar's right edge.
        int reach = right
            ? Math.min(home.cellsLeft(), Math.min(home.barX(), buttonsLeft)) - EDGE
            : home.screenWidth - EDGE - Math.max(home.cellsRight(),
                Math.max(home.barX() + BookGeometry.BAR_WIDTH, buttonsRight));
        if (reach <= 0) {
            return null;
        }
        int room = room(home, right);
        // Columns are counted for the widest strip, as if the book moved all the way.
        int columns = SymbolPopup.columnsFor(room + reach);
        if (columns < 4) {
            return null;
        }
        // The book moves only by what the panel lacks. Example: room 60 and a panel 100 wide give
        // a move of 40, and 0 when the panel already fits.
        int move = Math.max(0, SymbolPopup.panelWidth(columns) - room);
        // Columns are passed in so they are not recounted from the room of the shifted book.
        return besideBook(home.shifted(right ? -move : +move), buttons, right, columns);
    }

    /** Панель сбоку с числом колонок по ширине полосы. */
    private static SymbolPlacement besideBook(BookGeometry book, int buttons, boolean right) {
        return besideBook(book, buttons, right, SymbolPopup.columnsFor(room(book, right)));
    }

    private static SymbolPlacement besideBook(BookGeometry book, int buttons, boolean right,
        int columns) {
        // Fewer than 4 columns or 3 rows rejects the side, and the caller tries the other side or
        // a fallback.
        if (columns < 4) {
            return null;
        }
        int width = SymbolPopup.panelWidth(columns);
        int x = right
            ? book.cellsRight() + GAP
            : book.cellsLeft() - GAP - width;
        int top = EDGE;
        int bottom = book.screenHeight - EDGE;
        // Сверху — ниже кнопок в углу и полосы навигации, снизу — выше кнопок под книгой.
        if (x + width > book.cornerButtonsLeft()) {
            // Plain assignment is enough because top is still EDGE here. The bar check below can
            // only push it lower.
            top = 2 + 18;
        }
        // This applies only when the panel overlaps the bar's span [barX, barX + BAR_WIDTH)
        // horizontally.
        if (x < book.barX() + BookGeometry.BAR_WIDTH && x + width > book.barX()) {
            top = Math.max(top, book.barY() + 15 + GAP);
        }
        int buttonsX = book.buttonsX(buttons);
        if (x < buttonsX + BookGeometry.buttonsWidth(buttons) && x + width > buttonsX) {
            bottom = Math.min(bottom, book.buttonsY() - GAP);
        }
        int rows = SymbolPopup.rowsFor(columns, bottom - top);
        if (rows < 3) {
            return null;
        }
        // По высоте — вровень с верхом книги, насколько позволяют границы
        int y = Math.clamp(book.top, top, Math.max(top, bottom - SymbolPopup.panelHeight(columns, rows)));
        return new SymbolPlacement(book.shift, x, y, columns, rows);
    }

    /** Сбоку места нет — поверх страницы. */
    private static SymbolPlacement overPage(BookGeometry home, int slot, int line) {
        int columns = 9;
        int width = SymbolPopup.panelWidth(columns);
        // On a spread the panel covers the page opposite the edited slot: slot 0 uses page 1, and
        // any other slot uses page 0.
        if (home.spread) {
            // На развороте — поверх другой страницы
            int top = home.textY() - 4;
            // At least one row, even when the space above the page tools is smaller than a row.
            int rows = Math.max(1, SymbolPopup.rowsFor(columns, home.pageToolsY() - GAP - top));
            return new SymbolPlacement(0, home.pageCenterX(slot == 0 ? 1 : 0) - width / 2, top,
                columns, rows);
        }
        // Курсор в верхних строках — панель внизу страницы, иначе вверху
        int rows = 6;
        // Below line 7 the cursor is low on the page, so the panel goes to the top.
        int y = line < 7
            ? home.bottom() - SymbolPopup.panelHeight(columns, rows)
            : home.textY() - 4;
        return new SymbolPlacement(0, home.centerX() - width / 2, y, columns, rows);
    }

    public static final int SIGN_TITLE_Y = 40;
    public static final int SIGN_HALF_WIDTH = 47;
    public static final int SIGN_TEXT_BOTTOM = 145;

    /** Верх кнопки «Готово» на экране таблички. */
    public static int signDoneY(int screenHeight) {
        return screenHeight / 4 + 144;
    }

    /**
     * Для таблички: сбоку от текста, ниже инструментов ({@code toolsBottom}) и в стороне от
     * заголовка шириной {@code titleWidth}; не вышло — под текстом.
     */
    public static SymbolPlacement forSign(int screenWidth, int screenHeight, int toolsBottom,
        int titleWidth) {
        int center = screenWidth / 2;
        // Не ниже кнопки «Готово»
        int bottom = signDoneY(screenHeight) - GAP;
        // The right side is tried first and taken as soon as it fits, unlike the column comparison
        // used for the book.
        for (boolean right : new boolean[]{true, false}) {
            int room = right
                ? screenWidth - EDGE - (center + SIGN_HALF_WIDTH + GAP)
                : center - SIGN_HALF_WIDTH - GAP - EDGE;
            int columns = SymbolPopup.columnsFor(room);
            if (columns < 4) {
                continue;
            }
            int width = SymbolPopup.panelWidth(columns);
            int x = right
                ? center + SIGN_HALF_WIDTH + GAP
                : center - SIGN_HALF_WIDTH - GAP - width;
            int top = toolsBottom + GAP;
            // An odd title width puts the extra pixel on the right, plus 1 pixel each side.
            // Example: width 41 spans center-21 to center+22.
            int titleLeft = center - titleWidth / 2 - 1;
            int titleRight = center + (titleWidth + 1) / 2 + 1;
            // Where the panel overlaps the title plus GAP, it starts below SIGN_TITLE_Y + 12.
            if (x < titleRight + GAP && x + width > titleLeft - GAP) {
                top = Math.max(top, SIGN_TITLE_Y + 12);
            }
            int rows = SymbolPopup.rowsFor(columns, bottom - top);
            if (rows >= 3) {
                return new SymbolPlacement(0, x, top, columns, rows);
            }
        }
        // Сбоку места нет — под текстом таблички
        int columns = 9;
        // At least one row, even when the gap between the text and the «Done» button is smaller
        // than a row.
        int rows = Math.max(1, SymbolPopup.rowsFor(columns, bottom - SIGN_TEXT_BOTTOM - GAP));
        return new SymbolPlacement(0, center - SymbolPopup.panelWidth(columns) / 2,
            SIGN_TEXT_BOTTOM + GAP, columns, rows);
    }

    /**
     * Для обложки: как у книги, только сдвигается вся раскладка обложки.
     */
    public static SymbolPlacement forCover(SignLayout home) {
        SymbolPlacement here = better(besideCover(home, true), besideCover(home, false));
        if (here != null && here.columns >= COMFORTABLE_COLUMNS) {
            return here;
        }
        SymbolPlacement moved = better(coverMovedAside(home, true), coverMovedAside(home, false));
        if (moved != null && (here == null || moved.columns > here.columns)) {
            return moved;
        }
        return here != null ? here : overDesignPanel(home);
    }

    /** Ширина полосы для панели сбоку от обложки, за вычетом зазоров. */
    private static int coverRoom(SignLayout layout, boolean right) {
        // On the right the strip is measured from the design panel's right edge, on the left from
        // the cover's x.
        return right
            ? layout.screenWidth() - EDGE - (layout.panel().right() + GAP)
            : layout.cover().x() - GAP - EDGE;
    }

    /** Панель сбоку, когда раскладку обложки сдвигают в противоположную сторону. */
    private static SymbolPlacement coverMovedAside(SignLayout home, boolean right) {
        int reach = right
            ? home.cover().x() - EDGE
            : home.screenWidth() - EDGE - home.panel().right();
        if (reach <= 0) {
            return null;
        }
        int room = coverRoom(home, right);
        int columns = SymbolPopup.columnsFor(room + reach);
        if (columns < 4) {
            return null;
        }
        // A panel on the right moves the layout left, so the move is negative.
        int move = right
            ? - Math.max(0, SymbolPopup.panelWidth(columns) - room)
            : Math.max(0, SymbolPopup.panelWidth(columns) - room);
        // The shift is passed in explicitly. besideCover without a shift always reports 0.
        return besideCover(home.shifted(move), right, columns, move);
    }

    /** Панель сбоку от обложки с числом колонок по ширине полосы. */
    private static SymbolPlacement besideCover(SignLayout layout, boolean right) {
        return besideCover(layout, right,
            SymbolPopup.columnsFor(coverRoom(layout, right)), 0);
    }

    private static SymbolPlacement besideCover(SignLayout layout, boolean right, int columns,
        int shift) {
        if (columns < 4) {
            return null;
        }
        int width = SymbolPopup.panelWidth(columns);
        int x = right
            ? layout.panel().right() + GAP
            : layout.cover().x() - GAP - width;
        int top = EDGE;
        int bottom = layout.screenHeight() - EDGE;
        // Beside the cover only the screen edges limit the height.
        int rows = SymbolPopup.rowsFor(columns, bottom - top);
        if (rows < 3) {
            return null;
        }
        int y = Math.clamp(layout.cover().y(), top, Math.max(top, bottom - SymbolPopup.panelHeight(columns, rows)));
        return new SymbolPlacement(shift, x, y, columns, rows);
    }

    /**
     * Сбоку места нет — поверх панели оформления.
     */
    private static SymbolPlacement overDesignPanel(SignLayout home) {
        SignLayout.Rect panel = home.panel();
        // At least 4 columns, even if the panel is narrower. The width difference then goes
        // negative and the panel hangs over both edges equally.
        int columns = Math.max(4, SymbolPopup.columnsFor(panel.width()));
        int rows = Math.max(1, SymbolPopup.rowsFor(columns, panel.height()));
        int x = panel.x() + (panel.width() - SymbolPopup.panelWidth(columns)) / 2;
        return new SymbolPlacement(0, x, panel.y(), columns, rows);
    }
}
