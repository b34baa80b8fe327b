package scribe.client;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.tooltip.TooltipRenderUtil;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.HolderSet;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentContents;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.contents.PlainTextContents;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.tags.EnchantmentTags;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.minecraft.util.StringUtil;
import net.minecraft.world.entity.Interaction;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.block.ChiseledBookShelfBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.entity.ChiseledBookShelfBlockEntity;
import net.minecraft.world.level.block.entity.LecternBlockEntity;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;

import org.jspecify.annotations.Nullable;

import scribe.EnchantedBooks;
import scribe.RealAuthor;
import scribe.Scribe;
import scribe.access.BookPreviews;
import scribe.client.compat.OtherMods;
import scribe.client.placed.PlacedBooksClient;
import scribe.config.ScribeConfig;

/**
 * A tooltip near the bottom of the screen describing the book the player looks at: on a lectern,
 * in a chiseled bookshelf, or placed in the world. Holding {@code shift} shows the whole tooltip.
 */
public final class LookAtTooltip {
	/**
	 * Tooltip lines kept before cutShort hides the rest; a page count line raises this by one.
	 */
	private static final int MAX_LINES = 6;
	/** Space kept around the text inside the tooltip frame. */
	private static final int FRAME = 4;
	/** Margin kept between the box and the screen's sides. */
	private static final int EDGE = 2;
	private static final int MAX_WIDTH = 200;
	private static final int MIN_WIDTH = 80;
	private static final int ROW_HEIGHT = 10;
	/** Gap left above the HUD. */
	private static final int HUD_GAP = 1;
	/** Distance below the screen centre the box stays clear of. */
	private static final int BELOW_CROSSHAIR = 13;
	/**
	 * Translation key prefix of enchantment level numbers; the rest of the key must parse as an
	 * int.
	 */
	private static final String LEVEL_KEY = "enchantment.level.";
	/** Key prefix of page count lines. */
	private static final String COUNT_KEY = "scribe.tooltip.pages.";
	/**
	 * Row that closes a list fitRows cut short.
	 */
	private static final String CUT = "...";

	private LookAtTooltip() {
	}

	public static void init() {
		// Attached after the crosshair, so it draws over it.
		HudElementRegistry.attachElementAfter(VanillaHudElements.CROSSHAIR, Scribe.id("look_at_book"),
			(graphics, delta) -> render(graphics));
	}

	private static void render(GuiGraphicsExtractor graphics) {
		var minecraft = Minecraft.getInstance();
		var config = ScribeConfig.get();
		// Another mod already shows what the player looks at.
		if (!config.lookAtShown() || OtherMods.lookAtBy() != null
			|| minecraft.level == null || minecraft.player == null || minecraft.gameMode == null) {
			return;
		}

		// Both null and Lines.NONE draw nothing. Null returns at once, and NONE gives an empty
		// list to show.
		var lines = switch (minecraft.hitResult) {
			case BlockHitResult hit when hit.getType() == HitResult.Type.BLOCK ->
				lines(minecraft, hit, config);
			case EntityHitResult hit when hit.getEntity() instanceof Interaction interaction -> config.lookAtPlacedBooks
				? placedLines(PlacedBooksClient.aimedBook(minecraft.level, interaction, hit.getLocation()),
					Item.TooltipContext.of(minecraft.level), minecraft.player)
				: Lines.NONE;
			// Without the null case a missing hit result would throw; null here means nothing is
			// drawn.
			case null, default -> null;
		};
		if (lines == null) {
			return;
		}
		var shown = shown(lines, minecraft.player.isShiftKeyDown());
		if (shown.isEmpty()) {
			return;
		}
		// Levels are rewritten after the lines are chosen, so only what is drawn gets copied.
		draw(graphics, minecraft.font,
			withLevels(shown, config.lookAtLevels, Language.getInstance()::has),
			config.lookAtSize.scale, BottomHud.height(BottomHud.read(minecraft)));
	}

