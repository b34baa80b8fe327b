package scribe.server;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

import scribe.colors.BookColors;

/**
 * What a chiseled book shelf carries to the client: the dye of every slot,
 * and when asked for, a preview of the book in every slot.
 */
public record ShelfShare(List<Integer> dyes, List<ItemStack> books) {
    public static final String KEY = "scribe:shelf";

    public static final ShelfShare NOTHING = new ShelfShare(List.of(), List.of());

    /**
     * Both fields default to empty lists, so data missing one decodes with that list empty and the
     * bounds checks below still hold.
     */
    public static final Codec<ShelfShare> CODEC = RecordCodecBuilder.create(fields -> fields.group(
        Codec.INT.listOf().optionalFieldOf("dyes", List.of()).forGetter(ShelfShare::dyes),
        ItemStack.OPTIONAL_CODEC.listOf().optionalFieldOf("books", List.of()).forGetter(ShelfShare::books)
    ).apply(fields, ShelfShare::new));

    /** the share of every slot of a shelf; books only when {@code withBooks}. */
    public static ShelfShare of(Container shelf, boolean withBooks) {
        // One dye per slot in slot order; books is either empty or one preview per slot, with an
        // empty slot giving an empty preview.
        List<Integer> dyes = new ArrayList<>(shelf.getContainerSize());
        List<ItemStack> books = withBooks ? new ArrayList<>(shelf.getContainerSize()) : List.of();
        for (int slot = 0; slot < shelf.getContainerSize(); slot++) {
            ItemStack stack = shelf.getItem(slot);
            dyes.add(BookColors.dyedOrZero(stack));
            if (withBooks) books.add(BookPreview.of(stack));
        }
        return new ShelfShare(dyes, books);
    }

    /** the dye of a slot; unknown and missing slots read as undyed (0). */
    public int dye(int slot) {
        // Covers shares with fewer dyes than the shelf has slots; NOTHING reads 0 for every slot.
        return slot >= 0 && slot < dyes.size() ? dyes.get(slot) : 0;
    }

    /** the preview book of a slot; empty where no book was sent. */
    public ItemStack book(int slot) {
        // books is empty when built without withBooks, so every slot then reads empty.
        return slot >= 0 && slot < books.size() ? books.get(slot) : ItemStack.EMPTY;
    }
}
