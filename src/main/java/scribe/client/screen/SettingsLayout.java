/*
 * Describes the settings screen as data and decides, for each property key, whether it is on,
 * blocked or settable. A static block registers each config switch in an ordered map with its
 * getter, setter and flag, and records in a second map the keys each property needs. top and
 * sections arrange items into rows by key, while own reads a single key and blockedBy walks the
 * needs depth first. on, active and shown combine the two, always relative to a Place and the
 * server's flag bits, and flagsOf packs the local server switches back into those bits.
 */
package scribe.client.screen;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Predicate;

import org.jspecify.annotations.Nullable;

import scribe.client.ScribePack;
import scribe.client.compat.OtherMods;
import scribe.config.ScribeConfig;

/**
 * The layout of the settings screen and the switches behind it, with the
 * dependencies that decide when each property counts as on.
 */
public final class SettingsLayout {
	/**
	 * Key of the need that own answers with config.anyBookScreen() rather than through a
	 * registered switch.
	 */
	public static final String SCREENS = "screens";
	/**
	 * Key of the need that own answers with ScribePack.selected().
	 */
	public static final String PACK = "pack";
	/**
	 * Prefix that inverts a need: "!writing_only" is met when writing_only's own value is off.
	 */
	public static final String OFF = "!";
	/**
	 * Prefix on a need that is met only while the named mod is not installed, as tested by
	 * OtherMods.installed.
	 */
	public static final String MOD = "mod:";
	/**
	 * Start of the note row keys, which note() extends with a dot and the section key, as in
	 * server_note.writing.
	 */
	public static final String NOTE = "server_note";
	public static final String ENCHANT_COLORS = "enchant_colors";
	public static final String PRESETS = "presets";
	public static final String GUIDE = "guide";
	public static final String WRITING_ONLY = "writing_only";
	public static final String WRITING_UTILITIES = "writing_utilities";
	public static final String PERSONALIZATION = "personalization";
	public static final String WORLD_BOOKS = "world_books";
	public static final String WRITING = "writing";

	/**
	 * Where the screen is viewed from; MENU and HOSTED read server switches from the local config,
	 * SERVER and NO_SCRIBE take them from the flag bits passed in.
	 */
	public enum Place {
		MENU,
		HOSTED,
		SERVER,
		NO_SCRIBE;

		/** Whether server switches are read from the local config here. */
		public boolean ownsServer() {
			return this == MENU || this == HOSTED;
		}
	}

	/** How a property is drawn. */
	public enum Kind {
		TOGGLE,
		CHOICE,
		SLIDER,
		BUTTON,
		/** A line of explanation where there is no property behind it. */
		NOTE
	}

	/** One property on the screen. */
	public record Item(Kind kind, String key) {
	}

	/**
	 * Rows built by wide() hold one item with wide true; rows built by row() have wide false.
	 */
	public record Row(List<Item> items, boolean wide) {
	}

	/** A section of rows, named by its key. */
	public record Section(String key, List<Row> rows) {
	}

	/** One config switch; a nonzero flag marks it as a server switch. */
	public record Switch(String key, Predicate<ScribeConfig> get, BiConsumer<ScribeConfig, Boolean> set, int flag) {
		/**
		 * Each server switch holds one distinct bit, so flagsOf can OR them together and own can
		 * test one with AND; client switches use 0.
		 */
		public boolean server() {
			return flag != 0;
		}
	}

	/**
	 * Keeps registration order, so switches() and flagsOf visit switches in the order the static
	 * block lists them.
	 */
	private static final Map<String, Switch> SWITCHES = new LinkedHashMap<>();
	/**
	 * Needs per key, including keys with no switch such as choices and the slider; a key absent
	 * here needs nothing.
	 */
	private static final Map<String, List<String>> NEEDS = new HashMap<>();

