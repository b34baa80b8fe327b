package scribe.client.screen;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.UnaryOperator;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.Font;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.util.ARGB;

import org.jspecify.annotations.Nullable;
import org.lwjgl.glfw.GLFW;

import scribe.RealAuthor;
import scribe.binding.CoverDesign;
import scribe.client.AuthorNames;
import scribe.client.BookNet;
import scribe.client.compat.Keys;
import scribe.client.compat.TextKeys;
import scribe.client.widget.InlineField;
import scribe.config.ScribeConfig;
import scribe.network.Payloads;
import scribe.server.ServerBooks;

/**
 * The sign's keyboard focus, mouse hit-testing and tooltips, and the details the book is signed with.
 *
 * <p>The text fields and the design rows share one tab order, {@link #order()}:
 * <em>title, subtitle, pen name, title colour, hide author, spine, metalwork, decoration,
 * look, trim</em>, leaving out what the features or choices don't offer.
 */
public final class SignForm {

	/**
	 * Declaration order matters: when a stop disappears, keepFocusAvailable falls back to the
	 * nearest earlier constant by ordinal.
	 */
	public enum Focus {
		TITLE(CoverText.Field.TITLE, null),
		SUBTITLE(CoverText.Field.SUBTITLE, null),
		PEN_NAME(CoverText.Field.PEN_NAME, null),
		TITLE_COLOR(null, CoverChoices.Row.TITLE_COLOR),
		HIDE_AUTHOR(null, null),
		SPINE(null, CoverChoices.Row.SPINE),
		METALWORK(null, CoverChoices.Row.METALWORK),
		DECORATION(null, CoverChoices.Row.DECORATION),
		LOOK(null, CoverChoices.Row.LOOK),
		TRIM(null, CoverChoices.Row.TRIM);

		private final CoverText.@Nullable Field field;
		private final CoverChoices.@Nullable Row row;

		Focus(CoverText.@Nullable Field field, CoverChoices.@Nullable Row row) {
			this.field = field;
			this.row = row;
		}

		public CoverText.@Nullable Field field() {
			return this.field;
		}

		public CoverChoices.@Nullable Row row() {
			return this.row;
		}

		/**
		 * The switch has no default, so adding a Field constant will not compile until it is
		 * mapped here.
		 */
		public static Focus of(CoverText.Field field) {
			return switch (field) {
				case TITLE -> Focus.TITLE;
				case SUBTITLE -> Focus.SUBTITLE;
				case PEN_NAME -> Focus.PEN_NAME;
			};
		}

		/**
		 * Exhaustive like the one above; HIDE_AUTHOR has no row, so nothing maps to it.
		 */
		public static Focus of(CoverChoices.Row row) {
			return switch (row) {
				case TITLE_COLOR -> Focus.TITLE_COLOR;
				case SPINE -> Focus.SPINE;
				case METALWORK -> Focus.METALWORK;
				case DECORATION -> Focus.DECORATION;
				case LOOK -> Focus.LOOK;
				case TRIM -> Focus.TRIM;
			};
		}
	}

	static final int TOOLTIP_WIDTH = 170;

	/**
	 * What's under the cursor: a text field, a design choice, the hide-author tick, a metalwork
	 * design at rest ({@code resting}, otherwise -1), or nothing.
	 */
	public record Hover(CoverText.@Nullable Field field, DesignPanel.@Nullable Hit choice, boolean tick, int resting) {

		/**
		 * Nothing hovered: no field, no choice, no tick, and resting at -1.
		 */
		public static final Hover NONE = new Hover(null, null);
		public static final Hover TICK = new Hover(null, null, true);

		/** A field or a design choice; neither rested, no tick. */
		public Hover(CoverText.@Nullable Field field, DesignPanel.@Nullable Hit choice) {
			this(field, choice, false);
		}

		/** A field, a choice, or the tick. */
		public Hover(CoverText.@Nullable Field field, DesignPanel.@Nullable Hit choice, boolean tick) {
			this(field, choice, tick, -1);
		}
	}

