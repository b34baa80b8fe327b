package scribe.client.screen;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.OptionInstance;
import net.minecraft.client.Options;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.CycleButton;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.narration.NarratedElementType;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.options.OptionsSubScreen;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.util.FormattedCharSequence;

import org.jspecify.annotations.Nullable;

import scribe.client.BookNet;
import scribe.client.GuideBook;
import scribe.client.Looks;
import scribe.client.compat.Keys;
import scribe.client.compat.OtherMods;
import scribe.config.ScribeConfig;
import scribe.server.LiveSettings;
import scribe.server.ServerBooks;

/**
 * Options -> Scribe. The items come from {@link SettingsLayout}: this screen
 * asks it what shows, what enables, and what to say when an item is off, then
 * builds a widget for whatever it gives back.
 *
 * <p>The layout owns the content, the screen owns the config.
 */
public class SettingsScreen extends OptionsSubScreen {

    /** Quiet small print: the server notes and the "why" lines. */
    public static final int NOTE_COLOR = 0xFFA0A0A0;

    /**
     * One config object for the whole screen. Every widget writes into it, and it is saved once,
     * in removed().
     */
    private final ScribeConfig config = ScribeConfig.get();
    /** Every widget by key, so we can grey them without rebuilding the page. */
    private final Map<String, AbstractWidget> widgets = new LinkedHashMap<>();

    /**
     * Re-read on each addOptions. It starts as MENU only until the first build.
     */
    private SettingsLayout.Place place = SettingsLayout.Place.MENU;
    private int serverFlags;
    /**
     * Features as they stood when the screen opened. tellHostedWorld compares against this to
     * decide whether the hosted server must hear of a change.
     */
    private int serverAtOpen;
    /**
     * Set only by onClose. It tells removed() the player left on purpose.
     */
    private boolean leavingToParent;

    /** Set while a child screen opens, so its taking over is not treated as a close. */
    private boolean openingChild;

    public SettingsScreen(Screen parent) {
        super(parent, Minecraft.getInstance().options,
                Component.translatable("scribe.settings.title"));
        // Snapshot taken in the constructor, so even the first removed() has a baseline to compare
        // against.
        this.serverAtOpen = ServerBooks.features();
    }

    /** Where this world's settings change from, read from the live client. */
    public static SettingsLayout.Place place(Minecraft mc) {
        // With no world or no connection there is nothing to change remotely. This check must come
        // first, before asking about a server.
        if (mc.level == null || mc.getConnection() == null) return SettingsLayout.Place.MENU;
        // Hosting takes precedence over asking the network whether Scribe runs on the server.
        if (mc.hasSingleplayerServer()) return SettingsLayout.Place.HOSTED;
        return BookNet.scribeOnServer()
                ? SettingsLayout.Place.SERVER : SettingsLayout.Place.NO_SCRIBE;
    }

    @Override
    protected void addOptions() {
        // addOptions can run before the list exists. In that case nothing is built.
        if (list == null) return;
        // A rebuild starts from an empty map, so no stale widget keeps being refreshed.
        widgets.clear();
        place = place(minecraft);
        serverFlags = BookNet.serverFlags();

        // Top rows first: these have no heading.
        addRows(SettingsLayout.top());

        for (SettingsLayout.Section section : SettingsLayout.sections()) {
            list.addHeader(Component.translatable("scribe.settings.section." + section.key()));
            addRows(section.rows());
        }

        // Runs after every widget exists, so active states and tooltips are set against the full
        // page.
        refresh();
    }

    /** Lays rows out exactly as their items ask: pairs stay together. */
    private void addRows(List<SettingsLayout.Row> rows) {
        for (SettingsLayout.Row row : rows) {
            List<AbstractWidget> cells = new ArrayList<>();
            for (SettingsLayout.Item item : row.items()) {
                AbstractWidget widget = widget(item);
                // A repeated key replaces the earlier map entry. The earlier widget stays on the
                // page but is no longer refreshed.
                widgets.put(item.key(), widget);
                cells.add(widget);
            }
            if (row.wide()) {
                // An empty row throws NoSuchElementException here, so every row needs at least one
                // item.
                list.addBig(cells.getFirst());
            } else {
                // A single item leaves the right half empty (null).
                list.addSmall(cells.getFirst(), cells.size() > 1 ? cells.get(1) : null);
            }
        }
    }

