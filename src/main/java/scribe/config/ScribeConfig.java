package scribe.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.fabricmc.loader.api.FabricLoader;

import org.jspecify.annotations.Nullable;

import scribe.Scribe;

/**
 * Player settings, kept in config/scribe/config.json in Gson-encoded form, pretty-printed. The file is
 * created the first time it is loaded and rewritten after every load, so every setting is always
 * visible on disk. A damaged file is kept as config.json.broken and replaced with defaults.
 *
 * The master group settings gate their children in the resolvers below rather than overwriting them,
 * so turning a group off leaves the children as they were and turning it back on restores them.
 */
public final class ScribeConfig {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();

    /**
     * Created on the first get() and never replaced afterwards. reload() copies into this object,
     * so references to it stay current.
     */
    private static ScribeConfig instance;

    /**
     * Copy-on-write, so a listener can be added while reload() is iterating. That loop sees the
     * list as it was when the loop began.
     */
    private static final List<Runnable> RELOADED = new CopyOnWriteArrayList<>();

    // Master toggles.
    /**
     * Turns off personalization and world books, leaving only the writing features.
     */
    public boolean writingOnly = false;
    public boolean writingUtilities = true;
    public boolean personalization = true;
    public boolean worldBooks = true;
    /**
     * Older master toggle, only read from existing files and resolved in sanitize.
     */
    private @Nullable Boolean worldLooks;
    /**
     * Under showCovers. The cover designer.
     */
    public boolean coverDesigner = true;
    public boolean engravedCovers = true;
    /**
     * Under personalization.
     */
    public boolean itemIcons = true;
    /**
     * Under world books and personalization.
     */
    public boolean lecternLook = true;
    /**
     * Under world books.
     */
    public boolean closedBooks = true;
    /**
     * Under world books and personalization.
     */
    public boolean tableLook = true;
    /**
     * Under world books and personalization.
     */
    public boolean shelfColors = true;
    /**
     * Under world books.
     */
    public boolean showReadingLibrarians = true;
    /**
     * Under writing utilities. Scribe's editor instead of vanilla's.
     */
    public boolean replaceEditor = true;
    /**
     * Under writing utilities. Scribe's reader instead of vanilla's.
     */
    public boolean replaceReader = true;
    /**
     * Under writing utilities. Scribe's lectern screen instead of vanilla's.
     */
    public boolean replaceLectern = true;
    /**
     * Under writing utilities.
     */
    public boolean enchantedReader = true;
    public Layout layout = Layout.AUTO;
    /**
     * Under personalization.
     */
    public boolean tintDyedBooks = true;
    /**
     * Under personalization. Shown only while one of the book screens is.
     */
    public boolean showCovers = true;
    /**
     * Under item icons.
     */
    public boolean neutralGlint = true;
    /**
     * Under writing utilities.
     */
    public boolean runningHeader = true;
    /**
     * Under world books.
     */
    public boolean lookAtTooltips = true;
    public boolean lookAtLecterns = true;
    public boolean lookAtChiseledBookshelves = true;
    public boolean lookAtPlacedBooks = true;
    public LevelNumerals lookAtLevels = LevelNumerals.ROMAN;
    public TextSize lookAtSize = TextSize.NORMAL;
    /**
     * Under world books.
     */
    public boolean showReadingPose = true;
    public EscapeAction escapeAction = EscapeAction.SAVE;
    /**
     * Under writing utilities.
     */
    public boolean savedMessage = true;
    public OverflowMode overflowMode = OverflowMode.FLOW;
    /**
     * Under writing utilities.
     */
    public boolean pasteKeepsFormatting = true;
    public SectionSignKey sectionSignKey = SectionSignKey.LEFT_ALT;
    /**
     * Under writing utilities.
     */
    public boolean formatMarks = false;
    public EditorStart editorStart = EditorStart.REMEMBERED;
    /**
     * Under writing utilities.
     */
    public boolean lineUpFrames = true;
    /**
     * Never null after sanitize, which turns a JSON null back into an empty string.
     */
    public String recentSymbols = "";
    /**
     * Under writing utilities. Scrolling over a page moves to the next or previous page.
     */
    public boolean scrollTurnsPages = true;
    /**
     * Under scroll turns pages. Flip the wheel's direction.
     */
    public boolean invertScroll = false;
    /**
     * Kept within MIN_FAST_SCROLL_PAGES..MAX_FAST_SCROLL_PAGES by sanitize.
     */
    public int fastScrollPages = 10;
    public static final int MIN_FAST_SCROLL_PAGES = 1;
    public static final int MAX_FAST_SCROLL_PAGES = 100;
    /**
     * Under writing utilities. Remember the page each book was left on.
     */
    public boolean rememberPages = true;
    /**
     * Clamped to 10..100000 by sanitize.
     */
    public int maxRememberedBooks = 1000;
    /**
     * Under writing utilities.
     */
    public boolean keepBackups = true;
    /**
     * Clamped to 1..10000 by sanitize.
     */
    public int maxBackups = 100;
    public boolean sendBookmarks = true;
    public boolean lecternBookmarks = true;
    /**
     * Under writing utilities.
     */
    public boolean allowPenNames = true;
    /**
     * Under writing utilities.
     */
    public boolean allowSubtitles = true;
    /**
     * Under world books.
     */
    public boolean allowLecternEditing = true;
    public boolean readingAnimation = true;
    public boolean shareBookInfo = true;
    public boolean allowEnchantedLecterns = true;
    public boolean allowClosedLecterns = true;
    public boolean allowBookbinding = true;
    public boolean linkContents = true;
    public boolean signFormatting = true;
    /**
     * Under world books.
     */
    public boolean allowPlaceableBooks = true;
    public boolean allowBookDyeing = true;
    public boolean allowTableDyeing = true;
    public boolean readingLibrarians = true;

