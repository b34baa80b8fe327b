package scribe.client.text;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import net.minecraft.util.Util;

import scribe.client.memory.BookmarkStore;

// Bounded undo/redo history for the editor. A snapshot captures the whole book plus the
// page and selection state. Consecutive keystrokes on one page coalesce into a single
// undoable step.
public final class BookHistory {
    private static final int LIMIT = 200;
    // Consecutive typing on one page shares a step only while the author keeps going this close together.
    private static final long TYPING_GROUP_MS = 1200L;

    // The book, page, caret and selection, and the bookmarks. `marksAt` holds each bookmark's
    // resolved position; it is dropped when it does not match `marks` in size.
    public record Snapshot(List<String> pages, int page, int cursor, int anchor,
            List<BookmarkStore.Bookmark> marks, List<Integer> marksAt) {
        public Snapshot {
            pages = List.copyOf(pages);
            marks = List.copyOf(marks);
            // A mismatched list cannot be paired one to one, so it is dropped and anchored()
            // re-anchors against the pages.
            marksAt = marksAt.size() == marks.size() ? List.copyOf(marksAt) : List.of();
        }

        public Snapshot(List<String> pages, int page, int cursor, int anchor, List<BookmarkStore.Bookmark> marks) {
            this(pages, page, cursor, anchor, marks, List.of());
        }

        public Snapshot(List<String> pages, int page, int cursor, int anchor) {
            this(pages, page, cursor, anchor, List.of());
        }

        // The bookmarks with their positions, re-anchored against the pages when none were recorded.
        public List<BookmarkShift.Anchored> anchored() {
            if (marksAt.isEmpty()) {
                return BookmarkShift.anchor(marks, pages);
            }
            List<BookmarkShift.Anchored> out = new ArrayList<>();
            for (int i = 0; i < marks.size(); i++) {
                out.add(new BookmarkShift.Anchored(marks.get(i), marksAt.get(i)));
            }
            return List.copyOf(out);
        }

        public static Snapshot of(List<String> pages, int page, int cursor, int anchor,
                List<BookmarkShift.Anchored> marks) {
            return new Snapshot(pages, page, cursor, anchor, BookmarkShift.marks(marks),
                    marks.stream().map(BookmarkShift.Anchored::at).toList());
        }
    }

    private final Deque<Snapshot> undo = new ArrayDeque<>();
    private final Deque<Snapshot> redo = new ArrayDeque<>();
    private long lastTypingTime;
    private int lastTypingPage = -1;

    // Records `before`, the state preceding a mutation, unless it is typing on the page of the
    // current typing group within the grouping time. Any recorded change clears the redo stack.
    public void record(Snapshot before, boolean typing) {
        if (before == null) {
            return;
        }
        long now = Util.getMillis();
        // A grouped keystroke records nothing, so undo returns to the state before the group's
        // first keystroke. An empty undo stack always starts a new step.
        if (typing && before.page() == lastTypingPage && now - lastTypingTime < TYPING_GROUP_MS && !undo.isEmpty()) {
            // The window slides: each keystroke extends the group by another TYPING_GROUP_MS from
            // itself.
            lastTypingTime = now;
            redo.clear();
            return;
        }
        undo.push(before);
        // push adds at the head, so trimming from the tail drops the oldest steps first.
        while (undo.size() > LIMIT) {
            undo.removeLast();
        }
        redo.clear();
        // A non-typing change sets the page to -1, so the next keystroke cannot join an earlier
        // group.
        lastTypingPage = typing ? before.page() : -1;
        lastTypingTime = now;
    }

    // Ends the current typing group, so the next keystroke starts a fresh undoable step.
    public void breakGroup() {
        lastTypingPage = -1;
    }

    public boolean canUndo() {
        return !undo.isEmpty();
    }

    public boolean canRedo() {
        return !redo.isEmpty();
    }

    // Pops the previous state, given the current one to push onto the redo stack.
    public Snapshot undo(Snapshot current) {
        if (undo.isEmpty()) {
            return null;
        }
        redo.push(current);
        // Breaking the group keeps typing after an undo or redo from merging into a step recorded
        // before it.
        breakGroup();
        return undo.pop();
    }

    public Snapshot redo(Snapshot current) {
        if (redo.isEmpty()) {
            return null;
        }
        undo.push(current);
        breakGroup();
        return redo.pop();
    }
}
