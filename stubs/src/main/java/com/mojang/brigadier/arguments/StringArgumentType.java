// Stand-in for Mojang's Brigadier library, so that the mod builds and runs here.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** A string argument: one word, a word or a quoted string, or the rest of the line. */
public final class StringArgumentType implements ArgumentType<String> {
	private enum Kind { WORD, QUOTABLE, GREEDY }

	private final Kind kind;

	private StringArgumentType(Kind kind) {
		this.kind = kind;
	}

	/** Letters, digits and {@code _ - . +} only. */
	public static StringArgumentType word() {
		return new StringArgumentType(Kind.WORD);
	}

	/** A word, or anything in quotes. */
	public static StringArgumentType string() {
		return new StringArgumentType(Kind.QUOTABLE);
	}

	/** Everything to the end of the line. */
	public static StringArgumentType greedyString() {
		return new StringArgumentType(Kind.GREEDY);
	}

	public static String getString(CommandContext<?> context, String name) {
		return context.getArgument(name, String.class);
	}

	/** The string as it must be typed for {@link #string()} to read it back. */
	public static String escapeIfRequired(String input) {
		for (int i = 0; i < input.length(); i++) {
			if (!StringReader.isAllowedInUnquotedString(input.charAt(i))) {
				return '"' + input.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
			}
		}
		return input;
	}

	@Override
	public String parse(StringReader reader) throws CommandSyntaxException {
		return switch (kind) {
			case WORD -> reader.readUnquotedString();
			case QUOTABLE -> reader.readString();
			case GREEDY -> {
				String rest = reader.getRemaining();
				reader.setCursor(reader.getTotalLength());
				yield rest;
			}
		};
	}
}
