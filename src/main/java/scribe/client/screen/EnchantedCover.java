package scribe.client.screen;

import it.unimi.dsi.fastutil.objects.Object2IntMap;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HexFormat;
import java.util.List;
import java.util.Random;
import java.util.function.ToIntFunction;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ARGB;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;

import org.jspecify.annotations.Nullable;

import scribe.EnchantedBooks;
import scribe.EnchantedMaker;
import scribe.Scribe;
import scribe.binding.CoverDesign;
import scribe.client.colors.ColorsClient;
import scribe.client.colors.EnchantColors;
import scribe.client.text.EnchantedPages;
import scribe.colors.BookColors;
import scribe.config.ScribeConfig;

/// The cover drawn for an enchanted book: a tinted cover, a strap or clasp, the enchantments' names as
/// its title (on a raised plaque once the clasp is of a high enough level), and a byline.
public final class EnchantedCover {
  /// Clasp designs, chosen by level from level 2 up.
  static final List<String> LEVEL_DESIGNS = CoverDesign.METALWORKS;

  /// How many title lines a cover without a plaque carries.
  static final int TITLE_LINES = 5;

  /// The clasp level from which the title is set on a plaque.
  static final int PLAQUE_LEVEL = 5;

  /// How many title lines a plaque carries.
  static final int TITLE_LINES_ON_PLAQUE = 4;

  static final Identifier PLAQUE = Scribe.id("cover/enchanted/plaque");

  /// The plaque sprite's border.
  static final int PLAQUE_FRAME = 5;
  static final int PLAQUE_PAD_X = 6;
  static final int PLAQUE_PAD_Y = 3;
  static final int PLAQUE_LINE_HEIGHT = 8;
  static final int PLAQUE_TOP = 22;
  static final int PLAQUE_BOTTOM = 87;
  /// The wrap width of a title set on a plaque.
  static final int PLAQUE_TEXT_WIDTH = 100;
  /// Lettering on the plaque.
  static final int PLAQUE_INK = 0xFF803503;
  /// The "more" line on the plaque.
  static final int PLAQUE_INK_SOFT = 0xFFA0450A;
  /// The shadow under the plaque's lettering.
  static final int PLAQUE_EDGE = 0xFFFFFD90;
  /// Enchantment names written in the galactic font.
  static final Style TITLE = Style.EMPTY.withBold(true)
                                        .withFont(EnchantedPages.GALACTIC_FONT);
  /// Names shown as plain text.
  static final Style PLAIN_TITLE = Style.EMPTY.withBold(true);

  /// Pieces a made-up author's name is built from.
  private static final String[] SYLLABLES =
      {"ar", "bel", "cor", "dra", "el", "fen", "gar", "hal", "is", "jor", "ka", "lin",
       "mor", "nel", "or", "pra", "quil", "ros", "sel", "tor", "ul", "val", "wyn", "zar"};

  private final int cover;
  private final int[] tones;
  private final int strap;
  private final ColorsClient.@Nullable LecternClasp clasp;
  private final List<Line> title;
  private final @Nullable Plaque plaque;
  private final Component author;
  /// Whether the author was made up because no player made the book.
  private final boolean madeUp;

  /// A title line as drawn, and what kind of line it is.
  record Line(String text, Kind kind) {
  }

  enum Kind {
    GALACTIC,
    PLAIN,
    MORE
  }

  /// The plaque's place and size on the cover.
  record Plaque(int x, int y, int width, int height) {
  }

  private EnchantedCover(int cover, int strap, ColorsClient.@Nullable LecternClasp clasp,
                         List<Line> title, @Nullable Plaque plaque, Component author, boolean madeUp) {
    this.cover = cover;
    this.tones = CoverView.textTones(cover);
    this.strap = strap;
    this.clasp = clasp;
    this.title = title;
    this.plaque = plaque;
    this.author = author;
    this.madeUp = madeUp;
  }

  /// Whether covers are shown and the stack is an enchanted book.
  public static boolean wanted(ItemStack stack) {
    return ScribeConfig.get().coversShown() && EnchantedBooks.is(stack);
  }

  /// The cover for a stack, or `null` when it gets none.
  public static @Nullable EnchantedCover of(ItemStack stack, Font font) {
    if (!wanted(stack)) {
      return null;
    }
    return make(stack, EnchantedPages.entries(stack, font), font);
  }

