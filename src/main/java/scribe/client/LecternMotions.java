package scribe.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.Map;
import java.util.WeakHashMap;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.RenderStateDataKey;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.object.book.BookModel;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.LecternBlock;
import net.minecraft.world.level.block.entity.LecternBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

import scribe.access.BookPreviews;
import scribe.access.LecternAccess;
import scribe.access.LecternWatch;
import scribe.client.colors.ColorsClient;

/**
 * Advances the books lying on lecterns: opens and closes them, and turns the pages
 * when someone flips through them, so others see the pages move.
 */
public final class LecternMotions {
	/** The openness passed to the page pose while a lectern book is in motion. */
	public static final float OPENNESS = 1.2F;

	/** The frame-scoped handoff from the lectern renderer to the book it draws. */
	public static final RenderStateDataKey<Moment> MOMENT = RenderStateDataKey.create(() -> "scribe:lectern_book");

	/**
	 * The moment a lectern renders at: how far its book is open, and the pose of its
	 * pages ({@code null} for the resting pose).
	 */
	public record Moment(float open, BookModel.@Nullable State state) {
		public boolean shut() {
			return open <= 0;
		}
	}

	// Shared moments for books at rest.
	public static final Moment OPEN = new Moment(1, null);
	public static final Moment CLOSED = new Moment(0, null);

	private LecternMotions() { }

	/** Per lectern: its book's motion, and the last state this client saw. */
	private static final Map<LecternBlockEntity, Watched> WATCHED = new WeakHashMap<>();

	/** The level those lecterns are in — a different level clears them. */
	private static @Nullable ClientLevel watchedLevel;

	/**
	 * The last book, closed and page this client saw for one lectern, so each new state is
	 * compared with it. The motion starts open unless the book was closed.
	 */
	static final class Watched {
		boolean book;
		boolean closed;
		int page;
		BookMotion motion;

		Watched(boolean book, boolean closed, int page) {
			this.book = book;
			this.closed = closed;
			this.page = page;
			this.motion = new BookMotion(!closed);
		}
	}

	public static void init() {
		LecternWatch.listen(LecternMotions::arrived);
		ClientTickEvents.END_LEVEL_TICK.register(LecternMotions::tick);
	}

	/**
	 * A lectern's state arrived. The first state seen is only recorded; later ones are
	 * folded into its motion.
	 */
	static void arrived(LecternBlockEntity lectern, boolean wasClosed, boolean closed, int oldPage, int newPage) {
		// Lecterns whose state has no HAS_BOOK property count as holding no book.
		var book = hasBook(lectern.getBlockState());
		var seen = WATCHED.get(lectern);
		// A lectern seen for the first time is only recorded, so it appears at rest instead of
		// animating from a state it never showed.
		if (seen == null) {
			WATCHED.put(lectern, new Watched(book, closed, newPage));
			return;
		}
		apply(seen, book, closed, newPage);
	}

	/** Folds one state into what the lectern already showed. */
	static void apply(Watched seen, boolean book, boolean closed, int page) {
		// Only a book present both before and after animates. Closing turns no pages, and the turn
		// on opening counts from the page last seen.
		if (seen.book == true && book == true) {
			if (seen.closed != closed) {
				// Opening or closing; an opening also turns to the new page.
				seen.motion.setOpen(!closed);
				if (!closed) seen.motion.turn(leaves(seen.page, page));
			} else if (!closed) {
				// Still open: turn toward the new page.
				seen.motion.turn(leaves(seen.page, page));
			}
		} else {
			// Book placed or taken off: restart the motion at rest.
			seen.motion = new BookMotion(!closed);
		}
		// Recorded after the motion is updated, so the next state is compared with this one.
		seen.book = book;
		seen.closed = closed;
		seen.page = page;
	}

	/** How many leaves turn between two page indices, at most three; negative turns backwards. */
	public static int leaves(int from, int to) {
		// A negative index means no page is known, so nothing turns.
		if (from < 0 || to < 0 || from == to) return 0;
		// A leaf holds two pages, and long jumps are capped at three leaves. For example, 2 to 7
		// gives (5 + 1) / 2 = 3, 4 to 5 gives 1, and 5 to 0 gives -3.
		var leaves = Math.min(3, (Math.abs(to - from) + 1) / 2);
		return to > from ? leaves : -leaves;
	}

	/** A page turn sound was heard at {@code pos}. */
	public static void pageSound(BlockPos pos) {
		pageSound(pos, 0);
	}

