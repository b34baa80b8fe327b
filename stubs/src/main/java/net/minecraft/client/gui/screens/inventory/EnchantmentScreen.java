// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.object.book.BookModel;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.EnchantmentMenu;

/** The enchanting table's screen: the book on the left, opened, and the three offers. */
public class EnchantmentScreen extends AbstractContainerScreen<EnchantmentMenu> {
	private static final Identifier ENCHANTING_BOOK_LOCATION = Identifier.withDefaultNamespace("textures/entity/enchanting_table_book.png");
	private final BookModel bookModel;

	public EnchantmentScreen(EnchantmentMenu menu, Inventory inventory, Component title) {
		super(menu, inventory, title);
		bookModel = new BookModel(new net.minecraft.client.renderer.entity.EntityRendererProvider.Context().bakeLayer(ModelLayers.BOOK));
	}

	@Override
	public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		super.extractBackground(graphics, mouseX, mouseY, partialTick);
		extractBook(graphics, (width - 176) / 2, (height - 166) / 2);
	}

	/** The book, open, in its box of the screen. */
	private void extractBook(GuiGraphicsExtractor graphics, int left, int top) {
		graphics.book(bookModel, ENCHANTING_BOOK_LOCATION, 40.0F, 1.0F, 0.0F, left + 33, top + 31, left + 93, top + 78);
	}
}
