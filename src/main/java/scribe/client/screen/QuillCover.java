package scribe.client.screen;

import java.util.List;
import java.util.Optional;

import net.minecraft.client.gui.Font;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.world.item.ItemStack;

import scribe.SavedDetails;
import scribe.binding.Binding;
import scribe.binding.Bookbinding;
import scribe.binding.CoverDesign;
import scribe.client.compat.Keys;
import scribe.client.compat.TextKeys;
import scribe.client.memory.BookDetails;
import scribe.client.memory.BookDetails.Details;
import scribe.client.screen.SignForm.Features;
import scribe.client.text.FormatCodes;
import scribe.config.ScribeConfig;

/**
 * The quill editor's cover: whether it is shown, whether a session starts on
 * it, how page turns reach it, and which details its view is seeded with.
 */
public final class QuillCover {
	/**
	 * Holds only static helpers, so it is never instantiated.
	 */
	private QuillCover() {
	}

	public static boolean wanted() {
		return ScribeConfig.get().coversShown();
	}

	/** Whether any page carries text once formatting codes are stripped. */
	public static boolean hasText(List<String> pages) {
		// A page holding nothing but formatting codes counts as empty. An empty list gives false.
		for (String page : pages) if (!FormatCodes.strip(page).isBlank()) return true;
		return false;
	}

	/**
	 * Whether an editing session starts on the cover. Only with covers shown
	 * and the remembered start; on a lectern only when the book was closed at
	 * the cover, elsewhere also when the book has no text or is not known.
	 */
	public static boolean startsAtCover(boolean covers, ScribeConfig.EditorStart start, boolean onLectern,
		boolean hasText, boolean known, boolean closedAtCover) {
		// Fixed or other start settings never open on the cover, whatever the book's state.
		if (!covers || start != ScribeConfig.EditorStart.REMEMBERED) return false;
		// On a lectern only the remembered close counts. An empty or unknown book still opens on
		// its pages there.
		if (onLectern) return closedAtCover;
		return !hasText || !known || closedAtCover;
	}

	/** Whether the saved pages are worth remembering: only when they hold text. */
	public static boolean remembers(List<String> savedPages) {
		return hasText(savedPages);
	}

	/** Whether a turn back is possible: past the first page, or onto the cover. */
	public static boolean canTurnBack(int basePage, boolean hasCover) {
		// Page zero with no cover has nothing before it, so the turn back is refused.
		return basePage > 0 || hasCover;
	}

	/** Whether the view opens onto the cover itself rather than onto a page. */
	public static boolean startIsCover(int basePage, boolean hasCover) {
		return hasCover && basePage == 0;
	}

	/** Whether a backward turn of the given steps goes past the first page, onto the cover. */
	public static boolean turnsToCover(int basePage, int delta, int step, boolean hasCover) {
		// The sum is done in long so a large delta times step cannot wrap round to a positive
		// value. Example: base 0, delta -1, step 2 gives -2, onto the cover. Base 2 with the same
		// turn gives 0 and stays on the pages.
		return hasCover && delta < 0 && (long) basePage + (long) delta * (long) step < 0L;
	}

	/**
	 * The page a forward turn off the cover lands on, or -1 when the turn is
	 * not forward; a single step opens page zero.
	 */
	public static int openingPage(int delta, int step, int lastBase) {
		if (delta <= 0) return -1;
		// Example: delta 3, step 2 lands on base 4, capped at lastBase. Math.max keeps the lower
		// bound at or below the upper one even when lastBase is negative, since clamp rejects min
		// > max.
		return delta == 1 ? 0 : Math.clamp((long) (delta - 1) * (long) step, 0, Math.max(0, lastBase));
	}

	/** What the cover does with one key press. */
	public enum CoverKey {
		/** Open the book onto its first pages. */
		OPEN,
		/** Open the book onto its last pages. */
		OPEN_LAST,
		/** Save. */
		SAVE,
		/** Swallowed: nothing happens. */
		NOTHING,
		/** Not the cover's press: the regular screen handles it. */
		SCREEN
	}

	/**
	 * Classifies a key press on the cover. Arrow and Enter keys only count
	 * while focus is free and Alt is not held.
	 */
	public static CoverKey key(KeyEvent event, TextKeys.Shortcut shortcut, boolean focusFree) {
		return key(event, shortcut, focusFree, Keys.mac());
	}

