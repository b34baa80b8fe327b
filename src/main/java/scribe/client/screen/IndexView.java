package scribe.client.screen;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;

import org.jspecify.annotations.Nullable;

import scribe.Scribe;
import scribe.client.compat.Keys;
import scribe.client.memory.BookmarkStore;
import scribe.client.text.Chapters;

/// The book's index: its chapters, each with a leader of dots to its page number, and the reader's
/// bookmarks. Clicking a row turns to its page, right-clicking a bookmark opens its menu, and each list
/// scrolls on its own with the wheel. On a spread the chapters take the left page and the bookmarks the
/// right; on a single page the bookmarks follow the chapters.
public final class IndexView {
  private static final int CHAPTER_ROW = 11;
  private static final int BOOKMARK_ROW = 13;
  private static final int CHAPTERS_BOTTOM = 70;
  private static final int BOOKMARKS_BELOW = 18;
  private static final int HOVER_FILL = 813390141;
  private static final int COLUMN_WIDTH = 114;
  private final Host host;

  public interface Host {
    List<Chapters.Chapter> chapters();

    List<BookmarkStore.Bookmark> bookmarks();

    boolean showsBookmarks();

    /// Whether the book is being written, which changes the hint shown when it has no chapters.
    default boolean writing() {
      return false;
    }

    /// The start of a page's text, for bookmarks without a name.
    String firstWords(int page);

    void goTo(int page);

    int totalPages();

    default void bookmarkMenu(int page, int x, int y) {
    }

    default void bookmarkTooltip(GuiGraphicsExtractor graphics, BookmarkStore.Bookmark bookmark, int mouseX, int mouseY) {
    }
  }

  /// A clickable row: where it is, what a left click does, and what a right click does if anything.
  private record Row(int x, int y, int width, int height, Runnable action, @Nullable Runnable menu) {
    boolean contains(double mx, double my) {
      return mx >= this.x && mx < this.x + this.width && my >= this.y && my < this.y + this.height;
    }
  }

  /// The rows drawn last frame, for mouse clicks.
  private final List<Row> rows = new ArrayList<>();

  private int chapterScroll;
  private int bookmarkScroll;
  private final WheelSteps wheel = new WheelSteps();

  /// Where the bookmarks start on a single page, or `Integer.MAX_VALUE` when they are not below the
  /// chapters.
  private int bookmarkTop = Integer.MAX_VALUE;

  public IndexView(Host host) {
    this.host = host;
  }

  public void render(GuiGraphicsExtractor graphics, Font font, BookGeometry geo, int mouseX, int mouseY) {
    // Rows are rebuilt every frame, so clicks only hit rows drawn in the last frame.
    this.rows.clear();
    // Reset so scrolling on a spread goes by page rather than a stale split.
    this.bookmarkTop = Integer.MAX_VALUE;
    int top = geo.textY();
    int bottom = geo.pageNumberY() - 2;
    title(graphics, font, Component.translatable("scribe.index.contents"), geo.pageCenterX(0), top);
    count(graphics, font, geo.pageCenterX(0), top + 11);
    if (geo.spread) {
      this.chapters(graphics, font, geo.textX(0), top + 24, bottom, bottom, mouseX, mouseY);
      if (this.host.showsBookmarks()) {
        title(graphics, font, Component.translatable("scribe.index.bookmarks"), geo.pageCenterX(1), top);
        this.bookmarks(graphics, font, geo.textX(1), top + BOOKMARKS_BELOW, bottom, mouseX, mouseY);
        if (!this.host.bookmarks().isEmpty()) {
          BookStyle.centered(graphics, font, Component.translatable("scribe.index.bookmark_hint"), geo.pageCenterX(1), geo.pageNumberY(),
              BookStyle.INK_SOFT);
        }
      }
    } else if (this.host.showsBookmarks()) {
      this.chaptersAndBookmarks(graphics, font, geo, top, bottom, mouseX, mouseY);
    } else {
      this.chapters(graphics, font, geo.textX(0), top + 24, bottom, bottom, mouseX, mouseY);
    }
  }

  /// Chapters and bookmarks on one page: the chapters end where room is left for the bookmarks' heading
  /// and their first rows (or their empty hint), and the bookmarks follow.
  private void chaptersAndBookmarks(GuiGraphicsExtractor graphics, Font font, BookGeometry geo, int top, int bottom,
                                    int mouseX, int mouseY) {
    int left = geo.textX(0);
    int room = this.host.bookmarks().isEmpty()
        ? font.split(Component.translatable("scribe.index.no_bookmarks"), COLUMN_WIDTH).size() * font.lineHeight
        : 26;
    // Chapters stop at CHAPTERS_BOTTOM below the top. The writing hint must fit above the space
    // kept for the bookmarks.
    int end = this.chapters(graphics, font, left, top + 24, top + CHAPTERS_BOTTOM,
        bottom - BOOKMARKS_BELOW - room, mouseX, mouseY);
    this.bookmarkTop = end;
    title(graphics, font, Component.translatable("scribe.index.bookmarks"), geo.pageCenterX(0), end + 4);
    this.bookmarks(graphics, font, left, end + BOOKMARKS_BELOW, bottom, mouseX, mouseY);
  }

