/*
 * Covers the server side of book handling, mostly through payloads the test client sends for the
 * player's selected slot. These include saved details and cover designs, author-only cover edits,
 * feature flags resent on config reload, relayed reading pose and page turns, and one-use,
 * time-limited sign details. Small helpers cover closed-lectern saving and contents links, whose
 * pages are built with the written helper.
 */
package scribe.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import host.Host;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.Filterable;
import net.minecraft.util.Util;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.WrittenBookContent;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import scribe.ClosedLecterns;
import scribe.ContentsLinks;
import scribe.LibrarianLecterns;
import scribe.RealAuthor;
import scribe.SavedDetails;
import scribe.TestHost;
import scribe.binding.CoverDesign;
import scribe.binding.CoverEdit;
import scribe.network.Payloads;

class ServerBooksTest {
	/**
	 * Sign details with decoration "vex" and title colour "gold", as later read back through
	 * CoverDesign.
	 */
	private static final Payloads.SignDetails VEX_GOLD = new Payloads.SignDetails("", List.of(), "", "vex", "carved", "", "gold");

	/** The player's selected slot now holds the stack. */
	private static ServerPlayer holding(ItemStack stack) {
		ServerPlayer player = TestHost.host().player();
		// Replaces whatever the selected slot held with the given stack.
		player.getInventory().setItem(player.getInventory().getSelectedSlot(), stack);
		return player;
	}

	private static ItemStack written(String author, String... pages) {
		ItemStack book = new ItemStack(Items.WRITTEN_BOOK);
		// A written book titled "Tale" at generation 0, one literal page per string.
		book.set(DataComponents.WRITTEN_BOOK_CONTENT, new WrittenBookContent(Filterable.passThrough("Tale"), author, 0,
			List.of(pages).stream().map(page -> Filterable.<Component>passThrough(Component.literal(page))).toList(), true));
		return book;
	}

	@Test
	void savesDetailsAndDesignOnAWritableBookInHand() {
		ItemStack book = new ItemStack(Items.WRITABLE_BOOK);
		ServerPlayer player = holding(book);
		int slot = player.getInventory().getSelectedSlot();
		ClientPlayNetworking.send(new Payloads.SaveDetails(slot, -1, "Tale", "Of two towns", "Quill"));
		ClientPlayNetworking.send(new Payloads.SaveDesign(slot, -1, VEX_GOLD));
		assertEquals(new SavedDetails("Tale", "Of two towns", "Quill"), SavedDetails.of(book));
		assertEquals("vex", CoverDesign.of(book).decoration());
		assertEquals("gold", CoverDesign.of(book).titleColor());
		// Another slot than the selected one is not the book in hand.
		ClientPlayNetworking.send(new Payloads.SaveDetails(slot + 1, -1, "Other", "", ""));
		assertEquals("Tale", SavedDetails.of(book).title());
	}

	@Test
	void editsTheCoverOfTheirOwnBookOnly() {
		Host host = TestHost.host();
		ServerPlayer player = holding(written("Player", "Page"));
		int slot = player.getInventory().getSelectedSlot();
		// Stamping the player as real author is what allows the cover edit and designer save
		// below.
		RealAuthor.stamp(player.getMainHandItem(), player);
		host.input("");
		ClientPlayNetworking.send(new Payloads.CoverEditPayload(slot, new CoverEdit(CoverEdit.DECORATION, "vex", "")));
		assertTrue(Host.output().startsWith("Changed Tale: "));
		ClientPlayNetworking.send(new Payloads.CoverDesignerSave(slot, "New Tale", new Payloads.SignDetails("Quill", List.of("A subtitle")), false));
		assertEquals("Saved the cover of New Tale\n", Host.output());
		WrittenBookContent content = player.getMainHandItem().get(DataComponents.WRITTEN_BOOK_CONTENT);
		assertEquals("Quill", content.author());
		assertTrue(RealAuthor.isPenName(player.getMainHandItem()));

		ItemStack theirs = written("Someone", "Page");
		// A random id as real author means the player is not the author, so both requests are
		// refused and the title stays.
		RealAuthor.stamp(theirs, UUID.randomUUID(), "Someone");
		holding(theirs);
		ClientPlayNetworking.send(new Payloads.CoverEditPayload(slot, new CoverEdit(CoverEdit.DECORATION, "vex", "")));
		ClientPlayNetworking.send(new Payloads.CoverDesignerSave(slot, "Mine now", Payloads.SignDetails.NONE, false));
		assertEquals("Only the author can edit this cover\nOnly the author can edit this cover\n", Host.output());
		assertEquals("Tale", theirs.get(DataComponents.WRITTEN_BOOK_CONTENT).title().raw());
	}

	@Test
	void reloadTellsPlayersTheNewFeaturesAndKeepsThemWhenTheFileIsBroken() throws Exception {
		Host host = TestHost.host();
		host.input("join Reloader");
		var file = TestHost.GAME_DIR.resolve("config/scribe/config.json");
		String before = Files.readString(file);
		try {
			// Turning pen names off must clear bit 1 of the features, and each joined player is
			// sent the new flags.
			Files.writeString(file, before.replace("\"allowPenNames\": true", "\"allowPenNames\": false"));
			String said = host.input("/scribe reload");
			assertTrue(said.contains("Reloader got scribe:server_features ServerFeatures[flags=" + ServerBooks.features() + "]"), said);
			assertEquals(0, ServerBooks.features() & 1);
			// A broken file is reported, and the flags keep the values from the last good read.
			Files.writeString(file, "{ broken");
			said = host.input("/scribe reload");
			assertTrue(said.startsWith("Could not read config/scribe/config.json, the settings stay as they were: "), said);
			assertEquals(0, ServerBooks.features() & 1);
		} finally {
			// The original file is written back and reloaded, so the cases after this one see the
			// first settings.
			Files.writeString(file, before);
			host.input("/scribe reload");
		}
	}

