package scribe.network;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.StringUtil;

import scribe.Scribe;
import scribe.binding.CoverEdit;

/// Every custom packet Scribe sends.
public final class Payloads {
	private Payloads() {
	}

	/**
	 * Each type must be registered for the direction it travels before it can be sent or received.
	 * The serverbound and clientbound registries are separate, so a type registered on the wrong
	 * side cannot be sent the way it is used.
	 */
	public static void register() {
		// Client -> server (play)
		PayloadTypeRegistry.serverboundPlay().register(SetBookmark.TYPE, SetBookmark.CODEC);
		PayloadTypeRegistry.serverboundPlay().register(SignDetailsPayload.TYPE, SignDetailsPayload.CODEC);
		PayloadTypeRegistry.serverboundPlay().register(LecternEdit.TYPE, LecternEdit.CODEC);
		PayloadTypeRegistry.serverboundPlay().register(Reading.TYPE, Reading.CODEC);
		PayloadTypeRegistry.serverboundPlay().register(CoverEditPayload.TYPE, CoverEditPayload.CODEC);
		PayloadTypeRegistry.serverboundPlay().register(SaveDesign.TYPE, SaveDesign.CODEC);
		PayloadTypeRegistry.serverboundPlay().register(SaveDetails.TYPE, SaveDetails.CODEC);
		PayloadTypeRegistry.serverboundPlay().register(CoverDesignerSave.TYPE, CoverDesignerSave.CODEC);
		PayloadTypeRegistry.clientboundPlay().register(ReadingState.TYPE, ReadingState.CODEC);
		PayloadTypeRegistry.clientboundPlay().register(ServerFeatures.TYPE, ServerFeatures.CODEC);
		PayloadTypeRegistry.clientboundPlay().register(LecternState.TYPE, LecternState.CODEC);
		PayloadTypeRegistry.clientboundPlay().register(LecternWriter.TYPE, LecternWriter.CODEC);
		PayloadTypeRegistry.serverboundPlay().register(LecternPen.TYPE, LecternPen.CODEC);
		PayloadTypeRegistry.serverboundPlay().register(PageTurn.TYPE, PageTurn.CODEC);
		PayloadTypeRegistry.clientboundPlay().register(PageTurned.TYPE, PageTurned.CODEC);
		PayloadTypeRegistry.serverboundPlay().register(LecternLeaves.TYPE, LecternLeaves.CODEC);
		PayloadTypeRegistry.clientboundPlay().register(LecternLeavesTurned.TYPE, LecternLeavesTurned.CODEC);
		PayloadTypeRegistry.clientboundPlay().register(LibrarianReadingPayload.TYPE, LibrarianReadingPayload.CODEC);
	}

	/**
	 * The name becomes the payload's channel id under Scribe's namespace, so every payload needs a
	 * distinct name.
	 */
	private static <T extends CustomPacketPayload> CustomPacketPayload.Type<T> payloadType(String name) {
		return new CustomPacketPayload.Type<>(Scribe.id(name));
	}

	/// Whether this player's client can receive Scribe's packets.
	/// False when it can't, and when the player has no connection at all.
	public static boolean hasScribe(ServerPlayer player) {
		try {
			// Only the ServerFeatures type is checked. It stands for every Scribe packet.
			return ServerPlayNetworking.canSend(player, ServerFeatures.TYPE);
		} catch (RuntimeException noConnection) {
			// Reached when the player has no connection.
			return false;
		}
	}

