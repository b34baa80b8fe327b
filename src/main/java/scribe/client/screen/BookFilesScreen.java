/*
 * Lets the player pick a saved book file to load into the editor, or write the current book out to
 * a file, depending on which factory built it. In export mode it shows a name box, a format cycle
 * and Save, Browse, Open folder and Back buttons; in import mode it shows a search box over a
 * scrolling list of entries with Insert, Replace, Browse and Open folder buttons. The list comes
 * from reading the folder into all, which filter narrows into entries. init rebuilds every widget
 * from the scroll, selected and armedDelete fields, so each state change calls rebuildWidgets. A
 * finished import or export hands control back through backToParent, and failures show in the
 * status line.
 */
package scribe.client.screen;

import com.mojang.blaze3d.Blaze3D;

import java.io.IOException;
import java.nio.file.Path;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.CycleButton;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;

import org.jspecify.annotations.Nullable;

import scribe.Scribe;
import scribe.client.io.BookFile;
import scribe.client.io.BookFiles;
import scribe.client.io.FileDialogs;
import scribe.client.io.PageExport;
import scribe.client.text.PageFitter;

/**
 * Lists the books saved in {@code scribe/books} and loads them into the editor, or saves a book into that folder.
 */
public class BookFilesScreen extends Screen {
	/**
	 * Each list row takes ROW_HEIGHT plus ROW_GAP, 22 pixels, when init works out how many rows
	 * fit.
	 */
	private static final int ROW_HEIGHT = 20;
	private static final int ROW_GAP = 2;
	/**
	 * Shared by the search box and each row, and a row's last 22 pixels hold its delete button.
	 */
	private static final int LIST_WIDTH = 280;

	/**
	 * Restored on leaving; imports only happen when this is a BookEditorScreen, and a BookScreen
	 * parent supplies the export cover.
	 */
	private final Screen parent;
	private final boolean exporting;
	/**
	 * Null in import mode, and both export paths return early when it is.
	 */
	private final @Nullable BookFile toExport;

	/// Whether we already handed control back to {@link #parent} -- also tells {@link #removed()} not to report a close.
	private boolean leavingToParent;
	private EditBox nameBox;
	/**
	 * Kept current by the name box's responder, so the typed text survives the name box being
	 * recreated on each init.
	 */
	private String fileName = "";
	private BookFiles.Format format = BookFiles.Format.JSON;
	private EditBox searchBox;
	private String search = "";

	/**
	 * Every entry from the last reload, while entries is the filtered subset that selected,
	 * armedDelete and scroll index into.
	 */
	private List<BookFiles.Entry> all = List.of();
	private List<BookFiles.Entry> entries = List.of();
	/**
	 * Index of the first visible entry, bounded below by mouseScrolled and above by init.
	 */
	private int scroll;
	/**
	 * take turns a wheel delta into a whole number of rows to move.
	 */
	private final WheelSteps wheel = new WheelSteps();
	private int selected = -1;
	/// Row whose trash can is showing its "click again to delete" confirmation (-1 = none).
	private int armedDelete = -1;

	/**
	 * Shown just above the bottom buttons, and null hides it.
	 */
	private @Nullable Component status;

	private BookFilesScreen(Screen parent, boolean exporting, @Nullable BookFile toExport) {
		// The title key follows the mode, so one class serves both screens.
		super(Component.translatable(exporting ? "scribe.files.export_title" : "scribe.files.import_title"));
		this.parent = parent;
		this.exporting = exporting;
		this.toExport = toExport;
		if (exporting && toExport != null) {
			// Suggest a name that does not overwrite a previous export of the same book
			String suggestion = toExport.title().orElseGet(() -> firstWords(toExport.pages()));
			this.fileName = BookFiles.freeName(BookFiles.fileName(suggestion));
		} else {
			// Only import mode reads the folder, and export mode never lists entries.
			reload();
		}
	}

	public static BookFilesScreen forExport(Screen parent, BookFile book) {
		return new BookFilesScreen(parent, true, book);
	}

	public static BookFilesScreen forImport(BookEditorScreen editor) {
		return new BookFilesScreen(editor, false, null);
	}

