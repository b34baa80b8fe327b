// Stand-in for Mojang's Brigadier library, so that the mod builds and runs here.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.Message;
import com.mojang.brigadier.StringReader;

/** An error with a fixed message. */
public class SimpleCommandExceptionType {
	private final Message message;

	public SimpleCommandExceptionType(Message message) {
		this.message = message;
	}

	public CommandSyntaxException create() {
		return new CommandSyntaxException(message);
	}

	/** The error at the reader's cursor. */
	public CommandSyntaxException createWithContext(StringReader reader) {
		return new CommandSyntaxException(message, reader.getString(), reader.getCursor());
	}
}
