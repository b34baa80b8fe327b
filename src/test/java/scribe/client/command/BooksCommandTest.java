/*
 * Tests the /books client commands through the test host: export, import and listing of book
 * files, showing and changing a cover, opening the cover designer, and the reading pose. The
 * refusal tests call the CoverCommand and PoseCommand helpers directly with plain flags and stacks
 * and compare the translation key of the returned message, which pins down the order in which
 * reasons are checked without a running screen. Command replies are compared as whole strings
 * ending in a newline, the form in which the host returns them.
 */
package scribe.client.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import host.Host;
import net.minecraft.client.gui.screens.inventory.BookViewScreen;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import scribe.TestHost;
import scribe.binding.CoverEdit;
import scribe.client.screen.CoverEditScreen;
import scribe.config.ScribeConfig;

class BooksCommandTest {
	/** A book and quill with one page, written through the game's book screen, in hand. */
	private static Host writing(String page) {
		Host host = TestHost.host();
		host.input("close");
		host.input("give writable_book");
		host.input("write " + page);
		return host;
	}

	private static String key(Component text) {
		// Null stays null so assertNull works on refusals; any other message must be a
		// translatable component or the cast throws.
		return text == null ? null : ((net.minecraft.network.chat.contents.TranslatableContents) text.getContents()).getKey();
	}

	@Test
	void exportsImportsAndListsBookFiles() {
		Host host = TestHost.host();
		host.input("give writable_book");
		// A book and quill with no pages is refused before any file is written.
		assertEquals("The book is empty\n", host.input("/books export tale"));
		writing("Once upon a time");
		assertEquals("Exported to tale.json\n", host.input("/books export tale"));
		assertTrue(Files.exists(TestHost.GAME_DIR.resolve("scribe/books/tale.json")));
		// An existing file is only replaced when the trailing true is given.
		assertEquals("tale.json already exists. Run /books export tale true to overwrite it\n", host.input("/books export tale"));
		assertEquals("Exported to tale.json\n", host.input("/books export tale true"));
		assertTrue(host.input("/books list").contains(" - tale.json"));
		assertTrue(host.input("suggest /books import ").contains("tale.json"));
		assertTrue(host.input("/books folder").startsWith("Opened "));

		host.input("give writable_book");
		assertEquals("No saved book called nothing\n", host.input("/books import nothing"));
		// The import fills the book and quill in the main hand, which the next line reads back.
		assertEquals("Imported tale.json (1 pages)\n", host.input("/books import tale"));
		assertEquals("Once upon a time", host.player().getMainHandItem().get(DataComponents.WRITABLE_BOOK_CONTENT).pages().getFirst().raw());
		host.input("give book");
		// A plain book is refused as an import target.
		assertEquals("Hold a book and quill\n", host.input("/books import tale"));
	}

	@Test
	void coverShownChangedAndDesigned() {
		Host host = writing("Hello");
		host.input("sign Tale");
		assertTrue(host.input("/books cover").startsWith("Cover of Tale:\n Title colour: Cover tone\n"));
		assertEquals("Changed Tale: Spine: Gold\n", host.input("/books cover spine gold"));
		assertEquals("Unknown choice: bogus\n", host.input("/books cover spine bogus"));
		// Round corners are refused while the binding is untrimmed; the same rule shows up as
		// corners_need_trim in coverChangesAreRefusedInOrder.
		assertEquals("Corners need a trimmed binding\n", host.input("/books cover corners round"));
		assertTrue(host.input("suggest /books cover spine g").contains("gold"));

		// coverDesigner is read when the edit command runs; the finally block turns it back on for
		// the rest of the test.
		ScribeConfig.get().coverDesigner = false;
		try {
			assertEquals("The cover designer is switched off in Scribe's settings\n", host.input("/books cover edit"));
		} finally {
			ScribeConfig.get().coverDesigner = true;
		}
		assertTrue(host.input("/books cover edit").contains("Opened " + CoverEditScreen.class.getName()));
		// Typing into the designer appends to the title, so Save renames Tale to Tale-2.
		host.input("type -2");
		assertTrue(host.input("click Save").startsWith("Saved the cover of Tale-2"));
		assertEquals("Tale-2", host.player().getMainHandItem().get(DataComponents.WRITTEN_BOOK_CONTENT).title().raw());

		// Another writer's book: only an operator's override opens the designer, under that writer's name.
		ItemStack other = host.player().getMainHandItem().copy();
		other.set(DataComponents.WRITTEN_BOOK_CONTENT, new net.minecraft.world.item.component.WrittenBookContent(
			net.minecraft.server.network.Filterable.passThrough("Theirs"), "Bob", 0, java.util.List.of(), true));
		other.remove(DataComponents.CUSTOM_DATA);
		host.player().setItemInHand(InteractionHand.MAIN_HAND, other);
		assertFalse(host.input("/books cover edit").contains("Opened"));
		assertTrue(host.input("/books cover edit override").contains("Opened " + CoverEditScreen.class.getName()));
		host.input("close");
	}

