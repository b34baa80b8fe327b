package scribe.client;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.util.Util;
import net.minecraft.world.InteractionHand;

import org.jspecify.annotations.Nullable;

import scribe.EnchantedBooks;
import scribe.SavedDetails;
import scribe.binding.CoverEdit;
import scribe.client.command.PoseCommand;
import scribe.client.screen.BookEditorScreen;
import scribe.client.screen.LecternBookScreen;
import scribe.colors.BookDyeing;
import scribe.config.ScribeConfig;
import scribe.network.Payloads;
import scribe.server.ServerBooks;

/** Everything the mod sends to the server, and which of it the server will take. */
public final class BookNet {
	private BookNet() {
	}

	/** The features the connected server announced. */
	private static Payloads.ServerFeatures features = Payloads.ServerFeatures.NONE;

	/** The features of the integrated server, rebuilt only when its flags change. */
	private static Payloads.ServerFeatures hosted = Payloads.ServerFeatures.NONE;

	/** The lectern menu the last shared state was about, or -1. */
	private static int lecternMenu = -1;

	/** Whether that lectern's book is closed. */
	private static boolean lecternClosed;

	/** The lectern menu that last named its writer, or -1, and the writer's name. */
	private static int writerMenu = -1;
	private static String writer = "";

	/** When the lectern pen was last claimed, in Util time. */
	private static long penSent;

	/** The lectern menu the pen was last claimed for, or -1. */
	private static int penMenu = -1;

	public static void init() {
		// Each announcement replaces the whole feature set.
		ClientPlayNetworking.registerGlobalReceiver(Payloads.ServerFeatures.TYPE, (payload, context) -> features = payload);

		// Client-side checks for features gated by the server's flags.
		EnchantedBooks.setClientAllows(() -> has(Payloads.ServerFeatures.ENCHANTED_LECTERNS));
		BookDyeing.setClientAllows(() -> has(Payloads.ServerFeatures.BOOK_DYEING), () -> has(Payloads.ServerFeatures.TABLE_DYEING));

		// Other players' reading poses.
		ClientPlayNetworking.registerGlobalReceiver(Payloads.ReadingState.TYPE,
				(payload, context) -> ReadingPose.set(payload.entityId(), payload.reading(), payload.offhand()));

		// Lectern state and writer, keyed by menu.
		ClientPlayNetworking.registerGlobalReceiver(Payloads.LecternState.TYPE, (payload, context) -> lecternState(payload));
		ClientPlayNetworking.registerGlobalReceiver(Payloads.LecternWriter.TYPE, (payload, context) -> lecternWriter(payload));

		// Other players' page turns.
		ClientPlayNetworking.registerGlobalReceiver(Payloads.PageTurned.TYPE,
				(payload, context) -> ReadingPose.turn(payload.entityId(), payload.leaves()));

		// Leaves turned on a lectern's book.
		ClientPlayNetworking.registerGlobalReceiver(Payloads.LecternLeavesTurned.TYPE,
				(payload, context) -> LecternMotions.leavesTurned(payload.pos(), payload.leaves()));

		// Forget what the server said once disconnected.
		ClientPlayConnectionEvents.DISCONNECT.register((handler, minecraft) -> {
			features = Payloads.ServerFeatures.NONE;
			// Forgetting the menu ids keeps lecternClosed and lecternWriter from answering for a
			// container id a later connection reuses. The writer string stays stored but becomes
			// unreachable.
			lecternMenu = -1;
			writerMenu = -1;
			ReadingPose.clear();
			PoseCommand.leftWorld();
		});
	}

	/** Records who holds a lectern's pen and tells the open screen. */
	private static void lecternWriter(Payloads.LecternWriter payload) {
		// Recorded for any menu. Only the matching id is answered by lecternWriter(int).
		writerMenu = payload.containerId();
		writer = payload.writer();

		Screen screen = Minecraft.getInstance().gui.screen();
		if (!payload.yours() && screen instanceof BookEditorScreen editor) {
			editor.lecternPenTaken(payload.containerId(), payload.writer());
		} else if (screen instanceof LecternBookScreen lectern && lectern.getMenu().containerId == payload.containerId()) {
			lectern.lecternWriterChanged();
		}
	}

	/** Who holds the pen of the given lectern menu, or null when unknown. */
	@Nullable
	public static String lecternWriter(int containerId) {
		// The -1 sentinel never matches, because negative ids are rejected first.
		return containerId >= 0 && containerId == writerMenu ? writer : null;
	}

	/** Claims the lectern pen while typing, at most once every 20 seconds per lectern menu. */
	public static void lecternTyped(int containerId) {
		long now = Util.getMillis();
		// At most one claim every 20,000 ms for the same menu. penSent is only updated when a
		// claim is actually sent.
		if ((containerId == penMenu && now - penSent < 20_000) || !canSend(Payloads.LecternPen.TYPE)) {
			return;
		}

		penSent = now;
		penMenu = containerId;
		ClientPlayNetworking.send(new Payloads.LecternPen(containerId, true));
	}