    /** Page layout of the book screens. */
    public enum Layout { AUTO, SINGLE, SPREAD }

    /** What Escape does with an edited book. */
    public enum EscapeAction { SAVE, ASK, DISCARD }

    /** What happens when text outgrows a page. */
    public enum OverflowMode { FLOW, NEW_PAGE }

    /** Which key types the section sign. */
    public enum SectionSignKey { LEFT_ALT, RIGHT_ALT, OFF }

    /** Where the editor opens. */
    public enum EditorStart { REMEMBERED, FIRST, LAST }

    /** How levels are written in the look-at tooltip. */
    public enum LevelNumerals { ROMAN, NUMBERS }

    /**
     * A size step for the look-at tooltip, relative to vanilla's.
     */
    public enum TextSize {
        /**
         * A factor on vanilla's text size: SMALLEST halves it and LARGEST makes it one and a half
         * times larger. Gson stores the constant's name, so reordering is harmless. Renaming a
         * constant makes saved values unknown, and sanitize then resets them to NORMAL.
         */
        SMALLEST(0.5f), SMALL(0.75f), NORMAL(1.0f), LARGE(1.25f), LARGEST(1.5f);

        public final float scale;

        TextSize(float scale) {
            this.scale = scale;
        }
    }

    /**
     * The first call reads the file and also writes it back.
     */
    public static ScribeConfig get() {
        if (instance == null) {
            instance = load();
        }
        return instance;
    }

    /*
     * Resolved effective values. Consumers ask these rather than the raw fields, so a super-option
     * silences its group everywhere without each caller checking both.
     */

    /** Whether the writing utilities apply. */
    public boolean writingUtilitiesOn() {
        return writingUtilities;
    }

    /** Whether the personalization group applies: off in writingOnly mode or when disabled. */
    public boolean personalizationOn() {
        // writingOnly wins over personalization being on.
        return personalization && !writingOnly;
    }

    /** Whether the world books group applies: off in writingOnly mode or when disabled. */
    public boolean worldBooksOn() {
        return worldBooks && !writingOnly;
    }

    public boolean editorShown() {
        return writingUtilitiesOn() && replaceEditor;
    }

    public boolean readerShown() {
        return writingUtilitiesOn() && replaceReader;
    }

    public boolean lecternScreenShown() {
        return writingUtilitiesOn() && replaceLectern;
    }

    public boolean enchantedReaderShown() {
        return writingUtilitiesOn() && enchantedReader;
    }

    /** Any of the four replacement screens applies. */
    public boolean anyBookScreen() {
        // coversShown depends on this, so covers disappear when every replacement screen is off.
        return editorShown() || readerShown() || lecternScreenShown() || enchantedReaderShown();
    }

    public boolean runningHeaderShown() {
        return writingUtilitiesOn() && runningHeader;
    }

    public boolean savedMessageShown() {
        return writingUtilitiesOn() && savedMessage;
    }

    public boolean pasteFormattingOn() {
        return writingUtilitiesOn() && pasteKeepsFormatting;
    }

    public boolean formatMarksShown() {
        return writingUtilitiesOn() && formatMarks;
    }

    public boolean backupsOn() {
        return writingUtilitiesOn() && keepBackups;
    }

    public boolean framesOn() {
        return writingUtilitiesOn() && lineUpFrames;
    }

    public boolean wheelTurnsPages() {
        return writingUtilitiesOn() && scrollTurnsPages;
    }

