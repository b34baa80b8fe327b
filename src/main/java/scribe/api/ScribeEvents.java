package scribe.api;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

/**
 * Events for other mods, fired when a book is signed or edited. The position is the
 * lectern involved, or {@code null} when there is none.
 */
public final class ScribeEvents {

	private ScribeEvents() {}

	/** Fired after a book was signed. */
	@FunctionalInterface
	public interface BookSigned {

		void signed(ServerPlayer player, ItemStack book, @Nullable BlockPos lectern);

	}

	/** Fired after a book was edited. */
	@FunctionalInterface
	public interface BookEdited {

		void edited(ServerPlayer player, ItemStack book, @Nullable BlockPos lectern);

	}

	/**
	 * The invoker calls every registered listener in array order with the same arguments. A
	 * listener that throws stops the rest.
	 */
	public static final Event<BookSigned> BOOK_SIGNED = EventFactory.createArrayBacked(BookSigned.class,
			listeners -> (player, book, lectern) -> {
				for (BookSigned listener : listeners) {
					listener.signed(player, book, lectern);
				}
			});

	/**
	 * Dispatches the same way as BOOK_SIGNED. The lectern is null when the edit happened away from
	 * a lectern.
	 */
	public static final Event<BookEdited> BOOK_EDITED = EventFactory.createArrayBacked(BookEdited.class,
			listeners -> (player, book, lectern) -> {
				for (BookEdited listener : listeners) {
					listener.edited(player, book, lectern);
				}
			});

}
