package scribe.server;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.FilterMask;
import net.minecraft.server.network.FilteredText;

import scribe.config.ScribeConfig;

/**
 * Sign lines, with the formatting codes the player typed still in them.
 *
 * <p>The filtered lines no longer carry the codes. This puts the codes from
 * the raw packet text back and leaves the filter's verdict standing, so a
 * word it masked is still masked.
 */
public final class SignCodes {
    /**
     * Case-insensitive, so "§A" counts as a code as well as "§a".
     */
    private static final Pattern CODE = Pattern.compile("(?i)§[0-9A-FK-OR]");

    private SignCodes() {}

    /**
     * the line to save for each filtered one. {@code sent} is index-matched
     * to {@code filtered}; when the sizes differ or sign formatting is off,
     * the filtered lines are handed back untouched.
     */
    public static List<FilteredText> keepCodes(List<String> sent, List<FilteredText> filtered) {
        // Lines pair up only by index, so differing sizes give no pairing and nothing is restored.
        if (!ScribeConfig.get().signFormattingOn() || sent.size() != filtered.size()) {
            return filtered;
        }
        List<FilteredText> out = new ArrayList<>(filtered.size());
        for (int i = 0; i < filtered.size(); i++) {
            out.add(withCodes(sent.get(i), filtered.get(i)));
        }
        return out;
    }

    static FilteredText withCodes(String sent, FilteredText line) {
        // No raw text for this line: the filtered line stands.
        if (sent == null) return line;
        String stripped = ChatFormatting.stripFormatting(sent);

        // no codes to restore, or the filtered text is not the stripped line
        if (sent.equals(stripped) || !line.raw().equals(stripped)) return line;

        FilterMask mask = line.mask();
        if (mask.isEmpty()) return FilteredText.passThrough(sent);
        if (mask.isFullyFiltered()) return new FilteredText(sent, FilterMask.FULLY_FILTERED);

        // where each stripped character came from in the original
        int[] origin = new int[stripped.length()];
        // origin maps each stripped index to its sent index; e.g. "§aHi" strips to "Hi", giving
        // origin [2, 3].
        int filled = 0;
        int uncovered = 0;
        Matcher codes = CODE.matcher(sent);
        while (codes.find()) {
            for (int i = uncovered; i < codes.start() && filled < origin.length; i++) {
                origin[filled++] = i;
            }
            uncovered = codes.end();
        }
        for (int i = uncovered; i < sent.length() && filled < origin.length; i++) {
            origin[filled++] = i;
        }
        // If stripFormatting and CODE disagree on what a code is, the map is incomplete and the
        // filtered line stands.
        if (filled != origin.length) return line;

        // carry the mask across: apply it to a placeholder line and mark
        // every blanked ('#') character at its original position
        String hidden = mask.apply("x".repeat(stripped.length()));
        // A null result is taken as fully filtered.
        if (hidden == null) return new FilteredText(sent, FilterMask.FULLY_FILTERED);

        // The mask spans the sent text but only mapped characters get set, so codes are never
        // masked; with "§aHi" and its "i" masked, index 3 is set.
        FilterMask kept = new FilterMask(sent.length());
        for (int i = 0; i < hidden.length() && i < origin.length; i++) {
            // The placeholder holds no '#', so every '#' here comes from the mask.
            if (hidden.charAt(i) == '#') {
                kept.setFiltered(origin[i]);
            }
        }
        return new FilteredText(sent, kept);
    }
}
