/*
 * Gives read access to the index of the page the vanilla book viewer currently shows, which is a
 * private field.
 */
package scribe.client.mixin;

import net.minecraft.client.gui.screens.inventory.BookViewScreen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Reads {@link BookViewScreen}'s private current page.
 */
@Mixin(BookViewScreen.class)
public interface BookViewScreenAccessor {
	@Accessor("currentPage")
	int scribe$currentPage();
}
