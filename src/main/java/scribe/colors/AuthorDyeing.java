package scribe.colors;

import java.util.Optional;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.DyeRecipe;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;

import scribe.RealAuthor;
import scribe.config.ScribeConfig;

/** Author only gating for dyeing and washing a claimed book. */
public final class AuthorDyeing {

	private AuthorDyeing() {
	}

	public static Component onlyAuthorDyes() {
		return Component.translatableWithFallback("scribe.author.only_dye", "Only the author can dye this book");
	}

	public static Component onlyAuthorWashes() {
		return Component.translatableWithFallback("scribe.author.only_wash", "Only the author can wash this book");
	}

	/**
	 * Whether this is a dye recipe whose result is a book with an author guarding its color.
	 */
	static boolean dyesWrittenBook(Recipe<?> recipe, ItemStack result) {
		return recipe instanceof DyeRecipe && RealAuthor.guardsColor(result);
	}

	/**
	 * Empties a dye recipe's result when it is a book and book dyeing is off, or when it dyes a
	 * guarded book the player may not recolor, in which case the player is told so.
	 */
	public static ItemStack craftedBy(Recipe<?> recipe, ItemStack result, Player player) {
		// The book switch is checked first, so with book dyeing off the result is emptied without
		// the author message.
		if (!result.isEmpty() && recipe instanceof DyeRecipe && BookDyeing.isBook(result) && !BookDyeing.books(player.level())) {
			return ItemStack.EMPTY;
		}
		// A guarded book the player may not recolor yields nothing, and the player sees why in the
		// overlay.
		if (!result.isEmpty() && dyesWrittenBook(recipe, result) && !RealAuthor.mayRecolor(result, player)) {
			player.sendOverlayMessage(onlyAuthorDyes());
			return ItemStack.EMPTY;
		}
		return result;
	}

	/**
	 * Drops a dye recipe for a crafter when any input has an author, or is a book while book
	 * dyeing is off. A crafter has no player to check the author against.
	 */
	public static Optional<RecipeHolder<CraftingRecipe>> forCrafter(Optional<RecipeHolder<CraftingRecipe>> recipe, CraftingInput input) {
		if (!recipe.isEmpty() && recipe.get().value() instanceof DyeRecipe) {
			for (ItemStack held : input.items()) {
				// Since && binds tighter than ||, an authored input always drops the recipe, and a
				// book drops it only while book dyeing is off. No level is passed here, so the
				// server config is read directly.
				if (RealAuthor.hasAuthor(held) || BookDyeing.isBook(held) && !ScribeConfig.get().bookDyeingOn()) {
					return Optional.empty();
				}
			}
		}
		return recipe;
	}

	/**
	 * The author gate on washing the dye off an item. Washing changes the item like dyeing it, so
	 * a non-author gets the same refusal.
	 * {@code null} hands the click back to the wash.
	 */
	public static @Nullable InteractionResult wash(Level level, Player player, ItemStack stack) {
		// With book dyeing off, the wash on a dyed book is skipped and the click goes on as if the
		// hand were empty.
		if (stack.has(DataComponents.DYED_COLOR) && BookDyeing.isBook(stack) && !BookDyeing.books(level)) {
			return InteractionResult.TRY_WITH_EMPTY_HAND;
		}
		if (stack.has(DataComponents.DYED_COLOR) && !RealAuthor.mayRecolor(stack, player)) {
			// The message goes out from the server only, so it shows once, while both sides return
			// CONSUME and agree on the outcome.
			if (!level.isClientSide()) {
				player.sendOverlayMessage(onlyAuthorWashes());
			}

			return InteractionResult.CONSUME;
		}

		// No objection here, so the normal wash goes ahead.
		return null;
	}
}
