package scribe.client.screen;

import java.util.List;
import java.util.Objects;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

import org.jspecify.annotations.Nullable;

import scribe.binding.Binding;
import scribe.binding.Bookbinding;
import scribe.binding.Clasp;
import scribe.binding.CoverDesign;

/**
 * The rows of the cover designer — title color, spine, metalwork, decoration, look, and trim —
 * as the {@link DesignPanel} lays them out, so the keyboard cursor, the clicks, and the drawing
 * all agree, and so what is pending can be carried over through {@link #resume}.
 */
public final class CoverChoices {
    /**
     * These are negative so they can never match a square index.
     */
    public static final int LEAVE_UP = -1;
    public static final int LEAVE_DOWN = -2;

    private final @Nullable String material;
    private final CoverDesign own;
    private @Nullable String corner;
    private @Nullable String decoration;
    private String look;
    /** {@code "none"} means no spine print. */
    private String spine;
    private @Nullable String titleColor;
    private boolean authorHidden;
    private @Nullable String metalwork;

    /** The clasp metal of this volume, known only once it has been bound; otherwise no metalwork row. */
    private @Nullable String buckle;
    /** This volume's strap color, known only once it has been bound. */
    private @Nullable Integer strap;
    /** The binding generation, which fixes the default metalwork when it is not chosen. */
    private int generation;

    public enum Row {
        TITLE_COLOR("title_color", 8, CoverDesign.TITLE_COLORS.size()),
        SPINE("spine", 11, Bookbinding.MATERIALS.size()),
        /**
         * Metalwork has no "none" square: columns equal the list size and count() equals the list
         * size, so every square is one list entry on a single line, and an index maps straight to
         * METALWORKS.
         */
        METALWORK("metalwork", CoverDesign.METALWORKS.size(), CoverDesign.METALWORKS.size() - 1),
        DECORATION("decoration", 8, CoverDesign.DECORATIONS.size()),
        LOOK("look", 11, Bookbinding.MATERIALS.size()),
        TRIM("trim", 8, CoverDesign.CORNERS.size());

        private final String key;
        private final int columns;
        private final int squares;

        Row(String key, int columns, int squares) {
            this.key = key;
            this.columns = columns;
            this.squares = squares;
        }

        /** The "none" / "default" square followed by every option. */
        public int count() {
            return 1 + squares;
        }

        public int columns() {
            return columns;
        }

        public int lines() {
            // This counts only the squares after the first, rounded up. For example, 20 squares in
            // 8 columns take (20 + 7) / 8 = 3 lines.
            return (squares + columns - 1) / columns;
        }

        public Component label() {
            // The metalwork row's label has its own key outside the row keys.
            return Component.translatable(this == METALWORK ? "scribe.sign.metalwork" : "scribe.sign.row." + key);
        }
    }

    public CoverChoices(
            @Nullable String material,
            @Nullable String corner,
            @Nullable String decoration,
            @Nullable String look,
            @Nullable String spine,
            @Nullable String titleColor
    ) {
        this(material, corner, decoration, look, spine, titleColor, CoverDesign.NONE);
    }

    private CoverChoices(
            @Nullable String material,
            @Nullable String corner,
            @Nullable String decoration,
            @Nullable String look,
            @Nullable String spine,
            @Nullable String titleColor,
            CoverDesign own
    ) {
        // Invalid input is normalised here: corner and spine fall back to "none", look to
        // "carved", and decoration and title colour to null. Only ofSigned later sets corner to
        // null, and resume keeps that null.
        this.material = material;
        this.own = own;
        this.corner = CoverDesign.isCornerChoice(corner) ? corner : "none";
        this.decoration = CoverDesign.isDecoration(decoration) ? decoration : null;
        this.look = CoverDesign.isDecorationLook(look) ? look : "carved";
        this.spine = CoverDesign.isSpineChoice(spine) ? spine : "none";
        this.titleColor = CoverDesign.isTitleColor(titleColor) ? titleColor : null;
    }

    /** Fresh choices with nothing picked yet. */
    public static CoverChoices start(@Nullable String material) {
        return new CoverChoices(material, "none", null, "carved", "none", null);
    }