	/// A signed book's pen name, subtitle lines and cover-design ids. Every field is cleaned
	/// on construction: text loses formatting codes and is length-limited, ids that aren't
	/// plain lowercase identifiers become empty.
	public record SignDetails(String penName, List<String> subtitle, String corner, String decoration,
							  String decorationLook, String spine, String titleColor, String author,
							  String metalwork) {
		public static final int PEN_NAME_MAX = 32;
		public static final int SUBTITLE_MAX = 50;
		/// Most subtitle lines kept.
		private static final int SUBTITLE_LINES_MAX = 8;
		/// Longest accepted cover-design id.
		public static final int DESIGN_ID_MAX = 32;
		/**
		 * All fields empty: every has* check is false.
		 */
		public static final SignDetails NONE = new SignDetails("", List.of(), "", "", "", "", "", "", "");
		/**
		 * Decoding builds the record through the canonical constructor, so received details are
		 * cleaned too. The wire limits are at least as large as the cleaning limits (pen name 32 ≤
		 * 64, subtitle lines 50 ≤ 64, ids 32 ≤ 32), so a cleaned value always fits when encoded.
		 */
		public static final StreamCodec<RegistryFriendlyByteBuf, SignDetails> CODEC = StreamCodec.composite(
			ByteBufCodecs.stringUtf8(64), SignDetails::penName,
			ByteBufCodecs.stringUtf8(64).apply(ByteBufCodecs.list(SUBTITLE_LINES_MAX)), SignDetails::subtitle,
			ByteBufCodecs.stringUtf8(DESIGN_ID_MAX), SignDetails::corner,
			ByteBufCodecs.stringUtf8(DESIGN_ID_MAX), SignDetails::decoration,
			ByteBufCodecs.stringUtf8(DESIGN_ID_MAX), SignDetails::decorationLook,
			ByteBufCodecs.stringUtf8(DESIGN_ID_MAX), SignDetails::spine,
			ByteBufCodecs.stringUtf8(DESIGN_ID_MAX), SignDetails::titleColor,
			ByteBufCodecs.stringUtf8(DESIGN_ID_MAX), SignDetails::author,
			ByteBufCodecs.stringUtf8(DESIGN_ID_MAX), SignDetails::metalwork,
			SignDetails::new);

		/**
		 * Every constructor ends here, including decoding and withText. Null strings become empty,
		 * but the subtitle list itself must not be null.
		 */
		public SignDetails {
			penName = cleanPenName(penName);
			subtitle = cleanSubtitle(subtitle);
			corner = cleanId(corner);
			decoration = cleanId(decoration);
			decorationLook = cleanId(decorationLook);
			spine = cleanId(spine);
			titleColor = cleanId(titleColor);
			author = cleanId(author);
			metalwork = cleanId(metalwork);
		}

		/// Without metalwork.
		public SignDetails(String penName, List<String> subtitle, String corner, String decoration,
						   String decorationLook, String spine, String titleColor, String author) {
			this(penName, subtitle, corner, decoration, decorationLook, spine, titleColor, author, "");
		}

		/// Without author or metalwork.
		public SignDetails(String penName, List<String> subtitle, String corner, String decoration,
						   String decorationLook, String spine, String titleColor) {
			this(penName, subtitle, corner, decoration, decorationLook, spine, titleColor, "");
		}

		/// Pen name and subtitle only: no cover design.
		public SignDetails(String penName, List<String> subtitle) {
			// Empty ids leave hasDesign false.
			this(penName, subtitle, "", "", "", "", "");
		}

		/// Pen name, subtitle, corner and decoration only.
		public SignDetails(String penName, List<String> subtitle, String corner, String decoration) {
			this(penName, subtitle, corner, decoration, "", "", "");
		}

		public boolean hasPenName() {
			return !this.penName.isEmpty();
		}

		public boolean hasSubtitle() {
			return !this.subtitle.isEmpty();
		}

		public boolean hasCorner() {
			return !this.corner.isEmpty();
		}

		/**
		 * Only the cover-design ids count; pen name and subtitle do not.
		 */
		public boolean hasDesign() {
			return !this.corner.isEmpty() || !this.decoration.isEmpty() || !this.decorationLook.isEmpty()
				|| !this.spine.isEmpty() || !this.titleColor.isEmpty() || !this.author.isEmpty()
				|| !this.metalwork.isEmpty();
		}

		/// The same cover design with a different pen name and subtitle.
		public SignDetails withText(String penName, List<String> subtitle) {
			// Goes through the canonical constructor, so the new text is cleaned again.
			return new SignDetails(penName, subtitle, this.corner, this.decoration, this.decorationLook,
				this.spine, this.titleColor, this.author, this.metalwork);
		}

		/// Keeps an id only if it is at most `DESIGN_ID_MAX` long and made of lowercase
		/// letters, digits and underscores; anything else becomes empty.
		public static String cleanId(String raw) {
			// Too long or null gives empty rather than a truncated id.
			if (raw == null || raw.length() > DESIGN_ID_MAX) {
				return "";
			}
			for (int i = 0; i < raw.length(); i++) {
				char c = raw.charAt(i);
				// Uppercase, hyphens, dots and slashes all reject the whole id. An empty id passes
				// through as empty.
				if ((c < 'a' || c > 'z') && (c < '0' || c > '9') && c != '_') {
					return "";
				}
			}
			return raw;
		}

		public static String cleanPenName(String raw) {
			return limit(clean(raw), PEN_NAME_MAX);
		}

		/**
		 * Titles share the pen-name limit of 32 characters.
		 */
		public static String cleanTitle(String raw) {
			return limit(clean(raw), PEN_NAME_MAX);
		}

		public static String cleanSubtitleText(String raw) {
			return limit(clean(raw), SUBTITLE_MAX);
		}

		/// Cleans each line and drops empty ones, keeping at most `SUBTITLE_LINES_MAX` lines
		/// whose total length, counting one separator between lines, fits `SUBTITLE_MAX`.
		public static List<String> cleanSubtitle(List<String> raw) {
			List<String> out = new ArrayList<>();
			int used = 0;
			for (String line : raw) {
				String clean = clean(line);
				if (clean.isEmpty()) {
					continue;
				}
				// After the first line, one character of the budget is kept for the separator
				// before this line. For example, with a first line of 30 characters, the second
				// gets 50 - 30 - 1 = 19.
				int room = SUBTITLE_MAX - used - (out.isEmpty() ? 0 : 1);
				// Once the budget or the line count runs out, every later line is dropped, even a
				// short one.
				if (room <= 0 || out.size() >= SUBTITLE_LINES_MAX) {
					break;
				}
				clean = limit(clean, room);
				out.add(clean);
				// Adds the separator counted in the room check. Because of this, the joined
				// length, as measured by subtitleLength, never exceeds SUBTITLE_MAX.
				used += clean.length() + (out.size() > 1 ? 1 : 0);
			}
			// The returned list is unmodifiable.
			return List.copyOf(out);
		}

		/// The subtitle's length with its lines joined by single spaces.
		public static int subtitleLength(List<String> lines) {
			// Spaces here match the one-character separator that cleanSubtitle budgets for.
			return String.join(" ", lines).length();
		}

		/// Strips formatting codes and disallowed characters, folding whitespace runs to single
		/// spaces.
		private static String clean(String raw) {
			if (raw == null) {
				return "";
			}
			StringBuilder out = new StringBuilder(raw.length());
			for (int i = 0; i < raw.length(); i++) {
				char c = raw.charAt(i);
				if (c == '\u00A7') {
					// Skips both the section sign and the code after it. A trailing section sign
					// simply ends the loop.
					i++; // drop the formatting character after a section sign
				} else if (Character.isWhitespace(c)) {
					// Collapses each whitespace run to one space and drops leading whitespace. The
					// trim below removes a trailing space.
					if (!out.isEmpty() && out.charAt(out.length() - 1) != ' ') {
						out.append(' ');
					}
				} else if (StringUtil.isAllowedChatCharacter(c)) {
					out.append(c);
				}
			}
			return out.toString().trim();
		}

		private static String limit(String text, int max) {
			if (text.length() <= max) {
				return text;
			}
			// Cuts one character earlier rather than splitting a surrogate pair, so the result can
			// be shorter than max. For example, with max 32 and a high surrogate at index 31, only
			// 31 characters are kept.
			int end = Character.isHighSurrogate(text.charAt(max - 1)) ? max - 1 : max;
			// Trimming can shorten it further when the cut lands after a space.
			return text.substring(0, end).trim();
		}
	}