  /// The page and chapter count under the heading.
  private void count(GuiGraphicsExtractor graphics, Font font, int centerX, int y) {
    Component text = Component.translatable("scribe.sign.stats", this.host.totalPages(), this.host.chapters().size());
    BookStyle.centered(graphics, font, text, centerX, y, BookStyle.INK_SOFT);
  }

  private void title(GuiGraphicsExtractor graphics, Font font, Component text, int centerX, int y) {
    BookStyle.centered(graphics, font, text.copy().withStyle(ChatFormatting.BOLD), centerX, y, BookStyle.INK);
  }

  /// Draws the chapter rows that fit above `bottom` and returns where they end.
  private int chapters(GuiGraphicsExtractor graphics, Font font, int x, int y, int bottom, int textBottom, int mouseX,
                       int mouseY) {
    List<Chapters.Chapter> chapters = this.host.chapters();
    if (chapters.isEmpty()) {
      Component hint = this.noChapters(font, y, textBottom);
      // Returns whatever y the wrap call gives back, so the bookmarks follow the hint.
      return graphics.textWithWordWrap(font, hint, x, y, COLUMN_WIDTH, BookStyle.INK_SOFT, false);
    } else {
      // At least one row is always shown, even with no room.
      int fit = Math.max(1, (bottom - y) / CHAPTER_ROW);
      // Re-clamped every frame, so a scroll left too far by the wheel or a shrunken list settles
      // back here.
      this.chapterScroll = Math.clamp(this.chapterScroll, 0, Math.max(0, chapters.size() - fit));
      int end = Math.min(chapters.size(), this.chapterScroll + fit);
      for (int i = this.chapterScroll; i < end; i++) {
        Chapters.Chapter chapter = chapters.get(i);
        int rowY = y + (i - this.chapterScroll) * CHAPTER_ROW;
        // The hit box reaches 2 px left and above the text. Chapter rows have no right-click menu.
        Row row = new Row(x - 2, rowY - 2, COLUMN_WIDTH + 4, CHAPTER_ROW, () -> this.host.goTo(chapter.page()), null);
        this.rows.add(row);
        boolean hot = row.contains(mouseX, mouseY);
        if (hot) {
          graphics.fill(row.x(), row.y(), row.x() + row.width(), row.y() + row.height(), HOVER_FILL);
        }
        // Pages are stored from 0 and shown from 1.
        this.leaders(graphics, font, x, x + COLUMN_WIDTH, rowY, chapter.title(), chapter.page() + 1, hot);
      }
      this.scrollMarks(graphics, x + COLUMN_WIDTH + 3, y, (end - this.chapterScroll) * CHAPTER_ROW, this.chapterScroll > 0, end < chapters.size());
      return y + (end - this.chapterScroll) * CHAPTER_ROW;
    }
  }

  /// The how-to hint while writing, if it fits above `textBottom`; otherwise the plain notice.
  private Component noChapters(Font font, int y, int textBottom) {
    Component hint = Component.translatable("scribe.index.no_chapters");
    return this.host.writing() && y + font.split(hint, COLUMN_WIDTH).size() * font.lineHeight <= textBottom
            ? hint
            : Component.translatable("scribe.index.no_chapters_reading");
  }

  /// A chapter title, cut with an ellipsis if needed, a row of dots, and the page number right-aligned.
  private void leaders(GuiGraphicsExtractor graphics, Font font, int x0, int x1, int y, String title, int page, boolean hot) {
    int color = hot ? BookStyle.INK_HOVER : BookStyle.INK;
    String number = Integer.toString(page);
    int numberX = x1 - font.width(number);
    // Cut once less than 8 px would separate title and number. It is cut 14 px short to leave room
    // for the "..." and a gap.
    String shown = font.width(title) > numberX - x0 - 8 ? font.plainSubstrByWidth(title, numberX - x0 - 14) + "..." : title;
    graphics.text(font, shown, x0, y, color, false);
    graphics.text(font, number, numberX, y, color, false);
    // One-pixel dots every 3 px, ending at least 2 px before the number.
    for (int dx = x0 + font.width(shown) + 2; dx + 2 <= numberX - 2; dx += 3) {
      graphics.fill(dx, y + 6, dx + 1, y + 7, BookStyle.INK_SOFT);
    }
  }