	/**
	 * What one look reads: {@code all} is the full tooltip, shown while sneaking, and
	 * {@code compact} its short form.
	 */
	public record Lines(List<Component> all, List<Component> compact) {
		public static final Lines NONE = new Lines(List.of(), List.of());
	}

	public static List<Component> shown(Lines lines, boolean sneaking) {
		return sneaking ? lines.all() : lines.compact();
	}

	private static Lines lines(Minecraft minecraft, BlockHitResult hit, ScribeConfig config) {
		var pos = hit.getBlockPos();
		var entity = minecraft.level.getBlockEntity(pos);
		var state = minecraft.level.getBlockState(pos);
		var context = Item.TooltipContext.of(minecraft.level);

		if (entity instanceof LecternBlockEntity && entity instanceof BookPreviews previews) {
			if (!config.lookAtLecterns) return Lines.NONE;
			// The lectern's book is read from preview slot 0.
			return lecternLines(previews.scribe$preview(0), previews.scribe$page(),
				previews.scribe$pageCount(), context, minecraft.player);
		}
		if (entity instanceof ChiseledBookShelfBlockEntity && entity instanceof BookPreviews previews) {
			// hasProperty is checked first, since getValue throws for a state without FACING.
			if (!config.lookAtChiseledBookshelves || OtherMods.shelvesBy() != null
				|| !(state.getBlock() instanceof ChiseledBookShelfBlock shelf)
				|| !state.hasProperty(HorizontalDirectionalBlock.FACING)) return Lines.NONE;
			var slot = shelf.getHitSlot(hit, state.getValue(HorizontalDirectionalBlock.FACING));
			// Empty when the hit falls outside every slot on the shelf's face.
			if (slot.isEmpty()) return Lines.NONE;
			var book = previews.scribe$preview(slot.getAsInt());
			var all = bookLines(book, null, context, minecraft.player);
			// Page -1 leaves the page position out of the compact form.
			return new Lines(all, compactLines(book, all, -1, 0, context));
		}
		return Lines.NONE;
	}

	/** A placed book: its tooltip, without a page position. */
	public static Lines placedLines(ItemStack book, Item.TooltipContext context, @Nullable Player player) {
		var all = bookLines(book, null, context, player);
		return new Lines(all, compactLines(book, all, -1, 0, context));
	}

	/**
	 * A lectern's book, open at {@code page} of {@code pages}. An enchanted book gets no page line.
	 */
	public static Lines lecternLines(ItemStack book, int page, int pages, Item.TooltipContext context, @Nullable Player player) {
		// Page 0 of 3 is paged and shows as 1 of 3. A negative page or no pages drops the page
		// line.
		boolean paged = !EnchantedBooks.is(book) && pages > 0 && page >= 0;
		var all = bookLines(book, paged ? pageLine(page, pages) : null, context, player);
		return new Lines(all, compactLines(book, all, paged ? page : -1, pages, context));
	}

	/** The one-based page position, in grey. */
	public static Component pageLine(int page, int pages) {
		return Component.translatable("scribe.look.page", page + 1, pages).withStyle(ChatFormatting.GRAY);
	}

	/** The book's tooltip, cut short, with {@code extra} appended when given. */
	private static List<Component> bookLines(ItemStack book, @Nullable Component extra,
											 Item.TooltipContext context, @Nullable Player player) {
		if (book.isEmpty()) return List.of();
		// Copied so cutShort can shrink it and the extra line can be appended.
		var lines = new ArrayList<>(book.getTooltipLines(context, player, TooltipFlag.NORMAL));
		if (lines.isEmpty()) return List.of();
		cutShort(lines);
		// Appended after cutting, so the page line is never hidden by the limit.
		if (extra != null) lines.add(extra);
		return lines;
	}