	static {
		// A "!" need is met when the named switch is off; a "mod:" need when that mod is absent.
		client("writing_only", c -> c.writingOnly, (c, v) -> c.writingOnly = v);
		client("writing_utilities", c -> c.writingUtilities, (c, v) -> c.writingUtilities = v);
		client("personalization", c -> c.personalization, (c, v) -> c.personalization = v, "!writing_only");
		client("world_books", c -> c.worldBooks, (c, v) -> c.worldBooks = v, "!writing_only");
		client("replace_editor", c -> c.replaceEditor, (c, v) -> c.replaceEditor = v, "writing_utilities");
		client("replace_reader", c -> c.replaceReader, (c, v) -> c.replaceReader = v, "writing_utilities");
		client("replace_lectern", c -> c.replaceLectern, (c, v) -> c.replaceLectern = v, "writing_utilities");
		client("enchanted_reader", c -> c.enchantedReader, (c, v) -> c.enchantedReader = v, "writing_utilities");
		// Choices and the slider get needs but no switch; own treats a key with no switch as on,
		// so these are gated by their needs alone.
		needs("layout", "writing_utilities", "screens");
		needs("escape", "writing_utilities");
		needs("overflow", "writing_utilities");
		needs("section_key", "writing_utilities");
		needs("editor_start", "writing_utilities");
		client("running_header", c -> c.runningHeader, (c, v) -> c.runningHeader = v, "writing_utilities", "screens");
		client("saved_message", c -> c.savedMessage, (c, v) -> c.savedMessage = v, "writing_utilities");
		client("paste_codes", c -> c.pasteKeepsFormatting, (c, v) -> c.pasteKeepsFormatting = v, "writing_utilities");
		client("marks", c -> c.formatMarks, (c, v) -> c.formatMarks = v, "writing_utilities");
		client("backups", c -> c.keepBackups, (c, v) -> c.keepBackups = v, "writing_utilities");
		client("frames", c -> c.lineUpFrames, (c, v) -> c.lineUpFrames = v, "writing_utilities");
		client("scroll", c -> c.scrollTurnsPages, (c, v) -> c.scrollTurnsPages = v, "writing_utilities");
		needs("fast_scroll", "scroll");
		client("invert_scroll", c -> c.invertScroll, (c, v) -> c.invertScroll = v, "scroll");
		client("remember", c -> c.rememberPages, (c, v) -> c.rememberPages = v, "writing_utilities");
		// Server switches carry the flag bit that stands for them in the server flags.
		server("server_pen_names", c -> c.allowPenNames, (c, v) -> c.allowPenNames = v, 1, "writing_utilities");
		server("server_subtitles", c -> c.allowSubtitles, (c, v) -> c.allowSubtitles = v, 2, "writing_utilities");
		server("server_contents_links", c -> c.linkContents, (c, v) -> c.linkContents = v, 2048, "writing_utilities");
		server("server_sign_formatting", c -> c.signFormatting, (c, v) -> c.signFormatting = v, 512, "writing_utilities");
		client("covers", c -> c.showCovers, (c, v) -> c.showCovers = v, "personalization", "screens");
		// A need may name a switch registered further down, such as server_bookbinding, because
		// needs are only looked up when checked.
		client("cover_designer", c -> c.coverDesigner, (c, v) -> c.coverDesigner = v, "covers", "server_bookbinding");
		client("tint", c -> c.tintDyedBooks, (c, v) -> c.tintDyedBooks = v, "personalization");
		client("engraved", c -> c.engravedCovers, (c, v) -> c.engravedCovers = v, "covers");
		client("item_icons", c -> c.itemIcons, (c, v) -> c.itemIcons = v, "personalization", "pack");
		client("neutral_glint", c -> c.neutralGlint, (c, v) -> c.neutralGlint = v, "item_icons");
		needs("enchant_colors", "personalization");
		server("server_bookbinding", c -> c.allowBookbinding, (c, v) -> c.allowBookbinding = v, 128, "personalization");
		server("server_book_dyeing", c -> c.allowBookDyeing, (c, v) -> c.allowBookDyeing = v, 4096, "personalization");
		client("lectern_look", c -> c.lecternLook, (c, v) -> c.lecternLook = v, "world_books", "personalization");
		client("closed_books", c -> c.closedBooks, (c, v) -> c.closedBooks = v, "world_books", "server_closed_lecterns");
		client("table_look", c -> c.tableLook, (c, v) -> c.tableLook = v, "world_books", "personalization");
		client("shelf_colors", c -> c.shelfColors, (c, v) -> c.shelfColors = v, "world_books", "personalization", "pack");
		client("reading_pose", c -> c.showReadingPose, (c, v) -> c.showReadingPose = v, "world_books");
		client("bookmarks", c -> c.sendBookmarks, (c, v) -> c.sendBookmarks = v, "world_books", "server_lectern_pages");
		client("reading_librarians", c -> c.showReadingLibrarians, (c, v) -> c.showReadingLibrarians = v, "world_books", "server_reading_librarians");
		// Met only while neither tooltip mod is installed, so installing either one blocks look_at
		// and everything that needs it.
		client("look_at", c -> c.lookAtTooltips, (c, v) -> c.lookAtTooltips = v, "world_books", "mod:jade", "mod:wthit");
		client("look_lecterns", c -> c.lookAtLecterns, (c, v) -> c.lookAtLecterns = v, "look_at", "server_book_info");
		client("look_chiseled", c -> c.lookAtChiseledBookshelves, (c, v) -> c.lookAtChiseledBookshelves = v, "look_at", "server_book_info",
			"mod:chiseledbookshelfvisualizer", "mod:bookshelfinspector");
		client("look_placed", c -> c.lookAtPlacedBooks, (c, v) -> c.lookAtPlacedBooks = v, "look_at");
		needs("look_levels", "look_at");
		needs("look_size", "look_at");
		server("server_closed_lecterns", c -> c.allowClosedLecterns, (c, v) -> c.allowClosedLecterns = v, 256, "world_books");
		server("server_enchanted_lecterns", c -> c.allowEnchantedLecterns, (c, v) -> c.allowEnchantedLecterns = v, 64, "world_books");
		server("server_lectern_editing", c -> c.allowLecternEditing, (c, v) -> c.allowLecternEditing = v, 4, "world_books");
		server("server_lectern_pages", c -> c.lecternBookmarks, (c, v) -> c.lecternBookmarks = v, 32, "world_books");
		server("server_book_info", c -> c.shareBookInfo, (c, v) -> c.shareBookInfo = v, 16, "world_books");
		server("server_reading_animation", c -> c.readingAnimation, (c, v) -> c.readingAnimation = v, 8, "world_books");
		server("server_table_dyeing", c -> c.allowTableDyeing, (c, v) -> c.allowTableDyeing = v, 8192, "world_books");
		server("server_placeable_books", c -> c.allowPlaceableBooks, (c, v) -> c.allowPlaceableBooks = v, 1024, "world_books");
		server("server_reading_librarians", c -> c.readingLibrarians, (c, v) -> c.readingLibrarians = v, 16384, "world_books");
	}

