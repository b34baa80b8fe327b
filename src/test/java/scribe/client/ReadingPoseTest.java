/*
 * Checks the reading animations the client draws from server payloads: another player's tilted
 * head, raised arms and turning book, a librarian holding its book, a lectern book opening and
 * turning its leaves, and the first-person hands lowering while reading. Each payload is sent to
 * the host player, then ticks are advanced before the host's render dump is read.
 */
package scribe.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Host;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

import scribe.TestHost;
import scribe.network.LibrarianReadingPayload;
import scribe.network.Payloads;

class ReadingPoseTest {
	/** A payload from the server to the in-process client, as the host delivers it. */
	private static void toClient(Host host, net.minecraft.network.protocol.common.custom.CustomPacketPayload payload) {
		// Sends to the host player's connection, so the in-process client receives the payload as
		// it would any play payload from the server.
		ServerPlayNetworking.send(host.player(), payload);
	}

	@Test
	void anotherReaderTiltsAndRaisesTheBookAndTurnsItsLeaves() {
		Host host = TestHost.host();
		// A second player joins so the client draws a reader other than itself.
		host.input("join Reader");
		ServerPlayer reader = host.players().stream().filter(p -> p.getPlainTextName().equals("Reader")).findFirst().orElseThrow();
		reader.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.WRITTEN_BOOK));
		String render = "render entity " + reader.getId();
		// Before any payload the reader holds the book, but the reading flag is still 0.
		assertTrue(host.input(render).contains("scribe:reading = 0"));

		// Reading on starts the pose, and twelve ticks let it finish, so the head pitch, the model
		// arm angles and the fully open book all sit at their end values.
		toClient(host, new Payloads.ReadingState(reader.getId(), true, false));
		host.input("tick 12");
		String reading = host.input(render);
		assertTrue(reading.startsWith("Head pitch 20.0 yaw 0.0\nArms EMPTY EMPTY; hands 0 minecraft:air / 0 minecraft:air\n"
			+ "Model arms: right -1.10 0.20, left -1.10 -0.20\n") && reading.contains("scribe:reading = 1")
			&& reading.contains("pageFlip1=0.099999994, pageFlip2=0.90000004, open=0.8], open=1.0]"), reading);

		// A page turn starts a leaf flip, so two ticks later the flip values no longer match the
		// resting ones.
		toClient(host, new Payloads.PageTurned(reader.getId(), 2));
		host.input("tick 2");
		assertTrue(!host.input(render).contains("pageFlip1=0.099999994, pageFlip2=0.90000004"));

		// Reading off brings the head pitch and the flag back to 0 after the same twelve ticks.
		toClient(host, new Payloads.ReadingState(reader.getId(), false, false));
		host.input("tick 12");
		String done = host.input(render);
		assertTrue(done.startsWith("Head pitch 0.0") && done.contains("scribe:reading = 0"), done);
	}

	@Test
	void aLibrarianHoldsItsBookWhileItReads() {
		Host host = TestHost.host();
		// A fresh villager is added to the server level, and discarded in finally so it does not
		// linger into later tests.
		Villager librarian = new Villager(host.player().level());
		host.player().level().addFreshEntity(librarian);
		try {
			ItemStack book = new ItemStack(Items.WRITTEN_BOOK);
			// The payload carries the entity id, the reading flag and the book stack; with the
			// flag on, twelve ticks later the render state holds the book as Held and fully open.
			toClient(host, new LibrarianReadingPayload(librarian.getId(), true, book));
			host.input("tick 12");
			String reading = host.input("render entity " + librarian.getId());
			assertTrue(reading.startsWith("Head pitch 20.0") && reading.contains("scribe:librarian_book = Held[") && reading.contains("open=1.0]"), reading);

			toClient(host, new LibrarianReadingPayload(librarian.getId(), false, book));
			host.input("tick 12");
			// With the flag off, the render state's book is null again.
			assertTrue(host.input("render entity " + librarian.getId()).contains("scribe:librarian_book = null"));
		} finally {
			librarian.discard();
		}
	}

	@Test
	void aLecternBookOpensAndTurnsTheLeavesTheServerTellsOf() {
		Host host = TestHost.host();
		host.input("close");
		host.input("tick 2");
		// Slots 0 to 40 cover the hotbar, the main inventory, the armor and the offhand.
		for (int slot = 0; slot <= 40; slot++) {
			host.player().getInventory().setItem(slot, ItemStack.EMPTY);
		}
		BlockPos at = host.player().blockPosition().offset(1, 0, 0);
		host.input("lectern close");
		// Whatever stands one block east is broken, so the lectern placed next holds this
		// four-page book.
		host.input("break " + at.getX() + " " + at.getY() + " " + at.getZ());
		host.input("give minecraft:writable_book");
		for (String page : new String[] {"One", "Two", "Three", "Four"}) {
			host.input("write " + page);
		}
		host.input("sign Tale");
		host.input("lectern");
		String render = "render " + at.getX() + " " + at.getY() + " " + at.getZ();
		String closed = host.input(render);
		// Just after placing, the lectern book is shut and no leaf is turning.
		assertTrue(closed.contains("scribe:lectern_book = Moment[open=0.0, state=null]"), closed);
		host.input("lectern");
		String opened = host.input("lectern 4");
		// Twenty ticks give the book time to reach fully open.
		host.input("tick 20");
		opened += host.input(render);
		assertTrue(opened.contains("scribe:lectern_book = Moment[open=1.0, state=null]"), opened);

		// The server's leaves-turned payload for this position starts a turn one tick later, which
		// shows as a non-null state.
		toClient(host, new Payloads.LecternLeavesTurned(at, 2));
		host.input("tick 1");
		String turning = host.input(render);
		assertTrue(turning.contains("scribe:lectern_book = Moment[open=1.0, state=State["), turning);

		// Without shared pages, the page-turn sound the lectern makes turns a leaf.
		host.input("tick 40");
		// The forty ticks before this let the earlier turn finish; with bookmarks off, the
		// lectern's own page-turn sound, caught by the level event hook, is what turns a leaf.
		scribe.config.ScribeConfig.get().lecternBookmarks = false;
		try {
			host.input("tick 1");
			assertTrue(host.input(render).contains("scribe:lectern_book = Moment[open=1.0, state=null]"));
			// Moving to page 2 makes the lectern sound, and one tick later a leaf is turning.
			host.input("lectern 2");
			host.input("tick 1");
			String sounded = host.input(render);
			assertTrue(sounded.contains("scribe:lectern_book = Moment[open=1.0, state=State["), sounded);
		} finally {
			// The config field is restored even if an assertion fails, so later tests keep shared
			// pages.
			scribe.config.ScribeConfig.get().lecternBookmarks = true;
		}
		host.input("lectern close");
	}

	@Test
	void readingInFirstPersonLowersTheHands() {
		Host host = TestHost.emptyHanded();
		host.player().getInventory().setItem(0, new ItemStack(Items.WRITABLE_BOOK));
		host.input("write Hi");
		// The pose command toggles reading; three ticks in, both first-person hands sit at 0 and
		// one model is drawn after them.
		assertTrue(host.input("/books pose").contains("You are reading"));
		host.input("tick 3");
		assertEquals("Hands at 0.00 (main) and 0.00 (off); 1 models drawn after them", host.input("render hands").strip());
		host.input("/books pose");
		// Toggled off, fifteen ticks bring both hands back to 1, with nothing drawn after them.
		host.input("tick 15");
		assertEquals("Hands at 1.00 (main) and 1.00 (off); 0 models drawn after them", host.input("render hands").strip());
	}
}
