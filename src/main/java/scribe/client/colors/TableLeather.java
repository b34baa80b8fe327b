package scribe.client.colors;

import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.entity.EnchantingTableBlockEntity;

import org.jspecify.annotations.Nullable;

import scribe.client.BookNet;
import scribe.colors.TableDye;
import scribe.config.ScribeConfig;

/** Colors of the enchanting table's book leather, in the world and on the enchanting screen. */
public final class TableLeather {
    private TableLeather() {}

    /** The table's book color in the world; a jeb-named table cycles through colors over time. */
    public static int inWorld(EnchantingTableBlockEntity table, float time) {
        if (!ScribeConfig.get().tableLookShown()) return 0xFFA06540; // the vanilla brown
        // A jeb name takes precedence over the table's dye.
        return JebBook.named(table.getCustomName()) ? JebBook.color(time) : TableDye.rgb(table);
    }

    /**
     * The book color on the enchanting screen. The table's dye is only used when the server runs scribe, otherwise {@code -1} is passed on.
     */
    public static int onScreen(@Nullable Component title, @Nullable EnchantingTableBlockEntity table, float partialTick, float clock) {
        // Off gives opaque white here, while inWorld gives the vanilla brown.
        if (!ScribeConfig.get().tableLookShown()) return 0xFFFFFFFF;
        // TableDye is only asked when a table is present.
        int dyed = table != null && BookNet.scribeOnServer() ? TableDye.rgb(table) : -1;
        return JebBook.screenColor(title, table, partialTick, clock, dyed);
    }
}
