/*
 * When a sign edit screen finishes init and writing utilities are on in the config, this code adds
 * four large buttons (copy, paste, save, load) and a grid of formatting cells, all driven by a
 * SignEditor that reads and writes the current line through the screen's accessor fields. A
 * per-screen Tools object holds the editor, the buttons and a timed notice, and its refresh runs
 * before every frame to keep the strip's state current. Each screen has at most one popup, kept in
 * POPUPS. Mouse, scroll and keyboard hooks offer input to that popup first and then to the editor,
 * and return false to stop the screen's own handling. Save and load move plain text through files
 * in the signs directory.
 */
package scribe.client;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenKeyboardEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenMouseEvents;
import net.fabricmc.fabric.api.client.screen.v1.Screens;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractSignEditScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Util;

import org.jspecify.annotations.Nullable;

import scribe.Scribe;
import scribe.client.compat.Keys;
import scribe.client.io.BookFiles;
import scribe.client.mixin.AbstractSignEditScreenAccessor;
import scribe.client.screen.BookStyle;
import scribe.client.screen.SignEditLayout;
import scribe.client.screen.SymbolPlacement;
import scribe.client.screen.popup.MenuPopup;
import scribe.client.screen.popup.Popup;
import scribe.client.screen.popup.SymbolPopup;
import scribe.client.text.SignEditor;
import scribe.client.widget.SpriteButton;
import scribe.config.ScribeConfig;

/**
 * Adds copy, paste, save and load buttons and a strip of formatting buttons
 * to the sign edit screen, with popups for symbols and for loading saved
 * sign texts
 */
public final class SignTools {
    /**
     * Weak keys let an entry go once its screen is unreachable; open closes any existing popup
     * before storing a new one, so each screen maps to at most one popup.
     */
    private static final Map<Screen, Popup> POPUPS = new WeakHashMap<>();
    /**
     * The load menu lists at most this many files, the most recently modified first.
     */
    private static final int MAX_LOAD = 10;
    /**
     * A notice stays visible for 2.5 seconds after it is posted.
     */
    private static final long NOTICE_MS = 2_500L;

    /**
     * Order matters: install pairs each entry with the action at the same index and places it at
     * buttonX(width, index), and openLoadMenu centres its menu on the last entry, which must stay
     * "load".
     */
    private static final String[] BUTTONS = {"copy", "paste", "save", "load"};
    /**
     * Indexed in parallel with STYLE_SHORTCUTS by the position of a style code in "lonmk" inside
     * tooltip, so all three orders must change together.
     */
    private static final String[] STYLE_NAMES = {
            "bold", "italic", "underline", "strikethrough", "obfuscated"
    };
    /**
     * Each shortcut is appended to the platform's ctrl key name, for example the ctrl name
     * followed by "+B" for bold.
     */
    private static final String[] STYLE_SHORTCUTS = {
            "+B", "+I", "+U", "+Shift+X", "+K"
    };

    private SignTools() {
    }

    public static void init() {
        // install begins by closing any popup already open on the screen, so a screen that is
        // initialised again starts with no popup; width is the screen width the layout is computed
        // from.
        ScreenEvents.AFTER_INIT.register((client, screen, width, height) -> {
            if (screen instanceof AbstractSignEditScreen sign
                    && ScribeConfig.get().writingUtilitiesOn()) {
                install(sign, width);
            }
        });
    }

    /**
     * Per-screen state of the tools: the editor, the buttons showing its
     * state and a short-lived notice
     */
    private static final class Tools {
        /**
         * Assigned right after creation, since the editor reports its notices
         * back to this object
         */
        SignEditor editor;
        /**
         * Checked after every click so these buttons drop keyboard focus.
         */
        final List<Button> largeButtons = new ArrayList<>();
        final List<SpriteButton> formatCells = new ArrayList<>();
        /**
         * Same indices as formatCells; the symbols cell is left out of both lists.
         */
        final List<SignEditLayout.Cell> formatLayout = new ArrayList<>();
        /**
         * Stays null until the first refresh, which forces the first pass to set active flags and
         * tooltips.
         */
        @Nullable Boolean shownAvailable;
        @Nullable Component notice;
        /**
         * An absolute Util.getMillis time, after which drawNotice stops drawing.
         */
        long noticeUntil;

        void notice(Component message) {
            notice = message;
            noticeUntil = Util.getMillis() + NOTICE_MS;
        }