	/** The first tooltip line and, when there is one, the second line from {@link #secondLine}. */
	public static List<Component> compactLines(ItemStack item, List<Component> all, int page, int pages,
											   Item.TooltipContext context) {
		if (all.isEmpty()) return List.of();
		var second = secondLine(item, page, pages, context);
		// List.of rejects null elements, so a missing second line gives a one-line list.
		return second == null ? List.of(all.getFirst()) : List.of(all.getFirst(), second);
	}

	/** The author line, the page line, or the first enchantment line, whichever applies. */
	public static @Nullable Component secondLine(ItemStack item, int page, int pages, Item.TooltipContext context) {
		if (item.isEmpty()) return null;
		// Without a display component every component counts as shown.
		var display = item.getOrDefault(DataComponents.TOOLTIP_DISPLAY, TooltipDisplay.DEFAULT);
		boolean paged = page >= 0 && pages > 0;

		var written = item.get(DataComponents.WRITTEN_BOOK_CONTENT);
		if (written != null) {
			// Without a shown, non-blank author, the line falls back to the page position, or to
			// none.
			if (display.shows(DataComponents.WRITTEN_BOOK_CONTENT) && !StringUtil.isBlank(written.author())) {
				Object author = AuthorNames.name(written.author(), RealAuthor.isPenName(item));
				return (paged
					? Component.translatable("scribe.look.author_page", author, page + 1, pages)
					: Component.translatable("book.byAuthor", author)).withStyle(ChatFormatting.GRAY);
			}
			return paged ? pageLine(page, pages) : null;
		}

		// A paged book that is not a written book shows its page instead of enchantments.
		if (paged) return pageLine(page, pages);
		var lines = new ArrayList<Component>();
		// Stored enchantments come first, so their line leads when an item has both. The same
		// display and flag as the full tooltip keep this line matching it.
		item.addToTooltip(DataComponents.STORED_ENCHANTMENTS, context, display, lines::add, TooltipFlag.NORMAL);
		item.addToTooltip(DataComponents.ENCHANTMENTS, context, display, lines::add, TooltipFlag.NORMAL);
		return enchantmentLine(lines, shownEnchantments(item, display, context));
	}

	/**
	 * The first of {@code lines}, with the other enchantments counted, or {@code null} when there
	 * are no lines.
	 */
	public static @Nullable Component enchantmentLine(List<Component> lines, int enchantments) {
		if (lines.isEmpty()) return null;
		// Three shown enchantments give the first line followed by "2 more".
		if (enchantments <= 1) return lines.getFirst();
		return Component.empty().append(lines.getFirst()).append(" ")
			.append(Component.translatable("scribe.look.more", enchantments - 1).withStyle(ChatFormatting.GRAY));
	}

	/** Counts the enchantments the item's tooltip shows. */
	public static int shownEnchantments(ItemStack item, TooltipDisplay display, Item.TooltipContext context) {
		var order = tooltipOrder(context.registries());
		int count = 0;
		for (var type : List.of(DataComponents.STORED_ENCHANTMENTS, DataComponents.ENCHANTMENTS)) {
			var enchantments = item.get(type);
			if (enchantments != null && display.shows(type)) count += named(enchantments, order);
		}
		return count;
	}

	/** Counts the enchantments in the tooltip order, then those outside that order. */
	public static int named(ItemEnchantments enchantments, HolderSet<Enchantment> order) {
		int count = 0;
		for (var enchantment : order) {
			if (enchantments.getLevel(enchantment) > 0) count++;
		}
		for (var enchantment : enchantments.keySet()) {
			if (!order.contains(enchantment)) count++;
		}
		return count;
	}

	private static HolderSet<Enchantment> tooltipOrder(HolderLookup.@Nullable Provider registries) {
		if (registries != null) {
			var order = registries.lookupOrThrow(Registries.ENCHANTMENT)
				.get(EnchantmentTags.TOOLTIP_ORDER);
			if (order.isPresent()) return order.get();
		}
		// With no registries or no tag, every enchantment is counted by the second loop of named.
		return HolderSet.empty();
	}

