/*
 * Holds the books of one space together with the display entity UUID drawing each, as two lists
 * kept the same length and matched by index. The codec saves them as book/display pairs and reads
 * each pair on its own, so one bad entry does not lose the rest. The constructor enforces the
 * matching lengths and a horizontal facing. Every change returns a new BookSpot.
 */
package scribe.placed;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.Direction;
import net.minecraft.core.UUIDUtil;
import net.minecraft.world.item.ItemStack;

import scribe.Scribe;

/**
 * The books placed in one space, as a pile or a row, each with the display entity that draws it.
 */
public record BookSpot(PlacedLayout.Kind kind, Direction facing, List<ItemStack> books, List<UUID> displays) {
    /** Stands in for a book that has no display entity. */
    public static final UUID NO_DISPLAY = new UUID(0, 0);

    /**
     * Matches the saved name against each kind's id. An unknown name gives an error result, which
     * the lenient field in CODEC replaces with PILE.
     */
    private static final Codec<PlacedLayout.Kind> KIND_CODEC = Codec.STRING.<PlacedLayout.Kind>comapFlatMap(name -> {
        for (PlacedLayout.Kind kind : PlacedLayout.Kind.values()) {
            if (kind.id().equals(name)) {
                return DataResult.success(kind);
            }
        }
        return DataResult.error(() -> "Not a kind of placed books: " + name);
    }, PlacedLayout.Kind::id);

    /** One book of the space and the display drawing it, saved together. */
    private record Saved(ItemStack book, UUID display) {
        /**
         * A missing or unreadable display UUID falls back to NO_DISPLAY rather than failing the
         * book.
         */
        static final Codec<Saved> CODEC = RecordCodecBuilder.create(i -> i.group(
                ItemStack.CODEC.fieldOf("book").forGetter(Saved::book),
                UUIDUtil.CODEC.lenientOptionalFieldOf("display", NO_DISPLAY).forGetter(Saved::display)
        ).apply(i, Saved::new));
    }

    /**
     * The books of a space, read one by one: a book that cannot be read, or is empty, is
     * logged and left out instead of failing the whole list.
     */
    private static final Codec<List<Saved>> SAVED_BOOKS = new Codec<>() {
        @Override
        public <T> DataResult<Pair<List<Saved>, T>> decode(DynamicOps<T> ops, T input) {
            return ops.getList(input).map(elements -> {
                List<Saved> read = new ArrayList<>();
                // Each element is parsed separately. Errors are logged, a partial result is kept
                // if one exists, and empty stacks are dropped. For example, three saved entries
                // where the second holds an unreadable item decode as two books.
                elements.accept(element -> Saved.CODEC.parse(ops, element)
                        .resultOrPartial(error -> Scribe.LOGGER.error("A placed book could not be read, it was left out: {}", error))
                        .filter(saved -> !saved.book().isEmpty())
                        .ifPresent(read::add));
                return Pair.of(read, input);
            });
        }

        @Override
        public <T> DataResult<T> encode(List<Saved> input, DynamicOps<T> ops, T prefix) {
            return Saved.CODEC.listOf().encode(input, ops, prefix);
        }
    };

    /**
     * Kind and facing fall back to PILE and NORTH when absent or invalid. The books field itself
     * is required.
     */
    public static final Codec<BookSpot> CODEC = RecordCodecBuilder.create(i -> i.group(
            KIND_CODEC.lenientOptionalFieldOf("kind", PlacedLayout.Kind.PILE).forGetter(BookSpot::kind),
            Direction.CODEC.lenientOptionalFieldOf("facing", Direction.NORTH).forGetter(BookSpot::facing),
            SAVED_BOOKS.fieldOf("books").forGetter(BookSpot::saved)
    ).apply(i, BookSpot::fromSaved));

    public BookSpot {
        // A vertical facing becomes NORTH, so any facing stored here is horizontal.
        if (facing.getAxis() == Direction.Axis.Y) {
            facing = Direction.NORTH;
        }
        books = List.copyOf(books);
        // Trim or pad the displays so there is exactly one per book.
        List<UUID> d = new ArrayList<>(displays.subList(0, Math.min(displays.size(), books.size())));
        // For example, 3 books with 5 displays keep the first 3 displays, and 3 books with 1
        // display gain two NO_DISPLAY entries.
        while (d.size() < books.size()) {
            d.add(NO_DISPLAY);
        }
        displays = List.copyOf(d);
    }

    private static BookSpot fromSaved(PlacedLayout.Kind kind, Direction facing, List<Saved> saved) {
        return new BookSpot(kind, facing, saved.stream().map(Saved::book).toList(), saved.stream().map(Saved::display).toList());
    }

    /**
     * Zips the two lists by index, which relies on the constructor's guarantee that both have the
     * same size.
     */
    private List<Saved> saved() {
        List<Saved> out = new ArrayList<>();
        for (int i = 0; i < books.size(); i++) {
            out.add(new Saved(books.get(i), displays.get(i)));
        }
        return out;
    }

    public int count() {
        return books.size();
    }

    public boolean full() {
        // Uses >= because decoding does not cap the count, so a spot holding more than kind.max
        // books still reports full.
        return books.size() >= kind.max;
    }

    /**
     * Inserts into both lists at the same index so each book keeps its display. An index equal to
     * count appends. Capacity is not checked here.
     */
    public BookSpot with(int index, ItemStack book, UUID display) {
        List<ItemStack> b = new ArrayList<>(books); b.add(index, book);
        List<UUID> d = new ArrayList<>(displays); d.add(index, display);
        return new BookSpot(kind, facing, b, d);
    }

    public BookSpot without(int index) {
        List<ItemStack> b = new ArrayList<>(books); b.remove(index);
        List<UUID> d = new ArrayList<>(displays); d.remove(index);
        return new BookSpot(kind, facing, b, d);
    }

    /**
     * Replaces only the display at index. The books are left unchanged.
     */
    public BookSpot withDisplay(int index, UUID display) {
        List<UUID> d = new ArrayList<>(displays); d.set(index, display);
        return new BookSpot(kind, facing, books, d);
    }
}