        /**
         * Greys the formatting strip (with the reason in its tooltips) when
         * formatting is unavailable, and marks the styles active at the
         * cursor as pressed
         */
        void refresh() {
            boolean available = editor.formattingAvailable();
            // Tooltips are rebuilt only when availability flips, not on every frame.
            if (shownAvailable == null || shownAvailable != available) {
                shownAvailable = available;
                // A null reason leaves each tooltip as the plain name.
                Component why = available ? null : BookNet.signFormattingOff();
                for (int i = 0; i < formatCells.size(); i++) {
                    SpriteButton cell = formatCells.get(i);
                    cell.active = available;
                    cell.setTooltipText(tooltip(formatLayout.get(i), why));
                }
            }
            // Runs on every call because the styles at the cursor change as the cursor moves;
            // while formatting is unavailable no cell is shown as pressed.
            for (int i = 0; i < formatCells.size(); i++) {
                SignEditLayout.Cell cell = formatLayout.get(i);
                formatCells.get(i).setSelected(
                        available && cell.kind() == SignEditLayout.Kind.STYLE
                                && editor.has(cell.code())
                );
            }
        }
    }

    private static void install(AbstractSignEditScreen screen, int width) {
        close(screen);
        AbstractSignEditScreenAccessor sign = (AbstractSignEditScreenAccessor) screen;
        Font font = screen.getFont();
        Minecraft minecraft = Minecraft.getInstance();

        // Tools must exist before the editor because the editor's notice callback is
        // tools::notice.
        Tools tools = new Tools();
        tools.editor = new SignEditor(
                font,
                line(sign),
                BookNet::signFormatting,
                BookNet::signFormattingOff,
                () -> minecraft.keyboardHandler.getClipboard(),
                text -> minecraft.keyboardHandler.setClipboard(text),
                tools::notice
        );
        // Paste reads the clipboard when clicked, not when the screen opens.
        Runnable[] actions = {
                () -> copy(sign),
                () -> paste(sign, tools, font, minecraft.keyboardHandler.getClipboard()),
                () -> save(sign, tools),
                () -> openLoadMenu(screen, sign, tools, font, width)
        };
        for (int i = 0; i < BUTTONS.length; i++) {
            Button button = button(BUTTONS[i], actions[i]);
            button.setX(SignEditLayout.buttonX(width, i));
            button.setY(SignEditLayout.BUTTON_Y);
            button.setWidth(SignEditLayout.BUTTON_WIDTH);
            Screens.getWidgets(screen).add(button);
            tools.largeButtons.add(button);
        }

        for (SignEditLayout.Cell cell : SignEditLayout.cells(width)) {
            Runnable action = switch (cell.kind()) {
                case STYLE -> () -> tools.editor.toggleStyle(cell.code());
                case CLEAR -> () -> tools.editor.clearFormatting();
                case COLOR -> () -> tools.editor.setColor(cell.code());
                case SYMBOLS -> () -> openSymbols(screen, tools, font);
            };
            SpriteButton button = new SpriteButton(
                    cell.x(), cell.y(), cell.width(), cell.height(),
                    cell.sprite(), tooltip(cell, null), action
            ).noFocus();
            Screens.getWidgets(screen).add(button);
            // Symbols stays out of the formatting lists, so refresh never greys it or marks it
            // pressed.
            if (cell.kind() != SignEditLayout.Kind.SYMBOLS) {
                tools.formatCells.add(button);
                tools.formatLayout.add(cell);
            }
        }

        // Sets active flags and tooltips before the first frame is drawn.
        tools.refresh();
        tools.editor.restCaret();

        // Runs before each frame so the strip reflects the current cursor and server state.
        ScreenEvents.beforeExtract(screen).register((s, graphics, mouseX, mouseY, delta) -> tools.refresh());
        // The popup and the notice each start a new stratum, so they are drawn over the screen and
        // its widgets.
        ScreenEvents.afterExtract(screen).register((s, graphics, mouseX, mouseY, delta) -> {
            Popup popup = POPUPS.get(s);
            if (popup != null) {
                graphics.nextStratum();
                popup.render(graphics, mouseX, mouseY);
            }
            drawNotice(s, graphics, font, tools);
        });

        // The editor hears every click before popup routing. Returning false cancels the screen's
        // handling: a click inside a popup goes only to the popup, and a click outside a modal
        // popup just closes it. A click outside a non-modal popup notifies it and still reaches
        // the screen.
        ScreenMouseEvents.allowMouseClick(screen).register((s, event) -> {
            tools.editor.mouseClicked();
            Popup popup = POPUPS.get(s);
            if (popup == null) {
                return true;
            }
            if (popup.contains(event.x(), event.y())) {
                popup.mouseClicked(event.x(), event.y(), event.button());
                return false;
            }
            if (popup.modal()) {
                close(s);
                return false;
            }
            popup.clickedOutside();
            return true;
        });
        // The large buttons never keep keyboard focus after a click
        ScreenMouseEvents.afterMouseClick(screen).register((s, event, consumed) -> {
            if (s.getFocused() instanceof Button focused
                    && tools.largeButtons.contains(focused)) {
                s.setFocused(null);
            }
            return consumed;
        });
        // A scroll inside a popup goes only to the popup; outside, it is blocked while the popup
        // is modal.
        ScreenMouseEvents.allowMouseScroll(screen).register((s, mouseX, mouseY, scrollX, scrollY) -> {
            Popup popup = POPUPS.get(s);
            if (popup == null) {
                return true;
            }
            if (popup.contains(mouseX, mouseY)) {
                popup.mouseScrolled(mouseX, mouseY, scrollY);
                return false;
            }
            return !popup.modal();
        });

        // A modal or key-taking popup gets every key first, and Escape closes it when the popup
        // does not handle it; all such keys stop here. With another popup open, Escape closes that
        // popup instead of the screen. Otherwise a key the editor handles is kept from the screen.
        ScreenKeyboardEvents.allowKeyPress(screen).register((s, event) -> {
            Popup popup = POPUPS.get(s);
            if (popup != null) {
                if (popup.modal() || popup.takesKeys()) {
                    if (!popup.keyPressed(event) && event.isEscape()) {
                        close(s);
                    }
                    return false;
                }
                if (event.isEscape()) {
                    close(s);
                    return false;
                }
            }
            return !tools.editor.keyPressed(event);
        });
        ScreenKeyboardEvents.afterKeyPress(screen)
                .register((s, event) -> tools.editor.afterKeyPressed(event));
        // While a popup captures keys, releases go to the screen and the editor is not told.
        ScreenKeyboardEvents.allowKeyRelease(screen).register((s, event) -> {
            Popup popup = POPUPS.get(s);
            if (popup != null && (popup.modal() || popup.takesKeys())) {
                return true;
            }
            return !tools.editor.keyReleased(event);
        });
        // Typed characters go only to a capturing popup; otherwise the screen sees only those the
        // editor leaves unhandled.
        ScreenKeyboardEvents.allowCharType(screen).register((s, event) -> {
            Popup popup = POPUPS.get(s);
            if (popup != null && (popup.modal() || popup.takesKeys())) {
                popup.charTyped(event);
                return false;
            }
            return !tools.editor.charTyped(event);
        });
    }

