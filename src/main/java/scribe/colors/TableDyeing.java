/*
 * Lets a player dye an enchanting table by using a dye on it, or wash it with a water bottle,
 * storing the color through TableDye, and makes the table's drop carry DYED_COLOR. init registers
 * both hooks; use runs its checks on both sides, but only the server changes the table, plays the
 * sound and spends the item, after which a block update lets clients redraw.
 */
package scribe.colors;

import java.util.List;
import java.util.Objects;

import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.loot.v3.LootTableEvents;
import net.fabricmc.fabric.api.loot.v3.LootTableSource;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stats;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUtils;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.item.component.DyedItemColor;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.EnchantingTableBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.functions.CopyComponentsFunction;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Enchanting tables get dyed with a dye and washed with a water bottle.
 */

public final class TableDyeing {

    private TableDyeing() {
    }

    public static void init() {
        UseBlockCallback.EVENT.register(TableDyeing::use);

        // the table's drop keeps its color
        LootTableEvents.MODIFY.register((key, table, source, registries) -> keepColor(key, table, source));
    }

    public static void keepColor(ResourceKey<LootTable> key, LootTable.Builder table, LootTableSource source) {
        // only the built in enchanting table loot table
        if (!source.isBuiltin() || Blocks.ENCHANTING_TABLE.getLootTable().filter(key::equals).isEmpty()) {
            return;
        }

        table.apply(CopyComponentsFunction.copyComponentsFromBlockEntity(LootContextParams.BLOCK_ENTITY).include(DataComponents.DYED_COLOR));
    }

    private static InteractionResult use(Player player, Level level, InteractionHand hand, BlockHitResult hit) {
        // Spectators, sneaking players and players who may not build fall through to the table's
        // normal use.
        if (player.isSpectator() || player.isSecondaryUseActive() || !player.mayBuild()) {
            return InteractionResult.PASS;
        }

        // table dyeing must be on for this side
        if (!BookDyeing.tables(level)) {
            return InteractionResult.PASS;
        }

        BlockPos pos = hit.getBlockPos();
        if (!(level.getBlockEntity(pos) instanceof EnchantingTableBlockEntity table)) {
            return InteractionResult.PASS;
        }

        ItemStack stack = player.getItemInHand(hand);
        // A dye-tagged item without a DYE component gives null here and so counts as neither dye
        // nor water.
        DyeColor dye = stack.is(ItemTags.DYES) ? stack.get(DataComponents.DYE) : null;
        // Only a water potion washes; any other potion passes.
        boolean water = stack.is(Items.POTION)
            && stack.getOrDefault(DataComponents.POTION_CONTENTS, PotionContents.EMPTY).is(Potions.WATER);

        if (dye == null && !water) {
            return InteractionResult.PASS;
        }

        DyedItemColor current = TableDye.get(table);
        // Water clears the color, while a dye blends onto the current one.
        DyedItemColor next = water ? null : DyedItemColor.applyDyes(current, List.of(dye));

        // Washing an undyed table compares null with null, so the click passes and the bottle is
        // kept.
        if (Objects.equals(current, next)) {
            // nothing would change
            return InteractionResult.PASS;
        }

        // The client reports success without touching the table so the hand swings; the server
        // makes the change and syncs it.
        if (level.isClientSide()) {
            return InteractionResult.SUCCESS;
        }

        TableDye.set(table, next);

        // push a block update so clients redraw the table
        BlockState blockState = level.getBlockState(pos);
        // Flag 2 sends the update to clients without notifying neighbors.
        level.sendBlockUpdated(pos, blockState, blockState, 2);

        level.gameEvent(player, GameEvent.BLOCK_CHANGE, pos);
        player.awardStat(Stats.ITEM_USED.get(stack.getItem()));
        level.playSound(null, pos, water ? SoundEvents.BOTTLE_EMPTY : SoundEvents.DYE_USE, SoundSource.BLOCKS, 1.0F, 1.0F);

        if (water) {
            // ItemUtils builds the new held stack from the used bottle and an empty glass bottle.
            player.setItemInHand(hand, ItemUtils.createFilledResult(stack, player, new ItemStack(Items.GLASS_BOTTLE)));
        } else {
            // One dye is taken from the held stack.
            stack.consume(1, player);
        }

        return InteractionResult.SUCCESS;
    }
}
