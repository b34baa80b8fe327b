package scribe.access;

import net.minecraft.world.level.block.entity.LecternBlockEntity;

import org.jspecify.annotations.Nullable;

/**
 * Exposes the lectern block entity backing a lectern menu.
 */
public interface LecternMenuAccess {

	/** The lectern currently backing this menu, or {@code null} if it has none. */
	@Nullable LecternBlockEntity scribe$lectern();

	/**
	 * Sets the lectern backing this menu, the one scribe$lectern() reports.
	 */
	void scribe$setLectern(LecternBlockEntity lectern);

}