    /**
     * The sign's current line, seen through the screen's own fields
     */
    private static SignEditor.Line line(AbstractSignEditScreenAccessor sign) {
        // Each method reads the screen's fields on every call, so the editor always sees whichever
        // line is being edited now.
        return new SignEditor.Line() {
            @Override
            public String text() {
                // A null message is treated as an empty line.
                String text = sign.scribe$messages()[sign.scribe$line()];
                return text == null ? "" : text;
            }

            @Override
            public int cursor() {
                return sign.scribe$signField().getCursorPos();
            }

            @Override
            public int anchor() {
                return sign.scribe$signField().getSelectionPos();
            }

            @Override
            public void set(String text, int cursor, int anchor) {
                // The text is stored before the selection range is set on the field.
                sign.scribe$setMessage(text);
                sign.scribe$signField().setSelectionRange(cursor, anchor);
            }

            @Override
            public int maxWidth() {
                return sign.scribe$sign().getMaxTextLineWidth();
            }
        };
    }

    /**
     * A style's name with its shortcut, the clear button's name with its
     * keys, a colour's own name, or the symbols label; the reason formatting
     * is unavailable is appended to all but the symbols button
     */
    public static Component tooltip(SignEditLayout.Cell cell, @Nullable Component unavailable) {
        // STYLE cells carry one of l, o, n, m or k. For example, code n is index 2, which gives
        // the underline name with the ctrl name plus "+U".
        String ctrl = Keys.ctrlName();
        Component name = switch (cell.kind()) {
            case STYLE -> {
                int i = "lonmk".indexOf(cell.code());
                yield tip(STYLE_NAMES[i], STYLE_SHORTCUTS[i] == null ? null : ctrl + STYLE_SHORTCUTS[i]);
            }
            case CLEAR -> tip("reset", Keys.clearFormattingKeys());
            case COLOR -> {
                // A colour code ChatFormatting does not know falls back to the black name.
                ChatFormatting format = ChatFormatting.getByCode(cell.code());
                yield Component.translatable("scribe.color."
                        + (format == null ? "black" : format.name().toLowerCase(Locale.ROOT)));
            }
            case SYMBOLS -> Component.translatable("scribe.button.symbols");
        };
        if (unavailable != null && cell.kind() != SignEditLayout.Kind.SYMBOLS) {
            // The reason is appended to a copy, on a new line below the name.
            return name.copy().append("\n").append(unavailable);
        }
        return name;
    }