  /// Lays the cover out once: its colour, its strap, its title and its byline.
  static EnchantedCover make(ItemStack stack, List<EnchantedPages.Entry> entries, Font font) {
    EnchantColors colors = EnchantColors.get();
    // The first argument is whether the colour style is anything but RIBBON.
    ColorsClient.LecternClasp clasp = ColorsClient.enchantedClasp(colors.style() != EnchantColors.Style.RIBBON,
        colors.markLevel(stack));
    boolean onPlaque = onPlaque(clasp);
    // A plaque title wraps at 100 and holds up to 4 lines; a bare cover wraps at 104 and holds up
    // to 5.
    List<Line> title = onPlaque ? titleLines(entries, TITLE_LINES_ON_PLAQUE, PLAQUE_TEXT_WIDTH, font)
                                   : titleLines(entries, TITLE_LINES, font);
    // A player's name when one made the book; otherwise a name made up from the book's contents.
    EnchantedMaker maker = EnchantedMaker.of(stack);
    // Seeded only by the enchantments and custom name, not the maker, so the same book always gets
    // the same made-up name.
    Component author = maker != null ? authorLine(maker.name(), font) : madeUpAuthor(madeUpName(identity(stack, false).hashCode()));

    // The book counts as made up only when no maker was found. The plaque is sized to the title
    // lines already wrapped for it.
    return new EnchantedCover(EnchantedCover.color(stack), EnchantedCover.strapColor(stack), clasp, title,
                              onPlaque ? plaque(title, font) : null, author, maker == null);
  }

  /**
   * A missing clasp never gets a plaque, so a null here is fine.
   */
  static boolean onPlaque(ColorsClient.@Nullable LecternClasp clasp) {
    return clasp != null && clasp.level() >= PLAQUE_LEVEL;
  }

  /// The cover colour of an enchanted book.
  public static int color(ItemStack stack) {
    if (!ScribeConfig.get().tintShown()) {
      // With tint off every book gets this fixed colour, dyed or not.
      return BookStyle.COVER_UNDYED;
    }
    EnchantColors colors = EnchantColors.get();
    int base = stack.has(DataComponents.DYED_COLOR) ? ARGB.opaque(BookColors.of(stack)) :
        colors.style() == EnchantColors.Style.RIBBON ? 0xFF5B5B5B : BookStyle.COVER_UNDYED;
    // Forced opaque so the cover blit never comes out see-through.
    return ARGB.opaque(colors.bookColor(stack, base));
  }

  public static int strapColor(ItemStack stack) {
    return ColorsClient.enchantedRibbon(stack);
  }

  static List<Line> titleLines(List<EnchantedPages.Entry> entries, int maxLines, Font font) {
    return titleLines(entries, maxLines, CoverView.TEXT_WIDTH, font);
  }

  /// The names wrapped at `wrapWidth`; when they take more than `maxLines`, as many whole names as fit
  /// followed by a line counting the rest.
  static List<Line> titleLines(List<EnchantedPages.Entry> entries, int maxLines, int wrapWidth, Font font) {
    List<List<Line>> names = new ArrayList<>();
    int total = 0;
    for (EnchantedPages.Entry entry : entries) {
      boolean galactic = !entry.galactic().isEmpty();
      List<Line> name = new ArrayList<>();
      for (String part : split(galactic ? entry.galactic() : entry.text(), galactic ? TITLE : PLAIN_TITLE,
          wrapWidth, font)) {
        name.add(new Line(part, galactic ? Kind.GALACTIC : Kind.PLAIN));
      }
      names.add(name);
      total += name.size();
    }
    List<Line> out = new ArrayList<>();
    if (total <= maxLines) {
      names.forEach(out::addAll);
      return out;
    }
    int shown = 0;
    for (List<Line> name : names) {
      // The first name is always taken, even if it is too long; later names stop once they would
      // eat the line kept for the "more" count.
      if (shown > 0 && out.size() + name.size() > maxLines - 1) {
        break;
      }
      // A name can be cut short so the last line stays free. With maxLines 5 and three two-line
      // names: 2, then 4, then the third is dropped and "1 more" makes line 5.
      out.addAll(name.subList(0, Math.min(name.size(), maxLines - 1 - out.size())));
      shown++;
    }
    // Counts names not shown at all; a cut first name counts as shown.
    out.add(new Line(Component.translatable("scribe.look.more", names.size() - shown).getString(), Kind.MORE));
    return out;
  }

