// Stand-in for Mojang's Brigadier library, so that the mod builds and runs here.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.Message;

/**
 * A command that could not be parsed or that refused to run. {@link #getMessage()} is the message
 * text, followed by where in the input it went wrong when that is known.
 */
public class CommandSyntaxException extends Exception {
	private final Message message;
	private final String input;
	private final int cursor;

	public CommandSyntaxException(Message message) {
		this(message, null, -1);
	}

	public CommandSyntaxException(Message message, String input, int cursor) {
		super(null, null, true, true);
		this.message = message;
		this.input = input;
		this.cursor = cursor;
	}

	/** The message as given, e.g. a Component with its style. */
	public Message getRawMessage() {
		return message;
	}

	/** The input the error is in, or null when it came from a command rather than the parser. */
	public String getInput() {
		return input;
	}

	/** Where in the input, or -1. */
	public int getCursor() {
		return cursor;
	}

	@Override
	public String getMessage() {
		String text = message.getString();
		if (input == null || cursor < 0) return text;
		int at = Math.min(cursor, input.length());
		// Up to ten characters before the place, as the game shows them.
		String before = input.substring(Math.max(0, at - 10), at);
		return text + " at position " + at + ": " + (at > 10 ? "..." : "") + before + "<--[HERE]";
	}
}