	/**
	 * Cuts lines past the limit on whole blocks and adds a line naming how many were hidden.
	 */
	public static void cutShort(List<Component> lines) {
		// A page count line gets one extra line of room.
		int max = MAX_LINES + (lines.stream().anyMatch(LookAtTooltip::isCountLine) ? 1 : 0);
		if (lines.size() > max) {
			// One line is kept free for the hidden count, so the result never exceeds max. Ten
			// one-line blocks with max 6 keep 5 lines and add "5 more".
			int kept = keptLines(blockSizes(lines), max - 1);
			int cut = lines.size() - kept;
			lines.subList(kept, lines.size()).clear();
			lines.add(Component.translatable("scribe.look.more", cut).withStyle(ChatFormatting.GRAY));
		}
	}

	/** Whether {@code line} is a page count line. */
	public static boolean isCountLine(Component line) {
		return line.getContents() instanceof TranslatableContents translatable
			&& translatable.getKey().startsWith(COUNT_KEY);
	}

	/** The lines each block of {@code lines} covers, blocks in order, continuations with their owner. */
	public static List<Integer> blockSizes(List<Component> lines) {
		var sizes = new ArrayList<Integer>();
		for (int i = 0; i < lines.size(); i++) {
			// The first line always opens a block. Lines "A", " a1", " a2", "B" give sizes [3, 1].
			if (i > 0 && continuesBlock(lines.get(i - 1), lines.get(i))) {
				sizes.set(sizes.size() - 1, sizes.getLast() + 1);
			} else {
				sizes.add(1);
			}
		}
		return sizes;
	}

	/**
	 * Whether {@code line} continues the block {@code previous} started: an indented line, or two
	 * subtitle lines in a row.
	 */
	private static boolean continuesBlock(Component previous, Component line) {
		// Indentation is read from the line's plain text.
		if (line.getString().startsWith(" ")) return true;
		var tag = "scribe:subtitle";
		// Subtitle lines are recognised by this insertion tag. A lone subtitle line still starts
		// its own block.
		return tag.equals(previous.getStyle().getInsertion()) && tag.equals(line.getStyle().getInsertion());
	}

	/** How many leading lines of the blocks with these {@code sizes} fit in {@code fit} lines. */
	public static int keptLines(List<Integer> sizes, int fit) {
		int kept = 0;
		for (int i = 0; i < sizes.size(); i++) {
			int size = sizes.get(i);
			if (kept + size > fit) {
				// A first block too big is cut to the room there is.
				return i == 0 ? Math.max(0, Math.min(size, fit)) : kept;
			}
			kept += size;
		}
		return kept;
	}

	/** Flattens {@code blocks}, keeping whole blocks within {@code fit}, with {@code cut} closing one. */
	public static <R> List<R> fitRows(List<List<R>> blocks, int fit, R cut) {
		var all = new ArrayList<R>();
		blocks.forEach(all::addAll);
		if (all.size() <= fit) return all;
		// fit - 1 leaves a row for the cut marker; with fit 1 only the marker remains.
		var out = new ArrayList<>(all.subList(0, keptLines(blocks.stream().map(List::size).toList(), fit - 1)));
		out.add(cut);
		return out;
	}

	/**
	 * Rewrites every enchantment level number {@code lines} show in {@code numerals}, leaving the
	 * rest untouched.
	 */
	public static List<Component> withLevels(List<Component> lines, ScribeConfig.LevelNumerals numerals, Predicate<String> translated) {
		var out = new ArrayList<Component>(lines.size());
		for (var line : lines) out.add(withLevels(line, numerals, translated));
		return out;
	}

	public static Component withLevels(Component line, ScribeConfig.LevelNumerals numerals, Predicate<String> translated) {
		// A line with nothing to rewrite comes back as the same object, so no copy is made.
		if (!hasLevelToWrite(line, numerals, translated)) return line;
		var level = levelText(line.getContents(), numerals, translated);
		// Only contents holding a level become plain text. The style is kept and siblings are
		// rewritten in turn.
		var copy = MutableComponent.create(level == null ? line.getContents() : PlainTextContents.create(level))
			.setStyle(line.getStyle());
		for (var sibling : line.getSiblings()) copy.append(withLevels(sibling, numerals, translated));
		return copy;
	}

