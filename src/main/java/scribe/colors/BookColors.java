package scribe.colors;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.DyedItemColor;

/**
 * Reads the color a book is drawn in.
 *
 * <p>An undyed book has no {@code DYED_COLOR} at all and falls back to {@link #DEFAULT}.
 */
public final class BookColors {

	/** The color an undyed book is drawn in. */
	public static final int DEFAULT = 0xFFA06540;

	private BookColors() {
	}

	/** The color {@code stack} is drawn in, defaulting to {@link #DEFAULT} when undyed. */
	public static int of(ItemStack stack) {
		// DEFAULT carries alpha FF, so an undyed book is drawn fully opaque.
		return DyedItemColor.getOrDefault(stack, DEFAULT);
	}

	/**
	 * The color stamped on {@code stack}, or zero when it carries none.
	 */
	public static int dyedOrZero(ItemStack stack) {
		// An undyed stack and a stack dyed with rgb zero both come back as zero.
		return stack.has(DataComponents.DYED_COLOR) ? DyedItemColor.getOrDefault(stack, 0) : 0;
	}
}
