// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.network.chat;

/** What clicking a piece of text does. */
public interface ClickEvent {
	/** Turns a book to a page, counted from 1. */
	record ChangePage(int page) implements ClickEvent {
	}

	/** Runs a command as the player. */
	record RunCommand(String command) implements ClickEvent {
	}

	/** Puts a command into the chat box. */
	record SuggestCommand(String command) implements ClickEvent {
	}

	/** Copies the text to the clipboard. */
	record CopyToClipboard(String value) implements ClickEvent {
	}
}