	/** As above, with the platform given explicitly. */
	public static CoverKey key(KeyEvent event, TextKeys.Shortcut shortcut, boolean focusFree, boolean mac) {
		// Save is tested first, so it works even though every other shortcut is swallowed on the
		// next line.
		if (shortcut == TextKeys.Shortcut.SAVE) return CoverKey.SAVE;
		// Pastes and other shortcuts have no target on the cover and must not reach the regular
		// screen.
		if (shortcut != TextKeys.Shortcut.NONE || event.isPaste()) return CoverKey.NOTHING;

		boolean ctrl = Keys.ctrl(event, mac);
		if (Keys.isPageDown(event)) return ctrl ? CoverKey.OPEN_LAST : CoverKey.OPEN;
		// There is nothing before the cover, so plain Page Up does nothing. With Ctrl it opens the
		// first pages.
		if (Keys.isPageUp(event)) return ctrl ? CoverKey.OPEN : CoverKey.NOTHING;
		if (Keys.isHome(event) || Keys.isEnd(event)) return CoverKey.NOTHING;

		boolean free = focusFree && !Keys.alt(event);
		if (free && (Keys.isEnter(event) || Keys.isRight(event))) return CoverKey.OPEN;
		// Left is swallowed for the same reason as Page Up: there is nothing before the cover to
		// turn to.
		if (free && Keys.isLeft(event)) return CoverKey.NOTHING;
		return CoverKey.SCREEN;
	}

	/** The cover's left edge, centered on the open book. */
	public static int coverX(BookGeometry geo) {
		// 73 is half of the 146-pixel panel width used in over(). The two must change together.
		return geo.centerX() - 73;
	}

	/** Whether the pointer lies over the cover panel. */
	public static boolean over(BookGeometry geo, double mouseX, double mouseY) {
		int x = coverX(geo);
		// Bounds are half-open: 146 pixels wide and 180 tall from the geometry's top.
		return mouseX >= x && mouseX < x + CoverView.WIDTH
			&& mouseY >= geo.top && mouseY < geo.top + CoverView.HEIGHT;
	}

	/** The details shown for a book: none until the book holds text. */
	public static Details savedDetails(Details kept, boolean hasText) {
		return hasText ? kept : Details.NONE;
	}

	/** The details to sign with, and the ones the cover view shows. */
	public record Opened(Details sign, Details shown) {
	}

	/**
	 * What a freshly opened book seeds its details with: what already sits on
	 * it, or otherwise what was kept locally for it, shown only once the book
	 * holds text.
	 */
	public static Opened opened(ItemStack book, boolean hasText, Optional<Details> local) {
		SavedDetails onBook = SavedDetails.of(book);
		// Details already on the book win over the local copy and are shown even when the book has
		// no text.
		if (onBook != null) {
			Details details = details(onBook);
			return new Opened(details, details);
		}

		Details kept = local.orElse(Details.NONE);
		// Local details are kept for signing but stay hidden until the book holds text.
		return new Opened(kept, savedDetails(kept, hasText));
	}

	public static Details details(SavedDetails details) {
		return new Details(details.title(), details.subtitle(), details.penName());
	}

	public static SavedDetails onBook(Details details) {
		return new SavedDetails(details.title(), details.subtitle(), details.penName());
	}

	/** Drops the local copy when the details go on the book; otherwise keeps them locally. */
	public static void keepLocally(BookDetails store, String key, Details details, boolean onBook) {
		// Storing the details on the book removes the local copy, so the two never both exist for
		// one key.
		if (onBook) {
			store.remove(key);
		} else {
			store.put(key, details);
		}
	}

	/** The details a book names: what sits on it, or otherwise what was kept locally. */
	public static Optional<Details> planned(ItemStack book, Optional<Details> local) {
		SavedDetails onBook = SavedDetails.of(book);
		return onBook != null ? Optional.of(details(onBook)) : local;
	}

	/** Whether the front cover carries the author line: the book has text, or a pen name is shown. */
	public static boolean showsAuthor(boolean hasText, boolean penName) {
		return hasText || penName;
	}

	/** The front-cover view for the current editing session. */
	static CoverView view(BookEditorScreen editor, Font font) {
		Features features = Features.current();
		return view(editor.target().book(), editor.cover(), features, editor.target().playerName(),
			editor.savedTitle(), editor.savedSubtitle(), editor.savedPenName(), editor.hasText(), font);
	}

	/** The cover view a book would show for the given design and details. */
	public static CoverView view(ItemStack book, int cover, Features features, String playerName,
		String title, String subtitle, String penName, boolean hasText, Font font) {
		CoverChoices choices = CoverChoices.resume(null,
			Bookbinding.materialName(Binding.of(book)), CoverDesign.of(book));
		SignForm form = new SignForm(font, features, choices, playerName,
			title, SignForm.startingSubtitle(features, subtitle), SignForm.startingPenName(features, penName));
		CoverText text = form.text();
		// The author line is empty, and the pen name unmarked, when there is no text and no pen
		// name is shown.
		boolean author = showsAuthor(hasText, text.showsPenName());
		return CoverView.unsigned(book, cover, font, form.title().value(),
			form.subtitleLines(), author ? text.author() : "", author && text.showsPenName());
	}
}
