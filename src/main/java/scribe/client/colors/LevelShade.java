package scribe.client.colors;

import net.minecraft.util.ARGB;

/**
 * Shifts a book's color toward lighter or darker by its enchantment level.
 *
 * <p>Low levels mix toward white and high levels toward black, linearly per channel.
 */
public final class LevelShade {
    static final float LIGHTEST = 0.45F;
    static final float DARKEST = 0.45F;

    private LevelShade() {
    }

    public static int shade(int color, int level, int maxLevel) {
        // Single-level enchantments and level 0 are left unchanged, which also avoids dividing by
        // zero below.
        if (maxLevel <= 1 || level <= 0) {
            return color;
        }

        // With max level 5: level 1 mixes 45% toward white, level 3 is unchanged, and level 5
        // mixes 45% toward black. Levels above the max clamp to the darkest shade.
        float position = Math.clamp((float) (level - 1) / (float) (maxLevel - 1), 0.0F, 1.0F);

        if (position < 0.5F) {
            return mix(color, 0xFFFFFF, LIGHTEST * (1.0F - 2.0F * position));
        }

        return mix(color, 0x000000, DARKEST * (2.0F * position - 1.0F));
    }

    private static int mix(int color, int target, float amount) {
        // Alpha is kept as it is; only RGB is mixed.
        return ARGB.color(
                ARGB.alpha(color),
                channel(ARGB.red(color), ARGB.red(target), amount),
                channel(ARGB.green(color), ARGB.green(target), amount),
                channel(ARGB.blue(color), ARGB.blue(target), amount));
    }

    private static int channel(int a, int b, float amount) {
        return Math.round(a + (b - a) * amount);
    }
}
