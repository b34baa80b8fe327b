// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;

/** The game's sounds that the mod plays. */
public final class SoundEvents {
	public static final SoundEvent BOOK_PAGE_TURN = of("item.book.page_turn");
	public static final SoundEvent BOOK_PUT = of("item.book.put");
	public static final SoundEvent BOTTLE_EMPTY = of("item.bottle.empty");
	public static final SoundEvent DECORATED_POT_INSERT = of("block.decorated_pot.insert");
	public static final SoundEvent DYE_USE = of("item.dye.use");
	public static final SoundEvent ITEM_FRAME_REMOVE_ITEM = of("entity.item_frame.remove_item");
	public static final SoundEvent UI_CARTOGRAPHY_TABLE_TAKE_RESULT = of("ui.cartography_table.take_result");
	public static final Holder<SoundEvent> UI_BUTTON_CLICK = Holder.direct(of("ui.button.click"));

	private SoundEvents() {
	}

	/**
	 * Makes a sound event that is never registered; Minecraft's SoundEvents registers each of its
	 * sounds in the sound event registry.
	 */
	private static SoundEvent of(String path) {
		return new SoundEvent(Identifier.withDefaultNamespace(path));
	}
}
