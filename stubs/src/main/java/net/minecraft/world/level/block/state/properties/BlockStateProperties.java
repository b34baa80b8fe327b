// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.world.level.block.state.properties;

import net.minecraft.core.Direction;

/** The properties the game's blocks share. */
public final class BlockStateProperties {
	public static final EnumProperty<Direction> HORIZONTAL_FACING = EnumProperty.create("facing", Direction.class);
	public static final BooleanProperty HAS_BOOK = BooleanProperty.create("has_book");

	private BlockStateProperties() {
	}
}
