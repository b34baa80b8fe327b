// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.client.gui.screens.inventory;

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

/** The game's sign screen: a title of up to 15 characters; Sign and Close signs the book. */
public class BookSignScreen extends net.minecraft.client.gui.screens.Screen {
	private final BookEditScreen bookEditScreen;
	private final Player owner;
	private final InteractionHand hand;
	private final List<String> pages;
	private String title = "";
	private Button finalizeButton;

	public BookSignScreen(BookEditScreen bookEditScreen, Player owner, InteractionHand hand, List<String> pages) {
		super(Component.translatable("book.signButton"));
		this.bookEditScreen = bookEditScreen;
		this.owner = owner;
		this.hand = hand;
		this.pages = pages;
	}

	@Override
	protected void init() {
		finalizeButton = addRenderableWidget(Button.builder(Component.translatable("book.finalizeButton"), button -> {
			int slot = hand == InteractionHand.MAIN_HAND ? owner.getInventory().getSelectedSlot() : Inventory.SLOT_OFFHAND;
			if (minecraft.getConnection() != null) {
				minecraft.getConnection().send(new ServerboundEditBookPacket(slot, List.copyOf(pages), Optional.of(title.trim())));
			}
			minecraft.gui.setScreen(null);
		}).bounds(width / 2 - 100, 196, 98, 20).build());
		addRenderableWidget(Button.builder(CommonComponents.GUI_CANCEL, button -> minecraft.gui.setScreen(bookEditScreen))
			.bounds(width / 2 + 2, 196, 98, 20).build());
		finalizeButton.active = !title.isBlank();
	}

	@Override
	public boolean charTyped(CharacterEvent event) {
		if (event.isAllowedChatCharacter() && title.length() < 15) {
			// Characters only go onto the end of the title here, with no cursor. Minecraft's title
			// box is a text field with a movable cursor.
			title += event.codepointAsString();
			finalizeButton.active = !title.isBlank();
		}
		return true;
	}

	@Override
	public boolean keyPressed(KeyEvent event) {
		if (event.input() == 42 && !title.isEmpty()) {
			title = title.substring(0, title.length() - 1);
			finalizeButton.active = !title.isBlank();
			return true;
		}
		return super.keyPressed(event);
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
		graphics.centeredText(font, Component.translatable("book.editTitle"), width / 2, 50, 0xFF000000);
		graphics.centeredText(font, title, width / 2, 66, 0xFF000000);
	}
}
