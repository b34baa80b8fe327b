package scribe.client.colors;

import java.util.function.Function;
import java.util.function.ToIntFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.util.ARGB;
import net.minecraft.util.Mth;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.EnchantingTableBlockEntity;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/** {@code jeb_}'s color: a smooth, endless cycle through the dye colors. */
public final class JebBook {
    public static final String NAME = "jeb_";
    /** How many ticks each dye color takes before moving to the next. */
    private static final int TICKS_PER_COLOR = 25;
    /** How far around the eyes to look for a table, in blocks. */
    private static final int SEARCH = 6;

    private JebBook() {
    }

    /**
     * Whether a name is exactly the one that cycles.
     */
    public static boolean named(@Nullable Component name) {
        // Compares plain text only, so the name's styling does not matter, but case and spacing
        // must match exactly.
        return name != null && NAME.equals(name.getString());
    }

    /** The color at the given time, over the dyes' texture colors. */
    public static int color(float time) {
        return color(time, DyeColor::getTextureDiffuseColor);
    }

    /**
     * The color at this time, blending between consecutive dyes as mapped by the given palette.
     */
    public static int color(float time, ToIntFunction<DyeColor> byColor) {
        DyeColor[] colors = DyeColor.values();
        // Floor, floorDiv and floorMod keep negative times cycling forward instead of truncating
        // toward zero.
        int tick = Mth.floor(time);
        int step = Math.floorDiv(tick, TICKS_PER_COLOR);
        int previous = Math.floorMod(step, colors.length);
        int next = Math.floorMod(step + 1, colors.length);
        // Progress through the current step, including the fraction of a tick.
        float progress = (Math.floorMod(tick, TICKS_PER_COLOR) + Mth.frac(time)) / TICKS_PER_COLOR;

        return ARGB.srgbLerp(progress, byColor.applyAsInt(colors[previous]), byColor.applyAsInt(colors[next]));
    }

    /** The table's own clock. */
    public static float time(EnchantingTableBlockEntity table, float partialTicks) {
        return table.time + partialTicks;
    }

    /**
     * The color the enchanting screen's book is drawn in: cycling when the screen or the table is
     * named jeb_, timed by the table's clock if there is a table and by the given clock otherwise;
     * the given table color for anything else.
     */
    public static int screenColor(@Nullable Component bookName, @Nullable EnchantingTableBlockEntity table, float partialTicks, float gameTime, int dye) {
        // && binds tighter than ||, so the table's name is read only when there is a table.
        boolean named = JebBook.named(bookName) || table != null && JebBook.named(table.getCustomName());
        if (!named) {
            return dye;
        }

        return JebBook.color(table != null ? JebBook.time(table, partialTicks) : gameTime);
    }

    /**
     * The enchanting table that was opened: the targeted block if it is one, otherwise the
     * table nearest the eyes within {@link #SEARCH} blocks, or null.
     */
    public static @Nullable BlockPos openedTable(Function<BlockPos, @Nullable BlockEntity> at, @Nullable HitResult hit, @Nullable Vec3 eyes) {
        // A targeted table wins over any nearer one found by the search.
        if (hit instanceof BlockHitResult block && hit.getType() == HitResult.Type.BLOCK && at.apply(block.getBlockPos()) instanceof EnchantingTableBlockEntity) {
            return block.getBlockPos().immutable();
        }

        if (eyes == null) {
            return null;
        }

        BlockPos eye = BlockPos.containing(eyes);
        BlockPos best = null;
        double nearest = Double.MAX_VALUE;
        // Scans a 13x13x13 cube, 2197 positions. Because the comparison is strict, a tie keeps the
        // first table found.
        for (BlockPos pos : BlockPos.betweenClosed(eye.offset(-JebBook.SEARCH, -JebBook.SEARCH, -JebBook.SEARCH), eye.offset(JebBook.SEARCH, JebBook.SEARCH, JebBook.SEARCH))) {
            if (at.apply(pos) instanceof EnchantingTableBlockEntity) {
                double distance = pos.distToCenterSqr(eyes);
                if (distance < nearest) {
                    nearest = distance;
                    // betweenClosed reuses one mutable position, so it must be copied before it is
                    // kept.
                    best = pos.immutable();
                }
            }
        }

        return best;
    }
}
