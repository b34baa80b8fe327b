/*
 * Supplies per-slot tints for chiseled bookshelf books, one BlockTintSource per slot. In the
 * world, the tint comes from the slot's dye and previewed book on the block entity, mixed by
 * ColorsClient; with shelf colors off it is white.
 */
package scribe.client.colors;

import java.util.List;
import java.util.stream.IntStream;

import net.minecraft.client.color.block.BlockTintSource;
import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import scribe.access.BookPreviews;
import scribe.access.ShelfDyes;
import scribe.config.ScribeConfig;

/**
 * Tints one book slot of a chiseled bookshelf, from the slot's dye and previewed book.
 */
public record ShelfTint(int slot) implements BlockTintSource {
    /** One tint source per slot, indexed 0-5. */
    public static final List<BlockTintSource> SLOTS = IntStream.range(0, 6).<BlockTintSource>mapToObj(ShelfTint::new).toList();

    public int color(BlockState state) {
        return ScribeConfig.get().shelfColorsShown() ? ColorsClient.UNDYED_SHELF_BOOK : 0xFFFFFF; // for any caller without a world to ask
    }

    public int colorInWorld(BlockState state, BlockAndTintGetter level, BlockPos pos) {
        // Returns before the block entity is looked up, so turning colors off skips the world
        // access.
        if (!ScribeConfig.get().shelfColorsShown()) return 0xFFFFFF;
        BlockEntity shelf = level.getBlockEntity(pos);
        // An absent entity, or one without the dye or preview interface, yields dye 0 and an empty
        // book, which still go to shelfBookColor.
        int dye = shelf instanceof ShelfDyes dyes ? dyes.scribe$slotDye(slot) : 0;
        ItemStack book = shelf instanceof BookPreviews previews ? previews.scribe$preview(slot) : ItemStack.EMPTY;
        return ColorsClient.shelfBookColor(dye, book);
    }

    public int colorAsTerrainParticle(BlockState state, BlockAndTintGetter level, BlockPos pos) {
        // Particles from the shelf stay untinted, with full alpha.
        return 0xFFFFFFFF;
    }
}
