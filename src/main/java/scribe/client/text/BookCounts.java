package scribe.client.text;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

// Word count and progress readouts for the page-number tooltip.
public final class BookCounts {
    private BookCounts() {}

    // Words in the book's pages, skipping contents pages and format codes.
    public static int words(List<String> pages) {
        int count = 0;
        for (String page : pages) {
            if (!Chapters.isContentsPage(page)) {
                // Codes are stripped after decoding, so they neither join nor split words.
                count += words(FormatCodes.strip(PageCodec.decodeText(page)));
            }
        }
        return count;
    }

    // Counts words: every Han, Hiragana or Katakana character is a word by itself; any other
    // word starts at a letter or digit and lasts until whitespace.
    public static int words(String text) {
        int count = 0;
        boolean run = false;
        for (int i = 0; i < text.length(); ) {
            int c = text.codePointAt(i);
            i += Character.charCount(c);
            // These characters also end any run, so "abc漢def" counts three words.
            if (ownWord(c)) {
                count++;
                run = false;
            } else if (Character.isWhitespace(c) || Character.isSpaceChar(c)) {
                run = false;
            } else if (Character.isLetterOrDigit(c)) {
                if (!run) {
                    count++;
                    run = true;
                }
            }
        }
        return count;
    }

    // Scripts written without spaces between words.
    static boolean ownWord(int c) {
        Character.UnicodeScript script = Character.UnicodeScript.of(c);
        return script == Character.UnicodeScript.HAN
                || script == Character.UnicodeScript.HIRAGANA
                || script == Character.UnicodeScript.KATAKANA;
    }

    // Progress through the book as a whole percent, counting the current page as read.
    public static int percent(int page, int pages) {
        // `page` is zero-based, so page index 4 of 10 reads as 50. With no pages the result is 0,
        // and it is always kept within 0 to 100.
        return pages <= 0 ? 0 : Math.max(0, Math.min(100, (page + 1) * 100 / pages));
    }

    // The page-number tooltip: the page jump's first line, the progress figure, the word count
    // and any chapters, then the rest of the page jump text.
    public static List<Component> pageNumberLines(int page, int pages, int words, int chapters) {
        String[] jump = Component.translatable("scribe.button.page_jump", page + 1, pages)
                .getString().split("\n", 2);
        List<Component> lines = new ArrayList<>();
        lines.add(Component.literal(jump[0]));
        lines.add(Component.translatable("scribe.book.progress", percent(page, pages)));
        // Only exactly one word takes the singular text; zero uses the plural.
        lines.add(words == 1
                ? Component.translatable("scribe.tooltip.words.one")
                : Component.translatable("scribe.tooltip.words.many", words));
        if (chapters > 0) {
            lines.add(chapters == 1
                    ? Component.translatable("scribe.tooltip.chapters.one")
                    : Component.translatable("scribe.tooltip.chapters.many", chapters));
        }
        if (jump.length > 1) {
            lines.add(Component.literal(jump[1]));
        }
        return lines;
    }

}
