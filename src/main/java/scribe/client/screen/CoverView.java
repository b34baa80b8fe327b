/*
 * Builds and paints the front cover of a written or unsigned book in a GUI. The factory methods
 * read the stack's book content, its subtitle lore lines, its binding and its cover design. They
 * wrap the title, subtitle and by-line to pixel widths and store everything in an immutable view.
 * Ink and shadow colours are worked out once, at construction, from the cover colour and the
 * engraved-covers config setting. drawArt stacks the leather, decoration, strap, spine, corners
 * and metalwork in that order, and drawText centres the wrapped lines, each with a one-pixel
 * offset shadow.
 */
package scribe.client.screen;

import java.util.ArrayList;
import java.util.List;
import java.util.function.ToIntFunction;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ARGB;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.item.component.WrittenBookContent;

import org.jspecify.annotations.Nullable;

import scribe.RealAuthor;
import scribe.Scribe;
import scribe.binding.Binding;
import scribe.binding.Bookbinding;
import scribe.binding.Clasp;
import scribe.binding.CoverDesign;
import scribe.client.colors.ColorsClient;
import scribe.config.ScribeConfig;

public final class CoverView {
	/**
	 * Pixel size of the cover; the cover texture is blitted at exactly this size, so u/v map one
	 * to one.
	 */
	public static final int WIDTH = 146;
	public static final int HEIGHT = 180;

	static final Identifier COVER = Scribe.id("textures/gui/cover.png");
	static final Identifier STRAP = Scribe.id("textures/gui/cover_strap.png");
	static final Identifier STRAP_KEEPER = Scribe.id("textures/gui/cover_strap_keeper.png");

	static final int SPINE_WIDTH = 11;
	/**
	 * Corner pieces start at x 118 and are 28 wide, so they end flush with the 146-pixel right
	 * edge.
	 */
	static final int CORNERS_X = 118;
	static final int CORNERS_WIDTH = 28;
	static final int DESIGN_X = 118;
	static final int DESIGN_SIZE = 28;
	static final int STRAP_TOP = 90;
	static final int TEXT_CENTER = 77;
	static final int TEXT_WIDTH = 104;
	/**
	 * Title and subtitle form one block that textTop centres vertically between TEXT_TOP and
	 * TEXT_BOTTOM.
	 */
	static final int TEXT_TOP = 20;
	static final int TEXT_BOTTOM = 84;
	static final int TITLE_LINES = 2;
	static final int SUBTITLE_LINES = 3;
	/**
	 * Per-line advance in pixels; the subtitle block adds SUBTITLE_GAP once before its first line.
	 */
	static final int TITLE_LINE = 10;
	static final int SUBTITLE_LINE = 9;
	static final int SUBTITLE_GAP = 3;
	static final int AUTHOR_Y = 140;

	public enum CoverTone {
		PRESSED,
		ENGRAVED
	}

	/**
	 * Applied only when the engravedCovers config flag is on; otherwise coverTone falls back to
	 * PRESSED.
	 */
	public static final CoverTone COVER_TONE = CoverTone.ENGRAVED;

	/**
	 * Each cover channel is scaled by 158/255 to get the leather shade, so a full 255 channel
	 * becomes 158.
	 */
	static final int LEATHER_GRAY = 158;

	public enum TitleColorLook {
		SHADOW,
		ENGRAVED,
		ENGRAVED_RULE
	}

	public static final TitleColorLook TITLE_COLOR_LOOK = TitleColorLook.ENGRAVED_RULE;

	/**
	 * Largest brightness gap (on a 0 to 255 scale) at which titleShadow treats a coloured title as
	 * too close to the light edge.
	 */
	static final int RULE_NEAR = 24;

	/**
	 * lightEdge blends 61/255 of the way toward white; engraving is used only when the brightest
	 * leather channel reaches 64.
	 */
	static final int ENGRAVED_EDGE_ALPHA = 61;
	static final int ENGRAVED_MIN_VALUE = 64;

	/**
	 * The decoration fills a 124 by 166 box placed 16 right and 8 down from the cover origin.
	 */
	static final int DECORATION_X = 16;
	static final int DECORATION_Y = 8;
	static final int DECORATION_WIDTH = 124;
	static final int DECORATION_HEIGHT = 166;
	static final int DECORATION_CELL = 2;
	static final int CUT_X = 112;
	static final int CUT_HEIGHT = 24;
	/**
	 * Corner key passed to DecorationCuts when a plain trim strip is drawn instead of a named
	 * corner design.
	 */
	static final String TRIANGLES = "triangles";

