// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.stream.Stream;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ServerboundEditBookPacket;
import net.minecraft.network.protocol.game.ServerboundSignUpdatePacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.WritableBookContent;
import net.minecraft.world.item.component.WrittenBookContent;
import net.minecraft.world.level.block.entity.SignBlockEntity;

/** A player's connection on the server: what the game does with the packets its client sends. */
public class ServerGamePacketListenerImpl {
	public final ServerPlayer player;
	private final MinecraftServer server;

	public ServerGamePacketListenerImpl(MinecraftServer server, ServerPlayer player) {
		this.server = server;
		this.player = player;
		player.connection = this;
	}

	/** The client pressed a button of the open menu. */
	public void handleContainerButtonClick(int containerId, int button) {
		var menu = player.containerMenu;
		if (menu != null && menu.containerId == containerId && menu.stillValid(player) && menu.clickMenuButton(player, button)) {
			menu.broadcastChanges();
		}
	}

	/** The client closed the open menu. */
	public void handleContainerClose(net.minecraft.network.protocol.game.ServerboundContainerClosePacket packet) {
		if (player.containerMenu != null && player.containerMenu.containerId == packet.containerId()) {
			player.closeContainer();
		}
	}

	/** A book's pages saved, or with a title signed: only for a book in the hotbar or the off hand. */
	public void handleEditBook(ServerboundEditBookPacket packet) {
		int slot = packet.slot();
		if (!Inventory.isHotbarSlot(slot) && slot != Inventory.SLOT_OFFHAND) {
			return;
		}
		List<String> texts = new ArrayList<>();
		Optional<String> title = packet.title();
		title.ifPresent(texts::add);
		texts.addAll(packet.pages());
		Consumer<List<FilteredText>> then = title.isPresent()
			? filtered -> signBook(filtered.getFirst(), filtered.subList(1, filtered.size()), slot)
			: filtered -> updateBookContents(filtered, slot);
		player.getTextFilter().processMessageBundle(texts).thenAcceptAsync(then, server);
	}

	private void updateBookContents(List<FilteredText> pages, int slot) {
		ItemStack book = player.getInventory().getItem(slot);
		if (book.has(DataComponents.WRITABLE_BOOK_CONTENT)) {
			book.set(DataComponents.WRITABLE_BOOK_CONTENT, new WritableBookContent(pages.stream().map(this::filterableFromOutgoing).toList()));
		}
	}

	/** The writable book in the slot becomes a written one, titled and signed by the player. */
	private void signBook(FilteredText title, List<FilteredText> pages, int slot) {
		ItemStack book = player.getInventory().getItem(slot);
		if (book.has(DataComponents.WRITABLE_BOOK_CONTENT)) {
			ItemStack written = book.transmuteCopy(Items.WRITTEN_BOOK);
			written.remove(DataComponents.WRITABLE_BOOK_CONTENT);
			List<Filterable<Component>> content = pages.stream()
				.map(page -> filterableFromOutgoing(page).<Component>map(Component::literal)).toList();
			written.set(DataComponents.WRITTEN_BOOK_CONTENT, new WrittenBookContent(filterableFromOutgoing(title), player.getPlainTextName(), 0, content, true));
			player.getInventory().setItem(slot, written);
		}
	}

	private Filterable<String> filterableFromOutgoing(FilteredText text) {
		return player.isTextFilteringEnabled() ? Filterable.passThrough(text.filteredOrEmpty()) : Filterable.from(text);
	}

	/** A button on the open menu: pressed when that menu is still open and usable. */
	public void handleContainerButtonClick(net.minecraft.network.protocol.game.ServerboundContainerButtonClickPacket packet) {
		var menu = player.containerMenu;
		if (menu != null && menu.containerId == packet.containerId() && !player.isSpectator()) {
			if (!menu.stillValid(player)) {
				player.closeContainer();
			} else if (menu.clickMenuButton(player, packet.buttonId())) {
				menu.broadcastChanges();
			}
		}
	}

	/** A sign's lines: the formatting codes are stripped, the lines filtered, and then written on the sign. */
	public void handleSignUpdate(ServerboundSignUpdatePacket packet) {
		List<String> lines = Stream.of(packet.getLines()).map(ChatFormatting::stripFormatting).toList();
		player.getTextFilter().processMessageBundle(lines).thenAcceptAsync(filtered -> updateSignText(packet, filtered), server);
	}

	private void updateSignText(ServerboundSignUpdatePacket packet, List<FilteredText> lines) {
		if (player.level().getBlockEntity(packet.getPos()) instanceof SignBlockEntity sign) {
			sign.updateSignText(player, packet.isFrontText(), lines);
		}
	}

	/** The client sent a chat command: it runs as the player. */
	public void handleChatCommand(String command) {
		server.getCommands().performCommand(player.createCommandSourceStack(), command);
	}
}
