package scribe.client.screen;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.StringUtil;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerListener;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.WritableBookContent;

import org.jspecify.annotations.Nullable;

import scribe.SavedDetails;
import scribe.Scribe;
import scribe.binding.Binding;
import scribe.binding.Bookbinding;
import scribe.client.BookNet;
import scribe.client.BookScreens;
import scribe.client.compat.Keys;
import scribe.client.compat.TextKeys;
import scribe.client.io.Backups;
import scribe.client.io.BookFile;
import scribe.client.io.BookFiles;
import scribe.client.memory.BookDetails;
import scribe.client.memory.BookmarkStore;
import scribe.client.memory.PageMemory;
import scribe.client.screen.popup.HelpPopup;
import scribe.client.screen.popup.MenuPopup;
import scribe.client.screen.popup.Popup;
import scribe.client.screen.popup.SymbolPopup;
import scribe.client.text.Alignment;
import scribe.client.text.BookHistory;
import scribe.client.text.BookmarkShift;
import scribe.client.text.BreakDelete;
import scribe.client.text.Chapters;
import scribe.client.text.ContentsPage;
import scribe.client.text.FormatCodes;
import scribe.client.text.FrameBorders;
import scribe.client.text.PageBreaks;
import scribe.client.text.PageCodec;
import scribe.client.text.PageFitter;
import scribe.client.text.PageFlow;
import scribe.client.text.PageMoves;
import scribe.client.text.TidyPages;
import scribe.client.widget.PageEditor;
import scribe.client.widget.PageTextField;
import scribe.client.widget.SpriteButton;
import scribe.config.ScribeConfig;
import scribe.network.Payloads;

/**
 * The book editor: one inline text widget per visible page slot over the page art, with a
 * formatting bar above, writing tools beside it, page tools under the pages, and Sign/Done/Take
 * Book below.
 *
 * <p>State model: {@link #pages} is updated from the editors as they change, and
 * {@link BookHistory} records snapshots of it for undo and redo.
 */
public class BookEditorScreen extends PagedBookScreen {

	/** Passed as the edited page when an operation replaced the whole book. */
	private static final int WHOLE_BOOK = -1;

	private final EditTarget target;
	private final List<String> pages = new ArrayList<>();
	/** The book as last saved/loaded (encoded), used to know whether anything has changed. */
	private List<String> savedPages;
	private String memoryKey;
	/** Bookmarks while open: anchored to the page text (and the position within the page) so they
	 * can follow edits until they are kept. */
	private List<BookmarkShift.Anchored> marks = List.of();
	private List<String> marksBook = List.of();
	private List<BookmarkStore.Bookmark> markList = List.of();
	private List<BookmarkStore.Bookmark> savedMarks;
	/** The bookmarks as the rest of the screen edits them: changes go to the live marks, and a
	 * finished change becomes one undo step. */
	private final BookmarkStore.Marks editorMarks = new BookmarkStore.Marks() {
		private BookHistory.@Nullable Snapshot before;

		@Override
		public List<BookmarkStore.Bookmark> list() {
			return markList;
		}

		@Override
		public void put(BookmarkStore.Bookmark bookmark) {
			changing();
			putMark(bookmark);
		}

		@Override
		public void remove(int page) {
			changing();
			removeMark(page);
		}

		private void changing() {
			if (before == null) {
				before = snapshot();
			}
		}

		@Override
		public void done() {
			BookHistory.Snapshot was = before;
			before = null;
			if (was != null && !was.marks().equals(markList)) {
				history.record(was, false);
				lastState = snapshot();
				updateButtons();
			}
		}
	};
	/** The page being written on. */
	private int page;
	/** This session's undo/redo history. Dies with the screen — it is not the durable saved copy. */
	private final BookHistory history = new BookHistory();
	private BookHistory.@Nullable Snapshot lastState;
	private boolean finished;
	/** Set when a child screen (sign, import/export, settings) opens, so {@link #removed()} knows
	 * not to do the forced-close cleanup mid-switch. */
	private boolean openingChild;
	private boolean readingSent;
	/** The cover's own fields while the book is open (the book's existing cover until the player edits them). */
	private String signTitle = "";
	private String signSubtitle = "";
	private String signPenName = "";

	private String savedTitle = "";
	private String savedSubtitle = "";
	private String savedPenName = "";
	/** Settings remembered across signings in this session, so signing again needs no re-entry. */
	private @Nullable CoverChoices signChoices;

	/** True while the front cover is shown instead of a page. Page edits and the writing tools are
	 * absent while this is set. */
	private boolean onCover;
	private @Nullable CoverView coverView;
	/** The formatting bar and writing tools, hidden while the cover is shown. */
	private final List<SpriteButton> writingTools = new ArrayList<>();

	private PageFitter fitter;
	/** The left-to-right inline editors, one per visible page slot, kept across page turns. */
	private final List<PageEditor> editors = new ArrayList<>();
	/** While non-zero, programmatic text updates must not be mistaken for user edits. */
	private int suppress;
	private boolean altArmed;
	private boolean swallowText;
	/** Which page slot the open symbol picker was placed for, so it can follow the caret across
	 * the spread. */
	private int symbolSlot;
	/** A caret to restore after the next widget rebuild (resolution changes rebuild the widgets). */
	private int pendingAnchor = -1;
	private int pendingCaret = -1;
	private @Nullable ContainerListener lecternListener;

	private SpriteButton undoButton;
	private SpriteButton redoButton;
	private final Map<Character, SpriteButton> styleButtons = new HashMap<>();
	private final Map<Alignment.Mode, SpriteButton> alignButtons = new HashMap<>();
	/** The new-page buttons, disabled while the book is full. */
	private final List<SpriteButton> insertButtons = new ArrayList<>();
	/** Page tools, hidden while the index or the cover is shown. */
	private final List<SpriteButton> pageToolButtons = new ArrayList<>();
	private @Nullable SpriteButton contentsAdd;
	private @Nullable SpriteButton contentsUpdate;
	private @Nullable SpriteButton contentsRemove;

	public BookEditorScreen(EditTarget target, WritableBookContent content) {
		super(Component.translatable("book.edit.title"));
		this.target = target;
		List<String> stored = new ArrayList<>();
		content.getPages(Minecraft.getInstance().isTextFilteringEnabled()).forEach(stored::add);
		// A book with no pages opens with one blank page, so the editor always has a page.
		if (stored.isEmpty()) {
			stored.add("");
		}
		this.pages.addAll(PageCodec.decodeBook(stored));
		this.savedPages = savedForm();
		// The key is taken from the stored pages, before decoding.
		this.memoryKey = PageMemory.keyForPages(stored);
		// Stored marks are limited to the current page count before being anchored to the text.
		this.setMarks(BookmarkShift.anchor(BookmarkShift.within(BookmarkStore.get().list(memoryKey), pages.size()), pages));
		this.savedMarks = markList;
		this.page = startPage();
		this.cover = BookStyle.cover(target.book());
		showBinding();
		// The cover and sign fields open on the details kept for this book.
		boolean hasText = QuillCover.hasText(stored);
		QuillCover.Opened opened = QuillCover.opened(target.book(), hasText, BookDetails.get().get(memoryKey));
		this.signTitle = opened.sign().title();
		this.signSubtitle = opened.sign().subtitle();
		this.signPenName = opened.sign().penName();
		this.savedTitle = opened.shown().title();
		this.savedSubtitle = opened.shown().subtitle();
		this.savedPenName = opened.shown().penName();
		PageMemory memory = PageMemory.get();
		this.onCover = QuillCover.startsAtCover(QuillCover.wanted(), ScribeConfig.get().editorStart, target.onLectern(),
			hasText, memory.knows(memoryKey), memory.atCover(memoryKey));
	}

	/** The page to open on: the first, last, or the one you last left it on, per the editor-start setting. */
	private int startPage() {
		// A remembered page past the end opens on the last page.
		int last = pages.size() - 1;
		return switch (ScribeConfig.get().editorStart) {
			case FIRST -> 0;
			case LAST -> last;
			case REMEMBERED -> {
				int remembered = PageMemory.get().get(memoryKey);
				// Nothing remembered opens on the first page.
				yield remembered < 0 ? 0 : Math.min(remembered, last);
			}
		};
	}

	public EditTarget target() {
		return target;
	}

	@Override
	protected void initPages() {
		// If covers were turned off, a cover left over from before is not kept.
		if (onCover && !hasCover()) {
			onCover = false;
		}
		coverView = null;
		fitter = new PageFitter(font);
		editors.clear();
		styleButtons.clear();
		alignButtons.clear();
		insertButtons.clear();
		pageToolButtons.clear();
		ScribeConfig config = ScribeConfig.get();
		for (int slot = 0; slot < geo.slots(); slot++) {
			PageEditor editor = new PageEditor(font, geo.textX(slot), geo.textY());
			editor.setShowMarks(config.formatMarksShown());
			editor.setValueListener(value -> onEditorChanged(editor, value));
			editor.field().setOverflowHandler(edit ->
				placeText(editor.pageIndex(), edit.text(), edit.selectionStart(), edit.selectionEnd()));
			// Focusing a page's text (a click, or Tab) makes it the current page.
			editor.setFocusListener(this::onEditorFocused);
			this.addRenderableWidget(editor);
			editors.add(editor);
		}

		// The widgets added by the bar and the writing tools are the ones hidden on the cover.
		int toolsFrom = this.children().size();
		buildBar();
		buildTools();
		writingTools.clear();
		for (var child : this.children().subList(toolsFrom, this.children().size())) {
			if (child instanceof SpriteButton tool) {
				writingTools.add(tool);
			}
		}
		buildPageTools();
		buildContentsTools();
		buildButtons();

		// A caret kept from before the rebuild wins over the start position.
		if (pendingCaret >= 0) {
			displayPage(page, pendingAnchor, pendingCaret);
		} else {
			openPage(page, Integer.MAX_VALUE);
		}
		// Only the first build takes a snapshot; rebuilds keep the state the history is working
		// from.
		if (lastState == null) {
			lastState = snapshot();
		}
		// Sent once per screen, not on every rebuild.
		if (!readingSent && target.hand() != null) {
			readingSent = true;
			BookNet.sendReading(true, target.hand());
		}
		// Watch the lectern's book for it being taken away. Rebuilding the widgets must not
		// install a second listener.
		if (target instanceof EditTarget.Lectern lectern && lecternListener == null) {
			lecternListener = new ContainerListener() {
				@Override
				public void slotChanged(AbstractContainerMenu menu, int slot, ItemStack item) {
					// A slot without writable book content means the book left the lectern. The
					// check is scheduled, not run from inside the listener.
					if (!item.has(DataComponents.WRITABLE_BOOK_CONTENT)) {
						minecraft.schedule(BookEditorScreen.this::lecternBookChanged);
					}
				}

				@Override
				public void dataChanged(AbstractContainerMenu menu, int id, int value) {
				}
			};
			lectern.menu().addSlotListener(lecternListener);
			BookNet.openLectern(lectern.menu().containerId);
		} else if (lecternBookLost()) {
			// The book went while the widgets were being rebuilt.
			minecraft.schedule(this::lecternBookChanged);
		}
	}

	private static Component tip(String key, @Nullable String shortcut) {
		Component name = Component.translatable("scribe.button." + key);
		return shortcut == null ? name : Component.translatable("scribe.tooltip.with_shortcut", name, shortcut);
	}

