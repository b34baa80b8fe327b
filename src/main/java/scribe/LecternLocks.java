package scribe;

import java.util.Map;
import java.util.WeakHashMap;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.LecternBlockEntity;

import org.jspecify.annotations.Nullable;

import scribe.config.ScribeConfig;
import scribe.network.Payloads;

/**
 * The pen of a lectern's book: one player writes in it at a time. The writer takes the pen by
 * typing and gives it back when done (or by leaving the lectern); while someone else holds it, or
 * while an edit is being saved, nobody takes the book off. Players with the lectern open are told
 * who writes ("" to the writer, and when nobody does).
 */
public final class LecternLocks {
	private static final Map<LecternBlockEntity, Lock> LOCKS = new WeakHashMap<>();

	private LecternLocks() {
	}

	/** Tells a player who opened the lectern who holds its pen, if anybody does. */
	public static void menuOpened(LecternBlockEntity lectern, ServerPlayer player, int containerId) {
		ServerPlayer writer = writer(lectern);
		if (writer != null && ServerPlayNetworking.canSend(player, Payloads.LecternWriter.TYPE))
			ServerPlayNetworking.send(player, new Payloads.LecternWriter(containerId, nameFor(writer, player)));
	}

	/** Whether taking the book is refused: another player holds the pen, or an edit is being saved. */
	public static boolean refused(LecternBlockEntity lectern, ServerPlayer player) {
		ServerPlayer writer = writer(lectern);
		Lock lock = LOCKS.get(lectern);
		return writer != null && writer != player || lock != null && lock.saving > 0;
	}

	/** Whether the player may save into the book: nobody else holds the pen. */
	public static boolean mayWrite(LecternBlockEntity lectern, ServerPlayer player, int containerId) {
		ServerPlayer writer = writer(lectern);
		return writer == null || writer == player;
	}

	/** An edit is being saved into the book. */
	public static void saving(LecternBlockEntity lectern) {
		LOCKS.computeIfAbsent(lectern, key -> new Lock()).saving++;
	}

	/** The save ended, written or not. */
	public static void saved(LecternBlockEntity lectern) {
		Lock lock = LOCKS.get(lectern);
		if (lock != null && lock.saving > 0) lock.saving--;
	}

	/** The player typed in the book: they take the pen, unless someone else holds it. */
	public static void typed(LecternBlockEntity lectern, ServerPlayer player) {
		if (!ScribeConfig.get().lecternEditingOn()) return;
		if (writer(lectern) != null) return;
		LOCKS.computeIfAbsent(lectern, key -> new Lock()).writer = player;
		tellViewers(lectern, player);
	}

	/** The player is done writing: the pen is free. */
	public static void released(LecternBlockEntity lectern, ServerPlayer player) {
		Lock lock = LOCKS.get(lectern);
		if (lock == null || lock.writer != player) return;
		lock.writer = null;
		tellViewers(lectern, null);
	}

	/** Who holds the pen: a player who still has the lectern open. */
	private static @Nullable ServerPlayer writer(LecternBlockEntity lectern) {
		Lock lock = LOCKS.get(lectern);
		if (lock == null || lock.writer == null) return null;
		if (lock.writer.isRemoved() || !ClosedLecterns.viewers(lectern).contains(lock.writer)) lock.writer = null;
		return lock.writer;
	}

	private static void tellViewers(LecternBlockEntity lectern, @Nullable ServerPlayer writer) {
		for (ServerPlayer viewer : ClosedLecterns.viewers(lectern)) {
			if (ServerPlayNetworking.canSend(viewer, Payloads.LecternWriter.TYPE))
				ServerPlayNetworking.send(viewer, new Payloads.LecternWriter(viewer.containerMenu.containerId, nameFor(writer, viewer)));
		}
	}

	/** The writer's name as the viewer is told it: "" when the viewer writes, or nobody does. */
	private static String nameFor(@Nullable ServerPlayer writer, ServerPlayer viewer) {
		return writer == null || writer == viewer ? "" : writer.getGameProfile().name();
	}

	private static final class Lock {
		@Nullable ServerPlayer writer;
		int saving;
	}
}
