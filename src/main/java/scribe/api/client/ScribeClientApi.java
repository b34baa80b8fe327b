package scribe.api.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.BookViewScreen;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

import scribe.client.GuideBook;
import scribe.client.command.PoseCommand;
import scribe.client.screen.BookReaderScreen;

/**
 * Client-side entry points for other mods.
 */
public final class ScribeClientApi {

	private ScribeClientApi() {}

	/**
	 * Opens the book reader on the cover of a copy of {@code book}. Returns {@code false}
	 * (screen untouched) when the stack isn't a readable book.
	 */
	public static boolean openBook(ItemStack book) {
		// A stack BookAccess can't read is rejected before any screen opens.
		if (BookViewScreen.BookAccess.fromItem(book) == null) {
			return false;
		}

		// The reader gets a copy, so the caller's stack is never passed to the screen.
		Minecraft.getInstance().gui.setScreen(new BookReaderScreen(book.copy(), null) {

			{
				// This instance initializer runs during construction, so the reader is already on
				// the cover before it is shown.
				setOnCover(true);
			}

		});
		return true;
	}

	/** Opens Scribe's guide book. */
	public static void openGuide() {
		GuideBook.open(null);
	}

	/** Whether {@code screen} is a book screen. */
	public static boolean isBookScreen(@Nullable Screen screen) {
		return PoseCommand.isBookScreen(screen);
	}

}