	private SettingsLayout() {
	}

	/**
	 * Registers a client-only switch with flag 0, plus its needs.
	 */
	private static void client(String key, Predicate<ScribeConfig> get, BiConsumer<ScribeConfig, Boolean> set,
		String... needs) {
		SWITCHES.put(key, new Switch(key, get, set, 0));
		needs(key, needs);
	}

	/**
	 * Registers a server switch with its flag bit, plus its needs.
	 */
	private static void server(String key, Predicate<ScribeConfig> get, BiConsumer<ScribeConfig, Boolean> set,
		int flag, String... needs) {
		SWITCHES.put(key, new Switch(key, get, set, flag));
		needs(key, needs);
	}

	/**
	 * Stores nothing for an empty list, so the lookup falls back to an empty list; a one-argument
	 * call resolves to the public lookup instead, since Java picks fixed-arity methods before
	 * varargs ones.
	 */
	private static void needs(String key, String... needs) {
		if (needs.length > 0) NEEDS.put(key, List.of(needs));
	}

	/**
	 * Rows drawn above the sections; sectionOf never finds these keys because it searches only
	 * sections().
	 */
	public static List<Row> top() {
		return List.of(
			row(button("presets"), button("guide")),
			wide(toggle("writing_only"))
		);
	}

	/**
	 * Builds new lists on every call; within each section the server note row comes before that
	 * section's server toggles.
	 */
	public static List<Section> sections() {
		return List.of(
			section("writing",
				wide(toggle("writing_utilities")),
				row(toggle("replace_editor"), toggle("replace_reader")),
				row(toggle("replace_lectern"), choice("layout")),
				wide(toggle("enchanted_reader")),
				row(choice("escape"), toggle("saved_message")),
				row(choice("overflow"), toggle("paste_codes")),
				wide(choice("section_key")),
				wide(toggle("marks")),
				row(choice("editor_start"), toggle("backups")),
				row(toggle("frames"), toggle("running_header")),
				row(toggle("scroll"), new Item(Kind.SLIDER, "fast_scroll")),
				row(toggle("invert_scroll"), toggle("remember")),
				note("writing"),
				row(toggle("server_pen_names"), toggle("server_subtitles")),
				row(toggle("server_contents_links"), toggle("server_sign_formatting"))
			),
			section("personalization",
				wide(toggle("personalization")),
				row(toggle("covers"), toggle("cover_designer")),
				row(toggle("item_icons"), toggle("neutral_glint")),
				row(toggle("tint"), toggle("engraved")),
				wide(button("enchant_colors")),
				note("personalization"),
				row(toggle("server_bookbinding"), toggle("server_book_dyeing"))
			),
			section("world_books",
				wide(toggle("world_books")),
				row(toggle("lectern_look"), toggle("closed_books")),
				row(toggle("table_look"), toggle("shelf_colors")),
				row(toggle("reading_pose"), toggle("reading_librarians")),
				row(toggle("bookmarks")),
				row(toggle("look_at"), toggle("look_lecterns")),
				row(toggle("look_chiseled"), toggle("look_placed")),
				row(choice("look_levels"), choice("look_size")),
				note("world_books"),
				row(toggle("server_closed_lecterns"), toggle("server_enchanted_lecterns")),
				row(toggle("server_lectern_editing"), toggle("server_lectern_pages")),
				row(toggle("server_book_info"), toggle("server_table_dyeing")),
				row(toggle("server_reading_animation"), toggle("server_reading_librarians")),
				row(toggle("server_placeable_books"))
			)
		);
	}

