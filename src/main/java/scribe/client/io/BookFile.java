package scribe.client.io;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.Optional;

import org.jspecify.annotations.Nullable;

/**
 * What one book file holds: an optional title and author, and the pages.
 */
public record BookFile(Optional<String> title, Optional<String> author, List<String> pages) {

    /**
     * A missing title or author decodes to an empty Optional. Pages are required.
     */
    public static final Codec<BookFile> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.STRING.optionalFieldOf("title").forGetter(BookFile::title),
            Codec.STRING.optionalFieldOf("author").forGetter(BookFile::author),
            Codec.STRING.listOf().fieldOf("pages").forGetter(BookFile::pages)
    ).apply(i, BookFile::new));

    public BookFile {
        // An unmodifiable copy. A null list or a null page is refused here.
        pages = List.copyOf(pages);
    }

    /** A book for our own use: blank title and author count as missing. */
    public static BookFile of(@Nullable String title, @Nullable String author, List<String> pages) {
        // A blank title or author becomes empty, so the codec leaves that field out of the file.
        return new BookFile(Optional.ofNullable(blankToNull(title)), Optional.ofNullable(blankToNull(author)), pages);
    }

    private static @Nullable String blankToNull(@Nullable String s) {
        return s == null || s.isBlank() ? null : s;
    }
}