    private AbstractWidget widget(SettingsLayout.Item item) {
        String key = item.key();
        ScribeConfig c = config;
        return switch (item.kind()) {
            case TOGGLE -> {
                // Starts from the shown value, not the raw config field. The two can differ with
                // the place and the server flags.
                boolean on = SettingsLayout.shown(key, c, place, serverFlags);
                Consumer<Boolean> set = value -> SettingsLayout.set(key, c, value);
                yield toggle(key, on, set);
            }
            case CHOICE -> choiceFor(key);
            case SLIDER -> fastScrollOption(c, () -> refreshTooltip("scroll")).createButton(options);
            case BUTTON -> button(key);
            case NOTE -> new Note(serverNote(place));
        };
    }

    private AbstractWidget choiceFor(String key) {
        ScribeConfig c = config;
        return switch (key) {
            case "layout" -> choice(
                    key,
                    ScribeConfig.Layout.values(),
                    c.layout,
                    v -> c.layout = v
            );
            case "escape" -> choice(
                    key,
                    ScribeConfig.EscapeAction.values(),
                    c.escapeAction,
                    v -> c.escapeAction = v
            );
            case "overflow" -> choice(
                    key,
                    ScribeConfig.OverflowMode.values(),
                    c.overflowMode,
                    v -> c.overflowMode = v
            );
            case "section_key" -> choice(
                    key,
                    ScribeConfig
                            .SectionSignKey
                            .values(),
                    c.sectionSignKey,
                    v -> c.sectionSignKey = v
            );
            case "editor_start" -> choice(
                    key,
                    ScribeConfig
                            .EditorStart
                            .values(),
                    c.editorStart,
                    v -> c.editorStart = v
            );
            case "look_levels" -> choice(
                    key,
                    ScribeConfig
                            .LevelNumerals
                            .values(),
                    c.lookAtLevels,
                    v -> c.lookAtLevels = v
            );
            case "look_size" -> choice(
                    key,
                    ScribeConfig
                            .TextSize
                            .values(),
                    c.lookAtSize,
                    v -> c.lookAtSize = v
            );
            // Every CHOICE key the layout gives must have a case here, or building the page
            // throws.
            default -> throw new IllegalArgumentException(key);
        };
    }

    private AbstractWidget button(String key) {
        Runnable action = switch (key) {
            case "enchant_colors" -> () -> {
                // setScreen calls removed() on this screen, so the flag must be set before the
                // switch. Otherwise removed() would treat it as a close by the game.
                openingChild = true;
                minecraft.gui.setScreen(new EnchantColorsScreen(this));
            };
            case "presets" -> () -> {
                openingChild = true;
                minecraft.gui.setScreen(new PresetsScreen(this));
            };
            case "guide" -> () -> {
                openingChild = true;
                GuideBook.open(this);
            };
            default -> throw new IllegalArgumentException(key);
        };
        // This tooltip is built once, with the page count at build time. refresh() replaces it
        // later.
        return Button.builder(name(key), b -> action.run()).tooltip(tooltip(key)).build();
    }

    /** A config value changed: refresh the page and re-style every look. */
    private void changed() {
        // The page is refreshed before the looks are re-applied.
        refresh();
        Looks.apply();
    }

    /**
     * Re-read the layout and grey what no longer applies, updating toggle
     * values and tooltips on the way.
     */
    private void refresh() {
        ScribeConfig c = config;
        for (Map.Entry<String, AbstractWidget> entry : widgets.entrySet()) {
            String key = entry.getKey();
            AbstractWidget widget = entry.getValue();
            SettingsLayout.Switch s = SettingsLayout.switchOf(key);
            if (s != null && widget instanceof CycleButton<?> button) {
                // Unchecked cast. It holds as long as every key with a Switch is built as an
                // on/off toggle.
                CycleButton<Boolean> toggle = (CycleButton<Boolean>) button;
                toggle.active = SettingsLayout.active(key, c, place, serverFlags);
                // Toggles are reset to their shown value, so a switch that depends on the one just
                // flipped updates on screen too.
                toggle.setValue(SettingsLayout.shown(key, c, place, serverFlags));
            } else if (widget instanceof CycleButton<?> choice) {
                choice.active = SettingsLayout.active(key, c, place, serverFlags);
                refreshTooltip(key);
            } else if (widget instanceof OptionInstance.OptionInstanceSliderButton<?>
                    || widget instanceof Button) {
                widget.active = SettingsLayout.active(key, c, place, serverFlags);
                // The slider and buttons get a fresh tooltip carrying the current page count and
                // any why-line.
                widget.setTooltip(tooltipFor(key, c.fastScrollPages));
            }
        }
    }

    /** Swap just this widget's tooltip. */
    private void refreshTooltip(String key) {
        AbstractWidget widget = widgets.get(key);
        if (widget != null) widget.setTooltip(tooltipFor(key, config.fastScrollPages));
    }

