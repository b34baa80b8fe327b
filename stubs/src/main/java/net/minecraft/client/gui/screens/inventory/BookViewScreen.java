// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.client.gui.screens.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.WritableBookContent;
import net.minecraft.world.item.component.WrittenBookContent;

import org.jspecify.annotations.Nullable;

/** The game's book reader: one page at a time, with the page number, page buttons and Done. */
public class BookViewScreen extends net.minecraft.client.gui.screens.Screen {
	/** The game's book texture. */
	public static final net.minecraft.resources.Identifier BOOK_LOCATION = net.minecraft.resources.Identifier.withDefaultNamespace("textures/gui/book.png");

	public static final BookAccess EMPTY_ACCESS = new BookAccess(List.of());

	private BookAccess bookAccess;
	private int currentPage;
	private @Nullable Button forwardButton;
	private @Nullable Button backButton;

	public BookViewScreen(BookAccess bookAccess) {
		// The title here is the Done label, where Minecraft's book reader has an empty title.
		super(net.minecraft.network.chat.CommonComponents.GUI_DONE.copy());
		this.bookAccess = bookAccess;
	}

	protected BookViewScreen() {
		this(EMPTY_ACCESS);
	}

	public void setBookAccess(BookAccess bookAccess) {
		this.bookAccess = bookAccess;
		this.currentPage = Math.clamp(currentPage, 0, Math.max(0, bookAccess.getPageCount() - 1));
		updateButtonVisibility();
	}

	/** Shows the page; false when it was shown already. */
	public boolean setPage(int page) {
		int next = Math.clamp(page, 0, Math.max(0, bookAccess.getPageCount() - 1));
		if (next == currentPage) {
			return false;
		}
		currentPage = next;
		updateButtonVisibility();
		return true;
	}

	protected boolean forcePage(int page) {
		return setPage(page);
	}

	@Override
	protected void init() {
		createMenuControls();
		forwardButton = addRenderableWidget(Button.builder(Component.translatable("spectatorMenu.next_page"), button -> pageForward())
			.bounds(width / 2 + 56, 159, 23, 13).build());
		backButton = addRenderableWidget(Button.builder(Component.translatable("spectatorMenu.previous_page"), button -> pageBack())
			.bounds(width / 2 - 79, 159, 23, 13).build());
		updateButtonVisibility();
	}

	protected void createMenuControls() {
		addRenderableWidget(Button.builder(CommonComponents.GUI_DONE, button -> onClose()).bounds(width / 2 - 100, 196, 200, 20).build());
	}

	protected void pageBack() {
		if (currentPage > 0) {
			currentPage--;
		}
		updateButtonVisibility();
	}

	protected void pageForward() {
		if (currentPage < bookAccess.getPageCount() - 1) {
			currentPage++;
		}
		updateButtonVisibility();
	}

	private void updateButtonVisibility() {
		if (forwardButton != null) {
			forwardButton.visible = currentPage < bookAccess.getPageCount() - 1;
		}
		if (backButton != null) {
			backButton.visible = currentPage > 0;
		}
	}

	@Override
	public boolean keyPressed(KeyEvent event) {
		if (super.keyPressed(event)) {
			return true;
		}
		return switch (event.input()) {
			case 75 -> {
				pageBack();
				yield true;
			}
			case 78 -> {
				pageForward();
				yield true;
			}
			default -> false;
		};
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
		int count = bookAccess.getPageCount();
		graphics.text(font, Component.translatable("book.pageIndicator", currentPage + 1, Math.max(count, 1)), width / 2 + 40, 18, 0xFF000000, false);
		if (count > 0) {
			for (FormattedCharSequence line : font.split(bookAccess.getPage(currentPage), 114)) {
				graphics.text(font, line, width / 2 - 57, 32, 0xFF000000, false);
			}
		}
	}

	/** The pages of a book, as text. */
	public record BookAccess(List<Component> pages) {
		public int getPageCount() {
			return pages.size();
		}

		public Component getPage(int page) {
			return page >= 0 && page < pages.size() ? pages.get(page) : Component.empty();
		}

		/** The pages of a written or writable book; null for anything else. */
		public static @Nullable BookAccess fromItem(ItemStack stack) {
			WrittenBookContent written = stack.get(DataComponents.WRITTEN_BOOK_CONTENT);
			if (written != null) {
				List<Component> pages = new ArrayList<>();
				// Pages are always taken unfiltered here. Minecraft takes the filtered pages when
				// the client's text filtering is on, and does the same for writable books.
				written.pages().forEach(page -> pages.add(page.get(false)));
				return new BookAccess(pages);
			}
			WritableBookContent writable = stack.get(DataComponents.WRITABLE_BOOK_CONTENT);
			if (writable != null) {
				return new BookAccess(writable.getPages(false).map(page -> (Component) Component.literal(page)).toList());
			}
			// An item that is neither kind of book gives null here, where Minecraft returns
			// EMPTY_ACCESS.
			return null;
		}
	}
}
