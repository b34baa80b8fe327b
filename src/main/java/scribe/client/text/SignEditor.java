package scribe.client.text;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.client.StringSplitter;
import net.minecraft.client.gui.Font;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.util.StringUtil;

import org.jspecify.annotations.Nullable;

import scribe.client.compat.Keys;
import scribe.client.compat.TextKeys;
import scribe.client.widget.PageTextField;
import scribe.config.ScribeConfig;

/**
 * Rich-text editing for one sign line. It knows nothing about the sign screen: it works on the line through a small
 * {@link Line} accessor and handles format shortcuts, copy, cut and paste with codes, caret moves around codes and the
 * section sign key.
 */
public final class SignEditor {

    // The longest a line may grow to through an edit.
    public static final int MAX_CHARS = 384;

    // A sign has four lines.
    public static final int LINES = 4;

    /**
     * Measures drawn widths for the fit checks and for finding where codes and words sit.
     */
    private final Font font;
    private final Line line;
    private final BooleanSupplier formatting;
    private final Supplier<Component> unavailable;
    private final Supplier<String> clipboard;
    private final Consumer<String> setClipboard;
    private final Consumer<Component> notice;
    /**
     * Set by a key press of the section key alone. It is cleared by any other key press, any typed
     * character or a click. It is consumed on that key's release to type §.
     */
    private boolean altArmed;

    public SignEditor(Font font, Line line, BooleanSupplier formatting, Supplier<Component> unavailable, Supplier<String> clipboard, Consumer<String> setClipboard, Consumer<Component> notice) {
        this.font = font;
        this.line = line;
        this.formatting = formatting;
        this.unavailable = unavailable;
        this.clipboard = clipboard;
        this.setClipboard = setClipboard;
        this.notice = notice;
    }

    public boolean formattingAvailable() {
        return this.formatting.getAsBoolean();
    }

    /** The one open line, read and written whole. */
    public interface Line {
        String text();

        int cursor();

        int anchor();

        /** Replaces the line's text, caret and selection anchor. */
        void set(String visible, int cursor, int anchor);

        /** The widest the line may be drawn, in pixels. */
        int maxWidth();
    }

    // A snapshot of the line with caret and anchor clamped to its text.
    private record Sel(String text, int cursor, int anchor) {
        /**
         * The selection's ends in text order, whichever way it was dragged. They are equal when
         * nothing is selected.
         */
        int start() {
            return Math.min(this.cursor, this.anchor);
        }

        int end() {
            return Math.max(this.cursor, this.anchor);
        }
    }

    /**
     * A null line reads as empty. Caret and anchor are clamped so the substring calls below cannot
     * throw: a caret of 12 on "abc" reads as 3.
     */
    private Sel sel() {
        var text = this.line.text();

        if (text == null) {
            text = "";
        }

        return new Sel(text, Math.clamp(this.line.cursor(), 0, text.length()), Math.clamp(this.line.anchor(), 0, text.length()));
    }

    /**
     * Returns false when formatting is unavailable or the result does not fit. Bold gets its own
     * too-long message.
     */
    public boolean toggleStyle(char code) {
        if (!this.ready()) {
            return false;
        }

        var s = this.sel();

        // Bold widens the text, so a line it no longer fits gets its own message.
        var capped = code == 'l' ? "scribe.sign_tools.bold_too_long" : "scribe.sign_tools.too_long";

        return this.commit(s, FormatCodes.toggleStyle(s.text, s.start(), s.end(), code), capped);
    }

    public boolean setColor(char code) {
        if (!this.ready()) {
            return false;
        }

        var s = this.sel();

        return this.commit(s, FormatCodes.setColor(s.text, s.start(), s.end(), code), "scribe.sign_tools.too_long");
    }

    public boolean clearFormatting() {
        if (!this.ready()) {
            return false;
        }

        var s = this.sel();

        return this.commit(s, FormatCodes.clear(s.text, s.start(), s.end()), "scribe.sign_tools.too_long");
    }

    public boolean insertSymbol(String symbol) {
        var s = this.sel();

        return this.commit(s, FormatCodes.replace(s.text, s.start(), s.end(), symbol), "scribe.sign_tools.too_long");
    }