	/**
	 * Packed ARGB colour that tints the cover texture and the carved decoration.
	 */
	private final int cover;
	private final Binding binding;
	private final @Nullable String material;
	private final @Nullable String corner;
	private final @Nullable String claspMaterial;
	private final @Nullable String metalwork;
	private final Metalwork.@Nullable Plaque plaque;

	private final @Nullable String decoration;
	private final @Nullable String decorationMetal;
	private final @Nullable String spine;
	private final @Nullable Integer titleColor;
	private final DecorationCuts.@Nullable Cut cut;

	private final List<String> title;
	private final List<String> subtitle;
	private final String author;
	private final String authorName;
	private final boolean penName;
	/**
	 * Six colours from textTones: title ink, subtitle ink, subtitle shadow, default title shadow,
	 * shadow for a coloured title, and the pressed shadow.
	 */
	private final int[] tones;

	private CoverView(
		int cover,
		Binding binding,
		@Nullable String corner,
		CoverDesign design,
		@Nullable String metalwork,
		List<String> title,
		List<String> subtitle,
		Metalwork.@Nullable Plaque plaque,
		String author,
		String authorName,
		boolean penName
	) {
		this.cover = cover;
		this.binding = binding;
		this.material = Bookbinding.materialName(binding);
		this.corner = corner;
		this.claspMaterial = Clasp.shown(binding);
		this.metalwork = metalwork;
		this.plaque = plaque;
		this.decoration = design.shownDecoration();
		this.decorationMetal = design.decorationMetal();
		this.spine = design.spineMetal(binding);
		ChatFormatting color = design.titleFormatting();
		// A legacy formatting colour is turned into an opaque ARGB value; null means the title
		// uses the computed tones.
		this.titleColor = color == null ? null : ARGB.opaque(TextColor.fromLegacyFormat(color).getValue());
		// The cut depends on both the decoration and the corner key, so the decoration can be
		// trimmed to match whichever corner pieces are drawn.
		this.cut = DecorationCuts.of(this.decoration, cornerKey(this.material, corner));
		this.title = title;
		this.subtitle = subtitle;
		this.author = author;
		this.authorName = authorName;
		this.penName = penName;
		// Tones read the config here, so a later config change only affects views built after it.
		this.tones = textTones(cover);
	}

	public static boolean wanted(ItemStack stack) {
		return ScribeConfig.get().coversShown() && stack.has(DataComponents.WRITTEN_BOOK_CONTENT);
	}

	/**
	 * Returns null when covers are turned off or the stack has no written-book content.
	 */
	public static @Nullable CoverView of(ItemStack stack, Font font, boolean filtered) {
		return wanted(stack) ? build(stack, BookStyle.cover(stack), font, filtered) : null;
	}

	/**
	 * Uses the filtered title when asked. The by-line is always requested, and the book's
	 * generation decides which metalwork is shown.
	 */
	static @Nullable CoverView build(ItemStack stack, int cover, Font font, boolean filtered) {
		WrittenBookContent written = stack.get(DataComponents.WRITTEN_BOOK_CONTENT);
		if (written == null) return null;
		return make(
			stack,
			cover,
			font,
			written.title().get(filtered),
			subtitleLines(stack),
			written.author(),
			true,
			RealAuthor.isPenName(stack),
			written.generation()
		);
	}

	/**
	 * For a book that is not signed yet: the by-line appears only if an author name is given, and
	 * the generation is fixed at 0.
	 */
	static CoverView unsigned(
		ItemStack book,
		int cover,
		Font font,
		String title,
		List<String> subtitle,
		String author,
		boolean penName
	) {
		return make(book, cover, font, title, subtitle, author, !author.isEmpty(), penName, 0);
	}

