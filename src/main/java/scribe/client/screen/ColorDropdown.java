/*
 * Sizes, places and draws a picker holding a none row, a four-column grid of every dye color and a
 * name line beneath. The constructor fixes size and position once from the anchoring button's top,
 * bottom and left edge and the screen size. Callers hit-test with contains, then render draws and
 * mouseClicked reports a choice through the pick consumer. Both share the same layout helpers, so
 * drawn and clickable areas always match. The current choice is never changed here, so its outline
 * stays on the value given at construction.
 */
package scribe.client.screen;

import java.util.Optional;
import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.util.ARGB;
import net.minecraft.world.item.DyeColor;

/** A dropdown of the dye colors and a none entry, with the current choice outlined. */
final class ColorDropdown {
    private static final int PAD = 4, COLUMNS = 4, SWATCH_W = 18, SWATCH_H = 12, GAP = 2;
    private static final int NONE_H = SWATCH_H, NAME_H = SWATCH_H;
    private static final int BACKGROUND = 0xF0100010, BORDER = 0xFF8B8B8B;

    private final Font font;
    private final Component noneLabel;
    private final Optional<DyeColor> current;
    private final Consumer<Optional<DyeColor>> pick;
    private final int x, y, width, height;

    ColorDropdown(final Font font, final Component noneLabel, final Optional<DyeColor> current,
                  final int buttonX, final int buttonTop, final int buttonBottom,
                  final int screenWidth, final int screenHeight, final Consumer<Optional<DyeColor>> pick) {
        this.font = font;
        this.noneLabel = noneLabel;
        this.current = current;
        this.pick = pick;
        // The grid's width (4 × 20 − 2 = 78) or the none label plus its padding, whichever is
        // wider, plus the outer padding; a narrow label gives 86.
        this.width = Math.max(COLUMNS * (SWATCH_W + GAP) - GAP, font.width(noneLabel) + 2 * PAD) + 2 * PAD;
        // Ceiling division: sixteen dyes give (16 + 3) / 4 = 4 rows.
        final int rows = (DyeColor.values().length + COLUMNS - 1) / COLUMNS;
        // The grid's trailing gap is subtracted; with four rows this is 8 + 12 + 2 + 56 − 2 + 12 =
        // 88.
        this.height = 2 * PAD + NONE_H + GAP + rows * (SWATCH_H + GAP) - GAP + NAME_H;
        // The inner max keeps the upper bound at least 2 when the screen is narrower than the
        // dropdown, since Math.clamp throws when its bounds are reversed.
        this.x = Math.clamp(buttonX, 2, Math.max(2, screenWidth - this.width - 2));
        final int below = buttonBottom + 1;
        // Opens below the button when it fits with a 2 px margin, otherwise above it, but never
        // above y = 2.
        this.y = below + this.height <= screenHeight - 2 ? below : Math.max(2, buttonTop - 1 - this.height);
    }

    boolean contains(final double mx, final double my) {
        return mx >= this.x && mx < this.x + this.width && my >= this.y && my < this.y + this.height;
    }

    private int noneTop() { return this.y + PAD; }
    private int gridTop() { return this.noneTop() + NONE_H + GAP; }
    private int swatchX(final int i) { return this.x + PAD + i % COLUMNS * (SWATCH_W + GAP); }
    /**
     * Index to cell: swatch 6 sits in column 6 % 4 = 2, row 6 / 4 = 1.
     */
    private int swatchY(final int i) { return this.gridTop() + i / COLUMNS * (SWATCH_H + GAP); }

    private boolean overNone(final double mx, final double my) {
        return mx >= this.x + PAD && mx < this.x + this.width - PAD && my >= this.noneTop() && my < this.noneTop() + NONE_H;
    }

    /** The hovered swatch's index, or -1. */
    private int swatchAt(final double mx, final double my) {
        final DyeColor[] colors = DyeColor.values();
        for (int i = 0; i < colors.length; i++) {
            final int sx = this.swatchX(i), sy = this.swatchY(i);
            if (mx >= sx && mx < sx + SWATCH_W && my >= sy && my < sy + SWATCH_H) return i;
        }
        return -1;
    }

    /** A color's translated name in its text color, or the none label. */
    static Component colorName(final Optional<DyeColor> color, final Component noneLabel) {
        return color.map(dye -> (Component) Component.translatable("color.minecraft." + dye.getSerializedName())
                        .withColor(dye.getTextColor()))
                .orElse(noneLabel);
    }

    void render(final GuiGraphicsExtractor gfx, final int mx, final int my) {
        gfx.fill(this.x, this.y, this.x + this.width, this.y + this.height, BACKGROUND);
        gfx.outline(this.x, this.y, this.width, this.height, BORDER);

        // The none row: a label and a held or hovered frame.
        final boolean noneHot = this.overNone(mx, my);
        final int noneTop = this.noneTop();
        // White marks the held choice; grey marks a hover on an unheld row.
        if (this.current.isEmpty() || noneHot) {
            gfx.outline(this.x + PAD - 1, noneTop - 1, this.width - 2 * PAD + 2, NONE_H + 2,
                    this.current.isEmpty() ? 0xFFFFFFFF : 0xFFA0A0A0);
        }
        gfx.text(this.font, this.noneLabel, this.x + PAD + 3, noneTop + 2, 0xFFE0E0E0, false);

        final DyeColor[] colors = DyeColor.values();
        final int hot = this.swatchAt(mx, my);
        for (int i = 0; i < colors.length; i++) {
            final int sx = this.swatchX(i), sy = this.swatchY(i);
            final boolean picked = this.current.isPresent() && this.current.get() == colors[i];
            if (picked || i == hot) {
                gfx.outline(sx - 1, sy - 1, SWATCH_W + 2, SWATCH_H + 2, picked ? 0xFFFFFFFF : 0xFFA0A0A0);
            }
            gfx.fill(sx, sy, sx + SWATCH_W, sy + SWATCH_H, 0xFF000000);
            gfx.fill(sx + 1, sy + 1, sx + SWATCH_W - 1, sy + SWATCH_H - 1, ARGB.opaque(colors[i].getTextureDiffuseColor()));
        }

        // The name line prefers the hovered swatch, then a hovered none row, then the held choice.
        final Optional<DyeColor> shown = hot >= 0 ? Optional.of(colors[hot]) : noneHot ? Optional.empty() : this.current;
        final Component name = colorName(shown, this.noneLabel);
        final int nameY = this.y + this.height - PAD - NAME_H + 3;
        // The name is cut to the inner width as plain text, so its color is passed again from the
        // dye.
        gfx.text(this.font, this.font.plainSubstrByWidth(name.getString(), this.width - 2 * PAD),
                this.x + PAD, nameY, shown.map(DyeColor::getTextColor).map(ARGB::opaque).orElse(0xFFE0E0E0), false);
    }

    /** Picks the clicked entry; true when a pick was made. */
    boolean mouseClicked(final double mx, final double my) {
        // Clicks on padding or the name line fall through both checks and return false.
        if (this.overNone(mx, my)) { this.pick.accept(Optional.empty()); return true; }
        final int i = this.swatchAt(mx, my);
        if (i >= 0) { this.pick.accept(Optional.of(DyeColor.values()[i])); return true; }
        return false;
    }
}