	/// Client -> server: set the bookmark of the book in a slot to a page.
	public record SetBookmark(int slot, int page) implements CustomPacketPayload {
		public static final Type<SetBookmark> TYPE = payloadType("set_bookmark");
		public static final StreamCodec<RegistryFriendlyByteBuf, SetBookmark> CODEC = StreamCodec.composite(
			ByteBufCodecs.VAR_INT, SetBookmark::slot,
			ByteBufCodecs.VAR_INT, SetBookmark::page,
			SetBookmark::new);

		@Override
		public Type<SetBookmark> type() {
			return TYPE;
		}
	}

	/// Client -> server: sign details for the book in a slot.
	public record SignDetailsPayload(int slot, SignDetails details) implements CustomPacketPayload {
		public static final Type<SignDetailsPayload> TYPE = payloadType("sign_details");
		public static final StreamCodec<RegistryFriendlyByteBuf, SignDetailsPayload> CODEC = StreamCodec.composite(
			ByteBufCodecs.VAR_INT, SignDetailsPayload::slot,
			SignDetails.CODEC, SignDetailsPayload::details,
			SignDetailsPayload::new);

		@Override
		public Type<SignDetailsPayload> type() {
			return TYPE;
		}
	}

	/// Client -> server: the pages, optional title and sign details for the book of an open
	/// lectern menu, addressed by the menu's container id.
	public record LecternEdit(int containerId, List<String> pages, Optional<String> title,
							  SignDetails details) implements CustomPacketPayload {
		public static final Type<LecternEdit> TYPE = payloadType("lectern_edit");
		public static final StreamCodec<RegistryFriendlyByteBuf, LecternEdit> CODEC = StreamCodec.composite(
			ByteBufCodecs.VAR_INT, LecternEdit::containerId,
			ByteBufCodecs.stringUtf8(1024).apply(ByteBufCodecs.list(100)),
			LecternEdit::pages,
			ByteBufCodecs.optional(ByteBufCodecs.stringUtf8(SignDetails.PEN_NAME_MAX)), LecternEdit::title,
			SignDetails.CODEC, LecternEdit::details,
			LecternEdit::new);

		@Override
		public Type<LecternEdit> type() {
			return TYPE;
		}
	}