	private static CoverView make(
		ItemStack stack,
		int cover,
		Font font,
		String titleText,
		List<String> subtitleLines,
		String authorName,
		boolean byLine,
		boolean penName,
		int generation
	) {
		// A design that hides the author overrides byLine no matter what the caller passed.
		CoverDesign design = CoverDesign.of(stack);
		if (design.hidesAuthor()) {
			byLine = false;
		}
		Binding binding = Binding.of(stack);
		String buckle = Clasp.metal(binding);
		// Metalwork is shown only when the clasp has a metal.
		String metalwork = buckle == null ? null : design.metalworkShown(generation);
		// Title widths are measured in bold, because the title is drawn bold.
		ToIntFunction<String> bold = s -> font.width(Component.literal(s).withStyle(ChatFormatting.BOLD));
		ToIntFunction<String> plain = font::width;
		List<String> subtitle = new ArrayList<>();
		Metalwork.Plaque plaque = null;
		List<String> title;
		// The plaque layout is used only when the title wraps to at least one line, so a blank
		// title falls back to the normal layout. Here all subtitle lines are joined with spaces
		// and get whatever plaque lines the title leaves free.
		if (Metalwork.plaque(metalwork) && !wrap(titleText, Metalwork.PLAQUE_TEXT_WIDTH, Metalwork.PLAQUE_TITLE_LINES, bold).isEmpty()) {
			title = wrap(titleText, Metalwork.PLAQUE_TEXT_WIDTH, Metalwork.PLAQUE_TITLE_LINES, bold);
			subtitle.addAll(wrap(String.join(" ", subtitleLines), Metalwork.PLAQUE_TEXT_WIDTH, Metalwork.PLAQUE_LINES - title.size(), plain));
			// The plaque is sized to the widest wrapped line, with title lines measured in bold.
			int widest = 0;
			for (String line : title) {
				widest = Math.max(widest, bold.applyAsInt(line));
			}
			for (String line : subtitle) {
				widest = Math.max(widest, plain.applyAsInt(line));
			}
			plaque = Metalwork.plaque(widest, title.size(), subtitle.size());
		} else {
			title = wrap(titleText, TEXT_WIDTH, TITLE_LINES, bold);
			// Each lore line wraps on its own, and they share three lines in total. If the first
			// line takes two, the second gets one, and it is cut with an ellipsis if it is too
			// long.
			for (String line : subtitleLines) {
				if (subtitle.size() >= SUBTITLE_LINES) break;
				subtitle.addAll(wrap(line, TEXT_WIDTH, SUBTITLE_LINES - subtitle.size(), plain));
			}
		}
		String author = "";
		if (byLine) {
			// The translated by-line is cut to a single line, with an ellipsis if it is too wide.
			author = Component.translatable("book.byAuthor", authorName).getString();
			author = wrap(author, TEXT_WIDTH, 1, plain).stream().findFirst().orElse("");
		}
		return new CoverView(cover, binding, BookStyle.corner(stack), design, metalwork, title, subtitle, plaque, author, authorName, penName);
	}

	/**
	 * Puts the pen name in italics inside a by-line that may have been truncated. around holds the
	 * template text before and after the name. Example: prefix length 3, name length 6, so start
	 * is 3 and nameEnd is 9. A cut line of length 9 ending in "..." keeps 6 characters, which is
	 * less than 9, so the italics run to the end of the line and include the dots.
	 */
	static Component authorLine(String line, String name, boolean penName) {
		String[] around = CoverText.aroundName();
		if (!penName || name.isEmpty() || !line.startsWith(around[0])) return Component.literal(line);
		int start = around[0].length();
		int nameEnd = start + name.length();
		int end;
		if (line.equals(around[0] + name + around[1])) {
			end = nameEnd;
		} else {
			int kept = line.endsWith("...") ? line.length() - 3 : line.length();
			end = kept >= nameEnd ? nameEnd : line.length();
		}
		// end is at or before start when the truncation left only the prefix; the line is then
		// returned as plain text.
		if (end <= start) return Component.literal(line);
		return Component.empty()
			.append(line.substring(0, start))
			.append(Component.literal(line.substring(start, end)).withStyle(ChatFormatting.ITALIC))
			.append(line.substring(end));
	}

	/**
	 * Collects lore lines whose style insertion marks them as subtitles. Text is stripped and
	 * blank lines are dropped; a stack with no lore gives an empty list.
	 */
	static List<String> subtitleLines(ItemStack stack) {
		ItemLore lore = stack.get(DataComponents.LORE);
		List<String> out = new ArrayList<>();
		if (lore == null) return out;
		for (Component line : lore.lines()) {
			if (!"scribe:subtitle".equals(line.getStyle().getInsertion())) continue;
			String text = line.getString().strip();
			if (!text.isEmpty()) out.add(text);
		}
		return out;
	}