	/** What a {@link #click} landed on. */
	public enum Click {
		/** Nothing live. */
		NONE,

		/** On a field — focus moved there, caret placed. */
		FIELD,

		/** On a design choice — chosen. */
		CHOICE
	}

	/**
	 * What the sign offers. {@code designerOff} means the server allows designs but the designer is
	 * switched off in the config, so it turns the designs off too.
	 */
	public record Features(boolean scribe, boolean subtitles, boolean penNames, boolean designs, boolean designerOff) {

		public static final Features ALL = new Features(true, true, true, true);
		public static final Features NONE = new Features(false, false, false, false);

		/** Without Scribe on the server every other feature is off. */
		public Features {
			// Order matters. Clearing designerOff first means that without Scribe the note reports
			// the missing server rather than the config. Then designerOff clears designs, so
			// Features(true, true, true, true, true) ends with designs false.
			if (!scribe) {
				subtitles = false;
				penNames = false;
				designs = false;
				designerOff = false;
			}
			if (designerOff) {
				designs = false;
			}
		}

		/** The same, with the designer not switched off. */
		public Features(boolean scribe, boolean subtitles, boolean penNames, boolean designs) {
			this(scribe, subtitles, penNames, designs, false);
		}

		public static Features current() {
			// designerOff is set only when the server allows designs and the config hides them. If
			// the server refuses them, both stay false and the note reads designs_off.
			boolean serverDesigns = BookNet.coverDesigns();
			boolean designer = ScribeConfig.get().designerShown();
			return new Features(BookNet.scribeOnServer(), BookNet.subtitles(), BookNet.penNames(),
					serverDesigns && designer, serverDesigns && !designer);
		}
	}

	private final Font font;
	private final Features features;
	private final CoverChoices choices;
	private final CoverText text;

	/** The signing player's name. */
	private final String playerName;

	private Focus focus = Focus.TITLE;

	/** The last of the title and subtitle that had focus, where symbols go when no text field has it. */
	private CoverText.Field lastText = CoverText.Field.TITLE;

	public SignForm(Font font, Features features, CoverChoices choices, String playerName, String title,
			String subtitle, String penName) {
		this.font = font;
		this.features = features;
		this.choices = choices;
		this.playerName = playerName;
		this.text = new CoverText(font, playerName, features.subtitles(), features.penNames());
		this.text.authorLeftOff(choices::authorHidden);
		this.text.plaque(this::plaqueLook);
		this.text.title.setValue(title);
		this.text.subtitle.setValue(subtitle);
		// A pen name given up front opens the pen-name line for editing.
		this.text.penName.setValue(penName);
		// A blank pen name leaves editing off, so the book is signed with the player's own name.
		this.text.editingPenName = !penName.isBlank();
	}

	public Features features() {
		return this.features;
	}

	public CoverChoices choices() {
		return this.choices;
	}

	public CoverText text() {
		return this.text;
	}

	public Focus focus() {
		return this.focus;
	}

	public InlineField title() {
		return this.text.title;
	}

	public InlineField subtitle() {
		return this.text.subtitle;
	}

	/** The typed pen name while the pen-name line is being edited, otherwise blank. */
	public String penNameToKeep() {
		return this.text.editingPenName ? this.text.penName.value() : "";
	}

	/** Whether the pen-name line is being edited. */
	public boolean editingPenName() {
		return this.text.editingPenName;
	}

	/** Whether the design panel is shown, which is whenever designs are on. */
	public boolean panelShown() {
		return this.features.designs();
	}

	/** Why something on the sign is off, or nothing. */
	public @Nullable Component note() {
		// Checked most basic first: a missing server outranks the config switch, which outranks
		// designs being off.
		if (!this.features.scribe()) {
			return Component.translatable("scribe.sign.needs_server");
		}

		// The designer was switched off in the config rather than by the server.
		if (this.features.designerOff()) {
			return Component.translatable("scribe.sign.designer_off");
		}

		return this.features.designs() ? null : Component.translatable("scribe.sign.designs_off");
	}