	/// Client -> server: a cover edit for the book in a slot.
	public record CoverEditPayload(int slot, CoverEdit edit) implements CustomPacketPayload {
		public static final Type<CoverEditPayload> TYPE = payloadType("cover_edit");
		public static final StreamCodec<RegistryFriendlyByteBuf, CoverEditPayload> CODEC = StreamCodec.composite(
			ByteBufCodecs.VAR_INT, CoverEditPayload::slot,
			CoverEdit.CODEC, CoverEditPayload::edit,
			CoverEditPayload::new);

		@Override
		public Type<CoverEditPayload> type() {
			return TYPE;
		}
	}

	/// Client -> server: save a cover design, for a slot and an open container.
	public record SaveDesign(int slot, int containerId, SignDetails details) implements CustomPacketPayload {
		public static final Type<SaveDesign> TYPE = payloadType("save_design");
		public static final StreamCodec<RegistryFriendlyByteBuf, SaveDesign> CODEC = StreamCodec.composite(
			ByteBufCodecs.VAR_INT, SaveDesign::slot,
			ByteBufCodecs.VAR_INT, SaveDesign::containerId,
			SignDetails.CODEC, SaveDesign::details,
			SaveDesign::new);

		@Override
		public Type<SaveDesign> type() {
			return TYPE;
		}
	}

	/// Client -> server: a book's title, subtitle and pen name, for a slot and an open
	/// container. The text is cleaned on construction.
	public record SaveDetails(int slot, int containerId, String title, String subtitle,
							  String penName) implements CustomPacketPayload {
		public static final Type<SaveDetails> TYPE = payloadType("save_details");
		public static final StreamCodec<RegistryFriendlyByteBuf, SaveDetails> CODEC = StreamCodec.composite(
			ByteBufCodecs.VAR_INT, SaveDetails::slot,
			ByteBufCodecs.VAR_INT, SaveDetails::containerId,
			ByteBufCodecs.stringUtf8(64), SaveDetails::title,
			ByteBufCodecs.stringUtf8(64), SaveDetails::subtitle,
			ByteBufCodecs.stringUtf8(64), SaveDetails::penName,
			SaveDetails::new);

		/**
		 * Decoding runs this too. The subtitle is one string limited to SUBTITLE_MAX, not a list
		 * of lines.
		 */
		public SaveDetails {
			title = SignDetails.cleanTitle(title);
			subtitle = SignDetails.cleanSubtitleText(subtitle);
			penName = SignDetails.cleanPenName(penName);
		}

		@Override
		public Type<SaveDetails> type() {
			return TYPE;
		}
	}

	/// Client -> server: the cover designer's title and design for the book in a slot.
	public record CoverDesignerSave(int slot, String title, SignDetails details,
									boolean override) implements CustomPacketPayload {
		public static final Type<CoverDesignerSave> TYPE = payloadType("cover_designer");
		public static final StreamCodec<RegistryFriendlyByteBuf, CoverDesignerSave> CODEC = StreamCodec.composite(
			ByteBufCodecs.VAR_INT, CoverDesignerSave::slot,
			ByteBufCodecs.stringUtf8(64), CoverDesignerSave::title,
			SignDetails.CODEC, CoverDesignerSave::details,
			ByteBufCodecs.BOOL, CoverDesignerSave::override,
			CoverDesignerSave::new);

		public CoverDesignerSave {
			// Details clean themselves; only the title needs cleaning here.
			title = SignDetails.cleanTitle(title);
		}

		public CoverDesignerSave(int slot, String title, SignDetails details) {
			// Without the override flag it defaults to false.
			this(slot, title, details, false);
		}

		@Override
		public Type<CoverDesignerSave> type() {
			return TYPE;
		}
	}

