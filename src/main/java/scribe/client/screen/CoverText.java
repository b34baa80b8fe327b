package scribe.client.screen;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;
import java.util.function.ToIntFunction;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.util.ARGB;
import net.minecraft.util.FormattedCharSequence;

import org.jspecify.annotations.Nullable;

import scribe.RealAuthor;
import scribe.client.widget.InlineField;

/**
 * The cover's words: their fields, where they sit, and how they draw.
 */
public final class CoverText {

	/** The alpha of faint text. */
	public static final int FAINT = 110;

	/** The alpha of the frame around the focused field. */
	public static final int FOCUS_FRAME = 110;

	/** The alpha of the frame around the hovered field. */
	public static final int HOVER_FRAME = 70;

	/** How far a field's frame stands off the text it surrounds. */
	public static final int FRAME_PAD = 3;

	/** How far below the top of a field's last line its frame ends. */
	static final int FRAME_BOTTOM = 11;

	public enum Field {TITLE, SUBTITLE, PEN_NAME}

	final InlineField title = new InlineField(32);
	final InlineField subtitle = new InlineField(50);
	final InlineField penName = new InlineField(32);
	private final Font font;
	private final String playerName;
	private final boolean subtitles;
	private final boolean penNames;

	// Whether the author line shows the pen name being written rather than the
	// player's own name.
	boolean editingPenName;

	// Whether the author line is drawn faint.
	private BooleanSupplier authorLeftOff = () -> false;

	// The plaque the cover's text stands on, or none.
	private Supplier<@Nullable PlaqueLook> plaque = () -> null;

	public record PlaqueLook(String metal, @Nullable Integer titleColor) {
	}

	public record Line(String text, int start, int end, int x, int y, int width, boolean faint, boolean cut) {
		public int right() {
			return x + width;
		}
	}

	public record Layout(List<Line> title, List<Line> subtitle, Line author, int nameX, boolean nameFaint,
						 Metalwork.@Nullable Plaque plaque) {
		public Layout(List<Line> title, List<Line> subtitle, Line author, int nameX, boolean nameFaint) {
			this(title, subtitle, author, nameX, nameFaint, null);
		}
	}

	CoverText(Font font, String playerName, boolean subtitles, boolean penNames) {
		this.font = font;
		this.playerName = playerName;
		this.subtitles = subtitles;
		this.penNames = penNames;

		// An edit is accepted if the text still fits, or if it only shortens it.
		title.filter(value -> titleFits(font, value) || value.length() < title.value().length());
		subtitle.filter(value -> subtitleFits(font, value) || value.length() < subtitle.value().length());
		penName.filter(value -> authorFits(font, value) || value.length() < penName.value().length());
	}

	public InlineField field(Field field) {
		return switch (field) {
			case TITLE -> title;
			case SUBTITLE -> subtitle;
			case PEN_NAME -> penName;
		};
	}

	/** Whether the field is drawn at all. */
	public boolean shown(Field field) {
		return switch (field) {
			case TITLE -> true;
			case SUBTITLE -> subtitles;
			case PEN_NAME -> penNames;
		};
	}

	/** Sets where the author line's faintness is read from. */
	void authorLeftOff(BooleanSupplier leftOff) {
		authorLeftOff = leftOff;
	}

	public boolean authorLeftOff() {
		return authorLeftOff.getAsBoolean();
	}

	/** Sets where the plaque this cover stands on, if any, is read from. */
	void plaque(Supplier<@Nullable PlaqueLook> plaque) {
		this.plaque = plaque;
	}

	public @Nullable PlaqueLook plaqueLook() {
		return plaque.get();
	}

	/** Starts writing a pen name, beginning from the player's own name. */
	void startPenName() {
		if (!editingPenName) {
			editingPenName = true;
			penName.setValue(playerName);
		}
	}

	// The title is drawn bold, so it is measured bold.
	static ToIntFunction<String> bold(Font font) {
		return value -> font.width(Component.literal(value).withStyle(ChatFormatting.BOLD));
	}

	/** Whether a title wraps to at most two lines. */
	public static boolean titleFits(Font font, String value) {
		return CoverView.lineRanges(value, CoverView.TEXT_WIDTH, Integer.MAX_VALUE, bold(font)).size()
			<= CoverView.TITLE_LINES;
	}

	/** Whether a subtitle wraps to at most three lines. */
	public static boolean subtitleFits(Font font, String value) {
		return CoverView.lineRanges(value, CoverView.TEXT_WIDTH, Integer.MAX_VALUE, font::width).size()
			<= CoverView.SUBTITLE_LINES;
	}