    /**
     * With a selection, every selected character must carry the code. Without one, the state at
     * the caret decides. This does not check availability.
     */
    public boolean has(char code) {
        var s = this.sel();

        return s.start() != s.end() ? FormatCodes.allHave(s.text, s.start(), s.end(), code) : FormatCodes.stateAt(s.text, s.cursor).has(code);
    }

    // Refuses a formatting operation with the reason when formatting is unavailable.
    private boolean ready() {
        if (this.formattingAvailable()) {
            return true;
        }

        this.notice.accept(this.unavailable.get());

        return false;
    }

    // Rejects an edit that no longer fits, telling why when a message key is given; otherwise writes it to the line with the
    // caret kept on the side of the selection it was on.
    private boolean commit(Sel before, FormatCodes.Edit edit, @Nullable String tooWide) {
        // The check is against the text before the edit, so a line that already overflows can
        // still be edited as long as the edit does not make it worse.
        if (!this.fits(edit.text(), before.text)) {
            if (tooWide != null) {
                this.notice.accept(Component.translatable(tooWide));
            }

            return false;
        }

        // A bare caret counts as being at the end. The caret lands on the new selection's end and
        // the anchor on its start.
        var caretAtEnd = before.cursor >= before.anchor;
        var start = edit.selectionStart();
        var end = edit.selectionEnd();

        // Codes left dangling at the line's end past the selection are dropped.
        this.line.set(trimEnd(edit.text(), end), caretAtEnd ? end : start, caretAtEnd ? start : end);

        return true;
    }

    /**
     * Drops the trailing run of format codes after the last visible character, but nothing before {@code keepTo}.
     */
    static String trimEnd(String text, int keepTo) {
        // The later of the trailing code run's start and keepTo. With keepTo 0, "ab§l§o" becomes
        // "ab". With keepTo 4, it becomes "ab§l", keeping codes inside the selection.
        var tail = FormatCodes.runStart(text, text.length());
        var cut = Math.max(tail, Math.clamp(keepTo, 0, text.length()));

        if (FormatCodes.splitsCode(text, cut)) {
            cut++; // Never cut a code pair in half.
        }

        // Returns the same string when there is nothing to drop.
        return cut < text.length() ? text.substring(0, cut) : text;
    }

    /**
     * Whether an edited line may replace {@code before}: within the length cap and the line width, or no longer and no wider
     * than before respectively.
     */
    public boolean fits(String text, String before) {
        // Over the cap only an edit that does not grow the text is allowed through.
        if (text.length() > MAX_CHARS && text.length() > before.length()) {
            return false;
        }

        var width = this.font.width(text);

        // Either bound is enough. An edit that narrows a line already wider than maxWidth passes,
        // but one that widens it does not.
        return width <= this.line.maxWidth() || width <= this.font.width(before);
    }

    /** The format code a keystroke asks for: a style code, {@code 'r'} for clear, or {@code '\0'} for none. */
    public static char shortcut(KeyEvent input) {
        return shortcut(input, Keys.mac());
    }

    public static char shortcut(KeyEvent input, boolean mac) {
        var shortcut = TextKeys.shortcut(input, mac);

        return switch (shortcut) {
            // Colours have no shortcut here. Only styles and clear map to a code, and every other
            // gesture is 0.
            case BOLD, ITALIC, UNDERLINE, STRIKETHROUGH, MAGIC -> shortcut.code();
            case CLEAR -> FormatCodes.RESET;
            default -> 0;
        };
    }

    public boolean keyPressed(KeyEvent input) {
        return this.keyPressed(input, Keys.mac());
    }

    public boolean keyPressed(KeyEvent input, boolean mac) {
        // Armed only when the section key goes down without any other modifier.
        this.altArmed = isSectionKey(input) && !Keys.otherModifierHeld(input);

        var code = shortcut(input, mac);

        // The shortcut is consumed even when it was refused or did not fit, so the widget never
        // also acts on it.
        if (code != 0) {
            if (code == FormatCodes.RESET) this.clearFormatting();
            else this.toggleStyle(code);
            return true;
        }

        // Paste is handled here when the line holds codes or formatting is available, so the clipboard's codes are kept.
        var hasCodes = this.sel().text.indexOf('§') >= 0;

        if (input.isPaste() && (hasCodes || this.formattingAvailable())) {
            this.paste();
            return true;
        }

        // A line without codes leaves its keys to the widget, apart from the caret keys only handled here on a mac.
        if (!hasCodes) {
            return TextKeys.macOwnKey(input, mac) && this.caretKey(TextKeys.caret(input, mac), Keys.shift(input));
        }

        // On a line with codes, copy and cut carry the look the selection opens under.
        if (input.isCopy()) {
            this.setClipboard.accept(this.selectedWithLook());

            return true;
        }

        if (input.isCut()) {
            this.cut();

            return true;
        }

        // caretKey returns false for anything it does not handle, leaving the key to the widget.
        return this.caretKey(TextKeys.caret(input, mac), Keys.shift(input));
    }