	/// Client -> server: the player started or stopped reading a held book, and in which hand.
	public record Reading(boolean reading, boolean offhand) implements CustomPacketPayload {
		public static final Type<Reading> TYPE = payloadType("reading");
		public static final StreamCodec<RegistryFriendlyByteBuf, Reading> CODEC = StreamCodec.composite(
			ByteBufCodecs.BOOL, Reading::reading,
			ByteBufCodecs.BOOL, Reading::offhand,
			Reading::new);

		@Override
		public Type<Reading> type() {
			return TYPE;
		}
	}

	/// Server -> client: an entity started or stopped reading, and in which hand.
	public record ReadingState(int entityId, boolean reading, boolean offhand)
		implements CustomPacketPayload {
		public static final Type<ReadingState> TYPE = payloadType("reading_state");
		public static final StreamCodec<RegistryFriendlyByteBuf, ReadingState> CODEC = StreamCodec.composite(
			ByteBufCodecs.VAR_INT, ReadingState::entityId,
			ByteBufCodecs.BOOL, ReadingState::reading,
			ByteBufCodecs.BOOL, ReadingState::offhand,
			ReadingState::new);

		@Override
		public Type<ReadingState> type() {
			return TYPE;
		}
	}

	/// Server -> client: the server's features, as bit flags.
	public record ServerFeatures(int flags) implements CustomPacketPayload {
		/**
		 * Each flag is a distinct power of two, so they can be combined with OR. The next free one
		 * is 32768.
		 */
		public static final int PEN_NAMES = 1;
		public static final int SUBTITLES = 2;
		public static final int LECTERN_EDITING = 4;
		public static final int READING_POSE = 8;
		public static final int BOOK_INFO = 16;
		public static final int LECTERN_PAGES = 32;
		public static final int ENCHANTED_LECTERNS = 64;
		public static final int BOOKBINDING = 128;
		public static final int CLOSED_LECTERNS = 256;
		public static final int SIGN_FORMATTING = 512;
		public static final int PLACED_BOOKS = 1024;
		public static final int CONTENTS_LINKS = 2048;
		public static final int BOOK_DYEING = 4096;
		public static final int TABLE_DYEING = 8192;
		public static final int READING_LIBRARIANS = 16384;
		public static final ServerFeatures NONE = new ServerFeatures(0);
		public static final Type<ServerFeatures> TYPE = payloadType("server_features");
		public static final StreamCodec<RegistryFriendlyByteBuf, ServerFeatures> CODEC = StreamCodec.composite(
			ByteBufCodecs.VAR_INT, ServerFeatures::flags,
			ServerFeatures::new);

		/**
		 * True if any bit of the given mask is set. For example, has(PEN_NAMES | SUBTITLES) is
		 * true when only pen names are enabled; test each flag separately to require all of them.
		 */
		public boolean has(int flag) {
			return (this.flags & flag) != 0;
		}

		@Override
		public Type<ServerFeatures> type() {
			return TYPE;
		}
	}

	/// Client -> server: the player picks up (true) or puts down (false) the pen of an open
	/// lectern menu.
	public record LecternPen(int containerId, boolean writing) implements CustomPacketPayload {
		public static final Type<LecternPen> TYPE = payloadType("lectern_pen");
		public static final StreamCodec<RegistryFriendlyByteBuf, LecternPen> CODEC = StreamCodec.composite(
			ByteBufCodecs.VAR_INT, LecternPen::containerId,
			ByteBufCodecs.BOOL, LecternPen::writing,
			LecternPen::new);

		@Override
		public Type<LecternPen> type() {
			return TYPE;
		}
	}

	/// Client -> server: turn the held book by a number of leaves, at most `MAX_LEAVES`
	/// either way.
	public record PageTurn(int leaves) implements CustomPacketPayload {
		public static final int MAX_LEAVES = 3;

		public static final Type<PageTurn> TYPE = payloadType("page_turn");
		public static final StreamCodec<RegistryFriendlyByteBuf, PageTurn> CODEC = StreamCodec.composite(
			ByteBufCodecs.VAR_INT, PageTurn::leaves,
			PageTurn::new);

