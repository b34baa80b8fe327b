package scribe.binding;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomModelData;

import org.jspecify.annotations.Nullable;

/**
 * A book's cover look, read from its {@code custom_model_data} strings:
 * <pre>
 * [0] [1] from the binding  [2] corner style  [3] decoration
 * [4] decoration look  [5] spine  [6] title color
 * [7] from the binding  [8] author mark  [9] metalwork
 * </pre>
 * An empty slot is stored here as {@code null}. It lives apart from {@link Binding},
 * whose model data it is written over.
 */
public record CoverDesign(@Nullable String corner, @Nullable String decoration,
    @Nullable String decorationLook, @Nullable String spine, @Nullable String titleColor,
    @Nullable String author, @Nullable String metalwork) {

  /**
   * All seven slots are null, so isEmpty() is true and write() leaves only the binding's model
   * data.
   */
  public static final CoverDesign NONE = new CoverDesign(null, null, null, null, null, null, null);

  /** The corner choice for no corner trim. */
  public static final String NO_CORNERS = "none";

  /** The sixteen corner styles. */
  public static final List<String> CORNERS = List.of(
      "angle_mitred", "round", "crescent_full", "scallop_edge",
      "fan", "window", "slats_2slot", "lozenge", "grooved", "banded2", "riveted",
      "lattice_band3", "lattice", "cloud_e", "scroll2", "baroque_plate");

  /** The sixteen decorations. */
  public static final List<String> DECORATIONS = List.of(
      "sentry", "vex", "wild", "dune", "wayfinder", "raiser", "shaper", "ward", "silence", "tide",
      "snout", "rib", "eye", "spire", "flow", "bolt");

  /** The decoration look that carves the decoration instead of casting it in metal. */
  public static final String CARVED = "carved";

  /** No spine metal: a leather spine. */
  public static final String NO_SPINE_METAL = "none";

  /** The title colors, named after their {@link ChatFormatting} colors. */
  public static final List<String> TITLE_COLORS = List.of("black", "dark_blue", "dark_green",
      "dark_aqua", "dark_red", "dark_purple", "gold", "gray", "dark_gray", "blue", "green", "aqua",
      "red", "light_purple", "yellow", "white");

  /** No decoration on the cover. */
  public static final String NO_DECORATION = "none";

  /** The cover's own title color. */
  public static final String NO_TITLE_COLOR = "none";

  /** The author mark that hides the author line. */
  public static final String AUTHOR_HIDDEN = "hidden";

  /** The author mark that shows the author line. */
  public static final String AUTHOR_SHOWN = "shown";

  /** The metalwork designs. */
  public static final List<String> METALWORKS = List.of("stud", "buckle", "ornate", "plaque");

  /** The plaque metalwork. */
  public static final String PLAQUE = "plaque";

  /** Metalwork picked by the book's generation. */
  public static final String METALWORK_AUTO = "auto";

  /**
   * Indices into the custom_model_data strings. Slots 0, 1 and 7 are absent because they belong to
   * the binding and are copied through, never set from a design.
   */
  static final int CORNER = 2;
  static final int DECORATION = 3;
  static final int DECORATION_LOOK = 4;
  static final int SPINE = 5;
  static final int TITLE_COLOR = 6;
  static final int AUTHOR = 8;
  static final int METALWORK = 9;

  /** Strings always kept when trailing empty slots are cut. */
  private static final int SHORTEST = 4;

  /**
   * Empty strings become null, so empty slots that write() pads with "" read back as no choice,
   * and a design written and read again stays isEmpty().
   */
  public CoverDesign {
    corner = orNull(corner);
    decoration = orNull(decoration);
    decorationLook = orNull(decorationLook);
    spine = orNull(spine);
    titleColor = orNull(titleColor);
    author = orNull(author);
    metalwork = orNull(metalwork);
  }

  /** A design without a metalwork choice. */
  public CoverDesign(@Nullable String corner, @Nullable String decoration,
      @Nullable String decorationLook, @Nullable String spine, @Nullable String titleColor,
      @Nullable String author) {
    this(corner, decoration, decorationLook, spine, titleColor, author, null);
  }

  /** A design without an author mark or metalwork choice. */
  public CoverDesign(@Nullable String corner, @Nullable String decoration,
      @Nullable String decorationLook, @Nullable String spine, @Nullable String titleColor) {
    this(corner, decoration, decorationLook, spine, titleColor, null);
  }

  /** A design with only corners and a decoration. */
  public CoverDesign(@Nullable String corner, @Nullable String decoration) {
    this(corner, decoration, null, null, null);
  }

  /** An empty string counts as no choice. */
  private static @Nullable String orNull(@Nullable String value) {
    return value == null || value.isEmpty() ? null : value;
  }

  public boolean isEmpty() {
    return corner == null && decoration == null && decorationLook == null && spine == null
        && titleColor == null && author == null && metalwork == null;
  }

  /**
   * The cover a book of {@code material} starts with: no corners and a leather spine.
   * Without a material it is {@link #NONE}.
   */
  public static CoverDesign plain(@Nullable String material) {
    // Stores the explicit "none" words rather than null, so the plain cover is written and is not
    // empty.
    return material == null ? NONE : new CoverDesign(NO_CORNERS, null, null, NO_SPINE_METAL, null);
  }

  public static boolean isCornerChoice(@Nullable String id) {
    // The literal "none" is NO_CORNERS, so no trim counts as a valid corner choice next to the
    // sixteen styles.
    return id != null && ("none".equals(id) || CORNERS.contains(id));
  }

  public static boolean isDecoration(@Nullable String id) {
    return id != null && DECORATIONS.contains(id);
  }

  public static boolean isMetal(@Nullable String id) {
    return id != null && Bookbinding.MATERIALS.contains(id);
  }

  public static boolean isDecorationLook(@Nullable String id) {
    return CARVED.equals(id) || isMetal(id);
  }

  public static boolean isSpineChoice(@Nullable String id) {
    return NO_SPINE_METAL.equals(id) || isMetal(id);
  }

  public static boolean isTitleColor(@Nullable String id) {
    return id != null && TITLE_COLORS.contains(id);
  }

  public static boolean isMetalwork(@Nullable String id) {
    return id != null && METALWORKS.contains(id);
  }

  public CoverDesign withCorner(@Nullable String id) {
    return new CoverDesign(id, decoration, decorationLook, spine, titleColor, author, metalwork);
  }

  public CoverDesign withDecoration(@Nullable String id) {
    // Removing the decoration also drops its look. Changing it to another decoration keeps the
    // current look.
    return new CoverDesign(corner, id, id == null ? null : decorationLook, spine, titleColor,
        author, metalwork);
  }

  public CoverDesign withDecoration(@Nullable String id, @Nullable String look) {
    // A look is kept only alongside a decoration. Passing a look with a null id still stores no
    // look.
    return new CoverDesign(corner, id, id == null ? null : look, spine, titleColor, author,
        metalwork);
  }

  public CoverDesign withSpine(@Nullable String id) {
    return new CoverDesign(corner, decoration, decorationLook, id, titleColor, author, metalwork);
  }

  public CoverDesign withTitleColor(@Nullable String id) {
    return new CoverDesign(corner, decoration, decorationLook, spine, id, author, metalwork);
  }

  public CoverDesign withAuthor(@Nullable String author) {
    return new CoverDesign(corner, decoration, decorationLook, spine, titleColor, author, metalwork);
  }

  public CoverDesign withMetalwork(@Nullable String id) {
    return new CoverDesign(corner, decoration, decorationLook, spine, titleColor, author, id);
  }

  /** Whether the author line is hidden. */
  public boolean hidesAuthor() {
    return AUTHOR_HIDDEN.equals(author);
  }

  /** The decoration the book carries, or {@code null} when there is none or it is not a known one. */
  public @Nullable String shownDecoration() {
    return isDecoration(decoration) ? decoration : null;
  }

  /** The metal the decoration is cast in, or {@code null} when it is carved. */
  public @Nullable String decorationMetal() {
    // Null for a carved look, for an unknown or missing look, and when the decoration is unknown.
    // Only a material name is returned.
    return shownDecoration() == null || !isMetal(decorationLook) ? null : decorationLook;
  }

  /**
   * The metal along the spine: the one chosen, else the binding's material, and
   * {@code null} for a leather spine.
   */
  public @Nullable String spineMetal(Binding binding) {
    // Only the exact word "none" gives leather. A missing or unknown spine word falls back to the
    // binding's material below.
    if (NO_SPINE_METAL.equals(spine)) {
      return null;
    }
    return isMetal(spine) ? spine : Bookbinding.materialName(binding);
  }

  /** The title color's formatting, or {@code null} when the cover's own color is used. */
  public @Nullable ChatFormatting titleFormatting() {
    // The guard keeps valueOf from throwing on an unknown name, and "none" is not in the list. The
    // list names upper-case to the enum constants, for example "dark_blue" to DARK_BLUE.
    return isTitleColor(titleColor) ? ChatFormatting.valueOf(titleColor.toUpperCase(Locale.ROOT)) : null;
  }

  /** The metalwork for a book's generation: ornate for an original, buckle for a copy, stud beyond. */
  public static String byGeneration(int generation) {
    // Generation 0 or below gives ornate, 1 gives buckle, and 2 or more gives stud.
    return generation <= 0 ? "ornate" : generation == 1 ? "buckle" : "stud";
  }

  /** The metalwork drawn: the chosen one, else the one for {@code generation}. */
  public String metalworkShown(int generation) {
    // "auto" is not in METALWORKS, so it falls through to the generation like an unset or unknown
    // choice.
    return isMetalwork(metalwork) ? metalwork : byGeneration(generation);
  }

  /** The cover a stack wears; {@link #NONE} without custom model data. */
  public static CoverDesign of(ItemStack stack) {
    CustomModelData data = stack.get(DataComponents.CUSTOM_MODEL_DATA);
    if (data == null) {
      return NONE;
    }
    // Slots 0, 1 and 7 are not read here. They belong to the binding.
    return new CoverDesign(data.getString(CORNER), data.getString(DECORATION),
        data.getString(DECORATION_LOOK), data.getString(SPINE), data.getString(TITLE_COLOR), data.getString(AUTHOR),
        data.getString(METALWORK));
  }

  /** Writes this design onto the stack over its own binding. */
  public void applyTo(ItemStack stack) {
    write(stack, Binding.of(stack), this);
  }

  /**
   * Writes the design over the binding's model data. The author mark is only stored
   * when it hides the author, and trailing empty slots are cut.
   */
  static void write(ItemStack stack, Binding binding, CoverDesign design) {
    // Only "hidden" is stored, because a missing mark already reads as shown. A design whose only
    // choice was "shown" therefore turns empty and takes the branch below.
    if (design.author != null && !design.hidesAuthor()) {
      design = design.withAuthor(null);
    }
    if (design.isEmpty()) {
      // Without a design only the binding's model data is left, or none at all.
      if (binding.isEmpty()) {
        stack.remove(DataComponents.CUSTOM_MODEL_DATA);
      } else {
        stack.set(DataComponents.CUSTOM_MODEL_DATA, binding.toModelData());
      }
      return;
    }
    // Slots 0, 1 and 7 come from the binding's strings, or "" when it has fewer. The rest come
    // from the design, with null written as "".
    CustomModelData base = binding.toModelData();
    String[] parts = {
        base.strings().isEmpty() ? "" : base.strings().get(0),
        base.strings().size() > 1 ? base.strings().get(1) : "",
        orEmpty(design.corner), orEmpty(design.decoration),
        orEmpty(design.decorationLook), orEmpty(design.spine),
        orEmpty(design.titleColor),
        base.strings().size() > Binding.CLASP ? base.strings().get(Binding.CLASP) : "",
        design.hidesAuthor() ? AUTHOR_HIDDEN : "", orEmpty(design.metalwork)};
    // Slots 0 to 3 are always kept, even when empty. Later slots are kept up to the last non-empty
    // one. For example, a corner and spine only give 6 strings, and a corner alone gives 4.
    int size = SHORTEST;
    for (int i = SHORTEST; i < parts.length; i++) {
      if (!parts[i].isEmpty()) {
        size = i + 1;
      }
    }
    List<String> strings = new ArrayList<>(size);
    for (int i = 0; i < size; i++) {
      strings.add(parts[i]);
    }
    // Floats, flags and colors are the binding's. Only the strings are rebuilt.
    stack.set(DataComponents.CUSTOM_MODEL_DATA, new CustomModelData(
        base.floats(), base.flags(), List.copyOf(strings), base.colors()));
  }

  private static String orEmpty(@Nullable String value) {
    return value == null ? "" : value;
  }
}
