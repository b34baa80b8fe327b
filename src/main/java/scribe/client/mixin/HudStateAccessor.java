/*
 * Read-only access to the HUD's private displayed health, its tool highlight timer and stack, and
 * its overlay message with that message's timer.
 */
package scribe.client.mixin;

import net.minecraft.client.gui.Hud;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Read access to the HUD's displayed health, tool highlight and overlay message.
 */
@Mixin(Hud.class)
public interface HudStateAccessor {
	@Accessor("displayHealth")
	int scribe$displayHealth();

	@Accessor("toolHighlightTimer")
	int scribe$toolHighlightTimer();

	@Accessor("lastToolHighlight")
	ItemStack scribe$lastToolHighlight();

	/**
	 * May be null when no overlay message is held.
	 */
	@Accessor("overlayMessageString")
	@Nullable Component scribe$overlayMessage();

	@Accessor("overlayMessageTime")
	int scribe$overlayMessageTime();
}