	private SpriteButton cell(int x, int y, String name, Component tooltip, Runnable action) {
		return this.addRenderableWidget(new SpriteButton(x, y, BookGeometry.CELL_WIDTH, BookGeometry.CELL_HEIGHT, "tool/" + name, tooltip, action));
	}

	private void buildBar() {
		int bx = geo.barX();
		int by = geo.barY();
		String ctrl = Keys.ctrlName();
		// style | colors | align | tools | history
		styleButtons.put('l', cell(bx, by, "bold", tip("bold", ctrl + "+B"), () -> applyStyle('l')));
		styleButtons.put('o', cell(bx + 11, by, "italic", tip("italic", ctrl + "+I"), () -> applyStyle('o')));
		styleButtons.put('n', cell(bx + 22, by, "underline", tip("underline", ctrl + "+U"), () -> applyStyle('n')));
		styleButtons.put('m', cell(bx + 33, by, "strikethrough", tip("strikethrough", ctrl + "+Shift+X"), () -> applyStyle('m')));
		styleButtons.put('k', cell(bx + 44, by, "obfuscated", tip("obfuscated", ctrl + "+K"), () -> applyStyle('k')));
		cell(bx + 55, by, "clear_format", tip("reset", Keys.clearFormattingKeys()), this::resetFormatting);
		// Sixteen color cells in two rows of eight, 6 px apart. Code 'a' (i = 10) sits in the
		// bottom row at bx + 69 + 12, and bottom cells are 9 px tall.
		for (int i = 0; i < 16; i++) {
			char code = "0123456789abcdef".charAt(i);
			ChatFormatting format = ChatFormatting.getByCode(code);
			Component name = Component.translatable("scribe.color."
				+ (format == null ? "black" : format.name().toLowerCase(Locale.ROOT)));
			boolean top = i < 8;
			int x = bx + 69 + 6 * (top ? i : i - 8);
			addRenderableWidget(new SpriteButton(x, top ? by : by + 6, 7, top ? 7 : 9,
				"tool/color_" + code, name, () -> applyColor(code)));
		}
		alignButtons.put(Alignment.Mode.LEFT, cell(bx + 120, by, "align_left", tip("align_left", ctrl + "+L"), () -> align(Alignment.Mode.LEFT)));
		alignButtons.put(Alignment.Mode.CENTER, cell(bx + 131, by, "align_center", tip("align_center", ctrl + "+E"), () -> align(Alignment.Mode.CENTER)));
		alignButtons.put(Alignment.Mode.RIGHT, cell(bx + 142, by, "align_right", tip("align_right", ctrl + "+R"), () -> align(Alignment.Mode.RIGHT)));
		cell(bx + 156, by, "chapter", tip("chapter", ctrl + "+" + Keys.altName() + "+1"), this::toggleChapter);
		cell(bx + 167, by, "symbols", tip("symbols", null), this::openSymbols);
		undoButton = cell(bx + 181, by, "undo", tip("undo", ctrl + "+Z"), this::undo);
		redoButton = cell(bx + 192, by, "redo", tip("redo", ctrl + "+Shift+Z"), this::redo);
	}

	private void buildTools() {
		int x = geo.toolsX();
		cell(x, geo.writingToolY(0), "load", tip("load", null), this::openImport);
		cell(x, geo.writingToolY(1), "save", tip("save", null), this::openExport);
		cell(x, geo.writingToolY(2), "copy_book", tip("copy_book", null), this::copyBook);
		cell(x, geo.writingToolY(3), "paste_book", tip("paste_book", null), this::pasteBook);
		cell(x, geo.writingToolY(4), "clear_book", tip("clear_book", null), this::clearBook);
	}

	private void buildPageTools() {
		if (geo.spread) {
			// a trio under each page
			int y = geo.pageToolsY();
			for (int slot = 0; slot < 2; slot++) {
				pageTools(slot, geo.pageToolX(slot, 0), y, geo.pageToolX(slot, 1), y, geo.pageToolX(slot, 2), y);
			}
		} else {
			// three sprite cells under the contents/index cell: manage pages
			int x = geo.indexX();
			SpriteButton insert = cell(x, geo.cellUnderIndexY(0), "new_page", tip("new_page", null),
				() -> insertPageAt(slotPage(0) + (Keys.shiftHeldNow() ? 0 : 1)));
			insert.setTooltipText(Component.translatable("scribe.button.new_page.tooltip"));
			insertButtons.add(insert);
			pageToolButtons.add(insert);
			pageToolButtons.add(cell(x, geo.cellUnderIndexY(1), "delete_page", tip("delete_page", null),
				() -> deletePage(slotPage(0))));
			int moreY = geo.cellUnderIndexY(2);
			pageToolButtons.add(cell(x, moreY, "more", tip("more_page_tools", null),
				() -> openPageMenu(0, x + BookGeometry.CELL_WIDTH + 2, moreY, true)));
		}
	}

	private void buildContentsTools() {
		int x = geo.indexX();
		int y = geo.cellUnderIndexY(0);
		contentsAdd = cell(x, y, "contents_add", Component.translatable("scribe.index.print_contents"), this::printContents);
		contentsUpdate = cell(x, y, "contents_update", Component.translatable("scribe.index.update_contents"), this::printContents);
		contentsRemove = cell(x, geo.cellUnderIndexY(1), "contents_remove", Component.translatable("scribe.index.remove_contents"), this::removeContents);
		contentsRemove.setTooltipText(described("remove_contents", "remove_contents.tooltip"));
		updateContentsTools();
	}

	/** A tooltip of the action's name with a line explaining it below. */
	private static Component described(String name, String text) {
		return Component.translatable("scribe.index." + name)
			.append("\n").append(Component.translatable("scribe.index." + text));
	}

	private void updateContentsTools() {
		boolean open = indexOpen;
		for (SpriteButton tool : pageToolButtons) {
			tool.visible = !open && !onCover;
		}
		// On the index the tools follow the whole book; on the pages, only a contents page in view.
		if (contentsAdd == null || contentsUpdate == null || contentsRemove == null) {
			return;
		}
		boolean inView = !open && !onCover && contentsInView();
		boolean has = open ? ContentsPage.has(pages) : inView;
		boolean chapters = (open || inView) && !chapters().isEmpty();
		contentsAdd.visible = open && !has;
		contentsAdd.active = chapters;
		contentsAdd.setTooltipText(described("print_contents", chapters ? "print_contents.tooltip" : "no_chapters_tooltip"));
		contentsUpdate.visible = has;
		contentsUpdate.setY(geo.contentsCellY(0, open));
		contentsUpdate.active = chapters;
		contentsUpdate.setTooltipText(described("update_contents", chapters ? "update_contents.tooltip" : "no_chapters_tooltip"));
		contentsRemove.visible = has;
		contentsRemove.setY(geo.contentsCellY(1, open));
	}

	/** Whether a page on the open spread is a contents page. */
	private boolean contentsInView() {
		for (int slot = 0; slot < geo.slots(); slot++) {
			int index = baseIndex() + slot;
			if (index < pages.size() && Chapters.isContentsPage(pages.get(index))) {
				return true;
			}
		}
		return false;
	}

	private void pageTools(int slot, int insertX, int insertY, int removeX, int removeY, int moreX, int moreY) {
		SpriteButton insert = this.addRenderableWidget(new SpriteButton(insertX, insertY, 13, 13, "page/insert",
			tip("new_page", null),
			input -> insertPageAt(slotPage(slot) + (input.hasShiftDown() ? 0 : 1))));
		insert.setTooltipText(Component.translatable("scribe.button.new_page.tooltip"));
		insertButtons.add(insert);
		pageToolButtons.add(insert);
		pageToolButtons.add(this.addRenderableWidget(new SpriteButton(removeX, removeY, 13, 13, "page/remove",
			tip("delete_page", null),
			() -> deletePage(slotPage(slot)))));
		pageToolButtons.add(this.addRenderableWidget(new SpriteButton(moreX, moreY, 13, 13, "page/more",
			tip("more_page_tools", null),
			() -> openPageMenu(slot, moreX, moreY, false))));
	}

	/** The page number a given visible slot refers to. */
	private int slotPage(int slot) {
		// A slot past the end refers to the last page.
		return Math.min(baseIndex() + slot, pages.size() - 1);
	}

	private void buildButtons() {
		List<Component> labels = new ArrayList<>();
		List<Runnable> actions = new ArrayList<>();
		labels.add(Component.translatable("book.signButton"));
		actions.add(this::openSignScreen);
		labels.add(CommonComponents.GUI_DONE);
		actions.add(this::saveAndClose);
		if (target.canTakeBook()) {
			labels.add(Component.translatable("lectern.take_book"));
			actions.add(this::takeBook);
		}
		int n = labels.size();
		int w = BookGeometry.buttonWidth(n);
		int x0 = geo.buttonsX(n);
		for (int i = 0; i < n; i++) {
			Runnable action = actions.get(i);
			// Buttons sit 4 px apart starting from x0.
			addRenderableWidget(Button.builder(labels.get(i), b -> action.run())
				.bounds(x0 + i * (w + 4), geo.buttonsY(), w, BookGeometry.BUTTON_HEIGHT).build());
		}
	}

	/** How many footer buttons this layout places. */
	private int buttonCount() {
		// Must match the buttons buildButtons places.
		return target.canTakeBook() ? 3 : 2;
	}

	@Override
	protected void rebuildWidgets() {
		rememberCaret();
		super.rebuildWidgets();
	}

	private void rememberCaret() {
		PageEditor editor = editorFor(page);
		if (editor != null) {
			pendingAnchor = editor.field().anchor();
			pendingCaret = editor.field().cursor();
		}
	}

	@Override
	protected void setInitialFocus() {
		// The cover is not a writing surface: nothing takes keyboard focus, so nothing types
		// invisibly onto a page behind it.
		if (onCover) {
			return;
		}
		PageEditor editor = editorFor(page);
		if (editor != null) {
			this.setFocused(editor);
		} else {
			super.setInitialFocus();
		}
	}

	private void updateButtons() {
		// 100 is the page cap used throughout this screen.
		boolean room = pages.size() < 100;
		undoButton.active = history.canUndo();
		redoButton.active = history.canRedo();
		for (SpriteButton insert : insertButtons) {
			insert.active = room;
		}
		updateNavigation();
	}

	@Override
	protected void updateNavigation() {
		super.updateNavigation();
		for (SpriteButton tool : writingTools) {
			tool.visible = !onCover;
		}
		updateContentsTools();
	}

	@Override
	protected void setIndexOpen(boolean open) {
		super.setIndexOpen(open);
		// The inline editors sit over the art: all of them hide for the index, and the current
		// page takes focus again when it closes.
		for (PageEditor editor : editors) {
			// An editor without a page (index -1) stays hidden.
			editor.visible = !open && !onCover && editor.pageIndex() >= 0;
			editor.active = editor.visible;
		}
		if (!open && !onCover) {
			PageEditor editor = editorFor(page);
			if (editor != null) {
				this.setFocused(editor);
			}
		}
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		// Sync the formatting bar to the caret: with a selection, a style shows as on only when
		// all of the selection has it.
		PageEditor editor = focusedOrCurrent();
		if (editor != null) {
			PageTextField f = editor.field();
			int start = f.selectionStart();
			int end = f.selectionEnd();
			FormatCodes.State state = FormatCodes.stateAt(f.value(), f.cursor());
			for (var entry : styleButtons.entrySet()) {
				// With a selection a style shows as on only if all of it has the style; without
				// one, the caret's state decides.
				boolean on = start != end
					? FormatCodes.allHave(f.value(), start, end, entry.getKey())
					: state.has(entry.getKey());
				entry.getValue().setSelected(on);
			}
			Alignment.Mode mode = Alignment.modeAt(f.value(), f.cursor());
			for (var entry : alignButtons.entrySet()) {
				entry.getValue().setSelected(entry.getKey() == mode);
			}
		}
		super.extractRenderState(graphics, mouseX, mouseY, partialTick);
	}

