package scribe.binding;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.jspecify.annotations.Nullable;

import scribe.network.Payloads;

/**
 * One change to a book's cover: the part of the cover, the word it is set to, and
 * for a decoration the look it is made in. A {@link #CLEAR} edit clears the whole
 * cover and carries empty fields.
 */
public record CoverEdit(String part, String value, String look) {

  /** The decoration; the value is its design. */
  public static final String DECORATION = "decoration";

  /** The spine; the value is its metal or leather. */
  public static final String SPINE = "spine";

  /** The title color. */
  public static final String TITLE = "title";

  /** The corner style; the value is one of {@link CoverDesign#CORNERS} or none. */
  public static final String CORNERS = "corners";

  /** The metalwork; the value is one of {@link CoverDesign#METALWORKS} or auto. */
  public static final String METALWORK = "metalwork";

  /** Whether the author line is shown or hidden. */
  public static final String AUTHOR = "author";

  /** Clears the whole cover. */
  public static final String CLEAR = "clear";

  /** Every part an edit can name. */
  public static final List<String> PARTS =
      List.of(DECORATION, SPINE, TITLE, CORNERS, METALWORK, AUTHOR, CLEAR);

  /** The decoration word that removes the decoration. */
  public static final String NO_DECORATION = "none";

  /** The spine word for a leather spine. */
  public static final String LEATHER = "leather";

  /** The title word for the cover's own color. */
  public static final String COVER_TONE = "tone";

  /** The corner word for no corner trim. */
  public static final String NO_CORNERS = CoverDesign.NO_CORNERS;

  /** The author word that shows the author line. */
  public static final String SHOW = "show";

  /** The author word that hides the author line. */
  public static final String HIDE = "hide";

  /** The metalwork word that follows the book's generation. */
  public static final String AUTO = "auto";

  /** The decoration looks: carved, then every material. */
  public static final List<String> LOOKS = words(CoverDesign.CARVED, Bookbinding.MATERIALS);

  /**
   * Each list starts with the word for no choice, followed by the allowed values.
   */
  private static final List<String> DECORATIONS = words(NO_DECORATION, CoverDesign.DECORATIONS);
  private static final List<String> SPINES = words(LEATHER, Bookbinding.MATERIALS);
  private static final List<String> TITLES = words(COVER_TONE, CoverDesign.TITLE_COLORS);
  private static final List<String> CORNER_WORDS = words(NO_CORNERS, CoverDesign.CORNERS);
  private static final List<String> AUTHOR_WORDS = List.of(SHOW, HIDE);
  private static final List<String> METALWORK_WORDS = words(AUTO, CoverDesign.METALWORKS);

  /** The words a part accepts; empty for a clear or an unknown part. */
  public static List<String> choices(String part) {
    return switch (part) {
      case DECORATION -> DECORATIONS;
      case SPINE -> SPINES;
      case TITLE -> TITLES;
      case CORNERS -> CORNER_WORDS;
      case METALWORK -> METALWORK_WORDS;
      case AUTHOR -> AUTHOR_WORDS;
      default -> List.of();
    };
  }

  /**
   * The first field that is not a word its part accepts, or {@code null} when every
   * one is. Only a decoration takes a look.
   */
  public static @Nullable String wrongWord(String part, String value, String look) {
    // An unknown part is itself reported as the wrong word.
    if (!PARTS.contains(part)) {
      return part;
    }
    if (CLEAR.equals(part)) {
      // A clear carries no value and no look.
      return value.isEmpty() ? (look.isEmpty() ? null : look) : value;
    }
    if (!choices(part).contains(value)) {
      return value;
    }
    // An empty look always passes. A non-empty look passes only on a decoration edit and only if
    // it is carved or a material.
    return look.isEmpty() || (DECORATION.equals(part) && LOOKS.contains(look)) ? null : look;
  }

  /** The first wrong field of this edit, or {@code null} when there is none. */
  public @Nullable String wrongWord() {
    return wrongWord(part, value, look);
  }

