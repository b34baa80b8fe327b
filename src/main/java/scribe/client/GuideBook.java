package scribe.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.component.DataComponents;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.server.network.Filterable;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.WrittenBookContent;

import org.jspecify.annotations.Nullable;

import scribe.client.compat.Keys;
import scribe.client.screen.BookReaderScreen;
import scribe.client.screen.SettingsLayout;
import scribe.client.screen.ShortcutsHelp;
import scribe.client.screen.popup.HelpPopup;
import scribe.client.text.PageCodec;
import scribe.client.text.PageFitter;
import scribe.config.ScribeConfig;
import scribe.network.Payloads;
import scribe.server.ServerBooks;

/**
 * The mod told in its own medium: a written book built from the lang keys, opened
 * in Scribe's reader.
 */
public final class GuideBook {
    /**
     * The author the guide signs itself with.
     */
    public static final String AUTHOR = "Rowan Inkwell";

    /**
     * The book's chapters, each as its lang keys, title first.
     */
    private static final List<List<String>> CHAPTERS = List.of(
            List.of("welcome", "welcome.1", "welcome.2"),
            List.of("writing", "writing.1", "writing.2", "writing.3", "writing.4"),
            List.of("chapters", "chapters.1", "chapters.2"),
            List.of("signing", "signing.1", "signing.2"),
            List.of("files", "files.1", "files.2"),
            List.of("world", "world.1", "world.2", "world.3"),
            List.of("ink", "ink.1", "ink.2"),
            List.of("binding", "binding.1", "binding.2"),
            List.of("enchanted", "enchanted.1"),
            List.of("commands", "commands.files", "commands.cover", "commands.pose", "commands.guide",
                    "commands.settings", "commands.author", "commands.book"));

    private GuideBook() {
    }

    /**
     * Markdown-shaped marks and the formatting code each becomes: bold, underline,
     * strikethrough, dark blue and italic. A mark with nothing to close it is left
     * as text.
     */
    private static final String[][] MARKS = {{"**", "l"}, {"__", "n"}, {"~~", "m"}, {"`", "1"}, {"*", "o"}};

    /**
     * Resolves in the language active when called.
     */
    private static String tr(String key, Object... args) {
        return Component.translatable(key, args).getString();
    }

    /**
     * The translated text, its marks turned into formatting codes.
     */
    public static String format(String text) {
        StringBuilder out = new StringBuilder(text.length() + 16);
        int i = 0;
        while (i < text.length()) {
            int next = marked(text, i, out);
            // No mark matched at i, so one plain character is copied and the scan moves on.
            if (next != i) {
                i = next;
            } else {
                out.append(text.charAt(i));
                i++;
            }
        }
        return out.toString();
    }

    /**
     * Scans one span at the start of i, appending its formatted text; returns the position
     * past it, or i itself when the mark has no closing pair and floats as text.
     */
    private static int marked(String text, int i, StringBuilder out) {
        // Order matters: the doubled marks come before the single star, so "**" is never read as
        // two italic marks.
        for (String[] mark : MARKS) {
            String m = mark[0];
            if (!text.startsWith(m, i)) {
                continue;
            }
            int end = text.indexOf(m, i + m.length());
            // The span must hold at least one character: "**a**" becomes bold "a" and returns 5,
            // while "****" matches no mark and stays as text.
            if (end > i + m.length()) {
                // The inner text is copied unchanged, so marks nested inside a span are not
                // converted.
                out.append('\u00a7').append(mark[1])
                        .append(text, i + m.length(), end)
                        .append("\u00a7r");
                return end + m.length();
            }
        }
        return i;
    }

    public static void open(@Nullable Screen parent) {
        Minecraft minecraft = Minecraft.getInstance();
        minecraft.gui.setScreen(new GuideScreen(book(minecraft.font), parent));
    }

    /**
     * The guide book stack, paginated, signed and titled.
     */
    public static ItemStack book(Font font) {
        PageFitter.Pagination pages = new PageFitter(font).paginate(text(), 100);
        List<Filterable<Component>> content = new ArrayList<>();
        for (String page : PageCodec.encodeBook(font, pages.marked())) {
            content.add(Filterable.passThrough(Component.literal(page)));
        }
        ItemStack book = new ItemStack(Items.WRITTEN_BOOK);
        String title = tr("scribe.guide.title");
        book.set(DataComponents.WRITTEN_BOOK_CONTENT,
                new WrittenBookContent(Filterable.passThrough(title), AUTHOR, 0, content, true));
        return ServerBooks.applySignDetails(book, new Payloads.SignDetails("",
                List.of(tr("scribe.guide.subtitle")), "angle_mitred", "wayfinder", "gold", "gold", "gold", ""));
    }