		public PageTurn {
			// Applies on decode as well, so a request like 10 leaves becomes 3 and -7 becomes -3.
			leaves = Math.clamp(leaves, -MAX_LEAVES, MAX_LEAVES);
		}

		@Override
		public Type<PageTurn> type() {
			return TYPE;
		}
	}

	/// Server -> client: an entity's held book turned by a number of leaves.
	public record PageTurned(int entityId, int leaves) implements CustomPacketPayload {
		public static final Type<PageTurned> TYPE = payloadType("page_turned");
		public static final StreamCodec<RegistryFriendlyByteBuf, PageTurned> CODEC = StreamCodec.composite(
			ByteBufCodecs.VAR_INT, PageTurned::entityId,
			ByteBufCodecs.VAR_INT, PageTurned::leaves,
			PageTurned::new);

		public PageTurned {
			// Uses the same bound as PageTurn, so a relayed turn never exceeds what a client may
			// request.
			leaves = Math.clamp(leaves, -PageTurn.MAX_LEAVES, PageTurn.MAX_LEAVES);
		}

		@Override
		public Type<PageTurned> type() {
			return TYPE;
		}
	}

	/// Client -> server: turn the book of an open lectern menu by a number of leaves.
	public record LecternLeaves(int containerId, int leaves) implements CustomPacketPayload {
		public static final Type<LecternLeaves> TYPE = payloadType("lectern_leaves");
		public static final StreamCodec<RegistryFriendlyByteBuf, LecternLeaves> CODEC = StreamCodec.composite(
			ByteBufCodecs.VAR_INT, LecternLeaves::containerId,
			ByteBufCodecs.VAR_INT, LecternLeaves::leaves,
			LecternLeaves::new);

		public LecternLeaves {
			// Decoded requests are clamped to ±MAX_LEAVES like held-book turns.
			leaves = Math.clamp(leaves, -PageTurn.MAX_LEAVES, PageTurn.MAX_LEAVES);
		}

		@Override
		public Type<LecternLeaves> type() {
			return TYPE;
		}
	}

	/// Server -> client: the book on the lectern at a position turned by a number of leaves.
	public record LecternLeavesTurned(BlockPos pos, int leaves) implements CustomPacketPayload {
		public static final Type<LecternLeavesTurned> TYPE = payloadType("lectern_leaves_turned");
		public static final StreamCodec<RegistryFriendlyByteBuf, LecternLeavesTurned> CODEC = StreamCodec.composite(
			BlockPos.STREAM_CODEC, LecternLeavesTurned::pos,
			ByteBufCodecs.VAR_INT, LecternLeavesTurned::leaves,
			LecternLeavesTurned::new);

		public LecternLeavesTurned {
			// Clamped to the same ±MAX_LEAVES bound.
			leaves = Math.clamp(leaves, -PageTurn.MAX_LEAVES, PageTurn.MAX_LEAVES);
		}

		@Override
		public Type<LecternLeavesTurned> type() {
			return TYPE;
		}
	}

	/// Server -> client: whether the lectern of an open menu is closed and shared.
	public record LecternState(int containerId, boolean closed, boolean shared) implements CustomPacketPayload {
		public static final Type<LecternState> TYPE = payloadType("lectern_state");
		public static final StreamCodec<RegistryFriendlyByteBuf, LecternState> CODEC = StreamCodec.composite(
			ByteBufCodecs.VAR_INT, LecternState::containerId,
			ByteBufCodecs.BOOL, LecternState::closed,
			ByteBufCodecs.BOOL, LecternState::shared,
			LecternState::new);

		@Override
		public Type<LecternState> type() {
			return TYPE;
		}
	}

	/// Server -> client: who writes at the lectern of an open menu; empty means the
	/// receiving player writes, or nobody does.
	public record LecternWriter(int containerId, String writer) implements CustomPacketPayload {
		public static final Type<LecternWriter> TYPE = payloadType("lectern_writer");
		public static final StreamCodec<RegistryFriendlyByteBuf, LecternWriter> CODEC = StreamCodec.composite(
			ByteBufCodecs.VAR_INT, LecternWriter::containerId,
			ByteBufCodecs.stringUtf8(64), LecternWriter::writer,
			LecternWriter::new);

		public boolean yours() {
			// Empty: the receiving player writes, or nobody does.
			return this.writer.isEmpty();
		}

		@Override
		public Type<LecternWriter> type() {
			return TYPE;
		}
	}
}