    // Labels and tooltips.

    private static Component name(String key) {
        return Component.translatable("scribe.settings." + key);
    }

    /** The base text, with the configured page count. */
    private static Tooltip tooltip(String key) {
        return tooltip(key, ScribeConfig.get().fastScrollPages);
    }

    /**
     * A plain bubble with the live key names and the page counts filled in.
     * The page count is baked in at creation.
     */
    private static Tooltip tooltip(String key, int fastScrollPages) {
        return Tooltip.create(text(key, fastScrollPages));
    }

    private static MutableComponent text(String key, int fastScrollPages) {
        return Component.translatable(
                "scribe.settings." + key + ".tooltip",
                Keys.ctrlName(), Keys.altName(),
                fastScrollPages, 2 * fastScrollPages);
    }

    /** The base text, plus one line when something holds the item back. */
    private Tooltip tooltipFor(String key, int fastScrollPages) {
        return Tooltip.create(tooltipText(key, config, place, serverFlags, fastScrollPages));
    }

    /**
     * Help text plus why-disabled line. Without a line it is just the base help.
     */
    public static Component tooltipText(String key, ScribeConfig config,
                                        SettingsLayout.Place place, int serverFlags, int fastScrollPages) {
        MutableComponent text = text(key, fastScrollPages);
        Component line = whyLine(key, config, place, serverFlags);
        // With no why-line the base text is returned as is. Otherwise both go under a new empty
        // parent, joined by a newline.
        return line == null ? text : Component.empty().append(text).append("\n").append(line);
    }

    /**
     * What this switch waits for, said out loud: grey, on its own line. Null
     * when nothing withholds it. Switches and other mods are named by their
     * display names.
     */
    public static @Nullable Component whyLine(String key, ScribeConfig config,
                                              SettingsLayout.Place place, int serverFlags) {
        // A server-side switch says who rules it, before any local lock explains itself.
        SettingsLayout.Switch s = SettingsLayout.switchOf(key);
        // This check runs before blockedBy. SERVER says the server decides; any other place that
        // does not own the server says Scribe is absent there.
        if (s != null && s.server() && !place.ownsServer()) {
            String line = place == SettingsLayout.Place.SERVER
                    ? "scribe.settings.server_decides" : "scribe.settings.server_no_scribe";
            return Component.translatable(line).withStyle(ChatFormatting.GRAY);
        }

        // Blocker forms: "screens", "pack", "mod:<id>", "!<key>" (needs that switch off), or else
        // a switch key that must be on.
        String blocker = SettingsLayout.blockedBy(key, config, place, serverFlags);
        if (blocker == null) return null;

        if ("screens".equals(blocker)) {
            return Component.translatable("scribe.settings.needs_screens").withStyle(ChatFormatting.GRAY);
        }
        if ("pack".equals(blocker)) {
            return Component.translatable("scribe.settings.needs_pack").withStyle(ChatFormatting.GRAY);
        }
        if (blocker.startsWith("mod:")) {
            // For example, "mod:x" passes "x" to OtherMods.name.
            return Component.translatable("scribe.settings.other_mod", OtherMods.name(blocker.substring("mod:".length())))
                    .withStyle(ChatFormatting.GRAY);
        }
        if (blocker.startsWith("!")) {
            return Component.translatable("scribe.settings.needs_off",
                            name(blocker.substring("!".length())))
                    .withStyle(ChatFormatting.GRAY);
        }

        SettingsLayout.Switch need = SettingsLayout.switchOf(blocker);
        // A blocker that is not a known switch falls back to the plain "needs" line.
        String line = need != null && need.server()
                ? "scribe.settings.needs_server" : "scribe.settings.needs";
        return Component.translatable(line, name(blocker)).withStyle(ChatFormatting.GRAY);
    }

    /** The note saying who changes the server settings from this place. */
    public static Component serverNote(SettingsLayout.Place place) {
        // Locale.ROOT keeps the lower-casing the same in every locale. HOSTED gives
        // "scribe.settings.server_note.hosted".
        return Component.translatable("scribe.settings.server_note." + place.name().toLowerCase(Locale.ROOT));
    }

    private static OptionInstance<Integer> fastScrollOption(ScribeConfig c, Runnable changed) {
        // The range is 1 to 100 pages. The tooltip function is called with each value, so the
        // bubble shows the count being dragged to.
        return new OptionInstance<>(
                "scribe.settings.fast_scroll",
                v -> tooltip("fast_scroll", v),
                (caption, v) -> Options.genericValueLabel(caption, v),
                new OptionInstance.IntRange(ScribeConfig.MIN_FAST_SCROLL_PAGES, ScribeConfig.MAX_FAST_SCROLL_PAGES),
                c.fastScrollPages,
                v -> {
                    // The config is written before the callback runs, so the tooltip it rebuilds
                    // reads the new count.
                    c.fastScrollPages = v;
                    changed.run();
                });
    }

