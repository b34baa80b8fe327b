package scribe.client.widget;

import com.mojang.blaze3d.platform.cursor.CursorTypes;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.IMEPreeditOverlay;
import net.minecraft.client.gui.components.TextCursorUtils;
import net.minecraft.client.gui.narration.NarratedElementType;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.PreeditEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Util;

import org.jspecify.annotations.Nullable;

import scribe.client.text.Chapters;
import scribe.client.text.FormatCodes;

/**
 * A single-page text editor. Draws the page's wrapped lines with their format codes applied,
 * optionally a small tick under each format code, and a bar beside the lines of a chapter
 * title, along with the caret, the selection and any in-progress IME input.
 */
public class PageEditor extends AbstractWidget {
	/** The space the text sits in from each edge of the editor. */
	public static final int PADDING = 4;
	/**
	 * 122 is a 114-pixel text width plus PADDING on both sides. The selection's right margin
	 * relies on that 114.
	 */
	public static final int WIDTH = 122;
	public static final int HEIGHT = 134;

	/** The body text color. */
	private static final int TEXT_COLOR = 0xFF7B593D;

	/** The caret color. */
	private static final int CURSOR_COLOR = 0xFF3A2614;

	/** The tick beneath a style format code. */
	private static final int STYLE_MARK_COLOR = 0xFFB49C7A;

	/** The tick beneath a {@code #} chapter code. */
	private static final int CHAPTER_MARK_COLOR = 0xFFB2825A;

	/** The text color of a chapter title line. */
	private static final int CHAPTER_TEXT_COLOR = 0xFF3B2614;

	/** The bar down a chapter title's left edge. */
	private static final int CHAPTER_BAR_COLOR = 0xFFA0402A;

	private final Font font;
	private final PageTextField field;
	/**
	 * -1 means the editor holds no page.
	 */
	private int pageIndex = -1;

	/** Whether ticks are drawn under the format codes. */
	private boolean showMarks = true;

	/** Caret blink timing, reset when the editor gains focus. */
	private long focusedTime = Util.getMillis();

	/** The in-progress IME composition, painted over the caret while it lasts. */
	private @Nullable IMEPreeditOverlay preedit;

	/** Runs whenever this editor gains focus. */
	private Consumer<PageEditor> focusListener = editor -> {};

	/**
	 * Drags extend the selection only when the press began on this editor. A release clears this.
	 */
	private boolean pressedHere;

	public PageEditor(Font font, int textX, int textY) {
		// The widget box starts PADDING above and to the left of the text origin, and textLeft and
		// textTop undo that offset.
		super(textX - PADDING, textY - PADDING, WIDTH, HEIGHT, Component.translatable("book.edit.title"));
		this.font = font;
		this.field = new PageTextField(font);
	}

	/** The underlying text model. */
	public PageTextField field() {
		return this.field;
	}

	public String getValue() {
		return this.field.value();
	}

	public int pageIndex() {
		return this.pageIndex;
	}

	/** The page this editor holds: -1 for none, else the page number. */
	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	/** Sets whether ticks are drawn under the format codes. */
	public void setShowMarks(boolean showMarks) {
		this.showMarks = showMarks;
	}

	/** Sets the listener the field tells of the page's new value. */
	public void setValueListener(Consumer<String> listener) {
		this.field.setValueListener(listener);
	}

	/** Sets the listener run whenever this editor gains focus. */
	public void setFocusListener(Consumer<PageEditor> listener) {
		this.focusListener = listener;
	}

	public int textLeft() {
		return this.getX() + PADDING;
	}

	public int textTop() {
		return this.getY() + PADDING;
	}

