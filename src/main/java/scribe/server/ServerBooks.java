package scribe.server;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.networking.v1.EntityTrackingEvents;
import net.fabricmc.fabric.api.networking.v1.PlayerLookup;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentUtils;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.FilteredText;
import net.minecraft.util.StringUtil;
import net.minecraft.util.Util;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.LecternMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.item.component.WritableBookContent;
import net.minecraft.world.item.component.WrittenBookContent;
import net.minecraft.world.level.block.entity.LecternBlockEntity;

import org.jspecify.annotations.Nullable;

import scribe.Bookmarks;
import scribe.ClosedLecterns;
import scribe.LecternLocks;
import scribe.RealAuthor;
import scribe.SavedDetails;
import scribe.access.LecternAccess;
import scribe.access.LecternMenuAccess;
import scribe.api.ScribeEvents;
import scribe.binding.Binding;
import scribe.binding.Bookbinding;
import scribe.binding.Clasp;
import scribe.binding.CoverDesign;
import scribe.binding.CoverEdit;
import scribe.binding.CoverLines;
import scribe.config.ScribeConfig;
import scribe.network.Payloads;

/**
 * The server side of Scribe's book payloads: sign details, cover edits, saved
 * designs and details, lectern editing and the shared reading pose, each behind
 * its config switch.
 */
public final class ServerBooks {
	/** The insertion marking a subtitle line -- what lets edits find it again. */
	public static final String SUBTITLE_MARK = "scribe:subtitle";
	/** A subtitle line as the player sees it: gray and italic, marked with {@link #SUBTITLE_MARK}. */
	public static final Style SUBTITLE_STYLE = Style.EMPTY.withColor(ChatFormatting.GRAY)
			.withItalic(true).withInsertion(SUBTITLE_MARK);

	private ServerBooks() {
	}

	/** Details older than this are not applied to a signing. */
	private static final long PENDING_MS = 30_000L;

	/** Details held for a signing that has not arrived yet, by player. */
	private static final Map<UUID, Pending> PENDING = new ConcurrentHashMap<>();

	/** Players reading an open book, and whether it is in the off hand. */
	private static final Map<UUID, Boolean> READING = new ConcurrentHashMap<>();

	/** Page turns a player may show per second. */
	public static final int TURNS_PER_SECOND = 40;

	/** Each recent reader's current second, and the turns sent within it. */
	private static final Map<ServerPlayer, int[]> TURNS = new WeakHashMap<>();

