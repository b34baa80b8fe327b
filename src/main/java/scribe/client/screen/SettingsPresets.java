/*
 * Defines three presets, each of which sets a fixed list of settings switches at once. switches
 * builds an ordered map of key to value for a preset, and apply writes each entry through
 * SettingsLayout.set, which passes over keys with no registered switch. Switches that a preset
 * does not name keep their current values, though a changed switch can still block them through
 * their needs.
 */
package scribe.client.screen;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import scribe.config.ScribeConfig;

/**
 * Presets for the settings screen: each preset writes a fixed value onto
 * every switch it names.
 */
public final class SettingsPresets {
	public enum Preset {
		WRITER("writer"),
		READER("reader"),
		VANILLA("vanilla");

		private final String key;

		Preset(String key) {
			this.key = key;
		}

		public String key() {
			// Prefixes the preset's id, so WRITER gives scribe.presets.writer.
			return "scribe.presets." + key;
		}

		public Map<String, Boolean> switches() {
			// Builds a new map on each call and returns it as a read-only view, so callers cannot
			// alter a preset.
			return Collections.unmodifiableMap(SettingsPresets.switches(this));
		}

		/** Writes each named switch through the layout's switch setters. */
		public void apply(ScribeConfig config) {
			for (Map.Entry<String, Boolean> entry : switches().entrySet()) {
				// Writes raw values one at a time in map order; needs are not consulted, so a
				// written switch can stay blocked.
				SettingsLayout.set(entry.getKey(), config, entry.getValue());
			}
		}
	}

	/**
	 * WRITER and READER both turn these on; cover_designer is set on its own line because the two
	 * presets differ on it.
	 */
	private static final String[] LOOKS = {"personalization", "covers", "tint", "item_icons"};
	private static final String[] WORLD = {
		"world_books", "lectern_look", "closed_books", "table_look", "shelf_colors",
		"reading_pose", "bookmarks", "reading_librarians", "look_at", "look_lecterns", "look_chiseled", "look_placed"
	};

	private SettingsPresets() {
	}

	private static Map<String, Boolean> switches(Preset preset) {
		// Insertion order is the order in which apply writes the switches.
		Map<String, Boolean> out = new LinkedHashMap<>();
		switch (preset) {
			case WRITER -> {
				out.put("writing_only", false);
				out.put("writing_utilities", true);
				screens(out, true);
				out.put("running_header", true);
				out.put("saved_message", true);
				out.put("marks", true);
				out.put("backups", true);
				out.put("frames", true);
				out.put("scroll", true);
				out.put("remember", true);
				all(out, LOOKS, true);
				out.put("cover_designer", true);
				all(out, WORLD, true);
			}
			case READER -> {
				out.put("writing_only", false);
				out.put("writing_utilities", true);
				screens(out, true);
				out.put("running_header", true);
				out.put("saved_message", false);
				out.put("marks", false);
				out.put("backups", true);
				out.put("frames", false);
				out.put("scroll", true);
				out.put("remember", true);
				all(out, LOOKS, true);
				out.put("cover_designer", false);
				all(out, WORLD, true);
			}
			// Names no personalization or world key, so those keep their values, but writing_only
			// true blocks them through their !writing_only needs.
			case VANILLA -> {
				out.put("writing_only", true);
				out.put("writing_utilities", true);
				out.put("replace_editor", true);
				out.put("replace_reader", true);
				out.put("replace_lectern", true);
				out.put("enchanted_reader", false);
				out.put("running_header", false);
				out.put("saved_message", false);
				out.put("marks", false);
				out.put("backups", true);
				out.put("frames", false);
				out.put("scroll", false);
				out.put("remember", false);
			}
		}
		return out;
	}

	/**
	 * The four screen switches, always set together to one value.
	 */
	private static void screens(Map<String, Boolean> out, boolean on) {
		out.put("replace_editor", on);
		out.put("replace_reader", on);
		out.put("replace_lectern", on);
		out.put("enchanted_reader", on);
	}

	private static void all(Map<String, Boolean> out, String[] keys, boolean on) {
		for (String key : keys) out.put(key, on);
	}
}