	/**
	 * A null or leather clasp material gets the keeper strap texture; any other material gets the
	 * plain strap.
	 */
	static Identifier strapFor(@Nullable String material) {
		return material != null && !Clasp.isLeather(material) ? STRAP : STRAP_KEEPER;
	}

	/**
	 * No pieces when there is no material or the corner is "none". A null corner gives one
	 * full-height trim strip; a named corner gives 28-pixel squares at the top right and bottom
	 * right.
	 */
	static List<BookStyle.Piece> cornerPieces(@Nullable String material, @Nullable String corner) {
		if (material == null || "none".equals(corner)) return List.of();
		if (corner == null) {
			return List.of(new BookStyle.Piece(Scribe.id("gui/cover/trim_corners_" + material), CORNERS_X, 0, CORNERS_WIDTH, HEIGHT));
		}
		String design = "gui/corner/" + corner + "_cover_";
		return List.of(
			new BookStyle.Piece(Scribe.id(design + "tr_" + material), CORNERS_X, 0, CORNERS_WIDTH, CORNERS_WIDTH),
			new BookStyle.Piece(Scribe.id(design + "br_" + material), CORNERS_X, HEIGHT - CORNERS_WIDTH, CORNERS_WIDTH, CORNERS_WIDTH)
		);
	}

	/**
	 * Follows the same three cases as cornerPieces, so the decoration cut matches what is actually
	 * drawn.
	 */
	static @Nullable String cornerKey(@Nullable String material, @Nullable String corner) {
		if (material == null || "none".equals(corner)) return null;
		return corner == null ? TRIANGLES : corner;
	}

	static Identifier decorationSprite(String decoration, String metal) {
		return Scribe.id("gui/decoration/" + decoration + "_" + metal);
	}

	static Identifier cutSprite(String decoration, String metal) {
		return Scribe.id("gui/decoration/cuts/" + decoration + "_" + metal);
	}

	static Identifier carvedTexture(String decoration) {
		return Scribe.id("textures/gui/decoration/carved/" + decoration + ".png");
	}

	static Identifier carvedEdgeTexture(String decoration) {
		return Scribe.id("textures/gui/decoration/carved_edge/" + decoration + ".png");
	}

	static Identifier carvedCutTexture(String decoration) {
		return Scribe.id("textures/gui/decoration/carved/cuts/" + decoration + ".png");
	}

	static Identifier carvedEdgeCutTexture(String decoration) {
		return Scribe.id("textures/gui/decoration/carved_edge/cuts/" + decoration + ".png");
	}

	static Identifier spineSprite(String metal) {
		return Scribe.id("gui/cover/trim_spine_" + metal);
	}

	/**
	 * Example: 2 title lines and 1 subtitle line give height 20 + 3 + 9 = 32, so the top is 20 +
	 * (64 - 32) / 2 = 36. With 2 and 3 lines the height is 50, which gives 27, raised to the floor
	 * of 28.
	 */
	static int textTop(int titleLines, int subtitleLines) {
		int height = titleLines * TITLE_LINE + (subtitleLines > 0 ? SUBTITLE_GAP + subtitleLines * SUBTITLE_LINE : 0);
		return Math.max(28, TEXT_TOP + (TEXT_BOTTOM - TEXT_TOP - height) / 2);
	}

	/**
	 * Example: a channel of 200 becomes 200 * 158 / 255 = 123 after integer division.
	 */
	static int leather(int cover) {
		return ARGB.color(
			255,
			ARGB.red(cover) * LEATHER_GRAY / 255,
			ARGB.green(cover) * LEATHER_GRAY / 255,
			ARGB.blue(cover) * LEATHER_GRAY / 255
		);
	}

	/**
	 * Works on the leather shade. Dark leather (luma below 0.45) gets inks lightened toward white
	 * and a darker shadow. Light leather gets darker inks and a shadow brightened by 1.12, capped
	 * at 255. Returns title ink, subtitle ink and shadow.
	 */
	static int[] tones(int cover) {
		int r = ARGB.red(cover) * LEATHER_GRAY / 255;
		int g = ARGB.green(cover) * LEATHER_GRAY / 255;
		int b = ARGB.blue(cover) * LEATHER_GRAY / 255;
		double luminance = (r * 0.299 + g * 0.587 + b * 0.114) / 255;
		if (luminance < 0.45) {
			return new int[]{
				lighter(r, g, b, 0.62),
				lighter(r, g, b, 0.48),
				scaled(r, g, b, 0.55)
			};
		}
		return new int[]{
			scaled(r, g, b, 0.42),
			scaled(r, g, b, 0.52),
			scaled(r, g, b, 1.12)
		};
	}

