package scribe.client.screen;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

import scribe.client.compat.Keys;
import scribe.client.screen.popup.HelpPopup;

/**
 * The shortcut overviews the editor and the reader show. One copy here means
 * a keybind you add lands in every popup at once, and each screen only
 * decides which block to show and what sits beside it.
 *
 * <p>The wheel tips use the player's fast scroll page count, and
 * {@link #caret} lists the macOS keys when asked to.
 */
public final class ShortcutsHelp {

    /** Left and right arrows. */
    private static final String LEFT_RIGHT = "← / →";

    /** Up and down arrows. */
    private static final String UP_DOWN = "↑ / ↓";

    /**
     * Static helpers only.
     */
    private ShortcutsHelp() {}

    /**
     * The editor's four blocks: formatting, editing, caret, pages. The
     * caller's own line goes last in the pages block.
     */
    public static List<List<HelpPopup.Line>> editor(
            boolean mac, String clearKeys, int fastPages, HelpPopup.Line shift) {

        // Key names follow the mac argument, not the system the game runs on.
        String ctrl = Keys.ctrlName(mac);
        String alt = Keys.altName(mac);

        List<HelpPopup.Line> formatting = List.of(
                line(ctrl + "+B / I / U / K", "scribe.help.style"),
                line(ctrl + "+Shift+X", "scribe.button.strikethrough"),
                line(clearKeys, "scribe.button.reset"),
                line(ctrl + "+L / E / R", "scribe.help.align"),
                line(ctrl + "+" + alt + "+1", "scribe.button.chapter"),
                line(alt, "scribe.help.section_sign"));

        List<HelpPopup.Line> editing = List.of(
                line(ctrl + "+Z", "scribe.button.undo"),
                // Both redo chords are listed.
                line(ctrl + "+Shift+Z / " + ctrl + "+Y", "scribe.button.redo"),
                line(ctrl + "+Enter", "scribe.page.split"),
                line(ctrl + "+S", "scribe.help.save"));

        // The first/last page keys, then the shared navigation lines.
        List<HelpPopup.Line> pages = new ArrayList<>();
        // Order matters: first/last page, then the shared navigation lines, then the caller's
        // line.
        pages.add(line(ctrl + "+PgUp / PgDn", "scribe.help.first_last"));
        pages.addAll(navigation(mac, fastPages, true));
        pages.add(shift);

        // List.of and List.copyOf reject nulls, so shift must not be null.
        return List.of(formatting, editing, caret(mac),
                List.copyOf(pages));
    }

    /**
     * Caret movement: the same intents, with the keys macOS has when mac is
     * set (Option for words, Cmd for line and page ends, and Cmd+Backspace to
     * delete the line).
     */
    public static List<HelpPopup.Line> caret(boolean mac) {
        // The mac list has seven lines, adding Cmd+Backspace / Delete for the line. The other has
        // six.
        if (mac) {
            return List.of(
                    line("Option+" + LEFT_RIGHT, "scribe.help.word"),
                    line("Cmd+" + LEFT_RIGHT, "scribe.help.line_ends"),
                    line("Cmd+" + UP_DOWN, "scribe.help.page_ends"),
                    line("Option+Backspace", "scribe.help.delete_word_before"),
                    line("Option+Delete", "scribe.help.delete_word_after"),
                    line("Cmd+Backspace / Delete", "scribe.help.delete_line"),
                    line("Shift", "scribe.help.select"));
        }
        return List.of(
                line("Ctrl+" + LEFT_RIGHT, "scribe.help.word"),
                line("Home / End", "scribe.help.line_ends"),
                line("Ctrl+Home / End", "scribe.help.page_ends"),
                line("Ctrl+Backspace", "scribe.help.delete_word_before"),
                line("Ctrl+Delete", "scribe.help.delete_word_after"),
                line("Shift", "scribe.help.select"));
    }

    /**
     * Book browsing: keys, wheel rates, chapter jumps, digit jump. Shared
     * as-is by the editor and the reader.
     */
    public static List<HelpPopup.Line> navigation(boolean mac, int fastPages, boolean chapters) {
        List<HelpPopup.Line> lines = new ArrayList<>();

        lines.add(line("PgUp / PgDn", "scribe.help.turn"));
        // The key label is turned into a plain string in the current language at build time. Only
        // the action stays a live component.
        lines.add(new HelpPopup.Line(Component.translatable("scribe.help.wheel_keys").getString(),
                Component.translatable("scribe.help.wheel", Keys.ctrlName(mac), fastPages)));
        // The chapter jump line appears only when the caller says chapters exist.
        if (chapters) {
            lines.add(line(Keys.altName(mac) + " + " + UP_DOWN, "scribe.help.chapters"));
        }
        lines.add(new HelpPopup.Line(
                Component.translatable("scribe.help.number_keys").getString(),
                Component.translatable("scribe.help.number")));

        return lines;
    }

    /**
     * The reader's two blocks: the reading keys and book navigation. The
     * caller's own line goes last in the navigation block.
     */
    public static List<List<HelpPopup.Line>> reader(
            boolean mac, int fastPages, boolean bookmarks, boolean chapters,
            HelpPopup.Line shift) {

        // The reading keys.
        List<HelpPopup.Line> reading = new ArrayList<>();
        // In the reader the arrows turn pages. In the editor they move the caret, so this line
        // belongs to the reader only.
        reading.add(line(LEFT_RIGHT, "scribe.help.turn"));
        reading.add(line("Home / End", "scribe.help.first_last"));
        // The right-click line appears only when bookmarks are on.
        if (bookmarks) {
            reading.add(new HelpPopup.Line(Component.translatable("scribe.help.right_click").getString(),
                    Component.translatable("scribe.help.bookmark_color")));
        }

        // Book navigation.
        List<HelpPopup.Line> pages = new ArrayList<>(navigation(mac, fastPages, chapters));
        // The caller's line always comes last, after the digit jump.
        pages.add(shift);

        // Both blocks are returned as unmodifiable copies.
        return List.of(List.copyOf(reading), List.copyOf(pages));
    }

    /**
     * Key text is shown exactly as given. Only the action is translated.
     */
    private static HelpPopup.Line line(String keys, String action) {
        return new HelpPopup.Line(keys, Component.translatable(action));
    }
}
