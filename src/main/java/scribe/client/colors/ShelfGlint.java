package scribe.client.colors;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.ChiseledBookShelfBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

import scribe.EnchantedBooks;
import scribe.access.BookPreviews;

/**
 * Glint on chiseled bookshelves: a slot's face shines only when the book in it does.
 */
public final class ShelfGlint {
    public static final int SLOTS = 6;

    /** Each slot's face rectangle on the shelf: x1, y1, x2, y2. */
    private static final int[][] FACES = {
        {10, 8, 16, 16}, {5, 8, 10, 16}, {0, 8, 5, 16},
        {10, 0, 16, 8}, {5, 0, 10, 8}, {0, 0, 5, 8}
    };

    /** Where each book sits on its face, in the same face coordinates. */
    private static final int[][] BOOKS = {
        {11, 9, 15, 15}, {6, 9, 10, 15}, {1, 9, 5, 15},
        {11, 1, 15, 7}, {6, 1, 10, 7}, {1, 1, 5, 7}
    };

    private ShelfGlint() {
    }

    /** Only an enchanted book with foil shines. */
    public static boolean shines(ItemStack book) {
        return EnchantedBooks.is(book) && book.hasFoil();
    }

    /**
     * A bit mask of the slots that shine: the slot's book shines and the state does not say the
     * slot is empty. Zero when none do or the state has no facing.
     */
    public static int slots(BookPreviews books, BlockState state) {
        int slots = 0;

        for (int slot = 0; slot < SLOTS; slot++) {
            if (shines(books.scribe$preview(slot)) && occupied(state, slot)) {
                // Bit i stands for slot i, so the mask stays within 0..63.
                slots |= 1 << slot;
            }
        }

        // A state without a facing yields no glint, since turn needs a direction.
        return slots == 0 || !state.hasProperty(HorizontalDirectionalBlock.FACING)
                ? 0
                : slots;
    }

    private static boolean occupied(BlockState state, int slot) {
        BooleanProperty property = ChiseledBookShelfBlock.SLOT_OCCUPIED_PROPERTIES.get(slot);
        // A state without the slot property counts as occupied, leaving the decision to the book.
        return !state.hasProperty(property) || state.getValue(property);
    }

    /** A fresh x1 y1 x2 y2 face rectangle. */
    public static int[] face(int slot) {
        // A copy, so callers can change it without altering the table.
        return FACES[slot].clone();
    }

    /** A fresh x1 y1 x2 y2 rectangle of the book on its face. */
    public static int[] books(int slot) {
        return BOOKS[slot].clone();
    }

    /**
     * Turns the pose about the block's center from north to the given facing.
     */
    public static void turn(PoseStack poseStack, Direction facing) {
        // The rectangles are for north, which needs no turn. toYRot gives 180 for north and 0 for
        // south, so south turns 180 degrees about the block's center.
        if (facing != Direction.NORTH) {
            poseStack.translate(0.5F, 0.0F, 0.5F);
            poseStack.rotateDegrees(Axis.YP, 180.0F - facing.toYRot());
            poseStack.translate(-0.5F, 0.0F, -0.5F);
        }
    }
}