	/**
	 * The sign's tab order: the fields the features allow, then the available design rows, with
	 * the hide-author tick after the title colour.
	 */
	public List<Focus> order() {
		// TITLE is always first, so the order is never empty and floorMod in keyPressed never
		// divides by zero. List.of is immutable, hence the copy.
		List<Focus> order = new ArrayList<>(List.of(Focus.TITLE));
		if (this.features.subtitles()) {
			order.add(Focus.SUBTITLE);
		}
		if (this.features.penNames()) {
			order.add(Focus.PEN_NAME);
		}

		if (this.features.designs()) {
			// Rows follow CoverChoices.Row's declaration order, not Focus's.
			for (CoverChoices.Row row : CoverChoices.Row.values()) {
				if (this.choices.available(row)) {
					order.add(Focus.of(row));
				}

				// The hide-author tick follows the title colour.
				if (row == CoverChoices.Row.TITLE_COLOR) {
					order.add(Focus.HIDE_AUTHOR);
				}
			}
		}

		return order;
	}

	public void focus(Focus target) {
		// Focusing the pen name starts editing it.
		if (target == Focus.PEN_NAME) {
			this.text.startPenName();
		}

		// Only the title and subtitle are remembered for symbols.
		if (target == Focus.TITLE || target == Focus.SUBTITLE) {
			// Focusing the pen name or a design row leaves lastText as it was.
			this.lastText = target.field();
		}

		this.focus = target;
		CoverText.Field field = target.field();
		// Design rows and the tick have no field, so the loop below unfocuses every text field for
		// them. At most one field is ever focused.
		if (field != null) {
			this.text.field(field).setFocused(true);
		}

		// Only the focused field keeps focus.
		for (CoverText.Field other : CoverText.Field.values()) {
			if (other != field) {
				this.text.field(other).setFocused(false);
			}
		}
	}

	/** Drop to the nearest remaining stop rather than leaving focus on one that no longer exists. */
	private void keepFocusAvailable() {
		List<Focus> order = order();
		if (order.contains(this.focus)) {
			return;
		}

		// For example, if LOOK vanishes after a choice, focus goes to DECORATION if listed, then
		// METALWORK, and so on back. TITLE is always listed, so the final fallback is only a
		// guard.
		Focus[] all = Focus.values();
		for (int i = this.focus.ordinal() - 1; i >= 0; i--) {
			if (order.contains(all[i])) {
				focus(all[i]);
				return;
			}
		}

		focus(Focus.TITLE);
	}

	/** A key press: Tab and Shift-Tab cycle the tab order, the rest goes to the focused stop. */
	public boolean keyPressed(KeyEvent event) {
		return keyPressed(event, Keys.mac());
	}

	/** As above, with the platform given. */
	public boolean keyPressed(KeyEvent event, boolean mac) {
		List<Focus> order = order();
		// A focus missing from the order gives -1 here, which is treated as the first stop.
		int at = Math.max(0, order.indexOf(this.focus));

		if (Keys.isTab(event)) {
			// floorMod wraps both ways: Shift-Tab from the first stop reaches the last, and Tab
			// from the last reaches the first.
			focus(order.get(Math.floorMod(at + (Keys.shift(event) ? -1 : 1), order.size())));
			return true;
		}

		// The hide-author tick has keys of its own.
		if (this.focus == Focus.HIDE_AUTHOR) {
			return tickKey(event, order, at);
		}

		CoverChoices.Row row = this.focus.row();
		if (row != null) {
			return rowKey(row, event, order, at);
		}

		// Up and Down step to the neighbouring stop, unless they jump to the start or end of the text.
		TextKeys.Caret caret = TextKeys.caret(event, mac);
		boolean fieldEnds = caret == TextKeys.Caret.TEXT_START || caret == TextKeys.Caret.TEXT_END;

		if ((Keys.isUp(event) || Keys.isDown(event)) && !fieldEnds) {
			int next = at + (Keys.isUp(event) ? -1 : 1);
			// Up and Down do not wrap. At either end the key is still consumed so it doesn't reach
			// the field.
			if (next >= 0 && next < order.size()) {
				focus(order.get(next));
			}
			return true;
		}

		// Any other key goes to the focused field.
		CoverText.Field field = this.focus.field();
		// Returns false for a focus with no field, leaving the key unhandled.
		return field != null && this.text.field(field).keyPressed(event, mac);
	}

