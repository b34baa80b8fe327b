// Stand-in for Mojang's Brigadier library, so that the mod builds and runs here.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.tree.CommandNode;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/** Builds a node of the command tree; each call returns this builder, typed as itself. */
public abstract class ArgumentBuilder<S, T extends ArgumentBuilder<S, T>> {
	private final List<ArgumentBuilder<S, ?>> children = new ArrayList<>();
	private Command<S> command;
	private Predicate<S> requirement = source -> true;

	protected abstract T getThis();

	/** Adds a node that may follow this one. */
	public T then(ArgumentBuilder<S, ?> child) {
		children.add(child);
		return getThis();
	}

	/** Runs the command when the input ends at this node. */
	public T executes(Command<S> command) {
		this.command = command;
		return getThis();
	}

	/** Only sources that pass the test can use this node and the ones after it. */
	public T requires(Predicate<S> requirement) {
		this.requirement = requirement;
		return getThis();
	}

	public Command<S> getCommand() {
		return command;
	}

	public Predicate<S> getRequirement() {
		return requirement;
	}

	public abstract CommandNode<S> build();

	/** Builds the children into the node. */
	protected <N extends CommandNode<S>> N withChildren(N node) {
		for (ArgumentBuilder<S, ?> child : children) node.addChild(child.build());
		return node;
	}
}
