/*
 * Turns a book into page pictures in two stages. prepare lays every page out with the game font
 * and gathers each code point used, plus the ten digits. export runs prepare on the calling
 * thread, then hands the resulting Prepared record to a background executor. There a PageFont is
 * loaded for just those letters, each page is drawn with the two book pictures, and the result is
 * written either as one PDF or as numbered PNGs in a folder.
 */
package scribe.client.io;

import com.mojang.blaze3d.platform.NativeImage;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Util;

import org.jspecify.annotations.Nullable;

import scribe.Scribe;
import scribe.client.screen.BookStyle;
import scribe.client.text.Chapters;
import scribe.client.text.TextWrap;

/**
 * Exports a book as one picture per page, either as a PDF or as a folder of PNG files.
 */
public final class PageExport {
    public static final Style PAGE_STYLE = Style.EMPTY.withoutShadow().withColor(0x7B593D);

    /** Everything about the pages, read out of the game font once, so the writing can go off into the background. */
    public record Prepared(List<List<FormattedCharSequence>> lines, List<List<Chapters.TitleRun>> titles,
                           Set<Integer> letters, int cover, String title, String author) {
    }

    private PageExport() {
    }

    /**
     * Lays the pages out with the game font and notes every character used, so the page font
     * only has to load those.
     */
    public static Prepared prepare(Font font, BookFile book, int cover) {
        List<List<FormattedCharSequence>> lines = new ArrayList<>();
        List<List<Chapters.TitleRun>> titles = new ArrayList<>();
        // digits for the page numbers, which are drawn but not part of the page text
        Set<Integer> letters = new HashSet<>();
        // The ten digits go in as code points 48 to 57 ('0' + i), because page numbers are drawn
        // but never pass through the visitor below.
        for (int i = 0; i < 10; i++) {
            letters.add('0' + i);
        }
        for (String page : book.pages()) {
            // Lines are wrapped at a width of 114, and the same width goes to titleRuns so title
            // runs match the wrapped lines.
            List<FormattedCharSequence> pageLines =
                    TextWrap.pageLines(font, Component.literal(page), PAGE_STYLE, 114);
            for (FormattedCharSequence line : pageLines) {
                // The visitor returns true so every character is visited. Each code point lands in
                // letters, and PageFont.load only loads those glyphs.
                line.accept((position, style, codepoint) -> {
                    letters.add(codepoint);
                    return true;
                });
            }
            // lines and titles grow in step, one entry per page, so index i in both means the same
            // page; draw relies on this pairing.
            lines.add(pageLines);
            titles.add(Chapters.titleRuns(font, page, 114));
        }
        // A missing title or author becomes an empty string here rather than staying optional.
        return new Prepared(lines, titles, letters, cover, book.title().orElse(""), book.author().orElse(""));
    }

    /** Pure work with pixels, makeable off-screen. */
    public static List<PageRaster> draw(Prepared book, PageFont font,
                                        PageFont.@Nullable Image bookPicture, PageFont.@Nullable Image dyedPicture) {
        List<PageRaster> out = new ArrayList<>();
        for (int i = 0; i < book.lines().size(); i++) {
            // Pages are numbered from one, so the first page passes i + 1 = 1.
            out.add(PageRaster.page(font, bookPicture, dyedPicture, book.cover(), book.lines().get(i),
                    book.titles().get(i), i + 1));
        }
        return out;
    }

    public static void writePdf(Path file, Prepared book, List<PageRaster> pages) throws IOException {
        List<PictureFiles.Picture> pictures = new ArrayList<>();
        for (PageRaster page : pages) {
            pictures.add(new PictureFiles.Picture(page.width(), page.height(), page.pixels(),
                    365.0, 450.0));
        }
        // toAbsolutePath comes before getParent because a bare name such as book.pdf has no
        // parent, and createDirectories would be handed null.
        Files.createDirectories(file.toAbsolutePath().getParent());
        Files.write(file, PictureFiles.pdf(pictures, book.title(), book.author()));
    }

    /** The folder for the page pictures, next to the chosen file and named after it without its .png ending. */
    public static Path picturesFolder(Path file) {
        String name = file.getFileName().toString();
        // The check ignores case and strips the 4 characters of the ending, so Story.PNG gives the
        // folder Story, and a name of just .png gives pages.
        if (name.toLowerCase(Locale.ROOT).endsWith(".png")) {
            name = name.substring(0, name.length() - 4);
        }
        return file.resolveSibling(name.isBlank() ? "pages" : name);
    }

    public static void writePictures(Path folder, List<PageRaster> pages) throws IOException {
        Files.createDirectories(folder);
        for (int i = 0; i < pages.size(); i++) {
            PageRaster page = pages.get(i);
            // Names are padded to three digits (001.png, 002.png) so they sort in page order up to
            // 999 pages.
            Files.write(folder.resolve(String.format(Locale.ROOT, "%03d.png", i + 1)), PictureFiles.png(
                    page.width(), page.height(), page.pixels()));
        }
    }

    /**
     * The whole export: glyph pictures, then every page drawn and written, all off-screen.
     * It returns where the result was written.
     */
    public static CompletableFuture<Path> export(Path target, BookFile book, int cover, boolean pdf) {
        Minecraft minecraft = Minecraft.getInstance();
        // Font layout happens here, before the async hop; only the Prepared record and the
        // resource manager reach the background task.
        Prepared prepared = prepare(minecraft.font, book, cover);
        ResourceManager resources = minecraft.getResourceManager();
        return CompletableFuture.supplyAsync(() -> {
            try {
                // open and image are handed over as functions so PageFont can fetch its font data
                // and glyph pictures from the same resources.
                PageFont font = PageFont.load(id -> open(resources, id), id -> image(resources, id), prepared.letters());
                List<PageRaster> pages = draw(prepared, font, image(resources, BookStyle.VANILLA_BOOK),
                        image(resources, BookStyle.SINGLE_PAGE));
                // The future completes with the target for a PDF but with the derived folder for
                // pictures.
                if (pdf) {
                    writePdf(target, prepared, pages);
                    return target;
                }
                Path folder = picturesFolder(target);
                writePictures(folder, pages);
                return folder;
            } catch (IOException e) {
                // The supplier cannot throw checked exceptions, so the failure is wrapped and the
                // future completes exceptionally with it.
                throw new UncheckedIOException(e);
            }
        }, Util.backgroundExecutor());
    }

    private static @Nullable InputStream open(ResourceManager resources, Identifier id) throws IOException {
        Optional<Resource> resource = resources.getResource(id);
        // A missing resource yields null instead of an exception, which callers check for.
        return resource.isPresent() ? resource.get().open() : null;
    }

    private static PageFont.@Nullable Image image(ResourceManager resources, Identifier id) throws IOException {
        try (InputStream in = open(resources, id)) {
            // A missing picture is only logged, and draw receives null for it.
            if (in == null) {
                Scribe.LOGGER.warn("Page pictures: {} not found", id);
                return null;
            }
            try (NativeImage nativeImage = NativeImage.read(in)) {
                int w = nativeImage.getWidth();
                int h = nativeImage.getHeight();
                // Pixels are copied row by row into y * w + x; in a 3 wide image, pixel (1, 2)
                // lands at index 7. The array outlives the NativeImage closed just after.
                int[] argb = new int[w * h];
                for (int y = 0; y < h; y++) {
                    for (int x = 0; x < w; x++) {
                        argb[y * w + x] = nativeImage.getPixel(x, y);
                    }
                }
                return new PageFont.Image(w, h, argb);
            }
        }
    }
}
