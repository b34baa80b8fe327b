/*
 * Converts a book between its page form, which carries formatting codes, and Markdown text, in
 * both directions. Writing decodes the pages and groups them into chunks by page break kind. It
 * then renders each chunk line by line, turning active styles into nested Markdown markers and
 * escaping characters Markdown would read as syntax. Reading normalizes line endings and takes
 * title and author from a leading front matter block. It then walks the block structure (fences,
 * HTML comments, rules, headings and paragraphs), sending paragraph and heading text through an
 * inline parser that pairs emphasis delimiters and emits formatting codes per character.
 */
package scribe.client.io;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jspecify.annotations.Nullable;

import scribe.client.text.Chapters;
import scribe.client.text.FormatCodes;
import scribe.client.text.PageBreaks;
import scribe.client.text.PageCodec;

/**
 * The Markdown file format: an optional front matter block of {@code title:} and
 * {@code author:} fields, headings for chapters and horizontal rules between
 * chunks of pages. {@code **strong**}, {@code *emphasis*}, {@code ~~strike~~} and
 * {@code <u>under</u>} carry the styles.
 */
public final class MarkdownBooks {
    /**
     * Holds only static members, so it is never instantiated.
     */
    private MarkdownBooks() {}

    /**
     * Serializes a book to Markdown: front matter (title and author, when set),
     * then each chunk of pages, joined with horizontal rules.
     */
    public static String write(BookFile book) {
        StringBuilder out = new StringBuilder();
        // Title and author lose their formatting codes and surrounding whitespace first, so a
        // value made only of codes or spaces counts as unset and writes no field.
        String title = book.title()
                .map(FormatCodes::strip).map(String::strip)
                .orElse("");
        String author = book.author()
                .map(FormatCodes::strip).map(String::strip)
                .orElse("");
        // Front matter appears only when at least one field is left; with neither, the output
        // starts directly with the first chunk.
        if (!title.isEmpty() || !author.isEmpty()) {
            out.append("---\n");
            if (!title.isEmpty()) out.append("title: ").append(quoted(title)).append('\n');
            if (!author.isEmpty()) out.append("author: ").append(quoted(author)).append('\n');
            out.append("---\n\n");
        }

        // Pages are decoded first; chunks() then merges soft-broken pages, so each chunk becomes
        // one Markdown section.
        List<String> chunks = chunks(PageCodec.decodeBook(book.pages()));
        for (int i = 0; i < chunks.size(); i++) {
            // Chunks are separated by a blank line, a rule and another blank line; read() turns
            // that whole group back into a single '---' line.
            if (i > 0) out.append("\n\n---\n\n");
            out.append(chunk(chunks.get(i)));
        }

        while (!out.isEmpty() && out.charAt(out.length() - 1) == '\n') out.setLength(out.length() - 1);
        // The loop above trims every trailing newline, so the result ends in exactly one; a book
        // with no title, author or pages gives just "\n".
        return out.append('\n').toString();
    }