    /** The kept choices carried over while the material is unchanged. */
    public static CoverChoices resume(@Nullable CoverChoices kept, @Nullable String material) {
        return resume(kept, material, CoverDesign.NONE);
    }

    /** As above, falling back to the volume's own design when nothing can be carried over. */
    public static CoverChoices resume(@Nullable CoverChoices kept, @Nullable String material, CoverDesign own) {
        // A changed material drops everything pending, including the binding fields, which stay
        // unset until bound() is called again.
        if (kept == null || !Objects.equals(kept.material, material)) {
            return of(material, own);
        }

        // The constructor does not take the author, metalwork or binding fields, and it turns a
        // null corner into "none", so they are copied by hand.
        CoverChoices choices = new CoverChoices(material, kept.corner, kept.decoration, kept.look, kept.spine, kept.titleColor, own);
        choices.corner = kept.corner;
        choices.authorHidden = kept.authorHidden;
        choices.metalwork = kept.metalwork;
        choices.buckle = kept.buckle;
        choices.strap = kept.strap;
        choices.generation = kept.generation;
        return choices;
    }

    /** What an already-bound volume shows, as a fresh set of choices. */
    public static CoverChoices of(@Nullable String material, CoverDesign own) {
        CoverChoices choices = new CoverChoices(material, own.corner(), own.decoration(), own.decorationLook(), own.spine(), own.titleColor(), own);
        choices.authorHidden = own.hidesAuthor();
        choices.metalwork = CoverDesign.isMetalwork(own.metalwork()) ? own.metalwork() : null;
        return choices;
    }

    /**
     * As {@link #of}, but for a signed volume: without a spine choice of its own the spine is set
     * to the material, and with a material but no valid corner choice the trim has no chosen square.
     */
    public static CoverChoices ofSigned(@Nullable String material, CoverDesign own) {
        // Without a spine of its own, a signed volume shows its material as the spine square.
        String spine = CoverDesign.isSpineChoice(own.spine()) ? own.spine() : (material == null ? "none" : material);
        CoverChoices choices = new CoverChoices(material, own.corner(), own.decoration(), own.decorationLook(), spine, own.titleColor(), own);
        if (material != null && !CoverDesign.isCornerChoice(own.corner())) {
            choices.corner = null;
        }
        choices.authorHidden = own.hidesAuthor();
        choices.metalwork = CoverDesign.isMetalwork(own.metalwork()) ? own.metalwork() : null;
        return choices;
    }

    /** Records the volume's binding, which is what makes the metalwork row available. */
    public CoverChoices bound(Binding binding, int generation) {
        // This mutates and returns this so it can be chained after a factory.
        this.buckle = Clasp.metal(binding);
        this.strap = binding.hasStrap() ? binding.strapColor() : null;
        this.generation = generation;
        return this;
    }

    public @Nullable String material() {
        return this.material;
    }

    public @Nullable String corner() {
        return this.corner;
    }

    public @Nullable String decoration() {
        return this.decoration;
    }

    public String look() {
        return this.look;
    }

    public String spine() {
        return this.spine;
    }

    public @Nullable String titleColor() {
        return this.titleColor;
    }

    /** The spine print shown in the preview, where the "none" choice shows no print at all. */
    public @Nullable String shownSpine() {
        return "none".equals(this.spine) ? null : this.spine;
    }

    public boolean authorHidden() {
        return this.authorHidden;
    }

    public void setAuthorHidden(boolean hidden) {
        this.authorHidden = hidden;
    }

    public void toggleAuthorHidden() {
        this.authorHidden = !this.authorHidden;
    }

    /** The clasp metal of this volume, or null while it is not bound. */
    public @Nullable String buckle() {
        return this.buckle;
    }

    /** The strap color of this volume, or null when it has none. */
    public @Nullable Integer strap() {
        return this.strap;
    }

    /** The binding generation this volume was bound in. */
    public int generation() {
        return this.generation;
    }

    /** The chosen metalwork, or the generation's default when none is chosen. */
    public String metalwork() {
        return this.metalwork != null ? this.metalwork : CoverDesign.byGeneration(this.generation);
    }