	/** Whether the author line with this name fits the cover's text width. */
	public static boolean authorFits(Font font, String name) {
		return font.width(byAuthor(name)) <= CoverView.TEXT_WIDTH;
	}

	/** The game's own "by" phrase with a name in it. */
	static String byAuthor(String name) {
		return Component.translatable("book.byAuthor", name).getString();
	}

	/**
	 * The words either side of a name in the "by" phrase, found by writing a
	 * marker in the name's place.
	 */
	static String[] aroundName() {
		var marked = byAuthor("\u0001");
		int at = marked.indexOf('\u0001');
		return at < 0 ? new String[]{marked + " ", ""}
			: new String[]{marked.substring(0, at), marked.substring(at + 1)};
	}

	/** The subtitle wrapped into lines. */
	public List<String> subtitleLines() {
		String value = subtitle.value();
		var lines = new ArrayList<String>();
		for (var range : CoverView.lineRanges(value, CoverView.TEXT_WIDTH, Integer.MAX_VALUE, font::width)) {
			lines.add(value.substring(range[0], range[1]));
		}
		return lines;
	}

	/** The name that would sign the cover. */
	String author() {
		return editingPenName && !penName.value().isBlank() ? penName.value().strip() : playerName;
	}

	public boolean showsPenName() {
		return editingPenName && RealAuthor.isPenName(penName.value(), playerName);
	}

	// Where every line sits, wrapped the way the cover draws it.
	public Layout layout() {
		boolean onPlaque = plaqueLook() != null;
		int width = onPlaque ? Metalwork.PLAQUE_TEXT_WIDTH : CoverView.TEXT_WIDTH;
		var titleLines = lines(title.value(), Component.translatable("scribe.sign.placeholder.title").getString(),
			onPlaque ? Metalwork.PLAQUE_TITLE_LINES : CoverView.TITLE_LINES, width, bold(font));
		int subtitleLines = onPlaque ? Metalwork.PLAQUE_LINES - titleLines.size() : CoverView.SUBTITLE_LINES;
		var subtitleWrapped = subtitles
			? lines(subtitle.value(), Component.translatable("scribe.sign.placeholder.subtitle").getString(),
			subtitleLines, width, font::width)
			: List.<Line>of();

		// The plaque is sized to the widest line and to how many lines there are.
		Metalwork.Plaque plaque = null;
		if (onPlaque) {
			int widest = 0;
			for (var line : titleLines) widest = Math.max(widest, line.width());
			for (var line : subtitleWrapped) widest = Math.max(widest, line.width());
			plaque = Metalwork.plaque(widest, titleLines.size(), subtitleWrapped.size());
		}
		int y = plaque != null ? plaque.textTop() : CoverView.textTop(titleLines.size(), subtitleWrapped.size());
		var title = new ArrayList<Line>();
		for (var line : titleLines) {
			title.add(placed(line, y));
			y += CoverView.TITLE_LINE;
		}
		var subtitle = new ArrayList<Line>();
		if (!subtitleWrapped.isEmpty()) {
			y += CoverView.SUBTITLE_GAP;
			for (var line : subtitleWrapped) {
				subtitle.add(placed(line, y));
				y += CoverView.SUBTITLE_LINE;
			}
		}

		// The author line uses the game's own phrasing, so the name's x is
		// wherever the phrase puts it.
		var around = aroundName();
		boolean faint = editingPenName && penName.value().isEmpty();
		String name = editingPenName && !faint ? penName.value() : playerName;
		String full = around[0] + name + around[1];
		// The player's own name is cut with an ellipsis when it is too wide; a
		// pen name is kept within the width by its field's filter.
		boolean cut = false;
		if (!editingPenName && font.width(full) > CoverView.TEXT_WIDTH) {
			full = CoverView.ellipsis(full, CoverView.TEXT_WIDTH, font::width);
			cut = true;
		}
		int authorWidth = font.width(full);
		int x = CoverView.TEXT_CENTER - authorWidth / 2;
		var author = new Line(full, 0, name.length(), x, CoverView.AUTHOR_Y,
			authorWidth, false, cut);
		return new Layout(List.copyOf(title), List.copyOf(subtitle), author, x + font.width(around[0]), faint,
			plaque);
	}

	private List<Line> lines(String value, String placeholder, int maxLines, int width,
							 ToIntFunction<String> widthOf) {
		// A blank value shows its placeholder, faint. The last line is cut with
		// an ellipsis when it overflows.
		boolean faint = value.isBlank();
		String text = faint ? placeholder : value;
		var ranges = CoverView.lineRanges(text, width, maxLines, widthOf);
		var out = new ArrayList<Line>();
		for (int i = 0; i < ranges.size(); i++) {
			var range = ranges.get(i);
			String shown = text.substring(range[0], range[1]);
			boolean cut = i == ranges.size() - 1 && widthOf.applyAsInt(shown) > width;
			if (cut) shown = CoverView.ellipsis(shown, width, widthOf);
			out.add(new Line(shown, range[0], range[1], 0, 0, widthOf.applyAsInt(shown), faint, cut));
		}
		return out;
	}

