package scribe.client.memory;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.network.Filterable;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.WritableBookContent;
import net.minecraft.world.item.component.WrittenBookContent;

import org.jspecify.annotations.Nullable;

import scribe.Scribe;
import scribe.config.ScribeConfig;

/**
 * Remembers which page each book was left on, keyed by a fingerprint of the book's
 * content. Beyond the configured maximum, the least recently used books are dropped.
 */
public final class PageMemory {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /** Stored page value meaning "left on the cover". */
    public static final int COVER = -1;

    private static PageMemory instance;

    /**
     * The map is access-ordered. get() and atCover() refresh a book's recency, but knows() does
     * not, because containsKey does not count as an access.
     */
    private final LinkedHashMap<String, Integer> pages = new LinkedHashMap<>(64, 0.75f, true);
    /**
     * store() and forget() only mark changes. Nothing reaches disk until save() is called.
     */
    private boolean dirty;

    public static PageMemory get() {
        if (instance == null) {
            instance = new PageMemory();
            instance.load();
        }
        return instance;
    }

    private static Path file() {
        return ScribeConfig.directory().resolve("page_memory.json");
    }

    /**
     * The fingerprint for this book, or null when the stack is neither a written
     * nor a writable book. Written books include title and author.
     */
    public static String keyFor(ItemStack stack) {
        WrittenBookContent written = stack.get(DataComponents.WRITTEN_BOOK_CONTENT);
        if (written != null) {
            // The "w|" prefix keeps written-book keys apart from "q|" keys. A written and a
            // writable book with the same text therefore never share a memory. Pages are joined
            // with NUL.
            StringBuilder sb = new StringBuilder("w|").append(written.title().raw()).append('|').append(written.author());
            for (Filterable<Component> page : written.pages()) {
                sb.append('\0').append(page.raw().getString());
            }
            return hash(sb.toString());
        }
        WritableBookContent writable = stack.get(DataComponents.WRITABLE_BOOK_CONTENT);
        if (writable != null) {
            // Writable books go through keyForPages, so adding empty pages at the end keeps the
            // same key.
            return keyForPages(writable.getPages(false).toList());
        }
        return null;
    }

    /**
     * The content fingerprint for a written book (title and author excluded), or null
     * for anything else or when all its pages are empty.
     */
    @Nullable
    public static String textKey(ItemStack stack) {
        WrittenBookContent written = stack.get(DataComponents.WRITTEN_BOOK_CONTENT);
        if (written == null) {
            return null;
        }
        List<String> texts = written.pages().stream()
                .map(page -> page.raw().getString())
                .toList();
        // Blank written books get no key, so they do not all share one memory.
        boolean blank = texts.stream().allMatch(String::isEmpty);
        return blank ? null : keyForPages(texts);
    }

    /**
     * The fingerprint for a list of page texts. Trailing empty pages do not count.
     */
    public static String keyForPages(List<String> pages) {
        StringBuilder sb = new StringBuilder("q|");
        int end = pages.size();
        // ["a", "", ""] and ["a"] give the same key, but ["", "a"] does not, because only trailing
        // empty pages are cut.
        while (end > 0 && pages.get(end - 1).isEmpty()) {
            end--;
        }
        for (int i = 0; i < end; i++) {
            sb.append('\0').append(pages.get(i));
        }
        return hash(sb.toString());
    }

    private static String hash(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8));
            // Only the first 12 digest bytes are kept, giving 24 hex chars. The fallback is
            // String.hashCode in hex, at most 8 chars.
            return HexFormat.of().formatHex(digest, 0, 12);
        } catch (NoSuchAlgorithmException e) {
            return Integer.toHexString(s.hashCode());
        }
    }

    /** The remembered page, or {@code -1} when this book has no memory yet or memory is off. */
    public int get(String key) {
        // -1 is also COVER, so this value cannot tell "on the cover" from "unknown". Use knows()
        // and atCover() for that.
        if (key == null || !ScribeConfig.get().remembersPages()) {
            return -1;
        }
        Integer page = pages.get(key);
        return page == null ? -1 : page;
    }

    public void put(String key, int page) {
        // Negative pages clamp to 0, so only putCover() stores COVER.
        store(key, Math.max(0, page));
    }

    /** Remembers that the book was left on the cover page. */
    public void putCover(String key) {
        store(key, COVER);
    }

    /** True when this book has a memory at all (including the cover). */
    public boolean knows(String key) {
        return key != null && ScribeConfig.get().remembersPages() && pages.containsKey(key);
    }

    /** True when this book was last seen on the cover page. */
    public boolean atCover(String key) {
        if (key == null || !ScribeConfig.get().remembersPages()) {
            return false;
        }
        Integer page = pages.get(key);
        return page != null && page == COVER;
    }

    private void store(String key, int page) {
        if (key == null || !ScribeConfig.get().remembersPages()) {
            return;
        }
        Integer old = pages.put(key, page);
        if (old == null || old != page) {
            dirty = true;
        }
        // The limit is read on every store, so lowering it trims the oldest entries on the next
        // store. With a limit of 0 or less, every entry is dropped, including the one just stored.
        int max = ScribeConfig.get().maxRememberedBooks;
        Iterator<Map.Entry<String, Integer>> it = pages.entrySet().iterator();
        while (pages.size() > max && it.hasNext()) {
            it.next();
            it.remove();
            dirty = true;
        }
    }

    /** Drops this book's remembered page. */
    public void forget(String key) {
        // This works even while page memory is switched off.
        if (key != null && pages.remove(key) != null) {
            dirty = true;
        }
    }

    /** Moves the memory from the old key to the new one and stores the given page. */
    public void move(String oldKey, String newKey, int page) {
        // The old key is dropped even when put() then stores nothing because memory is off.
        if (oldKey != null && !oldKey.equals(newKey) && pages.remove(oldKey) != null) {
            dirty = true;
        }
        put(newKey, page);
    }

    private void load() {
        Path path = file();
        if (!Files.isRegularFile(path)) {
            return;
        }
        try (Reader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
            JsonElement root = JsonParser.parseReader(reader);
            if (!root.isJsonObject() || !root.getAsJsonObject().has("books")) {
                return;
            }
            for (Map.Entry<String, JsonElement> e : root.getAsJsonObject().getAsJsonObject("books").entrySet()) {
                if (e.getValue().isJsonPrimitive()) {
                    // A non-numeric primitive throws here. That stops the load, but entries read
                    // before it are kept.
                    pages.put(e.getKey(), e.getValue().getAsInt());
                }
            }
        } catch (Exception e) {
            Scribe.LOGGER.warn("Could not read remembered pages from {}", path, e);
        }
    }

    public void save() {
        if (!dirty) {
            return;
        }
        Path path = file();
        JsonObject books = new JsonObject();
        // Entries are written least recent first, so reloading keeps the drop order.
        pages.forEach(books::addProperty);

        JsonObject root = new JsonObject();
        root.addProperty("version", 1);
        root.add("books", books);
        try {
            Files.createDirectories(path.getParent());
            try (Writer writer = Files.newBufferedWriter(path, StandardCharsets.UTF_8)) {
                GSON.toJson(root, writer);
            }
            // dirty is cleared only after a successful write, so a failed save is tried again on
            // the next call.
            dirty = false;
        } catch (IOException e) {
            Scribe.LOGGER.warn("Could not save remembered pages to {}", path, e);
        }
    }
}