    /**
     * Applies one navigation or deletion gesture to this line, stepping around format codes. Returns false for keys it does
     * not handle.
     */
    private boolean caretKey(TextKeys.Caret action, boolean shift) {
        var s = this.sel();

        switch (action) {
            // visualStep steps over format codes, so the caret never lands between § and its code
            // char.
            case CHAR_LEFT -> this.moveTo(PageTextField.visualStep(s.text, s.cursor, -1), shift);
            case CHAR_RIGHT -> this.moveTo(PageTextField.visualStep(s.text, s.cursor, 1), shift);
            case WORD_LEFT -> this.moveTo(StringSplitter.getWordPosition(s.text, -1, s.cursor, true), shift);
            case WORD_RIGHT -> this.moveTo(StringSplitter.getWordPosition(s.text, 1, s.cursor, true), shift);
            case WORD_END -> this.moveTo(TextKeys.wordEnd(s.text, s.cursor), shift);
            // A sign line is one line, so the text ends are its ends under both forms.
            case LINE_START, TEXT_START -> this.moveTo(0, shift);
            case LINE_END, TEXT_END -> this.moveTo(s.text.length(), shift);
            case DELETE_CHAR_BACK -> this.delete(-1, false);
            case DELETE_CHAR_FORWARD -> this.delete(1, false);
            case DELETE_WORD_BACK -> this.delete(-1, true);
            case DELETE_WORD_FORWARD -> this.delete(1, true);
            case DELETE_TO_WORD_END -> this.deleteTo(TextKeys.wordEnd(s.text, s.cursor));
            case DELETE_TO_LINE_START -> this.deleteTo(0);
            case DELETE_TO_LINE_END -> this.deleteTo(s.text.length());
            default -> {
                return false;
            }
        }

        return true;
    }

    // Moves the caret to the nearest rest position, keeping the anchor when selecting.
    private void moveTo(int to, boolean shift) {
        var s = this.sel();
        var position = PageTextField.restPosition(s.text, to);

        // Without shift the anchor follows the caret, which drops any selection.
        this.line.set(s.text, position, shift ? s.anchor : position);
    }

    // Deletes the selection, or else the text between the caret and the target.
    private void deleteTo(int target) {
        var s = this.sel();

        // A selection is deleted whole and the target is ignored.
        if (s.start() != s.end()) {
            this.commit(s, FormatCodes.replace(s.text, s.start(), s.end(), ""), null);

            return;
        }

        var text = s.text;
        var cursor = s.cursor;
        var to = Math.clamp(target, 0, text.length());
        // Nothing to delete when only format codes lie between the caret and the target.
        var visible = to < cursor ? FormatCodes.runStart(text, cursor) > to : FormatCodes.runEnd(text, cursor) < to;

        if (!visible) {
            return;
        }

        var edit = FormatCodes.replace(text, Math.min(cursor, to), Math.max(cursor, to), "");

        if (to > cursor) {
            // Deleting forward keeps the caret where it was.
            edit = new FormatCodes.Edit(edit.text(), cursor, cursor);
        }

        this.commit(s, edit, null);
    }

    // How many chars one step covers: a code pair or a surrogate pair counts as one step of two.
    private static int stepForward(String value, int position) {
        if (position + 1 < value.length()) {
            if (FormatCodes.startsPair(value, position)) return 2;
            if (Character.isHighSurrogate(value.charAt(position)) && Character.isLowSurrogate(value.charAt(position + 1))) return 2;
        }

        return 1;
    }