	private static Line placed(Line line, int y) {
		return new Line(line.text(), line.start(), line.end(),
			CoverView.TEXT_CENTER - line.width() / 2, y, line.width(), line.faint(), line.cut());
	}

	private static List<Line> lines(Layout layout, Field field) {
		return switch (field) {
			case TITLE -> layout.title();
			case SUBTITLE -> layout.subtitle();
			case PEN_NAME -> List.of(layout.author());
		};
	}

	/**
	 * The box around a field's lines, or nothing when the field is not shown
	 * or has no lines.
	 */
	public SignLayout.@Nullable Rect frame(Layout layout, Field field) {
		var lines = lines(layout, field);
		if (!shown(field) || lines.isEmpty()) return null;
		int x0 = Integer.MAX_VALUE;
		int x1 = Integer.MIN_VALUE;
		for (var line : lines) {
			x0 = Math.min(x0, line.x());
			x1 = Math.max(x1, line.right());
		}
		int y0 = lines.getFirst().y() - FRAME_PAD;
		int y1 = lines.getLast().y() + FRAME_BOTTOM;
		return new SignLayout.Rect(x0 - FRAME_PAD, y0, x1 - x0 + FRAME_PAD * 2, y1 - y0);
	}

	/** The field whose frame holds this point, if any. */
	public @Nullable Field fieldAt(Layout layout, int x, int y) {
		for (var field : Field.values()) {
			var frame = frame(layout, field);
			if (frame != null && frame.contains(x, y)) return field;
		}
		return null;
	}

	/**
	 * The caret position nearest a point. A faint placeholder puts the caret
	 * at the start.
	 */
	public int caretAt(Layout layout, Field field, int x, int y) {
		var input = field(field);
		String value = input.value();
		if (field == Field.PEN_NAME) {
			return !layout.nameFaint() && editingPenName
				? nearest(value, 0, value.length(), x - layout.nameX(), font::width) : 0;
		}
		var lines = lines(layout, field);
		if (lines.isEmpty() || lines.getFirst().faint()) return 0;
		var best = lines.getFirst();
		for (var line : lines) {
			if (Math.abs(y - (line.y() + 4)) < Math.abs(y - (best.y() + 4))) {
				best = line;
			}
		}
		ToIntFunction<String> widthOf = field == Field.TITLE ? bold(font) : font::width;
		// On a cut line only the text before the ellipsis can take the caret.
		int end = best.cut() ? best.start() : best.end();
		if (best.cut()) {
			String shown = best.text().substring(0, Math.max(0, best.text().length() - 3));
			end = best.start() + shown.length();
		}
		return nearest(value, best.start(), end, x - best.x(), widthOf);
	}

	// The code point boundary between start and end whose width from start is nearest dx.
	static int nearest(String value, int start, int end, int dx,
					   ToIntFunction<String> widthOf) {
		int best = start;
		int bestDistance = Math.abs(dx);
		for (int i = start; i < end; ) {
			i = value.offsetByCodePoints(i, 1);
			int distance = Math.abs(widthOf.applyAsInt(value.substring(start, i)) - dx);
			if (distance < bestDistance) {
				best = i;
				bestDistance = distance;
			}
		}
		return best;
	}

	/** Where a field's caret stands, relative to the cover, or nothing when it has none. */
	public int @Nullable [] caret(Layout layout, Field field) {
		if (!shown(field)) return null;
		var input = field(field);
		String value = input.value();
		int cursor = Math.min(input.cursor(), value.length());
		if (field == Field.PEN_NAME) {
			int x = layout.nameFaint() ? layout.nameX()
				: layout.nameX() + font.width(value.substring(0, cursor));
			return new int[]{x, layout.author().y()};
		}
		var lines = lines(layout, field);
		if (lines.isEmpty()) return null;
		if (lines.getFirst().faint()) return new int[]{lines.getFirst().x(), lines.getFirst().y()};
		ToIntFunction<String> widthOf = field == Field.TITLE ? bold(font) : font::width;
		for (int i = 0; i < lines.size(); i++) {
			var line = lines.get(i);
			boolean last = i == lines.size() - 1;
			if (cursor < line.start()) {
				return new int[]{line.x(), line.y()};
			}
			if (cursor <= line.end() || last) {
				int x = line.x() + widthOf.applyAsInt(value.substring(line.start(), Math.max(line.start(), cursor)));
				// A cut line keeps its caret within what it draws.
				return new int[]{line.cut() ? Math.min(x, line.right()) : x, line.y()};
			}
		}
		return null;
	}