	/**
	 * The hide-author tick: comma toggles it; Left, Up and Down step to a neighbouring stop, Up
	 * passing over the title colour.
	 */
	private boolean tickKey(KeyEvent event, List<Focus> order, int at) {
		// Compared against the raw GLFW key code, so this follows the key's position rather than
		// the typed character.
		if (event.input() == GLFW.GLFW_KEY_COMMA) {
			this.choices.toggleAuthorHidden();
			return true;
		}

		int to;
		if (Keys.isLeft(event)) {
			to = at - 1;
		} else if (Keys.isUp(event)) {
			// TITLE is always at 0, so at - 2 cannot go below -1, and the range check below
			// absorbs that. Right is not handled and falls through as unhandled.
			to = at > 0 && order.get(at - 1) == Focus.TITLE_COLOR ? at - 2 : at - 1;
		} else if (Keys.isDown(event)) {
			to = at + 1;
		} else {
			return false;
		}

		if (to >= 0 && to < order.size()) {
			focus(order.get(to));
		}
		return true;
	}

	/**
	 * A design row's keys: the arrows move through its choices, Home and End jump to the first and
	 * last, and moving off the row moves the focus.
	 */
	private boolean rowKey(CoverChoices.Row row, KeyEvent event, List<Focus> order, int at) {
		// By the branches below, moved answers LEAVE_UP to leave the row backwards, LEAVE_DOWN to
		// leave it forwards, and otherwise a choice index.
		int index = this.choices.chosen(row);

		int next;
		if (Keys.isLeft(event))
			next = CoverChoices.moved(row, index, -1, 0);
		else if (Keys.isRight(event))
			next = CoverChoices.moved(row, index, 1, 0);
		else if (Keys.isUp(event))
			next = CoverChoices.moved(row, index, 0, -1);
		else if (Keys.isDown(event))
			next = CoverChoices.moved(row, index, 0, 1);
		else if (Keys.isHome(event))
			next = 0;
		else if (Keys.isEnd(event))
			next = row.count() - 1;
		// Not a key for the row.
		else
			return false;

		// Left from the first metalwork goes back to the spine.
		if (row == CoverChoices.Row.METALWORK && Keys.isLeft(event) && index == 0) {
			int spine = order.indexOf(Focus.SPINE);
			if (spine >= 0) {
				focus(order.get(spine));
			}
			return true;
		}

		if (next == CoverChoices.LEAVE_UP || next == CoverChoices.LEAVE_DOWN) {
			int step = next == CoverChoices.LEAVE_UP ? -1 : 1;
			int to = at + step;

			// Pass over the stops that sit beside a row.
			while (to >= 0 && to < order.size() && beside(order.get(to))) {
				to += step;
			}

			if (to >= 0 && to < order.size()) {
				focus(order.get(to));
			}
		} else {
			// A choice can change which rows are available, so the focused row may drop out of the
			// order. Focus is re-checked straight away.
			this.choices.choose(row, next);
			keepFocusAvailable();
		}

		return true;
	}

	/** The stops passed over when stepping off a row. */
	private boolean beside(Focus target) {
		// && binds tighter than ||. The tick and metalwork are always passed over, and the spine
		// only when leaving metalwork.
		return target == Focus.HIDE_AUTHOR
				|| target == Focus.METALWORK
				|| this.focus == Focus.METALWORK && target == Focus.SPINE;
	}

	/** Typing goes into the focused box, if one has it. */
	public boolean charTyped(CharacterEvent event) {
		CoverText.Field field = this.focus.field();
		return field != null && this.text.field(field).charTyped(event);
	}