    /**
     * The mirror of stepForward. It looks at the two chars ending at position, so a code or
     * surrogate pair just behind the caret counts as 2.
     */
    private static int stepBack(String value, int position) {
        if (position >= 2) {
            if (FormatCodes.startsPair(value, position - 2)) return 2;
            if (Character.isLowSurrogate(value.charAt(position - 1)) && Character.isHighSurrogate(value.charAt(position - 2))) return 2;
        }

        return 1;
    }

    /**
     * Runs after the widget has handled the key, for keys this editor leaves alone.
     */
    public void afterKeyPressed(KeyEvent input) {
        // Up, down and enter may leave the caret inside a format code.
        if (input.isUp() || input.isDown() || input.isConfirmation()) {
            this.restCaret();
        }
    }

    public boolean keyReleased(KeyEvent input) {
        // § is typed only on the armed key's release. When formatting is unavailable the release
        // still disarms and falls through.
        if (this.altArmed && isSectionKey(input)) {
            this.altArmed = false;

            if (this.formattingAvailable()) {
                this.type(String.valueOf('§'));

                return true;
            }
        }

        return false;
    }

    public boolean charTyped(CharacterEvent input) {
        // Any typed character disarms, so an alt combination that produces a character does not
        // also type §.
        this.altArmed = false;

        // A typed § is only let in when formatting is available.
        if (input.codepoint() == '§') {
            if (!this.formattingAvailable()) {
                return false;
            }

            this.type(String.valueOf('§'));

            return true;
        }

        // On a line with codes, typing goes through the code-aware edit.
        if (input.isAllowedChatCharacter() && this.sel().text.indexOf('§') >= 0) {
            this.type(input.codepointAsString());

            return true;
        }

        return false;
    }

    public void mouseClicked() {
        this.altArmed = false;
    }

    // Whether the key is the one configured to type § when released alone.
    private static boolean isSectionKey(KeyEvent input) {
        return switch (ScribeConfig.get().sectionSignKeyShown()) {
            case LEFT_ALT -> Keys.isLeftAlt(input);
            case RIGHT_ALT -> Keys.isRightAlt(input);
            case OFF -> false;
        };
    }

    // Moves a bare caret that sits inside a format code to its rest position.
    public void restCaret() {
        var s = this.sel();

        // Only a bare caret on a line that holds codes can sit inside a code, so other lines are
        // left alone.
        if (s.cursor != s.anchor || s.text.indexOf('§') < 0) {
            return;
        }

        var position = PageTextField.restPosition(s.text, s.cursor);

        if (position != s.cursor) {
            this.line.set(s.text, position, position);
        }
    }

    private void type(String text) {
        var s = this.sel();
        // No message key is given, so typing that would not fit is dropped without a notice.
        this.commit(s, FormatCodes.replace(s.text, s.start(), s.end(), text), null);
    }

    private void paste() {
        // Codes are kept only when formatting is available and the config allows pasting them.
        var text = clean(this.clipboard.get(), this.formattingAvailable() && ScribeConfig.get().pasteFormattingOn());
        var s = this.sel();

        // An empty clipboard with no selection changes nothing. With a selection it still deletes
        // the selection.
        if (text.isEmpty() && s.start() == s.end()) {
            return;
        }

        this.commit(s, FormatCodes.replace(s.text, s.start(), s.end(), text), "scribe.sign_tools.too_long");
    }

    // The selection prefixed with the codes in effect at its start, so it keeps its look where it is pasted.
    private String selectedWithLook() {
        var s = this.sel();

        // Empty when nothing is selected. For "§cred" with 2..5 selected this yields "§c" + "red".
        return s.start() == s.end() ? "" : FormatCodes.stateAt(s.text, s.start()).codes() + s.text.substring(s.start(), s.end());
    }

    private void cut() {
        var s = this.sel();

        this.setClipboard.accept(this.selectedWithLook());

        if (s.start() != s.end()) {
            this.commit(s, FormatCodes.replace(s.text, s.start(), s.end(), ""), null);
        }
    }

