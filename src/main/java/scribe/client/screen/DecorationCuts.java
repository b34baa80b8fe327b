package scribe.client.screen;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.jspecify.annotations.Nullable;

import scribe.Scribe;

/**
 * Which cut of a decoration each corner draws, read from a bundled table.
 * Decorations the table does not know are drawn whole.
 */
public final class DecorationCuts {
	static final String FILE = "/assets/scribe/cover/decoration_cuts.json";

	/** A corner's place among a decoration's cuts, and how many cuts it has. */
	public record Cut(int index, int count) {
	}

	private static @Nullable Map<String, Cut> table;

	private DecorationCuts() {
	}

	/** The cut for a decoration's corner, or nothing when either is missing or unknown. */
	public static @Nullable Cut of(@Nullable String stem, @Nullable String fill) {
		if (stem == null || fill == null) return null;
		// Loaded once. A failed load leaves an empty map, so it is never retried.
		if (table == null) table = load();
		return table.get(key(stem, fill));
	}

	static String key(String stem, String fill) {
		return stem + "/" + fill;
	}

	private static Map<String, Cut> load() {
		try (InputStream in = DecorationCuts.class.getResourceAsStream(FILE)) {
			if (in == null) {
				Scribe.LOGGER.warn("The cover decoration cuts ({}) are missing, drawing decorations whole", FILE);
				return Map.of();
			}
			return parse(new InputStreamReader(in, StandardCharsets.UTF_8));
		} catch (IOException | RuntimeException e) {
			// A table that cannot be read only costs the cuts.
			Scribe.LOGGER.warn("Could not read the cover decoration cuts ({}), drawing decorations whole",
				FILE, e);
			return Map.of();
		}
	}

	static Map<String, Cut> parse(Reader json) {
		var out = new HashMap<String, Cut>();
		// Bad JSON throws here, and load() turns that into an empty table.
		var root = JsonParser.parseReader(json).getAsJsonObject();
		for (Map.Entry<String, JsonElement> decoration : root.entrySet()) {
			JsonObject corners = decoration.getValue().getAsJsonObject();
			// A decoration has one cut more than its highest index.
			int count = 0;
			for (var corner : corners.entrySet()) {
				count = Math.max(count, corner.getValue().getAsInt() + 1);
			}
			for (var corner : corners.entrySet()) {
				int index = corner.getValue().getAsInt();
				if (index < 0) {
					// This exception is caught in load(), so one bad entry empties the whole
					// table.
					throw new IllegalArgumentException("a cut's place is never negative: "
						+ decoration.getKey() + " " + corner.getKey());
				}
				// The key has the same form of() looks up.
				out.put(key(decoration.getKey(), corner.getKey()), new Cut(index, count));
			}
		}
		return out;
	}
}
