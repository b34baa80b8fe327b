package scribe.client;

import java.util.List;

import net.fabricmc.fabric.api.client.item.v1.ItemTooltipCallback;
import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.WrittenBookContent;

import org.jspecify.annotations.Nullable;

import scribe.RealAuthor;
import scribe.server.ServerBooks;

/**
 * Adjusts a written book's tooltip: repaints the title in the book's name colour,
 * and renders the author of a pen-name book in italics.
 */
public final class AuthorNames {
	private AuthorNames() {
	}

	public static void init() {
		// Runs for every stack's tooltip; apply returns at once for anything without written book
		// content.
		ItemTooltipCallback.EVENT.register((stack, context, flag, lines) -> apply(stack, lines));
	}

	/**
	 * The author as a by-line argument: an italic component for a pen name, the
	 * plain string otherwise.
	 */
	public static Object name(String author, boolean penName) {
		// Returns Object because a translatable argument may be a String or a Component. Once the
		// by-line holds the italic component, isByLine no longer matches it, since a String never
		// equals a Component.
		return penName ? Component.literal(author).withStyle(ChatFormatting.ITALIC) : author;
	}

	/** The "Written by ..." line a book shows, with its author rendered the way [#name(String, boolean)] names them. */
	public static Component byLine(String author, boolean penName) {
		return Component.translatable("book.byAuthor", name(author, penName)).withStyle(ChatFormatting.GRAY);
	}

	public static void apply(ItemStack stack, List<Component> lines) {
		WrittenBookContent book = stack.get(DataComponents.WRITTEN_BOOK_CONTENT);
		if (book == null || lines.isEmpty()) {
			return;
		}

		// The title, in the book's name colour.
		Component name = readableName(stack, lines.getFirst());
		if (name != null) {
			lines.set(0, name);
		}

		// Only a pen name gets its by-line replaced.
		if (!RealAuthor.isPenName(stack)) {
			return;
		}

		// Replace the first "book.byAuthor" line that names this book's author.
		for (int i = 1; i < lines.size(); i++) {
			Component line = lines.get(i);
			if (isByLine(line, book.author())) {
				lines.set(i, byLine(book.author(), true));
				return;
			}
		}
	}

	/** Whether a tooltip line is the "Written by ..." line a written book shows. */
	static boolean isByLine(Component line, String author) {
		return line.getContents() instanceof TranslatableContents t
				&& "book.byAuthor".equals(t.getKey())
				&& t.getArgs().length == 1
				&& author.equals(t.getArgs()[0]);
	}

	/**
	 * The custom name repainted in the partner colour of the book's stored name
	 * colour, or null when there is nothing to repaint.
	 */
	static @Nullable Component readableName(ItemStack stack, Component first) {
		ChatFormatting asked = ServerBooks.nameColorOf(stack);
		// When nameColor maps the stored colour to itself, repainting would change nothing.
		if (asked == null || ServerBooks.nameColor(asked) == asked) {
			return null;
		}
		// Only a first line showing the custom name is repainted.
		Component custom = stack.get(DataComponents.CUSTOM_NAME);
		// Compared by plain text, so styling on either side does not prevent a match.
		if (custom == null || !first.getString().equals(custom.getString())) {
			return null;
		}
		ChatFormatting paint = ServerBooks.nameColor(asked);
		// The outer style of the first line is kept. The custom text sets its own colour and
		// clears italics.
		return Component.empty().setStyle(first.getStyle()).append(Component.literal(custom.getString())
				.withStyle(s -> s.withColor(paint).withItalic(false)));
	}
}
