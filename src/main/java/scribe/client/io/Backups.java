package scribe.client.io;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import scribe.Scribe;
import scribe.config.ScribeConfig;

/**
 * Automatic copies of saved books. A copy is skipped when the book did not change since the last copy
 * under the same key, and old copies above the configured maximum are deleted on their own.
 */
public final class Backups {
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd_HH-mm-ss");

    // Hashes of the last saves, so repeating the save does not write the same book twice
    private static final Map<String, Integer> LAST_SAVED = new HashMap<>();

    private Backups() {
    }

    /**
     * Writes an automatic copy of the book, when it is not the same as last time. Blank books are never saved,
     * and errors are only logged.
     */
    public static void save(String bookKey, BookFile book) {
        if (!ScribeConfig.get().backupsOn()) {
            return;
        }
        // A book with no pages counts as blank too, because allMatch is true on an empty stream.
        boolean empty = book.pages().stream().allMatch(String::isBlank);
        if (empty) {
            return;
        }
        // The record hash covers title, author and pages. A change to any of them gives a new
        // copy; an equal hash is taken as no change.
        int contentHash = book.hashCode();
        // Without a key nothing is remembered, so every save writes a copy.
        if (bookKey != null && Integer.valueOf(contentHash).equals(LAST_SAVED.get(bookKey))) {
            return;
        }

        String label = book.title().orElseGet(() -> firstWords(book.pages()));
        // The time comes first and is zero padded, so name order is time order. Two copies of one
        // label within the same second get the same name.
        String name = STAMP.format(LocalDateTime.now()) + "_" + BookFiles.fileName(label);
        Path path = BookFiles.backupsDir().resolve(name);
        try {
            BookFiles.write(path, book);
            if (bookKey != null) {
                // Remembered only after the write succeeded, so a failed copy is tried again on
                // the next save.
                LAST_SAVED.put(bookKey, contentHash);
            }
            prune();
        } catch (IOException e) {
            Scribe.LOGGER.warn("Could not write book backup {}", path, e);
        }
    }

    /** For untitled books, the first five words of the first readable page. */
    private static String firstWords(java.util.List<String> pages) {
        for (String page : pages) {
            // Drops each § together with the character after it. For example, "§lOnce upon a time
            // there was" gives "Once_upon_a_time_there".
            String plain = page.replaceAll("§.", "").strip();
            if (!plain.isEmpty()) {
                String[] words = plain.split("\\s+");
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < Math.min(5, words.length); i++) {
                    if (i > 0) {
                        sb.append('_');
                    }
                    sb.append(words[i]);
                }
                return sb.toString();
            }
        }
        return "book";
    }

    /** Removes old backups above the configured limit. The file names begin with the time, so oldest sorts first. */
    private static void prune() throws IOException {
        Path dir = BookFiles.backupsDir();
        List<Path> files = new ArrayList<>();
        try (Stream<Path> stream = Files.list(dir)) {
            stream.filter(Files::isRegularFile).forEach(files::add);
        }
        int max = ScribeConfig.get().maxBackups;
        if (files.size() <= max) {
            return;
        }
        // Every regular file in the folder counts toward the limit and is sorted by name,
        // including files not written here.
        files.sort(Comparator.comparing(p -> p.getFileName().toString()));
        for (int i = 0; i < files.size() - max; i++) {
            Files.deleteIfExists(files.get(i));
        }
    }
}
