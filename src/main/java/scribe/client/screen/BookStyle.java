package scribe.client.screen;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ARGB;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

import scribe.Scribe;
import scribe.binding.CoverDesign;
import scribe.client.colors.EnchantColors;
import scribe.colors.BookColors;
import scribe.config.ScribeConfig;

/**
 * Shared drawing for the book screens: the book textures, the ink and paper colors, the corner fittings,
 * and the panel and field chrome the page controls share.
 */
public final class BookStyle {
    public static final Identifier BOOK_TEXTURE = Scribe.id("textures/gui/book.png");
    /**
     * BOOK_TEXTURE is a 512×512 sheet, and book() blits from it one-to-one.
     */
    public static final int TEXTURE_SIZE = 512;

    /** The vanilla book, kept for the undyed cover that draws like the game's own book. */
    public static final Identifier VANILLA_BOOK =
            Identifier.withDefaultNamespace("textures/gui/book.png");

    /** The single page: a cover half drawn tinted, and a page half drawn over it untinted. */
    public static final Identifier SINGLE_PAGE = Scribe.id("textures/gui/single_page.png");

    public static final int INK = 0xFF7B593D;
    public static final int INK_SOFT = 0xFFB49C7A;
    public static final int INK_HOVER = 0xFFB2825A;
    public static final int PAGE_NUMBER = 0xFFC9B48E;
    public static final int INK_RED = 0xFFA0402A;
    public static final int COVER_UNDYED = 0xFF99452E; // The cover tint of an undyed book

    // The paper panel and field colors.
    public static final int PAPER_EDGE = 0xFF613C1E, PAPER_FILL = 0xFFFFFAEE, PAPER_LIGHT = 0xFFFBF2DA;
    public static final int PAPER_SHADE = 0xFFB09374, PAPER_HOVER = 0xFFEFE0BE, FIELD_EDGE = 0xFF9C8566;
    public static final int FIELD_FILL = 0xFFFFFDF6;
    /** The size of a material's own corner fitting. */
    public static final int CORNER_SIZE = 16;
    /** The size of a chosen corner design's pieces. */
    public static final int DESIGN_SIZE = 14;

    private BookStyle() {}

    /** The ARGB tint a cover item takes from its dye and enchantments, or the undyed cover when tinting is hidden. */
    public static int cover(final ItemStack stack) {
        // With tinting hidden, every cover draws undyed, whatever its dye or enchantments.
        if (!ScribeConfig.get().tintShown()) return BookStyle.COVER_UNDYED;
        // The dye, or the undyed tint when there is none, is the base that enchantment colors then
        // adjust. The result is forced opaque.
        final int cover = stack.has(DataComponents.DYED_COLOR)
                ? ARGB.opaque(BookColors.of(stack)) : BookStyle.COVER_UNDYED;
        return ARGB.opaque(EnchantColors.get().bookColor(stack, cover));
    }

    /** A dye color's opaque ARGB. */
    public static int dye(final DyeColor color) {
        return ARGB.opaque(color.getTextureDiffuseColor());
    }

    /** Blits a region of the book sheet into a one-to-one box at {@code x, y}. */
    public static void book(final GuiGraphicsExtractor gfx, final int x, final int y,
                            final int u, final int v, final int width, final int height, final int tint) {
        gfx.blit(RenderPipelines.GUI_TEXTURED, BOOK_TEXTURE, x, y,
                u, v, width, height, TEXTURE_SIZE, TEXTURE_SIZE, tint);
    }

    /** The single page: the vanilla book for an undyed cover, otherwise the tinted cover under the page. */
    public static void singlePage(final GuiGraphicsExtractor gfx, final int x, final int y, final int cover) {
        // Compares the exact value, so a computed tint equal to COVER_UNDYED also draws the
        // vanilla book.
        if (cover == BookStyle.COVER_UNDYED) {
            // Takes the 146×180 page at u=20, v=1 of the game's 256×256 book sheet, untinted.
            gfx.blit(RenderPipelines.GUI_TEXTURED, VANILLA_BOOK, x, y, 20.0F, 1.0F, 146, 180, 256, 256);
            return;
        }
        final int h = 180;
        // SINGLE_PAGE is 146×360. Its upper half is the cover, drawn tinted. Its lower half is the
        // page, drawn untinted on top.
        gfx.blit(RenderPipelines.GUI_TEXTURED, SINGLE_PAGE, x, y,
                0.0F, 0.0F, 146, h, 146, 2 * h, cover);
        gfx.blit(RenderPipelines.GUI_TEXTURED, SINGLE_PAGE, x, y,
                0.0F, h, 146, h, 146, 2 * h);
    }

    /** One drawable corner piece, in book pixels from the top left. */
    public record Piece(Identifier id, int x, int y, int width, int height) {}

    /** The corner design chosen for {@code stack}'s cover, or null when it is not an offered choice. */
    public static @Nullable String corner(final ItemStack stack) {
        final String corner = CoverDesign.of(stack).corner();
        return CoverDesign.isCornerChoice(corner) ? corner : null;
    }