	public static int titleTone(int cover) {
		return textTones(cover)[0];
	}

	static int[] textTones(int cover) {
		return textTones(cover, coverTone(), titleColorLook());
	}

	static CoverTone coverTone() {
		return ScribeConfig.get().engravedCovers ? COVER_TONE : CoverTone.PRESSED;
	}

	static TitleColorLook titleColorLook() {
		return ScribeConfig.get().engravedCovers ? TITLE_COLOR_LOOK : TitleColorLook.SHADOW;
	}

	static int[] textTones(int cover, CoverTone tone) {
		return textTones(cover, tone, TITLE_COLOR_LOOK);
	}

	/**
	 * The engraved look needs both the ENGRAVED tone and leather bright enough to engrave.
	 * Otherwise the pressed tones are used, with the pressed shadow also serving as the title
	 * shadow. The SHADOW look keeps the pressed shadow for coloured titles; the other looks use
	 * the light edge.
	 */
	static int[] textTones(int cover, CoverTone tone, TitleColorLook look) {
		int[] pressed = tones(cover);
		int leather = leather(cover);
		int colorShadow = look == TitleColorLook.SHADOW ? pressed[2] : lightEdge(leather);
		if (tone == CoverTone.ENGRAVED && engraves(leather)) {
			int cut = ColorsClient.engravedTitle(leather);
			int edge = lightEdge(leather);
			return new int[]{cut, cut, edge, edge, colorShadow, pressed[2]};
		}
		return new int[]{pressed[0], pressed[1], pressed[2], pressed[2], colorShadow, pressed[2]};
	}

	public static int titleShadow(int[] tones, @Nullable Integer titleColor) {
		return titleShadow(tones, titleColor, titleColorLook());
	}

	/**
	 * With no title colour, the default title shadow is used. Three-element arrays from tones()
	 * fall back to index 2. Under ENGRAVED_RULE, a coloured title whose brightness is within 24 of
	 * the light edge gets the pressed shadow instead.
	 */
	static int titleShadow(int[] tones, @Nullable Integer titleColor, TitleColorLook look) {
		if (titleColor == null) return tones.length > 3 ? tones[3] : tones[2];
		if (tones.length <= 4) return tones[2];
		int coverShadow = tones.length > 5 ? tones[5] : tones[2];
		return look == TitleColorLook.ENGRAVED_RULE && nearEdge(titleColor, tones[4]) ? coverShadow : tones[4];
	}

	static boolean nearEdge(int letters, int edge) {
		return Math.abs(brightness(letters) - brightness(edge)) < RULE_NEAR;
	}

	/**
	 * Weighted luma on a 0 to 255 scale, using the same weights as tones.
	 */
	static double brightness(int rgb) {
		return ARGB.red(rgb) * 0.299 + ARGB.green(rgb) * 0.587 + ARGB.blue(rgb) * 0.114;
	}

	static boolean engraves(int leather) {
		return Math.max(ARGB.red(leather), Math.max(ARGB.green(leather), ARGB.blue(leather))) >= ENGRAVED_MIN_VALUE;
	}

	/**
	 * Example: a channel of 100 becomes round(100 + 155 * 61 / 255) = round(137.08) = 137.
	 */
	static int lightEdge(int leather) {
		float k = ENGRAVED_EDGE_ALPHA / 255f;
		return ARGB.color(
			255,
			Math.round(ARGB.red(leather) + (255 - ARGB.red(leather)) * k),
			Math.round(ARGB.green(leather) + (255 - ARGB.green(leather)) * k),
			Math.round(ARGB.blue(leather) + (255 - ARGB.blue(leather)) * k)
		);
	}

	/**
	 * Moves each channel the fraction t toward 255, truncating the result.
	 */
	private static int lighter(int r, int g, int b, double t) {
		return ARGB.color(255, (int) (r + (255 - r) * t), (int) (g + (255 - g) * t), (int) (b + (255 - b) * t));
	}

