package scribe.client.screen;

import java.util.List;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.protocol.game.ServerboundContainerClosePacket;
import net.minecraft.network.protocol.game.ServerboundEditBookPacket;
import net.minecraft.server.network.Filterable;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.LecternMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.WritableBookContent;

import org.jspecify.annotations.Nullable;

import scribe.SavedDetails;
import scribe.client.BookNet;
import scribe.client.memory.PenNames;
import scribe.network.Payloads;
import scribe.server.ServerBooks;

/**
 * The book an open editor is editing, wherever it came from: the held item of {@link Hand}, the lectern of {@link Lectern}.
 */
public interface EditTarget {
	/**
	 * For a held book this is the stack captured when the target was made; a lectern reads the
	 * menu's current book on every call.
	 */
	ItemStack book();

	/** Save pages only, the book stays unsigned. */
	void save(List<String> pages);

	/** Sign the book with these pages, this title and these details. */
	void sign(List<String> pages, String title, Payloads.SignDetails details);

	/** Save the cover design; false when it couldn't be sent. */
	default boolean saveDesign(Payloads.SignDetails details) { return false; }

	/** Save the book's details; false when they couldn't be sent. */
	default boolean saveDetails(SavedDetails details) { return false; }

	/** Writes the details onto the stack, limited to the parts the server allows. */
	static void keepLocally(ItemStack book, SavedDetails details) {
		SavedDetails.write(book, details.taken(BookNet.subtitles(), BookNet.penNames()));
	}

	/** Inventory slot of the book, or -1 on a lectern. */
	int slot();
	/** The hand holding the book, or null on a lectern. */
	@Nullable InteractionHand hand();
	/** The editing player's name. */
	String playerName();
	/** Whether the book lies on a lectern. */
	default boolean onLectern() { return false; }
	/** Whether the book can be taken from its lectern. */
	default boolean canTakeBook() { return false; }
	/**
	 * Takes the book off its lectern; a held book ignores this.
	 */
	default void takeBook() {}
	/** Called when the book screen closes; releases the lectern menu. */
	default void closed() {}

	/** A book held in the owner's hand. */
	record Hand(Player owner, ItemStack book, InteractionHand hand) implements EditTarget {
		@Override
		public int slot() {
			// The main hand is read at call time, so the slot follows the currently selected
			// hotbar slot.
			return hand == InteractionHand.MAIN_HAND ? owner.getInventory().getSelectedSlot() : Inventory.SLOT_OFFHAND;
		}

		@Override
		public String playerName() {
			return owner.getGameProfile().name();
		}

		@Override
		public void save(List<String> pages) {
			ClientPacketListener connection = Minecraft.getInstance().getConnection();
			// Without a connection nothing is changed, so the client stack never shows pages the
			// server did not receive.
			if (connection == null) {
				return;
			}
			// Mirror the pages on the client stack.
			book.set(DataComponents.WRITABLE_BOOK_CONTENT, new WritableBookContent(pages.stream().map(Filterable::passThrough).toList()));
			// An empty title saves the pages without signing.
			connection.send(new ServerboundEditBookPacket(this.slot(), pages, Optional.empty()));
		}

		@Override
		public boolean saveDesign(Payloads.SignDetails details) {
			// A held book is addressed by slot, with -1 as the container id; a lectern does the
			// reverse. The stack is only changed after a successful send.
			if (!BookNet.sendSaveDesign(this.slot(), -1, details)) {
				return false;
			}
			// Mirror the design on the local stack.
			ServerBooks.keepDesign(this.book, details);
			return true;
		}

		@Override
		public boolean saveDetails(SavedDetails details) {
			if (!BookNet.sendSaveDetails(this.slot(), -1, details)) {
				return false;
			}
			// Mirror the details on the local stack.
			EditTarget.keepLocally(this.book, details);
			return true;
		}

		@Override
		public void sign(List<String> pages, String title, Payloads.SignDetails details) {
			ClientPacketListener connection = Minecraft.getInstance().getConnection();
			if (connection == null) {
				return;
			}
			// Send the details before the signing packet.
			BookNet.sendSignDetails(this.slot(), details);
			// The title makes this the signing packet; it goes out even if the details send above
			// returned false.
			connection.send(new ServerboundEditBookPacket(this.slot(), pages, Optional.of(title)));
			// The pen name is remembered only when the server allows pen names.
			if (details.hasPenName() && BookNet.penNames()) {
				PenNames.get().remember(this.owner.getUUID(), details.penName());
			}
		}
	}

	/** A book on a lectern, read through the lectern menu. */
	record Lectern(LecternMenu menu) implements EditTarget {
		@Override
		public ItemStack book() {
			return menu.getBook();
		}

		@Override
		public int slot() {
			return -1; // No inventory slot on a lectern.
		}

		@Override
		public @Nullable InteractionHand hand() {
			return null;
		}

		@Override
		public String playerName() {
			Player player = Minecraft.getInstance().player;
			// Empty when no player exists.
			return player == null ? "" : player.getGameProfile().name();
		}

		@Override
		public boolean onLectern() {
			return true;
		}

		@Override
		public void save(List<String> pages) {
			// Lectern edits use the mod's own payload keyed by container id, with no title and no
			// details.
			BookNet.sendLecternEdit(new Payloads.LecternEdit(menu.containerId, pages, Optional.empty(), Payloads.SignDetails.NONE));
		}

		@Override
		public boolean saveDesign(Payloads.SignDetails details) {
			if (!BookNet.sendSaveDesign(-1, menu.containerId, details)) {
				return false;
			}
			ServerBooks.keepDesign(menu.getBook(), details);
			return true;
		}

		@Override
		public boolean saveDetails(SavedDetails details) {
			if (!BookNet.sendSaveDetails(-1, menu.containerId, details)) {
				return false;
			}
			EditTarget.keepLocally(menu.getBook(), details);
			return true;
		}

		@Override
		public void sign(List<String> pages, String title, Payloads.SignDetails details) {
			// Pages, title and details travel in one payload here, so there is no ordering between
			// separate packets.
			BookNet.sendLecternEdit(new Payloads.LecternEdit(menu.containerId, pages, Optional.of(title), details));
			Player player = Minecraft.getInstance().player;
			if (player != null && details.hasPenName() && BookNet.penNames()) {
				PenNames.get().remember(player.getUUID(), details.penName());
			}
		}

		@Override
		public boolean canTakeBook() {
			Player player = Minecraft.getInstance().player;
			// Taking the book needs the player to be allowed to build.
			return player != null && player.mayBuild();
		}

		@Override
		public void takeBook() {
			Minecraft minecraft = Minecraft.getInstance();
			if (minecraft.gameMode != null) {
				minecraft.gameMode.handleInventoryButtonClick(this.menu.containerId, 3); // 3 is the lectern's take-book button
			}
		}

		@Override
		public void closed() {
			Minecraft minecraft = Minecraft.getInstance();
			LocalPlayer player = minecraft.player;
			// If a different menu is open by now, it is left alone.
			if (player == null || player.containerMenu != this.menu) {
				return;
			}
			ClientPacketListener connection = minecraft.getConnection();
			if (connection != null) {
				connection.send(new ServerboundContainerClosePacket(menu.containerId));
			}
			// Falls back to the inventory menu, as the game does after closing a container.
			player.containerMenu = player.inventoryMenu;
		}
	}
}