    /** Draws a material's corner fittings onto the frame, at the open book's outer corners. */
    public static void corners(final GuiGraphicsExtractor gfx, final int x, final int y, final int width,
                               final boolean spread, final String material, final @Nullable String corner,
                               final int cover) {
        // The squares take the cover's tint, except over the vanilla book.
        final int tint = BookStyle.vanillaPage(spread, cover) ? 0xFFFFFFFF : cover;
        for (final Piece square : squares(width, spread, corner, cover)) {
            gfx.blit(RenderPipelines.GUI_TEXTURED, square.id(),
                    x + square.x(), y + square.y(), 0.0F, 0.0F,
                    square.width(), square.height(), square.width(), square.height(), tint);
        }
        for (final Piece metal : cornerPieces(width, spread, material, corner)) {
            gfx.blitSprite(RenderPipelines.GUI_TEXTURED,
                    metal.id(), x + metal.x(), y + metal.y(), metal.width(), metal.height());
        }
    }

    /** The fitting sprites for the material and corner design, at the book's outer corners. */
    static List<Piece> cornerPieces(final int width, final boolean spread, final String material,
                                    final @Nullable String corner) {
        // "none" means no fittings. A null corner means the material's own 16 px fitting, and a
        // design uses 14 px pieces.
        if ("none".equals(corner)) return List.of(); // no fittings
        final int pieceSize = corner != null ? DESIGN_SIZE : CORNER_SIZE;
        final List<Piece> pieces = new ArrayList<>(4);
        for (final String at : BookStyle.outerCorners(spread)) {
            // For design c at corner tr with material m, this gives "gui/corner/c_open_tr_m". With
            // no design it gives "gui/open/corner_tr_m".
            final String name = corner != null
                    ? "gui/corner/" + corner + "_open_" + at
                    : "gui/open/corner_" + at;
            pieces.add(BookStyle.placed(Scribe.id(name + "_" + material), at, width, pieceSize));
        }
        return pieces;
    }

    /** The square backings under a corner design: {@code textures/gui/corner/square/<frame>_<corner>.png}. */
    static List<Piece> squares(final int width, final boolean spread, final @Nullable String corner, final int cover) {
        // Backing squares appear only under a chosen design, never under a material's own fitting.
        if (corner == null || "none".equals(corner)) return List.of();
        final String frame = spread ? "spread" : (vanillaPage(spread, cover) ? "vanilla" : "single");
        final List<Piece> pieces = new ArrayList<>(4);
        for (final String at : BookStyle.outerCorners(spread)) {
            final Identifier square = Scribe.id("textures/gui/corner/square/" + frame + "_" + at + ".png");
            pieces.add(BookStyle.placed(square, at, width, DESIGN_SIZE));
        }
        return pieces;
    }

    /** Whether the single page draws with the vanilla book. */
    static boolean vanillaPage(final boolean spread, final int cover) {
        return !spread && cover == BookStyle.COVER_UNDYED;
    }

    private static List<String> outerCorners(final boolean spread) {
        // The single page has only its right-hand outer corners. The spread has all four.
        return spread ? List.of("tl", "bl", "tr", "br") : List.of("tr", "br");
    }

    /**
     * The second letter picks left or right, and the first picks top or bottom, against a 180 px
     * tall book. With width 146 and size 14, "tr" lands at (132, 0) and "br" at (132, 166).
     */
    private static Piece placed(final Identifier id, final String corner, final int width, final int size) {
        return new Piece(
                id,
                corner.charAt(1) == 'l' ? 0 : width - size,
                corner.charAt(0) == 't' ? 0 : 180 - size,
                size,
                size);
    }

    /** A paper panel: an edge, a fill, a light top line and a shaded bottom. */
    public static void paper(final GuiGraphicsExtractor gfx, final int x, final int y, final int width, final int height) {
        // Each fill paints over the one before. Edge, then inner fill, then a 1 px light row at
        // y+1, then a 2 px shade at the bottom inside the edge.
        gfx.fill(x, y, x + width, y + height, PAPER_EDGE);
        gfx.fill(x + 1, y + 1, x + width - 1, y + height - 1, PAPER_FILL);
        gfx.fill(x + 1, y + 1, x + width - 1, y + 2, PAPER_LIGHT);
        gfx.fill(x + 1, y + height - 3, x + width - 1, y + height - 1, PAPER_SHADE);
    }

    /** A field's box: a one-pixel edge around a fill. */
    public static void field(final GuiGraphicsExtractor gfx, final int x, final int y, final int width, final int height) {
        gfx.fill(x, y, x + width, y + height, FIELD_EDGE);
        gfx.fill(x + 1, y + 1, x + width - 1, y + height - 1, FIELD_FILL);
    }

    // --- Text on the page ---------------------------------------------------------------------------------

    public static void text(final GuiGraphicsExtractor gfx, final Font font, final String text, final int x, final int y, final int color) {
        gfx.text(font, text, x, y, color, false);
    }

    public static void centered(final GuiGraphicsExtractor gfx, final Font font, final String text, final int centerX, final int y, final int color) {
        // Integer halving, so text with an odd width sits half a pixel left of center.
        gfx.text(font, text, centerX - font.width(text) / 2, y, color, false);
    }

    public static void centered(final GuiGraphicsExtractor gfx, final Font font, final Component text, final int centerX, final int y, final int color) {
        gfx.text(font, text, centerX - font.width(text) / 2, y, color, false);
    }

    /** The color at three fifths of its brightness, fully opaque. */
    public static int darker(final int color) {
        // Alpha is always 255. For example, 0xFF7B593D becomes 0xFF493524.
        return ARGB.color(255, ARGB.red(color) * 3 / 5, ARGB.green(color) * 3 / 5, ARGB.blue(color) * 3 / 5);
    }

    public static Identifier sprite(final String name) { return Scribe.id(name); }
}
