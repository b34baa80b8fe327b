/*
 * Keeps remembered cover details per book key in memory and mirrors them to book_details.json in
 * the config directory. get() creates the single instance and reads the file once. put, move and
 * remove rewrite the whole file whenever they store or drop an entry. The map runs in access
 * order, so reads and writes both count as a touch, and put drops the least recently touched
 * entries once more than MAX_BOOKS remain. Covers with every field blank are never kept.
 */
package scribe.client.memory;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import org.jspecify.annotations.Nullable;

import scribe.Scribe;
import scribe.config.ScribeConfig;

/**
 * Remembers cover details (title, subtitle, pen name) per book key. Capped to a
 * fixed number of entries (least-recently-touched first dropped) and only holds
 * titles/names — never book content.
 */
public final class BookDetails {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
    private static final int MAX_BOOKS = 500;

    @Nullable
    private static BookDetails instance;

    /**
     * The true flag makes iteration run from least to most recently read or written. The trimming
     * loop in put relies on this to drop the stalest entries first, and save writes them in that
     * same order.
     */
    private final LinkedHashMap<String, Details> books = new LinkedHashMap<>(16, 0.75f, true);
    private final Path file;

    private BookDetails(Path file) {
        this.file = file;
    }

    public static BookDetails get() {
        if (instance == null) {
            // The file is read here, once, rather than in the constructor.
            instance = new BookDetails(ScribeConfig.directory().resolve("book_details.json"));
            instance.load();
        }
        return instance;
    }

    /** A remembered cover. Empty strings mean the field was blank. */
    public record Details(String title, String subtitle, String penName) {
        public static final Details NONE = new Details("", "", "");

        public boolean isEmpty() {
            return title.isBlank() && subtitle.isBlank() && penName.isBlank();
        }
    }

    /**
     * A hit counts as a touch and moves the key to the newest end. The new order is only written
     * out with the next save.
     */
    public Optional<Details> get(@Nullable String key) {
        return key == null ? Optional.empty() : Optional.ofNullable(books.get(key));
    }

    public void put(@Nullable String key, Details details) {
        if (key == null) {
            return;
        }
        // An all-blank cover means the key should be forgotten. The file is rewritten only if an
        // entry was actually removed.
        if (details.isEmpty()) {
            if (books.remove(key) != null) {
                save();
            }
            return;
        }
        books.put(key, details);
        // The iterator starts at the least recently touched entry, so with 501 entries one pass
        // removes exactly the oldest. The key just put sits at the newest end and survives.
        Iterator<Map.Entry<String, Details>> it = books.entrySet().iterator();
        while (books.size() > MAX_BOOKS && it.hasNext()) {
            it.next();
            it.remove();
        }
        save();
    }

    public void move(@Nullable String oldKey, @Nullable String newKey) {
        if (oldKey == null || newKey == null || oldKey.equals(newKey)) {
            return;
        }
        // Moving onto an existing newKey overwrites its details. Nothing happens when oldKey has
        // none.
        Details details = books.remove(oldKey);
        if (details != null) {
            books.put(newKey, details);
            save();
        }
    }

    public void remove(@Nullable String key) {
        if (key != null && books.remove(key) != null) {
            save();
        }
    }

    private void load() {
        Path path = this.file;
        if (!Files.isRegularFile(path)) {
            return;
        }
        try (Reader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
            JsonElement root = JsonParser.parseReader(reader);
            // A file without a books object leaves the map empty rather than failing.
            if (!root.isJsonObject() || !root.getAsJsonObject().has("books")) {
                return;
            }
            for (Map.Entry<String, JsonElement> e : root.getAsJsonObject().getAsJsonObject("books").entrySet()) {
                if (e.getValue().isJsonObject()) {
                    JsonObject o = e.getValue().getAsJsonObject();
                    // Missing or non-primitive fields read as empty strings. Covers that end up
                    // all blank are skipped, the same rule put enforces.
                    Details details = new Details(text(o, "title"), text(o, "subtitle"), text(o, "pen_name"));
                    if (!details.isEmpty()) {
                        this.books.put(e.getKey(), details);
                    }
                }
            }
        } catch (Exception e) {
            // Any failure, malformed JSON included, is only logged. Entries read before the
            // failure stay in the map.
            Scribe.LOGGER.warn("Could not read book details from {}", path, e);
        }
    }

    private static String text(JsonObject o, String name) {
        return o.has(name) && o.get(name).isJsonPrimitive() ? o.get(name).getAsString() : "";
    }

    private void save() {
        Path path = this.file;
        JsonObject books = new JsonObject();
        this.books.forEach((key, details) -> {
            JsonObject o = new JsonObject();
            o.addProperty("title", details.title());
            o.addProperty("subtitle", details.subtitle());
            o.addProperty("pen_name", details.penName());
            books.add(key, o);
        });
        JsonObject root = new JsonObject();
        // The version field is written, but load does not read it.
        root.addProperty("version", 1);
        root.add("books", books);
        try {
            // Parent directories are created first, so a first save works on a fresh setup.
            // Failures are logged and the in-memory map stays as it was.
            Files.createDirectories(path.getParent());
            try (Writer writer = Files.newBufferedWriter(path, StandardCharsets.UTF_8)) {
                GSON.toJson(root, writer);
            }
        } catch (Exception e) {
            Scribe.LOGGER.warn("Could not save book details to {}", path, e);
        }
    }
}
