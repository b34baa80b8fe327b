package scribe.binding;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.WrittenBookContent;

import org.jspecify.annotations.Nullable;

/**
 * The text rows that describe a book's cover, one per part.
 */
public final class CoverLines {

  private static final String TITLE_COLOR = "title_color";
  private static final String AUTHOR = "author";
  private static final String DECORATION = "decoration";
  private static final String LOOK = "look";
  private static final String SPINE = "spine";
  private static final String TRIM = "trim";

  private CoverLines() {
  }

  /**
   * Every row: title color, author, spine, the metalwork when there is one, the
   * decoration and the trim.
   */
  public static List<Component> all(ItemStack book) {
    // Up to seven rows: title color, author, spine, metalwork, decoration, look and trim.
    List<Component> rows = new ArrayList<>(7);
    rows.add(titleColor(book));
    rows.add(author(book));
    rows.add(spine(book));
    Component metalwork = metalwork(book);
    if (metalwork != null) {
      rows.add(metalwork);
    }
    rows.addAll(decoration(book));
    rows.add(trim(book));
    return rows;
  }

  /** The rows an edit of {@code part} touches; any other part gets every row. */
  public static List<Component> changed(ItemStack book, String part) {
    return switch (part) {
      case CoverEdit.TITLE -> List.of(titleColor(book));
      case CoverEdit.DECORATION -> decoration(book);
      case CoverEdit.SPINE -> List.of(spine(book));
      case CoverEdit.CORNERS -> List.of(trim(book));
      // A book without a clasp metal has no metalwork row, so this edit changes no row.
      case CoverEdit.METALWORK -> { Component row = metalwork(book); yield row == null ? List.of() : List.of(row); }
      case CoverEdit.AUTHOR -> List.of(author(book));
      default -> all(book);
    };
  }

  /**
   * The cover as shown. A writable book with a material shows no corners and a
   * leather spine in place of corner and spine words it does not know.
   */
  public static CoverDesign shown(ItemStack book) {
    CoverDesign design = CoverDesign.of(book);
    // Only writable books with a material get these defaults. Other books show their stored words
    // as they are.
    if (book.is(Items.WRITABLE_BOOK) && Bookbinding.materialName(Binding.of(book)) != null) {
      if (!CoverDesign.isCornerChoice(design.corner())) {
        design = design.withCorner(CoverDesign.NO_CORNERS);
      }
      if (!CoverDesign.isSpineChoice(design.spine())) {
        design = design.withSpine(CoverDesign.NO_SPINE_METAL);
      }
    }
    return design;
  }

  /** The title color row; the cover's own tone when no known color is set. */
  public static Component titleColor(ItemStack book) {
    CoverDesign design = shown(book);
    // An unknown color word also shows as the cover's tone, because titleFormatting() is null for
    // it.
    return row(TITLE_COLOR, design.titleFormatting() == null ? "scribe.sign.cover_tone" : "scribe.color." + design.titleColor());
  }

  /** Whether the author line is shown or hidden. */
  public static Component author(ItemStack book) {
    return row(AUTHOR, shown(book).hidesAuthor() ? "scribe.sign.author_hidden" : "scribe.sign.author_shown");
  }

  /** The decoration row, followed by its look when there is a decoration. */
  public static List<Component> decoration(ItemStack book) {
    CoverDesign design = shown(book);
    String decoration = design.shownDecoration();
    if (decoration == null) {
      return List.of(row(DECORATION, "scribe.sign.decoration_none"));
    }
    String metal = design.decorationMetal();
    return List.of(row(DECORATION, "scribe.decoration." + decoration),
        row(LOOK, metal == null ? "scribe.sign.carved" : "scribe.metal." + metal));
  }

  /** The spine row: its metal, or leather. */
  public static Component spine(ItemStack book) {
    String metal = shown(book).spineMetal(Binding.of(book));
    return row(SPINE, metal == null ? "scribe.sign.leather" : "scribe.metal." + metal);
  }

  /**
   * The metalwork row, or {@code null} for a book without a clasp metal. Without a
   * chosen metalwork it follows the book's generation, 0 for a book that is not written.
   */
  public static @Nullable Component metalwork(ItemStack book) {
    // The row is left out entirely, not shown as empty, so all() has one row fewer.
    if (Clasp.metal(Binding.of(book)) == null) {
      return null;
    }
    WrittenBookContent written = book.get(DataComponents.WRITTEN_BOOK_CONTENT);
    // A book that is not written counts as generation 0, which shows ornate when nothing is
    // chosen.
    String design = shown(book).metalworkShown(written == null ? 0 : written.generation());
    return Component.translatable("scribe.tooltip.metalwork", Component.translatable("scribe.metalwork." + design));
  }

  /**
   * The trim row: none for a book without a material, the corner style when it is
   * known, and triangles otherwise.
   */
  public static Component trim(ItemStack book) {
    if (Bookbinding.materialName(Binding.of(book)) == null) {
      return row(TRIM, "scribe.sign.trim_none");
    }
    String corner = shown(book).corner();
    // For writable books shown() has already replaced an unknown corner with "none", so triangles
    // appear only on other books.
    return row(TRIM, CoverDesign.isCornerChoice(corner) ? "scribe.corner." + corner : "scribe.command.cover.triangles");
  }

  private static Component row(String row, String choice) {
    // The row's label key, a space, then the choice's translation key.
    return Component.translatable("scribe.sign.row." + row).append(" ").append(Component.translatable(choice));
  }
}
