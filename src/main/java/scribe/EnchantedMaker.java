package scribe;

import java.util.Objects;
import java.util.UUID;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;

import org.jspecify.annotations.Nullable;

/**
 * Who made an enchanted book, recorded in its custom data when a player makes one at an anvil or
 * an enchanting table, and dropped when the grindstone takes its enchantments off.
 *
 * @param id the maker's account, if known
 * @param name the maker's account name when making it (may be blank)
 */
public record EnchantedMaker(@Nullable UUID id, String name) {
	/** The record: {@code {id, name}}. */
	private static final String KEY = "scribe:maker";

	/** The recorded maker, or null when the book has none. */
	public static @Nullable EnchantedMaker of(ItemStack book) {
		CustomData data = book.get(DataComponents.CUSTOM_DATA);
		CompoundTag tag = data == null ? null : data.copyTag().getCompound(KEY).orElse(null);
		if (tag == null) return null;
		return new EnchantedMaker(RealAuthor.id(tag), tag.getStringOr("name", ""));
	}

	/**
	 * Whether the anvil made a new enchanted book: something was put on the right and the result
	 * holds other enchantments than the left book. Renaming alone keeps the record it had.
	 */
	public static boolean madeAtAnvil(ItemStack left, ItemStack right, ItemStack result) {
		return !right.isEmpty() && result.is(Items.ENCHANTED_BOOK)
			&& !Objects.equals(left.get(DataComponents.STORED_ENCHANTMENTS), result.get(DataComponents.STORED_ENCHANTMENTS));
	}

	/** Whether the enchanting table turned a plain book into an enchanted one. */
	public static boolean madeAtTable(boolean slotWasPlainBook, ItemStack slot0After) {
		return slotWasPlainBook && slot0After.is(Items.ENCHANTED_BOOK);
	}

	/** Records the player as the book's maker. */
	public static void stamp(ItemStack book, Player player) {
		CompoundTag maker = new CompoundTag();
		maker.putString("id", player.getUUID().toString());
		maker.putString("name", player.getGameProfile().name());
		CustomData.update(DataComponents.CUSTOM_DATA, book, tag -> tag.put(KEY, maker));
	}

	/** Drops the record from what the grindstone gives; an empty stack is left alone. */
	public static void ground(ItemStack result) {
		if (result.isEmpty() || of(result) == null) return;
		CustomData.update(DataComponents.CUSTOM_DATA, result, tag -> tag.remove(KEY));
	}
}