	/** Whether any part of {@code line} has a level to rewrite, so an unchanged line is returned as is. */
	private static boolean hasLevelToWrite(Component line, ScribeConfig.LevelNumerals numerals, Predicate<String> translated) {
		if (levelText(line.getContents(), numerals, translated) != null) return true;
		for (var sibling : line.getSiblings()) {
			if (hasLevelToWrite(sibling, numerals, translated)) return true;
		}
		return false;
	}

	/** The level's text, or null when there is no level here or the language already translates it. */
	private static @Nullable String levelText(ComponentContents contents, ScribeConfig.LevelNumerals numerals, Predicate<String> translated) {
		if (contents instanceof TranslatableContents translatable && translatable.getKey().startsWith(LEVEL_KEY)) {
			final int level;
			try {
				// A key with a non-number after the level prefix is left alone.
				level = Integer.parseInt(translatable.getKey().substring(LEVEL_KEY.length()));
			} catch (NumberFormatException notALevel) {
				return null;
			}
			// Numbers replace the level even where the language translates it. Roman numerals are
			// used only where it doesn't: an untranslated level 12 becomes XII.
			if (numerals == ScribeConfig.LevelNumerals.NUMBERS) return Integer.toString(level);
			// An existing translation is kept.
			return translated.test(translatable.getKey()) ? null : roman(level);
		}
		return null;
	}

	/** {@code 4} as {@code IV}, and {@code 16384} as {@code 16384}: roman numerals stop at 3999. */
	public static String roman(int number) {
		// Zero and negatives also stay as digits.
		if (number < 1 || number > 3999) return Integer.toString(number);
		int[] values = {1000, 900, 500, 400, 100, 90, 50, 40, 10, 9, 5, 4, 1};
		String[] numerals = {"M", "CM", "D", "CD", "C", "XC", "L", "XL", "X", "IX", "V", "IV", "I"};
		var out = new StringBuilder();
		int left = number;
		// Greedy from the largest value: 1994 gives M, CM, XC, IV, so MCMXCIV.
		for (int i = 0; i < values.length; i++) {
			while (left >= values[i]) {
				out.append(numerals[i]);
				left -= values[i];
			}
		}
		return out.toString();
	}

	private static void draw(GuiGraphicsExtractor graphics, Font font, List<Component> lines, float scale, int hud) {
		var box = place(font, lines, graphics.guiWidth(), graphics.guiHeight(), scale, hud);
		if (box == null) return;
		// The scale is pushed and popped around the drawing so later HUD elements are not scaled.
		// Box coordinates are already in scaled units.
		graphics.pose().pushMatrix();
		graphics.pose().scale(scale, scale);
		TooltipRenderUtil.extractTooltipBackground(graphics, box.x(), box.y(), box.w(), box.h(), null);
		for (int i = 0; i < box.rows().size(); i++) {
			// -1 is opaque white as ARGB, drawn with a shadow. Each row sits ROW_HEIGHT below the
			// last.
			graphics.text(font, box.rows().get(i), box.x(), box.y() + i * ROW_HEIGHT, -1, true);
		}
		graphics.pose().popMatrix();
	}

	/** Where the wrapped rows land, in scaled coordinates, and the size of what they cover. */
	public record Box(List<FormattedCharSequence> rows, int x, int y, int w, int h) {
	}

