// Stand-in for Mojang's Brigadier library, so that the mod builds and runs here.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.Message;
import com.mojang.brigadier.StringReader;

import java.util.function.Function;

/** An error whose message is made from one value, e.g. a name. */
public class DynamicCommandExceptionType {
	private final Function<Object, Message> function;

	public DynamicCommandExceptionType(Function<Object, Message> function) {
		this.function = function;
	}

	public CommandSyntaxException create(Object arg) {
		return new CommandSyntaxException(function.apply(arg));
	}

	/** The error at the reader's cursor. */
	public CommandSyntaxException createWithContext(StringReader reader, Object arg) {
		return new CommandSyntaxException(function.apply(arg), reader.getString(), reader.getCursor());
	}
}