    /**
     * Backslashes are escaped before quotes; the other order would double the backslashes added
     * for quotes. Example: say "hi" becomes "say \"hi\"", which unquote() reverses.
     */
    private static String quoted(String value) {
        return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    /**
     * Splits the decoded pages into chunks: a hard boundary starts a new chunk,
     * soft boundaries glue the next page on. Contents pages are left out, though
     * they still count as the previous page.
     */
    static List<String> chunks(List<String> pages) {
        List<String> chunks = new ArrayList<>();
        // current stays null until the first page that is not a contents page, so a book made only
        // of contents pages yields no chunks at all.
        StringBuilder current = null;
        // previousText stays null until any page, contents included, has been seen, so the first
        // page of the book always starts a chunk as a hard boundary.
        String previousText = null;
        for (String page : pages) {
            String text = PageBreaks.text(page);
            // Contents pages are not kept but are recorded as previousText, so the break kind of
            // the page after them is judged against them.
            if (Chapters.isContentsPage(text)) {
                previousText = text;
                continue;
            }
            PageBreaks.Kind kind = previousText == null
                    ? PageBreaks.Kind.HARD
                    : PageBreaks.between(previousText, page);
            // A hard break, or the first kept page, closes the chunk being built and starts a new
            // one; otherwise the page is appended after the joiner its break kind supplies.
            if (current == null || kind == PageBreaks.Kind.HARD) {
                if (current != null) chunks.add(current.toString());
                current = new StringBuilder(text);
            } else {
                current.append(kind.joiner()).append(text);
            }
            previousText = text;
        }
        // The last chunk is added here, since inside the loop only a later hard break adds one.
        if (current != null) chunks.add(current.toString());
        return chunks;
    }

    /** Serializes one chunk to Markdown, carrying the style state across lines. */
    static String chunk(String text) {
        // The limit -1 keeps trailing empty strings, so a chunk ending in a newline keeps its
        // empty last line: "a\n" gives two lines.
        String[] lines = text.split("\n", -1);
        StringBuilder out = new StringBuilder();
        // Styles carry from one line to the next: line() returns the state at the end of each line
        // and that state seeds the following line.
        FormatCodes.State state = FormatCodes.State.EMPTY;
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i];
            // A chapter line becomes a heading.
            boolean chapter = Chapters.hasMark(line, 0, line.length());
            StringBuilder markdown = new StringBuilder();
            // Chapter lines get lineStart false, which skips escapeFirst and the ordered-list
            // delimiter escape, since their text is placed after a '# ' prefix.
            state = line(line, state, !chapter, markdown);
            // Lines with only formatting codes count as empty.
            String written = markdown.toString();
            boolean hasText = !written.isBlank();
            // A heading is stripped of surrounding whitespace; a chapter line with no visible text
            // is written without the prefix.
            if (chapter && hasText) written = "# " + written.strip();
            out.append(written);
            if (i < lines.length - 1) {
                /*
                 * Consecutive text lines get a Markdown hard break (two trailing
                 * spaces); empty lines and chapter lines don't need one.
                 */
                String next = lines[i + 1];
                // The next line is judged on its raw text with codes stripped, this one on its
                // rendered Markdown; both treat a line of only codes as empty.
                boolean nextHasText = !FormatCodes.strip(next).isBlank();
                // Example: lines "a" and "b" become "a  \nb", while "a" followed by an empty line
                // or by a chapter line gets only "\n".
                if (hasText && !chapter && nextHasText && !Chapters.hasMark(next, 0, next.length())) {
                    out.append("  ");
                }
                out.append('\n');
            }
        }
        return out.toString();
    }

    /** Returns the style state at line end; styles run inside each line. */
    private static FormatCodes.State line(
        String line, FormatCodes.State start, boolean lineStart, StringBuilder out
    ) {
        // The visible characters of the line, each with the styles Markdown can express.
        StringBuilder chars = new StringBuilder();
        // styles holds one bit mask per entry of chars, taken from the state at the moment that
        // character was read.
        List<Integer> styles = new ArrayList<>();
        FormatCodes.State state = start;
        for (int i = 0; i < line.length(); ) {
            char c = line.charAt(i);
            // A formatting pair spans two characters: the code after the opener is applied to the
            // state and neither is output. A pair cut off at line end changes nothing.
            if (FormatCodes.startsPair(line, i)) {
                if (i + 1 < line.length()) state = state.apply(line.charAt(i + 1));
                i += 2;
                continue;
            }
            chars.append(c);
            styles.add(markdownStyles(state));
            i++;
        }
        // Whitespace keeps only the styles shared by its nearest non-space neighbours.
        int n = chars.length();
        // Example: in a bold "a", a space, then a plain "b", the space gets bold & 0 = 0, so the
        // bold markers close before the space. Leading or trailing whitespace has a missing
        // neighbour counted as 0 and loses every style.
        for (int i = 0; i < n; i++) {
            if (Character.isWhitespace(chars.charAt(i))) {
                int before = 0;
                for (int j = i - 1; j >= 0; j--) {
                    if (!Character.isWhitespace(chars.charAt(j))) {
                        before = styles.get(j);
                        break;
                    }
                }
                int after = 0;
                for (int j = i + 1; j < n; j++) {
                    if (!Character.isWhitespace(chars.charAt(j))) {
                        after = styles.get(j);
                        break;
                    }
                }
                styles.set(i, before & after);
            }
        }

        // Four or more leading spaces would make an indented code block, so they
        // are written as &nbsp;.
        int leadingSpaces = 0;
        while (leadingSpaces < n && chars.charAt(leadingSpaces) == ' ') leadingSpaces++;
        // A line made only of spaces is not treated this way. "    x" becomes four "&nbsp;"
        // followed by "x".
        boolean indent = leadingSpaces >= 4 && leadingSpaces < n;
        // "12." or "3)" at line start would open a list; the delimiter gets escaped.
        int orderedDot = -1;
        // ORDERED is matched from the first non-space and must be followed by a space or the line
        // end, as in "12. x" or "3)"; orderedDot then points at the '.' or ')'.
        if (lineStart) {
            var ordered = ORDERED.matcher(chars).region(leadingSpaces, n);
            if (ordered.lookingAt() && (ordered.end() >= n || chars.charAt(ordered.end()) == ' ')) {
                orderedDot = ordered.end() - 1;
            }
        }

        // open is a stack of the markers written so far; they must close from the top so the
        // Markdown stays properly nested.
        List<Character> open = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            int wanted = styles.get(i);
            // Markers close and open only as far as this character needs.
            int cut = open.size();
            // The lowest open marker this character no longer wants is found; it and every marker
            // opened after it close, and wanted ones reopen below. Example: open strike then bold,
            // wanted bold only: cut is 0, so "**~~" closes both and "**" reopens bold.
            for (int j = 0; j < open.size(); j++) {
                if ((wanted & bit(open.get(j))) == 0) {
                    cut = j;
                    break;
                }
            }
            for (int j = open.size() - 1; j >= cut; j--) out.append(close(open.remove(j)));
            // New markers open in STYLES order, underline first, so underline ends up outermost
            // when several open at the same character.
            for (char style : STYLES) {
                if ((wanted & bit(style)) != 0 && !open.contains(style)) {
                    out.append(open(style));
                    open.add(style);
                }
            }
            char c = chars.charAt(i);
            // Leading spaces are never escaped; the first visible character goes through
            // escapeFirst when this is a line start, and orderedDot can only lie after it.
            if (i < leadingSpaces) {
                out.append(indent ? "&nbsp;" : " ");
            } else if (lineStart && i == leadingSpaces) {
                out.append(escapeFirst(chars, i));
            } else if (i == orderedDot) {
                out.append('\\').append(c);
            } else {
                out.append(escape(chars, i));
            }
        }
        // All open markers close at line end, innermost first, so Markdown styles never cross a
        // line; the returned state still holds them, and the next line reopens them.
        for (int j = open.size() - 1; j >= 0; j--) out.append(close(open.get(j)));
        return state;
    }

    /**
     * Only the four styles in STYLES make it into the mask; any other code in the state is not
     * expressed in Markdown.
     */
    private static int markdownStyles(FormatCodes.State state) {
        int bits = 0;
        for (char style : STYLES) if (state.has(style)) bits |= bit(style);
        return bits;
    }

    private static int bit(char style) {
        // Each style's bit is its index in "klmno": BOLD 'l' is bit 1, STRIKE 'm' bit 2, UNDERLINE
        // 'n' bit 3, ITALIC 'o' bit 4. inline() passes masks in this layout to FormatCodes.State.
        return 1 << "klmno".indexOf(style); // index over the whole state
    }

    private static String open(char style) {
        return switch (style) {
            case UNDERLINE -> "<u>";
            case BOLD -> "**";
            case ITALIC -> "*";
            case STRIKE -> "~~";
            default -> "*";
        };
    }

    /**
     * Bold, italic and strike close with the same marker that opens them; underline alone needs a
     * separate closing tag.
     */
    private static String close(char style) {
        return style == UNDERLINE ? "</u>" : open(style);
    }

    /** Returns the character escaped, when it would otherwise open a Markdown node. */
    private static String escape(CharSequence chars, int i) {
        // These escapes apply anywhere in a line: characters that could start emphasis, code,
        // links, HTML or another escape get a backslash.
        char c = chars.charAt(i);
        return switch (c) {
            case '*', '_', '~', '`', '[', ']', '<', '\\' -> "\\" + c;
            // Only an ampersand that would start an entity needs escaping.
            case '&' -> ENTITY.matcher(chars).region(i, chars.length()).lookingAt() ? "\\&" : "&";
            default -> String.valueOf(c);
        };
    }

    /** As {@link #escape}, adding the line starts Markdown gives a meaning to. */
    private static String escapeFirst(CharSequence chars, int i) {
        char c = chars.charAt(i);
        int n = chars.length();
        // rest is the line from this character on, stripped, used to detect rules and setext
        // underlines that fill the remainder of the line.
        String rest = chars.subSequence(i, n).toString().strip();
        // The line end counts as a space here, so a lone '-' or '+' is escaped as well.
        boolean spaceAfter = i + 1 >= n || chars.charAt(i + 1) == ' ' || chars.charAt(i + 1) == '\t';
        boolean needs = switch (c) {
            // Examples: "### x" and a lone "#" are escaped; "#x" and a run of seven hashes are
            // not.
            case '#' -> { // a heading: up to six hashes and a space behind
                int run = 1;
                while (i + run < n && chars.charAt(i + run) == '#') run++;
                yield run <= 6 && (i + run >= n || chars.charAt(i + run) == ' ' || chars.charAt(i + run) == '\t');
            }
            case '-' ->
                     // a list bullet, or a rule of three or more
                spaceAfter || rest.chars().allMatch(ch -> ch == c || ch == ' ' || ch == '\t');
            case '+' -> spaceAfter;
            // An '=' is escaped only when the rest of the line is all '=' and blanks, the shape
            // that read() turns into a heading under paragraph text.
            case '=' -> rest.chars().allMatch(ch -> ch == '=' || ch == ' ' || ch == '\t');
            case '>' -> true; // a block quote
            default -> false;
        };
        // Without a block rule, the character still gets the inline escapes, so a leading '*' or
        // '[' is covered.
        return needs ? "\\" + c : escape(chars, i);
    }

    // ---- reading -------------------------------------------------------

    /**
     * The result of reading a Markdown file: the front matter title and author,
     * and the page text with formatting codes.
     */
    public record Parsed(@Nullable String title, @Nullable String author, String text) {}

    /**
     * Example: " title :  My Book " captures key "title" and value "My Book"; the key must start
     * with a letter.
     */
    private static final Pattern FRONT_FIELD = Pattern.compile("^\\s*([A-Za-z][A-Za-z0-9_-]*)\\s*:\\s*(.*?)\\s*$");
    /**
     * Three or more of the same '*', '-' or '_', optionally separated by blanks, after at most
     * three leading spaces.
     */
    private static final Pattern THEMATIC = Pattern.compile("^ {0,3}(?:(?:\\*[ \\t]*){3,}|(?:-[ \\t]*){3,}|(?:_[ \\t]*){3,})$");
    /**
     * Group 2 is absent for a bare "##"; a closing run of hashes after a blank is dropped, so "##
     * Title ##" gives "Title".
     */
    private static final Pattern ATX = Pattern.compile("^ {0,3}(#{1,6})(?:[ \\t]+(.*?))?(?:[ \\t]+#+)?[ \\t]*$");
    private static final Pattern SETEXT_EQ = Pattern.compile("^ {0,3}=+[ \\t]*$");
    /**
     * Group 1 is the opening run of at least three backticks or tildes; the rest of the line is
     * ignored.
     */
    private static final Pattern FENCE = Pattern.compile("^ {0,3}(`{3,}|~{3,}).*$");
    private static final Pattern ORDERED = Pattern.compile("^(\\d{1,9})([.)])");
    /**
     * The pattern checks only the shape of a reference; decodeEntity decides whether the name or
     * number is accepted.
     */
    private static final Pattern ENTITY = Pattern.compile("&(?:#[0-9]{1,7}|#[xX][0-9a-fA-F]{1,6}|[A-Za-z][A-Za-z0-9]{1,31});");

    public static Parsed read(String markdown) {
        // Every CRLF and lone CR becomes LF, and a leading byte order mark is removed before the
        // text is split.
        String s = markdown.replace("\r\n", "\n").replace('\r', '\n');
        if (s.startsWith("\uFEFF")) s = s.substring(1);
        List<String> lines = new ArrayList<>(List.of(s.split("\n", -1)));
        // Removing the empty element left by a final newline makes "a\n" read as one line, while
        // "a\n\n" still keeps one blank line.
        if (!lines.isEmpty() && lines.getLast().isEmpty()) lines.removeLast();

        String title = null;
        String author = null;
        int start = 0;
        // Front matter only when closed within the first 60 lines and made of
        // fields alone; otherwise the opening line is read as a thematic break.
        if (lines.size() > 1 && lines.getFirst().strip().equals("---")) {
            // end stays -1 when the scan meets a non-field line, runs out of lines or reaches
            // index 60; then nothing is taken and start stays 0.
            int end = -1;
            for (int i = 1; i < lines.size() && i < 60; i++) {
                String l = lines.get(i).strip();
                if (l.equals("---") || l.equals("...")) {
                    end = i;
                    break;
                }
                // Blank lines are allowed inside the block; any other line that is not a key and
                // value stops the scan.
                if (!l.isEmpty() && !FRONT_FIELD.matcher(lines.get(i)).matches()) break;
            }
            if (end > 0) {
                for (int i = 1; i < end; i++) {
                    Matcher field = FRONT_FIELD.matcher(lines.get(i));
                    if (!field.matches()) continue;
                    // Keys compare case-insensitively; unknown keys are ignored, and a repeated
                    // title or author keeps its last value.
                    String key = field.group(1).toLowerCase(java.util.Locale.ROOT);
                    String value = unquote(field.group(2));
                    if (key.equals("title")) title = value;
                    else if (key.equals("author")) author = value;
                }
                // Reading resumes after the closing line and skips one blank line, the one write()
                // puts after front matter.
                start = end + 1;
                if (start < lines.size() && lines.get(start).isBlank()) start++;
            }
        }

        // Block structure, line by line; paragraph text goes through inline().
        List<String> out = new ArrayList<>();
        // paragraph collects text lines until a block boundary; flush() parses them together, so
        // emphasis and links can span lines.
        List<String> paragraph = new ArrayList<>();
        // fence holds the opening run while inside a fenced block and is null otherwise; comment
        // stays true while an HTML comment is open at a line end.
        String fence = null;
        boolean comment = false;
        for (int i = start; i < lines.size(); i++) {
            String line = lines.get(i);
            if (fence != null) {
                // Inside a fence, lines are kept as they are.
                char fenceChar = fence.charAt(0);
                // Only a line consisting solely of the fence character and starting with the
                // opening run closes it, so "````" closes "```" but "``" does not. The fence lines
                // themselves are dropped, and an unclosed fence keeps the rest of the input
                // verbatim.
                if (line.strip().startsWith(fence) && line.strip().chars().allMatch(ch -> ch == fenceChar)) {
                    fence = null;
                } else {
                    out.add(line);
                }
                continue;
            }
            // HTML comments are dropped, also across lines; only the text outside
            // them stays.
            if (comment || line.contains("<!--")) {
                // Example: "a <!-- b --> c" keeps "a  c". A line that is blank after removal is
                // skipped entirely, so it neither ends a paragraph nor adds an empty line.
                StringBuilder kept = new StringBuilder();
                int pos = 0;
                while (pos < line.length()) {
                    if (comment) {
                        int close = line.indexOf("-->", pos);
                        if (close < 0) break;
                        comment = false;
                        pos = close + 3;
                    } else {
                        // An opener after an odd run of backslashes is passed over and stays as
                        // text.
                        int open = line.indexOf("<!--", pos);
                        while (open >= 0 && escaped(line, open)) open = line.indexOf("<!--", open + 1);
                        if (open < 0) {
                            kept.append(line, pos, line.length());
                            break;
                        }
                        kept.append(line, pos, open);
                        comment = true;
                        pos = open + 4;
                    }
                }
                if (kept.toString().isBlank()) continue;
                line = kept.toString();
            }
            // The text left after comment removal is what gets tested for fences, blanks, rules
            // and headings.
            Matcher fenceStart = FENCE.matcher(line);
            if (fenceStart.matches()) {
                flush(paragraph, out);
                fence = fenceStart.group(1);
            } else if (line.isBlank()) {
                flush(paragraph, out);
                // Each blank line is kept as one empty output line, after the paragraph before it
                // is flushed.
                out.add("");
            } else if (THEMATIC.matcher(line).matches()) {
                // Rules are checked before headings, so a '---' line under paragraph text is a
                // rule here, never a heading; only '=' underlines make setext headings.
                flush(paragraph, out);
                // The rule takes the place of the blank lines around it.
                if (!out.isEmpty() && out.getLast().isEmpty()) out.removeLast();
                out.add("---");
                // The blank line after the rule is consumed too, so the blank, rule and blank that
                // write() puts between chunks read back as a single '---'.
                if (i + 1 < lines.size() && lines.get(i + 1).isBlank()) i++;
            } else {
                Matcher heading = ATX.matcher(line);
                if (heading.matches()) {
                    flush(paragraph, out);
                    // Heading text is parsed inline on its own and gets the "§#" prefix, as setext
                    // headings do below.
                    String text = heading.group(2) == null ? "" : inline(heading.group(2));
                    // A heading without text becomes an empty line.
                    out.add(FormatCodes.strip(text).isBlank() ? "" : "§#" + text);
                } else if (!paragraph.isEmpty() && SETEXT_EQ.matcher(line).matches()) {
                    // Only the last paragraph line becomes the heading; earlier lines are flushed
                    // as a paragraph first. In "a\nb\n===", "a" stays text and "b" becomes the
                    // heading.
                    String last = paragraph.removeLast();
                    flush(paragraph, out);
                    out.add("§#" + inline(last.strip()));
                } else {
                    paragraph.add(withoutBlockMarks(line));
                }
            }
        }
        // A paragraph still open at the end is flushed; output lines are joined with "\n" without
        // a trailing newline.
        flush(paragraph, out);
        return new Parsed(title, author, String.join("\n", out));
    }

    /** Whether the character at {@code i} follows an odd run of backslashes, so that one escapes it. */
    private static boolean escaped(String s, int i) {
        // Backslashes are counted leftward from i - 1. Two before i form an escaped backslash,
        // giving false; three give true. At i = 0 the count is zero.
        int slashes = 0;
        while (i - slashes > 0 && s.charAt(i - slashes - 1) == '\\') slashes++;
        return slashes % 2 == 1;
    }

    /**
     * Double-quoted values lose the quotes and take the character after each backslash literally,
     * reversing quoted(); a backslash just before the closing quote is kept. Single-quoted values
     * turn '' into '. Anything else is only stripped.
     */
    private static String unquote(String value) {
        String v = value.strip();
        if (v.length() >= 2 && v.startsWith("\"") && v.endsWith("\"")) {
            StringBuilder out = new StringBuilder();
            for (int i = 1; i < v.length() - 1; i++) {
                char c = v.charAt(i);
                if (c == '\\' && i + 1 < v.length() - 1) {
                    out.append(v.charAt(++i));
                } else {
                    out.append(c);
                }
            }
            return out.toString();
        }
        if (v.length() >= 2 && v.startsWith("'") && v.endsWith("'")) {
            return v.substring(1, v.length() - 1).replace("''", "'");
        }
        return v;
    }

    /** Drops block quote markers and the hard break marks at line end. */
    private static String withoutBlockMarks(String line) {
        // Each pass removes one '>' after at most three spaces, plus one following space, so "> >
        // x" loses both markers and becomes "x".
        String l = line;
        while (true) {
            int i = 0;
            while (i < l.length() && i < 3 && l.charAt(i) == ' ') i++;
            if (i < l.length() && l.charAt(i) == '>') {
                l = l.substring(i + 1);
                if (l.startsWith(" ")) l = l.substring(1);
            } else {
                break;
            }
        }
        // Trailing spaces and an unescaped trailing backslash go; the line break
        // is kept anyway.
        int end = l.length();
        while (end > 0 && (l.charAt(end - 1) == ' ' || l.charAt(end - 1) == '\t')) end--;
        // Example: "a\" loses its backslash, while "a\\" keeps both, since the pair is an escaped
        // backslash.
        if (escaped(l, end)) end--;
        return l.substring(0, end);
    }

    private static void flush(List<String> paragraph, List<String> out) {
        if (paragraph.isEmpty()) return;
        // The lines are joined and parsed as one text, then split back into output lines at the
        // newlines inline() writes.
        String text = inline(String.join("\n", paragraph));
        out.addAll(java.util.List.of(text.split("\n", -1)));
        paragraph.clear();
    }

    private static final char UNDERLINE = 'n';
    private static final char BOLD = 'l';
    private static final char ITALIC = 'o';
    private static final char STRIKE = 'm';
    /**
     * STYLES fixes which styles Markdown can express and the order in which their markers open
     * when writing.
     */
    private static final char[] STYLES = {UNDERLINE, STRIKE, BOLD, ITALIC};
    private static final int TEXT = 0, DELIMITER = 1, TAG = 2;

    /** A piece of inline text: a character, a run of emphasis delimiters, or a style tag. */
    private static final class Node {
        final int kind;
        final char c;
        /**
         * count is how many delimiter characters are still unmatched; original keeps the run
         * length for the multiple-of-three check in emphasis().
         */
        int count;
        final int original;
        boolean canOpen;
        boolean canClose;
        /**
         * active starts true only for delimiters and turns false once a delimiter can no longer
         * take part in a pair.
         */
        boolean active;
        /**
         * Used only by TAG nodes: the style bit, and whether the tag opens or closes it.
         */
        final int tagBit;
        final boolean tagOn;

        Node(int kind, char c, int count, int tagBit, boolean tagOn) {
            this.kind = kind;
            this.c = c;
            this.count = count;
            this.original = count;
            this.tagBit = tagBit;
            this.tagOn = tagOn;
            this.active = kind == DELIMITER;
        }

        static Node text(char c) {
            return new Node(TEXT, c, 1, 0, false);
        }
    }

    /**
     * A matched emphasis pair: the nodes strictly between indexes from and to get the style bit.
     */
    private record Span(int from, int to, int bit) {}

    static String inline(String source) {
        // parse() builds the nodes; emphasis() pairs delimiters into spans and lowers their
        // counts, and the counts left over are written below as literal text.
        var nodes = parse(source);
        var spans = emphasis(nodes);

        StringBuilder out = new StringBuilder();
        FormatCodes.State state = FormatCodes.State.EMPTY;
        // tagDepth counts open HTML style tags per bit index; a closing tag with no opener is
        // clamped at zero rather than going negative.
        int[] tagDepth = new int["klmno".length()];
        for (int k = 0; k < nodes.size(); k++) {
            Node node = nodes.get(k);
            if (node.kind == TAG) {
                int index = Integer.numberOfTrailingZeros(node.tagBit);
                tagDepth[index] = Math.max(0, tagDepth[index] + (node.tagOn ? 1 : -1));
                continue;
            }
            int bits = 0;
            // A node is styled by every span that encloses it and every tag with depth above zero.
            // Example: in "**a**" the span runs from node 0 to node 2, so only "a" at 1 is bold.
            for (Span s : spans) if (s.from < k && k < s.to) bits |= s.bit;
            for (int i = 0; i < tagDepth.length; i++) if (tagDepth[i] > 0) bits |= 1 << i;

            // Delimiters write only their unmatched count, so "***a**" leaves one '*' as plain
            // text before a bold "a".
            String text = node.kind == DELIMITER
                    ? String.valueOf(node.c).repeat(node.count)
                    : String.valueOf(node.c);
            for (int i = 0; i < text.length(); i++) {
                char c = text.charAt(i);
                // A newline resets the style.
                if (c == '\n') {
                    if (!state.isEmpty()) {
                        out.append('§').append('r');
                        state = FormatCodes.State.EMPTY;
                    }
                    out.append('\n');
                    continue;
                }
                // Each character names its full wanted style; the codes returned by
                // FormatCodes.transition are written before it.
                FormatCodes.State wanted = new FormatCodes.State('\0', bits);
                out.append(FormatCodes.transition(state, wanted));
                state = wanted;
                out.append(c);
            }
        }
        // Text that ends styled gets a closing "§r", like the reset written before each newline.
        if (!state.isEmpty()) out.append('§').append('r');
        return out.toString();
    }

    private static List<Node> parse(String s) {
        List<Node> nodes = new ArrayList<>();
        // skips holds start and end pairs: when i reaches a start it jumps to the end. Links use
        // this to drop everything from the closing bracket through the target while their text is
        // parsed normally.
        List<int[]> skips = new ArrayList<>();
        for (int i = 0; i < s.length(); ) {
            for (int k = skips.size() - 1; k >= 0; k--) {
                if (skips.get(k)[0] == i) {
                    i = skips.get(k)[1];
                    skips.remove(k);
                }
            }
            if (i >= s.length()) break;

            char c = s.charAt(i);

            // A backslash escapes only ASCII punctuation, and the escaped character becomes plain
            // text that cannot open emphasis or a tag; before any other character the backslash is
            // kept.
            if (c == '\\' && i + 1 < s.length() && isAsciiPunctuation(s.charAt(i + 1))) {
                nodes.add(Node.text(s.charAt(i + 1)));
                i += 2;
                continue;
            }

            // Code spans are kept verbatim rather than styled.
            if (c == '`') {
                // The closing run must have exactly the opening length: "``a`b``" closes at the
                // double run and keeps "a`b".
                int run = runLength(s, i, '`');
                int close = s.indexOf("`".repeat(run), i + run);
                while (close >= 0 && runLength(s, close, '`') != run) {
                    close = s.indexOf("`".repeat(run), close + runLength(s, close, '`'));
                }
                if (close >= 0) {
                    String code = s.substring(i + run, close);
                    // One space is removed from each side when both are present and the content is
                    // not all spaces, so "`` `x` ``" keeps "`x`".
                    if (code.length() >= 2 && code.startsWith(" ") && code.endsWith(" ") && !code.isBlank()) {
                        code = code.substring(1, code.length() - 1);
                    }
                    for (char ch : code.toCharArray()) nodes.add(Node.text(ch)); // verbatim
                    i = close + run;
                    continue;
                }
                // An unmatched run stays as literal backticks.
                for (int k = 0; k < run; k++) nodes.add(Node.text('`'));
                i += run;
                continue;
            }

            // Links and images: only the text inside the brackets survives.
            if ((c == '[') || (c == '!' && i + 1 < s.length() && s.charAt(i + 1) == '[')) {
                // For an image the '!' is dropped along with the brackets. Only the opening
                // bracket is skipped here; the rest goes through skips. Example: "[see *this*](u)"
                // yields "see " and an italic "this".
                int open = (c == '!') ? i + 1 : i;
                var link = link(s, open);
                if (link != null) {
                    skips.add(new int[]{link[0], link[1]});
                    i = open + 1;
                    continue;
                }
            }

            // Autolinks stay as text; style tags and <br> are read, other tags dropped.
            if (c == '<') {
                int close = s.indexOf('>', i + 1);
                if (close > i) {
                    String inside = s.substring(i + 1, close);
                    String tag = inside.strip().toLowerCase(Locale.ROOT);
                    // Autolinks starting with http, https or mailto keep their address as text,
                    // without the angle brackets.
                    if (inside.matches("(?i)(https?://|mailto:)[^\\s<>]*")) {
                        for (char ch : inside.toCharArray()) nodes.add(Node.text(ch));
                        i = close + 1;
                        continue;
                    }
                    // Anything shaped like an opening, closing or self-closing tag is consumed.
                    // Only b/strong, i/em, s/del/strike and u/ins become style nodes, and br
                    // becomes a newline; the others vanish.
                    if (inside.matches("/?[A-Za-z][A-Za-z0-9]*(\\s[^<>]*)?/?")) {
                        boolean on = !tag.startsWith("/");
                        // Example: "</Strong >" gives tag "/strong", on false and name "strong".
                        String name = tag.replaceFirst("^/", "").replaceFirst("[\\s/].*$", "");
                        int bit = switch (name) {
                            case "b", "strong" -> bit(BOLD);
                            case "i", "em" -> bit(ITALIC);
                            case "s", "del", "strike" -> bit(STRIKE);
                            case "u", "ins" -> bit(UNDERLINE);
                            default -> 0;
                        };
                        if (name.equals("br")) {
                            // <br> is a line break.
                            nodes.add(Node.text('\n'));
                        } else if (bit != 0 && !tag.endsWith("/")) {
                            // Self-closing style tags change nothing.
                            nodes.add(new Node(TAG, '<', 0, bit, on));
                        }
                        i = close + 1;
                        continue;
                    }
                }
            }

            // Known entities and numeric references become their characters.
            if (c == '&') {
                // References of the right shape with an unknown name, a zero or an invalid code
                // point fall through and stay literal text.
                var m = ENTITY.matcher(s).region(i, s.length());
                if (m.lookingAt()) {
                    String decoded = decodeEntity(m.group());
                    if (decoded != null) {
                        for (char ch : decoded.toCharArray()) nodes.add(Node.text(ch));
                        i = m.end();
                        continue;
                    }
                }
            }

            // left means the character after the run is not whitespace, right that the one before
            // is not; the text edges count as whitespace through '\n'.
            if (c == '*' || c == '_' || c == '~') {
                int run = runLength(s, i, c);
                Node delimiter = new Node(DELIMITER, c, run, 0, false);
                char before = i == 0 ? '\n' : s.charAt(i - 1);
                char after = i + run >= s.length() ? '\n' : s.charAt(i + run);
                boolean left = !Character.isWhitespace(after);
                boolean right = !Character.isWhitespace(before);
                if (c == '_') {
                    // '_' opens inside a word only after punctuation and closes inside a word only
                    // before it, so "snake_case_name" stays plain.
                    delimiter.canOpen = left && (!right || isPunctuation(before));
                    delimiter.canClose = right && (!left || isPunctuation(after));
                } else if (c == '~') {
                    // Runs of three or more '~' can neither open nor close, so "~~~" stays
                    // literal.
                    delimiter.canOpen = run <= 2 && left;
                    delimiter.canClose = run <= 2 && right;
                } else {
                    delimiter.canOpen = left;
                    delimiter.canClose = right;
                }
                nodes.add(delimiter);
                i += run;
                continue;
            }

            nodes.add(Node.text(c));
            i++;
        }
        return nodes;
    }

    /**
     * The range to skip after a link's text, from its closing bracket to the end
     * of the target; null when the brackets are no link at all.
     */
    private static int @Nullable [] link(String s, int open) {
        // Brackets nest and a backslash skips the next character; the link text ends at the ']'
        // that brings depth back to zero, as in "[a [b] c](u)".
        int depth = 0;
        for (int i = open; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\') {
                i++;
            } else if (c == '[') {
                depth++;
            } else if (c == ']' && --depth == 0) {
                if (i + 1 < s.length() && s.charAt(i + 1) == '(') {
                    // Parentheses in the target nest too, so "(a(b)c)" ends at its final ')'.
                    int parens = 0;
                    for (int j = i + 1; j < s.length(); j++) {
                        char d = s.charAt(j);
                        if (d == '\\') {
                            j++;
                        } else if (d == '(') {
                            parens++;
                        } else if (d == ')' && --parens == 0) {
                            return new int[]{i, j + 1};
                        } else if (d == '\n') {
                            return null; // inline links do not span lines
                        }
                    }
                    return null;
                }
                // The form "[text][label]" skips to the first ']' after the label; a bare "[text]"
                // is no link, and its brackets stay as text.
                if (i + 1 < s.length() && s.charAt(i + 1) == '[') {
                    int close = s.indexOf(']', i + 2);
                    return close < 0 ? null : new int[]{i, close + 1};
                }
                return null;
            }
        }
        return null;
    }

    private static List<Span> emphasis(List<Node> nodes) {
        List<Span> spans = new ArrayList<>();
        for (int k = 0; k < nodes.size(); k++) {
            Node closer = nodes.get(k);
            // Closers are handled left to right, each searching back for the nearest usable opener
            // with the same character.
            if (closer.kind != DELIMITER || !closer.active || !closer.canClose) continue;
            while (closer.count > 0) {
                int found = -1;
                for (int j = k - 1; j >= 0; j--) {
                    Node opener = nodes.get(j);
                    // '~' pairs only with a run of equal length. For '*' and '_', when either side
                    // can both open and close, lengths summing to a multiple of three are refused
                    // unless both are multiples of three: "*foo**bar*" is italic around a literal
                    // "foo**bar".
                    if (opener.kind == DELIMITER
                            && opener.active
                            && opener.canOpen
                            && opener.c == closer.c
                            && opener.count != 0
                            && (closer.c == '~'
                                    ? opener.count == closer.count
                                    : !(opener.canClose || closer.canOpen)
                                            || (opener.original + closer.original) % 3 != 0
                                            || (opener.original % 3 == 0 && closer.original % 3 == 0))) {
                        found = j;
                        break;
                    }
                }
                // With no opener found, a closer that cannot also open is retired; one that can
                // stays active to serve as an opener later.
                if (found < 0) {
                    if (!closer.canOpen) closer.active = false;
                    break;
                }
                Node opener = nodes.get(found);
                // Two characters go to bold when both sides have at least two left, else one to
                // italic; '~' uses its whole run. "***a***" takes bold first, then italic, leaving
                // no stars.
                int use = closer.c == '~' ? closer.count : (closer.count >= 2 && opener.count >= 2) ? 2 : 1;
                int bit = closer.c == '~' ? bit(STRIKE) : (use == 2 ? bit(BOLD) : bit(ITALIC));
                spans.add(new Span(found, k, bit));
                // Delimiters between the pair can no longer match.
                for (int j = found + 1; j < k; j++) {
                    if (nodes.get(j).kind == DELIMITER) nodes.get(j).active = false;
                }
                // The closer keeps looping while it has characters left; an emptied opener is
                // retired.
                opener.count -= use;
                closer.count -= use;
                if (opener.count == 0) opener.active = false;
            }
        }
        return spans;
    }

    /**
     * Returns 0 when the character at i is not c.
     */
    private static int runLength(String s, int i, char c) {
        int n = 0;
        while (i + n < s.length() && s.charAt(i + n) == c) n++;
        return n;
    }

    /**
     * The ASCII punctuation a backslash may escape; also the first test in isPunctuation().
     */
    private static boolean isAsciiPunctuation(char c) {
        return c < 128 && "!\"#$%&'()*+,-./:;<=>?@[\\]^_`{|}~".indexOf(c) >= 0;
    }

    /**
     * Adds the Unicode punctuation categories to the ASCII set; it is called only for the '_'
     * flanking rules.
     */
    private static boolean isPunctuation(char c) {
        if (isAsciiPunctuation(c)) return true;
        int type = Character.getType(c);
        return type == Character.CONNECTOR_PUNCTUATION
                || type == Character.DASH_PUNCTUATION
                || type == Character.START_PUNCTUATION
                || type == Character.END_PUNCTUATION
                || type == Character.OTHER_PUNCTUATION
                || type == Character.INITIAL_QUOTE_PUNCTUATION
                || type == Character.FINAL_QUOTE_PUNCTUATION;
    }

    private static @Nullable String decodeEntity(String entity) {
        // The '&' and ';' are removed first; numeric forms go to codePoint(), and names outside
        // the small table give null. Example: "&#x41;" and "&#65;" both give "A".
        String name = entity.substring(1, entity.length() - 1);
        if (name.startsWith("#x") || name.startsWith("#X")) {
            return codePoint(name.substring(2), 16);
        }
        if (name.startsWith("#")) return codePoint(name.substring(1), 10);
        return switch (name) {
            case "amp" -> "&";
            case "lt" -> "<";
            case "gt" -> ">";
            case "quot" -> "\"";
            case "apos" -> "'";
            case "nbsp" -> " ";
            case "mdash" -> "—";
            case "ndash" -> "–";
            case "hellip" -> "…";
            case "laquo" -> "«";
            case "raquo" -> "»";
            case "copy" -> "©";
            default -> null;
        };
    }

    private static @Nullable String codePoint(String digits, int radix) {
        try {
            // Zero, values beyond the Unicode range and unparsable digits give null; code points
            // above the basic plane become a surrogate pair.
            int cp = Integer.parseInt(digits, radix);
            return cp > 0 && Character.isValidCodePoint(cp)
                    ? new String(Character.toChars(cp))
                    : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
