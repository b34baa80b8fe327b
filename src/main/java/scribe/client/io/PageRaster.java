package scribe.client.io;

import java.util.List;

import net.minecraft.network.chat.TextColor;
import net.minecraft.util.FormattedCharSequence;

import org.jspecify.annotations.Nullable;

import scribe.client.text.Chapters;

/**
 * A book page drawn in pure Java with a {@link PageFont}: the book background, up to 14 lines of text with their
 * formatting, chapter title bars and the page number.
 */
public final class PageRaster implements PageFont.Canvas {

    /** Output pixels per book pixel. */
    public static final int SCALE = 6;
    /**
     * At SCALE 6 the page is 876 by 1080 output pixels.
     */
    public static final int WIDTH = 146;
    public static final int HEIGHT = 180;

    // Layout, in book pixels.
    private static final int TEXT_LEFT = 16;
    /** Top of the first line. */
    private static final int TEXT_TOP = 21;
    private static final int LINE_HEIGHT = 9;
    private static final int PAGE_LINES = 14;
    private static final int NUMBER_CENTER = 73;
    private static final int NUMBER_Y = 157;

    private final int scale;
    private final int width;
    private final int height;
    private final int[] pixels;

    public PageRaster(int scale) {
        this.scale = scale;
        this.width = WIDTH * scale;
        this.height = HEIGHT * scale;
        this.pixels = new int[width * height];
    }

    @Override
    public int scale() {
        return scale;
    }

    public int width() {
        return width;
    }

    public int height() {
        return height;
    }

    public int[] pixels() {
        return pixels;
    }

    @Override
    public void set(int px, int py, int argb) {
        // Writes outside the buffer are dropped, so glyphs and bars at the edges clip.
        if (px >= 0 && py >= 0 && px < width && py < height) pixels[py * width + px] = argb;
    }

    /**
     * Draws one page. The background is the dyed sheet tinted by {@code cover} when the cover is not the default
     * {@code -6732498} and a dyed sheet is given, else the plain book texture if there is one.
     */
    public static PageRaster page(
            PageFont font,
            PageFont.@Nullable Image book,
            PageFont.@Nullable Image dyed,
            int cover,
            List<FormattedCharSequence> lines,
            List<Chapters.TitleRun> titles,
            int number) {
        PageRaster r = new PageRaster(SCALE);

        if (cover != -6732498 && dyed != null) {
            // The upper part of the sheet is tinted, the part below it drawn over untinted.
            r.blit(dyed, 0, 0, cover);
            r.blit(dyed, 0, HEIGHT, 0xFFFFFFFF);
        } else if (book != null) {
            r.blit(book, 20, 1, 0xFFFFFFFF);
        }

        int shown = Math.min(PAGE_LINES, lines.size());
        for (int i = 0; i < shown; i++) {
            r.line(font, lines.get(i), TEXT_LEFT, TEXT_TOP + i * LINE_HEIGHT, i);
        }

        // Chapter titles get a bar in the left margin beside their shown lines.
        for (Chapters.TitleRun run : titles) {
            // Runs starting below the shown lines are dropped.
            if (run.first() >= shown) continue;
            int top = TEXT_TOP + run.first() * LINE_HEIGHT;
            // A run over lines 2 to 20 on a full page covers y 39 to 146, ending eight pixels
            // below the top of the last shown line.
            int lastTop = TEXT_TOP + Math.min(run.last(), shown - 1) * LINE_HEIGHT;
            r.fill(TEXT_LEFT - 7, top, TEXT_LEFT - 5, lastTop + 8, 0xFFA0402A);
        }

        String digits = Integer.toString(number);
        float w = 0;
        for (int i = 0; i < digits.length(); i++) w += font.advance(digits.charAt(i), false);
        // The sum is truncated before halving. Advances 6 and 6 start at 73 - 6 = 67, and a total
        // of 13 starts there too.
        float x = NUMBER_CENTER - (int) w / 2;
        for (int i = 0; i < digits.length(); i++) {
            font.draw(r, digits.charAt(i), x, NUMBER_Y, 0xFFC9B48E, false, false);
            x += font.advance(digits.charAt(i), false);
        }
        return r;
    }