	private int baseIndex() {
		// In a spread the base is the even page, so page 5 and page 4 both give base 4. Before geo
		// exists the current page is its own base.
		return geo != null && geo.spread ? page & ~1 : page;
	}

	@Override
	protected int basePage() {
		return baseIndex();
	}

	@Override
	protected int pageCount() {
		return pages.size();
	}

	@Override
	protected List<String> pageTexts() {
		return pages;
	}

	/** Forward flipping may grow the book while it has room for more pages. */
	@Override
	protected boolean canTurnForward() {
		// Turning forward can add a page, so it is allowed while under the cap even at the last
		// page.
		return super.canTurnForward() || pages.size() < 100;
	}

	/** Going to a page from outside — the index, the contents, a search hit — leaves the cover. */
	@Override
	protected void showPage(int index) {
		leaveCover();
		history.breakGroup();
		// An index from outside is clamped to an existing page.
		openPage(Math.clamp(index, 0, pages.size() - 1), Integer.MAX_VALUE);
	}

	/**
	 * Shows the page at {@code index} for editing with the caret at {@code caret} —
	 * {@link Integer#MAX_VALUE} for the end of the page.
	 */
	private void openPage(int index, int caret) {
		displayPage(index, caret, caret);
		PageEditor focused = editorFor(page);
		if (focused != null) {
			// displayPage selected from caret to caret. This places the caret again, clamped to
			// the text the field actually holds.
			focused.field().placeCaret(Math.min(caret, focused.getValue().length()));
		}
	}

	private void displayPage(int index, int anchor, int caret) {
		page = Math.clamp(index, 0, pages.size() - 1);
		int base = baseIndex();
		// A spread whose right slot would fall past the end gets a blank page, so both sides have
		// an editor. With 3 pages and page 2, the base is 2, slot 1 is index 3, and a fourth page
		// is added. trimmed() drops it again, so it never makes the book dirty.
		if (geo.spread && base + 1 >= pages.size() && pages.size() < 100) {
			pages.add(""); // the blank page the right side should show
		}
		// setValue fires the value listener. The counter makes onEditorChanged return at once, so
		// refilling the fields is not recorded as a user edit. The finally block always brings it
		// back down.
		suppress++;
		try {
			for (int slot = 0; slot < editors.size(); slot++) {
				PageEditor editor = editors.get(slot);
				int pageIndex = base + slot;
				boolean exists = pageIndex < pages.size();
				editor.setPageIndex(exists ? pageIndex : -1);
				editor.visible = exists && !indexOpen && !onCover;
				editor.active = editor.visible;
				if (exists) {
					editor.field().setValue(PageBreaks.text(pages.get(pageIndex)), true);
				}
			}
		} finally {
			suppress--;
		}
		PageEditor focused = editorFor(page);
		if (focused != null && !indexOpen && !onCover) {
			this.setFocused(focused);
			focused.setFocused(true);
			String value = focused.getValue();
			// A negative caret means the end of the page and a negative anchor means "same as the
			// caret". Both are clamped to the text, so Integer.MAX_VALUE also lands at the end.
			int c = caret < 0 ? value.length() : Math.min(caret, value.length());
			int a = anchor < 0 ? c : Math.min(anchor, value.length());
			focused.field().select(a, c);
		}
		// The next edit is recorded against the page it is made on.
		if (lastState != null && lastState.page() != page) {
			lastState = snapshot();
		}
		// The remembered caret is used once. Clearing it here means the next initPages opens the
		// page normally.
		pendingAnchor = -1;
		pendingCaret = -1;
		updateButtons();
	}

	private @Nullable PageEditor editorFor(int pageIndex) {
		for (PageEditor editor : editors) {
			if (editor.pageIndex() == pageIndex) {
				return editor;
			}
		}
		return null;
	}

	/** The inline editor holding keyboard focus, if any. */
	private @Nullable PageEditor focusedEditor() {
		return !onCover && getFocused() instanceof PageEditor editor && editor.pageIndex() >= 0 ? editor : null;
	}

	/**
	 * A page's text took keyboard focus: collapse every other page's selection to its caret (so one
	 * page carries the selection highlight), and make that page the current one, breaking the undo
	 * group when it changes.
	 */
	private void onEditorFocused(PageEditor editor) {
		for (PageEditor other : editors) {
			// Only other pages with a selection are collapsed; the caret stays where it was.
			if (other != editor && other.field().selectionStart() != other.field().selectionEnd()) {
				other.field().select(other.field().cursor(), other.field().cursor());
			}
		}
		// Focusing the current page again keeps the undo group going.
		if (editor.pageIndex() >= 0 && editor.pageIndex() != page) {
			page = editor.pageIndex();
			lastState = snapshot();
			history.breakGroup();
			updateButtons();
		}
	}

	/**
	 * Turns by a page or a spread, with the caret at the end of the new page. Turning back from
	 * the first pages shows the cover, and turning forward past a last page with text adds a page.
	 */
	@Override
	protected boolean turnPages(int delta) {
		int step = geo.spread ? 2 : 1;
		if (onCover) {
			// From the cover, turning opens the book at the page QuillCover picks.
			int open = QuillCover.openingPage(delta, step, lastBase());
			if (open < 0) {
				return false;
			}
			showPage(open);
			return true;
		}
		int base = baseIndex();
		if (QuillCover.turnsToCover(base, delta, step, hasCover())) {
			showCover();
			return true;
		}
		int last = pages.size() - 1;
		int target = base + delta * step;
		if (target > last) {
			// The book grows only on a single forward step that would pass the last page. It also
			// needs room under 100 pages and a last page that has text.
			if (delta == 1 && base + step > last && pages.size() < 100
				// an empty last page ends the book rather than growing it
				&& !PageBreaks.text(pages.get(last)).isEmpty()) {
				pages.add("");
				last++;
			}
			target = Math.min(target, last);
		}
		target = Math.max(0, target);
		// Turning inside the same spread is no turn. With base 4 in a spread, a target of 5
		// returns false.
		if (target == base || geo.spread && (target & ~1) == base) {
			return false;
		}
		history.breakGroup();
		openPage(target, Integer.MAX_VALUE);
		return true;
	}

	// --- The front cover ---

	/** Whether books open onto a front cover. */
	private boolean hasCover() {
		return QuillCover.wanted();
	}

	/** Whether a page art is on screen; the cover is art of its own. */
	@Override
	protected boolean showsPages() {
		return !onCover;
	}

	/** Shows the cover, as if the book were closed. The pages are kept as they are. */
	private void showCover() {
		if (!hasCover() || onCover) {
			return;
		}
		onCover = true;
		coverView = null;
		closePopup(); // a popup opened over a page would float over the front cover
		history.breakGroup();
		page = 0;
		setIndexOpen(false);
		this.setFocused(null); // keep typing off the page that is not on screen
		updateButtons();
	}

	/** Whether the player is shown holding the book open. */
	@Override
	protected boolean holdsBookOpen() {
		return readingSent && target.hand() != null;
	}

	private void leaveCover() {
		onCover = false;
	}

	/** Opening the book at its first page. */
	private void openFromCover() {
		showPage(0);
		playPageTurn();
	}

	private CoverView coverView() {
		if (coverView == null) {
			coverView = QuillCover.view(this, font);
		}
		return coverView;
	}

	@Override
	protected void drawBook(GuiGraphicsExtractor graphics) {
		if (onCover) {
			coverView().drawArt(graphics, QuillCover.coverX(geo), geo.top);
			return;
		}
		super.drawBook(graphics);
	}

	@Override
	protected void extractPages(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		if (onCover) {
			coverView().drawText(graphics, font, QuillCover.coverX(geo), geo.top);
			if (popup() == null && QuillCover.over(geo, mouseX, mouseY)) {
				graphics.setTooltipForNextFrame(font, Component.translatable("scribe.cover.open"), mouseX, mouseY);
			}
			return;
		}
		super.extractPages(graphics, mouseX, mouseY, partialTick);
	}

	@Override
	protected boolean canTurnBack() {
		return QuillCover.canTurnBack(basePage(), hasCover());
	}

	@Override
	protected void turnToStart() {
		if (QuillCover.startIsCover(basePage(), hasCover())) {
			showCover();
		} else {
			super.turnToStart();
		}
	}

	@Override
	protected Component startTooltip() {
		return QuillCover.startIsCover(basePage(), hasCover())
			? Component.translatable("scribe.button.cover.tooltip")
			: super.startTooltip();
	}

	@Override
	protected void turnTo(int page) {
		if (onCover) {
			showPage(page);
			return;
		}
		super.turnTo(page);
	}

	/** Keys on the cover, as QuillCover sorts them: opening, saving, or passing to the screen.
	 * Everything else is swallowed. */
	private boolean coverKey(KeyEvent event, TextKeys.Shortcut shortcut) {
		// Whether anything has focus changes how QuillCover sorts the key.
		return switch (QuillCover.key(event, shortcut, getFocused() == null)) {
			case OPEN -> {
				openFromCover();
				yield true;
			}
			case OPEN_LAST -> {
				turnTo(pages.size() - 1);
				yield true;
			}
			case SAVE -> {
				save(true);
				yield true;
			}
			case SCREEN -> super.keyPressed(event);
			default -> true;
		};
	}

	// --- Pages ↔ live fields ---

	private BookHistory.Snapshot snapshot() {
		PageEditor editor = editorFor(page);
		// With no editor on the current page the snapshot stores caret and anchor 0.
		int caret = editor == null ? 0 : editor.field().cursor();
		int anchor = editor == null ? 0 : editor.field().anchor();
		// The marks are brought up to the current pages first, so the snapshot holds them matched
		// to its text.
		syncMarks();
		return BookHistory.Snapshot.of(pages, page, caret, anchor, marks);
	}

