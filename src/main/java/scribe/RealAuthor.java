package scribe;

import java.util.UUID;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.StringUtil;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.WrittenBookContent;

import org.jspecify.annotations.Nullable;

/**
 * The real author of a signed book, recorded in its custom data when it is signed, whatever name
 * the book shows. A pen name is a shown author other than that name.
 *
 * @param id the signer's account, if known
 * @param name the signer's account name when signing (may be blank)
 * @param penName whether the book shows another name than the real one
 */
public record RealAuthor(@Nullable UUID id, String name, boolean penName) {
	/** The record: {@code {id, name}}. */
	private static final String KEY = "scribe:author";
	/** On a page-less preview, which carries no record: the shown author is a pen name. */
	private static final String PEN_NAME_KEY = "scribe:pen_name";
	/** The permission level of game masters, who may override the author. */
	private static final int OPERATOR_LEVEL = 2;

	/** The recorded author, or null when the book has none. */
	public static @Nullable RealAuthor of(ItemStack book) {
		CompoundTag tag = tag(book);
		if (tag == null) return null;
		String name = tag.getStringOr("name", "");
		WrittenBookContent content = book.get(DataComponents.WRITTEN_BOOK_CONTENT);
		return new RealAuthor(id(tag), name, content != null && !name.isBlank() && isPenName(content.author(), name));
	}

	/** The account of an {@code {id, name}} record; a malformed id counts as none, and the name may still say who it was. */
	static @Nullable UUID id(CompoundTag tag) {
		try {
			return tag.getString("id").map(UUID::fromString).orElse(null);
		} catch (IllegalArgumentException broken) {
			return null;
		}
	}

	private static @Nullable CompoundTag tag(ItemStack book) {
		CustomData data = book.get(DataComponents.CUSTOM_DATA);
		return data == null ? null : data.copyTag().getCompound(KEY).orElse(null);
	}

	/** Records the player as the book's real author. */
	public static void stamp(ItemStack book, Player player) {
		stamp(book, player.getUUID(), player.getGameProfile().name());
	}

	/** Records the real author of a book. */
	public static void stamp(ItemStack book, UUID id, String name) {
		CompoundTag author = new CompoundTag();
		author.putString("id", id.toString());
		author.putString("name", name);
		CustomData.update(DataComponents.CUSTOM_DATA, book, tag -> {
			tag.put(KEY, author);
			tag.remove(PEN_NAME_KEY);
		});
	}

	/** The recorded real name, else the shown author, else blank. */
	public static String realName(ItemStack book) {
		RealAuthor author = of(book);
		if (author != null && !author.name().isBlank()) return author.name();
		WrittenBookContent content = book.get(DataComponents.WRITTEN_BOOK_CONTENT);
		return content == null ? "" : content.author();
	}

	/** Whether the book has a recorded author, by id or by name. */
	public static boolean hasAuthor(ItemStack stack) {
		RealAuthor author = of(stack);
		return author != null && (author.id() != null || !author.name().isBlank());
	}

	/** Whether the player wrote this book. */
	public static boolean isAuthor(ItemStack book, Player player) {
		return isAuthor(book, player.getUUID(), player.getGameProfile().name());
	}

	/**
	 * Whether this account wrote the book: a recorded id alone decides; without one, the recorded
	 * or else the shown name is compared with the account name, ignoring case.
	 */
	public static boolean isAuthor(ItemStack book, UUID player, String playerName) {
		RealAuthor author = of(book);
		if (author != null && author.id() != null) return author.id().equals(player);
		String name = author != null && !author.name().isBlank() ? author.name() : null;
		if (name == null) {
			WrittenBookContent content = book.get(DataComponents.WRITTEN_BOOK_CONTENT);
			name = content == null ? null : content.author();
		}
		return name != null && !name.isBlank() && name.equalsIgnoreCase(playerName);
	}

	/** Whether the player may override the author (a game master). */
	public static boolean isOperator(Player player) {
		return player.hasPermissions(OPERATOR_LEVEL);
	}

	/** Whether the book shows a pen name rather than its real author's name. */
	public static boolean isPenName(ItemStack book) {
		RealAuthor author = of(book);
		if (author != null) return author.penName();
		CustomData data = book.get(DataComponents.CUSTOM_DATA);
		return data != null && data.copyTag().getBooleanOr(PEN_NAME_KEY, false);
	}

	/** Whether a shown author is a pen name: not blank, and not the player's own name. */
	public static boolean isPenName(String author, String playerName) {
		return !StringUtil.isBlank(author) && !author.equals(playerName);
	}

	/** Marks the preview of a book that shows a pen name, without handing out who wrote it. */
	public static void copyPenName(ItemStack from, ItemStack preview) {
		if (isPenName(from)) CustomData.update(DataComponents.CUSTOM_DATA, preview, tag -> tag.putBoolean(PEN_NAME_KEY, true));
	}

	/** Whether the book's color belongs to its author: a signed book with a recorded author. */
	public static boolean guardsColor(ItemStack book) {
		return book.has(DataComponents.WRITTEN_BOOK_CONTENT) && hasAuthor(book);
	}

	/** Whether the player may dye or wash this stack: anyone, unless its author guards the color. */
	public static boolean mayRecolor(ItemStack stack, Player player) {
		return !guardsColor(stack) || isAuthor(stack, player);
	}
}
