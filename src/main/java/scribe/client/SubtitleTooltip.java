/*
 * Registers a tooltip callback with two jobs. For stacks with lore, it moves lines tagged with the
 * "scribe:subtitle" insertion up to sit right after the item name. For writable books, it inserts
 * the planned title, subtitle and pen name below the name, followed by a "Not signed" line. The
 * page-memory key used to look up planned details is cached for the last content object seen. When
 * Scribe runs on the server, the subtitle and pen-name lines appear only if the server enables
 * them.
 */
package scribe.client;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.fabricmc.fabric.api.client.item.v1.ItemTooltipCallback;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.WritableBookContent;

import org.jspecify.annotations.Nullable;

import scribe.RealAuthor;
import scribe.client.memory.BookDetails;
import scribe.client.memory.PageMemory;
import scribe.client.screen.QuillCover;

/**
 * Moves subtitle lore lines up right under the item name, and shows the
 * planned title, subtitle and pen name of unsigned books followed by a
 * "Not signed" line
 */
public final class SubtitleTooltip {
    /**
     * Compared by reference, so the key is recomputed only when a different content object is
     * shown.
     */
    private static @Nullable WritableBookContent lastContent;
    private static @Nullable String lastKey;

    private SubtitleTooltip() {
    }

    public static void init() {
        ItemTooltipCallback.EVENT.register((stack, context, flag, lines) -> {
            // Writable books return here, so their lore lines are never reordered.
            if (stack.has(DataComponents.WRITABLE_BOOK_CONTENT) && !lines.isEmpty()) {
                // Unsigned books carry no lore yet, so show the details planned for them
                addPlannedDetails(stack, lines);
                return;
            }
            // There must be a name plus at least one other line to move.
            if (!stack.has(DataComponents.LORE) || lines.size() < 2) {
                return;
            }
            List<Component> subtitle = new ArrayList<>();
            Iterator<Component> it = lines.iterator();
            boolean first = true;
            while (it.hasNext()) {
                Component line = it.next();
                // The first line is the item name, which is never moved.
                if (first) {
                    first = false;
                    continue;
                }
                if ("scribe:subtitle".equals(line.getStyle().getInsertion())) {
                    subtitle.add(line);
                    it.remove();
                }
            }
            if (!subtitle.isEmpty()) {
                // Moved lines keep their order at index 1: [name, a, sub, b] becomes [name, sub,
                // a, b].
                lines.addAll(1, subtitle);
            }
        });
    }

    private static void addPlannedDetails(ItemStack stack, List<Component> lines) {
        WritableBookContent content = stack.get(DataComponents.WRITABLE_BOOK_CONTENT);
        if (content == null) {
            return;
        }
        if (content != lastContent) {
            lastContent = content;
            lastKey = PageMemory.keyFor(stack);
        }
        boolean withScribe = BookNet.scribeOnServer();
        QuillCover.planned(stack, BookDetails.get().get(lastKey)).ifPresent(details -> {
            List<Component> add = new ArrayList<>();
            if (!details.title().isBlank()) {
                add.add(Component.literal(details.title()).withStyle(ChatFormatting.GRAY));
            }
            if (!details.subtitle().isBlank() && (!withScribe || BookNet.subtitles())) {
                add.add(Component.literal(details.subtitle())
                        .withStyle(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC));
            }
            if (!details.penName().isBlank() && (!withScribe || BookNet.penNames())) {
                Player player = Minecraft.getInstance().player;
                // With no player loaded, the name is shown as a pen name.
                boolean pen = player == null || RealAuthor.isPenName(
                        details.penName(), player.getGameProfile().name()
                );
                add.add(AuthorNames.byLine(details.penName(), pen));
            }
            // "Not signed" is added only when at least one planned detail is shown, and the whole
            // block goes directly under the name.
            if (!add.isEmpty()) {
                add.add(Component.translatable("scribe.tooltip.not_signed")
                        .withStyle(ChatFormatting.DARK_GRAY));
                lines.addAll(1, add);
            }
        });
    }
}