    /**
     * A button name, combined with its shortcut through the shortcut
     * tooltip format when there is one
     */
    private static Component tip(String key, @Nullable String shortcut) {
        Component name = Component.translatable("scribe.button." + key);
        return shortcut == null ? name
                : Component.translatable("scribe.tooltip.with_shortcut", name, shortcut);
    }

    /**
     * Draws the current notice, wrapped on a paper panel, until it expires
     */
    private static void drawNotice(
            Screen screen,
            GuiGraphicsExtractor graphics,
            Font font,
            Tools tools
    ) {
        if (tools.notice == null || Util.getMillis() >= tools.noticeUntil) {
            return;
        }
        // The wrap width is the screen width minus 24, kept between 60 and 300: a 200-wide screen
        // wraps at 176, and a 400-wide screen at 300.
        int wrap = Math.max(60, Math.min(300, screen.width - 24));
        List<FormattedCharSequence> lines = font.split(tools.notice, wrap);
        int w = 0;
        for (FormattedCharSequence line : lines) {
            w = Math.max(w, font.width(line));
        }
        // Adds 5 px of padding on each side of the widest line.
        w += 10;
        // 9 px per line plus 4, so two lines give a panel 22 px high.
        int h = 4 + lines.size() * 9;
        int x = screen.width / 2 - w / 2;
        int y = 38;
        graphics.nextStratum();
        BookStyle.paper(graphics, x, y, w, h);
        for (int i = 0; i < lines.size(); i++) {
            graphics.text(font, lines.get(i), x + 5, y + 3 + i * 9, BookStyle.INK, false);
        }
    }

    private static void openSymbols(AbstractSignEditScreen screen, Tools tools, Font font) {
        // Clicking the symbols button while its popup is open closes the popup.
        if (POPUPS.get(screen) instanceof SymbolPopup) {
            close(screen);
            return;
        }
        // Placement depends on the screen size, where the tool rows end and how wide the title is.
        SymbolPlacement place = SymbolPlacement.forSign(
                screen.width, screen.height, SignEditLayout.toolsBottom(),
                font.width(screen.getTitle())
        );
        open(screen, new SymbolPopup(font, symbol -> tools.editor.insertSymbol(symbol),
                place.columns(), place.rows()), place.x(), place.y());
    }

    private static Button button(String key, Runnable action) {
        Button button = Button.builder(
                        Component.translatable("scribe.sign_tools." + key),
                        b -> action.run()
                )
                .size(SignEditLayout.BUTTON_WIDTH, SignEditLayout.BUTTON_HEIGHT)
                .build();
        button.setTooltip(Tooltip.create(
                Component.translatable("scribe.sign_tools." + key + ".tooltip")
        ));
        return button;
    }

    /**
     * Any open popup is closed first. The new one is positioned with the screen bounds and given a
     * closer that goes through close, so its own closing also removes the map entry.
     */
    private static void open(Screen screen, Popup popup, int x, int y) {
        close(screen);
        popup.at(x, y, screen.width, screen.height);
        popup.setCloser(() -> close(screen));
        POPUPS.put(screen, popup);
    }

    /**
     * Does nothing when no popup is open; onClosed runs only for the popup actually removed.
     */
    private static void close(Screen screen) {
        Popup popup = POPUPS.remove(screen);
        if (popup != null) {
            popup.onClosed();
        }
    }

    private static void copy(AbstractSignEditScreenAccessor sign) {
        // Every line of the sign is joined with newlines, matching the format that paste splits
        // again.
        Minecraft.getInstance().keyboardHandler.setClipboard(
                String.join("\n", sign.scribe$messages())
        );
    }