    /**
     * Every chapter as one text, each headed with its title and separated by page breaks.
     */
    public static String text() {
        List<String> chapters = new ArrayList<>();
        for (List<String> chapter : CHAPTERS) {
            // Each chapter's first key is its title and the rest are paragraphs; a chapter list
            // must not be empty, as getFirst throws on an empty list.
            StringBuilder out = new StringBuilder("\u00a7#").append(tr("scribe.guide." + chapter.getFirst()));
            for (String paragraph : chapter.subList(1, chapter.size())) {
                out.append("\n\n").append(format(tr("scribe.guide." + paragraph)));
            }
            chapters.add(out.toString());
            // The shortcut reference follows the writing chapter.
            if (chapter.getFirst().equals("writing")) {
                chapters.add(shortcuts());
            }
        }
        // The settings chapters follow the same layout the settings screen builds from.
        StringBuilder intro = new StringBuilder("§#").append(tr("scribe.guide.settings"))
                .append("\n\n").append(format(tr("scribe.guide.settings.1")));
        for (SettingsLayout.Row row : SettingsLayout.top()) {
            for (SettingsLayout.Item item : row.items()) {
                // Buttons have no setting to describe, so the intro lists only the other items.
                if (item.kind() != SettingsLayout.Kind.BUTTON) {
                    setting(intro, item);
                }
            }
        }
        chapters.add(intro.toString());
        for (SettingsLayout.Section section : SettingsLayout.sections()) {
            chapters.add(settings(section));
        }
        // Chapters appear in order: the listed chapters with the shortcuts after writing, then the
        // settings intro and one chapter per section.
        return String.join("\n---\n", chapters);
    }

    /**
     * The editor's shortcut help as a chapter.
     */
    private static String shortcuts() {
        StringBuilder out = new StringBuilder("§#").append(tr("scribe.help.title"));
        List<List<HelpPopup.Line>> groups = ShortcutsHelp.editor(Keys.mac(), Keys.clearFormattingKeys(),
                ScribeConfig.get().fastScrollPages, BookScreens.shiftHelp(false));
        for (List<HelpPopup.Line> group : groups) {
            out.append('\n');
            for (HelpPopup.Line line : group) {
                out.append("\n§l").append(line.keys()).append("§r ").append(line.action().getString());
            }
        }
        return out.toString();
    }

    /** One settings section as a chapter: each item's title and tooltip. */
    private static String settings(SettingsLayout.Section section) {
        StringBuilder out = new StringBuilder("§#")
                .append(tr("scribe.settings.section." + section.key()));
        for (SettingsLayout.Row row : section.rows()) {
            for (SettingsLayout.Item item : row.items()) {
                if (item.kind() == SettingsLayout.Kind.NOTE) {
                    // A note item adds the line about world settings in place of a setting.
                    out.append("\n\n§o").append(tr("scribe.guide.settings.world")).append("§r");
                    continue;
                }
                setting(out, item);
            }
        }
        return out.toString();
    }

    /** One setting: its title in bold, then its tooltip with the key names filled in. */
    private static void setting(StringBuilder out, SettingsLayout.Item item) {
        String key = "scribe.settings." + item.key();
        out.append("\n\n§l").append(tr(key)).append("§r");
        // Tooltip arguments come in a fixed order: Ctrl name, Alt name, fast scroll pages and
        // twice that, so 5 pages gives 5 and 10.
        if (Language.getInstance().has(key + ".tooltip")) {
            int pages = ScribeConfig.get().fastScrollPages;
            out.append('\n').append(tr(key + ".tooltip", Keys.ctrlName(),
                    Keys.altName(), pages, 2 * pages));
        }
    }

    /**
     * The book's reader, opened on the cover, returning to the screen it was opened
     * from when closed.
     */
    public static final class GuideScreen extends BookReaderScreen {
        private final @Nullable Screen parent;

        GuideScreen(ItemStack book, @Nullable Screen parent) {
            // The guide book comes from no hand, so none is given.
            super(book, null);
            this.parent = parent;
            setOnCover(true);
        }

        @Override
        public void onClose() {
            // The parent screen is set after the reader's own close; with no parent, whatever that
            // close leaves stays.
            super.onClose();
            if (parent != null && minecraft != null) {
                minecraft.gui.setScreen(parent);
            }
        }
    }
}
