package scribe.client.text;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.Font;

/**
 * Adds and removes the contents pages that are rebuilt from chapter marks.
 *
 * <p>The contents goes where it already was, or else before the first
 * chapter. It is built from {@code §#} marks.</p>
 */
public final class ContentsPage {

    private static final int FIRST_PAGE_ENTRIES = 12;
    private static final int NEXT_PAGE_ENTRIES = 14;

    private ContentsPage() {
    }

    public static boolean has(List<String> pages) {
        return pages.stream().anyMatch(Chapters::isContentsPage);
    }

    /** The pages with the generated contents cut out. */
    public static List<String> remove(List<String> pages) {
        List<String> out = new ArrayList<>(pages);
        out.removeIf(Chapters::isContentsPage);
        // A book keeps at least one page, so cutting out a contents-only book leaves a single
        // empty page.
        if (out.isEmpty()) out.add("");
        return out;
    }

    /**
     * Inserts the contents and numbers the chapters for it, counting the
     * pages the contents itself adds.
     */
    public static List<String> print(List<String> pages, Font font, String heading) {
        // The position is read before removal. Removing the contents pages does not shift the
        // pages before them, so in the body it marks where the old contents began.
        int at = firstContentsIndex(pages);
        List<String> body = remove(pages);
        if (at < 0) {
            List<Chapters.Chapter> chapters = Chapters.find(body);
            // With no contents yet, it goes right before the first chapter's page, or at the front
            // when there are no chapters.
            at = chapters.isEmpty() ? 0 : chapters.getFirst().page();
        }
        // The min covers a contents that sat after the last body page.
        return insertAt(body, Math.min(at, body.size()), font, heading);
    }

    /**
     * Rebuilds the contents the writer chose to keep, in place. Does nothing
     * when there is none to keep: printing alone is what creates one.
     */
    public static List<String> refresh(List<String> pages, Font font, String heading) {
        int at = firstContentsIndex(pages);
        if (at < 0) return pages;
        List<String> body = remove(pages);
        return insertAt(body, Math.min(at, body.size()), font, heading);
    }

    public static int firstContentsIndex(List<String> pages) {
        for (int i = 0; i < pages.size(); i++) {
            if (Chapters.isContentsPage(pages.get(i))) return i;
        }
        return -1;
    }

    private static List<String> insertAt(List<String> body, int at, Font font, String heading) {
        List<Chapters.Chapter> chapters = Chapters.find(body);
        int count = pagesNeeded(chapters.size());
        // The book is capped at 100 pages. When the body already fills them, count is 0, so no
        // contents page is added.
        if (body.size() + count > 100) count = Math.max(0, 100 - body.size());
        List<String> entries = new ArrayList<>();
        for (Chapters.Chapter chapter : chapters) {
            // Chapters at or after the insert point move back by the contents pages, and the +1
            // makes numbers 1-based. With at 0 and count 1, a chapter on body page 0 is listed as
            // 2.
            int page = (chapter.page() >= at ? chapter.page() + count : chapter.page()) + 1;
            entries.add(line(font, chapter.title(), page));
        }

        // The first contents page carries the heading; later ones hold more entries.
        List<String> contents = new ArrayList<>();
        int next = 0;
        for (int p = 0; p < count; p++) {
            StringBuilder page = new StringBuilder(Chapters.CONTENTS_MARK);
            int room = p == 0 ? FIRST_PAGE_ENTRIES : NEXT_PAGE_ENTRIES;
            if (p == 0) page.append('§').append('l').append(heading).append('§').append('r').append("\n");
            for (int i = 0; i < room && next < entries.size(); i++) {
                page.append('\n').append(entries.get(next++));
            }
            // Later pages start with the mark followed by a newline; dropping that newline keeps
            // them from opening on a blank row. The first page has the heading after its mark, so
            // it is unchanged.
            contents.add(page.toString().replace(Chapters.CONTENTS_MARK + "\n", Chapters.CONTENTS_MARK));
        }

        List<String> out = new ArrayList<>(body);
        out.addAll(at, contents);
        return out;
    }

    /**
     * How many pages the contents needs. The first fits fewer entries
     * than the rest because it carries the heading.
     */
    static int pagesNeeded(int entries) {
        if (entries <= FIRST_PAGE_ENTRIES) return 1;
        // Ceiling division over the entries after the first page. For example, 27 entries give 1 +
        // (15 + 13) / 14 = 3 pages.
        return 1 + (entries - FIRST_PAGE_ENTRIES + NEXT_PAGE_ENTRIES - 1) / NEXT_PAGE_ENTRIES;
    }

    /**
     * One contents row: {@code title . . . . page}, its dots filling 114
     * pixels. An overlong title is clipped with "...".
     */
    static String line(Font font, String title, int page) {
        String number = Integer.toString(page);
        int width = 114;
        int space = font.width(" ");
        // At least 1, so the dot count below never divides by zero.
        int dot = Math.max(1, font.width("."));
        // Leave room for the number, two spaces and at least two dots.
        int titleRoom = width - font.width(number) - space * 2 - dot * 2;
        String fitted = title;
        if (font.width(fitted) > titleRoom) {
            // The clip leaves room for the "...", and trailing spaces are stripped so the ellipsis
            // sits against the text.
            fitted = font.plainSubstrByWidth(title, titleRoom - font.width("...")).stripTrailing() + "...";
        }
        // Integer division rounds down, and the loop below trims any dots that measured width
        // still pushes over.
        int dots = (width - font.width(fitted) - font.width(number) - space * 2) / dot;
        String result = fitted + " " + ".".repeat(Math.max(0, dots)) + " " + number;
        // Drop dots until the row fits the width.
        while (font.width(result) > width && dots > 0) {
            dots--;
            result = fitted + " " + ".".repeat(dots) + " " + number;
        }
        return result;
    }
}