	/** A user edit in a page's field: line up frames, then record it and flow the text. */
	private void onEditorChanged(PageEditor editor, String value) {
		if (suppress > 0) {
			return;
		}
		int index = editor.pageIndex();
		// Stored pages may carry a break mark, so the field's value is compared with the page text
		// alone.
		if (index >= 0 && index < pages.size() && !value.equals(PageBreaks.text(pages.get(index)))) {
			PageTextField field = editor.field();
			FormatCodes.Edit lined = this.lineUpFrames(
				new FormatCodes.Edit(value, field.anchor(), field.cursor()), field.cursor());
			if (!lined.text().equals(value)) {
				// Lining up the frames changed the text: show it, and stop if nothing is left to record.
				suppress++;
				try {
					field.setTextAndSelection(lined.text(), lined.selectionStart(), lined.selectionEnd());
				} finally {
					suppress--;
				}
				value = lined.text();
				// If lining up only undid the change, nothing is recorded.
				if (value.equals(PageBreaks.text(pages.get(index)))) {
					return;
				}
			}
			// Bookmarks follow the page's own old-to-new text change.
			history.record(lastState, true);
			page = index;
			// The edit point is measured against the page's old text, before pages is touched
			// below.
			int editAt = BookmarkShift.editAt(PageBreaks.text(pages.get(index)), value, field.cursor());
			PageFlow.Result result = this.flowing()
				? PageFlow.reflow(pages, index, value, field.cursor(), fitter, true, 100) : null;
			// The page keeps its existing break mark; the field only ever shows the text without
			// it.
			String typed = PageBreaks.page(PageBreaks.markOf(pages.get(index)), value);
			// The reflow result is taken only when it changed more than the typed page. The size
			// check comes first, so sameExcept only sees lists of equal length. Otherwise just the
			// typed page is stored.
			if (result != null && (result.pages().size() != pages.size()
				|| !result.pages().get(index).equals(typed) || !sameExcept(result.pages(), pages, index))) {
				int anchor = field.anchor();
				int caret = field.cursor();
				List<String> before = List.copyOf(pages);
				pages.clear();
				pages.addAll(result.pages());
				marksFollow(before, index, editAt, Set.of());
				// Reopen wherever the flow put the caret. If it is still on that exact position,
				// preserve its anchor; otherwise the selection is not part of the moved text.
				if (result.caretPage() == index && result.caretPos() == caret) {
					displayPage(index, anchor, caret);
				} else {
					displayPage(result.caretPage(), result.caretPos(), result.caretPos());
				}
			} else {
				// A copy of the old pages is only needed when there are marks to move, because
				// marksFollow returns early without them.
				List<String> before = marks.isEmpty() ? List.of() : List.copyOf(pages);
				pages.set(index, typed);
				marksFollow(before, index, editAt, Set.of());
			}
			afterChange();
		}
	}

	/**
	 * Expects b to be at least as long as a. Entry index is skipped because the caller compares it
	 * on its own.
	 */
	private static boolean sameExcept(List<String> a, List<String> b, int index) {
		for (int i = 0; i < a.size(); i++) {
			if (i != index && !a.get(i).equals(b.get(i))) {
				return false;
			}
		}
		return true;
	}

	/** Whether edits flow across real pages (the "flow" overflow mode). */
	private boolean flowing() {
		return ScribeConfig.get().overflowMode == ScribeConfig.OverflowMode.FLOW;
	}

	/** Makes page {@code index} start fresh instead of continuing page {@code index − 1}. */
	private void hardBefore(int index) {
		if (index >= 0 && index < pages.size()) {
			// Dropping the break mark makes the page start fresh; an index out of range is
			// ignored.
			pages.set(index, PageBreaks.text(pages.get(index)));
		}
	}

	private void afterChange() {
		lastState = snapshot();
		chaptersChanged();
		updateButtons();
		if (target instanceof EditTarget.Lectern lectern) {
			// Every change to a lectern book is reported to the server.
			BookNet.lecternTyped(lectern.menu().containerId);
		}
	}

	/** Another player took the pen at this book's lectern: back up unsaved text, tell the player
	 * who took it, and close. Dirty means changed since the last save. */
	public void lecternPenTaken(int containerId, String writer) {
		// A notice for another lectern's container is ignored, and so is one after the screen
		// finished.
		if (finished || !(target instanceof EditTarget.Lectern lectern)
			|| lectern.menu().containerId != containerId) {
			return;
		}
		finished = true;
		boolean dirty = isDirty();
		if (dirty) {
			backUp();
		}
		if (minecraft.player != null) {
			boolean backedUp = dirty && ScribeConfig.get().backupsOn();
			minecraft.player.sendOverlayMessage(Component.translatable(backedUp
				? "scribe.notice.lectern_pen_backup"
				: "scribe.notice.lectern_pen", writer));
		}
		rememberPage();
		keepMarks();
		target.closed();
		minecraft.gui.setScreen(null);
	}

	// --- Dirty test & shared helpers ---

	private boolean isDirty() {
		// Compares the encoded, trimmed form, so blank pages added at the end for display do not
		// count as a change.
		return !savedForm().equals(savedPages);
	}

	/** The pages as they would be saved (and exported): encoded, without trailing empty pages. */
	private List<String> savedForm() {
		return PageCodec.encodeBook(font, trimmed(pages));
	}

	/** Drops empty pages from the end. */
	private static List<String> trimmed(List<String> pages) {
		List<String> out = new ArrayList<>(pages);
		// A book of only empty pages trims to an empty list.
		while (!out.isEmpty() && PageBreaks.text(out.getLast()).isEmpty()) {
			out.removeLast();
		}
		return out;
	}

	/** Replaces all pages with {@code newPages} as one undo step and shows {@code focusPage};
	 * {@code from} is the first page the operation changed, for the bookmarks. */
	private void replacePages(List<String> newPages, int focusPage, int from) {
		replacePages(newPages, focusPage, from, Set.of());
	}

	/** {@link #replacePages(List, int, int)} when the operation removed specific pages too, so those
	 * bookmarks go with them instead of being re-anchored to whatever slid into their place. */
	private void replacePages(List<String> newPages, int focusPage, int from, Set<Integer> removed) {
		history.record(lastState, false);
		List<String> before = List.copyOf(pages);
		pages.clear();
		// A book never has zero pages; an empty result becomes one blank page.
		pages.addAll(newPages.isEmpty() ? List.of("") : newPages);
		marksFollow(before, from, -1, removed);
		displayPage(Math.clamp(focusPage, 0, pages.size() - 1), 0, 0);
		afterChange();
	}

	/** Moves bookmarks from {@code before} to the current pages, by comparing the page texts. */
	private void marksFollow(List<String> before, int from) {
		marksFollow(before, from, -1, Set.of());
	}

	/** {@link #marksFollow(List, int)} that also knows exactly what the operation did: which page was
	 * edited and where, and which pages it removed. */
	private void marksFollow(List<String> before, int page, int pos, Set<Integer> removed) {
		// Without marks there is nothing to follow; only the plain list is reset.
		if (marks.isEmpty()) {
			markList = List.of();
			return;
		}
		if (page == WHOLE_BOOK) { // the whole book was replaced: keep the marks on their page numbers
			setMarks(BookmarkShift.anchor(BookmarkShift.within(markList, pages.size()), pages));
			return;
		}
		List<BookmarkShift.Anchored> current = marks;
		// Bring the marks up to the version of the book the operation started from.
		if (!marksBook.equals(before)) {
			current = BookmarkShift.follow(current, marksBook, before,
				Integer.MAX_VALUE, -1, Set.of());
		}
		setMarks(BookmarkShift.follow(current, before, pages, page, pos, removed));
	}

	private void setMarks(List<BookmarkShift.Anchored> marks) {
		this.marks = marks;
		// The copy is the text the anchors were taken against, so later edits to pages can be
		// compared with it.
		this.marksBook = List.copyOf(pages);
		this.markList = BookmarkShift.marks(marks);
	}

	/** Brings the anchored marks up to the current pages. */
	private void syncMarks() {
		if (!marks.isEmpty() && !marksBook.equals(pages)) {
			setMarks(BookmarkShift.follow(marks, marksBook, pages,
				Integer.MAX_VALUE, -1, Set.of()));
		}
	}

	/** Add-or-recolor (one slot per page): a page that already had a mark keeps its anchor, a new
	 * one is anchored at the page's start. */
	private void putMark(BookmarkStore.Bookmark bookmark) {
		syncMarks();
		List<BookmarkShift.Anchored> out = new ArrayList<>();
		for (BookmarkStore.Bookmark mark : BookmarkStore.with(markList, bookmark)) {
			// A page that already has a mark keeps its anchor. A new mark starts at the page's
			// first position.
			int at = marks.stream()
				.filter(a -> a.page() == mark.page())
				.mapToInt(BookmarkShift.Anchored::at)
				.findFirst()
				.orElseGet(() -> BookmarkShift.pageStart(pages, mark.page()));
			out.add(new BookmarkShift.Anchored(mark, at));
		}
		setMarks(List.copyOf(out));
	}

	private void removeMark(int page) {
		syncMarks();
		setMarks(marks.stream().filter(a -> a.page() != page).toList());
	}

	/** Lines up the frame borders on the page when frames are on. */
	private FormatCodes.Edit lineUpFrames(FormatCodes.Edit edit, int caret) {
		// Before the first layout there is no fitter, and the edit passes through unchanged.
		if (!ScribeConfig.get().framesOn() || fitter == null) {
			return edit;
		}
		FrameBorders.Result lined = FrameBorders.lineUp(fitter, edit.text(), caret);
		return lined == null ? edit : lined.apply(edit);
	}

	/** Puts {@code text} on page {@code index} with the given selection, flows the result across
	 * pages as one undo step, and lands on the caret. Returns false when the book is full. */
	private boolean placeText(int index, String text, int anchor, int caret) {
		FormatCodes.Edit lined = this.lineUpFrames(new FormatCodes.Edit(text, anchor, caret), caret);
		text = lined.text();
		anchor = lined.selectionStart();
		caret = lined.selectionEnd();
		int editAt = index < pages.size()
			? BookmarkShift.editAt(PageBreaks.text(pages.get(index)), text, caret)
			: 0;
		PageFlow.Result result = PageFlow.reflow(pages, index, text, caret, fitter, this.flowing(), 100);
		// A null result means the text would need more than 100 pages; nothing is changed.
		if (result == null) {
			notice(Component.translatable("scribe.notice.book_full"));
			return false;
		}
		history.record(lastState, false);
		List<String> before = List.copyOf(pages);
		pages.clear();
		pages.addAll(result.pages());
		marksFollow(before, index, editAt, Set.of());
		// The anchor is kept only when the caret stayed where it was asked to be.
		boolean stayed = result.caretPage() == index && result.caretPos() == caret;
		// The selection is kept only when the caret stayed put; otherwise it collapses at the new
		// caret.
		displayPage(result.caretPage(), stayed ? anchor : result.caretPos(), result.caretPos());
		afterChange();
		return true;
	}

	/** Types text at the caret: through the field when it takes it, else across pages. */
	private void typeText(PageEditor editor, String text) {
		PageTextField field = editor.field();
		FormatCodes.Edit edit = field.previewReplace(text);
		// Text the field cannot take in place goes through placeText and may flow onto other
		// pages.
		if (!field.apply(edit)) {
			placeText(editor.pageIndex(), edit.text(), edit.selectionStart(), edit.selectionEnd());
		}
	}

	/** Inserts raw text (a pasted or typed §): replaces the selection, inheriting the caret's styling. */
	private void insertRaw(PageEditor editor, String text) {
		FormatCodes.Edit edit = editor.field().previewReplace(text);
		// Raw text always goes through placeText, never through the field's own filter.
		placeText(editor.pageIndex(), edit.text(), edit.selectionStart(), edit.selectionEnd());
	}

	private void applyEdit(PageEditor editor, FormatCodes.Edit edit) {
		placeText(editor.pageIndex(), edit.text(), edit.selectionStart(), edit.selectionEnd());
	}

	// --- Formatting ---

	private void applyStyle(char code) {
		PageEditor editor = focusedOrCurrent();
		if (editor != null) {
			PageTextField f = editor.field();
			applyEdit(editor, FormatCodes.toggleStyle(f.value(), f.selectionStart(), f.selectionEnd(), code));
		}
	}

	private void applyColor(char code) {
		PageEditor editor = focusedOrCurrent();
		if (editor != null) {
			PageTextField f = editor.field();
			applyEdit(editor, FormatCodes.setColor(f.value(), f.selectionStart(), f.selectionEnd(), code));
		}
	}

	private void resetFormatting() {
		PageEditor editor = focusedOrCurrent();
		if (editor != null) {
			PageTextField f = editor.field();
			applyEdit(editor, FormatCodes.clear(f.value(), f.selectionStart(), f.selectionEnd()));
		}
	}