	/**
	 * Where a symbol goes: the focused title, or the focused subtitle while it is shown; otherwise
	 * the subtitle if it was the last of the two focused and is shown, else the title.
	 */
	public CoverText.Field symbolField() {
		CoverText.Field field = this.focus.field();
		// The title is always accepted. The subtitle is accepted only while it is shown, since
		// typing into a hidden line would be invisible.
		if (field == CoverText.Field.TITLE || field == CoverText.Field.SUBTITLE && this.text.shown(field)) {
			return field;
		}
		return this.lastText == CoverText.Field.SUBTITLE && this.text.shown(CoverText.Field.SUBTITLE)
				? CoverText.Field.SUBTITLE : CoverText.Field.TITLE;
	}

	/** Put {@code symbol} at the caret of {@link #symbolField()}. True when the text changed. */
	public boolean insertSymbol(String symbol) {
		CoverText.Field field = symbolField();
		// Focusing first also records the field in lastText for the next symbol.
		focus(Focus.of(field));

		InlineField input = this.text.field(field);
		String before = input.value();
		input.insert(symbol);
		// False when the insert leaves the value unchanged.
		return !input.value().equals(before);
	}

	/** What the cursor is over. */
	public Hover hover(SignLayout layout, double mouseX, double mouseY) {
		SignLayout.Rect cover = layout.cover();
		if (cover.contains(mouseX, mouseY)) {
			// Floor, not a plain cast, so the cover-relative point is rounded consistently down.
			// The field test uses the text's current layout.
			CoverText.Field field = this.text.fieldAt(this.text.layout(), (int) Math.floor(mouseX) - cover.x(),
					(int) Math.floor(mouseY) - cover.y());
			return field == null ? Hover.NONE : new Hover(field, null);
		}

		// Precedence: a design choice beats the tick, which beats a resting metalwork design.
		if (panelShown()) {
			DesignPanel.Hit hit = DesignPanel.hit(this.choices, layout.panel().x(), layout.panel().y(), mouseX, mouseY);
			if (hit != null) {
				return new Hover(null, hit);
			}
			if (DesignPanel.overTick(layout.panel().x(), layout.panel().y(), mouseX, mouseY)) {
				return Hover.TICK;
			}
			int resting = DesignPanel.restingMetalwork(this.choices, layout.panel().x(), layout.panel().y(), mouseX, mouseY);
			if (resting >= 0) {
				return new Hover(null, null, false, resting);
			}
		}

		return Hover.NONE;
	}

	/** A click: the field under the cursor takes focus and moves its caret; a choice is chosen. */
	public Click click(SignLayout layout, double mouseX, double mouseY) {
		SignLayout.Rect cover = layout.cover();
		if (cover.contains(mouseX, mouseY)) {
			int x = (int) Math.floor(mouseX) - cover.x();
			int y = (int) Math.floor(mouseY) - cover.y();

			CoverText.Field field = this.text.fieldAt(this.text.layout(), x, y);
			if (field == null) {
				return Click.NONE;
			}

			focus(Focus.of(field));
			// Focus comes before the caret so the caret is set on the field that now has focus.
			this.text.field(field).setCursor(this.text.caretAt(this.text.layout(), field, x, y));
			return Click.FIELD;
		}

		if (panelShown()) {
			DesignPanel.Hit hit = DesignPanel.hit(this.choices, layout.panel().x(), layout.panel().y(), mouseX, mouseY);
			if (hit != null) {
				this.choices.choose(hit.row(), hit.index());
				keepFocusAvailable();
				return Click.CHOICE;
			}

			// The hide-author tick toggles.
			if (DesignPanel.overTick(layout.panel().x(), layout.panel().y(), mouseX, mouseY)) {
				this.choices.toggleAuthorHidden();
				return Click.CHOICE;
			}
		}

		return Click.NONE;
	}

	/** The tooltip for whatever a {@link #hover} found. */
	public List<Component> tooltip(Hover hover) {
		DesignPanel.Hit hit = hover.choice();
		if (hit != null) {
			return choiceTooltip(hit.row(), hit.index());
		}
		if (hover.tick()) {
			return tickTooltip();
		}
		if (hover.resting() >= 0) {
			return restingTooltip(hover.resting());
		}
		if (hover.field() == CoverText.Field.PEN_NAME && !this.text.editingPenName) {
			return List.of(Component.translatable("scribe.sign.click_name"));
		}
		return List.of();
	}

