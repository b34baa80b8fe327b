package scribe.client.text;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.IntPredicate;

/**
 * The symbol palette's source: fixed codepoint ranges grouped by category, each filtered to glyphs the renderer can draw.
 */
public final class Symbols {

    /**
     * Each range is an inclusive first and last codepoint.
     */
    public record Category(String icon, String key, int[][] ranges) {}

    /**
     * Categories show their glyphs in range order. Ranges can overlap across categories, such as
     * the chess pieces also lying in Misc Symbols, so a glyph may appear in more than one.
     */
    public static final List<Category> CATEGORIES = List.of(
            new Category("⭐", "symbols", new int[][] {
                    { 0x2600, 0x26FF },  // Misc Symbols
                    { 0x2700, 0x27BF },  // Dingbats
                    { 0x2300, 0x23FF },  // Misc Technical
                    { 0x2100, 0x214F },  // Letterlike Symbols
                    { 0x2B50, 0x2B59 },  // stars and circles
                    { 0x3000, 0x303F },  // CJK punctuation
            }),
            new Category("→", "arrows", new int[][] {
                    { 0x2190, 0x21FF },  // Arrows
                    { 0x27F0, 0x27FF },  // Supplemental arrows A
                    { 0x2900, 0x297F },  // Supplemental arrows B
                    { 0x2B00, 0x2B4F },  // Misc symbols and arrows
                    { 0x2B5A, 0x2BFF },  // rest of Misc symbols and arrows
            }),
            new Category("●", "shapes", new int[][] {
                    { 0x25A0, 0x25FF },  // Geometric shapes
                    { 0x2580, 0x259F },  // Block elements
                    { 0x2500, 0x257F },  // Box drawing
                    { 0x2800, 0x28FF },  // Braille
            }),
            new Category("♪", "music", new int[][] {
                    { 0x2669, 0x266F },  // notes and accidentals
                    { 0x2654, 0x2667 },  // chess pieces and card suits
                    { 0x2680, 0x2685 },  // dice
                    { 0x1D100, 0x1D1FF }, // Musical Symbols
                    { 0x1F0A0, 0x1F0FF }, // playing cards
                    { 0x1F000, 0x1F09F }, // mahjong and domino
            }),
            new Category("∞", "math", new int[][] {
                    { 0x2200, 0x22FF },  // Math Operators
                    { 0x2A00, 0x2AFF },  // Supplemental Math Operators
                    { 0x2150, 0x218F },  // Number Forms
                    { 0x2070, 0x209F },  // super and subscripts
                    { 0x20A0, 0x20CF },  // currency symbols
                    { 0x00A1, 0x00BF },  // punctuation symbols
                    { 0x00D7, 0x00D7 }, { 0x00F7, 0x00F7 },  // × ÷
                    { 0x2010, 0x205E },  // dashes and general punctuation
            }),
            new Category("Ω", "latin_greek", new int[][] {
                    { 0x0370, 0x03FF },  // Greek
                    { 0x00C0, 0x00D6 }, { 0x00D8, 0x00F6 }, { 0x00F8, 0x024F },  // accented Latin
                    { 0x0250, 0x02AF },  // IPA
                    { 0x1E00, 0x1EFF },  // accented Latin extended
            }),
            new Category("Я", "alphabets", new int[][] {
                    { 0x0400, 0x04FF },  // Cyrillic
                    { 0x0530, 0x058F },  // Armenian
                    { 0x0590, 0x05FF },  // Hebrew
                    { 0x0600, 0x06FF },  // Arabic
                    { 0x0E00, 0x0E7F },  // Thai
                    { 0x10A0, 0x10FF },  // Georgian
                    { 0x16A0, 0x16FF },  // Runic
                    { 0x3040, 0x30FF },  // Hiragana and Katakana
            }),
            new Category("☺", "faces", new int[][] {
                    { 0x2639, 0x263C },  // ☹ ☺ ☻ ☼
                    { 0x1F600, 0x1F64F },
                    { 0x1F300, 0x1F5FF },
                    { 0x1F680, 0x1F6FF },
                    { 0x1F900, 0x1F9FF },
            })
    );

