// Stand-in for Mojang's Brigadier library, so that the mod builds and runs here.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;

/** A number from {@code min} to {@code max}, both included. */
public final class FloatArgumentType implements ArgumentType<Float> {
	private static final DynamicCommandExceptionType OUT_OF_RANGE = new DynamicCommandExceptionType(text -> new LiteralMessage("Float " + text));

	private final float min;
	private final float max;

	private FloatArgumentType(float min, float max) {
		this.min = min;
		this.max = max;
	}

	public static FloatArgumentType floatArg(float min, float max) {
		return new FloatArgumentType(min, max);
	}

	public static float getFloat(CommandContext<?> context, String name) {
		return context.getArgument(name, Float.class);
	}

	@Override
	public Float parse(StringReader reader) throws CommandSyntaxException {
		int start = reader.getCursor();
		float value = reader.readFloat();
		if (value < min || value > max) {
			reader.setCursor(start);
			// One exception type covers both bounds here, where Brigadier has separate ones,
			// worded "Float must not be less than" and "Float must not be more than" the bound.
			throw OUT_OF_RANGE.createWithContext(reader, (value < min ? "must be at least " + min : "must be at most " + max) + ", found " + value);
		}
		return value;
	}
}
