/*
 * Keeps each book's bookmarks, keyed by an identity string, in memory and in bookmarks.json under
 * the config directory. Static helpers build new unmodifiable, page-sorted lists instead of
 * changing stored ones. The instance methods swap those lists into the map and rewrite the whole
 * file after each change. Marks gives callers a per-book view whose calls go straight through to
 * the store. Identities with no bookmarks are not kept, and each page holds at most one bookmark.
 */
package scribe.client.memory;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.world.item.DyeColor;

import org.jspecify.annotations.Nullable;

import scribe.Scribe;
import scribe.config.ScribeConfig;

/** Bookmarks per client, per book; name and color are part of the bookmark. */
public final class BookmarkStore {
    private static final Gson GSON = new GsonBuilder()
            .setPrettyPrinting()
            .disableHtmlEscaping()
            .create();

    /**
     * Names longer than this are cut by with to their first 24 characters.
     */
    public static final int MAX_NAME = 24;

    /** Standard bookmark colors, first to last. */
    private static final DyeColor[] DEFAULT_ORDER = {DyeColor.RED, DyeColor.YELLOW,
            DyeColor.LIME, DyeColor.LIGHT_BLUE, DyeColor.PURPLE, DyeColor.ORANGE, DyeColor.MAGENTA,
            DyeColor.CYAN, DyeColor.PINK, DyeColor.GREEN, DyeColor.BLUE, DyeColor.BROWN,
            DyeColor.WHITE, DyeColor.LIGHT_GRAY, DyeColor.GRAY, DyeColor.BLACK};

    @Nullable
    private static BookmarkStore instance;

    private final Path file;

    /** One bookmark: its page, color and name. */
    public record Bookmark(int page, DyeColor color, String name) {}

    /** Bookmarks of the opened book, as seen by the markers and the editor. */
    public interface Marks {
        List<Bookmark> list();

        void put(Bookmark bookmark);

        void remove(int page);

        /** Bookmark at that page, if one exists. */
        default Optional<Bookmark> at(int page) {
            // Finds at most one match, because with keeps a single bookmark per page.
            return list().stream().filter(b -> b.page() == page).findFirst();
        }

        /** Color for the next new bookmark, unique per book while standard colors remain. */
        default DyeColor nextColor() {
            return BookmarkStore.nextColor(list());
        }

        /** Hook for when the opened book is done with; does nothing by default. */
        default void done() {}
    }

    /**
     * Loads right away. The books map is declared further down, but field initializers run before
     * this body, so load can fill it.
     */
    public BookmarkStore(Path file) {
        this.file = file;
        load();
    }

    public static BookmarkStore get() {
        if (instance == null) {
            instance = new BookmarkStore(ScribeConfig.directory().resolve("bookmarks.json"));
        }
        return instance;
    }

    /** Adds or replaces a book's bookmark; one per page, sorted by page. */
    public static List<Bookmark> with(List<Bookmark> list, Bookmark bookmark) {
        // Works on a copy, so the caller's list, possibly unmodifiable, is left as is. Any
        // existing bookmark on the same page is replaced rather than duplicated.
        List<Bookmark> out = new ArrayList<>(list);
        out.removeIf(b -> b.page() == bookmark.page());
        // Example: a name of "  Chapter One of Many Parts Here " is stripped, then cut to "Chapter
        // One of Many Part".
        String name = bookmark.name() == null ? "" : bookmark.name().strip();
        if (name.length() > MAX_NAME) {
            name = name.substring(0, MAX_NAME);
        }
        out.add(new Bookmark(bookmark.page(), bookmark.color(), name));
        out.sort(Comparator.comparingInt(Bookmark::page));
        // The result is sorted by page, so lists with equal contents compare equal in move.
        return List.copyOf(out);
    }

    /** Removes the bookmark at that page. */
    public static List<Bookmark> without(List<Bookmark> list, int page) {
        List<Bookmark> out = new ArrayList<>(list);
        out.removeIf(b -> b.page() == page);
        return List.copyOf(out);
    }

    /** Color for a new bookmark: the first standard color not yet used in the book. */
    public static DyeColor nextColor(List<Bookmark> list) {
        for (DyeColor color : DEFAULT_ORDER) {
            // Walks the 16 standard colors in order and returns the first one no bookmark uses.
            if (list.stream().noneMatch(b -> b.color() == color)) {
                return color;
            }
        }
        // Once all 16 are taken, the choice cycles by count. Sixteen bookmarks give index 0 (RED),
        // seventeen give index 1 (YELLOW).
        return DEFAULT_ORDER[list.size() % DEFAULT_ORDER.length];
    }

    /** Keeps the first bookmark per page and drops those with a negative page number. */
    private static List<Bookmark> clean(List<Bookmark> marks) {
        List<Bookmark> out = List.of();
        for (Bookmark b : marks) {
            // The first bookmark seen for a page wins, and later ones for that page are skipped,
            // not merged. Going through with also strips and truncates names and keeps the output
            // sorted.
            if (b.page() >= 0 && out.stream().noneMatch(e -> e.page() == b.page())) {
                out = with(out, b);
            }
        }
        return out;
    }

    public List<Bookmark> list(@Nullable String identity) {
        // Returns a copy, so callers cannot alter the stored list. A null or unknown identity
        // gives an empty list.
        return identity == null ? List.of() : List.copyOf(books.getOrDefault(identity, List.of()));
    }

