package scribe.client.colors;

import net.fabricmc.fabric.api.client.rendering.v1.RenderStateDataKey;

/// Render state keys carrying book looks from block entities to their renderers.
public final class BookLooks {
	/// The look of the book on a lectern.
	public static final RenderStateDataKey<ColorsClient.LecternLook> LECTERN = RenderStateDataKey.create(() -> "scribe:lectern_look");
	/// Whether a lectern's book is shut.
	public static final RenderStateDataKey<Boolean> SHUT_ON_LECTERN = RenderStateDataKey.create(() -> "scribe:lectern_shut");
	/// The enchanting table book's leather color.
	public static final RenderStateDataKey<Integer> TABLE_LEATHER = RenderStateDataKey.create(() -> "scribe:table_leather");

	/**
	 * Holds only static keys, so it is never constructed.
	 */
	private BookLooks() {
	}
}