    /**
     * Fits the text into the sign's four lines, puts the editing line back
     * with the cursor at its end, and reports when text had to be cut
     */
    private static void paste(AbstractSignEditScreenAccessor sign, Tools tools, Font font, String text) {
        // Formatting codes are kept only when the server allows sign formatting and paste
        // formatting is on in the config.
        SignEditor.Lines lines = SignEditor.signLines(font, text,
                sign.scribe$sign().getMaxTextLineWidth(), tools.editor.formattingAvailable() && ScribeConfig.get().pasteFormattingOn());
        // scribe$setLine is used to write each line, so the line being edited is saved here and
        // restored afterwards.
        int keep = sign.scribe$line();
        for (int i = 0; i < SignEditor.LINES; i++) {
            sign.scribe$setLine(i);
            sign.scribe$setMessage(lines.lines().get(i));
        }
        sign.scribe$setLine(keep);
        sign.scribe$signField().setCursorToEnd();
        tools.editor.restCaret();
        if (lines.cut()) {
            tools.notice(Component.translatable("scribe.sign_tools.cut"));
        }
    }

    /**
     * Saves the lines as plain text, named after the first non-blank line,
     * numbering the name instead of overwriting an existing file
     */
    private static void save(AbstractSignEditScreenAccessor sign, Tools tools) {
        String[] lines = sign.scribe$messages();
        String first = "";
        for (String line : lines) {
            if (!line.isBlank()) {
                first = line;
                break;
            }
        }
        // An all-blank sign is saved as "sign.txt".
        String name = BookFiles.fileName((first.isBlank() ? "sign" : first) + ".txt");
        try {
            Path dir = Files.createDirectories(BookFiles.signsDir());
            Path path = dir.resolve(name);
            // Counting starts at 2: if "Hello.txt" exists, "Hello_2.txt" is tried next, then
            // "Hello_3.txt", with the four-character ".txt" suffix removed before the number is
            // added.
            for (int n = 2; Files.exists(path); n++) {
                path = dir.resolve(name.substring(0, name.length() - 4) + "_" + n + ".txt");
            }
            // On an IOException the error is logged and no saved notice appears.
            Files.writeString(path, String.join("\n", lines), StandardCharsets.UTF_8);
            tools.notice(Component.translatable("scribe.sign_tools.saved",
                    path.getFileName().toString()));
        } catch (IOException e) {
            Scribe.LOGGER.warn("Could not save the sign text", e);
        }
    }

    private static void openLoadMenu(
            Screen screen,
            AbstractSignEditScreenAccessor sign,
            Tools tools,
            Font font,
            int width
    ) {
        List<Path> files = new ArrayList<>();
        Path dir = BookFiles.signsDir();
        if (Files.isDirectory(dir)) {
            try (var stream = Files.list(dir)) {
                stream.filter(path -> path.getFileName().toString().endsWith(".txt"))
                        .forEach(files::add);
            } catch (IOException e) {
                Scribe.LOGGER.warn("Could not list saved signs", e);
            }
        }
        // Newest first; a file whose time cannot be read counts as 0 and sorts last.
        files.sort(Comparator.comparingLong((Path path) -> {
            try {
                return Files.getLastModifiedTime(path).toMillis();
            } catch (IOException e) {
                return 0L;
            }
        }).reversed());
        List<MenuPopup.Item> items = new ArrayList<>();
        for (Path file : files.subList(0, Math.min(MAX_LOAD, files.size()))) {
            String name = file.getFileName().toString();
            // The ".txt" suffix is dropped from the label. Loading goes through paste, so the text
            // is fitted to the sign and the cut notice applies.
            items.add(new MenuPopup.Item(Component.literal(name.substring(0, name.length() - 4)),
                    null, true, () -> {
                try {
                    paste(sign, tools, font, Files.readString(file, StandardCharsets.UTF_8));
                } catch (IOException e) {
                    Scribe.LOGGER.warn("Could not read {}", file, e);
                }
            }));
        }
        // With no saved files, one disabled entry is shown instead of an empty menu.
        if (items.isEmpty()) {
            items.add(new MenuPopup.Item(Component.translatable("scribe.sign_tools.none"),
                    null, false, () -> {
            }));
        }
        MenuPopup menu = new MenuPopup(font, items);
        // The menu is centred 25 px right of the load button's left edge, 21 px from the top.
        int loadCenter = SignEditLayout.buttonX(width, BUTTONS.length - 1) + 25;
        open(screen, menu, loadCenter - menu.width() / 2, 21);
    }
}