    public boolean wheelInverted() {
        // Goes through wheelTurnsPages, so inversion has no effect while the wheel does not turn
        // pages.
        return wheelTurnsPages() && invertScroll;
    }

    public boolean remembersPages() {
        return writingUtilitiesOn() && rememberPages;
    }

    /**
     * The key that types the section sign; OFF when writing utilities are disabled.
     */
    public SectionSignKey sectionSignKeyShown() {
        // Returns OFF rather than the stored key, so callers need only one check.
        return writingUtilitiesOn() ? sectionSignKey : SectionSignKey.OFF;
    }

    public boolean penNamesOn() {
        return writingUtilitiesOn() && allowPenNames;
    }

    public boolean subtitlesOn() {
        return writingUtilitiesOn() && allowSubtitles;
    }

    public boolean contentsLinksOn() {
        return writingUtilitiesOn() && linkContents;
    }

    public boolean signFormattingOn() {
        return writingUtilitiesOn() && signFormatting;
    }

    public boolean coversShown() {
        return personalizationOn() && showCovers && anyBookScreen();
    }

    public boolean designerShown() {
        return coversShown() && coverDesigner;
    }

    public boolean tintShown() {
        return personalizationOn() && tintDyedBooks;
    }

    public boolean iconsShown() {
        return personalizationOn() && itemIcons;
    }

    public boolean neutralGlintShown() {
        return iconsShown() && neutralGlint;
    }

    public boolean lecternLookShown() {
        // Needs both groups on, like tableLookShown and shelfColorsShown.
        return worldBooksOn() && personalizationOn() && lecternLook;
    }

    public boolean closedBooksShown() {
        return worldBooksOn() && closedBooks;
    }

    public boolean tableLookShown() {
        return worldBooksOn() && personalizationOn() && tableLook;
    }

    public boolean shelfColorsShown() {
        return worldBooksOn() && personalizationOn() && shelfColors;
    }

    public boolean readingPoseShown() {
        return worldBooksOn() && showReadingPose;
    }

    public boolean sendsLastPage() {
        return worldBooksOn() && sendBookmarks;
    }

    public boolean lookAtShown() {
        return worldBooksOn() && lookAtTooltips;
    }

    public boolean bookbindingOn() {
        return personalizationOn() && allowBookbinding;
    }

    public boolean bookDyeingOn() {
        return personalizationOn() && allowBookDyeing;
    }

    public boolean closedLecternsOn() {
        return worldBooksOn() && allowClosedLecterns;
    }

    public boolean enchantedLecternsOn() {
        return worldBooksOn() && allowEnchantedLecterns;
    }

    public boolean lecternEditingOn() {
        return worldBooksOn() && allowLecternEditing;
    }

    public boolean lecternPagesOn() {
        return worldBooksOn() && lecternBookmarks;
    }

    public boolean bookInfoOn() {
        return worldBooksOn() && shareBookInfo;
    }

    public boolean sharedReadingPoseOn() {
        return worldBooksOn() && readingAnimation;
    }

    public boolean tableDyeingOn() {
        return worldBooksOn() && allowTableDyeing;
    }

    public boolean placeableBooksOn() {
        return worldBooksOn() && allowPlaceableBooks;
    }

    public boolean readingLibrariansShown() {
        return worldBooksOn() && showReadingLibrarians;
    }

    public boolean readingLibrariansOn() {
        return worldBooksOn() && readingLibrarians;
    }

    /**
     * Re-read the file into the live instance and save it back out, so a hand-edit is picked up
     * without restarting the game. Listeners registered through {@link #onReload} fire afterwards.
     * Returns null on success and a short failure note otherwise, leaving every setting untouched
     * when parsing fails.
     */
    @Nullable
    public static String reload() {
        Path path = file();
        ScribeConfig fresh;
        if (Files.isRegularFile(path)) {
            try (Reader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
                // Parsed into a separate object, so a failure here returns before any live setting
                // changes. Keys missing from the file keep their field-initializer defaults.
                fresh = GSON.fromJson(reader, ScribeConfig.class);
            } catch (IOException | JsonParseException e) {
                Scribe.LOGGER.error("Could not read {} again, the settings stay as they were", path, e);
                // getMessage can be null; String.valueOf turns that into the text "null", so a
                // non-null result always means failure.
                return String.valueOf(e.getMessage());
            }
            // Gson yields null for an empty file. Unlike load(), this path reports the problem and
            // leaves the file alone.
            if (fresh == null) return "empty file";
        } else {
            // A deleted file reloads as defaults, and save() below recreates it.
            fresh = new ScribeConfig();
        }
        // Sanitized before copying, so the live instance never holds out-of-range or null enum
        // values.
        fresh.sanitize();
        ScribeConfig current = get();
        current.copyFrom(fresh);
        current.save();
        // Listeners run only after the settings are copied in and saved.
        for (Runnable listener : RELOADED) listener.run();
        return null;
    }

