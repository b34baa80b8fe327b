package scribe.client.screen;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.inventory.MenuAccess;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerListener;
import net.minecraft.world.inventory.LecternMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.WritableBookContent;

import org.jspecify.annotations.Nullable;

import scribe.client.BookNet;
import scribe.client.LecternReading;
import scribe.client.text.SharedPages;

/** Reads the book on a lectern, following the lectern's page and whether its book is shut. */
public class LecternBookScreen extends BookReaderScreen implements MenuAccess<LecternMenu> {
	private final LecternMenu menu;
	private final ContainerListener listener = new ContainerListener() {
		public void slotChanged(AbstractContainerMenu inventory, int slotId, ItemStack stack) { bookChanged(); }
		public void dataChanged(AbstractContainerMenu inventory, int id, int value) { if (id == 0) pageChanged(); } // data slot 0 is the page
	};

	private boolean listening;
	private boolean editorPending, bookShown, pageSent;
	private final SharedPages.Turns turns = new SharedPages.Turns();

	public LecternBookScreen(LecternMenu menu) {
		super(menu.getBook(), null);
		this.menu = menu;
		// Math.max keeps a negative lectern page from reaching firstPageOf; the page is set before
		// startReading so the cover decision sees it.
		page = pageMap.firstPageOf(Math.max(0, menu.getPage()));
		// With an empty lectern, reading starts later, when bookChanged first sees a book.
		if (!menu.getBook().isEmpty()) { bookShown = true; startReading(); }
	}

	@Override public LecternMenu getMenu() { return menu; }

	@Override
	protected void initPages() {
		super.initPages();
		// initPages can run again on a rebuild, so the flag keeps the listener from being added
		// twice; openEditor clears it once the listener is removed.
		if (!listening) { menu.addSlotListener(listener); listening = true; }
	}

	private boolean canTakeBook() { return minecraft.player != null && minecraft.player.mayBuild(); }

	@Override
	protected void createBottomButtons() {
		List<Component> labels = new ArrayList<>();
		List<Runnable> actions = new ArrayList<>();
		labels.add(CommonComponents.GUI_DONE); actions.add(this::onClose);
		if (canTakeBook()) { labels.add(Component.translatable("lectern.take_book")); actions.add(() -> sendButton(3)); } // 3 takes the book
		List<Button> buttons = bottomButtons(labels, actions);
		String writer = writer();
		// The take button exists only when canTakeBook added it as the second label. It is
		// disabled while another player writes in a writable book.
		if (buttons.size() > 1 && writer != null && menu.getBook().has(DataComponents.WRITABLE_BOOK_CONTENT)) {
			Button take = buttons.get(1);
			take.active = false;
			take.setTooltip(Tooltip.create(Component.translatable("scribe.lectern.writing", writer)));
		}
	}

	/** Whether the lectern's book is shut, or null when that isn't known. */
	private @Nullable Boolean lecternClosed() { return menu == null ? null : BookNet.lecternClosed(menu.containerId); }

	@Override
	protected boolean hasCover() { return LecternReading.hasCover(super.hasCover(), lecternClosed()); }

	@Override
	protected int openingPage() {
		// Math.max keeps the upper bound at least 0, so clamp still gets a valid range when there
		// are no pages, and the result is then 0.
		return Math.clamp(pageMap.firstPageOf(Math.max(0, menu.getPage())), 0, Math.max(0, pages.size() - 1));
	}

	private void startReading() {
		Boolean closed = lecternClosed();
		setOnCover(LecternReading.startsAtCover(closed, hasCover()));
		if (LecternReading.opensOnShow(closed, hasCover())) BookNet.openLectern(menu.containerId);
	}

	public void lecternStateChanged() {
		// Until a book has been shown, there is no reading to follow.
		if (!bookShown) return;
		switch (LecternReading.follow(onCover(), lecternClosed(), hasCover())) {
			case TO_COVER -> { closePopup(); super.showCover(); } // the lectern is already shut, so nothing is sent
			case TO_PAGE -> { leaveCover(); page = openingPage(); updateNavigation(); }
			default -> { }
		}
	}

	/** Going back to the cover shuts the lectern's book too. */
	@Override
	protected void showCover() {
		boolean wasOnCover = onCover();
		super.showCover();
		// Closes the lectern only when this call actually moved to the cover, so repeated calls
		// send nothing.
		if (!wasOnCover && onCover()) BookNet.closeLectern(menu.containerId);
	}

