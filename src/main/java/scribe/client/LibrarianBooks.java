package scribe.client;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

import java.util.function.IntPredicate;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

import scribe.network.LibrarianReadingPayload;

/**
 * Which villagers are reading, which books they hold, and how their pages move,
 * as told by the server.
 */
public final class LibrarianBooks {
	/** Ticks between turns, and between a new reading and its first one. */
	public static final int TURN_MIN = 40, TURN_MAX = 70, FIRST_TURN = 20;

	/**
	 * One villager: the book they hold, whether they read, and how it moves. The motion
	 * outlives the reading, so a book closes before it is forgotten.
	 */
	public static final class Reader {
		/**
		 * Fields are left open to the package so set and tick can update them in place.
		 */
		ItemStack book = ItemStack.EMPTY;
		boolean reading;
		/**
		 * Starts shut, so a new reading animates open.
		 */
		final BookMotion motion = new BookMotion(false);
		int nextTurn = FIRST_TURN;

		public ItemStack book() {
			return book;
		}

		public boolean reading() {
			return reading;
		}

		public BookMotion motion() {
			return motion;
		}

		boolean done() {
			// Open must be 0 at both ends of the tick, so a closing book is kept until it has
			// fully shut.
			return !reading && motion.open(0) == 0 && motion.open(1) == 0;
		}
	}

	private static final Int2ObjectMap<Reader> READERS = new Int2ObjectOpenHashMap<>();
	private static final RandomSource RANDOM = RandomSource.create();

	/** Receives reading states from the server, advances the books, and forgets them on disconnect. */
	public static void init() {
		ClientPlayNetworking.registerGlobalReceiver(LibrarianReadingPayload.TYPE, (payload, context) -> set(payload.entityId(), payload.reading(), payload.book()));
		ClientTickEvents.END_LEVEL_TICK.register(level -> tick(id -> level.getEntity(id) != null));
		ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> clear());
	}

	/** Applies one reading state from the wire. */
	public static void set(int entityId, boolean reading, ItemStack book) {
		var reader = READERS.get(entityId);
		if (reading) {
			// A new reading waits FIRST_TURN ticks before its first turn.
			if (reader == null) READERS.put(entityId, reader = new Reader());
			// Only the start of a reading resets the countdown; a repeated reading state keeps it.
			if (!reader.reading) reader.nextTurn = FIRST_TURN;
			reader.book = book;
			reader.reading = true;
			reader.motion.setOpen(true);
		} else if (reader != null) {
			reader.reading = false;
			reader.motion.setOpen(false);
		}
	}

	/** The reader for {@code entityId}, or {@code null}. */
	public static @Nullable Reader of(int entityId) {
		return READERS.get(entityId);
	}

	/** Forgets every reader. */
	public static void clear() {
		READERS.clear();
	}

	/** How many villagers are reading or settling. */
	public static int count() {
		return READERS.size();
	}

	/**
	 * Advances every motion and turns a page on fully open books when their time comes;
	 * readers that are done, or whose entity no longer {@code exists}, are forgotten.
	 */
	public static void tick(IntPredicate exists) {
		READERS.int2ObjectEntrySet().removeIf(entry -> {
			var reader = entry.getValue();
			reader.motion.tick();
			// The countdown only runs while the book is reading and fully open. The next gap is 40
			// to 70 ticks inclusive, since nextInt(31) gives 0 to 30.
			if (reader.reading && reader.motion.open(1) >= 1 && --reader.nextTurn <= 0) {
				reader.motion.turn(+1);
				reader.nextTurn = TURN_MIN + RANDOM.nextInt(TURN_MAX - TURN_MIN + 1);
			}
			// The motion ticks before this check, so a reader is dropped on the tick it finishes
			// shutting.
			return reader.done() || !exists.test(entry.getIntKey());
		});
	}
}
