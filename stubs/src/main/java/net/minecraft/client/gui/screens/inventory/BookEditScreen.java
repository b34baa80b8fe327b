// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.client.gui.screens.inventory;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ServerboundEditBookPacket;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.WritableBookContent;

/** The game's book editor: one page of plain text at a time; Done saves the pages, Sign opens the sign screen. */
public class BookEditScreen extends net.minecraft.client.gui.screens.Screen {
	private final Player owner;
	private final ItemStack book;
	private final InteractionHand hand;
	private final List<String> pages = new ArrayList<>();
	private int currentPage;

	public BookEditScreen(Player owner, ItemStack book, InteractionHand hand, WritableBookContent content) {
		super(Component.translatable("book.edit.title"));
		this.owner = owner;
		this.book = book;
		this.hand = hand;
		content.getPages(false).forEach(pages::add);
		if (pages.isEmpty()) {
			pages.add("");
		}
	}

	@Override
	protected void init() {
		addRenderableWidget(Button.builder(Component.translatable("book.signButton"),
			button -> minecraft.gui.setScreen(new BookSignScreen(this, owner, hand, pages))).bounds(width / 2 - 100, 196, 98, 20).build());
		addRenderableWidget(Button.builder(CommonComponents.GUI_DONE, button -> {
			minecraft.gui.setScreen(null);
			saveChanges();
		}).bounds(width / 2 + 2, 196, 98, 20).build());
	}

	/**
	 * This stub only sends the pages to the server. Minecraft's editor first drops empty pages
	 * from the end of the book and writes the pages into the held book stack, then sends.
	 */
	void saveChanges() {
		int slot = hand == InteractionHand.MAIN_HAND ? owner.getInventory().getSelectedSlot() : Inventory.SLOT_OFFHAND;
		if (minecraft.getConnection() != null) {
			minecraft.getConnection().send(new ServerboundEditBookPacket(slot, List.copyOf(pages), Optional.empty()));
		}
	}

	@Override
	public boolean charTyped(CharacterEvent event) {
		if (!event.isAllowedChatCharacter()) {
			return false;
		}
		// Typed text only goes onto the end of the page here, with no cursor. Minecraft's page is
		// a multi-line edit box with a movable cursor and selection.
		String page = pages.get(currentPage) + event.codepointAsString();
		if (page.length() <= 1024) {
			pages.set(currentPage, page);
		}
		return true;
	}

	@Override
	public boolean keyPressed(KeyEvent event) {
		if (super.keyPressed(event)) {
			return true;
		}
		String page = pages.get(currentPage);
		switch (event.input()) {
			case 42 -> pages.set(currentPage, page.isEmpty() ? page : page.substring(0, page.length() - 1));
			case 40, 88 -> pages.set(currentPage, page + "\n");
			case 75 -> currentPage = Math.max(0, currentPage - 1);
			case 78 -> {
				if (currentPage == pages.size() - 1 && pages.size() < 100 && !page.isEmpty()) {
					pages.add("");
				}
				currentPage = Math.min(pages.size() - 1, currentPage + 1);
			}
			default -> {
				return false;
			}
		}
		return true;
	}

	/** The book's background: the game's book texture. */
	@Override
	public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		super.extractBackground(graphics, mouseX, mouseY, partialTick);
		graphics.blit(net.minecraft.client.renderer.RenderPipelines.GUI_TEXTURED, BookViewScreen.BOOK_LOCATION, (width - 192) / 2, 2, 0.0F, 0.0F, 192, 192, 256, 256);
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		super.extractRenderState(graphics, mouseX, mouseY, partialTick);
		graphics.text(font, Component.translatable("book.pageIndicator", currentPage + 1, pages.size()), width / 2 + 40, 18, 0xFF000000, false);
		graphics.text(font, pages.get(currentPage), width / 2 - 57, 32, 0xFF000000, false);
	}
}
