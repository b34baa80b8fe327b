package scribe.client.io;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.stream.Stream;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.NbtOps;

import scribe.client.text.PageFitter;

/**
 * The folders Scribe keeps things in, what is inside them, and reading and writing the book files themselves.
 */
public final class BookFiles {
    private static final Gson GSON = new GsonBuilder()
            .setPrettyPrinting()
            .disableHtmlEscaping()
            .create();

    /**
     * The file formats a book can be saved in, each with its file ending and translation key.
     */
    public enum Format {
        JSON(".json", "scribe.files.format_json"),
        TXT(".txt", "scribe.files.format_txt"),
        MARKDOWN(".md", "scribe.files.format_md"),
        PDF(".pdf", "scribe.files.format_pdf"),
        PICTURES(".png", "scribe.files.format_png");

        private final String extension;
        private final String key;

        Format(String extension, String key) {
            this.extension = extension;
            this.key = key;
        }

        public String extension() {
            return extension;
        }

        public String key() {
            return key;
        }

        /** Whether this format is written as page pictures instead of text. */
        public boolean pictures() {
            return this == PDF || this == PICTURES;
        }

        /** The same file name under this format's ending, whatever it ended with before. */
        public String rename(String fileName) {
            // Endings match regardless of case, and the rest of the name keeps its case.
            // "Story.TXT" as PDF gives "Story.pdf", and "a.doc" as JSON gives "a.doc.json".
            String lower = fileName.toLowerCase(Locale.ROOT);
            for (Format format : values()) {
                if (lower.endsWith(format.extension)) {
                    return fileName.substring(0, fileName.length() - format.extension.length()) + extension;
                }
            }
            return fileName + extension;
        }
    }

    public enum Source {BOOKS, BACKUPS, BOOK_COPY}

    public record Entry(Path path, String name, Source source, long modified) {
    }

    private BookFiles() {
    }

    /** Where the saved books live. */
    public static Path booksDir() {
        return FabricLoader.getInstance().getGameDir().resolve("scribe").resolve("books");
    }

    public static Path backupsDir() {
        return FabricLoader.getInstance().getGameDir().resolve("scribe").resolve("backups");
    }

    public static Path signsDir() {
        return FabricLoader.getInstance().getGameDir().resolve("scribe").resolve("signs");
    }

    /**
     * Deletes one of our own files, and only ours. Any path outside the folders we keep is refused,
     * however it was handed to us, so a broken entry can never reach anything else on the disk.
     *
     * @return whether a file was actually removed
     */
    public static boolean delete(Path path) {
        // Normalized, so no path with .. in it can step outside our folders
        Path normalized = path.toAbsolutePath().normalize();
        // Path.startsWith compares whole name parts, so a folder named "books2" does not count as
        // inside "books".
        boolean inside = normalized.startsWith(booksDir().toAbsolutePath().normalize())
                || normalized.startsWith(backupsDir().toAbsolutePath().normalize())
                || normalized.startsWith(signsDir().toAbsolutePath().normalize());
        if (!inside) {
            return false;
        }
        try {
            return Files.deleteIfExists(normalized);
        } catch (IOException e) {
            // A failed delete is reported the same as nothing being there.
            return false;
        }
    }

    /**
     * Books from {@code config/bookcopy/}, listed and loaded alongside our own.
     */
    public static Path bookCopyDir() {
        return FabricLoader.getInstance().getConfigDir().resolve("bookcopy");
    }

    public static Path ensureBooksDir() throws IOException {
        return Files.createDirectories(booksDir());
    }

    /**
     * Everything that can be loaded: our own books, the book copy folder and, when wanted, the backups,
     * each folder newest first.
     */
    public static List<Entry> list(boolean includeBackups) {
        List<Entry> entries = new ArrayList<>();
        // The order is own books, then the book copy folder, then backups. Each folder is sorted
        // on its own.
        collect(booksDir(), Source.BOOKS, entries);
        collect(bookCopyDir(), Source.BOOK_COPY, entries);
        if (includeBackups) {
            collect(backupsDir(), Source.BACKUPS, entries);
        }
        return entries;
    }