	/**
	 * Builds a fallback name from the first page with visible text; for example, pages "" and
	 * "§lHello§r brave new world today" give "Hello brave new world". If every page is blank it
	 * returns "book".
	 */
	private static String firstWords(List<String> pages) {
		for (String page : pages) {
			// Drops each section sign and the one character after it, so formatting codes do not
			// end up in the name.
			String plain = page.replaceAll("§.", "").strip();
			if (!plain.isEmpty()) {
				String[] words = plain.split("\\s+");
				// copyOf keeps at most four words, and fewer when the page is shorter.
				return String.join(" ", Arrays.copyOf(words, Math.min(4, words.length)));
			}
		}
		return "book";
	}

	/// Re-reads the folder, then re-applies the current filter.
	private void reload() {
		this.all = BookFiles.list(true);
		filter();
	}

	private void filter() {
		// Matching is a case-insensitive substring test on the name, and a blank query keeps every
		// entry.
		String query = search.toLowerCase(Locale.ROOT).strip();
		var out = new ArrayList<BookFiles.Entry>();
		for (BookFiles.Entry entry : all) {
			if (query.isEmpty() || entry.name().toLowerCase(Locale.ROOT).contains(query)) {
				out.add(entry);
			}
		}
		this.entries = out;
		// The old indices point into the previous list, so selection and the armed delete are
		// cleared.
		this.selected = -1;
		this.armedDelete = -1;
	}

	@Override
	protected void init() {
		int center = this.width / 2;

		if (exporting) {
			int y = this.height / 2 - 30;
			this.nameBox = addRenderableWidget(new EditBox(
				this.font, center - 150, y, 300, 20, Component.translatable("scribe.files.name")
			));
			// Caps typed names at 80 characters.
			this.nameBox.setMaxLength(80);
			this.nameBox.setValue(fileName);
			this.nameBox.setResponder(value -> fileName = value);

			// Keep the typed base name, swap the extension for the chosen format
			addRenderableWidget(CycleButton.builder((BookFiles.Format value) -> Component.translatable(value.key()), format)
				.withValues(BookFiles.Format.values())
				.create(center - 150, y + 26, 300, 20, Component.translatable("scribe.files.format"),
					(button, value) -> formatChanged(value)
				));

			// Four 72-pixel buttons with 2-pixel gaps span the same 300 pixels as the fields above
			// them.
			int buttonsY = y + 56;
			addRenderableWidget(Button.builder(Component.translatable("scribe.files.save"), b -> export())
				.bounds(center - 150, buttonsY, 72, 20).build());
			addRenderableWidget(Button.builder(Component.translatable("scribe.files.browse"), b -> browseExport())
				.bounds(center - 74, buttonsY, 72, 20).build());
			addRenderableWidget(Button.builder(Component.translatable("scribe.files.open_folder"), b -> openFolder())
				.bounds(center + 2, buttonsY, 72, 20).build());
			addRenderableWidget(Button.builder(CommonComponents.GUI_BACK, b -> onClose())
				.bounds(center + 78, buttonsY, 72, 20).build());
			// Export mode builds no list, search box or import buttons.
			return;
		}

		// Keep the search text and its focus state across the rebuilds the filter and the scroll trigger
		boolean refocus = searchBox != null && searchBox.isFocused();
		// The search box is created once and reused on later rebuilds, so it only needs moving
		// when the width changes.
		if (searchBox == null) {
			this.searchBox = new EditBox(
				this.font, center - LIST_WIDTH / 2, 30, LIST_WIDTH, 18, Component.translatable("scribe.files.search")
			);
			searchBox.setHint(Component.translatable("scribe.files.search").withStyle(ChatFormatting.DARK_GRAY));
			searchBox.setValue(search);
			searchBox.setResponder(value -> {
				// Only a real change in the text refilters, which resets selection and scroll.
				if (!value.equals(search)) {
					search = value;
					filter();
					// The filtered list can be shorter, so the view restarts at the top.
					scroll = 0;
					rebuildWidgets();
				}
			});
		} else {
			searchBox.setX(center - LIST_WIDTH / 2);
		}
		addRenderableWidget(searchBox);
		if (refocus) setFocused(searchBox);

		int top = 54;
		int bottomButtons = this.height - 28;
		// Rows fit between the list top and the bottom buttons; for example, a height of 240 gives
		// (212 - 20 - 54) / 22 = 6 rows, and never fewer than one.
		int rows = Math.max(1, (bottomButtons - 20 - top) / (ROW_HEIGHT + ROW_GAP));
		// Also caps the unbounded value mouseScrolled leaves; for example, 10 entries in 6 rows
		// allow a scroll of at most 4.
		scroll = Math.clamp(scroll, 0, Math.max(0, entries.size() - rows));

		int left = center - LIST_WIDTH / 2;
		for (int i = 0; i < rows && scroll + i < entries.size(); i++) {
			// Each row's lambdas capture the absolute index into entries, not the row position.
			int index = scroll + i;
			BookFiles.Entry entry = entries.get(index);
			int y = top + i * (ROW_HEIGHT + ROW_GAP);
			addRenderableWidget(Button.builder(rowLabel(entry, index == selected), b -> {
				// A click on the already selected row inserts it, and a first click only selects
				// it and disarms any pending delete.
				if (selected == index) importSelected(false);
				else {
					selected = index;
					armedDelete = -1;
					rebuildWidgets();
				}
			}).bounds(left, y, LIST_WIDTH - 24, ROW_HEIGHT).build());

			// Book copies get no delete button
			if (entry.source() != BookFiles.Source.BOOK_COPY) {
				boolean armed = armedDelete == index;
				Button delete = Button
					.builder(
						Component.literal(armed ? "?" : "✖")
							.withStyle(armed ? ChatFormatting.RED : ChatFormatting.GRAY),
						b -> delete(index)
					)
					.bounds(left + LIST_WIDTH - 22, y, 22, ROW_HEIGHT)
					.build();
				delete.setTooltip(Tooltip.create(Component.translatable(
					armed ? "scribe.files.delete_confirm" : "scribe.files.delete"
				)));
				addRenderableWidget(delete);
			}
		}

		Button insert = addRenderableWidget(
			Button.builder(Component.translatable("scribe.files.insert"), b -> importSelected(false))
				.bounds(center - 154, bottomButtons, 74, 20)
				.build()
		);
		Button replace = addRenderableWidget(
			Button.builder(Component.translatable("scribe.files.replace"), b -> importSelected(true))
				.bounds(center - 76, bottomButtons, 74, 20)
				.build()
		);
		// Insert and Replace stay inactive until a row is selected.
		insert.active = selected >= 0;
		replace.active = selected >= 0;
		addRenderableWidget(Button.builder(Component.translatable("scribe.files.browse"), b -> browseImport())
			.bounds(center + 2, bottomButtons, 74, 20)
			.build());
		addRenderableWidget(
			Button.builder(Component.translatable("scribe.files.open_folder"), b -> openFolder())
				.bounds(center + 80, bottomButtons, 74, 20)
				.build()
		);
	}

