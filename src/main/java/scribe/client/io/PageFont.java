package scribe.client.io;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import net.minecraft.resources.Identifier;

import org.jspecify.annotations.Nullable;

/**
 * A font read straight out of the game data: space.json and default.json give widths and bitmaps, and
 * unifont.json fills in the characters those miss from a zipped .hex file. Used to measure and rasterise text.
 */
public final class PageFont {

    /** Advance of the missing glyph box. */
    public static final int MISSING_ADVANCE = 6;

    /** Opens a resource by location, or returns {@code null} when it is absent. */
    public interface Files {
        @Nullable InputStream open(Identifier id) throws IOException;
    }

    /** Reads one font texture, decoded to a 32 bit ARGB array, or returns {@code null} when it is absent. */
    public interface Images {
        @Nullable Image read(Identifier id) throws IOException;
    }

    public record Image(int width, int height, int[] argb) {
        public int at(int x, int y) {
            // Outside the image reads as fully transparent. drawnWidth, glyph sampling and page
            // blits rely on this near sheet edges.
            return x < 0 || y < 0 || x >= width || y >= height ? 0 : argb[y * width + x];
        }
    }

    /** A bitmap provider character, cut from the sheet texture and scaled to the rendered font size. */
    record Bitmap(Image image, int u, int v, int width, int cellHeight, int ascent, float scale, int advance) {}

    /** A unifont hex glyph: 16 rows, bit {@code left + column} counted from the top bit of each row. */
    record Hex(int[] rows, int left, int right) {
        int width() { return right - left + 1; }
        boolean bit(int column, int row) {
            int c = left + column;
            // Columns an override places outside the 32 stored bits read as blank.
            return c >= 0 && c < 32 && (rows[row] >>> (31 - c) & 1) != 0;
        }
    }

    /** Receives opaque glyph pixels, in pixel coordinates of an implementation defined scale. */
    public interface Canvas {
        int scale();
        void set(int x, int y, int argb);
    }

    private final Map<Integer, Float> spaces = new HashMap<>();
    private final Map<Integer, Bitmap> bitmaps = new HashMap<>();
    private final Map<Integer, Hex> hex = new HashMap<>();
    private final TreeMap<Integer, List<Integer>> byAdvance = new TreeMap<>();

    private PageFont() {}

    /** Builds the font from the game's own providers, fetching only the unifont glyphs actually in {@code needed}. */
    public static PageFont load(Files files, Images images, Set<Integer> needed) throws IOException {
        PageFont font = new PageFont();

        JsonObject space = json(files, Identifier.withDefaultNamespace("font/include/space.json"));
        if (space != null) for (JsonElement p : space.getAsJsonArray("providers")) font.readSpace(p.getAsJsonObject());

        JsonObject bitmap = json(files, Identifier.withDefaultNamespace("font/include/default.json"));
        if (bitmap != null) for (JsonElement p : bitmap.getAsJsonArray("providers")) font.readBitmap(p.getAsJsonObject(), images);

        // Characters the space and bitmap providers did not take are looked up in unifont.
        JsonObject unifont = json(files, Identifier.withDefaultNamespace("font/include/unifont.json"));
        if (unifont != null) {
            List<Integer> wanted = new ArrayList<>();
            // Hex glyphs are kept only for code points no space or bitmap provider took, so the
            // three maps never share a key. This is why advance and draw can check them in
            // different orders and still agree.
            for (int cp : needed) if (!font.spaces.containsKey(cp) && !font.bitmaps.containsKey(cp)) wanted.add(cp);
            if (!wanted.isEmpty()) {
                for (JsonElement p : unifont.getAsJsonArray("providers")) font.readHex(p.getAsJsonObject(), files, Set.copyOf(wanted));
            }
        }

        for (Map.Entry<Integer, Bitmap> e : font.bitmaps.entrySet()) {
            if (e.getValue().width() > 0) font.byAdvance.computeIfAbsent(e.getValue().advance(), a -> new ArrayList<>()).add(e.getKey());
        }
        font.byAdvance.values().forEach(list -> list.sort(Integer::compare));
        return font;
    }