	private void align(Alignment.Mode mode) {
		PageEditor editor = focusedOrCurrent();
		if (editor == null) {
			return;
		}
		PageTextField f = editor.field();
		int index = editor.pageIndex();
		Alignment.BookEdit change = Alignment.set(pages, index, f.selectionStart(), f.selectionEnd(), mode);
		FormatCodes.Edit edit = change.page();
		PageFlow.Result result = PageFlow.reflow(change.pages(), index,
			edit.text(), edit.selectionEnd(), fitter, this.flowing(), 100);
		if (result == null) {
			notice(Component.translatable("scribe.notice.book_full"));
			return;
		}
		history.record(lastState, false);
		List<String> before = List.copyOf(pages);
		pages.clear();
		pages.addAll(result.pages());
		// pages already holds the new book here, so the old page text is read from before.
		marksFollow(before, index, BookmarkShift.editAt(PageBreaks.text(before.get(index)), edit.text(), edit.selectionStart()), Set.of());
		boolean stayed = result.caretPage() == index && result.caretPos() == edit.selectionEnd();
		displayPage(result.caretPage(), stayed ? edit.selectionStart() : result.caretPos(), result.caretPos());
		afterChange();
	}

	/** A line break that keeps the alignment of the paragraph it is typed in. */
	private String newParagraph(PageTextField field) {
		// The alignment is read at the start of the selection.
		return "\n" + Alignment.mark(
			Alignment.modeAt(field.value(), Math.min(field.selectionStart(), field.selectionEnd())));
	}

	private void toggleChapter() {
		PageEditor editor = focusedOrCurrent();
		if (editor != null) {
			PageTextField f = editor.field();
			applyEdit(editor, Chapters.toggle(f.value(), f.cursor()));
		}
	}

	private void openSymbols() {
		if (popup() instanceof SymbolPopup) {
			closePopup();
			return; // toggle
		}
		int slot = caretSlot();
		SymbolPlacement place = symbolPlacement(slot);
		SymbolPopup popup = new SymbolPopup(font, symbol -> {
			PageEditor editor = focusedOrCurrent();
			if (editor != null) {
				this.typeText(editor, symbol);
			}
		}, place.columns(), place.rows());
		openPopup(popup, place.x(), place.y(), place.shift());
		symbolSlot = slot;
	}

	/** The page slot the caret is on (0 = left page, 1 = right). */
	private int caretSlot() {
		PageEditor current = focusedOrCurrent();
		// An editor not in the list counts as the left page.
		return current == null ? 0 : Math.max(0, editors.indexOf(current));
	}

	private SymbolPlacement symbolPlacement(int slot) {
		PageEditor current = focusedOrCurrent();
		int line = current == null ? 0 : current.field().caretLine();
		return SymbolPlacement.forBook(geo, buttonCount(), slot, line);
	}

	/** The picker follows the caret to the other page of the spread. */
	@Override
	public void tick() {
		super.tick();
		followCaretWithSymbols();
	}

	private void followCaretWithSymbols() {
		// With a single page there is no other slot to follow.
		if (!(popup() instanceof SymbolPopup) || !geo.spread) {
			return;
		}
		int slot = this.caretSlot();
		if (slot != symbolSlot) {
			SymbolPlacement place = symbolPlacement(slot);
			this.movePopup(place.x(), place.y());
			symbolSlot = slot;
		}
	}

	/** The keyboard target: the focused page, else the current page. */
	private @Nullable PageEditor focusedOrCurrent() {
		PageEditor focused = focusedEditor();
		return focused != null ? focused : editorFor(page);
	}

	// --- Page tools ---

	private void insertPageAt(int index) {
		if (pages.size() >= 100) {
			notice(Component.translatable("scribe.notice.book_full"));
			return;
		}
		history.record(lastState, false);
		List<String> before = List.copyOf(pages);
		// index may equal the page count, which appends the new page at the end.
		int at = Math.clamp(index, 0, pages.size());
		pages.add(at, "");
		// hardBefore ignores an index past the end, so inserting after the last page is fine.
		hardBefore(at + 1); // the page after a blank one starts its own paragraph
		marksFollow(before, at);
		displayPage(at, 0, 0);
		afterChange();
	}

	private void deletePage(int index) {
		history.record(lastState, false);
		List<String> before = List.copyOf(pages);
		// The only page is blanked instead of removed, and a mark on it goes with its text.
		if (pages.size() <= 1) {
			pages.set(0, "");
			marksFollow(before, 0, -1, Set.of(0));
		} else {
			int removed = Math.clamp(index, 0, pages.size() - 1);
			pages.remove(removed);
			hardBefore(removed);
			marksFollow(before, removed, -1, Set.of(removed));
		}
		// Deleting the last page lands on the new last page.
		openPage(Math.min(index, pages.size() - 1), Integer.MAX_VALUE);
		afterChange();
		notice(Component.translatable("scribe.notice.page_deleted", Keys.ctrlName() + "+Z"));
	}

	/** Splits the focused page at the caret. The tail carries forward the paragraph alignment and
	 * inline codes in effect at that point. */
	private void splitPage() {
		PageEditor editor = focusedOrCurrent();
		if (editor == null) {
			return;
		}
		if (pages.size() >= 100) {
			notice(Component.translatable("scribe.notice.book_full"));
			return;
		}
		int index = editor.pageIndex();
		String value = editor.getValue();
		int caret = editor.field().cursor();
		String head = value.substring(0, caret);
		// The tail starts with the alignment and the style codes in effect at the caret. The caret
		// is placed just after those codes, so typing continues in the same style.
		String codes = Alignment.carried(value, caret) + FormatCodes.stateAt(value, caret).codes();
		String tail = codes + value.substring(caret);
		history.record(lastState, false);
		List<String> before = List.copyOf(pages);
		// The head keeps the page's break mark; the tail becomes a new page right after it.
		pages.set(index, PageBreaks.page(PageBreaks.markOf(pages.get(index)), head));
		pages.add(index + 1, tail);
		marksFollow(before, index, caret, Set.of());
		displayPage(index + 1, codes.length(), codes.length());
		afterChange();
	}

	/** The page tools menu for a page slot. Its items are built fresh on every open, so what is
	 * greyed out matches the current book. */
	private void openPageMenu(int slot, int anchorX, int anchorY, boolean beside) {
		int index = slotPage(slot);
		String ctrl = Keys.ctrlName();
		boolean hasText = !PageBreaks.blank(pages.get(index));
		List<MenuPopup.Item> items = List.of(
			new MenuPopup.Item(Component.translatable("scribe.page.insert_before"), null,
				pages.size() < 100, Component.translatable("scribe.page.insert_before.tooltip"),
				() -> insertPageAt(index)),
			new MenuPopup.Item(Component.translatable("scribe.page.split"), ctrl + "+Enter", true,
				Component.translatable("scribe.page.split.tooltip"), () -> {
					// splitPage works on the focused or current page, so the menu's page is made
					// current first.
					this.focusPage(index);
					splitPage();
				}),
			new MenuPopup.Item(Component.translatable("scribe.page.tidy"), null, index < pages.size() - 1,
				Component.translatable("scribe.page.tidy.tooltip"), () -> tidyFrom(index)),
			new MenuPopup.Item(Component.translatable("scribe.page.move_earlier"), null, index > 0,
				Component.translatable("scribe.page.move_earlier.tooltip"), () -> movePage(index, index - 1)),
			new MenuPopup.Item(Component.translatable("scribe.page.move_later"), null, index < trimmed(pages).size() - 1,
				Component.translatable("scribe.page.move_later.tooltip"), () -> movePage(index, index + 1)),
			new MenuPopup.Item(Component.translatable("scribe.page.copy"), null, hasText,
				Component.translatable("scribe.page.copy.tooltip"), () -> copyPage(index)),
			new MenuPopup.Item(Component.translatable("scribe.page.paste"), null, true,
				Component.translatable("scribe.page.paste.tooltip"), () -> pastePage(index)),
			new MenuPopup.Item(Component.translatable("scribe.page.clear"), null, hasText,
				Component.translatable("scribe.page.clear.tooltip"), () -> clearPage(index)),
			new MenuPopup.Item(Component.translatable("scribe.page.unformat"), null, hasText,
				Component.translatable("scribe.page.unformat.tooltip"), () -> unformatPage(index)));
		MenuPopup menu = new MenuPopup(font, items);
		if (beside) {
			openPopup(menu, anchorX, anchorY);
		} else {
			// Below the pages the menu opens upward. Its bottom sits 2 px above the anchor and its
			// right edge 30 px right of the anchor's left.
			openPopup(menu, anchorX - menu.width() + 30, anchorY - menu.height() - 2);
		}
	}

	/** Makes the menu's page the current one. Calling this on the current page preserves its caret. */
	private void focusPage(int index) {
		// A call for another page opens it with the caret at the end.
		if (index != page) {
			openPage(index, Integer.MAX_VALUE);
		}
	}

	/** Runs the Tidy pass from {@code index} on, as one undo step. */
	private void tidyFrom(int index) {
		List<String> tidy = TidyPages.tidy(pages, index, fitter);
		if (tidy.equals(pages)) {
			notice(Component.translatable("scribe.notice.tidy_nothing"));
			return;
		}
		// Tidying can also add pages, making this negative. The notice clamps it to zero.
		int removed = pages.size() - tidy.size();
		replacePages(tidy, index, index);
		notice(Component.translatable("scribe.notice.tidied", Math.max(0, removed)));
	}

	/** Moves a page to a new index (the page menu's move items). The moved page becomes current. */
	private void movePage(int from, int to) {
		// A move to the same index or out of range does nothing and records no undo step.
		if (from == to || from < 0 || to < 0 || from >= pages.size() || to >= pages.size()) {
			return;
		}
		syncMarks();
		history.record(lastState, false);
		// Bookmarks move with their pages.
		List<BookmarkStore.Bookmark> marks = this.markList;
		List<String> moved = PageMoves.move(pages, from, to);
		pages.clear();
		pages.addAll(moved);
		if (!marks.isEmpty()) {
			List<BookmarkStore.Bookmark> following = new ArrayList<>();
			for (BookmarkStore.Bookmark mark : marks) {
				following.add(new BookmarkStore.Bookmark(
					PageMoves.newIndex(mark.page(), from, to), mark.color(), mark.name()));
			}
			setMarks(BookmarkShift.anchor(following, pages));
		}
		displayPage(to, 0, 0);
		afterChange();
		notice(Component.translatable("scribe.notice.page_moved", from + 1, to + 1));
	}

	/** Puts a page's text on the clipboard. */
	private void copyPage(int index) {
		this.minecraft.keyboardHandler.setClipboard(PageBreaks.text(pages.get(index)));
		notice(Component.translatable("scribe.notice.page_copied", index + 1));
	}