	/**
	 * Multiplies each channel by k; the cap at 255 matters only when k is above 1.
	 */
	private static int scaled(int r, int g, int b, double k) {
		return ARGB.color(
			255,
			Math.min(255, (int) (r * k)),
			Math.min(255, (int) (g * k)),
			Math.min(255, (int) (b * k))
		);
	}

	/**
	 * Only the last range can be wider than the limit, because lineRanges puts the whole remainder
	 * there. That line alone gets an ellipsis.
	 */
	static List<String> wrap(String text, int width, int maxLines, ToIntFunction<String> widthOf) {
		List<String> lines = new ArrayList<>();
		List<int[]> ranges = lineRanges(text, width, maxLines, widthOf);
		for (int i = 0; i < ranges.size(); i++) {
			String line = text.substring(ranges.get(i)[0], ranges.get(i)[1]);
			boolean last = i == ranges.size() - 1;
			lines.add(last && widthOf.applyAsInt(line) > width ? ellipsis(line, width, widthOf) : line);
		}
		return lines;
	}

	/**
	 * Returns [start, end) ranges into the trimmed text. Each line takes as many code points as
	 * fit (at least one, so the loop always advances), then backs off to the last space at or
	 * before that point. If there is no space, or it is at index 0, the line is cut hard. Example:
	 * if "Hello wo" fits, the space at index 5 gives the line "Hello" and the next line starts at
	 * "world". Null text or maxLines 0 gives no ranges.
	 */
	static List<int[]> lineRanges(String text, int width, int maxLines, ToIntFunction<String> widthOf) {
		List<int[]> out = new ArrayList<>();
		if (text == null) return out;
		int end = text.length();
		while (end > 0 && Character.isWhitespace(text.charAt(end - 1))) end--;
		int start = 0;
		while (start < end && Character.isWhitespace(text.charAt(start))) start++;
		while (start < end && out.size() < maxLines) {
			String rest = text.substring(start, end);
			if (widthOf.applyAsInt(rest) <= width || out.size() == maxLines - 1) {
				out.add(new int[]{start, end});
				break;
			}
			int fit = rest.offsetByCodePoints(0, 1);
			while (fit < rest.length()) {
				int next = rest.offsetByCodePoints(fit, 1);
				if (widthOf.applyAsInt(rest.substring(0, next)) > width) break;
				fit = next;
			}
			int space = rest.lastIndexOf(' ', fit);
			int cut = space > 0 ? space : fit;
			int lineEnd = start + cut;
			while (lineEnd > start && Character.isWhitespace(text.charAt(lineEnd - 1))) lineEnd--;
			out.add(new int[]{start, lineEnd});
			start += cut;
			while (start < end && Character.isWhitespace(text.charAt(start))) start++;
		}
		return out;
	}

	/**
	 * Removes trailing code points until the stripped text plus "..." fits; if nothing fits, the
	 * result is just "...".
	 */
	static String ellipsis(String text, int width, ToIntFunction<String> widthOf) {
		String shown = text;
		while (!shown.isEmpty() && widthOf.applyAsInt(shown.strip() + "...") > width) {
			shown = shown.substring(0, shown.offsetByCodePoints(shown.length(), -1));
		}
		return shown.strip() + "...";
	}

	List<String> title() {
		return title;
	}

	List<String> subtitle() {
		return subtitle;
	}

	String author() {
		return author;
	}

	Component authorText() {
		return authorLine(author, authorName, penName);
	}

	boolean penName() {
		return penName;
	}

	@Nullable String claspMaterial() {
		return claspMaterial;
	}

	@Nullable String metalwork() {
		return metalwork;
	}

	Metalwork.@Nullable Plaque plaque() {
		return plaque;
	}

	@Nullable String material() {
		return material;
	}

	@Nullable String corner() {
		return corner;
	}

	@Nullable String decoration() {
		return decoration;
	}

	@Nullable String decorationMetal() {
		return decorationMetal;
	}

	@Nullable String spine() {
		return spine;
	}

	@Nullable Integer titleColor() {
		return titleColor;
	}

	DecorationCuts.@Nullable Cut cut() {
		return cut;
	}

	/**
	 * A plaque sets its own text top; otherwise the block is centred in the text band.
	 */
	int textTop() {
		return plaque != null ? plaque.textTop() : textTop(title.size(), subtitle.size());
	}