	/** State about a lectern's book, kept only for the lectern it was sent about. */
	private static void lecternState(Payloads.LecternState state) {
		// State that is not shared forgets the menu, so lecternClosed(int) answers null even
		// though the flag below is still stored.
		lecternMenu = state.shared() ? state.containerId() : -1;
		lecternClosed = state.closed();

		// Only the screen for that lectern is told.
		if (Minecraft.getInstance().gui.screen() instanceof LecternBookScreen screen
				&& screen.getMenu().containerId == state.containerId()) {
			screen.lecternStateChanged();
		}
	}

	/** Whether a lectern's book is closed, or null when no state is known for that menu. */
	@Nullable
	public static Boolean lecternClosed(int containerId) {
		// Boxed so that null can mean "unknown", separate from open or closed.
		return containerId >= 0 && containerId == lecternMenu ? lecternClosed : null;
	}

	/** Opens the lectern's book if it is known to be closed. */
	public static void openLectern(int containerId) {
		if (Boolean.TRUE.equals(lecternClosed(containerId))) {
			// Button 4 opens the book; sendLecternButton treats 5 as closing.
			sendLecternButton(containerId, 4);
		}
	}

	/** A page turn on the lectern means its book is open. */
	public static void lecternPageTurned(int containerId) {
		if (lecternClosed(containerId) != null) {
			// Changes nothing unless state is known for this very menu.
			lecternClosed = false;
		}
	}

	/** Closes the lectern's book, when state is known for that menu. */
	public static void closeLectern(int containerId) {
		if (lecternClosed(containerId) != null) {
			sendLecternButton(containerId, 5);
		}
	}

	private static void sendLecternButton(int containerId, int button) {
		Minecraft minecraft = Minecraft.getInstance();
		// Without a game mode nothing is sent and the known state is left as it was.
		if (minecraft.gameMode != null) {
			minecraft.gameMode.handleInventoryButtonClick(containerId, button);
			// Updated as soon as the click is sent, without waiting for the server.
			lecternClosed = button == 5;
		}
	}

	/** Whether the server will take a payload; false when not connected. */
	private static boolean canSend(CustomPacketPayload.Type<?> type) {
		try {
			return ClientPlayNetworking.canSend(type);
		} catch (IllegalStateException notConnected) {
			return false;
		}
	}

	/** Whether the current server has the given feature flag. */
	public static boolean has(int feature) {
		return current().has(feature);
	}

	public static int serverFlags() {
		return current().flags();
	}

	private static Payloads.ServerFeatures current() {
		// In singleplayer the integrated server's own flags apply.
		Minecraft minecraft = Minecraft.getInstance();
		// In singleplayer the integrated server's flags replace whatever was announced.
		if (minecraft != null && minecraft.hasSingleplayerServer()) {
			int flags = ServerBooks.features();
			// A new object is built only when the flags change, so unchanged flags reuse the same
			// instance.
			if (hosted.flags() != flags) {
				hosted = new Payloads.ServerFeatures(flags);
			}
			return hosted;
		}

		return features;
	}

	/** Whether the server runs Scribe, judged by whether it accepts sign details. */
	public static boolean scribeOnServer() {
		return canSend(Payloads.SignDetailsPayload.TYPE);
	}

	/** Whether the pen name can be sent along and will be stored. */
	public static boolean penNames() {
		return has(Payloads.ServerFeatures.PEN_NAMES) && canSend(Payloads.SignDetailsPayload.TYPE);
	}

	public static boolean subtitles() {
		return has(Payloads.ServerFeatures.SUBTITLES) && canSend(Payloads.SignDetailsPayload.TYPE);
	}

	/** Whether a writable book can be edited on a lectern. */
	public static boolean lecternEditing() {
		return has(Payloads.ServerFeatures.LECTERN_EDITING) && canSend(Payloads.LecternEdit.TYPE);
	}

	/** Whether a lectern's book can be closed. */
	public static boolean closedLecterns() {
		return has(Payloads.ServerFeatures.CLOSED_LECTERNS);
	}

	/** Whether the server will keep the formatting a book was signed with. */
	public static boolean signFormatting() {
		// In singleplayer the local config decides.
		if (Minecraft.getInstance().hasSingleplayerServer()) {
			return ScribeConfig.get().signFormattingOn();
		}

		return has(Payloads.ServerFeatures.SIGN_FORMATTING);
	}

	/** The reason shown when sign formatting is unavailable. */
	public static Component signFormattingOff() {
		return Component.translatable("scribe.sign_tools.needs_scribe");
	}