    public void put(@Nullable String identity, Bookmark bookmark) {
        if (identity == null) {
            return;
        }
        // with builds a fresh list, so this identity's stored list is replaced, not mutated. The
        // file is written even when the bookmark is unchanged.
        books.put(identity, with(list(identity), bookmark));
        save();
    }

    public void remove(@Nullable String identity, int page) {
        List<Bookmark> list = identity == null ? null : books.get(identity);
        // If there is no bookmark on that page, the file is not written.
        if (list == null || list.stream().noneMatch(b -> b.page() == page)) {
            return;
        }
        List<Bookmark> rest = without(list, page);
        // An identity whose last bookmark is gone is dropped from the map, so no empty lists are
        // saved.
        if (rest.isEmpty()) {
            books.remove(identity);
        } else {
            books.put(identity, rest);
        }
        save();
    }

    /** Handle for one book's bookmarks; changes are saved right away. */
    public Marks marks(String identity) {
        // The handle holds only the identity, and every call goes through the store. Two handles
        // for the same book therefore see each other's changes.
        return new Marks() {
            @Override
            public List<Bookmark> list() {
                return BookmarkStore.this.list(identity);
            }

            @Override
            public void put(Bookmark bookmark) {
                BookmarkStore.this.put(identity, bookmark);
            }

            @Override
            public void remove(int page) {
                BookmarkStore.this.remove(identity, page);
            }
        };
    }

    /** Replaces the bookmarks kept under this identity. */
    public void replace(@Nullable String identity, List<Bookmark> bookmarks) {
        // Passing the same identity twice skips the removal of a source bucket, so only the
        // bookmark list is replaced.
        move(identity, identity, bookmarks);
    }

    /** Moves a book from the opening identity to its current identity and replaces its bookmarks. */
    public void move(@Nullable String from, @Nullable String to, List<Bookmark> bookmarks) {
        if (to == null) {
            return;
        }
        // The old bucket is dropped whatever it held. Its bookmarks are not merged, because the
        // given list replaces them.
        boolean changed = from != null && !from.equals(to) && books.remove(from) != null;
        // Example: bookmarks on pages 3, -1 and 3 (second one named differently) become just the
        // first page-3 bookmark.
        List<Bookmark> kept = clean(bookmarks);
        if (kept.isEmpty()) {
            changed |= books.remove(to) != null;
        } else if (!kept.equals(books.get(to))) {
            books.put(to, kept);
            changed = true;
        }
        if (changed) {
            save();
        }
    }

    /** Moves a book only into a new empty bucket; true if it happened. */
    public boolean adopt(@Nullable String from, @Nullable String to) {
        // Refuses when the target already has bookmarks, so nothing kept there is overwritten.
        if (from == null || to == null || from.equals(to) || books.containsKey(to)) {
            return false;
        }
        List<Bookmark> moving = books.remove(from);
        if (moving == null) {
            return false;
        }
        books.put(to, moving);
        save();
        return true;
    }

    /**
     * Maps each identity to an unmodifiable, page-sorted list. Insertion order is also the order
     * written to the file.
     */
    private final Map<String, List<Bookmark>> books = new LinkedHashMap<>();

    /**
     * File shape of a bookmark. The color is stored as the dye's serialized name, which load turns
     * back with byName.
     */
    private static final class Stored {
        int page;
        String color;
        String name;
    }

    private void load() {
        Path path = this.file;
        if (!Files.isRegularFile(path)) {
            return;
        }
        try (Reader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
            Type type = new TypeToken<Map<String, List<Stored>>>() {}.getType();
            Map<String, List<Stored>> raw = GSON.fromJson(reader, type);
            if (raw == null) {
                return;
            }
            raw.forEach((identity, list) -> {
                List<Bookmark> out = new ArrayList<>();
                // A null list in the file is treated as empty, and null or negative-page entries
                // are skipped.
                for (Stored s : list == null ? List.<Stored>of() : list) {
                    if (s == null || s.page < 0) {
                        continue;
                    }
                    // A missing or unknown color name falls back to RED.
                    DyeColor color = DyeColor.byName(s.color == null ? "" : s.color, DyeColor.RED);
                    out.add(new Bookmark(s.page, color, s.name == null ? "" : s.name));
                }
                // Books with no usable bookmarks are left out.
                if (!out.isEmpty()) {
                    out.sort(Comparator.comparingInt(Bookmark::page));
                    books.put(identity, List.copyOf(out));
                }
            });
        } catch (IOException | JsonParseException e) {
            // The whole file is parsed before any book is added, so a read or parse error leaves
            // the map empty and is only logged.
            Scribe.LOGGER.warn("Could not read {}", path, e);
        }
    }

    private void save() {
        // Converts to Stored first, so Gson writes plain page, color and name fields.
        Map<String, List<Stored>> raw = new LinkedHashMap<>();
        books.forEach((identity, list) -> {
            List<Stored> out = new ArrayList<>();
            for (Bookmark b : list) {
                Stored s = new Stored();
                s.page = b.page();
                s.color = b.color().getSerializedName();
                s.name = b.name();
                out.add(s);
            }
            raw.put(identity, out);
        });

        Path path = this.file;
        try {
            // Creates the config directory if needed. A failed write is logged, and the in-memory
            // bookmarks are kept.
            Files.createDirectories(path.getParent());
            try (Writer writer = Files.newBufferedWriter(path, StandardCharsets.UTF_8)) {
                GSON.toJson(raw, writer);
            }
        } catch (IOException e) {
            Scribe.LOGGER.warn("Could not save {}", path, e);
        }
    }
}