	@Override
	protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX,
											int mouseY, float partialTick) {
		String value = this.field.value();
		int left = textLeft();
		int top = textTop();
		int caret = this.field.cursor();
		boolean showCaret = isFocused()
				&& TextCursorUtils.isCursorVisible(Util.getMillis() - this.focusedTime);
		// Inside the text the caret is drawn as a bar. At the very end it is drawn as the append
		// cursor.
		boolean caretInside = caret < value.length();
		int caretX = left, caretY = top;
		boolean caretPlaced = false;
		List<int[]> lines = this.field.lines();
		int y = top;
		for (int n = 0; n < lines.size(); n++) {
			int[] line = lines.get(n);
			// The prefix is never drawn as visible text, but it is still measured in every width
			// taken on this line.
			String prefix = FormatCodes.stateAt(value, line[0]).codes();
			String text = value.substring(line[0], line[1]);
			int x = left + this.field.lineOffset(line);
			boolean title = isChapterTitle(value, line[0]);
			if (title) {
				// The bar runs into the next line while the title goes on, and stops a pixel short where it ends.
				graphics.fill(left - 7, y, left - 5,
						y + (titleGoesOn(value, lines, n) ? 9 : 8), CHAPTER_BAR_COLOR);
			}
			// The prefix carries the formatting in effect at the line start, so it applies to the text after.
			graphics.text(this.font, prefix + text, x, y, title ? CHAPTER_TEXT_COLOR : TEXT_COLOR, false);
			if (this.showMarks) drawMarks(graphics, value, line, prefix, x, y);
			// The first line the caret sits on wins: a line end is also the next line's start.
			if (!caretPlaced && caret >= line[0] && caret <= line[1]) {
				caretX = x + this.font.width(prefix + value.substring(line[0], caret));
				caretY = y;
				caretPlaced = true;
			}
			// Each wrapped line is 9 pixels tall, and the caret, selection and title bar all
			// assume that height.
			y += 9;
		}
		// A caret on no line is anchored past the last line's glyphs.
		if (!caretPlaced && !lines.isEmpty()) {
			int[] last = lines.getLast();
			caretX = left + this.field.lineOffset(last)
					+ this.font.width(FormatCodes.stateAt(value, last[0]).codes()
					+ value.substring(last[0], last[1]));
			caretY = top + (lines.size() - 1) * 9;
		}
		if (showCaret) {
			if (caretInside) {
				// The bar is 10 pixels tall, one more than a line.
				TextCursorUtils.extractInsertCursor(graphics, caretX, caretY, CURSOR_COLOR, 10);
			} else {
				TextCursorUtils.extractAppendCursor(graphics, this.font, caretX, caretY, CURSOR_COLOR, false);
			}
		}
		if (this.field.hasSelection()) drawSelection(graphics, value, lines, left, top);
		if (isHovered()) graphics.requestCursor(CursorTypes.IBEAM);
		// Keep the OS composition window under the caret, and paint any in-progress IME input.
		if (this.preedit == null) {
			// The reported area is a 1 by 10 strip at the caret, and it is sent only while the
			// editor takes input.
			if (capturesInput()) Minecraft.getInstance().textInputManager().setTextInputArea(
					caretX, caretY, caretX + 1, caretY + 9 + 1);
		} else {
			this.preedit.updateInputPosition(caretX, caretY);
			graphics.setPreeditOverlay(this.preedit);
		}
	}

	/** Highlights the selected slice of every line it crosses, measured with the line's prefix like the drawn text. */
	private void drawSelection(GuiGraphicsExtractor graphics, String value,
							   List<int[]> lines, int left, int top) {
		int start = this.field.selectionStart(), end = this.field.selectionEnd();
		int y = top;
		for (int[] line : lines) {
			// Skipped lines still advance y so the highlight stays on the right row. The bounds
			// are inclusive, so a line touching the selection only at its edge is still visited.
			if (start > line[1] || end < line[0]) { y += 9; continue; }
			String prefix = FormatCodes.stateAt(value, line[0]).codes();
			int from = Math.max(start, line[0]), to = Math.min(end, line[1]);
			int x = left + this.field.lineOffset(line);
			int x0 = x + this.font.width(prefix + value.substring(line[0], from));
			// A selection running past the line's end reaches the right margin.
			int x1 = end > line[1] ? Math.max(x0, left + 114)
					: x + this.font.width(prefix + value.substring(line[0], to));
			if (x1 > x0) graphics.textHighlight(x0, y, x1, y + 9, true);
			y += 9;
		}
	}

	/** Whether the paragraph holding this line carries a chapter mark. */
	private static boolean isChapterTitle(String value, int lineStart) {
		return Chapters.hasMark(value,
				Chapters.paragraphStart(value, lineStart), Chapters.paragraphEnd(value, lineStart));
	}

	/**
	 * Whether this title line's paragraph continues on the next line, so the bar runs into it.
	 */
	static boolean titleGoesOn(String value, List<int[]> lines, int n) {
		// The last line has no next line, so the bar never runs on from it.
		return n + 1 < lines.size() && isChapterTitle(value, lines.get(n)[0])
				&& Chapters.paragraphStart(value, lines.get(n + 1)[0])
				== Chapters.paragraphStart(value, lines.get(n)[0]);
	}

	/** Draws a tick under each format code, in the code's color or a style or chapter tick color. */
	private void drawMarks(GuiGraphicsExtractor graphics, String value, int[] line,
						   String prefix, int left, int y) {
		for (int i = line[0]; i < line[1]; i++) {
			if (!FormatCodes.isCodeAt(value, i)) continue;
			// The letter after the code char is lowercased so upper- and lower-case codes get the
			// same tick color.
			char c = Character.toLowerCase(value.charAt(i + 1));
			int x = left + this.font.width(prefix + value.substring(line[0], i));
			// Color codes take the code's own RGB, forced opaque.
			int color = FormatCodes.isColor(c) ? 0xFF000000 | FormatCodes.rgb(c)
					: c == '#' ? CHAPTER_MARK_COLOR : STYLE_MARK_COLOR;
			// The tick is 2 by 1 pixels on the bottom row of the line.
			graphics.fill(x, y + 8, x + 2, y + 9, color);
			i++; // Skip the code's letter.
		}
	}

	@Override
	public void onClick(MouseButtonEvent event, boolean doubleClick) {
		this.pressedHere = true;
		// A double click selects the word around the caret the first click placed.
		if (doubleClick) this.field.selectWordAtCursor();
		else this.field.seekToPoint(event.x() - textLeft(), event.y() - textTop(), event.hasShiftDown());
	}

	@Override
	protected void onDrag(MouseButtonEvent event, double dx, double dy) {
		if (this.pressedHere) this.field.seekToPoint(event.x() - textLeft(), event.y() - textTop(), true);
	}

	public void onRelease(MouseButtonEvent event) {
		this.pressedHere = false;
	}

	/** Passes the key to the field while visible and focused, consuming it when the field takes it. */
	public boolean keyPressed(KeyEvent event) {
		// The field sees the key only while the editor is visible and focused.
		return this.visible && isFocused() && this.field.keyPressed(event);
	}

	public boolean charTyped(CharacterEvent event) {
		if (this.visible && isFocused() && event.isAllowedChatCharacter()) {
			this.field.insertText(event.codepointAsString());
			return true;
		}
		return false;
	}

	/** Draws in-progress IME input at the caret, and clears it once the composition ends. */
	public boolean preeditUpdated(@Nullable PreeditEvent event) {
		// A null event ends the composition and removes the overlay.
		this.preedit = event != null ? new IMEPreeditOverlay(event, this.font, 10) : null;
		return true;
	}

	@Override
	public boolean capturesInput() {
		return this.visible && isFocused();
	}

	@Override
	public void setFocused(boolean focused) {
		super.setFocused(focused);
		if (focused) {
			this.focusedTime = Util.getMillis();
			this.focusListener.accept(this);
		} else {
			// Losing focus drops any unfinished composition.
			this.preedit = null;
		}
		// The client is told on every call, both on gaining and on losing focus.
		Minecraft.getInstance().onTextInputFocusChange(this, focused);
	}

	@Override
	protected void updateWidgetNarration(NarrationElementOutput output) {
		output.add(NarratedElementType.TITLE, Component.translatable("gui.narrate.editBox",
				getMessage(), getValue()));
	}
}
