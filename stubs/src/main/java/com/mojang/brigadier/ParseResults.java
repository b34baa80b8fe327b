// Stand-in for Mojang's Brigadier library, so that the mod builds and runs here.
package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;

import java.util.List;
import java.util.Map;

/**
 * A parsed command line, ready to run or to complete: the context it would run with, where the
 * parse stopped, and the error that stopped it, if any.
 */
public final class ParseResults<S> {
	/** A place the parse reached: the children of {@code node} may start at {@code start}. */
	record Place<S>(CommandNode<S> node, int start, Map<String, Object> arguments) {
	}

	private final CommandContext<S> context;
	private final StringReader reader;
	private final CommandSyntaxException error;
	final List<Place<S>> places;

	ParseResults(CommandContext<S> context, StringReader reader, CommandSyntaxException error, List<Place<S>> places) {
		this.context = context;
		this.reader = reader;
		this.error = error;
		this.places = places;
	}

	public CommandContext<S> getContext() {
		return context;
	}

	/** The input, with the cursor where the parse stopped. */
	public StringReader getReader() {
		return reader;
	}

	/** Why the input does not parse, or null when it does. */
	public CommandSyntaxException getError() {
		return error;
	}
}
