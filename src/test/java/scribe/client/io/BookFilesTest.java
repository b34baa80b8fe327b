/*
 * Round-trips a sample three-page book through the JSON, text and Markdown book files under the
 * game folder and checks how file names are made, then checks the PNG and PDF bytes that
 * PictureFiles produces. The second page starts with §+, which the Markdown form joins onto the
 * page before it. The first page uses §# and §l, which Markdown writes as a heading and as bold.
 */
package scribe.client.io;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

import net.minecraft.client.gui.Font;

import scribe.TestHost;
import scribe.client.text.PageFitter;

/** The book files in the game folder (JSON, text, Markdown, names) and the picture files of pages. */
class BookFilesTest {
	private final PageFitter fitter = new PageFitter(new Font());
	private final BookFile book = BookFile.of("My Book", "Steve", List.of("§#§lOne§r\nSome §obold§r text", "§+continued", "Page three"));

	@Test
	void booksGoOutAndComeBackInEachFormat() throws IOException {
		TestHost.host();
		Path dir = BookFiles.ensureBooksDir();
		// File names drop § codes and punctuation, turn spaces into underscores, add .json to a
		// bare title and lower-case an existing ending.
		assertEquals("My_Book.json", BookFiles.fileName("§lMy Book!!"));
		assertEquals("notes.txt", BookFiles.fileName("notes.TXT"));
		for (String name : List.of("roundtrip.json", "roundtrip.txt", "roundtrip.md")) {
			BookFiles.write(dir.resolve(name), book);
			BookFile back = BookFiles.read(dir.resolve(name), fitter);
			// Markdown glues pages over soft breaks and lays them out again.
			assertEquals(name.endsWith(".md") ? List.of("§#§lOne§r\nSome §obold§r textcontinued", "Page three") : book.pages(), back.pages(), name);
			// Text files carry no title, so the title comes back empty.
			assertEquals(name.endsWith(".txt") ? "" : "My Book", back.title().orElse(""), name);
		}
		String json = Files.readString(dir.resolve("roundtrip.json"));
		assertTrue(json.contains("\"title\": \"My Book\"") && json.contains("\"§+continued\""), json);
		assertEquals("§#§lOne§r\nSome §obold§r text\n---\n§+continued\n---\nPage three", Files.readString(dir.resolve("roundtrip.txt")));
		String md = Files.readString(dir.resolve("roundtrip.md"));
		assertEquals("---\ntitle: \"My Book\"\nauthor: \"Steve\"\n---\n\n# **One**\nSome *bold* textcontinued\n\n---\n\nPage three\n", md);
		// Book text that reads like an HTML comment opener comes back from Markdown with all that follows it.
		BookFiles.write(dir.resolve("opener.md"), BookFile.of("Notes", "Steve", List.of("a <!-- b", "Page two")));
		assertEquals(List.of("a <!-- b", "Page two"), BookFiles.read(dir.resolve("opener.md"), fitter).pages());
		// roundtrip.json exists by this point, so the free name gets the suffix _2.
		assertEquals("roundtrip_2.json", BookFiles.freeName("roundtrip.json"));
		// A file that is no book is refused with an IOException, whatever its ending.
		Files.writeString(dir.resolve("broken.json"), "[1, 2]");
		// A PDF with no pages is written here only to show that a non-book ending is refused too.
		Files.write(dir.resolve("pages.pdf"), PictureFiles.pdf(List.of(), "t", "a"));
		assertThrows(IOException.class, () -> BookFiles.read(dir.resolve("broken.json"), fitter));
		assertThrows(IOException.class, () -> BookFiles.read(dir.resolve("pages.pdf"), fitter));
	}

	@Test
	void picturesBecomePngAndPdfFiles() throws IOException {
		// Includes half and fully transparent pixels, so the exact match shows that alpha survives
		// the PNG unchanged.
		int[] argb = {0xFFFF0000, 0x8000FF00, 0x00000000, 0xFF0000FF, 0xFFFFFFFF, 0xFF123456};
		BufferedImage png = ImageIO.read(new ByteArrayInputStream(PictureFiles.png(3, 2, argb)));
		assertArrayEquals(argb, png.getRGB(0, 0, 3, 2, null, 0, 3));
		PictureFiles.Picture page = new PictureFiles.Picture(3, 2, argb, 365.0, 450.0);
		// ISO-8859-1 maps each byte to one char, so string indexes equal byte offsets for the
		// cross-reference check.
		String pdf = new String(PictureFiles.pdf(List.of(page, page), "Tïtle", "Me"), StandardCharsets.ISO_8859_1);
		assertTrue(pdf.startsWith("%PDF-1.4\n") && pdf.endsWith("%%EOF\n"));
		// The title is written as UTF-16BE hex after the FEFF mark, 0054 00EF 0074 006C 0065 for
		// Tïtle, and the 365 by 450 page size becomes the MediaBox.
		assertTrue(pdf.contains("/Count 2") && pdf.contains("/MediaBox [0 0 365 450]") && pdf.contains("/Title <FEFF005400EF0074006C0065>"));
		// The cross-reference table gives each object's real offset.
		int xref = Integer.parseInt(pdf.substring(pdf.indexOf("startxref\n") + 10, pdf.indexOf("\n%%EOF")));
		String[] rows = pdf.substring(xref).split("\n");
		for (int object = 1; object <= 9; object++) {
			// Row 0 is xref, row 1 the subsection header and row 2 the entry for object 0, so
			// object n sits at row 2 + n, and its first 10 characters are the byte offset.
			int offset = Integer.parseInt(rows[2 + object].substring(0, 10));
			assertTrue(pdf.startsWith(object + " 0 obj\n", offset), "object " + object);
		}
	}
}
