package scribe.client;

import net.fabricmc.fabric.api.resource.v1.ResourceLoader;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;

import scribe.Scribe;
import scribe.colors.ColorSetup;

/**
 * Tracks whether the books resource pack is among the loaded client packs, checked again on every
 * resource reload.
 */
public final class ScribePack {
	/** Id of the books resource pack. */
	public static final String ID = ColorSetup.BOOKS_PACK.toString();
	/**
	 * This starts true, so the pack counts as selected until the first reload checks. It is
	 * volatile so that a value set by a reload is seen by readers on other threads.
	 */
	private static volatile boolean selected = true;

	private ScribePack() {
	}

	public static void init() {
		ResourceLoader.get(PackType.CLIENT_RESOURCES).registerReloadListener(
				Scribe.id("books_pack"),
				(ResourceManagerReloadListener) ScribePack::reloaded);
	}

	public static boolean selected() {
		return selected;
	}

	public static boolean in(ResourceManager resources) {
		// Packs are matched only by the id string.
		return resources.listPacks().anyMatch(pack -> ID.equals(pack.packId()));
	}

	public static void reloaded(ResourceManager resources) {
		selected = in(resources);
	}
}