    private static @Nullable JsonObject json(Files files, Identifier id) throws IOException {
        try (InputStream in = files.open(id)) {
            // An absent resource yields null, so that provider kind is skipped. Content that is
            // not a JSON object throws.
            if (in == null) return null;
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    private void readSpace(JsonObject p) {
        if (!"space".equals(p.get("type").getAsString())) return;
        for (Map.Entry<String, JsonElement> e : p.getAsJsonObject("advances").entrySet()) {
            // Only the key's first code point is used, and the first provider to name a character
            // keeps it.
            spaces.putIfAbsent(e.getKey().codePointAt(0), e.getValue().getAsFloat());
        }
    }

    private void readBitmap(JsonObject p, Images images) throws IOException {
        if (!"bitmap".equals(p.get("type").getAsString()) || filteredOut(p)) return;
        Identifier file = Identifier.parse(p.get("file").getAsString());
        Image image = images.read(file.withPrefix("textures/"));
        if (image == null) return;

        // Height defaults to 8 when the provider gives none.
        int height = p.has("height") ? p.get("height").getAsInt() : 8;
        int ascent = p.get("ascent").getAsInt();
        JsonArray rows = p.getAsJsonArray("chars");
        // The first row's code point count sets the column count, and cells divide the image
        // evenly. A 128 wide sheet with 16 columns has 8 pixel cells.
        int columns = rows.get(0).getAsString().codePointCount(0, rows.get(0).getAsString().length());
        int cellW = image.width() / columns;
        int cellH = image.height() / rows.size();
        // Book pixels per sheet pixel: a height of 8 over an 8 high cell gives 1.
        float scale = (float) height / cellH;

        for (int r = 0; r < rows.size(); r++) {
            int[] cps = rows.get(r).getAsString().codePoints().toArray();
            for (int c = 0; c < cps.length; c++) {
                int cp = cps[c];
                // Code point 0 marks an unused cell. A character already taken by a space or by an
                // earlier bitmap provider keeps its first entry.
                if (cp == 0 || bitmaps.containsKey(cp) || spaces.containsKey(cp)) continue;
                int width = drawnWidth(image, c * cellW, r * cellH, cellW, cellH);
                // Ink width scaled to the rendered height, rounded, plus one pixel of spacing. 5
                // inked columns at scale 1 give 6; at scale 0.5 (a 16 high cell shown 8 high) they
                // give 3 + 1 = 4.
                int advance = (int) (0.5f + width * scale) + 1;
                bitmaps.put(cp, new Bitmap(image, c * cellW, r * cellH, width, cellH, ascent, scale, advance));
            }
        }
    }

    private static boolean filteredOut(JsonObject p) {
        // Providers marked for the uniform or jp variants are skipped, so only the default set
        // loads.
        if (!p.has("filter")) return false;
        JsonObject filter = p.getAsJsonObject("filter");
        return (filter.has("uniform") && filter.get("uniform").getAsBoolean())
                || (filter.has("jp") && filter.get("jp").getAsBoolean());
    }

    /** The columns a character actually inks in its cell, up to its rightmost non-transparent pixel. */
    private static int drawnWidth(Image image, int u, int v, int cellW, int cellH) {
        for (int x = cellW - 1; x >= 0; x--) {
            for (int y = 0; y < cellH; y++) {
                // Scanning from the rightmost column means the first inked column found gives the
                // width. A blank cell gives 0.
                if (image.at(u + x, v + y) >>> 24 != 0) return x + 1;
            }
        }
        return 0;
    }

    private void readHex(JsonObject p, Files files, Set<Integer> wanted) throws IOException {
        if (!"unihex".equals(p.get("type").getAsString()) || filteredOut(p)) return;
        List<int[]> overrides = new ArrayList<>();
        if (p.has("size_overrides")) {
            for (JsonElement e : p.getAsJsonArray("size_overrides")) {
                JsonObject o = e.getAsJsonObject();
                overrides.add(new int[] {
                    o.get("from").getAsString().codePointAt(0),
                    o.get("to").getAsString().codePointAt(0),
                    o.get("left").getAsInt(),
                    o.get("right").getAsInt()
                });
            }
        }
        Identifier zip = Identifier.parse(p.get("hex_file").getAsString());
        try (InputStream in = files.open(zip)) {
            if (in == null) return;
            ZipInputStream zis = new ZipInputStream(in);
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                if (!entry.getName().endsWith(".hex")) continue;
                // The zip stream is wrapped but never closed here. Reading to the end stops at the
                // end of the current entry, and getNextEntry continues from there.
                BufferedReader reader = new BufferedReader(new InputStreamReader(zis, StandardCharsets.US_ASCII));
                String line;
                while ((line = reader.readLine()) != null) {
                    int colon = line.indexOf(':');
                    // Lines with no code point before the colon are skipped.
                    if (colon <= 0) continue;
                    int cp = Integer.parseInt(line, 0, colon, 16);
                    // Only wanted characters are decoded. The first definition of a code point
                    // wins across entries and providers.
                    if (!wanted.contains(cp) || hex.containsKey(cp)) continue;
                    Hex glyph = hexGlyph(cp, line.substring(colon + 1), overrides);
                    if (glyph != null) hex.put(cp, glyph);
                }
            }
        }
    }

    /** Trims a glyph to an override's columns if one covers it, else to the columns its ink spans. */
    static @Nullable Hex hexGlyph(int cp, String digits, List<int[]> overrides) {
        // 16 rows of 2, 4, 6 or 8 hex digits. Any other length yields no glyph, and the character
        // is left out of the map.
        int bits = switch (digits.length()) {
            case 32 -> 8;
            case 64 -> 16;
            case 96 -> 24;
            case 128 -> 32;
            default -> -1;
        };
        if (bits < 0) return null;
        int perRow = digits.length() / 16;
        int[] rows = new int[16];
        int mask = 0;
        for (int r = 0; r < 16; r++) {
            // Long because an eight digit row can exceed int range. The cast keeps the low 32
            // bits, and the shift left-aligns the row so column 0 is always the top bit: the 16
            // bit row 0x8001 becomes 0x80010000.
            long value = Long.parseLong(digits, r * perRow, (r + 1) * perRow, 16);
            rows[r] = (int) (value << (32 - bits));
            mask |= rows[r];
        }
        // The first override whose inclusive range holds the code point wins, and it replaces the
        // ink trim.
        for (int[] o : overrides) {
            if (cp >= o[0] && cp <= o[1]) return new Hex(rows, o[2], o[3]);
        }
        if (mask == 0) return new Hex(rows, 0, bits);
        // Trims to the inked columns. A mask of 0x3C000000 has 2 leading and 26 trailing zeros,
        // giving left 2, right 5 and width 4.
        return new Hex(rows, Integer.numberOfLeadingZeros(mask), 32 - Integer.numberOfTrailingZeros(mask) - 1);
    }

    // --- measurement -------------------------------------------------------

    /** The advance of a character, including the one pixel of spacing after its ink. */
    public float advance(int cp, boolean bold) {
        Float space = spaces.get(cp);
        if (space != null) return space + (bold ? 1.0f : 0.0f);
        Bitmap b = bitmaps.get(cp);
        if (b != null) return b.advance() + (bold ? 1.0f : 0.0f);
        Hex h = hex.get(cp);
        // Unifont columns are half a book pixel wide, so a 16 column glyph advances 8 + 1 = 9, and
        // bold adds half a pixel. Odd widths round down: 15 columns advance 7 + 1 = 8.
        if (h != null) return (h.width() / 2) + 1 + (bold ? 0.5f : 0.0f);
        return MISSING_ADVANCE + (bold ? 1.0f : 0.0f);
    }

    /** A bitmap character of the same advance as {@code cp}, chosen by {@code pick}, for obfuscated text. */
    public int sameWidth(int cp, int pick) {
        Bitmap b = bitmaps.get(cp);
        // Characters with no bitmap, or with no same-advance candidate, come back unchanged.
        if (b == null) return cp;
        List<Integer> same = byAdvance.get(b.advance());
        if (same == null || same.isEmpty()) return cp;
        // floorMod keeps negative picks in range.
        return same.get(Math.floorMod(pick, same.size()));
    }

    // --- rasterising --------------------------------------------------------

    /**
     * Draws one character with its top left at ({@code x}, {@code y}) in book pixel coordinates. Bold draws the
     * glyph a second time, half a pixel right for unifont glyphs and one pixel right otherwise. Characters with no
     * glyph draw the missing box.
     */
    public void draw(Canvas canvas, int cp, float x, float y, int color, boolean bold, boolean italic) {
        // Space characters only advance; nothing is drawn.
        if (spaces.containsKey(cp)) return;
        Hex h = hex.get(cp);
        Bitmap b = h == null ? bitmaps.get(cp) : null;
        if (h == null && b == null) {
            missing(canvas, x, y, color, bold);
            return;
        }
        once(canvas, b, h, x, y, color, italic);
        if (bold) once(canvas, b, h, x + (h != null ? 0.5f : 1.0f), y, color, italic);
    }

    private void once(Canvas canvas, @Nullable Bitmap b, @Nullable Hex h, float x, float y, int color, boolean italic) {
        int s = canvas.scale();
        float texel;
        float top;
        int columns;
        int rows;
        if (h != null) {
            texel = 0.5f;
            top = y;
            columns = h.width();
            rows = 16;
        } else {
            texel = b.scale();
            // Bitmap glyphs sit with their ascent on a baseline 7 pixels below the line top.
            top = y + 7.0f - b.ascent();
            columns = b.width();
            rows = b.cellHeight();
        }
        float x1 = x + columns * texel;
        float y1 = top + rows * texel;

        // Widened one book pixel on each side so italic rows shifted by the slant still fall
        // inside the scanned range.
        int px0 = (int) Math.floor((x - 1) * s);
        int px1 = (int) Math.ceil((x1 + 1) * s);
        int py0 = (int) Math.floor(top * s);
        int py1 = (int) Math.ceil(y1 * s);

        for (int py = py0; py < py1; py++) {
            // Each output pixel samples the glyph at its centre, with no smoothing. Centres
            // outside the glyph box are skipped because the rounded pixel range can overreach it.
            float gy = (py + 0.5f) / s;
            if (gy < top || gy >= y1) continue;
            // Italic shifts each row by a quarter of its distance below the line top.
            float slant = italic ? 1.0f - 0.25f * (gy - y) : 0.0f;
            int v = (int) Math.floor((gy - top) / texel);
            for (int px = px0; px < px1; px++) {
                // Subtracting the slant moves the sampled point left, so the drawn row moves
                // right. The line top shifts a full pixel, and rows four pixels down do not shift
                // at all.
                float gx = (px + 0.5f) / s - slant;
                if (gx < x || gx >= x1) continue;
                int u = (int) Math.floor((gx - x) / texel);
                boolean on = h != null
                        ? h.bit(u, v)
                        // Any non-zero alpha counts as inked.
                        : b.image().at(b.u() + u, b.v() + v) >>> 24 != 0;
                if (on) canvas.set(px, py, color);
            }
        }
    }

    /**
     * The missing glyph box: the one pixel outline of a 5 wide, 8 tall rectangle, drawn at ({@code x}, {@code y})
     * and bolded as a second copy one pixel right, needing nothing from any font.
     */
    private void missing(Canvas canvas, float x, float y, int color, boolean bold) {
        int s = canvas.scale();
        for (int k = 0; k <= (bold ? 1 : 0); k++) {
            int left = Math.round((x + k) * s);
            int top = Math.round(y * s);
            // s output pixels per book pixel: the box is 5s by 8s with an s wide border, so at
            // scale 6 it covers 30 by 48 pixels.
            for (int py = top; py < top + 8 * s; py++) {
                for (int px = left; px < left + 5 * s; px++) {
                    boolean edge = px < left + s || px >= left + 4 * s || py < top + s || py >= top + 7 * s;
                    if (edge) canvas.set(px, py, color);
                }
            }
        }
    }
}
