/*
 * Picks the item model id for book stacks. When icons are enabled in the config and ScribePack
 * reports itself selected, any of the four vanilla book items uses its own ITEM_MODEL component if
 * present. Every other case returns the given named id unchanged.
 */
package scribe.client.compat;

import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.jspecify.annotations.Nullable;

import scribe.client.ScribePack;
import scribe.config.ScribeConfig;

public final class BookIcons {

	private BookIcons() {
	}

	public static @Nullable Identifier model(final ItemStack stack, final @Nullable Identifier named) {
		return model(stack, named, ScribeConfig.get().iconsShown() && ScribePack.selected());
	}

	/**
	 * Takes the icon switch as a parameter, so the choice can be made without reading the config
	 * or the pack state.
	 */
	public static @Nullable Identifier model(
			final ItemStack stack,
			final @Nullable Identifier named,
			final boolean iconsShown
	) {
		if (iconsShown && isScribeBook(stack)) {
			final Identifier own = stack.get(DataComponents.ITEM_MODEL);
			return own != null ? own : named;
		}
		return named;
	}

	/**
	 * Empty stacks are ruled out first; after that, only the four vanilla book items qualify.
	 */
	public static boolean isScribeBook(final ItemStack stack) {
		return !stack.isEmpty()
				&& (stack.is(Items.BOOK)
				|| stack.is(Items.WRITABLE_BOOK)
				|| stack.is(Items.WRITTEN_BOOK)
				|| stack.is(Items.ENCHANTED_BOOK));
	}
}
