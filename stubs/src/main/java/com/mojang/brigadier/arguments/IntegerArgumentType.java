// Stand-in for Mojang's Brigadier library, so that the mod builds and runs here.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;

/** A whole number from {@code min} to {@code max}, both included. */
public final class IntegerArgumentType implements ArgumentType<Integer> {
	private static final DynamicCommandExceptionType OUT_OF_RANGE = new DynamicCommandExceptionType(text -> new LiteralMessage("Integer " + text));

	private final int min;
	private final int max;

	private IntegerArgumentType(int min, int max) {
		this.min = min;
		this.max = max;
	}

	public static IntegerArgumentType integer(int min, int max) {
		return new IntegerArgumentType(min, max);
	}

	public static int getInteger(CommandContext<?> context, String name) {
		return context.getArgument(name, Integer.class);
	}

	@Override
	public Integer parse(StringReader reader) throws CommandSyntaxException {
		int start = reader.getCursor();
		int value = reader.readInt();
		if (value < min || value > max) {
			reader.setCursor(start);
			throw OUT_OF_RANGE.createWithContext(reader, (value < min ? "must be at least " + min : "must be at most " + max) + ", found " + value);
		}
		return value;
	}
}