    private void delete(int direction, boolean word) {
        var s = this.sel();

        if (s.start() != s.end()) {
            this.commit(s, FormatCodes.replace(s.text, s.start(), s.end(), ""), null);

            return;
        }

        var text = s.text;
        var cursor = s.cursor;
        int from;
        int to;

        if (word) {
            var edge = StringSplitter.getWordPosition(text, direction, cursor, true);

            from = Math.min(cursor, edge);
            to = Math.max(cursor, edge);
        } else if (direction < 0) {
            // Steps over the codes next to the caret to the visible character before them.
            var edge = FormatCodes.runStart(text, cursor);

            // The caret is at the start, or only codes lie before it, so nothing visible is left
            // to delete.
            if (edge <= 0) {
                return;
            }

            // One step back from the visible edge. The codes between that edge and the caret stay
            // in the text.
            from = edge - stepBack(text, edge);
            to = edge;
        } else {
            var edge = FormatCodes.runEnd(text, cursor);

            if (edge >= text.length()) {
                return;
            }

            from = edge;
            to = edge + stepForward(text, edge);
        }

        // A word gesture at either end of the text yields an empty span.
        if (from >= to) {
            return;
        }

        var edit = FormatCodes.replace(text, from, to, "");

        if (direction > 0) {
            // Deleting forward keeps the caret where it was.
            edit = new FormatCodes.Edit(edit.text(), cursor, cursor);
        }

        this.commit(s, edit, null);
    }

    /** Flattens text to one line of allowed chat characters, keeping valid format codes only when asked to. */
    public static String clean(String text, boolean keepFormatting) {
        // Trailing line breaks go; inner line breaks and tabs become spaces.
        var lines = text == null ? "" : text.replaceAll("[\\r\\n]+$", "").replace("\r\n", " ").replace('\r', ' ').replace('\n', ' ').replace('\t', ' ');

        var out = new StringBuilder(lines.length());

        for (var i = 0; i < lines.length(); i++) {
            var c = lines.charAt(i);

            if (c == '§') {
                // A valid code is kept in lower case, so "§L" becomes "§l". Without keepFormatting
                // the pair is dropped whole.
                if (i + 1 < lines.length() && ChatFormatting.getByCode(lines.charAt(i + 1)) != null) {
                    if (keepFormatting) out.append(c).append(Character.toLowerCase(lines.charAt(i + 1)));

                    i++;
                } else if (i + 1 < lines.length() && FormatCodes.isMarker(lines.charAt(i + 1))) {
                    i++; // a marker after § is dropped along with it
                }

                // A § followed by nothing, or by an unknown char, is dropped. The char after it
                // stays and is checked on the next pass.
                continue;
            }

            if (StringUtil.isAllowedChatCharacter(c)) out.append(c);
        }

        return out.toString();
    }

    /** The head of a line that fits the width, capped at {@link #MAX_CHARS} without leaving a lone § or half surrogate. */
    public static String fit(Font font, String line, int maxWidth) {
        var head = font.substrByWidth(FormattedText.of(line), maxWidth).getString();

        // The char cap applies after the width cut. Cutting at MAX_CHARS may strand a § or a high
        // surrogate, so one more char goes.
        if (head.length() > MAX_CHARS) {
            head = head.substring(0, MAX_CHARS);

            if (FormatCodes.endsWithLoneSection(head) || Character.isHighSurrogate(head.charAt(head.length() - 1))) head = head.substring(0, head.length() - 1);
        }

        return head;
    }

    /**
     * A sign's lines and whether any text was cut to fit them.
     */
    public record Lines(List<String> lines, boolean cut) {}

    public static Lines signLines(Font font, String text, int maxWidth, boolean keepFormatting) {
        // The limit -1 keeps trailing empty rows, so blank lines still take their sign line. Line
        // breaks of any style are normalised first.
        var rows = (text == null ? "" : text).replace("\r\n", "\n").replace('\r', '\n').split("\n", -1);

        var lines = new ArrayList<String>(LINES);
        var cut = false;

        for (var i = 0; i < LINES; i++) {
            var clean = i < rows.length ? clean(rows[i], keepFormatting) : "";
            // keepTo 0 drops every trailing code, since a sign line has no selection to keep.
            var trimmed = trimEnd(fit(font, clean, maxWidth), 0);

            // Compared without codes, so losing only codes to the trim or to clean does not count
            // as a cut.
            cut |= !FormatCodes.strip(trimmed).equals(FormatCodes.strip(clean));

            lines.add(trimmed);
        }

        // Rows past the last line count as cut only if they hold visible text.
        for (var i = LINES; i < rows.length; i++) {
            cut |= !FormatCodes.strip(clean(rows[i], false)).isBlank();
        }

        return new Lines(List.copyOf(lines), cut);
    }
}