	/** Pastes the clipboard into an empty page in place, or onto a new page after a non-empty one. */
	private void pastePage(int index) {
		// Formatting codes are always kept on a page paste.
		String clip = fromClipboard(this.minecraft.keyboardHandler.getClipboard(), true);
		if (clip.isEmpty()) {
			notice(Component.translatable("scribe.notice.clipboard_empty"));
			return;
		}
		boolean empty = PageBreaks.blank(pages.get(index));
		// A blank page takes the paste in place. A page with text gets a new page after it, which
		// needs room under the cap.
		int at = empty ? index : index + 1;
		if (!empty && pages.size() >= 100) {
			notice(Component.translatable("scribe.notice.book_full"));
			return;
		}
		List<String> work = new ArrayList<>(pages);
		if (empty) {
			work.set(at, "");
		} else {
			work.add(at, "");
		}
		// The paste always paginates from its own page, whatever the overflow mode, with the caret
		// at the end of the clip.
		PageFlow.Result result = PageFlow.reflow(work, at, clip, clip.length(), fitter, false, 100);
		if (result == null) {
			notice(Component.translatable("scribe.notice.book_full"));
			return;
		}
		// This is the first page after the pasted text. With 5 work pages, at = 2 and 7 result
		// pages, it is 2 + 1 + 2 = 5. That page is made to start fresh.
		int after = at + 1 + result.pages().size() - work.size();
		replacePages(PageBreaks.hardBefore(result.pages(), after), at, at);
	}

	private void clearPage(int index) {
		history.record(lastState, false);
		List<String> before = List.copyOf(pages);
		pages.set(index, "");
		hardBefore(index + 1); // the next page no longer continues the cleared one
		marksFollow(before, index);
		displayPage(index, 0, 0);
		afterChange();
	}

	private void unformatPage(int index) {
		String text = PageBreaks.text(pages.get(index));
		placeText(index, FormatCodes.clear(text, 0, text.length()).text(), 0, 0);
	}

	// --- Whole-book page tools ---

	/** Copies the pages separated by {@code ---}. */
	private void copyBook() {
		List<String> out = trimmed(pages);
		// Trailing blank pages are not copied, and pages are joined with a line of ---.
		this.minecraft.keyboardHandler.setClipboard(String.join("\n---\n", out));
		notice(Component.translatable("scribe.notice.book_copied", out.size()));
	}

	/** Replaces the book with the clipboard, paginated up to the page cap. */
	private void pasteBook() {
		// The whole-book paste cleans the clipboard without decoding it, and keeps formatting
		// codes.
		String clip = cleanPastedText(this.minecraft.keyboardHandler.getClipboard(), true);
		if (clip.isBlank()) {
			notice(Component.translatable("scribe.notice.clipboard_empty"));
			return;
		}
		PageFitter.Pagination pagination = fitter.paginate(clip, 100);
		// WHOLE_BOOK keeps bookmarks on their page numbers rather than anchoring them to text.
		replacePages(pagination.marked(), 0, WHOLE_BOOK);
		notice(pagination.truncated()
			? Component.translatable("scribe.notice.pasted_truncated", pagination.pages().size())
			: Component.translatable("scribe.notice.book_pasted", pagination.pages().size()));
	}

	/** Wipes every page to one blank page — undoable, like any whole-book operation. */
	private void clearBook() {
		replacePages(List.of(""), 0, WHOLE_BOOK);
		notice(Component.translatable("scribe.notice.book_cleared", Keys.ctrlName() + "+Z"));
	}

	// --- Undo / redo ---

	private void undo() {
		// The current state goes into the history, so redo can come back to it.
		BookHistory.Snapshot previous = history.undo(snapshot());
		if (previous != null) {
			restore(previous);
		}
	}

	private void redo() {
		BookHistory.Snapshot next = history.redo(snapshot());
		if (next != null) {
			restore(next);
		}
	}

	private void restore(BookHistory.Snapshot state) {
		pages.clear();
		pages.addAll(state.pages());
		if (pages.isEmpty()) {
			pages.add("");
		}
		setMarks(state.anchored());
		displayPage(state.page(), state.anchor(), state.cursor());
		// The restored state becomes the one the next edit is recorded against.
		lastState = snapshot();
		chaptersChanged();
		updateButtons();
	}

	@Override
	public boolean writing() {
		return true;
	}

	@Override
	protected BookmarkStore.Marks marks() {
		return editorMarks;
	}

	@Override
	protected int edgeTabTop(boolean rightSide) {
		// On the pages, the left tabs start below the contents tools when those show.
		if (!rightSide && !indexOpen && contentsRemove != null && contentsRemove.visible) {
			return geo.writingEdgeTabTopUnder(contentsRemove.getY() + BookGeometry.CELL_HEIGHT);
		}
		return geo.writingEdgeTabTop(rightSide);
	}

	// --- Contents / index ---

	/** The heading printed on a contents page. */
	private String contentsHeading() {
		return Component.translatable("scribe.contents.heading").getString();
	}

	/** Prints the contents page, or updates the one already printed, and turns to it. */
	private void printContents() {
		boolean had = ContentsPage.has(pages);
		List<String> printed = ContentsPage.print(trimmed(pages), font, contentsHeading());
		int at = 0;
		for (int i = 0; i < printed.size(); i++) {
			if (Chapters.isContentsPage(printed.get(i))) {
				at = i;
				break;
			}
		}
		// Leave the index in the same action that prints the table: the result is the thing to look at.
		setIndexOpen(false);
		// Integer.MAX_VALUE as the edited page means no known edit point, as in syncMarks.
		replacePages(printed, at, Integer.MAX_VALUE);
		notice(Component.translatable(had ? "scribe.notice.contents_updated" : "scribe.notice.contents_printed"));
	}

	private void removeContents() {
		setIndexOpen(false);
		Set<Integer> removed = new HashSet<>();
		// The contents pages are found before removal, so marks on them go with them.
		for (int i = 0; i < pages.size(); i++) {
			if (Chapters.isContentsPage(pages.get(i))) {
				removed.add(i);
			}
		}
		replacePages(ContentsPage.remove(pages), Math.min(page, pages.size() - 1), Integer.MAX_VALUE, removed);
		notice(Component.translatable("scribe.notice.contents_removed", Keys.ctrlName() + "+Z"));
	}

	/** Quietly regenerates an existing printed contents page on save, if its entries changed. */
	private void refreshContents() {
		if (!ContentsPage.has(pages)) {
			return;
		}
		List<String> before = trimmed(pages);
		List<String> refreshed = ContentsPage.refresh(before, font, contentsHeading());
		if (!refreshed.equals(before)) {
			// Marks past the trimmed pages are dropped before they follow the change.
			marks = marks.stream().filter(a -> a.page() < before.size()).toList();
			pages.clear();
			pages.addAll(refreshed);
			marksFollow(before, Integer.MAX_VALUE);
			chaptersChanged();
			// Put the caret back where the author left it.
			if (geo != null && !editors.isEmpty()) {
				rememberCaret();
				// With no editor on the page the remembered caret is -1, and the max falls back to
				// the start.
				displayPage(Math.min(page, pages.size() - 1), Math.max(0, pendingAnchor), Math.max(0, pendingCaret));
			}
		}
	}

	// --- Keys ---

	@Override
	public boolean keyPressed(KeyEvent event) {
		// This is set only after a shortcut that may also type a character. charTyped then eats
		// that character.
		swallowText = false;
		// An input-taking popup or a page jump gets every key before the editor.
		if (popupTakesInput() || jumping()) {
			return super.keyPressed(event);
		}
		this.trackAltPress(event);
		if (Keys.isEscape(event) && popup() != null) {
			closePopup();
			return true;
		}
		if (Keys.isEscape(event)) {
			if (indexOpen) {
				setIndexOpen(false);
			} else {
				onEscape();
			}
			return true;
		}
		boolean ctrl = Keys.ctrl(event);
		TextKeys.Shortcut shortcut = TextKeys.shortcut(event);
		// On the cover, keys go only through coverKey; no page shortcut runs.
		if (onCover) {
			return coverKey(event, shortcut);
		}
		// undo, redo and save work wherever the focus is
		if (shortcut == TextKeys.Shortcut.UNDO || shortcut == TextKeys.Shortcut.REDO
			|| shortcut == TextKeys.Shortcut.SAVE) {
			switch (shortcut) {
				case UNDO -> undo();
				case REDO -> redo();
				default -> save(true);
			}
			return true;
		}
		if (Keys.isPageUp(event)) {
			if (ctrl) {
				turnTo(0);
			} else if (this.turnPages(-1)) {
				playPageTurn();
			}
			return true;
		}
		if (Keys.isPageDown(event)) {
			if (ctrl) {
				turnTo(pages.size() - 1);
			} else if (this.turnPages(1)) {
				playPageTurn();
			}
			return true;
		}
		// Alt+Up/Down goes to the screen rather than the text field.
		if (Keys.alt(event) && !ctrl && (Keys.isUp(event) || Keys.isDown(event))) {
			return super.keyPressed(event);
		}
		// Keys reach the page only while a page's field has focus and the index is closed.
		PageEditor editor = focusedEditor();
		if (editor == null || indexOpen) {
			return super.keyPressed(event);
		}
		if (runShortcut(shortcut)) {
			swallowText = TextKeys.mayTypeText(event);
			return true;
		}
		// Pasting goes through the book's own cleaning and flow rather than the field's.
		if (event.isPaste()) {
			paste(editor);
			return true;
		}
		// Cross-page keys are tried before the field, which would otherwise stop at its own edge.
		if (crossPageKey(event, editor)) {
			return true;
		}
		if (Keys.isEnter(event) && !ctrl) {
			typeText(editor, newParagraph(editor.field()));
			return true; // always consume, so no page button activates behind the editor
		}
		if (editor.keyPressed(event)) { // the field's own keys: cut/paste/typing/selection
			return true;
		}
		return super.keyPressed(event);
	}

	private boolean runShortcut(TextKeys.Shortcut shortcut) {
		switch (shortcut) {
			case BOLD, ITALIC, UNDERLINE, STRIKETHROUGH, MAGIC -> applyStyle(shortcut.code());
			case CLEAR -> resetFormatting();
			case ALIGN_LEFT, ALIGN_CENTER, ALIGN_RIGHT -> align(shortcut.alignment());
			case CHAPTER -> toggleChapter();
			case SPLIT_PAGE -> splitPage();
			default -> {
				return false;
			}
		}
		return true;
	}

	/**
	 * Unmodified arrow keys, Delete and Backspace at a page's edge reach across to the neighbouring
	 * page instead of stopping in the field. Only when nothing is selected.
	 */
	private boolean crossPageKey(KeyEvent event, PageEditor editor) {
		// Modified keys stay in the field, so a selection can still be extended or a word skipped.
		if (Keys.ctrl(event) || Keys.shift(event) || Keys.alt(event)) {
			return false;
		}
		PageTextField field = editor.field();
		if (field.hasSelection()) {
			return false;
		}
		int index = editor.pageIndex();
		boolean atStart = field.caretAtVisualStart();
		boolean hasPrevious = index > 0;
		// With no neighbouring page the key falls through to the field.
		boolean hasNext = index < pages.size() - 1;
		if (Keys.isLeft(event) && atStart && hasPrevious) {
			moveTo(index - 1, Integer.MAX_VALUE); // the end of the previous page
		} else if (Keys.isRight(event) && field.caretAtVisualEnd() && hasNext) {
			moveTo(index + 1, 0);
		} else if (Keys.isUp(event) && field.caretOnFirstLine() && hasPrevious) {
			moveTo(index - 1, Integer.MAX_VALUE);
		} else if (Keys.isDown(event) && field.caretOnLastLine() && hasNext) {
			moveTo(index + 1, 0);
		} else if (Keys.isDelete(event) && field.caretAtVisualEnd() && hasNext) {
			deleteAcross(BreakDelete.delete(pages, index, field.cursor(), fitter, this.flowing(), 100));
		} else if (Keys.isBackspace(event) && atStart && hasPrevious) {
			deleteAcross(BreakDelete.backspace(pages, index, field.cursor(), fitter, this.flowing(), 100));
		} else {
			return false;
		}
		return true;
	}