  /** Whether every field of this edit is a word its part accepts. */
  public boolean isValid() {
    return wrongWord() == null;
  }

  public boolean isClear() {
    return CLEAR.equals(part);
  }

  /** Whether this edit changes the corners. */
  public boolean needsTrim() {
    return CORNERS.equals(part);
  }

  /** Whether this edit changes the metalwork. */
  public boolean needsBuckle() {
    return METALWORK.equals(part);
  }

  /** Whether this edit sets a title color. */
  public boolean colorsTitle() {
    return TITLE.equals(part) && CoverDesign.isTitleColor(value);
  }

  /** Whether this edit resets the title color to the cover's own, a clear included. */
  public boolean uncolorsTitle() {
    // && binds tighter than ||, so a clear counts whatever its value is.
    return TITLE.equals(part) && COVER_TONE.equals(value) || isClear();
  }

  /** Whether the stack is a written or writable book. */
  public static boolean isBook(ItemStack stack) {
    return stack.is(Items.WRITTEN_BOOK) || stack.is(Items.WRITABLE_BOOK);
  }

  /**
   * The sign details this edit sets. A decoration without a look keeps the current
   * one when that is a valid look.
   */
  public Payloads.SignDetails details(CoverDesign current) {
    return switch (part) {
      case DECORATION -> {
        // An empty look keeps the cover's current look only when that look is valid. Otherwise the
        // empty look is sent.
        String kept = look.isEmpty() && CoverDesign.isDecorationLook(current.decorationLook()) ? current.decorationLook() : look;
        yield design("", NO_DECORATION.equals(value) ? NO_DECORATION : value, kept, "", "");
      }
      // The edit words "leather" and "tone" map to the stored word "none". Other values are sent
      // as they are.
      case SPINE -> design("", "", "", LEATHER.equals(value) ? CoverDesign.NO_SPINE_METAL : value, "");
      case TITLE -> design("", "", "", "", COVER_TONE.equals(value) ? CoverDesign.NO_TITLE_COLOR : value);
      case CORNERS -> design(value, "", "", "", "");
      case AUTHOR -> new Payloads.SignDetails("", List.of(), "", "", "", "", "",
          HIDE.equals(value) ? CoverDesign.AUTHOR_HIDDEN : CoverDesign.AUTHOR_SHOWN);
      // The slot after the author is the metalwork's.
      case METALWORK -> new Payloads.SignDetails("", List.of(), "", "", "", "", "", "", value);
      // A clear, or any other part, sets nothing.
      default -> Payloads.SignDetails.NONE;
    };
  }

  private static Payloads.SignDetails design(String corner, String decoration, String look, String spine, String titleColor) {
    return new Payloads.SignDetails("", List.of(), corner, decoration, look, spine, titleColor);
  }

  /**
   * Each field is limited to 32 characters on the wire.
   */
  public static final StreamCodec<RegistryFriendlyByteBuf, CoverEdit> CODEC = StreamCodec.composite(
      ByteBufCodecs.stringUtf8(32), CoverEdit::part,
      ByteBufCodecs.stringUtf8(32), CoverEdit::value,
      ByteBufCodecs.stringUtf8(32), CoverEdit::look,
      CoverEdit::new);

  public CoverEdit {
    // Every field is cleaned the same way sign details are.
    part = Payloads.SignDetails.cleanId(part);
    value = Payloads.SignDetails.cleanId(value);
    look = Payloads.SignDetails.cleanId(look);
  }

  /** An edit that clears the whole cover. */
  public static CoverEdit clear() {
    return new CoverEdit(CLEAR, "", "");
  }

  /**
   * Returns an unmodifiable copy with the no-choice word first.
   */
  private static List<String> words(String first, List<String> rest) {
    List<String> out = new ArrayList<>(rest.size() + 1);
    out.add(first);
    out.addAll(rest);
    return List.copyOf(out);
  }
}