  static List<String> split(String text, Style style, Font font) {
    return split(text, style, CoverView.TEXT_WIDTH, font);
  }

  /// The text wrapped at `width` in the given style, blank lines dropped.
  static List<String> split(String text, Style style, int width, Font font) {
    List<String> out = new ArrayList<>();
    for (FormattedText line : font.getSplitter().splitLines(FormattedText.of(text, style), width, Style.EMPTY)) {
      // Edge spaces are stripped and empty pieces dropped, so a name can give zero lines.
      String part = line.getString().strip();
      if (!part.isEmpty()) {
        out.add(part);
      }
    }
    return out;
  }

  /// A line as a component in the style it is drawn in.
  static Component text(Line line) {
    Style style = switch (line.kind()) {
      case GALACTIC -> TITLE;
      case PLAIN -> PLAIN_TITLE;
      case MORE -> Style.EMPTY;
    };
    return Component.literal(line.text()).withStyle(style);
  }

  /// A plaque sized to the widest line, centred on the cover.
  static @Nullable Plaque plaque(List<Line> title, Font font) {
    if (title.isEmpty()) {
      return null;
    }
    int widest = 0;
    for (Line line : title) {
      widest = Math.max(widest, font.width(EnchantedCover.text(line)));
    }
    // Width is the widest line plus frame and padding on both sides, 22 in all. A 78 px line gives
    // 100.
    int width = widest + 2 * (EnchantedCover.PLAQUE_FRAME + EnchantedCover.PLAQUE_PAD_X);
    // Line pitch is 10, matching drawText. The last line adds only PLAQUE_LINE_HEIGHT. Four lines
    // give 16 + 30 + 8 = 54.
    int height = 2 * (EnchantedCover.PLAQUE_FRAME + EnchantedCover.PLAQUE_PAD_Y) + (title.size() - 1) * CoverView.TITLE_LINE
        + EnchantedCover.PLAQUE_LINE_HEIGHT;
    // Centred on x 77 and within a 66-tall band from PLAQUE_TOP. A height of 54 puts y at 22 + 6 =
    // 28.
    return new Plaque(CoverView.TEXT_CENTER - width / 2, EnchantedCover.PLAQUE_TOP + (66 - height) / 2, width, height);
  }

  /// The byline for a player's name, cut to one line.
  static Component authorLine(String name, Font font) {
    ToIntFunction<String> plain = font::width;
    String line = Component.translatable("book.byAuthor", name).getString();
    // Keeps only the first wrapped line, so a long name is cut rather than spilling onto a second
    // line.
    return Component.literal(CoverView.wrap(line, CoverView.TEXT_WIDTH, 1, plain).stream().findFirst().orElse(""));
  }

  /// The byline for a made-up name, drawn obfuscated.
  static Component madeUpAuthor(String name) {
    return Component.translatable("book.byAuthor", Component.literal(name).withStyle(ChatFormatting.OBFUSCATED));
  }

  /// Two or three syllables, the same for the same seed.
  static String madeUpName(long seed) {
    Random random = new Random(seed);
    // Always 2 or 3 syllables. java.util.Random gives the same sequence for the same seed.
    int syllables = 2 + random.nextInt(2);
    StringBuilder name = new StringBuilder();
    for (int i = 0; i < syllables; i++) {
      name.append(SYLLABLES[random.nextInt(SYLLABLES.length)]);
    }
    return Character.toUpperCase(name.charAt(0)) + name.substring(1);
  }

  /// The stored enchantments in sorted order and the custom name, plus the maker's name if asked.
  static String identity(ItemStack stack, boolean withMaker) {
    ItemEnchantments stored = stack.getOrDefault(DataComponents.STORED_ENCHANTMENTS, ItemEnchantments.EMPTY);
    List<String> parts = new ArrayList<>();
    for (Object2IntMap.Entry<Holder<Enchantment>> entry : stored.entrySet()) {
      parts.add(entry.getKey().unwrapKey().map(key -> key.identifier().toString()).orElse("?")
          + "=" + entry.getIntValue());
    }
    // Sorted so the key does not depend on map iteration order. Unregistered enchantments all read
    // as "?".
    parts.sort(Comparator.naturalOrder());
    StringBuilder out = new StringBuilder(String.join(";", parts));
    Component name = stack.get(DataComponents.CUSTOM_NAME);
    out.append('|').append(name == null ? "" : name.getString());
    if (withMaker) {
      EnchantedMaker maker = EnchantedMaker.of(stack);
      out.append('|').append(maker == null ? "" : maker.name());
    }
    return out.toString();
  }

