package scribe.client.colors;

import net.minecraft.world.item.ItemStack;

/** Something that holds a book. */
public interface HeldBook {
    /** The held book. */
    ItemStack scribe$heldBook();
}