	/** Registers the payload receivers and the connection and tracking events. */
	public static void init() {
		ServerPlayNetworking.registerGlobalReceiver(Payloads.SetBookmark.TYPE,
				(payload, context) -> storeBookmark(context.player(), payload));
		ServerPlayNetworking.registerGlobalReceiver(Payloads.SignDetailsPayload.TYPE,
				(payload, context) -> rememberSignDetails(context.player(), payload));
		ServerPlayNetworking.registerGlobalReceiver(Payloads.LecternEdit.TYPE,
				(payload, context) -> editOnLectern(context.player(), payload));
		ServerPlayNetworking.registerGlobalReceiver(Payloads.LecternPen.TYPE,
				(payload, context) -> lecternPen(context.player(), payload));
		ServerPlayNetworking.registerGlobalReceiver(Payloads.Reading.TYPE,
				(payload, context) -> setReading(context.player(), payload.reading(), payload.offhand()));
		ServerPlayNetworking.registerGlobalReceiver(Payloads.PageTurn.TYPE,
				(payload, context) -> turnPages(context.player(), payload.leaves()));
		ServerPlayNetworking.registerGlobalReceiver(Payloads.LecternLeaves.TYPE,
				(payload, context) -> lecternLeaves(context.player(), payload));
		ServerPlayNetworking.registerGlobalReceiver(Payloads.CoverEditPayload.TYPE,
				(payload, context) -> editCover(context.player(), payload));
		ServerPlayNetworking.registerGlobalReceiver(Payloads.SaveDesign.TYPE,
				(payload, context) -> saveDesign(context.player(), payload));
		ServerPlayNetworking.registerGlobalReceiver(Payloads.SaveDetails.TYPE,
				(payload, context) -> saveDetails(context.player(), payload));
		ServerPlayNetworking.registerGlobalReceiver(Payloads.CoverDesignerSave.TYPE,
				(payload, context) -> saveCoverDesigner(context.player(), payload));
		ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
			// Only clients that registered the features payload are told, so a client without
			// Scribe gets nothing.
			if (ServerPlayNetworking.canSend(handler.player, Payloads.ServerFeatures.TYPE))
				ServerPlayNetworking.send(handler.player, new Payloads.ServerFeatures(features()));
		});
		ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
			// Pending details and the reading pose are kept by UUID, so they are cleared on
			// leaving; TURNS is weakly keyed by the player object and needs no clearing.
			PENDING.remove(handler.player.getUUID());
			READING.remove(handler.player.getUUID());
		});
		// A player who starts tracking a reader learns the reading pose at once.
		EntityTrackingEvents.START_TRACKING.register((entity, viewer) -> {
			// Only a reader is announced; a player not in READING sends nothing, since a new
			// tracker already assumes no pose.
			Boolean offhand = READING.get(entity.getUUID());
			if (offhand != null && entity instanceof ServerPlayer
					&& ScribeConfig.get().sharedReadingPoseOn()
					&& ServerPlayNetworking.canSend(viewer, Payloads.ReadingState.TYPE)) {
				// The stored value is the off-hand flag, so the tracker learns the hand as well as
				// the pose.
				ServerPlayNetworking.send(viewer, new Payloads.ReadingState(entity.getId(), true, offhand));
			}
		});
	}

	/** What this server supports, as the bitfield sent to clients on join. */
	public static int features() {
		var config = scribe.config.ScribeConfig.get();
		// Each switch owns one bit, and clients decode the same bits: pen names and subtitles
		// alone give 1 | 2 = 3, and everything on gives 0x7FFF.
		int flags = 0;
		if (config.penNamesOn()) flags |= Payloads.ServerFeatures.PEN_NAMES;
		if (config.subtitlesOn()) flags |= Payloads.ServerFeatures.SUBTITLES;
		if (config.lecternEditingOn()) flags |= Payloads.ServerFeatures.LECTERN_EDITING;
		if (config.sharedReadingPoseOn()) flags |= Payloads.ServerFeatures.READING_POSE;
		if (config.bookInfoOn()) flags |= Payloads.ServerFeatures.BOOK_INFO;
		if (config.lecternPagesOn()) flags |= Payloads.ServerFeatures.LECTERN_PAGES;
		if (config.enchantedLecternsOn()) flags |= Payloads.ServerFeatures.ENCHANTED_LECTERNS;
		if (config.bookbindingOn()) flags |= Payloads.ServerFeatures.BOOKBINDING;
		if (config.closedLecternsOn()) flags |= Payloads.ServerFeatures.CLOSED_LECTERNS;
		if (config.signFormattingOn()) flags |= Payloads.ServerFeatures.SIGN_FORMATTING;
		if (config.placeableBooksOn()) flags |= Payloads.ServerFeatures.PLACED_BOOKS;
		if (config.contentsLinksOn()) flags |= Payloads.ServerFeatures.CONTENTS_LINKS;
		if (config.bookDyeingOn()) flags |= Payloads.ServerFeatures.BOOK_DYEING;
		if (config.tableDyeingOn()) flags |= Payloads.ServerFeatures.TABLE_DYEING;
		if (config.readingLibrariansOn()) flags |= Payloads.ServerFeatures.READING_LIBRARIANS;
		return flags;
	}

	/** Stores the page a book in a hotbar or off-hand slot is open at. */
	private static void storeBookmark(ServerPlayer player, Payloads.SetBookmark payload) {
		if (!scribe.config.ScribeConfig.get().lecternPagesOn()) return;
		int slot = payload.slot();
		// Only hotbar slots and slot 40, the off hand, may hold a bookmarked book; any other slot
		// number is ignored.
		if (!Inventory.isHotbarSlot(slot) && slot != Inventory.SLOT_OFFHAND) return;
		ItemStack stack = player.getInventory().getItem(slot);
		if (Bookmarks.isBook(stack)) Bookmarks.set(stack, payload.page());
	}

	// The details arrive ahead of the signing, so they are held here until it comes.

	/** Remembers a pen name and subtitle until the book dialog signs. */
	private static void rememberSignDetails(ServerPlayer player, Payloads.SignDetailsPayload payload) {
		// The UUID is taken now because the filter may finish later, on another thread; PENDING is
		// a concurrent map for that reason.
		java.util.UUID id = player.getUUID();
		filter(player, payload.details(),
				details -> PENDING.put(id, new Pending(payload.slot(), details, Util.getMillis())));
	}

	/**
	 * Runs the pen name and subtitle through the player's text filter, dropping
	 * whichever was filtered; {@code then} runs at once without a filter to consult.
	 */
	private static void filter(ServerPlayer player, Payloads.SignDetails details,
			java.util.function.Consumer<Payloads.SignDetails> then) {
		net.minecraft.server.network.TextFilter filter = player.getTextFilter();
		// With no real filter, or nothing to check, the details pass straight through on this
		// thread.
		if (filter == net.minecraft.server.network.TextFilter.DUMMY
				|| !details.hasPenName() && !details.hasSubtitle()) {
			then.accept(details);
			return;
		}
		// Subtitle lines go first and the pen name last, so getLast() below is the pen name and
		// everything before it is the subtitle.
		java.util.List<String> texts = new java.util.ArrayList<>(details.subtitle());
		texts.add(details.penName());
		filter.processMessageBundle(texts).thenAccept(results -> {
			// The result arrives on whatever thread completes the filter, not necessarily the
			// server thread.
			boolean penName = !results.getLast().isFiltered();
			// One filtered subtitle line drops the whole subtitle, not only that line.
			boolean subtitle = results.subList(0, results.size() - 1).stream()
					.noneMatch(net.minecraft.server.network.FilteredText::isFiltered);
			then.accept(details.withText(penName ? details.penName() : "",
					subtitle ? details.subtitle() : java.util.List.of()));
		});
	}

	/**
	 * Returns the details remembered for this player's signing in this slot,
	 * forgetting them either way. A signing without them, one in another slot,
	 * and one after too long, are all plain.
	 */
	public static Payloads.SignDetails takeSignDetails(ServerPlayer player, int slot) {
		// Removing first means details are used at most once, even when they are for another slot
		// or too old.
		Pending pending = PENDING.remove(player.getUUID());
		// Expiry is inclusive: details handed over 30,000 ms before the signing still apply,
		// 30,001 ms do not.
		return pending != null && pending.slot() == slot
				&& Util.getMillis() - pending.time() <= PENDING_MS
				? pending.details() : Payloads.SignDetails.NONE;
	}

	/** Puts detached details onto a book that just signed, gated by the config. */
	public static ItemStack applySignDetails(ItemStack written, Payloads.SignDetails details) {
		SavedDetails.remove(written);
		var config = scribe.config.ScribeConfig.get();
		WrittenBookContent content = written.get(DataComponents.WRITTEN_BOOK_CONTENT);
		// The pen name replaces only the shown author; title, generation, pages and resolved flag
		// are copied over unchanged.
		if (content != null && details.hasPenName() && config.penNamesOn())
			written.set(DataComponents.WRITTEN_BOOK_CONTENT, new WrittenBookContent(
					content.title(), details.penName(), content.generation(),
					content.pages(), content.resolved()));
		if (details.hasSubtitle() && config.subtitlesOn())
			addSubtitle(written, details.subtitle());
		applyDesign(written, details);
		return written;
	}

	/** Links the book's contents, if contents links are on. */
	public static ItemStack linkContents(ItemStack written) {
		WrittenBookContent content = written.get(DataComponents.WRITTEN_BOOK_CONTENT);
		if (content != null && scribe.config.ScribeConfig.get().contentsLinksOn()) {
			WrittenBookContent linked = scribe.ContentsLinks.link(content);
			// The component is set only when linking produced a new content object.
			if (linked != content) written.set(DataComponents.WRITTEN_BOOK_CONTENT, linked);
		}
		return written;
	}

	/**
	 * Writes a subtitle on the written book as its tooltip, above whatever lore
	 * is already there, keeping at most 256 lines of it.
	 */
	public static void addSubtitle(ItemStack written, List<String> subtitle) {
		List<Component> lines = new ArrayList<>();
		for (String line : subtitle) lines.add(Component.literal(line).withStyle(SUBTITLE_STYLE));
		ItemLore old = written.getOrDefault(DataComponents.LORE, ItemLore.EMPTY);
		for (Component line : old.lines()) {
			// The cap applies only to the old lore appended after the subtitle: 3 subtitle lines
			// and 300 old lines leave 256 lines, but a subtitle longer than 256 is kept whole.
			if (lines.size() >= 256) break;
			lines.add(line);
		}
		written.set(DataComponents.LORE, new ItemLore(lines));
	}

	// =========================================================================
	// Covers
	// =========================================================================

	/** Applies a sign's cover choices to the written book, if bookbinding is on. */
	static void applyDesign(ItemStack written, Payloads.SignDetails details) {
		if (!details.hasDesign() || !scribe.config.ScribeConfig.get().bookbindingOn()) return;
		CoverDesign before = CoverDesign.of(written);
		CoverDesign design = signedDesign(written, details);
		// The cover is rewritten only when the design actually differs.
		if (!design.equals(before)) design.applyTo(written);
		// A chosen title colour also colours the book's name.
		ChatFormatting color = CoverDesign.isTitleColor(details.titleColor())
				? design.titleFormatting() : null;
		// The name is recoloured only when a valid title colour was chosen and the resulting
		// design has a formatting for it.
		if (color != null) nameInColor(written, color);
	}

	/**
	 * A book's cover with the sign's valid choices applied: corners only on a
	 * book with a binding material, metalwork only on one with a clasp.
	 */
	public static CoverDesign signedDesign(ItemStack written, Payloads.SignDetails details) {
		CoverDesign design = CoverDesign.of(written);
		// Corners need both a binding material on the book and a known corner choice; otherwise
		// the existing corner stays.
		if (details.hasCorner() && Bookbinding.materialName(Binding.of(written)) != null
				&& CoverDesign.isCornerChoice(details.corner()))
			design = design.withCorner(details.corner());
		// The word "none" clears the decoration; an unknown word leaves it as it was, and an
		// unknown look falls back to none.
		if ("none".equals(details.decoration())) design = design.withDecoration(null);
		else if (CoverDesign.isDecoration(details.decoration()))
			design = design.withDecoration(details.decoration(),
					CoverDesign.isDecorationLook(details.decorationLook()) ? details.decorationLook() : null);
		if (CoverDesign.isSpineChoice(details.spine()))
			design = design.withSpine(details.spine());
		// As with decoration, "none" clears the title colour and anything unrecognised leaves it.
		if ("none".equals(details.titleColor())) design = design.withTitleColor(null);
		else if (CoverDesign.isTitleColor(details.titleColor()))
			design = design.withTitleColor(details.titleColor());
		// "shown" clears the author setting, "hidden" hides it, and any other value keeps the
		// current one.
		if ("shown".equals(details.author())) design = design.withAuthor(null);
		else if ("hidden".equals(details.author())) design = design.withAuthor("hidden");
		// "auto" clears metalwork even without a clasp; a specific metalwork needs a clasp on the
		// binding.
		if ("auto".equals(details.metalwork())) {
			design = design.withMetalwork(null);
		} else if (CoverDesign.isMetalwork(details.metalwork())
				&& Clasp.metal(Binding.of(written)) != null) {
			design = design.withMetalwork(details.metalwork());
		}
		return design;
	}

	/** Names a book after its title, in the name colour for the given title colour. */
	public static void nameInColor(ItemStack written, ChatFormatting color) {
		WrittenBookContent content = written.get(DataComponents.WRITTEN_BOOK_CONTENT);
		String title = content == null ? null : content.title().raw();
		// A book with no content or a blank title keeps its current name.
		if (title == null || StringUtil.isBlank(title)) return;
		written.set(DataComponents.CUSTOM_NAME, titleInColor(title, nameColor(color)));
	}

	/** The title as a literal name, in the given colour and without the italics. */
	private static Component titleInColor(String title, ChatFormatting color) {
		return Component.literal(title)
				.withStyle(style -> style.withColor(color).withItalic(false));
	}

	/**
	 * The colour a book's name wears for a title colour: black shows as dark
	 * gray, dark blue as blue, and every other colour as it is.
	 */
	public static ChatFormatting nameColor(ChatFormatting titleColor) {
		return switch (titleColor) {
			case BLACK -> ChatFormatting.DARK_GRAY;
			case DARK_BLUE -> ChatFormatting.BLUE;
			default -> titleColor;
		};
	}

	/** Whether a book's name is its title in one of the title colours. */
	public static boolean hasNameInColor(ItemStack book) {
		return nameColorOf(book) != null;
	}

	/** The colour of a book's name when it is its title in one of the title colours, if any. */
	public static @org.jspecify.annotations.Nullable ChatFormatting nameColorOf(ItemStack book) {
		Component name = book.get(DataComponents.CUSTOM_NAME);
		var content = book.get(DataComponents.WRITTEN_BOOK_CONTENT);
		if (name == null || content == null) return null;
		String title = content.title().raw();
		for (String colorName : scribe.binding.CoverDesign.TITLE_COLORS) {
			// Every TITLE_COLORS entry must be a ChatFormatting constant name, or valueOf throws.
			ChatFormatting color = ChatFormatting.valueOf(colorName.toUpperCase(java.util.Locale.ROOT));
			// Only a name built exactly as titleInColor builds it matches; a name with any other
			// text or styling returns null.
			if (name.equals(titleInColor(title, color))) return color;
		}
		return null;
	}

	/** Runs the cover command on the book in hand, showing what it did or why not. */
	private static void editCover(ServerPlayer player, Payloads.CoverEditPayload payload) {
		CoverResult result = changeCoverInHand(player, payload.slot(), payload.edit());
		// The message reads the main hand after the edit, so it names the book as it now is.
		player.sendSystemMessage(coverMessage(result, player.getMainHandItem(), payload.edit()));
	}

	/**
	 * Applies a cover edit to the book in the main hand, and says how it went.
	 * Nothing happens while bookbinding is off, and a written book may only be
	 * changed by its author.
	 *
	 * @see Payloads.CoverEditPayload
	 */
	public static CoverResult changeCoverInHand(ServerPlayer player, int slot, CoverEdit edit) {
		if (!scribe.config.ScribeConfig.get().bookbindingOn()) return CoverResult.OFF;
		// The slot the client meant must still be the selected one; otherwise the held item may no
		// longer be the book it asked about.
		if (slot != player.getInventory().getSelectedSlot()) return CoverResult.NOT_A_BOOK;
		ItemStack book = player.getMainHandItem();
		// Only written books are guarded by authorship; writable books may be edited by anyone
		// holding them.
		if (book.has(DataComponents.WRITTEN_BOOK_CONTENT) && !RealAuthor.isAuthor(book, player))
			return CoverResult.NOT_AUTHOR;
		return changeCover(book, edit);
	}

	/** Applies a cover edit to a book, and says whether anything changed. */
	public static CoverResult changeCover(ItemStack book, CoverEdit edit) {
		// The order of these checks decides which failure is reported when several apply.
		if (!CoverEdit.isBook(book)) return CoverResult.NOT_A_BOOK;
		if (!edit.isValid()) return CoverResult.NOT_A_CHOICE;
		String material = Bookbinding.materialName(Binding.of(book));
		if (edit.needsTrim() && material == null) return CoverResult.NEEDS_TRIM;
		if (edit.needsBuckle() && Clasp.metal(Binding.of(book)) == null)
			return CoverResult.NEEDS_BUCKLE;
		CoverDesign before = CoverDesign.of(book);
		Component nameBefore = book.get(DataComponents.CUSTOM_NAME);
		// Clearing resets to a plain cover that keeps the binding material.
		CoverDesign after = edit.isClear() ? CoverDesign.plain(material)
				: signedDesign(book, edit.details(before));
		if (!after.equals(before)) after.applyTo(book);
		// Colouring the title renames the book; uncolouring removes only a name
		// that is the title in a title colour.
		ChatFormatting color = edit.colorsTitle() ? after.titleFormatting() : null;
		if (color != null) nameInColor(book, color);
		else if (edit.uncolorsTitle() && hasNameInColor(book)) book.remove(DataComponents.CUSTOM_NAME);
		// UNCHANGED needs both the design and the custom name to be as they were.
		return after.equals(before) && java.util.Objects.equals(nameBefore, book.get(DataComponents.CUSTOM_NAME))
				? CoverResult.UNCHANGED : CoverResult.CHANGED;
	}

	/** The player-facing line for a cover edit's {@link CoverResult}. */
	public static Component coverMessage(CoverResult result, ItemStack book, CoverEdit edit) {
		return switch (result) {
			case CHANGED, UNCHANGED -> {
				Component name = book.getHoverName();
				if (edit.isClear()) yield net.minecraft.network.chat.Component.translatable(
						"scribe.command.cover.cleared", name).withStyle(net.minecraft.ChatFormatting.GREEN);
				Component rows = ComponentUtils.formatList(
						CoverLines.changed(book, edit.part()), Component.literal(", "));
				yield result == CoverResult.CHANGED
						? net.minecraft.network.chat.Component.translatable(
								"scribe.command.cover.changed", name, rows).withStyle(net.minecraft.ChatFormatting.GREEN)
						: net.minecraft.network.chat.Component.translatable(
								"scribe.command.cover.unchanged", name, rows).withStyle(net.minecraft.ChatFormatting.GRAY);
			}
			case NOT_A_BOOK -> net.minecraft.network.chat.Component.translatable(
					"scribe.command.cover.hold_book").withStyle(net.minecraft.ChatFormatting.RED);
			case NEEDS_TRIM -> Component.translatable("scribe.sign.corners_need_trim")
					.withStyle(ChatFormatting.RED);
			case NEEDS_BUCKLE -> Component.translatable("scribe.sign.metalwork_needs_buckle")
					.withStyle(ChatFormatting.RED);
			case NOT_A_CHOICE -> net.minecraft.network.chat.Component.translatable(
					"scribe.command.cover.unknown_choice", java.util.Objects.requireNonNullElse(edit.wrongWord(), ""))
					.withStyle(net.minecraft.ChatFormatting.RED);
			case OFF -> Component.translatable("scribe.sign.designs_off")
					.withStyle(ChatFormatting.RED);
			case NOT_AUTHOR -> onlyAuthorEdits().withStyle(ChatFormatting.RED);
		};
	}

	/** Why a cover edit was not a change, or what it made of one. */
	public enum CoverResult {
		/** The cover or the name changed. */
		CHANGED,
		/** It was asked, and the book was already there. */
		UNCHANGED,
		/** The held item is not a book. */
		NOT_A_BOOK,
		/** Corners asked for on a book without a binding material. */
		NEEDS_TRIM,
		/** Metalwork asked for on a book without a clasp. */
		NEEDS_BUCKLE,
		/** A choice that is not known. */
		NOT_A_CHOICE,
		/** Bookbinding is off. */
		OFF,
		/** The written book is someone else's. */
		NOT_AUTHOR
	}

	/** Why the designer did not save, or what it did. */
	public enum DesignerResult { SAVED, UNCHANGED, NOT_A_BOOK, NOT_AUTHOR, NO_TITLE }

	/** Commits the cover designer's box text and choices to the book in hand. */
	private static void saveCoverDesigner(ServerPlayer player, Payloads.CoverDesignerSave payload) {
		// The details and the title both go through the player's text filter first.
		filter(player, payload.details(), details -> player.getTextFilter()
				.processMessageBundle(java.util.List.of(payload.title())).<Runnable>thenAcceptAsync(titles -> {
					// The player may have left while the filters ran; this callback runs on the
					// server thread.
					if (player.isRemoved()) return;
					DesignerResult result = saveCoverInHand(player, payload.slot(),
							titles.getFirst(), details, payload.override());
					player.sendSystemMessage(designerMessage(result, player.getMainHandItem()));
				}, player.level().getServer()));
	}

	/**
	 * Saves the choices made in the cover designer onto the book in the given hand.
	 *
	 * @return what it did about it, so its failures are not left unknown to the player
	 * @see Payloads.CoverDesignerSave
	 */
	public static DesignerResult saveCoverInHand(
			ServerPlayer player, int slot, FilteredText title, Payloads.SignDetails details
	) { return saveCoverInHand(player, slot, title, details, false); }

	/**
	 * The server end of the cover designer's Save, author or not.
	 *
	 * <p>Only the author may save onto a written book, except an operator who
	 * asks to override; then the recorded author is kept
	 * ({@link #saveCoverKeepingAuthor}).
	 */
	public static DesignerResult saveCoverInHand(
			ServerPlayer player, int slot, FilteredText title, Payloads.SignDetails details,
			boolean override
	) {
		if (slot != player.getInventory().getSelectedSlot()) return DesignerResult.NOT_A_BOOK;
		ItemStack book = player.getMainHandItem();
		if (!book.is(Items.WRITTEN_BOOK) || !book.has(DataComponents.WRITTEN_BOOK_CONTENT))
			return DesignerResult.NOT_A_BOOK;
		// An override from a non-operator is ignored and falls through to the author check.
		if (override && RealAuthor.isOperator(player))
			return saveCoverKeepingAuthor(book, ServerBooks.filterable(player, title), details);
		if (!RealAuthor.isAuthor(book, player)) return DesignerResult.NOT_AUTHOR;
		return saveCover(book, player, ServerBooks.filterable(player, title), details);
	}

	/**
	 * Saves a cover onto a book whose author is not the one asking, keeping the
	 * recorded author and their name.
	 */
	public static DesignerResult saveCoverKeepingAuthor(
			ItemStack book, net.minecraft.server.network.Filterable<String> title,
			Payloads.SignDetails details
	) {
		var author = RealAuthor.of(book);
		// A book with no recorded author is saved without a new stamp.
		return saveCover(book, author == null ? null : author.id(), RealAuthor.realName(book),
				title, details);
	}

	/** Saves a title and cover from the box, with the player as author. */
	public static DesignerResult saveCover(
			ItemStack book, net.minecraft.world.entity.player.Player author,
			net.minecraft.server.network.Filterable<String> title, Payloads.SignDetails details
	) {
		return saveCover(book, author.getUUID(), author.getGameProfile().name(), title, details);
	}

	/** Saves a title and cover from the box, stamping the given author if there is one. */
	public static DesignerResult saveCover(
			ItemStack book, @org.jspecify.annotations.Nullable UUID authorId, String authorName,
			net.minecraft.server.network.Filterable<String> title, Payloads.SignDetails details
	) {
		WrittenBookContent content = book.get(DataComponents.WRITTEN_BOOK_CONTENT);
		if (content == null) return DesignerResult.NOT_A_BOOK;
		// An empty title after cleaning is refused rather than saved.
		String raw = Payloads.SignDetails.cleanTitle(title.raw());
		if (raw.isEmpty()) return DesignerResult.NO_TITLE;
		// When cleaning changed the title, the filtered form no longer matches it, so only the
		// cleaned raw text is kept.
		title = raw.equals(title.raw()) ? title : net.minecraft.server.network.Filterable.passThrough(raw);
		var config = scribe.config.ScribeConfig.get();
		// The copy is compared at the end to tell SAVED from UNCHANGED across every component.
		ItemStack before = book.copy();
		// Read before the title changes, since afterwards the name no longer equals the title and
		// would not be recognised.
		boolean scribeName = hasNameInColor(book);
		// The title and shown author change; the pages stay as they are.
		String shown = content.author();
		// With pen names off the shown author stays; with them on, a missing pen name falls back
		// to the author's name.
		if (config.penNamesOn())
			shown = details.hasPenName() ? details.penName() : authorName;
		book.set(DataComponents.WRITTEN_BOOK_CONTENT, new WrittenBookContent(
				title, shown, content.generation(), content.pages(), content.resolved()));
		// The subtitle is replaced even by an empty list, which clears it.
		if (config.subtitlesOn()) setSubtitle(book, details.subtitle());
		boolean colorChosen = false;
		if (config.bookbindingOn() && details.hasDesign()) {
			CoverDesign was = CoverDesign.of(book), now = signedDesign(book, details);
			if (!now.equals(was)) now.applyTo(book);
			colorChosen = CoverDesign.isTitleColor(details.titleColor());
		}
		// The name follows the title colour when it already did or a colour was chosen.
		ChatFormatting color = CoverDesign.of(book).titleFormatting();
		if (color != null && (scribeName || colorChosen)) nameInColor(book, color);
		else if (color == null && scribeName) book.remove(DataComponents.CUSTOM_NAME);
		if (authorId != null) RealAuthor.stamp(book, authorId, authorName);
		// The author stamp is part of this comparison, so a changed stamp alone counts as SAVED.
		return ItemStack.isSameItemSameComponents(before, book) ? DesignerResult.UNCHANGED : DesignerResult.SAVED;
	}

	/** Replaces a book's subtitle lines, keeping the rest of its lore. */
	public static void setSubtitle(ItemStack written, List<String> subtitle) {
		ItemLore old = written.getOrDefault(DataComponents.LORE, ItemLore.EMPTY);
		List<Component> rest = old.lines().stream()
				.filter(line -> !SUBTITLE_MARK.equals(line.getStyle().getInsertion())).toList();
		// The lore is rewritten only when subtitle lines were removed, and removed entirely when
		// nothing else is left.
		if (rest.size() != old.lines().size()) {
			if (rest.isEmpty()) written.remove(DataComponents.LORE);
			else written.set(DataComponents.LORE, new ItemLore(rest));
		}
		if (!subtitle.isEmpty()) addSubtitle(written, subtitle);
	}

	/** The message for someone who is not the author trying to edit a cover. */
	public static MutableComponent onlyAuthorEdits() {
		return Component.translatableWithFallback("scribe.author.only_edit",
				"Only the author can edit this cover");
	}

	/** The line a cover designer save reports. */
	public static net.minecraft.network.chat.Component designerMessage(
			DesignerResult result, ItemStack book) {
		return switch (result) {
			case SAVED -> net.minecraft.network.chat.Component.translatable(
					"scribe.cover_edit.saved", book.getHoverName()).withStyle(net.minecraft.ChatFormatting.GREEN);
			case UNCHANGED -> net.minecraft.network.chat.Component.translatable(
					"scribe.cover_edit.unchanged", book.getHoverName()).withStyle(net.minecraft.ChatFormatting.GRAY);
			case NOT_A_BOOK -> net.minecraft.network.chat.Component.translatable(
					"scribe.cover_edit.hold_written").withStyle(net.minecraft.ChatFormatting.RED);
			case NOT_AUTHOR -> onlyAuthorEdits().withStyle(net.minecraft.ChatFormatting.RED);
			case NO_TITLE -> net.minecraft.network.chat.Component.translatable(
					"scribe.cover_edit.no_title").withStyle(net.minecraft.ChatFormatting.RED);
		};
	}

	// =========================================================================
	// Saving designs and details, in hand or on a lectern
	// =========================================================================

	/** Saves a writable book's design, in hand or on the open lectern. */
	private static void saveDesign(ServerPlayer player, Payloads.SaveDesign payload) {
		// A slot of zero or more means a book in hand; a negative slot means the open lectern
		// named by the container id.
		if (payload.slot() >= 0) {
			saveDesignInHand(player, payload.slot(), payload.details());
			return;
		}
		if (!scribe.config.ScribeConfig.get().lecternEditingOn()) return;
		var lectern = openLectern(player, payload.containerId());
		// The lectern is told only when the book actually changed.
		if (lectern != null && saveDesign(lectern.getBook(), payload.details()) == SaveResult.SAVED)
			((LecternAccess) lectern).scribe$bookEdited();
	}

	/**
	 * Stores the designer's chosen cover on the book in the off hand or the
	 * selected slot.
	 *
	 * @see SaveResult what became of the save
	 */
	public static SaveResult saveDesignInHand(ServerPlayer player, int slot, Payloads.SignDetails details) {
		ItemStack book;
		// Slot 40 is the off hand; any other slot must be the selected hotbar slot.
		if (slot == Inventory.SLOT_OFFHAND) book = player.getOffhandItem();
		else if (slot == player.getInventory().getSelectedSlot()) book = player.getMainHandItem();
		else return SaveResult.NOT_A_BOOK;
		return saveDesign(book, details);
	}

	/** Puts the designer's choices on a writable book, if bookbinding is on. */
	public static SaveResult saveDesign(ItemStack book, Payloads.SignDetails details) {
		if (!scribe.config.ScribeConfig.get().bookbindingOn()) return SaveResult.OFF;
		if (!book.is(Items.WRITABLE_BOOK)) return SaveResult.NOT_A_BOOK;
		return keepDesign(book, details) ? SaveResult.SAVED : SaveResult.UNCHANGED;
	}

	/** What the designer's save did to the book. */
	public enum SaveResult { SAVED, UNCHANGED, NOT_A_BOOK, OFF }

	/** Applies the design choices to a book; true if its cover changed. */
	public static boolean keepDesign(ItemStack book, Payloads.SignDetails details) {
		CoverDesign before = CoverDesign.of(book);
		// Details without a design leave the cover as it is.
		CoverDesign after = details.hasDesign() ? signedDesign(book, details) : before;
		if (after.equals(before)) return false;
		after.applyTo(book);
		return true;
	}

	/** Saves a title, subtitle and pen name for a writable book, in hand or on the open lectern. */
	private static void saveDetails(ServerPlayer player, Payloads.SaveDetails payload) {
		SavedDetails asked = new SavedDetails(payload.title(), payload.subtitle(), payload.penName());
		filterDetails(player, asked, details -> {
			if (payload.slot() >= 0) {
				keepDetailsInHand(player, payload.slot(), details);
				return;
			}
			if (!scribe.config.ScribeConfig.get().lecternEditingOn()) return;
			var lectern = openLectern(player, payload.containerId());
			if (lectern != null && keepDetails(lectern.getBook(), details) == SaveResult.SAVED)
				((LecternAccess) lectern).scribe$bookEdited();
		});
	}

	/**
	 * Runs the saved title, subtitle and pen name through the player's text
	 * filter, blanking whichever was filtered; {@code then} runs at once without
	 * a filter to consult.
	 */
	private static void filterDetails(ServerPlayer player, SavedDetails details,
			java.util.function.Consumer<SavedDetails> then) {
		net.minecraft.server.network.TextFilter filter = player.getTextFilter();
		// Empty details skip the filter and are handled on this thread.
		if (filter == net.minecraft.server.network.TextFilter.DUMMY || details.isEmpty()) {
			then.accept(details);
			return;
		}
		// The order title, subtitle, pen name matches the get(0), get(1) and get(2) below.
		filter.processMessageBundle(java.util.List.of(details.title(), details.subtitle(), details.penName()))
				.thenAcceptAsync(results -> then.accept(new SavedDetails(
						results.get(0).isFiltered() ? "" : details.title(),
						results.get(1).isFiltered() ? "" : details.subtitle(),
						results.get(2).isFiltered() ? "" : details.penName())), player.level().getServer());
	}

	/**
	 * Keeps a title, subtitle and pen name on the writable book in the off hand
	 * or the selected slot.
	 *
	 * @see SavedDetails which of these choices is kept
	 */
	public static SaveResult keepDetailsInHand(ServerPlayer player, int slot, SavedDetails details) {
		ItemStack book;
		if (slot == Inventory.SLOT_OFFHAND) book = player.getOffhandItem();
		else if (slot == player.getInventory().getSelectedSlot()) book = player.getMainHandItem();
		else return SaveResult.NOT_A_BOOK;
		return keepDetails(book, details);
	}

	/** Writes the details the config allows onto a writable book. */
	public static SaveResult keepDetails(ItemStack book, SavedDetails details) {
		if (!book.is(Items.WRITABLE_BOOK)) return SaveResult.NOT_A_BOOK;
		var config = scribe.config.ScribeConfig.get();
		// Subtitle and pen name are kept only while their switches are on.
		return scribe.SavedDetails.write(book, details.taken(config.subtitlesOn(), config.penNamesOn()))
				? SaveResult.SAVED : SaveResult.UNCHANGED;
	}

	// =========================================================================
	// Lectern editing
	// =========================================================================

	/** Lands a lectern-editor session's edit on the open lectern's book. */
	private static void editOnLectern(ServerPlayer player, Payloads.LecternEdit payload) {
		if (!scribe.config.ScribeConfig.get().lecternEditingOn()) return;
		// The player must still have this lectern open.
		var lectern = openLectern(player, payload.containerId());
		if (lectern == null) return;
		ItemStack book = lectern.getBook();
		if (!book.has(DataComponents.WRITABLE_BOOK_CONTENT)) return;
		// The player must hold the lectern's pen, and the lock is marked as saving until the
		// filtering below finishes.
		if (!scribe.LecternLocks.mayWrite(lectern, player, payload.containerId())) return;
		scribe.LecternLocks.saving(lectern);
		List<String> texts = new ArrayList<>();
		// A present title means signing: it becomes the first text, and the pages follow from
		// index 1.
		payload.title().ifPresent(texts::add);
		texts.addAll(payload.pages());
		// The details are filtered first, then the title and pages.
		filter(player, payload.details(), details ->
				player.getTextFilter().processMessageBundle(texts).<Runnable>thenAcceptAsync(filtered -> {
					// Check again: the lectern, its book or the player may have
					// changed while the filter was running.
					if (lectern.isRemoved() || lectern.getBook() != book) return;
					// 64 is the squared distance, eight blocks from the lectern's centre.
					if (player.isRemoved() || player.distanceToSqr(net.minecraft.world.phys.Vec3.atCenterOf(
							lectern.getBlockPos())) > 64D) return;
					if (payload.title().isPresent()) {
						signOnLectern(player, lectern, book, filtered.getFirst(),
								filtered.subList(1, filtered.size()), details);
					} else {
						var pages = filtered.stream().map(f -> filterable(player, f)).toList();
						// The editor's pages replace the whole book content.
						book.set(DataComponents.WRITABLE_BOOK_CONTENT, new WritableBookContent(pages));
						((LecternAccess) lectern).scribe$bookEdited();
						ScribeEvents.BOOK_EDITED.invoker().edited(player, book, lectern.getBlockPos());
					}
				}, player.level().getServer())
				.whenCompleteAsync((result, error) -> LecternLocks.saved(lectern), player.level().getServer()));
	}

	/** Takes, or gives back, the pen over a lectern's book. */
	private static void lecternPen(ServerPlayer player, Payloads.LecternPen payload) {
		var lectern = openLectern(player, payload.containerId());
		if (lectern == null) return;
		// Only a lectern the player still has open and may use can have its pen taken or released.
		if (payload.writing()) LecternLocks.typed(lectern, player);
		else LecternLocks.released(lectern, player);
	}

	/** Signs the editor's book in place, with its details, as a lectern book. */
	private static void signOnLectern(ServerPlayer player, net.minecraft.world.level.block.entity.LecternBlockEntity lectern,
			ItemStack book, FilteredText title, List<FilteredText> pages, Payloads.SignDetails details) {
		// The copy keeps the writable book's other components; only its writable content is
		// dropped.
		ItemStack written = book.transmuteCopy(Items.WRITTEN_BOOK);
		written.remove(DataComponents.WRITABLE_BOOK_CONTENT);
		List<net.minecraft.server.network.Filterable<Component>> content = pages.stream()
				.map(page -> filterable(player, page).<Component>map(Component::literal)).toList();
		written.set(DataComponents.WRITTEN_BOOK_CONTENT, new WrittenBookContent(
				filterable(player, title), player.getPlainTextName(), 0, content, true));
		// Details go on before the author stamp and contents linking, so the event and the lectern
		// see the finished book.
		applySignDetails(written, details);
		RealAuthor.stamp(written, player);
		linkContents(written);
		ScribeEvents.BOOK_SIGNED.invoker().signed(player, written, lectern.getBlockPos());
		lectern.setBook(written, player);
		((LecternAccess) lectern).scribe$bookEdited();
		ClosedLecterns.signed(lectern, player);
	}

	private static net.minecraft.server.network.Filterable<String> filterable(ServerPlayer player, FilteredText text) {
		// A player with filtering on gets only the filtered text.
		return player.isTextFilteringEnabled()
				? net.minecraft.server.network.Filterable.passThrough(text.filteredOrEmpty())
				: net.minecraft.server.network.Filterable.from(text);
	}

	/** The lectern behind this container id, if this player is still allowed at it. */
	private static @Nullable LecternBlockEntity openLectern(ServerPlayer player, int containerId) {
		// The menu must be this exact container, still valid, and the player allowed to build, so
		// adventure-mode players cannot edit.
		if (!(player.containerMenu instanceof LecternMenu menu)
				|| menu.containerId != containerId
				|| !menu.stillValid(player)
				|| !player.mayBuild())
			return null;
		var lectern = ((LecternMenuAccess) menu).scribe$lectern();
		return lectern != null && !lectern.isRemoved() ? lectern : null;
	}

	// =========================================================================
	// Shared reading pose
	// =========================================================================

	/** Whether this stack is a book that is held open to read. */
	public static boolean holdsOpen(ItemStack stack) {
		return Bookmarks.isBook(stack) || scribe.EnchantedBooks.is(stack);
	}

	/** Relays a reading pose to those tracking the player, both ways. */
	private static void setReading(ServerPlayer player, boolean reading, boolean offhand) {
		// A claim to read without a book or enchanted book in that hand is treated as not reading.
		if (reading && !holdsOpen(player.getItemInHand(offhand ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND)))
			reading = false;
		// A change of hand while reading is also sent on.
		Boolean before = reading ? READING.put(player.getUUID(), offhand) : READING.remove(player.getUUID());
		boolean changed = reading ? before == null || before != offhand : before != null;
		// READING is kept up to date even while the shared pose is off; only the relaying stops.
		if (!changed || !scribe.config.ScribeConfig.get().sharedReadingPoseOn())
			return;
		var state = new Payloads.ReadingState(player.getId(), reading, offhand);
		for (ServerPlayer other : PlayerLookup.tracking(player))
			if (other != player && ServerPlayNetworking.canSend(other, Payloads.ReadingState.TYPE))
				ServerPlayNetworking.send(other, state);
	}

	/** Relays a turned page to those tracking the player, while the player is reading. */
	private static void turnPages(ServerPlayer player, int leaves) {
		Payloads.PageTurned turned = pageTurned(player, leaves);
		if (turned == null) return;
		// Turns shown are rate limited per player.
		if (!mayShowTurn(player, player.level().getServer().getTickCount())) return;
		for (ServerPlayer other : pageTurnReceivers(player, PlayerLookup.tracking(player)))
			ServerPlayNetworking.send(other, turned);
	}

	/**
	 * Whether one more turn within this second is still little enough to show: a
	 * player gets {@link #TURNS_PER_SECOND}, and everything sent above that is
	 * held back.
	 */
	public static boolean mayShowTurn(ServerPlayer player, long tick) {
		// At 20 ticks per second, tick 45 falls in second 2, and the count starts again at tick
		// 60.
		int second = (int) (tick / 20L);
		// Held-book and lectern turns share this one counter per player.
		int[] used = TURNS.computeIfAbsent(player, p -> new int[] {second, 0});
		if (used[0] != second) {
			used[0] = second;
			used[1] = 0;
		}
		// The 41st turn within one second is refused, and later ones are refused until the second
		// changes.
		if (used[1] >= TURNS_PER_SECOND) return false;
		used[1]++;
		return true;
	}

	/**
	 * The payload a turned page sends, or none when no leaves turned, the
	 * shared reading pose is off, or the player is not reading.
	 */
	public static Payloads.@Nullable PageTurned pageTurned(ServerPlayer player, int leaves) {
		// Any non-zero number of leaves, of either sign, is relayed.
		if (leaves == 0 || !scribe.config.ScribeConfig.get().sharedReadingPoseOn()
				|| !READING.containsKey(player.getUUID()))
			return null;
		return new Payloads.PageTurned(player.getId(), leaves);
	}

	/** Relays a lectern's turned page to those tracking the lectern. */
	private static void lecternLeaves(ServerPlayer player, Payloads.LecternLeaves payload) {
		Payloads.LecternLeavesTurned turned = lecternLeavesTurned(player, payload);
		if (turned == null) return;
		// lecternLeavesTurned already checked the menu; this only recovers the lectern to find its
		// trackers.
		if (!(player.containerMenu instanceof LecternMenu menu)
				|| !(((LecternMenuAccess) menu).scribe$lectern() instanceof LecternBlockEntity lectern))
			return;
		// The same rate limit as held books.
		if (!mayShowTurn(player, player.level().getServer().getTickCount())) return;
		for (ServerPlayer other : PlayerLookup.tracking(lectern))
			if (canSend(other, Payloads.LecternLeavesTurned.TYPE))
				ServerPlayNetworking.send(other, turned);
	}

	/**
	 * The payload a turned lectern page sends, or none unless leaves turned,
	 * book info is on, and the player has this lectern open with an open book on it.
	 */
	public static Payloads.@Nullable LecternLeavesTurned lecternLeavesTurned(ServerPlayer player,
			Payloads.LecternLeaves payload) {
		// Lectern turns are gated by book info, not by the shared reading pose.
		if (payload.leaves() == 0
				|| !scribe.config.ScribeConfig.get().bookInfoOn()
				|| !(player.containerMenu instanceof LecternMenu menu)
				|| menu.containerId != payload.containerId()
				|| !menu.stillValid(player)
				|| !(((LecternMenuAccess) menu).scribe$lectern() instanceof LecternBlockEntity lectern)
				|| lectern.isRemoved()
				|| !lectern.hasBook()
				|| ((LecternAccess) lectern).scribe$isClosed())
			return null;
		return new Payloads.LecternLeavesTurned(lectern.getBlockPos(), payload.leaves());
	}

	/** Those to tell a turned page: the watchers other than the reader that can receive it. */
	public static List<ServerPlayer> pageTurnReceivers(ServerPlayer reader, Collection<ServerPlayer> watching) {
		List<ServerPlayer> out = new ArrayList<>();
		for (ServerPlayer other : watching)
			if (other != reader && canSend(other, Payloads.PageTurned.TYPE))
				out.add(other);
		return out;
	}

	/** Whether the player can receive the payload; false when that cannot be asked. */
	private static boolean canSend(ServerPlayer player, CustomPacketPayload.Type<?> type) {
		// Asking about a player with no connection may throw; that player simply receives nothing.
		try {
			return ServerPlayNetworking.canSend(player, type);
		} catch (RuntimeException noConnection) {
			return false;
		}
	}

	/** Whether the player is known to be reading a held open book. */
	public static boolean isReading(ServerPlayer player) {
		return READING.containsKey(player.getUUID());
	}

	/** The players among these known to be reading. */
	public static List<ServerPlayer> readers(Collection<ServerPlayer> players) {
		List<ServerPlayer> out = new ArrayList<>();
		for (ServerPlayer player : players)
			if (READING.containsKey(player.getUUID()))
				out.add(player);
		return out;
	}

	/** A reading state payload for the reader, with the hand it is reading in. */
	public static Payloads.ReadingState readingState(ServerPlayer reader, boolean on) {
		// A player who is not reading is reported as reading in the main hand.
		return new Payloads.ReadingState(reader.getId(), on, Boolean.TRUE.equals(READING.get(reader.getUUID())));
	}

	/** Sends a reading state to everyone else tracking the reader. */
	public static void tellWatchers(ServerPlayer reader, Payloads.ReadingState state) {
		for (ServerPlayer player : PlayerLookup.tracking(reader))
			if (player != reader && canSend(player, Payloads.ReadingState.TYPE))
				ServerPlayNetworking.send(player, state);
	}

	/** The detached details, and when they were handed over (for expiry). */
	private record Pending(int slot, Payloads.SignDetails details, long time) {
	}
}