	@Test
	void coverChangesAreRefusedInOrder() {
		UUID me = UUID.randomUUID();
		ItemStack book = new ItemStack(Items.WRITABLE_BOOK);
		CoverEdit corners = new CoverEdit("corners", "round", "");
		// Each line passes one more check than the line before, so the keys show the order: the
		// first flag, then the second flag, then a book and quill in hand, then the design rules.
		assertEquals("scribe.command.cover.needs_scribe", key(CoverCommand.refusal(false, false, ItemStack.EMPTY, corners, me, "Me")));
		assertEquals("scribe.sign.designs_off", key(CoverCommand.refusal(true, false, ItemStack.EMPTY, corners, me, "Me")));
		assertEquals("scribe.command.cover.hold_book", key(CoverCommand.refusal(true, true, new ItemStack(Items.BOOK), corners, me, "Me")));
		assertEquals("scribe.sign.corners_need_trim", key(CoverCommand.refusal(true, true, book, corners, me, "Me")));
		assertEquals("scribe.sign.metalwork_needs_buckle", key(CoverCommand.refusal(true, true, book, new CoverEdit("metalwork", "stud", ""), me, "Me")));
		// A spine change with everything else in place gives null, meaning the change is allowed.
		assertNull(CoverCommand.refusal(true, true, book, new CoverEdit("spine", "gold", ""), me, "Me"));
		// A signed book is its author's: another player is refused before anything about the design.
		Host host = writing("Mine");
		host.input("sign Mine");
		ItemStack signed = host.player().getMainHandItem();
		// With another player's name the answer is still a refusal, but not the corners one the
		// design would earn, so the author check comes before the design checks.
		assertTrue(CoverCommand.refusal(true, true, signed, corners, me, "Other") != null
			&& !"scribe.sign.corners_need_trim".equals(key(CoverCommand.refusal(true, true, signed, corners, me, "Other"))));
		assertTrue(CoverCommand.editRefusal(true, signed, me, "Other", false) != null);
		// The last argument lifts the author refusal.
		assertNull(CoverCommand.editRefusal(true, signed, me, "Other", true));
		assertEquals("scribe.cover_edit.hold_written", key(CoverCommand.editRefusal(true, book, me, "Me", false)));
	}

	@Test
	void poseStartsTurnsPagesAndStops() {
		Host host = TestHost.host();
		host.input("close");
		host.input("give book");
		assertEquals("Hold a book with writing in it\n", host.input("/books pose"));
		writing("Reading matter");
		assertTrue(host.input("/books pose").endsWith("You are reading. Run /books pose again to stop\n"));
		host.input("join Reader");
		// Within 71 ticks of the pose starting, a second player named Reader is sent
		// scribe:page_turned.
		assertTrue(host.input("tick 71").contains("Reader got scribe:page_turned"));
		assertTrue(host.input("/books pose").endsWith("You stopped reading\n"));
		// Escape ends a pose instead of opening the game menu; without one, the menu opens.
		host.input("/books pose");
		// The first Escape ends the pose; the second finds no pose and opens PauseScreen.
		assertTrue(host.input("key escape").endsWith("[action bar] You stopped reading\n"));
		assertTrue(host.input("key escape").contains("Opened net.minecraft.client.gui.screens.PauseScreen"));
		host.input("close");
	}

	@Test
	void poseIsRefusedByScreenSettingAndHand() {
		// The first flag is the pose setting and the second is whether a book screen is open: an
		// open screen is reported before the setting, and the setting before a missing hand.
		assertEquals("scribe.command.pose.close_book", key(PoseCommand.refusal(false, true, null)));
		assertEquals("scribe.command.pose.setting_off", key(PoseCommand.refusal(false, false, InteractionHand.MAIN_HAND)));
		assertEquals("scribe.command.pose.hold_book", key(PoseCommand.refusal(true, false, null)));
		assertNull(PoseCommand.refusal(true, false, InteractionHand.OFF_HAND));
		assertTrue(PoseCommand.isBookScreen(net.minecraft.client.gui.screens.inventory.LecternScreen.class));
		assertTrue(PoseCommand.isBookScreen(BookViewScreen.class));
		ItemStack written = new ItemStack(Items.WRITABLE_BOOK);
		// hand prefers the main hand when both hands hold a book and quill, and a plain book
		// counts as no book at all.
		assertNull(PoseCommand.hand(new ItemStack(Items.BOOK), ItemStack.EMPTY));
		assertEquals(InteractionHand.MAIN_HAND, PoseCommand.hand(written, written));
		assertEquals(InteractionHand.OFF_HAND, PoseCommand.hand(ItemStack.EMPTY, written));
	}
}