    /** The clasp metal for a plaque, or null for any other metalwork. */
    public @Nullable String plaqueMetal() {
        // A plaque that is the generation's default also counts.
        return this.buckle != null && "plaque".equals(this.metalwork()) ? this.buckle : null;
    }

    /** Whether a row has anything to choose: metalwork needs a bound volume, a look a decoration, and a trim a material. */
    public boolean available(Row row) {
        return switch (row) {
            case METALWORK -> this.buckle != null;
            case TRIM -> this.material != null;
            case LOOK -> this.decoration != null;
            default -> true;
        };
    }

    /** The index of the option currently set, where 0 is the "none" / "default" square. */
    public int chosen(Row row) {
        return switch (row) {
            // An id missing from its list gives indexOf -1, so it reads as square 0. A null corner
            // reads as -1, meaning no square is highlighted.
            case TRIM -> this.corner == null ? -1 : "none".equals(this.corner) ? 0 : 1 + CoverDesign.CORNERS.indexOf(this.corner);
            case TITLE_COLOR -> this.titleColor == null ? 0 : 1 + CoverDesign.TITLE_COLORS.indexOf(this.titleColor);
            case DECORATION -> this.decoration == null ? 0 : 1 + CoverDesign.DECORATIONS.indexOf(this.decoration);
            case LOOK -> "carved".equals(this.look) ? 0 : 1 + Bookbinding.MATERIALS.indexOf(this.look);
            case SPINE -> {
                String spine = this.shownSpine();
                yield spine == null ? 0 : 1 + Bookbinding.MATERIALS.indexOf(spine);
            }
            // Read through metalwork(), so an unchosen metalwork shows the generation's default,
            // or -1 if that default is not in the list.
            case METALWORK -> CoverDesign.METALWORKS.indexOf(this.metalwork());
        };
    }

    /** Picks an option, reporting whether that changed anything. */
    public boolean choose(Row row, int index) {
        // An index equal to chosen() is refused, so picking the square a default metalwork already
        // shows leaves the field null, and design() keeps writing no metalwork. A trim with no
        // chosen square reads -1, so any valid index goes through.
        if (!this.available(row) || index < 0 || index >= row.count() || index == this.chosen(row)) {
            return false;
        }

        switch (row) {
            case TRIM -> this.corner = index == 0 ? "none" : CoverDesign.CORNERS.get(index - 1);
            case TITLE_COLOR -> this.titleColor = index == 0 ? null : CoverDesign.TITLE_COLORS.get(index - 1);
            case DECORATION -> this.decoration = index == 0 ? null : CoverDesign.DECORATIONS.get(index - 1);
            case LOOK -> this.look = index == 0 ? "carved" : Bookbinding.MATERIALS.get(index - 1);
            case SPINE -> this.spine = index == 0 ? "none" : Bookbinding.MATERIALS.get(index - 1);
            case METALWORK -> this.metalwork = CoverDesign.METALWORKS.get(index);
        }

        return true;
    }

    /** The stored id of an option, or null for a first square that stores nothing. */
    public static @Nullable String id(Row row, int index) {
        // This is checked first, so the METALWORK cases in the switches below are never reached.
        if (row == Row.METALWORK) {
            // Metalwork has no "none" square, so the index is clamped into the list itself.
            return CoverDesign.METALWORKS.get(Math.clamp(index, 0, CoverDesign.METALWORKS.size() - 1));
        }
        if (index <= 0) {
            return switch (row) {
                case TITLE_COLOR, DECORATION -> null;
                case SPINE -> "none";
                case LOOK -> "carved";
                case TRIM -> "none";
                case METALWORK -> throw new IllegalStateException();
            };
        }

        List<String> ids = switch (row) {
            case TRIM -> CoverDesign.CORNERS;
            case DECORATION -> CoverDesign.DECORATIONS;
            case LOOK, SPINE -> Bookbinding.MATERIALS;
            case TITLE_COLOR -> CoverDesign.TITLE_COLORS;
            case METALWORK -> CoverDesign.METALWORKS;
        };
        // The index must be below row.count().
        return ids.get(index - 1);
    }