  private void bookmarks(GuiGraphicsExtractor graphics, Font font, int x, int y, int bottom, int mouseX, int mouseY) {
    List<BookmarkStore.Bookmark> bookmarks = this.host.bookmarks();
    if (bookmarks.isEmpty()) {
      graphics.textWithWordWrap(font, Component.translatable("scribe.index.no_bookmarks"), x, y, COLUMN_WIDTH,
                                BookStyle.INK_SOFT, false);
    } else {
      int fit = Math.max(1, (bottom - y) / BOOKMARK_ROW);
      this.bookmarkScroll = Math.clamp(this.bookmarkScroll, 0, Math.max(0, bookmarks.size() - fit));
      int end = Math.min(bookmarks.size(), this.bookmarkScroll + fit);
      for (int i = this.bookmarkScroll; i < end; i++) {
        BookmarkStore.Bookmark bookmark = bookmarks.get(i);
        int rowY = y + (i - this.bookmarkScroll) * BOOKMARK_ROW;
        // One pixel shorter than the row pitch, so neighbouring hit boxes never overlap.
        Row row = new Row(x - 2, rowY - 2, COLUMN_WIDTH + 4, BOOKMARK_ROW - 1, () -> this.host.goTo(bookmark.page()),
                          () -> this.host.bookmarkMenu(bookmark.page(), x + COLUMN_WIDTH, rowY));
        this.rows.add(row);
        boolean hot = row.contains(mouseX, mouseY);
        if (hot) {
          graphics.fill(row.x(), row.y(), row.x() + row.width(), row.y() + row.height(), HOVER_FILL);
          // The tooltip is drawn while the rows are still being drawn, so later rows can paint
          // over it.
          this.host.bookmarkTooltip(graphics, bookmark, mouseX, mouseY);
        }
        graphics.blitSprite(RenderPipelines.GUI_TEXTURED, Scribe.id("ribbon/ribbon"), x, rowY - 1, 5, 9,
                            BookStyle.dye(bookmark.color()));
        graphics.text(font, Integer.toString(bookmark.page() + 1), x + 9, rowY, hot ? BookStyle.INK_HOVER : BookStyle.INK, false);
        String label = bookmark.name().isEmpty() ? this.host.firstWords(bookmark.page()) : bookmark.name();
        // Label starts 26 px in, after the ribbon and number, and is cut to the rest of the
        // column.
        graphics.text(font, font.plainSubstrByWidth(label, COLUMN_WIDTH - 26), x + 26, rowY, BookStyle.INK_SOFT, false);
      }
      this.scrollMarks(graphics, x + COLUMN_WIDTH + 3, y, (end - this.bookmarkScroll) * BOOKMARK_ROW, this.bookmarkScroll > 0,
                       end < bookmarks.size());
    }
  }

  /// Small arrows beside a list that has more rows above or below.
  private void scrollMarks(GuiGraphicsExtractor graphics, int x, int y, int height, boolean above, boolean below) {
    if (above) {
      graphics.fill(x, y, x + 3, y + 1, BookStyle.INK_SOFT);
      graphics.fill(x + 1, y - 1, x + 2, y, BookStyle.INK_SOFT);
    }
    if (below) {
      // The down arrow sits 4 px above the list's end with its tip below the bar. The up arrow's
      // tip is above its bar.
      int by = y + height - 4;
      graphics.fill(x, by, x + 3, by + 1, BookStyle.INK_SOFT);
      graphics.fill(x + 1, by + 1, x + 2, by + 2, BookStyle.INK_SOFT);
    }
  }

  public boolean mouseClicked(double mouseX, double mouseY, int button) {
    for (Row row : this.rows) {
      // The first row under the mouse decides. A right click on a chapter row ends here without
      // acting.
      if (row.contains(mouseX, mouseY)) {
        if (Keys.isLeftClick(button)) {
          row.action().run();
          return true;
        }
        if (Keys.isRightClick(button) && row.menu() != null) {
          row.menu().run();
          return true;
        }

        return false;
      }
    }
    return false;
  }

  /// Scrolls the list under the mouse.
  public void mouseScrolled(BookGeometry geo, double mouseX, double mouseY, double amount) {
    // A zero step means the wheel has not moved a whole step yet.
    int step = this.wheel.take(amount);
    if (step == 0) {
      return;
    }
    boolean rightPage = geo.spread && mouseX >= geo.centerX();

    // With no split, the right page of a spread is the bookmarks. On a single page, anything below
    // the split is.
    boolean bookmarks = this.bookmarkTop == Integer.MAX_VALUE ? rightPage : !rightPage && mouseY >= this.bookmarkTop;
    if (bookmarks) {
      // Only the lower bound is kept here; the upper one is applied at the next render.
      this.bookmarkScroll = Math.max(0, this.bookmarkScroll + step);
    } else {
      this.chapterScroll = Math.max(0, this.chapterScroll + step);
    }
  }
}
