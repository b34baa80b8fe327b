package scribe;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

import org.jspecify.annotations.Nullable;

/**
 * The title, subtitle and pen name chosen for a book that is not signed yet, kept on the book so
 * they are there again when it is signed. Blank means not chosen.
 */
public record SavedDetails(String title, String subtitle, String penName) {
	private static final String KEY = "scribe:details";

	public boolean isEmpty() {
		return title.isEmpty() && subtitle.isEmpty() && penName.isEmpty();
	}

	/** These details without the subtitle or pen name where those are not allowed. */
	public SavedDetails taken(boolean subtitles, boolean penNames) {
		return new SavedDetails(title, subtitles ? subtitle : "", penNames ? penName : "");
	}

	/** The details kept on the book, or null when none are. */
	public static @Nullable SavedDetails of(ItemStack book) {
		CustomData data = book.get(DataComponents.CUSTOM_DATA);
		CompoundTag tag = data == null ? null : data.copyTag().getCompound(KEY).orElse(null);
		if (tag == null) return null;
		return new SavedDetails(tag.getStringOr("title", ""), tag.getStringOr("subtitle", ""), tag.getStringOr("pen_name", ""));
	}

	/** Keeps the details on the book (empty details remove them); true when that changed it. */
	public static boolean write(ItemStack book, SavedDetails details) {
		SavedDetails before = of(book);
		if (details.isEmpty()) {
			if (before == null) return false;
			remove(book);
			return true;
		}
		if (details.equals(before)) return false;
		CompoundTag saved = new CompoundTag();
		saved.putString("title", details.title());
		saved.putString("subtitle", details.subtitle());
		saved.putString("pen_name", details.penName());
		CustomData.update(DataComponents.CUSTOM_DATA, book, tag -> tag.put(KEY, saved));
		return true;
	}

	/** Drops the details, as signing does. */
	public static void remove(ItemStack book) {
		CustomData data = book.get(DataComponents.CUSTOM_DATA);
		if (data != null && data.copyTag().contains(KEY)) CustomData.update(DataComponents.CUSTOM_DATA, book, tag -> tag.remove(KEY));
	}
}