    /** The name to show for an option, which the square only gives as a color. */
    public static Component name(Row row, int index) {
        String id = id(row, index);
        return switch (row) {
            case TRIM -> Component.translatable("scribe.corner." + id);
            case DECORATION -> Component.translatable(id == null ? "scribe.decoration.none" : "scribe.decoration." + id);
            case LOOK -> Component.translatable(index == 0 ? "scribe.sign.carved" : "scribe.metal." + id);
            case SPINE -> Component.translatable(index == 0 ? "scribe.sign.leather" : "scribe.metal." + id);
            case TITLE_COLOR -> Component.translatable(id == null ? "scribe.sign.cover_tone" : "scribe.color." + id);
            case METALWORK -> Component.translatable("scribe.metalwork." + id);
        };
    }

    /**
     * The name of what the row has set rather than of a square, with special names for an
     * unavailable trim, a trim with no chosen square, and no decoration.
     */
    public Component chosenName(Row row) {
        if (row == Row.TRIM && !this.available(row)) {
            return Component.translatable("scribe.sign.trim_none");
        }
        if (row == Row.TRIM && this.corner == null) {
            return Component.translatable("scribe.command.cover.triangles");
        }
        if (row == Row.DECORATION && this.decoration == null) {
            return Component.translatable("scribe.sign.decoration_none");
        }
        return name(row, this.chosen(row));
    }

    /** The square a cursor move lands on, or {@link #LEAVE_UP} / {@link #LEAVE_DOWN} when it leaves the row. */
    public static int moved(Row row, int index, int dx, int dy) {
        int last = row.count() - 1;
        if (dx != 0) {
            // The long cast stops index + dx from overflowing. A horizontal move never leaves the
            // row, and it takes precedence over dy.
            return Math.clamp((long) index + dx, 0, last);
        }
        if (dy == 0) {
            return index;
        }
        // The first square sits on a line of its own, so any vertical move from it leaves the row.
        if (index <= 0) {
            return dy < 0 ? LEAVE_UP : LEAVE_DOWN;
        }

        // Squares after the first are laid out on lines of columns() each. With 8 columns, index 3
        // is on line 0 and moving up leaves the row, while index 10 is on line 1 and moving up
        // lands on 2.
        int line = (index - 1) / row.columns();
        if (dy < 0) {
            return line == 0 ? LEAVE_UP : index - row.columns();
        }
        // A square with nothing directly below it leaves the row rather than landing on the last
        // square. With 8 columns and last 20, index 14 gives 22 and leaves.
        return index + row.columns() > last ? LEAVE_DOWN : index + row.columns();
    }

    /**
     * The choices as a cover design. The corner is kept only with a material; a cleared
     * decoration or title color the volume had is written as {@code "none"}.
     */
    public CoverDesign design() {
        // Without a material or a spine of the volume's own, an unchosen spine stays unset.
        boolean trimmed = this.material != null;
        boolean ownSpine = this.own.spine() != null && !"none".equals(this.own.spine());
        // The spine is written when there is a material, when the volume has a spine of its own,
        // or when a spine print is chosen.
        String spine = trimmed || ownSpine || !"none".equals(this.spine) ? this.spine : null;
        // A cleared decoration or title colour is sent as "none", because a null would read as
        // unchanged once it is packed into the save packet.
        String decoration = this.decoration != null ? this.decoration : this.own.decoration() != null ? "none" : null;
        String titleColor = this.titleColor != null ? this.titleColor : this.own.titleColor() != null ? "none" : null;
        // Unticked, the author is "shown" only where the volume hid it before.
        String author = this.authorHidden ? "hidden" : this.own.hidesAuthor() ? "shown" : null;
        // Only an actual metalwork choice is written; otherwise the generation's default holds.
        return new CoverDesign(
                trimmed ? this.corner : null,
                decoration,
                this.decoration != null ? this.look : null,
                spine,
                titleColor,
                author,
                this.available(Row.METALWORK) ? this.metalwork : null
        );
    }
}