    /** The file names usable in commands, each only once, without the backups. */
    public static List<String> commandNames() {
        List<String> names = new ArrayList<>();
        for (Entry e : list(false)) {
            // When both folders hold the same name, it appears once.
            if (!names.contains(e.name())) {
                names.add(e.name());
            }
        }
        return names;
    }

    private static void collect(Path dir, Source source, List<Entry> out) {
        // A missing folder adds nothing.
        if (!Files.isDirectory(dir)) {
            return;
        }
        List<Entry> found = new ArrayList<>();
        try (Stream<Path> stream = Files.list(dir)) {
            stream.filter(Files::isRegularFile).forEach(p -> {
                String name = p.getFileName().toString();
                if (name.startsWith(".")) {
                    return; // hidden files
                }
                // A file whose time cannot be read keeps 0 and sorts last.
                long modified = 0L;
                try {
                    modified = Files.getLastModifiedTime(p).toMillis();
                } catch (IOException ignored) {
                }
                found.add(new Entry(p, name, source, modified));
            });
        } catch (IOException ignored) {
            // A listing failure drops this whole folder. Nothing found so far is added.
            return;
        }
        found.sort(Comparator.comparingLong(Entry::modified).reversed());
        out.addAll(found);
    }

    /**
     * A file by what it is called. Own books and the book copy folder are looked in, with and without an ending.
     * Only files inside those folders come back, otherwise null.
     */
    public static Path resolve(String name) {
        for (Path dir : List.of(booksDir(), bookCopyDir())) {
            // A name with .. that leads out of the folder is skipped, not returned.
            Path p = dir.resolve(name).normalize();
            if (p.startsWith(dir) && Files.isRegularFile(p)) {
                return p;
            }
            // Endings are only tried for names without any dot. They are tried in this order, and
            // the first existing file wins, with own books looked in before the book copy folder.
            if (!name.contains(".")) {
                for (String ext : List.of(".json", ".txt", ".md")) {
                    Path withExt = dir.resolve(name + ext).normalize();
                    if (withExt.startsWith(dir) && Files.isRegularFile(withExt)) {
                        return withExt;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Loads one file, whatever its format is. Text and Markdown are poured into as many pages as they need,
     * up to 100.
     */
    public static BookFile read(Path path, PageFitter fitter) throws IOException {
        // The ending is matched regardless of case, so "Notes.TXT" is read as text.
        String name = path.getFileName().toString().toLowerCase(Locale.ROOT);
        if (name.endsWith(".md")) {
            MarkdownBooks.Parsed markdown = MarkdownBooks.read(Files.readString(path, StandardCharsets.UTF_8));
            return BookFile.of(markdown.title(), markdown.author(), fitter.paginate(markdown.text(), 100).marked());
        }
        if (name.endsWith(".txt")) {
            String text = Files.readString(path, StandardCharsets.UTF_8);
            return BookFile.of(null, null, fitter.paginate(text, 100).marked());
        }
        if (name.endsWith(".json")) {
            try (Reader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
                JsonElement json = JsonParser.parseReader(reader);
                return BookFile.CODEC.parse(JsonOps.INSTANCE, json)
                        .getOrThrow(message -> new IOException("Not a book file: " + message));
            } catch (RuntimeException e) {
                throw new IOException("Not a book file: " + e.getMessage(), e);
            }
        }
        // Anything else is read as NBT
        CompoundTag tag = NbtIo.read(path);
        if (tag == null) {
            throw new IOException("Empty file");
        }
        return BookFile.CODEC.parse(NbtOps.INSTANCE, tag)
                .getOrThrow(message -> new IOException("Not a book file: " + message));
    }

    /**
     * Pages that do not fit a book page are split into as many as they need, up to 100 pages in all.
     * An empty result still gets one blank page.
     */
    public static java.util.List<String> fitToBook(java.util.List<String> pages, PageFitter fitter) {
        java.util.List<String> out = new ArrayList<>();
        for (String page : pages) {
            // There are at most 100 pages in all. Later pages are dropped once the limit is
            // reached.
            if (out.size() >= 100) {
                break;
            }
            if (fitter.fits(page)) {
                out.add(page);
                continue;
            }
            // A page that is too long may only use the room that is left, for example 3 pages when
            // 97 are already taken.
            for (String part : fitter.paginate(page, 100 - out.size()).marked()) {
                out.add(part);
            }
        }
        if (out.isEmpty()) {
            // One blank page, so the result always has at least one page.
            out.add("");
        }
        return out;
    }

    /** Our own JSON, or just the pages when the name asks for text or Markdown. */
    public static void write(Path path, BookFile book) throws IOException {
        Files.createDirectories(path.getParent());
        String name = path.getFileName().toString().toLowerCase(Locale.ROOT);
        if (name.endsWith(".md")) {
            Files.writeString(path, MarkdownBooks.write(book), StandardCharsets.UTF_8);
            return;
        }
        if (name.endsWith(".txt")) {
            // Pages are separated by a line holding only ---. Title and author are not written.
            Files.writeString(path, String.join("\n---\n", book.pages()), StandardCharsets.UTF_8);
            return;
        }
        // Every other ending, .pdf and .png included, gets JSON content.
        JsonElement json = BookFile.CODEC.encodeStart(JsonOps.INSTANCE, book)
                .getOrThrow(message -> new IOException("Could not encode book: " + message));
        try (Writer writer = Files.newBufferedWriter(path, StandardCharsets.UTF_8)) {
            GSON.toJson(json, writer);
        }
    }

    /**
     * Text that is fine to use as a file name: no colour codes, only letters, digits, _ and -, at most 60
     * characters, and .json when no known ending is given.
     */
    public static String fileName(String raw) {
        // Null is treated as empty and gives "book.json".
        String base = raw == null ? "" : raw.trim();
        String ext = "";
        String lower = base.toLowerCase(Locale.ROOT);
        for (String e : List.of(".json", ".txt", ".md")) {
            if (lower.endsWith(e)) {
                // The ending is taken in lower case, so "Notes.TXT" keeps ".txt".
                ext = e;
                base = base.substring(0, base.length() - e.length());
                break;
            }
        }
        // Letters outside A-Z are replaced too. For example, "§lMy Book!!" becomes "My_Book_", and
        // the next line makes it "My_Book".
        String cleaned = base.replaceAll("§.", "").replaceAll("[^A-Za-z0-9_\\-]+", "_").replaceAll("_+", "_");
        cleaned = cleaned.replaceAll("^_+|_+$", "");
        if (cleaned.isEmpty()) {
            cleaned = "book";
        }
        if (cleaned.length() > 60) {
            // The cut comes after the trimming, so a cut name can end in _.
            cleaned = cleaned.substring(0, 60);
        }
        return cleaned + (ext.isEmpty() ? ".json" : ext);
    }

    /** The name stays when nothing lies there, otherwise it counts up, so an earlier book is never written over. */
    public static String freeName(String fileName) {
        Path dir = booksDir();
        if (!Files.exists(dir.resolve(fileName))) {
            return fileName;
        }
        // With dot > 0, a name starting with its only dot, like ".json", counts as having no
        // ending. "Story.json" tries "Story_2.json", then "Story_3.json" and so on.
        int dot = fileName.lastIndexOf('.');
        String base = dot > 0 ? fileName.substring(0, dot) : fileName;
        String ext = dot > 0 ? fileName.substring(dot) : "";
        for (int i = 2; i < 10000; i++) {
            String candidate = base + "_" + i + ext;
            if (!Files.exists(dir.resolve(candidate))) {
                return candidate;
            }
        }
        return fileName;
    }

}