	/** Whether cover designs are supported and can be sent. */
	public static boolean coverDesigns() {
		return has(Payloads.ServerFeatures.BOOKBINDING) && canSend(Payloads.SignDetailsPayload.TYPE);
	}

	/** Whether the server accepts cover edits. */
	public static boolean coverChanges() {
		return canSend(Payloads.CoverEditPayload.TYPE);
	}

	public static void sendCoverEdit(int slot, CoverEdit edit) {
		if (canSend(Payloads.CoverEditPayload.TYPE)) {
			ClientPlayNetworking.send(new Payloads.CoverEditPayload(slot, edit));
		}
	}

	/** Whether the server accepts saves from the cover designer. */
	public static boolean coverDesigner() {
		return canSend(Payloads.CoverDesignerSave.TYPE);
	}

	/** Sends the cover designer's result for a slot. */
	public static void sendCoverDesigner(int slot, String title, Payloads.SignDetails details, boolean override) {
		if (canSend(Payloads.CoverDesignerSave.TYPE)) {
			ClientPlayNetworking.send(new Payloads.CoverDesignerSave(slot, title, details, override));
		}
	}

	/** Whether the server saves cover designs. */
	public static boolean savesDesigns() {
		// Also requires coverDesigns(), so flag 128 and sign details must be available too.
		return coverDesigns() && canSend(Payloads.SaveDesign.TYPE);
	}

	/** Sends a design to be saved; false when unsupported or there is no design. */
	public static boolean sendSaveDesign(int slot, int containerId, Payloads.SignDetails details) {
		if (!savesDesigns() || !details.hasDesign()) {
			return false;
		}

		ClientPlayNetworking.send(new Payloads.SaveDesign(slot, containerId, details));
		return true;
	}

	/** Whether the server saves book details. */
	public static boolean savesDetails() {
		return canSend(Payloads.SaveDetails.TYPE);
	}

	/** Sends title, subtitle and pen name to be saved; false when unsupported. */
	public static boolean sendSaveDetails(int slot, int containerId, SavedDetails details) {
		if (!savesDetails()) {
			return false;
		}

		ClientPlayNetworking.send(new Payloads.SaveDetails(slot, containerId, details.title(), details.subtitle(), details.penName()));
		return true;
	}

	/** Note which page [slot]'s book was left on, when enabled in the config. */
	public static void sendBookmark(int slot, int page) {
		if (ScribeConfig.get().sendsLastPage() && canSend(Payloads.SetBookmark.TYPE)) {
			// Negative pages are sent as 0.
			ClientPlayNetworking.send(new Payloads.SetBookmark(slot, Math.max(0, page)));
		}
	}

	/** Sends the sign details, when there is anything to send and the server takes them. */
	public static void sendSignDetails(int slot, Payloads.SignDetails details) {
		// Nothing is sent unless there is a pen name, subtitle or design to send.
		if ((!details.hasPenName() && !details.hasSubtitle() && !details.hasDesign()) || !canSend(Payloads.SignDetailsPayload.TYPE)) {
			return;
		}

		ClientPlayNetworking.send(new Payloads.SignDetailsPayload(slot, details));
	}

	/** Sends an edit made on a lectern. */
	public static void sendLecternEdit(Payloads.LecternEdit edit) {
		if (canSend(Payloads.LecternEdit.TYPE)) {
			ClientPlayNetworking.send(edit);
		}
	}

	/** Sets the reading pose from a screen, taking over from any posed command. */
	public static void sendReading(boolean reading, InteractionHand hand) {
		PoseCommand.screenTookOver();
		tellReading(reading, hand, false);
	}

	/** Applies the reading pose locally and tells the server, when it supports it. */
	public static void tellReading(boolean reading, InteractionHand hand, boolean posed) {
		// The pose is applied locally even when the server cannot be told.
		ReadingPose.setLocal(reading, hand == InteractionHand.OFF_HAND, posed);

		if (has(Payloads.ServerFeatures.READING_POSE) && canSend(Payloads.Reading.TYPE)) {
			ClientPlayNetworking.send(new Payloads.Reading(reading, hand == InteractionHand.OFF_HAND));
		}
	}

	/** Sends leaves turned on a lectern's book. */
	public static void lecternLeaves(int containerId, int leaves) {
		// A zero-leaf turn is never sent.
		if (leaves == 0 || !canSend(Payloads.LecternLeaves.TYPE)) {
			return;
		}

		ClientPlayNetworking.send(new Payloads.LecternLeaves(containerId, leaves));
	}

	/** Turns the local reading pose's page and tells the server, when it supports it. */
	public static void pageTurned(int leaves) {
		if (leaves == 0) {
			return;
		}

		ReadingPose.turnLocal(leaves);

		if (has(Payloads.ServerFeatures.READING_POSE) && canSend(Payloads.PageTurn.TYPE)) {
			ClientPlayNetworking.send(new Payloads.PageTurn(leaves));
		}
	}
}