	/** The laid-out box, or null when there are no lines or no room for a row. */
	public static @Nullable Box place(Font font, List<Component> lines, int screenWidth, int screenHeight, float scale, int hud) {
		if (lines.isEmpty()) return null;
		// Rows are wrapped in scaled coordinates.
		int wrap = wrapWidth(screenWidth, scale);
		var blocks = new ArrayList<List<FormattedCharSequence>>();
		int at = 0;
		// Wrapping per block keeps a block's wrapped rows together, so fitRows cuts only between
		// whole blocks. The sizes add up to lines.size(), so subList stays in range.
		for (int size : blockSizes(lines)) {
			var block = new ArrayList<FormattedCharSequence>();
			for (var line : lines.subList(at, at + size)) block.addAll(font.split(line, wrap));
			blocks.add(block);
			at += size;
		}

		int bottom = bottom(screenHeight, hud);
		int rows = maxRows(screenHeight, bottom, scale);
		if (rows < 1) return null; // a HUD too big for us, or a scale to match

		var fit = fitRows(blocks, rows, Component.literal(CUT).withStyle(ChatFormatting.GRAY).getVisualOrderText());
		int w = 0;
		for (var row : fit) w = Math.max(w, font.width(row));

		int h = height(fit.size());
		return new Box(fit, x(screenWidth, w, scale), y(bottom, h, scale), w, h);
	}

	/** The lowest the box may reach: above the HUD, or off the screen's bottom edge. */
	public static int bottom(int screenHeight, int hud) {
		// With no HUD the frame still stays FRAME / 2 = 2 pixels above the bottom edge. A hud of
		// 39 puts the bottom at screenHeight - 40.
		return screenHeight - Math.max(hud + HUD_GAP, FRAME / 2);
	}

	/** The highest the box may reach: just below the crosshair. */
	public static int topLimit(int screenHeight) {
		// screenHeight 240 gives 120 + 13 + 1 = 134.
		return screenHeight / 2 + BELOW_CROSSHAIR + HUD_GAP;
	}

	/** The width lines wrap at under {@code scale}, between {@link #MIN_WIDTH} and {@link #MAX_WIDTH}. */
	public static int wrapWidth(int screenWidth, float scale) {
		// A screen 320 wide at scale 1 gives 308, capped to 200. At scale 2 it gives 150. A screen
		// 50 wide still wraps at 80.
		return Math.max(MIN_WIDTH, Math.min(MAX_WIDTH, Mth.floor((screenWidth - FRAME) / scale) - FRAME * 2));
	}

	/** Centred on the screen, kept clear of both sides; the left side wins when both can't be. */
	public static int x(int screenWidth, int w, float scale) {
		int x = Mth.floor((screenWidth / scale - w) / 2f);
		int min = Mth.ceil(EDGE / scale) + FRAME;
		int max = Mth.floor((screenWidth - EDGE) / scale) - FRAME - w;
		// min is applied last, so on a screen too narrow for both margins the box keeps the left
		// one. Width 320, scale 1, w 100: the centre 110 lies within 6 to 214.
		return Math.max(min, Math.min(x, max));
	}

	/** The box's top, so that its frame ends at {@code bottom}, in scaled coordinates. */
	public static int y(int bottom, int h, float scale) {
		// bottom 200 at scale 1 with two rows (h 18) puts the top at 178.
		return Mth.floor(bottom / scale) - FRAME - h;
	}

	/** The height of {@code rows} rows of text. */
	public static int height(int rows) {
		// Two rows give 18, with no gap after the last row.
		return rows * ROW_HEIGHT - 2;
	}

	/** The most rows that fit under whatever the crosshair and the HUD left over a {@code screenHeight}. */
	public static int maxRows(int screenHeight, int bottom, float scale) {
		int lines = Mth.floor(bottom / scale) - Mth.ceil(topLimit(screenHeight) / scale) - FRAME * 2;
		// Inverts height(): n rows fit while n * 10 - 2 <= lines. With screenHeight 240 and bottom
		// 200 at scale 1, lines is 200 - 134 - 8 = 58, giving 6 rows of height 58. Negative room
		// gives 0 rows.
		return Math.max(0, (lines + 2) / ROW_HEIGHT);
	}

	/** The padding around the box's text. */
	public static int frame() {
		return FRAME;
	}
}
