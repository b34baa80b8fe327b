/*
 * Plans a title and subtitle in the book editor, then signs under a changed author, and checks the
 * held item's tooltip lines, formatting codes included, at each stage.
 */
package scribe.client;

import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Host;

import org.junit.jupiter.api.Test;

import scribe.TestHost;

class BookTooltipsTest {
	/**
	 * Closes any screen and waits two ticks before the shared reset, so a book use still pending
	 * from an earlier test cannot swallow this test's first use.
	 */
	private static Host emptyHanded() {
		Host host = TestHost.host();
		host.input("close");
		// A book put down shortly before blocks the next use for a tick.
		host.input("tick 2");
		TestHost.emptyHanded();
		return host;
	}

	@Test
	void plannedDetailsThenTheSignedBookShowTheirLines() {
		Host host = emptyHanded();
		host.input("give minecraft:writable_book");
		host.input("write Hello there");
		host.input("smith minecraft:leather @0 minecraft:red_dye");
		host.input("use");
		String opened = host.input("screen");
		// Using the strapped book and quill must open the mod's editor rather than the game's book
		// screen.
		assertTrue(opened.startsWith("Screen scribe.client.screen.BookEditorScreen"), opened);
		host.input("click Sign");
		host.input("type Planned Title");
		host.input("key tab");
		host.input("type A subtitle");
		host.input("click Save details");
		host.input("close");
		String planned = host.input("hand");
		assertTrue(planned.contains("    Book and Quill\n    §r§7Planned Title\n    §r§8§oA subtitle\n    §r§8Not signed\n    §r§71 page\n"
			+ "    §r§7Binding:\n    §r§7 Red strap\n"), planned);

		host.input("use");
		host.input("click Sign");
		host.input("key tab");
		host.input("key tab");
		// The author field starts with the player's name, so one backspace per character clears it
		// before the new name is typed.
		for (int i = 0; i < "Player".length(); i++) {
			host.input("key backspace");
		}
		host.input("type Quill Smith");
		host.input("click Sign and Close");
		host.input("/books cover title black");
		String signed = host.input("hand");
		// Once signed, the book lists its author and generation in place of the unsigned line,
		// while the binding lines stay the same.
		assertTrue(signed.contains("    §r§8Planned Title\n    §r§7§oA subtitle\n    §r§7by §r§7§oQuill Smith\n    §r§7Original\n    §r§71 page\n"
			+ "    §r§7Binding:\n    §r§7 Red strap\n"), signed);
	}
}