	/**
	 * Draws the title, subtitle and author line, with frames around the hovered
	 * and focused fields and the focused field's caret.
	 *
	 * @param colors    colors[1] is the ink of the subtitle and author line,
	 *                  colors[2] their shadow and the title's
	 * @param titleInk  the title's color
	 * @param hover     the field under the pointer
	 */
	public void draw(GuiGraphicsExtractor graphics, int left, int top, int[] colors, int titleInk,
					 @Nullable Field focus, @Nullable Field hover) {
		draw(graphics, left, top, colors, titleInk, colors[2], focus, hover);
	}

	/**
	 * As above, with a shadow color of its own for the title.
	 */
	public void draw(GuiGraphicsExtractor graphics, int left, int top, int[] colors, int titleInk,
					 int titleShadow, @Nullable Field focus, @Nullable Field hover) {
		var layout = layout();

		// A plaque brings its own inks.
		var look = layout.plaque() != null ? plaqueLook() : null;
		int titleColor = titleInk;
		int titleEdge = titleShadow;
		int subtitleColor = colors[1];
		int subtitleEdge = colors[2];
		if (look != null) {
			Metalwork.drawPlaque(graphics, left, top, layout.plaque(), look.metal());
			titleColor = look.titleColor() != null ? look.titleColor() : Metalwork.titleInk(look.metal());
			titleEdge = Metalwork.edge(look.metal());
			subtitleColor = Metalwork.subtitleInk(look.metal());
			subtitleEdge = Metalwork.edge(look.metal());
		}

		Style bold = Style.EMPTY.withBold(true);
		for (var line : layout.title()) {
			pressed(graphics, Component.literal(line.text()).withStyle(bold).getVisualOrderText(), left + line.x(),
				top + line.y(), titleColor, titleEdge, line.faint());
		}
		for (var line : layout.subtitle()) {
			pressed(graphics, Component.literal(line.text()).getVisualOrderText(), left + line.x(),
				top + line.y(), subtitleColor, subtitleEdge, line.faint());
		}

		// The author line always uses the page's inks, also on a plaque.
		var author = layout.author();
		boolean leftOff = authorLeftOff();
		if (layout.nameFaint()) {
			// An empty pen name shows the player's name faint between the
			// phrase's own words.
			var around = aroundName();
			int ax = left + author.x();
			int ay = top + author.y();
			pressed(graphics, Component.literal(around[0]).getVisualOrderText(), ax, ay, colors[1], colors[2],
				leftOff);
			pressed(graphics, Component.literal(playerName).getVisualOrderText(), left + layout.nameX(), ay,
				colors[1], colors[2], true);
			int after = left + layout.nameX() + font.width(playerName);
			pressed(graphics, Component.literal(around[1]).getVisualOrderText(), after, ay, colors[1], colors[2],
				leftOff);
		} else {
			String name = editingPenName ? penName.value() : playerName;
			pressed(graphics, CoverView.authorLine(author.text(), name, showsPenName()).getVisualOrderText(),
				left + author.x(), top + author.y(), colors[1], colors[2], leftOff);
		}

		if (hover != null && hover != focus) {
			frame(graphics, layout, hover, left, top, ARGB.color(HOVER_FRAME, colors[1]));
		}
		if (focus != null && shown(focus)) {
			frame(graphics, layout, focus, left, top, ARGB.color(FOCUS_FRAME, colors[1]));
			// The caret is drawn in its field's ink, while the field shows it.
			int[] caret = caret(layout, focus);
			if (caret != null && field(focus).caretVisible()) {
				int color = focus == Field.TITLE ? titleColor
					: focus == Field.SUBTITLE ? subtitleColor : colors[1];
				graphics.fill(left + caret[0], top + caret[1] - 1, left + caret[0] + 1,
					top + caret[1] + 9, color);
			}
		}
	}

	private void pressed(GuiGraphicsExtractor graphics, FormattedCharSequence text,
						 int x, int y, int color, int shadow, boolean faint) {
		if (faint) {
			graphics.text(font, text, x, y, ARGB.color(FAINT, color), false);
			return;
		}
		graphics.text(font, text, x + 1, y + 1, shadow, false);
		graphics.text(font, text, x, y, color, false);
	}

	private void frame(GuiGraphicsExtractor graphics, Layout layout, Field field, int left, int top, int color) {
		var frame = frame(layout, field);
		if (frame != null) {
			graphics.outline(left + frame.x(), top + frame.y(), frame.width(), frame.height(), color);
		}
	}
}