	private static Section section(String key, Row... rows) {
		return new Section(key, List.of(rows));
	}

	private static Row row(Item... items) {
		return new Row(List.of(items), false);
	}

	private static Row wide(Item item) {
		return new Row(List.of(item), true);
	}

	/**
	 * Joins the section key, so the writing section's note has the key server_note.writing.
	 */
	private static Row note(String section) {
		return wide(new Item(Kind.NOTE, "server_note." + section));
	}

	private static Item toggle(String key) {
		return new Item(Kind.TOGGLE, key);
	}

	private static Item choice(String key) {
		return new Item(Kind.CHOICE, key);
	}

	private static Item button(String key) {
		return new Item(Kind.BUTTON, key);
	}

	/**
	 * Flattens top() and then sections() in drawing order, which keys() keeps.
	 */
	public static List<Item> items() {
		List<Item> out = new ArrayList<>();
		for (Row row : top()) out.addAll(row.items());
		for (Section section : sections()) for (Row row : section.rows()) out.addAll(row.items());
		return out;
	}

	/**
	 * Null for keys with no switch, such as choices, buttons, notes, the screens and pack keys and
	 * prefixed needs.
	 */
	public static @Nullable Switch switchOf(String key) {
		return SWITCHES.get(key);
	}

	/**
	 * An unmodifiable snapshot in registration order.
	 */
	public static List<Switch> switches() {
		return List.copyOf(SWITCHES.values());
	}

	/** Everything a property waits on. */
	public static List<String> needs(String key) {
		// The list as registered, or an empty list for a key that was never given needs.
		return NEEDS.getOrDefault(key, List.of());
	}

	/**
	 * Everything a property waits on, seen from the given place. A server
	 * switch read where the server is not owned waits on nothing locally.
	 */
	public static List<String> needs(String key, Place place) {
		Switch s = SWITCHES.get(key);
		// A server switch read where the server is not owned is decided by the server, so its
		// local needs are dropped and own reads its bit from serverFlags.
		if (s != null && s.server() && !place.ownsServer()) return List.of();
		return needs(key);
	}