  /// A short hash of the book's identity, with its maker.
  public static String memoryKey(ItemStack stack) {
    // The "e|" prefix keeps these keys apart from other texts hashed the same way.
    String text = "e|" + identity(stack, true);
    try {
      byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
      // Only the first 12 of 32 digest bytes are used, giving 24 hex characters.
      return HexFormat.of().formatHex(digest, 0, 12);
    } catch (NoSuchAlgorithmException e) {
      // This fallback key has a different length and form from the digest key.
      return Integer.toHexString(text.hashCode());
    }
  }

  static String design(int level) {
    // Level 2 maps to the first design. Lower levels clamp to it and higher ones to the last.
    return LEVEL_DESIGNS.get(Math.clamp(level - 2, 0, EnchantedCover.LEVEL_DESIGNS.size() - 1));
  }

  Identifier strap() {
    // Without a clasp the strap is drawn with its keeper instead.
    return clasp != null ? CoverView.STRAP : CoverView.STRAP_KEEPER;
  }

  int cover() {
    return this.cover;
  }

  int strapTint() {
    return this.strap;
  }

  ColorsClient.@Nullable LecternClasp clasp() {
    return this.clasp;
  }

  List<Line> title() {
    return this.title;
  }

  @Nullable Plaque plaque() {
    return this.plaque;
  }

  Component author() {
    return this.author;
  }

  boolean madeUp() {
    return this.madeUp;
  }

  int[] inks() {
    // A copy, so callers cannot change the colours the cover draws with.
    return this.tones.clone();
  }

  /// Where the first title line is drawn: inside the plaque if there is one.
  int textTop() {
    // With a plaque, text starts inside its frame and padding, 8 px below its top.
    return this.plaque != null ? this.plaque.y() + EnchantedCover.PLAQUE_FRAME + EnchantedCover.PLAQUE_PAD_Y
                               : CoverView.textTop(this.title.size(), 0);
  }

  public void drawArt(GuiGraphicsExtractor graphics, int x, int y) {
    int w = CoverView.WIDTH;
    int h = CoverView.HEIGHT;
    // Order matters: cover, then strap, then plaque, then clasp on top.
    graphics.blit(RenderPipelines.GUI_TEXTURED, CoverView.COVER, x, y, 0, 0, w, h, w, h, this.cover);
    graphics.blit(RenderPipelines.GUI_TEXTURED, strap(), x, y, 0, 0, w, h, w, h, this.strap);
    if (this.plaque != null) {
      graphics.blitSprite(RenderPipelines.GUI_TEXTURED, EnchantedCover.PLAQUE, x + this.plaque.x(), y + this.plaque.y(),
                          this.plaque.width(), this.plaque.height());
    }
    if (this.clasp != null) {
      Metalwork.draw(graphics, x, y, design(this.clasp.level()), this.clasp.material());
    }
  }

  public void drawText(GuiGraphicsExtractor graphics, Font font, int x, int y) {
    int center = x + CoverView.TEXT_CENTER;
    int row = y + this.textTop();
    for (Line line : this.title) {
      boolean more = line.kind() == Kind.MORE;
      if (this.plaque != null) {
        pressed(graphics, font, text(line), center, row, more ? PLAQUE_INK_SOFT : PLAQUE_INK, PLAQUE_EDGE);
      } else {
        // Names use tones 0 and 3; the "more" line and the byline use 1 and 2.
        pressed(graphics, font, text(line), center, row, more ? this.tones[1] : this.tones[0], more ? this.tones[2] : this.tones[3]);
      }
      row += CoverView.TITLE_LINE;
    }
    pressed(graphics, font, this.author, center, y + CoverView.AUTHOR_Y, this.tones[1], this.tones[2]);
  }

  /// Centred text with a coloured shadow, as if pressed into the cover.
  private static void pressed(GuiGraphicsExtractor graphics, Font font, Component text, int center, int y, int color,
                              int shadow) {
    // The shadow colour sits on an empty parent so the appended text inherits it. Centring
    // measures the styled text, so bold widths count.
    MutableComponent shaded = Component.empty().withStyle(Style.EMPTY.withShadowColor(shadow)).append(text);
    graphics.text(font, shaded.getVisualOrderText(), center - font.width(shaded) / 2, y, color, false);
  }
}