    private CycleButton<Boolean> toggle(String key, boolean value, Consumer<Boolean> setter) {
        // The tooltip is built on demand and reads fastScrollPages at that moment, not at
        // creation.
        return CycleButton.onOffBuilder(value)
                .withTooltip(v -> tooltipFor(key, config.fastScrollPages))
                .create(name(key), (b, v) -> {
                    setter.accept(v);
                    changed();
                });
    }

    /**
     * The label for one value of a choice, with the live key names filled in.
     */
    public static Component choiceLabel(String key, Enum<?> value) {
        // Label key is key plus the lower-cased value name. For example, "layout" and a value A
        // give "scribe.settings.layout.a".
        return Component.translatable(
                "scribe.settings." + key + "." + value.name().toLowerCase(Locale.ROOT),
                Keys.ctrlName(), Keys.altName());
    }

    private <E extends Enum<E>> CycleButton<E> choice(String key, E[] values, E value, Consumer<E> setter) {
        return CycleButton.builder(v -> choiceLabel(key, v), value)
                .withValues(List.of(values))
                .withTooltip(v -> tooltipFor(key, config.fastScrollPages))
                .create(name(key), (b, v) -> setter.accept(v));
    }

    // Leaving.

    /** The player leaves back to the parent screen. */
    @Override
    public void onClose() {
        // Must be set before super.onClose(), which leads to removed().
        leavingToParent = true;
        super.onClose();
    }

    @Override
    public void removed() {
        super.removed();
        // Runs on every removal, including when a child screen opens, so nothing is lost if the
        // game never returns here.
        config.save();
        tellHostedWorld();
        // A child screen took over: this is not a real close.
        if (openingChild) {
            // Reset so the next removal, after coming back from the child, is judged on its own.
            openingChild = false;
            return;
        }
        // Neither a child nor onClose: the game closed the screen, so the screen underneath is
        // told.
        if (!leavingToParent) closedByGame(lastScreen);
    }

    /**
     * Tells a server you are hosting that its features changed since this
     * screen opened, on the server's own thread.
     */
    private void tellHostedWorld() {
        IntegratedServer server = minecraft.getSingleplayerServer();
        int now = ServerBooks.features();
        if (server != null && now != serverAtOpen) {
            // before is captured for the task, because the field is updated right away. A second
            // removal with no new change then sends nothing.
            int before = serverAtOpen;
            serverAtOpen = now;
            // LiveSettings runs as a task on the integrated server, never on the render thread.
            server.execute(() -> LiveSettings.changed(server, before));
        }
    }

    /**
     * Passes a close the player did not ask for down to the screen under the
     * settings, through any number of nested settings screens: an editor
     * autosaves, a reader finishes. Anything else is left alone.
     */
    public static void closedByGame(Screen parent) {
        // Recurses down through stacked settings screens. A null parent matches no branch and does
        // nothing.
        if (parent instanceof SettingsScreen settings) {
            closedByGame(settings.lastScreen);
        } else if (parent instanceof scribe.client.screen.BookEditorScreen editor) {
            editor.autosaveFromChild();
        } else if (parent instanceof scribe.client.screen.BookReaderScreen reader) {
            reader.finishFromChild();
        }
    }

    /** A little text, centred, for the server notes. */
    static final class Note extends AbstractWidget {
        Note(Component text) {
            // Fixed 310 by 20 size. Inactive, so it only shows text and takes no clicks.
            super(0, 0, 310, 20, text);
            this.active = false;
        }

        @Override
        protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
            Font font = Minecraft.getInstance().font;
            List<FormattedCharSequence> lines = font.split(getMessage(), getWidth());
            // Centres the block vertically. Two lines of height 9 in 20 start 1 px down. Text
            // taller than the widget gets a negative offset.
            int y = getY() + (getHeight() - lines.size() * font.lineHeight) / 2;
            for (FormattedCharSequence line : lines) {
                graphics.text(
                        font, line, getX() + (getWidth() - font.width(line)) / 2, y,
                        NOTE_COLOR, true);
                y += font.lineHeight;
            }
        }

        @Override
        protected void updateWidgetNarration(NarrationElementOutput output) {
            // Read out as a title, because the note has no value or action.
            output.add(NarratedElementType.TITLE, getMessage());
        }
    }
}