	/** The property's own switch, without what it waits on. */
	public static boolean own(String key, ScribeConfig config, Place place, int serverFlags) {
		if ("screens".equals(key)) return config.anyBookScreen();
		if ("pack".equals(key)) return ScribePack.selected();
		// Inverts the own value of the rest, not its on value, so "!writing_only" is met whenever
		// writingOnly is false, whatever writing_only needs.
		if (key.startsWith("!")) return !own(key.substring("!".length()), config, place, serverFlags);
		// A "mod:" need is met when that mod is not installed.
		if (key.startsWith("mod:")) return !OtherMods.installed.test(key.substring("mod:".length()));

		Switch s = SWITCHES.get(key);
		// A key with no switch counts as on, so a choice or slider is on exactly when blockedBy
		// finds nothing.
		if (s == null) return true;
		// Example: read from SERVER with serverFlags 5, server_lectern_editing (bit 4) is on and
		// server_subtitles (bit 2) is off.
		if (s.server() && !place.ownsServer()) return (serverFlags & s.flag()) != 0;
		return s.get().test(config);
	}

	/**
	 * The key of the first unmet dependency, checked depth first in the order
	 * they are listed, or null when nothing blocks the property.
	 */
	public static @Nullable String blockedBy(String key, ScribeConfig config, Place place, int serverFlags) {
		// Needs are tried in listed order and the first unmet one is returned even when later ones
		// also fail; needs must not lead back to the key, because the recursion has no cycle
		// guard.
		for (String need : needs(key, place)) {
			// Prefixed needs have no needs of their own, so only plain keys are searched deeper
			// first. Example: with writingOnly true, neutral_glint passes through item_icons and
			// personalization and reports !writing_only rather than item_icons.
			String deeper = need.startsWith("!") || need.startsWith("mod:") ? null : blockedBy(need, config, place, serverFlags);
			if (deeper != null) return deeper;
			// A need whose own chain is clear still blocks when its own value is off: from SERVER,
			// once covers is met, cover_designer is blocked by server_bookbinding when bit 128 is
			// clear in serverFlags.
			if (!own(need, config, place, serverFlags)) return need;
		}
		return null;
	}

	/** Whether the property is on and nothing it waits on blocks it. */
	public static boolean on(String key, ScribeConfig config, Place place, int serverFlags) {
		// Both halves are needed, because own ignores needs and blockedBy ignores the property's
		// own value.
		return own(key, config, place, serverFlags) && blockedBy(key, config, place, serverFlags) == null;
	}

	/**
	 * Whether the property is settable from here at all: never for a server
	 * switch where the server is not owned, otherwise when nothing blocks it.
	 */
	public static boolean active(String key, ScribeConfig config, Place place, int serverFlags) {
		Switch s = SWITCHES.get(key);
		// Checked before the needs, because a server switch seen from SERVER or NO_SCRIBE has no
		// needs there and would otherwise count as settable.
		if (s != null && s.server() && !place.ownsServer()) return false;
		// The property's own value is not consulted, so a switch that is off but unblocked can
		// still be turned on.
		return blockedBy(key, config, place, serverFlags) == null;
	}

	/**
	 * Gives the same result as on.
	 */
	public static boolean shown(String key, ScribeConfig config, Place place, int serverFlags) {
		return on(key, config, place, serverFlags);
	}

	/**
	 * Keys without a switch are ignored, so presets and callers may pass any key without failing.
	 */
	public static void set(String key, ScribeConfig config, boolean value) {
		Switch s = SWITCHES.get(key);
		if (s != null) s.set().accept(config, value);
	}

	/** The section the property belongs to, or null when it sits in none. */
	public static @Nullable String sectionOf(String key) {
		// Note keys such as server_note.writing are found too, since every item in every row is
		// compared.
		for (Section section : sections()) for (Row row : section.rows()) for (Item item : row.items()) {
			if (item.key().equals(key)) return section.key();
		}
		return null;
	}

	public static int flagsOf(ScribeConfig config) {
		// Example: if pen names and subtitles are the only server switches set and
		// writingUtilities is true, flags is 1 | 2 = 3; a server switch whose needs fail leaves
		// its bit clear even when its own value is true.
		int flags = 0;
		// HOSTED owns the server, so every server switch is read from the local config.
		for (Switch s : SWITCHES.values()) if (s.server() && on(s.key(), config, Place.HOSTED, 0)) flags |= s.flag();
		return flags;
	}

	public static List<String> keys(Kind... kinds) {
		// Keeps the drawing order of items(); with no kinds given, the result is empty.
		List<Kind> wanted = Arrays.asList(kinds);
		return items().stream().filter(item -> wanted.contains(item.kind())).map(Item::key).toList();
	}
}