	@Nullable Identifier strap() {
		return binding.hasStrap() ? strapFor(claspMaterial) : null;
	}

	/**
	 * Returns a copy, so callers cannot change the stored tones.
	 */
	int[] inks() {
		return tones.clone();
	}

	public void drawArt(GuiGraphicsExtractor graphics, int x, int y) {
		drawArt(graphics, x, y, true);
	}

	/**
	 * Each layer is painted over the ones before it. The cover is tinted by its colour, the strap
	 * by the binding's strap colour, and the plaque (when included) goes under the rest of the
	 * metalwork.
	 */
	public void drawArt(GuiGraphicsExtractor graphics, int x, int y, boolean withPlaque) {
		graphics.blit(RenderPipelines.GUI_TEXTURED, COVER, x, y, 0, 0, WIDTH, HEIGHT, WIDTH, HEIGHT, cover);
		if (decoration != null) drawDecoration(graphics, x, y);
		Identifier strap = strap();
		if (strap != null) {
			graphics.blit(RenderPipelines.GUI_TEXTURED, strap, x, y, 0, 0, WIDTH, HEIGHT, WIDTH, HEIGHT, ARGB.opaque(binding.strapColor()));
		}
		if (spine != null) graphics.blitSprite(RenderPipelines.GUI_TEXTURED, spineSprite(spine), x, y, SPINE_WIDTH, HEIGHT);
		if (material != null) {
			for (BookStyle.Piece piece : cornerPieces(material, corner)) {
				graphics.blitSprite(RenderPipelines.GUI_TEXTURED, piece.id(), x + piece.x(), y + piece.y(), piece.width(), piece.height());
			}
		}
		if (metalwork != null && claspMaterial != null) {
			if (withPlaque && plaque != null) Metalwork.drawPlaque(graphics, x, y, plaque, claspMaterial);
			Metalwork.draw(graphics, x, y, metalwork, claspMaterial);
		}
	}

	/**
	 * Carved decorations (no metal) use half-resolution textures drawn at double size: first
	 * tinted with the cover colour, then an untinted edge overlay. Metal decorations use full-size
	 * sprites. With a cut, drawCut splits either kind into pieces.
	 */
	private void drawDecoration(GuiGraphicsExtractor graphics, int x, int y) {
		int dx = x + DECORATION_X;
		int dy = y + DECORATION_Y;
		int w = DECORATION_WIDTH / 2;
		int h = DECORATION_HEIGHT / 2;
		DecorationCuts.Cut cut = this.cut;
		if (decorationMetal == null) {
			if (cut == null) {
				graphics.blit(RenderPipelines.GUI_TEXTURED, carvedTexture(decoration), dx, dy, 0, 0, DECORATION_WIDTH, DECORATION_HEIGHT, w, h, w, h, cover);
				graphics.blit(RenderPipelines.GUI_TEXTURED, carvedEdgeTexture(decoration), dx, dy, 0, 0, DECORATION_WIDTH, DECORATION_HEIGHT, w, h, w, h);
				return;
			}
			// Carved textures are half resolution. The sheet width is halved, the sheet is 24 tall
			// instead of the 48 used for metal sheets, and the lambdas halve u, v and the region
			// size.
			int sheetWidth = cutSheetWidth(cut) / 2;
			int sheetHeight = CUT_HEIGHT;
			drawCut(cut, dx, dy, (sheet, u, v, px, py, pw, ph) -> graphics.blit(
				RenderPipelines.GUI_TEXTURED,
				sheet ? carvedCutTexture(decoration) : carvedTexture(decoration),
				px,
				py,
				u / 2,
				v / 2,
				pw,
				ph,
				pw / 2,
				ph / 2,
				sheet ? sheetWidth : w,
				sheet ? sheetHeight : h,
				cover
			));
			drawCut(cut, dx, dy, (sheet, u, v, px, py, pw, ph) -> graphics.blit(
				RenderPipelines.GUI_TEXTURED,
				sheet ? carvedEdgeCutTexture(decoration) : carvedEdgeTexture(decoration),
				px,
				py,
				u / 2,
				v / 2,
				pw,
				ph,
				pw / 2,
				ph / 2,
				sheet ? sheetWidth : w,
				sheet ? sheetHeight : h
			));
			return;
		}
		if (cut == null) {
			graphics.blitSprite(RenderPipelines.GUI_TEXTURED, decorationSprite(decoration, decorationMetal), dx, dy, DECORATION_WIDTH, DECORATION_HEIGHT);
			return;
		}
		Identifier whole = decorationSprite(decoration, decorationMetal);
		Identifier sheets = cutSprite(decoration, decorationMetal);
		int sheetWidth = cutSheetWidth(cut);
		drawCut(cut, dx, dy, (sheet, u, v, px, py, pw, ph) -> graphics.blitSprite(
			RenderPipelines.GUI_TEXTURED,
			sheet ? sheets : whole,
			sheet ? sheetWidth : DECORATION_WIDTH,
			sheet ? CUT_HEIGHT * 2 : DECORATION_HEIGHT,
			u,
			v,
			px,
			py,
			pw,
			ph
		));
	}