	/** Applies a delete across a page edge: an edit is one undo step, a move only moves the caret. */
	private void deleteAcross(BreakDelete.Outcome outcome) {
		switch (outcome.kind()) {
			case FULL -> notice(Component.translatable("scribe.notice.book_full"));
			// A negative caret position means the end of the page; anything else lands at the
			// start.
			case MOVE -> moveTo(outcome.caretPage(), outcome.caretPos() < 0 ? Integer.MAX_VALUE : 0);
			case EDIT -> {
				history.record(lastState, false);
				List<String> before = List.copyOf(pages);
				pages.clear();
				pages.addAll(outcome.pages());
				marksFollow(before, outcome.editPage(), outcome.editPos(),
					outcome.removed() < 0 ? Set.of() : Set.of(outcome.removed()));
				// A negative caret position lands at the end of the page, as in a move.
				if (outcome.caretPos() < 0) {
					openPage(outcome.caretPage(), Integer.MAX_VALUE);
				} else {
					displayPage(outcome.caretPage(), outcome.caretPos(), outcome.caretPos());
				}
				afterChange();
			}
			default -> {
			}
		}
	}

	/** A caret move across a page edge: breaks the undo group, shows the neighbouring page, and
	 * lands at the given caret. */
	private void moveTo(int index, int caret) {
		history.breakGroup();
		openPage(index, caret);
	}

	@Override
	public boolean charTyped(CharacterEvent event) {
		// Any typed character cancels a pending section-sign press.
		altArmed = false;
		if (swallowText) {
			return true;
		}
		if (popupTakesInput() || jumping()) {
			return super.charTyped(event);
		}
		PageEditor editor = focusedEditor();
		if (editor == null || indexOpen) {
			return super.charTyped(event);
		}
		// The section sign is handled ahead of the chat-character test below and goes in as raw
		// text.
		if (event.codepoint() == FormatCodes.SECTION) {
			insertRaw(editor, String.valueOf(FormatCodes.SECTION));
			return true;
		}
		if (!event.isAllowedChatCharacter()) {
			return false;
		}
		typeText(editor, event.codepointAsString());
		return true;
	}

	/** Arms the section-sign key when it is pressed without other modifiers; typing a character or
	 * clicking disarms it. */
	private void trackAltPress(KeyEvent event) {
		// Every key press rearms or clears this. A release of the same key then types § only when
		// nothing else was pressed in between.
		altArmed = isSectionKey(event) && !Keys.otherModifierHeld(event);
	}

	/** Whether the key is the one configured to type a §. */
	private boolean isSectionKey(KeyEvent event) {
		return switch (ScribeConfig.get().sectionSignKeyShown()) {
			case LEFT_ALT -> Keys.isLeftAlt(event);
			case RIGHT_ALT -> Keys.isRightAlt(event);
			case OFF -> false;
		};
	}

	/** Releasing the armed section-sign key types a §. */
	@Override
	public boolean keyReleased(KeyEvent event) {
		swallowText = false;
		// The flag is cleared whether or not a § is typed, so one press types at most one.
		if (altArmed && isSectionKey(event)) {
			altArmed = false;
			PageEditor editor = focusedEditor();
			if (editor != null && !popupTakesInput()) {
				insertRaw(editor, String.valueOf(FormatCodes.SECTION));
				return true;
			}
		}
		return super.keyReleased(event);
	}