    /**
     * Filled lazily per category index on the first call and kept for the life of the class.
     */
    private static final Map<Integer, List<String>> CACHE = new HashMap<>();

    private Symbols() {}

    /** One category's glyphs, in range order; {@code hasGlyph} tells whether the renderer can draw a codepoint. */
    public static List<String> category(int index, IntPredicate hasGlyph) {
        return CACHE.computeIfAbsent(index, i -> {
            var out = new ArrayList<String>();

            for (var range : CATEGORIES.get(i).ranges()) {
                for (var cp = range[0]; cp <= range[1]; cp++) {
                    if (usable(cp, hasGlyph)) {
                        out.add(Character.toString(cp));
                    }
                }
            }

            return out;
        });
    }

    /** Symbols whose Unicode name contains every query word, in category order, at most {@code limit} of them. */
    public static List<String> search(String query, IntPredicate hasGlyph, int limit) {
        // Character.getName gives upper-case names, so the query is upper-cased with ROOT to match
        // in any locale.
        var words = query.toUpperCase(Locale.ROOT).trim().split("\\s+");
        var out = new ArrayList<String>();

        // Without this check a blank query splits to one empty word, which every name contains, so
        // everything would match.
        if (query.isBlank()) {
            return out;
        }

        // The size test stops later categories once the limit is hit. The inner break only leaves
        // the current one.
        for (var i = 0; i < CATEGORIES.size() && out.size() < limit; i++) {
            for (var symbol : category(i, hasGlyph)) {
                var name = Character.getName(symbol.codePointAt(0));

                if (name == null || !containsAll(name, words)) {
                    continue;
                }

                // Overlapping ranges can yield the same glyph twice, so it is listed only once, at
                // its first category.
                if (!out.contains(symbol)) {
                    out.add(symbol);

                    if (out.size() >= limit) {
                        break;
                    }
                }
            }
        }

        return out;
    }

    private static boolean containsAll(String name, String[] words) {
        for (var word : words) {
            if (!name.contains(word)) {
                return false;
            }
        }

        return true;
    }

    static boolean usable(int cp, IntPredicate hasGlyph) {
        // § would start a format code.
        if (!Character.isDefined(cp) || Character.isISOControl(cp) || cp == '§') {
            return false;
        }

        return switch (Character.getType(cp)) {
            case Character.UNASSIGNED, Character.NON_SPACING_MARK, Character.ENCLOSING_MARK,
                 Character.COMBINING_SPACING_MARK, Character.FORMAT, Character.SPACE_SEPARATOR,
                 Character.LINE_SEPARATOR, Character.PARAGRAPH_SEPARATOR -> false;  // marks, separators and format characters show nothing on their own
            // The renderer is asked last, only for codepoints that could show on their own.
            default -> hasGlyph.test(cp);
        };
    }

    /** The Unicode name with each word capitalised, for the tooltip. */
    public static String name(String symbol) {
        // Only the first codepoint is named, and anything after it is ignored.
        var cp = symbol.codePointAt(0);
        var name = Character.getName(cp);

        if (name == null) {
            return "";
        }

        var out = new StringBuilder(name.length());
        var start = true;

        for (var c : name.toCharArray()) {
            out.append(start ? c : Character.toLowerCase(c));
            // The first letter of each word, and each part after a hyphen, keeps its case. "BLACK
            // STAR" becomes "Black Star" and "LEFT-POINTING" becomes "Left-Pointing".
            start = c == ' ' || c == '-';
        }

        return out.toString();
    }

    public static String codePoint(String symbol) {
        // At least four hex digits, such as "U+2605". Supplementary codepoints show in full, such
        // as "U+1F600".
        return String.format(Locale.ROOT, "U+%04X", symbol.codePointAt(0));
    }
}
