package scribe.client.colors;

import com.mojang.serialization.MapCodec;

import net.minecraft.client.color.item.ItemTintSource;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

/**
 * The ribbon's color, computed at item-render time, so recoloring applies to every stack at
 * once without per-stack components.
 */
public record RibbonTint() implements ItemTintSource {
    /**
     * No fields, so the model JSON needs only the type, and one shared instance serves every use.
     */
    public static final MapCodec<RibbonTint> MAP_CODEC = MapCodec.unit(new RibbonTint());

    @Override
    public int calculate(ItemStack stack, @Nullable ClientLevel level, @Nullable LivingEntity owner) {
        // Read on every render, so a config change shows at once without rebuilding stacks.
        return ColorsClient.enchantedRibbon(stack);
    }

    @Override
    public MapCodec<RibbonTint> type() {
        return MAP_CODEC;
    }
}