	@Override
	public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
		altArmed = false;
		if (onCover && popup() == null) {
			// Only a left click on the cover art opens the book.
			if (Keys.isLeftClick(event.button()) && QuillCover.over(geo, event.x(), event.y())) {
				openFromCover();
				return true;
			}
			// Other clicks on the cover go to the screen as usual.
			return super.mouseClicked(event, doubleClick);
		}
		Popup open = popup();
		// A modal popup, a click inside a popup, or a page jump goes to the widgets. So does a
		// click the bookmarks did not use.
		if (open != null && (open.modal() || open.contains(event.x(), event.y())) || jumping()
			|| !clickBookmarks(event)) {
			// A click the bookmarks did not take goes to the widgets, then focus returns to the page.
			boolean handled = super.mouseClicked(event, doubleClick);
			// The click may have opened another screen. Focus is only taken back while this screen
			// is still shown.
			if (minecraft.gui.screen() == this && !popupTakesInput() && !jumping()) {
				refocusPage();
			}
			this.followCaretWithSymbols();
			return handled;
		}
		// The bookmarks took the click. A popup still open is told it was clicked outside.
		if (open != null && popup() == open) {
			open.clickedOutside();
		}
		this.followCaretWithSymbols();
		return true;
	}

	/** Closing a transient popup is not a screen transition — put keyboard focus back on the page. */
	@Override
	public void closePopup() {
		super.closePopup();
		// closePopup can run before init and while another screen is shown, so both are checked
		// first.
		if (minecraft != null && minecraft.gui.screen() == this && !jumping()) {
			refocusPage();
		}
	}

	private void refocusPage() {
		// Focus already on a page is left as it is, and so is the index or the cover.
		if (indexOpen || onCover || getFocused() instanceof PageEditor) {
			return;
		}
		PageEditor editor = editorFor(page);
		if (editor != null && this.children().contains(editor)) {
			this.setFocused(editor);
			this.setDragging(false);
		}
	}

	/**
	 * Pastes the clipboard, replacing any selection. Formatting codes are kept only when
	 * {@link ScribeConfig#pasteFormattingOn()} is on.
	 */
	private void paste(PageEditor editor) {
		String cleaned = fromClipboard(this.minecraft.keyboardHandler.getClipboard(),
			ScribeConfig.get().pasteFormattingOn());
		// An empty clipboard still replaces a selection, which deletes it.
		if (!cleaned.isEmpty() || editor.field().hasSelection()) {
			insertRaw(editor, cleaned);
		}
	}

	/** Decodes clipboard text into page text, with line endings normalized. */
	static String fromClipboard(String text, boolean keepFormatting) {
		// Windows line endings are turned into \n first, then any lone \r.
		return cleanPastedText(PageCodec.decodeText(text.replace("\r\n", "\n").replace('\r', '\n')), keepFormatting);
	}

	/** Keeps text a page can hold: tabs become spaces, disallowed characters disappear, and
	 * formatting codes are kept (lower-cased) or dropped. */
	static String cleanPastedText(String text, boolean keepFormatting) {
		// A tab becomes four spaces.
		text = text.replace("\r\n", "\n").replace('\r', '\n').replace("\t", "    ");
		StringBuilder out = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			// A § starting a code is kept with its letter lower-cased, or dropped with that letter
			// when formatting is off. A § that starts no code is always dropped.
			if (c == '§') {
				if (keepFormatting && FormatCodes.isCodeAt(text, i)) {
					out.append(c).append(Character.toLowerCase(text.charAt(++i)));
				} else if (!keepFormatting && FormatCodes.isCodeAt(text, i)) {
					i++;
				}
			} else if (c == '\n' || StringUtil.isAllowedChatCharacter(c)) {
				out.append(c);
			}
		}
		return out.toString();
	}

	@Override
	protected List<List<HelpPopup.Line>> helpGroups() {
		return ShortcutsHelp.editor(Keys.mac(), Keys.clearFormattingKeys(), ScribeConfig.get().fastScrollPages, BookScreens.shiftHelp(target.onLectern()));
	}

	/**
	 * Escape in the editor. With unsaved changes, obeys the configured escape action — ask
	 * (the prompt screen), save, or discard-and-close.
	 */
	private void onEscape() {
		if (!isDirty()) {
			finishWithoutSaving();
			return;
		}
		switch (ScribeConfig.get().escapeAction) {
			case SAVE -> this.saveAndClose();
			case DISCARD -> this.finishWithoutSaving();
			case ASK -> this.openChild(new UnsavedChangesScreen(this));
		}
	}

	public void saveAndClose() {
		// Checked before saving, because save makes the book clean.
		boolean changed = this.isDirty();
		if (changed) {
			this.save(false);
		}
		this.finish();
		if (changed && ScribeConfig.get().savedMessageShown() && minecraft.player != null) {
			minecraft.player.sendOverlayMessage(Component.translatable("scribe.notice.saved").withStyle(ChatFormatting.GREEN));
		}
	}

	public void finishWithoutSaving() {
		this.finish();
	}

	private void finish() {
		finished = true;
		rememberPage();
		keepMarks();
		stopReading();
		target.closed();
		minecraft.gui.setScreen(null);
	}

	/** Saves any changes, takes the book from the lectern, and closes. */
	private void takeBook() {
		// Unsaved changes are written before the book is taken, so they go with it.
		if (isDirty()) {
			this.save(false);
		}
		finished = true;
		rememberPage();
		keepMarks();
		target.takeBook();
		target.closed();
		minecraft.gui.setScreen(null);
	}

	/** Signs the book and closes the screen. */
	public void signAndClose(String title, Payloads.SignDetails details) {
		// The printed contents are brought up to date first, so the signed pages include them.
		refreshContents();
		List<String> out = savedForm();
		target.sign(out, title.trim(), details);
		// The backup names the pen name as author when one is set and allowed.
		String author = details.hasPenName() && BookNet.penNames()
			? details.penName() : target.playerName();
		Backups.save(memoryKey, BookFile.of(title.trim(), author, out));
		// The draft's kept details are no longer needed once the book is signed.
		BookDetails.get().remove(memoryKey);
		// The bookmarks move to the signed book's key.
		BookmarkStore.get().move(memoryKey, PageMemory.keyForPages(out), BookmarkShift.within(markList, out.size()));
		minecraft.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_CARTOGRAPHY_TABLE_TAKE_RESULT, 1.0F, 0.6F));
		finished = true;
		rememberPage();
		stopReading();
		// On a lectern, the target is told of the close after the screen is gone.
		if (!target.onLectern()) {
			minecraft.gui.setScreen(null);
		} else {
			minecraft.gui.setScreen(null);
			target.closed();
		}
	}

	private void save(boolean showNotice) {
		// Refreshing contents first keeps the saved copy and its key in step.
		refreshContents();
		List<String> out = savedForm();
		target.save(out);
		// Keys come from the page contents, so every save gives a new key. The page memory,
		// details and bookmarks move from the old key to it.
		String newKey = PageMemory.keyForPages(out);
		// Each save replaces the book's backup — the latest saved text — keyed by the saved content.
		Backups.save(newKey, BookFile.of(null, target.playerName(), out));
		PageMemory.get().move(memoryKey, newKey, page);
		BookDetails.get().move(memoryKey, newKey);
		// Only marks within the saved page count are stored.
		savedMarks = BookmarkShift.within(markList, out.size());
		BookmarkStore.get().move(memoryKey, newKey, savedMarks);
		memoryKey = newKey;
		savedPages = out;

		// A negative slot means there is no inventory slot to tell the server about.
		if (target.slot() >= 0) {
			BookNet.sendBookmark(target.slot(), page);
		}
		if (showNotice) {
			notice(Component.translatable("scribe.notice.saved"));
		}
	}

	private void rememberPage() {
		PageMemory memory = PageMemory.get();
		// QuillCover decides which books are worth remembering.
		if (QuillCover.remembers(savedPages)) {
			if (onCover) {
				memory.putCover(memoryKey);
			} else {
				memory.put(memoryKey, page);
			}
		}
		memory.save();
	}

	/** Stores the current bookmarks for the saved book, moved from the open pages onto the saved
	 * ones, when they differ from what is stored. */
	private void keepMarks() {
		syncMarks();
		// Marks on trailing empty pages are not kept.
		int pageCount = trimmed(pages).size();
		// A page at or past the trimmed count is a blank page at the end and is not kept.
		List<BookmarkShift.Anchored> marks = this.marks.stream().filter(a -> a.page() < pageCount).toList();
		List<BookmarkStore.Bookmark> kept = BookmarkShift.within(
			BookmarkShift.marks(BookmarkShift.follow(marks, pages, PageCodec.decodeBook(savedPages), Integer.MAX_VALUE, -1, Set.of())),
			savedPages.size());
		// The store is written only when the kept marks changed.
		if (!kept.equals(savedMarks)) {
			BookmarkStore.get().replace(memoryKey, kept);
			savedMarks = kept;
		}
	}

	/** Tells the server how many leaves were turned at the lectern. */
	@Override
	protected void turnedAtLectern(int leaves) {
		if (target instanceof EditTarget.Lectern lectern) {
			BookNet.lecternLeaves(lectern.menu().containerId, leaves);
		}
	}

	private void stopReading() {
		InteractionHand hand = target.hand();
		if (readingSent && hand != null) {
			readingSent = false;
			BookNet.sendReading(false, hand);
		}
	}

	@Override
	public void removed() {
		super.removed();
		// A child screen is on top — we are only being hidden, not closed.
		if (openingChild) {
			openingChild = false;
			return;
		}
		// The lectern listener is taken off on a real close only, since a child screen comes back
		// to this one.
		if (lecternListener != null && target instanceof EditTarget.Lectern lectern) {
			lectern.menu().removeSlotListener(lecternListener);
			lecternListener = null;
		}
		if (!finished) {
			saveOnForcedClose();
		}
	}

	/** Saves the draft when this editor closes without a deliberate exit — unless the lectern's
	 * book is already gone, in which case unsaved text is only backed up. */
	private void saveOnForcedClose() {
		// Set first, so a later removal or lectern notice does nothing more.
		finished = true;
		boolean dirty = isDirty();
		// With the lectern's book gone there is nothing to save into, so unsaved text only goes to
		// a backup.
		if (lecternBookLost()) {
			if (dirty) {
				backUp();
			}
			tellLecternChanged(dirty);
		} else if (dirty) {
			this.save(false);
		}
		rememberPage();
		keepMarks();
		this.stopReading();
	}

	private void backUp() {
		refreshContents();
		Backups.save(memoryKey, BookFile.of(null, target.playerName(), savedForm()));
	}

	/** Whether the lectern's writable book has been removed out from under us. */
	private boolean lecternBookLost() {
		return target.onLectern() && !target.book().has(DataComponents.WRITABLE_BOOK_CONTENT);
	}

	/**
	 * The lectern's book changed: if it is gone while this screen is open, back up unsaved text,
	 * tell the player, and close.
	 */
	private void lecternBookChanged() {
		// The call was scheduled and may run after the screen closed, after another exit, or while
		// the book is still there.
		if (finished || minecraft.gui.screen() != this || !lecternBookLost()) {
			return;
		}
		finished = true;
		// Dirtiness is taken before backing up, since the backup refreshes the contents pages.
		boolean dirty = isDirty();
		if (dirty) {
			backUp();
		}
		tellLecternChanged(dirty);
		rememberPage();
		keepMarks();
		target.closed();
		minecraft.gui.setScreen(null);
	}

	private void tellLecternChanged(boolean dirty) {
		if (minecraft.player == null) {
			return;
		}
		boolean backedUp = dirty && ScribeConfig.get().backupsOn();
		minecraft.player.sendOverlayMessage(Component.translatable(backedUp
			? "scribe.notice.lectern_changed_backup"
			: "scribe.notice.lectern_changed"));
	}

	/** The forced-close save, run from a child screen without this screen being shown again. */
	public void autosaveFromChild() {
		// Runs only once, like every other exit.
		if (!finished) {
			this.saveOnForcedClose();
			target.closed();
		}
	}

	@Override
	public void onClose() {
		// Closing the screen goes through the same unsaved-changes handling as Escape.
		this.onEscape();
	}

	// --- Child screens (sign / import / export / settings) ---

	/** Opens a child screen, flagged so removed() knows it's a switch, not a forced close. */
	public void openChild(Screen child) {
		closePopup();
		// The widgets are rebuilt when this screen returns, and initPages restores this caret.
		rememberCaret(); // survive the widgets being rebuilt after the child closes
		openingChild = true;
		minecraft.gui.setScreen(child);
	}

	private void openSignScreen() {
		this.openChild(new SignBookScreen(this));
	}

	@Override
	protected void openSettings() {
		this.openChild(new SettingsScreen(this));
	}

	private void openImport() {
		this.openChild(BookFilesScreen.forImport(this));
	}

	private void openExport() {
		// A blank title is passed as null.
		this.openChild(BookFilesScreen.forExport(this, BookFile.of(signTitle.isBlank() ? null : signTitle, target.playerName(), savedForm())));
	}

	// --- State handed to SignBookScreen ---

	/** The encoded pages handed to the signing screen (the editor's draft). */
	public List<String> pagesForSigning() {
		return savedForm();
	}

	/** How many chapters this book has. */
	public int chapterCount() {
		return chapters().size();
	}

	public String signTitle() {
		return signTitle;
	}

	public String signSubtitle() {
		return signSubtitle;
	}

	public String signPenName() {
		return signPenName;
	}

	public void rememberSignFields(String title, String subtitle, String penName) {
		signTitle = title;
		signSubtitle = subtitle;
		signPenName = penName;
		coverView = null;
	}

	/** The choices last made on the sign screen in this session, so the next one opens on them. */
	public @Nullable CoverChoices signChoices() {
		return signChoices;
	}

	public void rememberSignChoices(CoverChoices choices) {
		signChoices = choices;
	}

	/** Keeps the sign screen's details without signing or closing the editor. */
	public void saveSignFields(String title, String subtitle, String penName, boolean design) {
		this.rememberSignFields(title, subtitle, penName);
		// The kept details are stripped, while the open fields keep what was typed.
		BookDetails.Details kept = new BookDetails.Details(title.strip(), subtitle.strip(), penName.strip());
		// The details go onto the book when the target takes them, and are kept locally as well.
		SavedDetails onBook = QuillCover.onBook(kept);
		boolean onTheBook = target.saveDetails(onBook);
		QuillCover.keepLocally(BookDetails.get(), memoryKey, kept, onTheBook);
		// Once on the book, the shown details are what the book took under the server's subtitle
		// and pen-name settings.
		BookDetails.Details shown = onTheBook
			? QuillCover.details(onBook.taken(BookNet.subtitles(), BookNet.penNames()))
			: kept;
		this.savedTitle = shown.title();
		this.savedSubtitle = shown.subtitle();
		this.savedPenName = shown.penName();
		notice(Component.translatable(design ? "scribe.notice.details_design_saved"
			: "scribe.notice.details_saved"));
	}

	public String savedTitle() {
		return savedTitle;
	}

	public String savedSubtitle() {
		return savedSubtitle;
	}

	public String savedPenName() {
		return savedPenName;
	}

	public boolean hasText() {
		return QuillCover.hasText(pages);
	}

	/** Saves a cover design onto the book, shows the binding now on it, and returns whether the
	 * design was kept. */
	public boolean saveDesign(Payloads.SignDetails details) {
		boolean kept = target.saveDesign(details);
		this.showBinding();
		return kept;
	}

	/** Reads the binding and corner this book shows from the book's stack. */
	private void showBinding() {
		ItemStack book = this.target.book();
		// The cover view is built from these, so it is dropped to be rebuilt.
		this.material = Bookbinding.materialName(Binding.of(book));
		this.corner = BookStyle.corner(book);
		this.coverView = null;
	}

	/** The book's cover style. */
	public int cover() {
		return this.cover;
	}

	/**
	 * Loads an imported book's pages, as one undo step. Replace swaps the whole book; otherwise the
	 * pages go after the current page (or in place of it when it is blank), up to the page cap.
	 */
	public void importPages(List<String> imported, boolean replace) {
		// Before the first layout a fitter is made just for this import.
		List<String> safe = new ArrayList<>(PageCodec.decodeBook(BookFiles.fitToBook(imported,
			fitter == null ? new PageFitter(font) : fitter)));
		// The imported book starts on a fresh page.
		safe.set(0, PageBreaks.text(safe.getFirst()));
		List<String> work = new ArrayList<>();
		int focus;
		if (replace) {
			work.addAll(safe);
			focus = 0;
		} else {
			work.addAll(pages);
			int at = Math.min(page + 1, work.size());
			// A blank current page is replaced by the import instead of being left in front of it.
			if (!work.isEmpty() && PageBreaks.blank(work.get(page))) {
				work.remove(page);
				at = page;
			}
			work.addAll(at, safe);
			focus = at;
			// The page after the imported ones starts fresh too.
			int after = at + safe.size();
			if (after < work.size()) {
				work.set(after, PageBreaks.text(work.get(after)));
			}
		}
		// Pages past the 100-page cap are cut from the end, and their number is reported.
		int dropped = Math.max(0, work.size() - 100);
		while (work.size() > 100) {
			work.removeLast();
		}
		// An import can come before the first snapshot, and the undo step needs a state to record.
		if (lastState == null) {
			lastState = this.snapshot();
		}
		history.record(lastState, false);
		List<String> before = List.copyOf(pages);
		pages.clear();
		pages.addAll(work.isEmpty() ? List.of("") : work);
		marksFollow(before, replace ? WHOLE_BOOK : focus);
		// No editor is refreshed here. The caret at the top and the cleared lastState take effect
		// when initPages next runs.
		pendingAnchor = 0;
		pendingCaret = 0;
		page = Math.min(focus, pages.size() - 1);
		lastState = null;
		chaptersChanged();
		if (dropped > 0) {
			notice(Component.translatable("scribe.notice.import_truncated", dropped));
		}
	}

	/** Backs the sign screen's live title beside the book art. */
	public void setSignTitle(String title) {
		signTitle = title;
		coverView = null;
	}

	/**
	 * Imports dragged-in files into the open book, each after the current page. Anything
	 * unreadable is reported; the rest still lands.
	 */
	public void onFilesDrop(List<Path> files) {
		// A drop onto the closed book opens it rather than importing into a page no one sees.
		if (onCover && !files.isEmpty()) {
			// A drop onto the cover first opens the book at the current page.
			showPage(page);
		}
		for (Path file : files) {
			try {
				BookFile imported = BookFiles.read(file, fitter);
				int before = pages.size();
				this.importPages(imported.pages(), false);
				// Importing only sets the pages, so the editors are refilled and the change is
				// finished here.
				openPage(page, 0); // reflect the new pages in the editors with the caret up top
				afterChange();
				// The count is the growth of the book. Replacing a blank page and the cap can make
				// it smaller than the file.
				notice(Component.translatable("scribe.notice.imported", file.getFileName().toString(), Math.max(0, pages.size() - before)));
			} catch (Exception e) {
				notice(Component.translatable("scribe.notice.import_failed", file.getFileName().toString()));
				Scribe.LOGGER.warn("Could not import dropped file {}", file, e);
			}
		}
	}

	@Override
	public boolean isPauseScreen() {
		// The game pauses only for a book in hand; at a lectern the game keeps running.
		return !target.onLectern();
	}
}
