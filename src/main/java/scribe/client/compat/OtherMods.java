/*
 * Detects optional companion mods by id through Fabric Loader. The lists are searched in order, so
 * JADE is reported over WTHIT and SHELF_VISUALIZER over BOOKSHELF_INSPECTOR when both are present.
 * Loader failures count as not installed, and a name lookup that fails falls back to the raw id.
 */
package scribe.client.compat;

import java.util.List;
import java.util.function.Predicate;

import net.fabricmc.loader.api.FabricLoader;

import org.jspecify.annotations.Nullable;

public final class OtherMods {
	public static final String JADE = "jade";
	public static final String WTHIT = "wthit";
	public static final String SHELF_VISUALIZER = "chiseledbookshelfvisualizer";
	public static final String BOOKSHELF_INSPECTOR = "bookshelfinspector";

	public static final List<String> LOOK_AT = List.of(JADE, WTHIT);
	public static final List<String> SHELVES = List.of(SHELF_VISUALIZER, BOOKSHELF_INSPECTOR);

	/**
	 * Public and reassignable, so other code can replace the detection; firstInstalled reads it
	 * afresh on each call.
	 */
	public static Predicate<String> installed = OtherMods::fabricLoaded;

	private OtherMods() {
	}

	/**
	 * A RuntimeException from the loader is treated as the mod being absent rather than passed on.
	 */
	private static boolean fabricLoaded(final String id) {
		try {
			return FabricLoader.getInstance().isModLoaded(id);
		} catch (final RuntimeException e) {
			return false;
		}
	}

	/**
	 * Returns the first id that passes the predicate, or null for an empty list or when none pass.
	 */
	public static @Nullable String firstInstalled(final List<String> ids) {
		for (final String id : ids) {
			if (installed.test(id)) return id;
		}
		return null;
	}

	public static @Nullable String lookAtBy() {
		return firstInstalled(LOOK_AT);
	}

	public static @Nullable String shelvesBy() {
		return firstInstalled(SHELVES);
	}

	/**
	 * Returns the display name from the mod's metadata, or the id itself when no container exists
	 * or the loader throws.
	 */
	public static String name(final String id) {
		try {
			return FabricLoader.getInstance().getModContainer(id)
					.map(mod -> mod.getMetadata().getName())
					.orElse(id);
		} catch (final RuntimeException e) {
			return id;
		}
	}
}