	private Component rowLabel(BookFiles.Entry entry, boolean isSelected) {
		// The short date and time use the default locale and the file's modified time.
		String date = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT)
			.format(new Date(entry.modified()));
		// The translation key comes from the lower-cased source enum name.
		Component source = Component.translatable("scribe.files.source." + entry.source().name().toLowerCase(Locale.ROOT));
		Component label = Component.literal(entry.name())
			.append(Component.literal("  ").append(source).append(" " + date).withStyle(ChatFormatting.GRAY));
		return isSelected ? Component.literal("> ").withStyle(ChatFormatting.YELLOW).append(label) : label;
	}

	/// Two-click delete: the first click arms the row, the second removes the file.
	private void delete(int index) {
		// Guards against an index left over from a list that has since changed.
		if (index < 0 || index >= entries.size()) return;

		// A click on an unarmed row, or on a different row, only arms it, so a file is deleted
		// only on a second click on the same row.
		if (armedDelete != index) {
			armedDelete = index;
			status = Component.translatable("scribe.files.delete_confirm").withStyle(ChatFormatting.YELLOW);
			rebuildWidgets();
			return;
		}

		BookFiles.Entry entry = entries.get(index);
		status = BookFiles.delete(entry.path())
			? Component.translatable("scribe.files.deleted", entry.name()).withStyle(ChatFormatting.GRAY)
			: Component.translatable("scribe.files.delete_failed", entry.name()).withStyle(ChatFormatting.RED);
		// reload runs filter, which also clears the selection and the armed row.
		reload();
		rebuildWidgets();
	}

	private void formatChanged(BookFiles.Format value) {
		this.format = value;
		// A blank name is left alone, and any other name gets the new format's extension.
		if (nameBox != null && !nameBox.getValue().isBlank()) {
			nameBox.setValue(value.rename(nameBox.getValue()));
		}
	}

	private void export() {
		if (toExport == null) return;

		// Uses the same name derivation as browseExport, so Save and Browse suggest the same file.
		String name = format.rename(BookFiles.fileName(BookFiles.Format.JSON.rename(fileName)));
		try {
			writeExport(BookFiles.ensureBooksDir().resolve(name));
		} catch (IOException e) {
			Scribe.LOGGER.warn("Could not export book to {}", name, e);
			status = Component.translatable("scribe.notice.export_failed", name).withStyle(ChatFormatting.RED);
		}
	}

	/// Writes to the exact path. Shared by the in-game save and the system file dialog.
	private void writeExport(Path path) throws IOException {
		if (toExport == null) return;

		// Picture formats are written in the background; any other format is written here before
		// the screen leaves.
		if (format.pictures()) {
			exportPictures(path);
		} else {
			// If this throws, backToParent is skipped and the caller reports the error on this
			// screen.
			BookFiles.write(path, toExport);
			backToParent();
			if (minecraft.player != null) {
				minecraft.player.sendOverlayMessage(Component
					.translatable("scribe.notice.exported", path.getFileName().toString())
					.withStyle(ChatFormatting.GREEN));
			}
		}
	}

	/// Writes pictures or a PDF of [#toExport], then goes back to the parent screen.
	private void exportPictures(Path path) {
		// Only a BookScreen parent knows a cover, and anything else falls back to the undyed
		// cover.
		int cover = parent instanceof BookScreen book ? book.cover : BookStyle.COVER_UNDYED;
		boolean pdf = format == BookFiles.Format.PDF;
		// Captured now for the pictures message, which runs after this screen is gone.
		int pages = toExport.pages().size();

		// Report the result on the game thread once the export has finished
		var toTell = minecraft;
		PageExport
			.export(path, toExport, cover, pdf)
			.whenCompleteAsync(
				(written, error) -> {
					// If the player has left by the time the export finishes, nothing is reported.
					if (toTell.player == null) return;

					if (error != null) {
						Scribe.LOGGER.warn("Could not save the pages to {}", path, error);
						toTell.player.sendOverlayMessage(Component
							.translatable("scribe.notice.export_failed", path.getFileName().toString())
							.withStyle(ChatFormatting.RED));
					} else if (pdf) {
						toTell.player.sendOverlayMessage(Component
							.translatable("scribe.notice.exported", written.getFileName().toString())
							.withStyle(ChatFormatting.GREEN));
					} else {
						toTell.player.sendOverlayMessage(Component
							.translatable("scribe.notice.exported_pictures", pages, written.getFileName().toString())
							.withStyle(ChatFormatting.GREEN));
					}
				},
				toTell
			);
		// Returns to the parent at once, without waiting for the background export.
		backToParent();
	}

	private void browseExport() {
		String name = format.rename(BookFiles.fileName(BookFiles.Format.JSON.rename(fileName)));
		Path suggested;
		try {
			suggested = BookFiles.ensureBooksDir().resolve(name);
		} catch (IOException e) {
			// If the folder cannot be created, the dialog still starts at its intended path.
			suggested = BookFiles.booksDir().resolve(name);
		}

		// The dialog calls back with the chosen path, and an error there only logs and sets
		// status.
		boolean shown = FileDialogs.save(suggested, path -> {
			try {
				writeExport(path);
			} catch (IOException e) {
				Scribe.LOGGER.warn("Could not export book to {}", path, e);
				status = Component
					.translatable("scribe.notice.export_failed", path.getFileName().toString())
					.withStyle(ChatFormatting.RED);
			}
		});
		// A false return means no dialog could be shown.
		if (!shown) status = Component.translatable("scribe.files.browse_failed").withStyle(ChatFormatting.RED);
	}

	private void browseImport() {
		Path start;
		try {
			start = BookFiles.ensureBooksDir();
		} catch (IOException e) {
			start = BookFiles.booksDir();
		}
		// A file picked here always inserts and never replaces.
		boolean shown = FileDialogs.open(start, path -> importFile(path, false));
		if (!shown) status = Component.translatable("scribe.files.browse_failed").withStyle(ChatFormatting.RED);
	}

	private void importSelected(boolean replace) {
		if (selected < 0 || selected >= entries.size()) return;
		importFile(entries.get(selected).path(), replace);
	}

	private void importFile(Path path, boolean replace) {
		// Without an editor parent there is nothing to load into, so the call does nothing.
		if (!(parent instanceof BookEditorScreen editor)) return;

		try {
			// The PageFitter built on this screen's font is given to read along with the path.
			var book = BookFiles.read(path, new PageFitter(font));
			editor.importPages(book.pages(), replace);
			book.title().ifPresent(editor::setSignTitle);

			// Mention the book's original author unless it is the player
			var me = editor.target().playerName();
			// Skips a blank author and one equal to the editor's player name, ignoring case.
			book.author().filter(author -> !author.isBlank() && !author.equalsIgnoreCase(me)).ifPresent(author -> {
				if (minecraft.player != null) {
					minecraft.player.sendSystemMessage(
						Component.translatable("scribe.notice.original_author", author).withStyle(ChatFormatting.GRAY)
					);
				}
			});
		} catch (IOException e) {
			Scribe.LOGGER.warn("Could not import {}", path, e);
			status = Component.translatable("scribe.notice.import_failed", path.getFileName().toString())
				.withStyle(ChatFormatting.RED);
			// On failure the screen stays open so the player can pick another file.
			return;
		}

		backToParent();
	}

	private void openFolder() {
		try {
			// Creates the folder first so the system file browser has something to open, and a
			// failure is only logged.
			Blaze3D.openPath(BookFiles.ensureBooksDir());
		} catch (IOException e) {
			Scribe.LOGGER.warn("Could not open the books folder", e);
		}
	}

	@Override
	public boolean mouseScrolled(double x, double y, double scrollX, double scrollY) {
		// In import mode any vertical scroll is consumed, even when it adds up to less than a
		// whole row.
		if (!exporting && scrollY != 0) {
			int steps = wheel.take(scrollY);
			if (steps != 0) {
				// Only the lower bound is applied here, and the next init clamps the upper end.
				scroll = Math.max(0, scroll + steps);
				rebuildWidgets();
			}
			return true;
		}
		return super.mouseScrolled(x, y, scrollX, scrollY);
	}

	@Override
	public boolean keyPressed(KeyEvent event) {
		// Enter in the name box saves, the same as the Save button.
		if (exporting && nameBox != null && nameBox.isFocused() && event.isConfirmation()) {
			export();
			return true;
		}
		return super.keyPressed(event);
	}

	@Override
	protected void setInitialFocus() {
		// Start in the search field or the file name field
		if (searchBox != null) setInitialFocus(searchBox);
		else if (nameBox != null) setInitialFocus(nameBox);
		else super.setInitialFocus();
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		super.extractRenderState(graphics, mouseX, mouseY, partialTick);
		// The title sits at the top above the list, or above the fields in export mode.
		graphics.centeredText(font, title, width / 2, exporting ? height / 2 - 60 : 12, 0xFFFFFFFF);

		Component where = Component
			.translatable("scribe.files.folder_hint", "scribe/books")
			.withStyle(ChatFormatting.GRAY);
		if (exporting) {
			// Export mode always names the folder, and import mode names it only beside an empty
			// list.
			graphics.centeredText(font, where, width / 2, height / 2 - 46, 0xFFA0A0A0);
		} else if (entries.isEmpty()) {
			// Two different empty states: nothing saved yet, or a search that matched nothing -- say which one it is
			Component empty = Component.translatable(all.isEmpty() ? "scribe.files.empty" : "scribe.files.no_match");
			graphics.centeredText(font, empty, width / 2, height / 2 - 10, 0xFFA0A0A0);
			graphics.centeredText(font, where, width / 2, height / 2 + 4, 0xFFA0A0A0);
		}

		if (status != null) {
			// Drawn at height - 42, just above the bottom buttons at height - 28.
			graphics.centeredText(font, status, width / 2, height - 42, 0xFFFFFFFF);
		}
	}

	/** Hands the screen back without counting as the player closing out of it. */
	private void backToParent() {
		// Set before setScreen, which calls removed on this screen, so that removed sees the flag.
		leavingToParent = true;
		minecraft.gui.setScreen(parent);
	}

	@Override
	public void onClose() {
		// Escape and Back count as a hand-back, not as the game closing the screen.
		backToParent();
	}

	@Override
	public void removed() {
		super.removed();
		// Anything but our own hand-back counts as the game closing the screen
		if (!leavingToParent) SettingsScreen.closedByGame(parent);
	}

	public boolean isInGameUi() {
		return true;
	}
}