    /** Blits the {@value #WIDTH} by {@value #HEIGHT} frame at ({@code u}, {@code v}), multiplied by {@code tint}. */
    private void blit(PageFont.Image image, int u, int v, int tint) {
        for (int by = 0; by < HEIGHT; by++) {
            for (int bx = 0; bx < WIDTH; bx++) {
                int texel = multiply(image.at(u + bx, v + by), tint);
                // Fully transparent texels leave the buffer untouched. Each book pixel fills a
                // scale by scale block.
                if (texel >>> 24 == 0) continue;
                for (int py = by * scale; py < (by + 1) * scale; py++) {
                    for (int px = bx * scale; px < (bx + 1) * scale; px++) {
                        int i = py * width + px;
                        pixels[i] = over(pixels[i], texel);
                    }
                }
            }
        }
    }

    private void line(PageFont font, FormattedCharSequence line, float x0, float y, int lineIndex) {
        // One element arrays carry running state out of the lambda, whose captures must be
        // effectively final.
        float[] x = {x0};
        int[] count = {0};
        line.accept((position, style, codepoint) -> {
            boolean bold = style.isBold();
            TextColor color = style.getColor();
            // getValue carries RGB only, so alpha is forced opaque. Uncoloured text gets a fixed
            // default.
            int argb = color == null ? 0xFF7B593D : 0xFF000000 | color.getValue();

            // Obfuscated characters are swapped for one of the same advance, keyed by line and position so two
            // renders of one page agree.
            int cp = style.isObfuscated() ? font.sameWidth(codepoint, lineIndex * 131 + count[0] * 31 + codepoint) : codepoint;
            float advance = font.advance(codepoint, bold);

            font.draw(this, cp, x[0], y, argb, bold, style.isItalic());

            // Decorations on the line's first character reach one pixel further left.
            float effectX0 = count[0] == 0 ? x[0] - 1 : x[0];
            // Decorations span the full advance, including the spacing pixel, so neighbouring
            // characters join up.
            if (style.isStrikethrough()) fill(effectX0, y + 3.5f, x[0] + advance, y + 4.5f, argb);
            if (style.isUnderlined()) fill(effectX0, y + 8.0f, x[0] + advance, y + 9.0f, argb);

            x[0] += advance;
            count[0]++;
            return true;
        });
    }

    /** Fills a rectangle in book pixel coordinates, overwriting what is already there. */
    private void fill(float x0, float y0, float x1, float y1, int argb) {
        // Edges round to output pixels, with the right and bottom edges exclusive. At scale 6 a
        // strikethrough from y + 3.5 to y + 4.5 covers 6 rows.
        int px0 = Math.round(x0 * scale);
        int px1 = Math.round(x1 * scale);
        int py0 = Math.round(y0 * scale);
        int py1 = Math.round(y1 * scale);
        for (int py = py0; py < py1; py++) {
            for (int px = px0; px < px1; px++) set(px, py, argb);
        }
    }

    /** Each channel multiplied in 8 bit. */
    private static int multiply(int argb, int tint) {
        // Integer division truncates. A white tint keeps a channel unchanged (200 * 255 / 255 =
        // 200), while 200 * 128 / 255 = 100.
        int a = (argb >>> 24) * (tint >>> 24) / 255;
        int r = ((argb >> 16) & 0xFF) * ((tint >> 16) & 0xFF) / 255;
        int g = ((argb >> 8) & 0xFF) * ((tint >> 8) & 0xFF) / 255;
        int b = (argb & 0xFF) * (tint & 0xFF) / 255;
        return a << 24 | r << 16 | g << 8 | b;
    }

    /** Porter-Duff over of a straight-alpha colour onto what is already in the buffer. */
    static int over(int under, int top) {
        int ta = top >>> 24;
        if (ta == 255) return top;
        int ua = under >>> 24;
        // Alpha 128 over an opaque pixel gives 128 + 255 * 127 / 255 = 255.
        int oa = ta + ua * (255 - ta) / 255;
        // When both colours are transparent, this returns 0 instead of dividing by zero.
        if (oa == 0) return 0;
        int r = (((top >> 16) & 0xFF) * ta + ((under >> 16) & 0xFF) * ua * (255 - ta) / 255) / oa;
        int g = (((top >> 8) & 0xFF) * ta + ((under >> 8) & 0xFF) * ua * (255 - ta) / 255) / oa;
        int b = ((top & 0xFF) * ta + (under & 0xFF) * ua * (255 - ta) / 255) / oa;
        return oa << 24 | r << 16 | g << 8 | b;
    }
}
