package scribe.client;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

import java.util.function.IntPredicate;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;

import org.jspecify.annotations.Nullable;

/**
 * Every entity holding the reading pose, and how far each has opened its book.
 *
 * <p>A book that stops being read stays until it has closed, rather than vanishing. Entries are
 * dropped once closed or once their entity is gone from the level.
 *
 * <p>The local player is held apart, since the world tick stops while the game is paused and their
 * book would otherwise freeze on its current frame.
 */
public final class ReadingPose {
	/**
	 * Keyed by entity id. The local player's book is never looked up here, since heldBy answers
	 * with local for them, so an entry under their id would go unread.
	 */
	private static final Int2ObjectMap<Held> READING = new Int2ObjectOpenHashMap<>();

	/** Whether the local player's current reading was started as a pose. */
	private static boolean localPosed;

	/** When the last client tick ran while paused, timing the frames between such ticks. */
	private static long pausedTickAt;

	/**
	 * One world tick is 50 ms (20 per second), written as nanoseconds for pausedFraction.
	 */
	private static final float TICK_NANOS = 50_000_000;

	/** One entity's reading: which hand holds the book, and the book's motion. */
	static final class Held {
		boolean offhand;
		boolean reading;
		final BookMotion motion = new BookMotion(false);

		void read(boolean offhand) {
			this.offhand = offhand;
			reading = true;
			motion.setOpen(true);
		}

		void stop() {
			reading = false;
			motion.setOpen(false);
		}

		/** Whether reading has stopped and the book has fully closed. */
		boolean done() {
			// Both partial-tick ends must read zero. Otherwise the entry could be dropped while a
			// frame between ticks would still draw the book partly open.
			return !reading && motion.open(0.0F) == 0.0F && motion.open(1.0F) == 0.0F;
		}
	}

	private ReadingPose() {
	}

	public static void init() {
		// Entries whose entity has left the level fail this test and are removed on the same tick.
		ClientTickEvents.END_LEVEL_TICK.register(level -> tick(id -> level.getEntity(id) != null));
		ClientTickEvents.END_CLIENT_TICK.register(minecraft -> {
			// Paused, the world tick stops, yet the local player's book should carry on moving
			// rather than freezing on its current frame.
			if (minecraft.isPaused()) {
				tickLocal();
				// This is stamped after tickLocal, so paused frames are timed from the state this
				// tick produced. The stamp stays set after unpausing, but partialTick only uses it
				// while paused.
				pausedTickAt = System.nanoTime();
			}
		});
	}

	/**
	 * Reading again on an entry that is still closing reuses its motion, so the book reopens from
	 * where it was. A stop for an unknown id does nothing.
	 */
	public static void set(int entityId, boolean reading, boolean offhand) {
		Held held = READING.get(entityId);

		if (reading) {
			if (held == null) {
				held = new Held();
				READING.put(entityId, held);
			}
			held.read(offhand);
		} else if (held != null) {
			held.stop();
		}
	}

	/** Starts or stops the local player's reading, {@code posed} saying whether it was started as a pose. */
	static void setLocal(boolean reading, boolean offhand, boolean posed) {
		if (reading) {
			localPosed = posed;

			if (local == null) {
				local = new Held();
			}

			local.read(offhand);
		} else if (local != null) {
			local.stop();
		}
	}

	/**
	 * Turns are ignored once reading has stopped, so a closing book does not flip pages.
	 */
	public static void turn(int entityId, int leaves) {
		Held held = READING.get(entityId);

		if (held != null && held.reading) {
			held.motion.turn(leaves);
		}
	}

	static void turnLocal(int leaves) {
		if (local != null && local.reading) {
			local.motion.turn(leaves);
		}
	}

	public static void clear() {
		READING.clear();
		localPosed = false;
		local = null;

		FirstPersonBook.forget();
	}

	/**
	 * The local book advances here too, so it moves whether or not the game is paused.
	 */
	static void tick(IntPredicate exists) {
		tickLocal();

		READING.int2ObjectEntrySet().removeIf(entry -> {
			// The motion ticks before done() is checked, so the tick that finishes closing also
			// removes the entry.
			entry.getValue().motion.tick();

			return entry.getValue().done() || !exists.test(entry.getIntKey());
		});
	}

	/** Advances the local player's own book, which the world tick skips while the game is paused. */
	static void tickLocal() {
		if (local != null) {
			local.motion.tick();

			// localPosed is left as it was, but posed() also needs local, so it reads false once
			// this clears.
			if (local.done()) {
				local = null;
			}
		}
	}

	/** The partial tick for the local player's frames while paused, timed from the last paused tick. */
	public static float partialTick(Entity entity, float partialTick) {
		Minecraft minecraft = Minecraft.getInstance();

		// A pausedTickAt of 0 means no paused tick has run yet. Other entities keep the game's own
		// partial tick.
		if (pausedTickAt != 0L && minecraft.isPaused() && minecraft.player != null && entity.getId() == minecraft.player.getId()) {
			return pausedFraction(System.nanoTime() - pausedTickAt);
		}

		return partialTick;
	}

	/** The partial-tick fraction a frame drawn this many nanoseconds into a paused tick deserves. */
	static float pausedFraction(long nanosSinceTick) {
		// For example, 25 ms after a paused tick gives 25e6 / 50e6 = 0.5. From 50 ms on, it clamps
		// to 1 and holds there until the next paused tick.
		return Math.clamp(nanosSinceTick / TICK_NANOS, 0.0F, 1.0F);
	}

	/** 0 when the entity holds no book, 1 when held in the main hand, 2 in the offhand. */
	public static int stateOf(Entity entity) {
		Held held = heldBy(entity);

		return held == null ? 0 : held.offhand ? 2 : 1;
	}

	public static boolean reads(Entity entity) {
		Held held = heldBy(entity);

		return held != null && held.reading;
	}

	/** Whether this entity is the local player, holding a book in a reading started as a pose. */
	public static boolean posed(Entity entity) {
		Minecraft minecraft = Minecraft.getInstance();

		return localPosed && local != null && minecraft.player != null && entity.getId() == minecraft.player.getId();
	}

	public static @Nullable BookMotion motionOf(Entity entity) {
		Held held = heldBy(entity);

		return held == null ? null : held.motion;
	}

	private static @Nullable Held heldBy(Entity entity) {
		Minecraft minecraft = Minecraft.getInstance();

		if (minecraft.player != null && entity.getId() == minecraft.player.getId()) {
			return local;
		}

		return READING.get(entity.getId());
	}

	/** The local player's own book, kept apart from {@link #READING}. */
	private static @Nullable Held local;
}
