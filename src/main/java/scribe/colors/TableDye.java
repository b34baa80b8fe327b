package scribe.colors;

import net.fabricmc.fabric.api.attachment.v1.AttachmentRegistry;
import net.fabricmc.fabric.api.attachment.v1.AttachmentSyncPredicate;
import net.fabricmc.fabric.api.attachment.v1.AttachmentTarget;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.minecraft.util.ARGB;
import net.minecraft.world.item.component.DyedItemColor;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.jspecify.annotations.Nullable;

import scribe.Scribe;

/**
 * The color an enchanting table shows, kept on the table through the Fabric attachment API. It
 * is saved with the block entity and synced to every player.
 */
public final class TableDye {

	/** legacy key for a table's color. */
	public static final String LEGACY_KEY = "scribe:color";

	/** the color on a table, persistent and synced; an unset attachment reads as undyed. */
	public static final AttachmentType<DyedItemColor> TYPE = AttachmentRegistry.create(Scribe.id("table_dye"),
		builder -> builder.persistent(DyedItemColor.CODEC).syncWith(DyedItemColor.STREAM_CODEC, AttachmentSyncPredicate.all()));

	private TableDye() {
	}

	/** Calling this loads the class, which creates the attachment type. */
	public static void register() {
	}

	/** The color on a table, {@code null} when undyed. */
	public static @Nullable DyedItemColor get(BlockEntity table) {
		// This cast relies on Fabric making every block entity an AttachmentTarget.
		return ((AttachmentTarget) table).getAttached(TYPE);
	}

	/** Mark a table as dyed, {@code null} unsets it. Syncs thru fabric API. */
	public static void set(BlockEntity table, @Nullable DyedItemColor color) {
		((AttachmentTarget) table).setAttached(TYPE, color);
	}

	/** A table's opaque color, the undyed book color when it has none. */
	public static int rgb(BlockEntity table) {
		DyedItemColor color = get(table);

		// The alpha is forced to FF, so a dyed table is opaque just like the undyed default.
		return color == null ? BookColors.DEFAULT : ARGB.opaque(color.rgb());
	}
}