	/**
	 * The sheet places one 28-pixel-wide variant per cut side by side, which matches the 28-pixel
	 * right column in drawCut.
	 */
	static int cutSheetWidth(DecorationCuts.Cut cut) {
		return cut.count() * 28;
	}

	@FunctionalInterface
	interface Part {
		void draw(boolean sheet, int u, int v, int x, int y, int width, int height);
	}

	// Plain areas come from the whole decoration, the two corner strips from the cut sheet.
	static void drawCut(DecorationCuts.Cut cut, int dx, int dy, Part part) {
		// Left column is 96 wide and full height. The right column (28 wide) draws only its middle
		// from the whole texture; its top and bottom 24-pixel strips come from the sheet at u =
		// index * 28, so index 2 reads from u 56.
		int zx = 96;
		int zw = DECORATION_WIDTH - zx;
		int zh = CUT_HEIGHT;
		part.draw(false, 0, 0, dx, dy, zx, DECORATION_HEIGHT);
		part.draw(false, zx, zh, dx + zx, dy + zh, zw, DECORATION_HEIGHT - 2 * zh);
		int u = cut.index() * zw;
		part.draw(true, u, 0, dx + zx, dy, zw, zh);
		part.draw(true, u, zh, dx + zx, dy + DECORATION_HEIGHT - zh, zw, zh);
	}

	public void drawText(GuiGraphicsExtractor graphics, Font font, int x, int y) {
		int center = x + TEXT_CENTER;
		int line = y + textTop();
		Style bold = Style.EMPTY.withBold(true);
		boolean onPlaque = plaque != null && claspMaterial != null;
		// Title colour order: the design's colour first, then the plaque metal's ink, then the
		// cover tone.
		int titleInk = titleColor != null ? titleColor : onPlaque ? Metalwork.titleInk(claspMaterial) : tones[0];
		int titleShadow = onPlaque ? Metalwork.edge(claspMaterial) : titleShadow(tones, titleColor);
		int subtitleInk = onPlaque ? Metalwork.subtitleInk(claspMaterial) : tones[1];
		int subtitleShadow = onPlaque ? Metalwork.edge(claspMaterial) : tones[2];
		for (String text : title) {
			pressed(graphics, font, Component.literal(text).withStyle(bold).getVisualOrderText(), center, line, titleInk, titleShadow);
			line += TITLE_LINE;
		}
		if (!subtitle.isEmpty()) {
			line += SUBTITLE_GAP;
			for (String text : subtitle) {
				pressed(graphics, font, Component.literal(text).getVisualOrderText(), center, line, subtitleInk, subtitleShadow);
				line += SUBTITLE_LINE;
			}
		}
		// The by-line sits at a fixed height, whatever the title and subtitle layout above it.
		if (!author.isEmpty()) {
			pressed(graphics, font, authorText().getVisualOrderText(), center, y + AUTHOR_Y, tones[1], tones[2]);
		}
	}

	private void pressed(
		GuiGraphicsExtractor graphics,
		Font font,
		FormattedCharSequence text,
		int center,
		int y,
		int color,
		int shadow
	) {
		// Centres using the measured width with integer halving. The shadow is drawn first at
		// +1,+1 so the ink covers it; the font's own shadow is turned off.
		int x = center - font.width(text) / 2;
		graphics.text(font, text, x + 1, y + 1, shadow, false);
		graphics.text(font, text, x, y, color, false);
	}
}
