package scribe.client.text;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentUtils;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

/**
 * Word wrapping measured with the game's font.
 */
public final class TextWrap {

    private TextWrap() {}

    /**
     * Wraps a page's text and applies {@code pageStyle} under every character's own style on each line.
     */
    public static List<FormattedCharSequence> pageLines(Font font, Component page, Style pageStyle, int perPage) {
        var out = new ArrayList<FormattedCharSequence>();

        for (var line : font.split(ComponentUtils.mergeStyles(page, pageStyle), perPage)) {
            // The character's own style is applied over the page style, so its own settings win
            // where both are set.
            out.add(sink -> line.accept((at, opened, cp) -> sink.accept(at, opened.applyTo(pageStyle), cp)));
        }

        return out;
    }

    /** Line spans as {@code [start, end)}, broken at spaces that belong to no line, or at codepoint boundaries mid-word. */
    public static List<int[]> lines(Font font, String text, int wrapWidth) {
        var out = new ArrayList<int[]>();
        var start = 0;
        var n = text.length();

        // Empty text still yields one empty line, so callers always get at least one span.
        if (n == 0) {
            out.add(new int[] { 0, 0 });

            return out;
        }

        while (start < n) {
            var end = start;
            var lastBreak = -1;

            while (end < n) {
                // Steps by codepoint so a surrogate pair is never split.
                var next = text.offsetByCodePoints(end, 1);

                if (font.width(text.substring(start, next)) > wrapWidth) {
                    break;
                }

                // A space counts as a break only once it has been found to fit.
                if (text.charAt(end) == ' ') {
                    lastBreak = end;
                }

                end = next;
            }

            if (end >= n) {
                out.add(new int[] { start, n });

                return out;
            }

            // A space at the very start cannot break, or the line would be empty. The break space
            // belongs to neither span: "ab cd" can split into [0,2] and [3,5].
            if (lastBreak > start) {
                out.add(new int[] { start, lastBreak });
                start = lastBreak + 1;
            } else {
                // No space in reach: a token wider than the page keeps at least one character instead of emitting an empty line.
                var cut = Math.max(end, text.offsetByCodePoints(start, 1));
                out.add(new int[] { start, cut });
                start = cut;
            }
        }

        return out;
    }

    public static List<String> wrap(Font font, String text, int wrapWidth) {
        var out = new ArrayList<String>();

        for (var line : lines(font, text, wrapWidth)) {
            out.add(text.substring(line[0], line[1]));
        }

        return out;
    }
}