	@Override
	protected void showPage(int index) {
		leaveCover(); // turning a page opens a closed book
		// Clamped like openingPage, so an empty book still yields page 0.
		int target = Math.clamp(index, 0, Math.max(0, pages.size() - 1));
		int request = turns.turn(pageMap, page, target, menu.getPage());
		int button = LecternReading.turnButton(request, lecternClosed());
		// A negative button means nothing goes to the lectern. pageSent stops turnedAtLectern from
		// also reporting these leaves.
		if (button >= 0) { sendButton(button); BookNet.lecternPageTurned(menu.containerId); pageSent = true; }
		page = target; // step now, so widgets stay in sync
		updateNavigation();
	}

	@Override
	protected void turnedAtLectern(int leaves) {
		// pageSent covers only the next report and is cleared after it.
		if (!pageSent) BookNet.lecternLeaves(menu.containerId, leaves);
		pageSent = false;
	}

	private void sendButton(int button) {
		if (minecraft.gameMode != null) minecraft.gameMode.handleInventoryButtonClick(menu.containerId, button);
	}

	private void bookChanged() {
		ItemStack book = menu.getBook();
		if (book.isEmpty()) return;
		if (opensEditor(book)) {
			// Several slot changes can arrive before the scheduled call runs, and this keeps the
			// editor from opening twice.
			if (editorPending) return;
			editorPending = true;
			// Deferred rather than opened inside the slot listener. openEditor checks everything
			// again when it runs.
			minecraft.schedule(this::openEditor);
			return;
		}
		showBook(book);
	}

	/** A writable book opens in the editor when lectern editing is on, the player may take it and nobody else is writing. */
	private boolean opensEditor(ItemStack book) {
		return book.has(DataComponents.WRITABLE_BOOK_CONTENT) && BookNet.lecternEditing() && canTakeBook() && writer() == null;
	}

	private @Nullable String writer() {
		String writer = BookNet.lecternWriter(menu.containerId);
		// An empty name counts as no writer.
		return writer == null || writer.isEmpty() ? null : writer;
	}

	/** A writer appeared or left, so check again whether the editor opens. */
	public void lecternWriterChanged() { bookChanged(); }

	@Override
	protected @Nullable Component lastingNotice() {
		String writer = writer();
		return writer != null && menu.getBook().has(DataComponents.WRITABLE_BOOK_CONTENT)
				? Component.translatable("scribe.lectern.writing", writer) : null;
	}

	private void openEditor() {
		editorPending = false;
		if (minecraft.gui.screen() != this) return; // they left the lectern first
		ItemStack book = menu.getBook();
		WritableBookContent writable = book.get(DataComponents.WRITABLE_BOOK_CONTENT);
		// The book or the editing conditions may have changed since scheduling, so they are tested
		// again here.
		if (writable == null || !opensEditor(book)) {
			if (book.isEmpty()) return; // the book was taken
			showBook(book); // no editor after all, so the book is shown for reading
			return;
		}
		menu.removeSlotListener(listener); // the editor takes over this menu
		listening = false;
		minecraft.gui.setScreen(new BookEditorScreen(new EditTarget.Lectern(menu), writable));
	}

	private void showBook(ItemStack book) {
		boolean first = !bookShown;
		bookShown = true;
		setBook(book);
		// Pending turns belong to the previous book.
		turns.clear();
		// The first showing jumps to the lectern's page. Later changes follow on from the page
		// being read.
		page = first ? pageMap.firstPageOf(menu.getPage()) : pageMap.follow(page, menu.getPage());
		if (first) startReading();
		rebuildWidgets();
	}

	private void pageChanged() { // the lectern's page changed
		page = turns.heard(pageMap, page, menu.getPage());
		updateNavigation();
	}

	@Override
	public void onClose() {
		if (minecraft.player != null) minecraft.player.closeContainer(); // leaving stops the reading
		super.onClose();
	}

	/** Closes the lectern menu on the server as well. */
	@Override
	protected void closeContainerOnServer() { if (minecraft.player != null) minecraft.player.closeContainer(); }

	/** The lectern menu stays live, so the game doesn't pause. */
	@Override
	public boolean isPauseScreen() { return false; }
}
