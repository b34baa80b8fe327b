package scribe;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.LecternMenu;
import net.minecraft.world.level.block.entity.LecternBlockEntity;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import scribe.access.LecternAccess;
import scribe.access.LecternMenuAccess;
import scribe.config.ScribeConfig;
import scribe.network.Payloads;

/**
 * Books lying shut on their lectern, showing the cover. A book put on a lectern starts shut while
 * closed lecterns are on; the lectern screen's buttons 4 and 5 open and shut it, and turning a page
 * opens it. Players with the lectern open are told its state.
 */
public final class ClosedLecterns {
	/** In the saved data and the update tag: the book lies shut. Left out when it lies open. */
	private static final String KEY = "scribe:closed";
	private static final int OPEN_BUTTON = 4;
	private static final int CLOSE_BUTTON = 5;

	private ClosedLecterns() {
	}

	/** Puts the closed state into a lectern's update tag. */
	public static void share(CompoundTag updateTag, boolean closed, boolean hasBook) {
		if (closed && hasBook) updateTag.putBoolean(KEY, true);
	}

	/** Saves the closed state; an empty lectern is never shut. */
	public static void save(ValueOutput output, boolean closed, boolean hasBook) {
		if (closed && hasBook) output.putBoolean(KEY, true);
	}

	/** Reads the closed state back, from a save or an update tag. */
	public static boolean load(ValueInput input) {
		return input.getBooleanOr(KEY, false);
	}

	/** Whether a book put on an empty lectern lies shut. */
	public static boolean startsClosed() {
		return ScribeConfig.get().closedLecternsOn();
	}

	/** Whether the player's client has Scribe, and so can be told the state. */
	public static boolean hasScribe(ServerPlayer player) {
		return Payloads.hasScribe(player);
	}

	/** Tells a player who opened the lectern whether its book lies shut. */
	public static void menuOpened(LecternBlockEntity lectern, ServerPlayer player, int containerId, boolean hasScribe) {
		if (hasScribe) tell(lectern, player, containerId);
	}

	/** Buttons 4 (open the cover) and 5 (shut it): true when done; false while closed lecterns are off. */
	public static boolean button(LecternBlockEntity lectern, LecternMenu menu, Player player, int buttonId) {
		if (!ScribeConfig.get().closedLecternsOn() || !lectern.hasBook()
				|| buttonId != OPEN_BUTTON && buttonId != CLOSE_BUTTON) return false;
		boolean close = buttonId == CLOSE_BUTTON;
		LecternAccess access = (LecternAccess) lectern;
		if (access.scribe$isClosed() != close) {
			access.scribe$setClosed(close);
			tellViewers(lectern);
		}
		return true;
	}

	/** The lectern screen's page buttons: back (1), on (2), and a page by number (100 and up). */
	public static boolean turnsPage(int buttonId) {
		return buttonId == 1 || buttonId == 2 || buttonId >= 100;
	}

	/**
	 * A page was pressed: a shut book opens; a page turned on an open one is a player reading it,
	 * so a librarian's hold no longer shuts it afterwards.
	 */
	public static void read(LecternBlockEntity lectern, Player player, boolean pageMoved) {
		LecternAccess access = (LecternAccess) lectern;
		if (access.scribe$isClosed()) {
			access.scribe$setClosed(false);
			tellViewers(lectern);
		} else if (pageMoved) {
			access.scribe$setLibrarian(null);
		}
	}

	/** A book was just signed on the lectern: it lies shut on its new cover, as a book just put there does. */
	public static void signed(LecternBlockEntity lectern, ServerPlayer player) {
		LecternAccess access = (LecternAccess) lectern;
		if (startsClosed() && !access.scribe$isClosed()) {
			access.scribe$setClosed(true);
			tellViewers(lectern);
		}
	}

	private static void tellViewers(LecternBlockEntity lectern) {
		for (ServerPlayer viewer : viewers(lectern)) {
			if (hasScribe(viewer)) tell(lectern, viewer, viewer.containerMenu.containerId);
		}
	}

	private static void tell(LecternBlockEntity lectern, ServerPlayer player, int containerId) {
		boolean shared = ScribeConfig.get().closedLecternsOn();
		ServerPlayNetworking.send(player, new Payloads.LecternState(containerId,
				shared && ((LecternAccess) lectern).scribe$isClosed(), shared));
	}

	/** The players who have this lectern's screen open. */
	static List<ServerPlayer> viewers(LecternBlockEntity lectern) {
		List<ServerPlayer> viewers = new ArrayList<>();
		if (!(lectern.getLevel() instanceof ServerLevel level)) return viewers;
		for (ServerPlayer player : level.getServer().getPlayers()) {
			if (player.containerMenu instanceof LecternMenu menu
					&& ((LecternMenuAccess) menu).scribe$lectern() == lectern) viewers.add(player);
		}
		return viewers;
	}
}
