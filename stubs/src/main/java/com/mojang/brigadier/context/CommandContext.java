// Stand-in for Mojang's Brigadier library, so that the mod builds and runs here.
package com.mojang.brigadier.context;

import com.mojang.brigadier.Command;

import java.util.LinkedHashMap;
import java.util.Map;

/** What a command runs with: its source, the input and the arguments parsed so far. */
public class CommandContext<S> {
	private final S source;
	private final String input;
	private final Map<String, Object> arguments;
	private final Command<S> command;

	public CommandContext(S source, String input, Map<String, Object> arguments, Command<S> command) {
		this.source = source;
		this.input = input;
		this.arguments = new LinkedHashMap<>(arguments);
		this.command = command;
	}

	public S getSource() {
		return source;
	}

	public String getInput() {
		return input;
	}

	/** The command of the last node parsed, or null when the input stops at a node without one. */
	public Command<S> getCommand() {
		return command;
	}

	/**
	 * The value of a parsed argument.
	 *
	 * @throws IllegalArgumentException when no argument of that name was parsed, or it is not a
	 *         {@code type}
	 */
	public <V> V getArgument(String name, Class<V> type) {
		Object value = arguments.get(name);
		if (value == null) throw new IllegalArgumentException("No argument named '" + name + "' was parsed");
		Class<?> boxed = type.isPrimitive() ? box(type) : type;
		if (!boxed.isInstance(value)) throw new IllegalArgumentException("Argument '" + name + "' is a " + value.getClass().getSimpleName() + ", not a " + type.getSimpleName());
		@SuppressWarnings("unchecked")
		V result = (V) value;
		return result;
	}

	private static Class<?> box(Class<?> type) {
		if (type == int.class) return Integer.class;
		if (type == float.class) return Float.class;
		if (type == boolean.class) return Boolean.class;
		if (type == double.class) return Double.class;
		if (type == long.class) return Long.class;
		return type;
	}
}
