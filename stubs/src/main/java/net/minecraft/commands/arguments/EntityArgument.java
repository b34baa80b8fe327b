// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.commands.arguments;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/** Players by name or by the selectors @s (the sender), @p (the nearest: the sender here) and @a (all). */
public final class EntityArgument implements ArgumentType<String> {
	private static final SimpleCommandExceptionType NO_PLAYERS_FOUND = new SimpleCommandExceptionType(Component.translatable("argument.entity.notfound.player"));
	private static final SimpleCommandExceptionType ONLY_ONE = new SimpleCommandExceptionType(Component.translatable("argument.player.toomany"));

	private final boolean single;

	private EntityArgument(boolean single) {
		this.single = single;
	}

	public static EntityArgument player() {
		return new EntityArgument(true);
	}

	public static EntityArgument players() {
		return new EntityArgument(false);
	}

	public static ServerPlayer getPlayer(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
		Collection<ServerPlayer> players = getPlayers(context, name);
		if (players.size() > 1) {
			throw ONLY_ONE.create();
		}
		return players.iterator().next();
	}

	public static Collection<ServerPlayer> getPlayers(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
		String selector = context.getArgument(name, String.class);
		CommandSourceStack source = context.getSource();
		List<ServerPlayer> found = new ArrayList<>();
		for (ServerPlayer player : source.getServer().getPlayers()) {
			boolean self = player == source.getPlayer();
			// Only @a, @s and @p count as selectors; any other token, @e, @r or a selector with
			// [...] arguments included, is taken as a player name and must match exactly, case
			// included, unlike the game, whose selector parser handles those.
			if (selector.equals("@a") || (selector.equals("@s") || selector.equals("@p")) && self
					|| player.getGameProfile().name().equals(selector)) {
				found.add(player);
			}
		}
		if (found.isEmpty()) {
			throw NO_PLAYERS_FOUND.create();
		}
		return found;
	}

	@Override
	public String parse(StringReader reader) throws CommandSyntaxException {
		int start = reader.getCursor();
		while (reader.canRead() && reader.peek() != ' ') {
			reader.skip();
		}
		String selector = reader.getString().substring(start, reader.getCursor());
		if (single && selector.equals("@a")) {
			reader.setCursor(start);
			throw ONLY_ONE.createWithContext(reader);
		}
		return selector;
	}
}
