// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import net.minecraft.resources.Identifier;

/** An id, `namespace:path` or a bare path in the default namespace. */
public final class IdentifierArgument implements ArgumentType<Identifier> {
	private static final SimpleCommandExceptionType INVALID = new SimpleCommandExceptionType(new LiteralMessage("Invalid ID"));

	private IdentifierArgument() {
	}

	public static IdentifierArgument id() {
		return new IdentifierArgument();
	}

	public static Identifier getId(CommandContext<?> context, String name) {
		return context.getArgument(name, Identifier.class);
	}

	@Override
	public Identifier parse(StringReader reader) throws CommandSyntaxException {
		int start = reader.getCursor();
		// This reads up to the next space, while the game stops at the first character not allowed
		// in an id.
		while (reader.canRead() && reader.peek() != ' ') {
			reader.skip();
		}
		Identifier id = Identifier.tryParse(reader.getString().substring(start, reader.getCursor()));
		if (id == null) {
			reader.setCursor(start);
			throw INVALID.createWithContext(reader);
		}
		return id;
	}
}