	/**
	 * A page turn sound was heard at {@code pos}, carrying {@code data}; turns one leaf
	 * of the lectern's book when {@link #soundTurns} says so.
	 */
	public static void pageSound(BlockPos pos, int data) {
		var level = Minecraft.getInstance().level;
		if (level == null || !(level.getBlockEntity(pos) instanceof LecternBlockEntity lectern)) return;
		var closed = ((LecternAccess) lectern).scribe$isClosed();
		var page = ((BookPreviews) lectern).scribe$page();
		// A lectern first heard here is assumed to hold a book, and takes its current closed state
		// and page.
		var seen = WATCHED.computeIfAbsent(lectern, l -> new Watched(true, closed, page));
		if (soundTurns(page, seen.closed, data)) seen.motion.turn(+1);
	}

	/** Turns {@code leaves} leaves of the book on the lectern at {@code pos}, if it is open. */
	public static void leavesTurned(BlockPos pos, int leaves) {
		var level = Minecraft.getInstance().level;
		if (level == null || !(level.getBlockEntity(pos) instanceof LecternBlockEntity lectern)) return;
		var closed = ((LecternAccess) lectern).scribe$isClosed();
		var page = ((BookPreviews) lectern).scribe$page();
		var seen = WATCHED.computeIfAbsent(lectern, l -> new Watched(true, closed, page));
		// A shut book turns nothing.
		if (!closed) seen.motion.turn(leaves);
	}

	/** Whether a page turn sound takes a leaf of this book. */
	static boolean soundTurns(int sharedPage, boolean closed) {
		return soundTurns(sharedPage, closed, 0);
	}

	/**
	 * Whether a page turn sound carrying {@code data} takes a leaf of this book: only
	 * when it is open, and the sound carries {@link LecternWatch#LEAF_TURN} or no page is shared.
	 */
	static boolean soundTurns(int sharedPage, boolean closed, int data) {
		// The one-argument form passes data 0, so only a negative shared page lets the sound turn
		// a leaf.
		return !closed && (data == LecternWatch.LEAF_TURN || sharedPage < 0);
	}

	private static boolean hasBook(BlockState state) {
		// getValue throws for a property the state lacks, so the property is checked first.
		return state.hasProperty(LecternBlock.HAS_BOOK) && state.getValue(LecternBlock.HAS_BOOK);
	}

	static void tick(ClientLevel level) {
		// Entries from another level would keep ticking, so a change of level, compared by
		// identity, drops them all.
		if (level != watchedLevel) {
			WATCHED.clear();
			watchedLevel = level;
		}
		for (var seen : WATCHED.values()) seen.motion.tick();
	}

	/** The animation of a lectern's book, or a fully open or shut one if none is watched. */
	public static Moment moment(LecternBlockEntity lectern, boolean closed, float partialTicks) {
		var seen = WATCHED.get(lectern);
		// An unwatched lectern shows at rest, open or shut according to closed.
		return seen == null ? closed ? CLOSED : OPEN : moment(seen.motion, closed, partialTicks);
	}

	/** How a motion sits right now; at rest it is one of the shared moments. */
	static Moment moment(BookMotion motion, boolean closed, float partialTicks) {
		// At rest a closed lectern always shows CLOSED, even if the motion last opened.
		if (motion.resting()) return motion.opening() && !closed ? OPEN : CLOSED;
		var open = motion.open(partialTicks);
		// Shut, the pages take the closed book's pose.
		return new Moment(open, open <= 0 ? ColorsClient.CLOSED_BOOK : motion.state(partialTicks, OPENNESS));
	}

	/**
	 * Places a book by how far it is open: a fully open one stays as it is, a shut one is
	 * laid down, and one in between is shifted and turned about y by
	 * {@code π/2 · (1 - open)}.
	 */
	public static void lay(PoseStack poseStack, float open) {
		if (open >= 1) return;
		if (open <= 0) {
			ColorsClient.layClosedBook(poseStack);
			return;
		}
		// For open = 0.5: turn = π/4, and sin ≈ 0.707 moves the book by about 0.044 along x and
		// 0.133 along z, in blocks. As open nears 1 the shift and turn go to 0, matching the fully
		// open case.
		var turn = Mth.HALF_PI * (1 - open);
		var sin = Mth.sin(turn);
		poseStack.translate(sin / 16, 0, 3 * sin / 16);
		poseStack.rotate(Axis.YP.rotation(turn));
	}
}
