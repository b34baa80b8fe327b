// Stand-in for Mojang's Brigadier library, so that the mod builds and runs here.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

/**
 * Holds the command tree, and parses, runs and completes command lines (without the leading
 * slash) for a source. Nodes whose requirement the source fails are left out, as if absent.
 */
public class CommandDispatcher<S> {
	private static final SimpleCommandExceptionType UNKNOWN_COMMAND = new SimpleCommandExceptionType(new LiteralMessage("Unknown command"));
	private static final SimpleCommandExceptionType INCORRECT_ARGUMENT = new SimpleCommandExceptionType(new LiteralMessage("Incorrect argument for command"));
	private static final SimpleCommandExceptionType INCOMPLETE = new SimpleCommandExceptionType(new LiteralMessage("Unknown or incomplete command"));
	private static final SimpleCommandExceptionType NO_SPACE = new SimpleCommandExceptionType(new LiteralMessage("Expected a space to end the argument"));

	private final RootCommandNode<S> root = new RootCommandNode<>();

	/** One way through the tree: the context it ends with, where it stopped and why. */
	private record Branch<S>(CommandContext<S> context, StringReader reader, CommandSyntaxException error) {
	}

	public RootCommandNode<S> getRoot() {
		return root;
	}

	/** Adds a command; one whose name is already there is merged into it. */
	public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
		root.addChild(command.build());
		return (LiteralCommandNode<S>) root.getChild(command.getLiteral());
	}

	public int execute(String input, S source) throws CommandSyntaxException {
		return execute(parse(input, source));
	}

	/**
	 * Runs the parsed command and gives back its result.
	 *
	 * @throws CommandSyntaxException when the input does not parse, stops at a node with nothing to
	 *         run, or the command throws one
	 */
	public int execute(ParseResults<S> parse) throws CommandSyntaxException {
		if (parse.getError() != null) throw parse.getError();
		Command<S> command = parse.getContext().getCommand();
		if (command == null) throw INCOMPLETE.createWithContext(parse.getReader());
		return command.run(parse.getContext());
	}

	public ParseResults<S> parse(String input, S source) {
		List<ParseResults.Place<S>> places = new ArrayList<>();
		Branch<S> branch = parse(root, new StringReader(input), new LinkedHashMap<>(), null, source, places);
		return new ParseResults<>(branch.context(), branch.reader(), branch.error(), places);
	}

	/** Parses the children of {@code node} from the reader's cursor on; the first way that reads the whole input wins. */
	private Branch<S> parse(CommandNode<S> node, StringReader reader, Map<String, Object> arguments, Command<S> command, S source, List<ParseResults.Place<S>> places) {
		places.add(new ParseResults.Place<>(node, reader.getCursor(), arguments));
		String input = reader.getString();
		if (!reader.canRead()) return new Branch<>(new CommandContext<>(source, input, arguments, command), reader, null);

		Branch<S> best = null;
		for (CommandNode<S> child : candidates(node, reader, source)) {
			StringReader next = new StringReader(reader);
			Map<String, Object> values = new LinkedHashMap<>(arguments);
			try {
				if (child instanceof ArgumentCommandNode<S, ?> argument) {
					values.put(argument.getName(), argument.getType().parse(next));
				} else {
					next.setCursor(reader.getCursor() + child.getName().length());
				}
				if (next.canRead() && next.peek() != ' ') throw NO_SPACE.createWithContext(next);
			} catch (CommandSyntaxException e) {
				best = better(best, new Branch<>(new CommandContext<>(source, input, arguments, command), reader, e));
				continue;
			}
			Branch<S> branch;
			if (next.canRead()) {
				next.skip();
				branch = parse(child, next, values, child.getCommand(), source, places);
			} else {
				branch = new Branch<>(new CommandContext<>(source, input, values, child.getCommand()), next, null);
			}
			if (branch.error() == null) return branch;
			best = better(best, branch);
		}
		if (best == null) {
			SimpleCommandExceptionType type = node == root ? UNKNOWN_COMMAND : INCORRECT_ARGUMENT;
			best = new Branch<>(new CommandContext<>(source, input, arguments, command), reader, type.createWithContext(reader));
		}
		return best;
	}

	/** The children to try at the cursor: a literal that matches the next word, else the usable arguments. */
	private List<CommandNode<S>> candidates(CommandNode<S> node, StringReader reader, S source) {
		if (reader.peek() == ' ') return List.of();
		String rest = reader.getRemaining();
		String word = rest.indexOf(' ') < 0 ? rest : rest.substring(0, rest.indexOf(' '));
		List<CommandNode<S>> arguments = new ArrayList<>();
		for (CommandNode<S> child : node.getChildren()) {
			if (!child.canUse(source)) continue;
			if (child instanceof LiteralCommandNode<S> literal) {
				if (literal.getLiteral().equals(word)) return List.of(child);
			} else {
				arguments.add(child);
			}
		}
		return arguments;
	}

	/** Of two failed branches, the one that got further. */
	private static <S> Branch<S> better(Branch<S> best, Branch<S> other) {
		return best == null || other.reader().getCursor() > best.reader().getCursor() ? other : best;
	}

	/**
	 * Completions for the end of the parsed input: what may follow the furthest place the parse
	 * reached, filtered by what has been typed since.
	 */
	public CompletableFuture<Suggestions> getCompletionSuggestions(ParseResults<S> parse) {
		CommandContext<S> parsed = parse.getContext();
		String input = parsed.getInput();
		int start = 0;
		for (ParseResults.Place<S> place : parse.places) start = Math.max(start, place.start());
		List<CompletableFuture<Suggestions>> futures = new ArrayList<>();
		for (ParseResults.Place<S> place : parse.places) {
			if (place.start() != start) continue;
			CommandContext<S> context = new CommandContext<>(parsed.getSource(), input, place.arguments(), place.node().getCommand());
			for (CommandNode<S> child : place.node().getChildren()) {
				if (!child.canUse(parsed.getSource())) continue;
				SuggestionsBuilder builder = new SuggestionsBuilder(input, start);
				if (child instanceof LiteralCommandNode<S> literal) {
					if (literal.getLiteral().toLowerCase().startsWith(builder.getRemainingLowerCase())) builder.suggest(literal.getLiteral());
					futures.add(builder.buildFuture());
				} else if (child instanceof ArgumentCommandNode<S, ?> argument) {
					try {
						futures.add(argument.getCustomSuggestions() != null
								? argument.getCustomSuggestions().getSuggestions(context, builder)
								: argument.getType().listSuggestions(context, builder));
					} catch (CommandSyntaxException e) {
						// A provider that cannot suggest here adds nothing.
					}
				}
			}
		}
		return CompletableFuture.allOf(futures.toArray(CompletableFuture[]::new))
				.thenApply(done -> Suggestions.merge(futures.stream().map(CompletableFuture::join).toList()));
	}
}