	@Test
	void readingPoseAndPageTurnsReachThePlayersWhoSeeTheReader() {
		Host host = TestHost.host();
		host.input("join Watcher");
		ServerPlayer reader = holding(written("Player", "Page"));
		ClientPlayNetworking.send(new Payloads.Reading(true, false));
		ClientPlayNetworking.send(new Payloads.PageTurn(2));
		String seen = Host.output();
		// The reading pose and the page turn reach the watcher with the reader's entity id.
		assertTrue(seen.contains("Watcher got scribe:reading_state ReadingState[entityId=" + reader.getId() + ", reading=true, offhand=false]"), seen);
		assertTrue(seen.contains("Watcher got scribe:page_turned PageTurned[entityId=" + reader.getId() + ", leaves=2]"), seen);
		ClientPlayNetworking.send(new Payloads.Reading(false, false));
		// Not reading any more: a turn shows nothing, and reading with an empty hand is no reading.
		holding(ItemStack.EMPTY);
		ClientPlayNetworking.send(new Payloads.PageTurn(1));
		ClientPlayNetworking.send(new Payloads.Reading(true, false));
		seen = Host.output();
		assertTrue(seen.contains("reading=false"), seen);
		assertFalse(seen.contains("page_turned") || seen.contains("reading=true"), seen);
	}

	@Test
	void signDetailsAreTakenOnceForTheirSlotWithinThirtySeconds() {
		ServerPlayer player = TestHost.host().player();
		Payloads.SignDetails details = new Payloads.SignDetails("Quill", List.of("A subtitle"));
		ClientPlayNetworking.send(new Payloads.SignDetailsPayload(3, details));
		// Asking for slot 4 returns nothing and also drops the details sent for slot 3, so slot 3
		// comes back empty too.
		assertEquals(Payloads.SignDetails.NONE, ServerBooks.takeSignDetails(player, 4));
		assertEquals(Payloads.SignDetails.NONE, ServerBooks.takeSignDetails(player, 3));
		ClientPlayNetworking.send(new Payloads.SignDetailsPayload(3, details));
		// Sent again, the details are handed back once for their own slot.
		assertEquals(details, ServerBooks.takeSignDetails(player, 3));
		var clock = Util.timeSource;
		try {
			ClientPlayNetworking.send(new Payloads.SignDetailsPayload(3, details));
			long sent = clock.getAsLong();
			// Moves the clock just past thirty seconds, 30_001_000_000 nanoseconds after sending,
			// so the details have expired.
			Util.timeSource = () -> sent + 30_001_000_000L;
			assertEquals(Payloads.SignDetails.NONE, ServerBooks.takeSignDetails(player, 3));
		} finally {
			Util.timeSource = clock;
		}
	}

	@Test
	void closedStateIsSavedOnlyWithABookAndALibrarianHoldSavesShut() {
		CompoundTag tag = new CompoundTag();
		// A closed state saved without a book loads as open.
		ClosedLecterns.save(new ValueOutput(tag), true, false);
		assertFalse(ClosedLecterns.load(new ValueInput(tag)));
		// savedClosed with its second argument true gives a shut state though the first is false;
		// with both false it stays open.
		ClosedLecterns.save(new ValueOutput(tag), LibrarianLecterns.savedClosed(false, true), true);
		assertTrue(ClosedLecterns.load(new ValueInput(tag)));
		CompoundTag open = new CompoundTag();
		ClosedLecterns.save(new ValueOutput(open), LibrarianLecterns.savedClosed(false, false), true);
		assertFalse(ClosedLecterns.load(new ValueInput(open)));
	}

	@Test
	void contentsRowsLinkToTheirPagesAndKeepTheirText() {
		// The contents rows use dotted leaders; "Title" points at page 9, past the book's three
		// pages.
		String contents = "§*§lContents§r\n\nThe Start ....... 2\nThe End . 3\nTitle ...... 9";
		WrittenBookContent book = written("Player", contents, "§#The Start", "§#The End").get(DataComponents.WRITTEN_BOOK_CONTENT);
		WrittenBookContent linked = ContentsLinks.link(book);
		Component page = linked.pages().getFirst().raw();
		assertEquals(contents, page.getString());
		List<Component> lines = page.getSiblings();
		// Row components sit at siblings 4, 6 and 8, with the heading at 0; the page text as a
		// whole is unchanged.
		assertEquals(new ClickEvent.ChangePage(2), lines.get(4).getStyle().getClickEvent());
		assertEquals(new ClickEvent.ChangePage(3), lines.get(6).getStyle().getClickEvent());
		// Page 9 is past the end, and the heading is no row.
		assertEquals(null, lines.get(8).getStyle().getClickEvent());
		assertEquals(null, lines.get(0).getStyle().getClickEvent());
		// Linking an already linked book, or one with no contents heading, returns the same
		// instance.
		assertSame(linked, ContentsLinks.link(linked));
		WrittenBookContent plain = written("Player", "No contents here ... 2").get(DataComponents.WRITTEN_BOOK_CONTENT);
		assertSame(plain, ContentsLinks.link(plain));
		// targetPage takes the number after a dotted leader when it lies within the page count;
		// text with no leader, even ending in a number, gives 0.
		assertEquals(12, ContentsLinks.targetPage("A long title . 12", 20));
		assertEquals(0, ContentsLinks.targetPage("Contents", 20));
		assertEquals(0, ContentsLinks.targetPage("Chapter 12", 20));
	}
}