	/** The tooltip for the focused stop, when it is the tick or a design row. */
	public List<Component> focusTooltip() {
		if (this.focus == Focus.HIDE_AUTHOR) {
			return tickTooltip();
		}

		CoverChoices.Row row = this.focus.row();
		return row == null ? List.of() : choiceTooltip(row, this.choices.chosen(row));
	}

	/** The hide-author tick's name, then its description split at line breaks. */
	public static List<Component> tickTooltip() {
		List<Component> lines = new ArrayList<>();
		lines.add(DesignPanel.tickName());
		// The translation may hold several lines. Each \n starts a new grey tooltip line.
		for (String line : Component.translatable("scribe.sign.hide_author.tooltip").getString().split("\n")) {
			lines.add(Component.literal(line).withStyle(ChatFormatting.GRAY));
		}
		return lines;
	}

	/** A metalwork design at rest: its name and the note that it needs a buckle, wrapped to the tooltip width. */
	public List<Component> restingTooltip(int design) {
		List<Component> lines = new ArrayList<>();
		lines.add(CoverChoices.name(CoverChoices.Row.METALWORK, design));
		// Wrapped to TOOLTIP_WIDTH (170) with the font's own splitter, then rebuilt as plain grey
		// literals.
		for (FormattedText line : font.getSplitter().splitLines(Component.translatable("scribe.sign.metalwork_needs_buckle"),
				TOOLTIP_WIDTH, Style.EMPTY)) {
			lines.add(Component.literal(line.getString()).withStyle(ChatFormatting.GRAY));
		}
		return lines;
	}

	/** Whether a row's tooltip previews the book. */
	public static boolean bookTooltip(CoverChoices.@Nullable Row row) {
		return row == CoverChoices.Row.TITLE_COLOR;
	}

	private List<Component> choiceTooltip(CoverChoices.Row row, int index) {
		// No choice under it: name what is chosen.
		if (index < 0) {
			return List.of(this.choices.chosenName(row));
		}
		// Only the title colour row previews the whole book. Other rows show just the choice's
		// name.
		return row == CoverChoices.Row.TITLE_COLOR ? bookTooltip(CoverChoices.id(row, index)) : List.of(CoverChoices.name(row, index));
	}

	/**
	 * The book's tooltip as it would read with the given title colour, coloured by
	 * {@link ServerBooks#nameColor}.
	 */
	public List<Component> bookTooltip(@Nullable String color) {
		List<Component> lines = new ArrayList<>();
		String name = this.text.title.value().strip();
		// Locale.ROOT keeps upper-casing independent of the default locale, so the id matches
		// ChatFormatting's constant names. valueOf is reached only when isTitleColor accepts the
		// id.
		ChatFormatting format = CoverDesign.isTitleColor(color) ? ServerBooks.nameColor(ChatFormatting.valueOf(color.toUpperCase(Locale.ROOT))) : null;

		// A blank or all-space title shows the stock written-book name.
		if (name.isEmpty()) {
			lines.add(Component.translatable("item.minecraft.written_book"));
		} else if (format == null) {
			lines.add(Component.literal(name));
		} else {
			lines.add(Component.literal(name)
					.withStyle((UnaryOperator<Style>) style -> style.withColor(format).withItalic(false)));
		}

		for (String line : subtitleLines()) {
			lines.add(Component.literal(line).withStyle(ChatFormatting.GRAY, ChatFormatting.ITALIC));
		}

		lines.add(AuthorNames.byLine(authorShown(), signsWithPenName()));
		// Generation 0 is the original, as the signed book will be.
		lines.add(Component.translatable("book.generation.0").withStyle(ChatFormatting.GRAY));
		return lines;
	}

	/** Whether the book is signed with a pen name rather than the player's own. */
	public boolean signsWithPenName() {
		return RealAuthor.isPenName(authorShown(), this.playerName);
	}

