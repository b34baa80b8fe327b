package scribe.client.io;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.zip.DeflaterOutputStream;

import javax.imageio.ImageIO;

/**
 * Writes page pictures as files, in plain Java so it can run off the render thread: PNG through
 * the JDK's image writer, and a PDF with one page per picture, written here.
 */
public final class PictureFiles {

    private PictureFiles() {
    }

    /** A picture of {@code width} × {@code height} ARGB pixels, placed on a PDF page of the given size in points. */
    public record Picture(int width, int height, int[] argb, double pageWidth, double pageHeight) {
    }

    /** The PNG file of the pixels, transparency kept. */
    public static byte[] png(int width, int height, int[] argb) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        image.setRGB(0, 0, width, height, argb, 0, width);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (!ImageIO.write(image, "png", out)) {
            throw new IOException("No PNG writer");
        }
        return out.toByteArray();
    }

    /**
     * A PDF with a page per picture, each picture filling its page (transparent pixels on white),
     * and the title and author in the document information.
     */
    public static byte[] pdf(List<Picture> pictures, String title, String author) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        List<Integer> offsets = new ArrayList<>();
        write(out, "%PDF-1.4\n%\u00e2\u00e3\u00cf\u00d3\n");
        // Objects: 1 catalog, 2 page tree, 3 info, then per picture its page, content and image.
        int count = pictures.size();
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < count; i++) {
            kids.append(4 + 3 * i).append(" 0 R ");
        }
        object(out, offsets, "<< /Type /Catalog /Pages 2 0 R >>");
        object(out, offsets, "<< /Type /Pages /Kids [" + kids.toString().trim() + "] /Count " + count + " >>");
        object(out, offsets, "<< /Title " + text(title) + " /Author " + text(author) + " /Producer (Scribe) >>");
        for (int i = 0; i < count; i++) {
            Picture picture = pictures.get(i);
            int page = 4 + 3 * i;
            String w = number(picture.pageWidth());
            String h = number(picture.pageHeight());
            object(out, offsets, "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + w + " " + h + "] /Resources << /XObject << /Im0 "
                    + (page + 2) + " 0 R >> >> /Contents " + (page + 1) + " 0 R >>");
            byte[] content = ("q " + w + " 0 0 " + h + " 0 0 cm /Im0 Do Q\n").getBytes(StandardCharsets.US_ASCII);
            stream(out, offsets, "<< /Length " + content.length + " >>", content);
            byte[] pixels = deflate(rgb(picture));
            stream(out, offsets, "<< /Type /XObject /Subtype /Image /Width " + picture.width() + " /Height " + picture.height()
                    + " /ColorSpace /DeviceRGB /BitsPerComponent 8 /Filter /FlateDecode /Length " + pixels.length + " >>", pixels);
        }
        int xref = out.size();
        StringBuilder table = new StringBuilder("xref\n0 " + (offsets.size() + 1) + "\n0000000000 65535 f \n");
        for (int offset : offsets) {
            table.append(String.format(Locale.ROOT, "%010d 00000 n \n", offset));
        }
        table.append("trailer\n<< /Size ").append(offsets.size() + 1).append(" /Root 1 0 R /Info 3 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        write(out, table.toString());
        return out.toByteArray();
    }

    private static void object(ByteArrayOutputStream out, List<Integer> offsets, String body) {
        offsets.add(out.size());
        write(out, offsets.size() + " 0 obj\n" + body + "\nendobj\n");
    }

    private static void stream(ByteArrayOutputStream out, List<Integer> offsets, String dictionary, byte[] data) {
        offsets.add(out.size());
        write(out, offsets.size() + " 0 obj\n" + dictionary + "\nstream\n");
        out.writeBytes(data);
        write(out, "\nendstream\nendobj\n");
    }

    private static void write(ByteArrayOutputStream out, String text) {
        out.writeBytes(text.getBytes(StandardCharsets.ISO_8859_1));
    }

    /** A PDF text string in UTF-16 with its byte order mark, as hex, so any character survives. */
    private static String text(String value) {
        StringBuilder out = new StringBuilder("<FEFF");
        for (char c : (value == null ? "" : value).toCharArray()) {
            out.append(String.format(Locale.ROOT, "%04X", (int) c));
        }
        return out.append('>').toString();
    }

    private static String number(double value) {
        return value == Math.rint(value) ? Long.toString((long) value) : String.format(Locale.ROOT, "%.3f", value);
    }

    /** The pixels as RGB bytes, each blended onto white by its alpha. */
    private static byte[] rgb(Picture picture) {
        int[] argb = picture.argb();
        byte[] out = new byte[picture.width() * picture.height() * 3];
        for (int i = 0; i < picture.width() * picture.height(); i++) {
            int a = argb[i] >>> 24;
            for (int c = 0; c < 3; c++) {
                int v = (argb[i] >> (16 - 8 * c)) & 0xFF;
                out[i * 3 + c] = (byte) ((v * a + 255 * (255 - a)) / 255);
            }
        }
        return out;
    }

    private static byte[] deflate(byte[] data) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (DeflaterOutputStream deflater = new DeflaterOutputStream(out)) {
            deflater.write(data);
        }
        return out.toByteArray();
    }
}