    /**
     * Overwrite every settings field from {@code other} by reflection, leaving the singleton's identity
     * untouched so references held elsewhere keep seeing the live instance.
     */
    private void copyFrom(ScribeConfig other) {
        // This includes the private worldLooks field, which sanitize has already set to null.
        // Static fields such as GSON, instance and the listener list are skipped. A final instance
        // field added later would make set throw here.
        for (Field field : ScribeConfig.class.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers())) continue;
            try {
                field.set(this, field.get(other));
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Add a listener fired after {@link #reload} copies fresh settings in.
     */
    public static void onReload(Runnable listener) {
        RELOADED.add(listener);
    }

    /** The {@code config/scribe} directory. */
    public static Path directory() {
        return FabricLoader.getInstance().getConfigDir().resolve("scribe");
    }

    private static Path file() {
        return directory().resolve("config.json");
    }

    private static ScribeConfig load() {
        Path path = file();
        if (Files.isRegularFile(path)) {
            try (Reader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
                // Gson returns null for an empty file. That case falls through and overwrites the
                // file with defaults, without making a .broken copy.
                ScribeConfig loaded = GSON.fromJson(reader, ScribeConfig.class);
                if (loaded != null) {
                    loaded.sanitize();
                    // rewrite so the file shows every setting, if a new field appeared
                    loaded.save();
                    return loaded;
                }
            } catch (IOException | JsonParseException e) {
                Scribe.LOGGER.error("Could not read {}, using defaults (the broken file is kept as config.json.broken)", path, e);
                try {
                    // The broken file is copied before the defaults overwrite it below. Only the
                    // most recent broken file is kept. If the copy fails, defaults are still used
                    // and saved.
                    Files.copy(path, path.resolveSibling("config.json.broken"), StandardCopyOption.REPLACE_EXISTING);
                } catch (IOException ignored) {
                }
            }
        }
        // Reached when the file is missing, empty or unreadable.
        ScribeConfig defaults = new ScribeConfig();
        defaults.save();
        return defaults;
    }

    /**
     * Pin values a hand edit could otherwise leave in an impossible place, and resolve fields that
     * no longer exist in the current schema.
     */
    private void sanitize() {
        // The older master toggle: off turns its former group off, then it is dropped.
        if (worldLooks != null) {
            // Only false has an effect. True leaves the children as they were.
            if (!worldLooks) {
                itemIcons = false;
                lecternLook = false;
                closedBooks = false;
                tableLook = false;
                shelfColors = false;
            }
            // Gson omits null fields when writing, so the old key disappears from the file on the
            // next save.
            worldLooks = null;
        }
        // Gson leaves an unknown enum constant null - fall back to that field's default.
        ScribeConfig defaults = new ScribeConfig();
        // An explicit JSON null arrives here too, and gets the same default.
        if (layout == null) layout = defaults.layout;
        if (escapeAction == null) escapeAction = defaults.escapeAction;
        if (overflowMode == null) overflowMode = defaults.overflowMode;
        if (sectionSignKey == null) sectionSignKey = defaults.sectionSignKey;
        if (editorStart == null) editorStart = defaults.editorStart;
        if (lookAtLevels == null) lookAtLevels = defaults.lookAtLevels;
        if (lookAtSize == null) lookAtSize = defaults.lookAtSize;
        if (recentSymbols == null) recentSymbols = "";
        // Math.clamp pins out-of-range values to the nearest bound: 0 becomes 1 and 500 becomes
        // 100.
        fastScrollPages = Math.clamp(fastScrollPages, MIN_FAST_SCROLL_PAGES, MAX_FAST_SCROLL_PAGES);
        maxRememberedBooks = Math.clamp(maxRememberedBooks, 10, 100000);
        maxBackups = Math.clamp(maxBackups, 1, 10000);
    }

    public void save() {
        Path path = file();
        try {
            // Creates config/scribe on the first run.
            Files.createDirectories(path.getParent());
            try (Writer writer = Files.newBufferedWriter(path, StandardCharsets.UTF_8)) {
                GSON.toJson(this, writer);
            }
        } catch (IOException e) {
            // Errors are logged, not thrown, so callers go on with the in-memory settings even if
            // the file was not written.
            Scribe.LOGGER.error("Could not save {}", path, e);
        }
    }
}