	/** The pen name to sign with, or blank for the player's own or where pen names are off. */
	public String chosenPenName() {
		return this.features.penNames() ? typedPenName() : "";
	}

	/** The cleaned typed pen name, or blank when it isn't being edited or is the player's own name. */
	private String typedPenName() {
		if (!this.text.editingPenName) {
			return "";
		}

		String name = Payloads.SignDetails.cleanPenName(this.text.penName.value());
		// Typing the player's own name counts as no pen name, so signsWithPenName stays false. The
		// comparison is case-sensitive.
		return name.equals(this.playerName) ? "" : name;
	}

	/** The author the book shows: the typed pen name, otherwise the player's. */
	public String authorShown() {
		String pen = typedPenName();
		return pen.isEmpty() ? playerName : pen;
	}

	/** The pen name the sign starts with, blank where pen names are off. */
	public static String startingPenName(Features features, String kept) {
		return features.penNames() ? kept : "";
	}

	/** As above, for the subtitle. */
	public static String startingSubtitle(Features features, String kept) {
		return features.subtitles() ? kept : "";
	}

	/** The subtitle's lines, none where subtitles are off. */
	public List<String> subtitleLines() {
		return this.features.subtitles() ? this.text.subtitleLines() : List.of();
	}

	public CoverDesign coverDesign() {
		// CoverDesign.NONE whenever designs are off, whatever is chosen in the panel.
		return this.features.designs() ? this.choices.design() : CoverDesign.NONE;
	}

	/** The plaque's metal and the chosen title colour, or nothing without a plaque. */
	public CoverText.@Nullable PlaqueLook plaqueLook() {
		String metal = this.features.designs() ? this.choices.plaqueMetal() : null;
		// Null from plaqueMetal means there is no plaque.
		if (metal == null) {
			return null;
		}

		ChatFormatting color = coverDesign().titleFormatting();
		TextColor value = color == null ? null : TextColor.fromLegacyFormat(color);
		// TextColor values carry no alpha, so ARGB.opaque sets it. Without that the colour would
		// be fully transparent.
		return new CoverText.PlaqueLook(metal, value == null ? null : ARGB.opaque(value.getValue()));
	}

	/** The title's ink: the chosen title colour, otherwise the first tone. */
	public int titleInk(int[] tones) {
		ChatFormatting color = coverDesign().titleFormatting();
		TextColor value = color == null ? null : TextColor.fromLegacyFormat(color);
		// tones must hold at least one entry.
		return value == null ? tones[0] : ARGB.opaque(value.getValue());
	}

	/** The shadow for {@link #titleInk}, from {@link CoverView#titleShadow}. */
	public int titleShadow(int[] tones) {
		ChatFormatting color = coverDesign().titleFormatting();
		TextColor value = color == null ? null : TextColor.fromLegacyFormat(color);
		return CoverView.titleShadow(tones, value == null ? null : ARGB.opaque(value.getValue()));
	}

	/** What the book is signed with. */
	public Payloads.SignDetails details() {
		// Only the design parts are taken from designDetails. Its blank pen name and empty
		// subtitle are replaced by the form's own.
		Payloads.SignDetails design = designDetails(coverDesign());

		return new Payloads.SignDetails(
				chosenPenName(),
				subtitleLines(),
				design.corner(),
				design.decoration(),
				design.decorationLook(),
				design.spine(),
				design.titleColor(),
				design.author(),
				design.metalwork()
		);
	}

	/** A design's parts as sign details, with no pen name or subtitle; missing parts are blank. */
	public static Payloads.SignDetails designDetails(CoverDesign design) {
		// Every absent part becomes "", so no field of the payload is null.
		return new Payloads.SignDetails(
				"",
				List.of(),
				orEmpty(design.corner()),
				orEmpty(design.decoration()),
				orEmpty(design.decorationLook()),
				orEmpty(design.spine()),
				orEmpty(design.titleColor()),
				orEmpty(design.author()),
				orEmpty(design.metalwork())
		);
	}

	private static String orEmpty(@Nullable String value) {
		return value == null ? "" : value;
	}
}
