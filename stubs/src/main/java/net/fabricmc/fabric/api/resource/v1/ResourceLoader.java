// Stand-in for the Fabric API (net.fabricmc.fabric.api), so that the mod builds and runs here.
package net.fabricmc.fabric.api.resource.v1;

import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.fabricmc.fabric.api.resource.v1.pack.PackActivationType;
import net.fabricmc.loader.api.ModContainer;
import net.minecraft.core.HolderLookup;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.PreparableReloadListener;

/** The reload listeners of one pack type, run in the order they were registered. */
public final class ResourceLoader {
	/** The registries (with the reloaded ones) during a server data reload. */
	public static final PreparableReloadListener.StateKey<HolderLookup.Provider> REGISTRY_LOOKUP_KEY = new PreparableReloadListener.StateKey<>();
	private static final Map<PackType, ResourceLoader> LOADERS = new EnumMap<>(PackType.class);

	/** The mods' built-in packs (resourcepacks/<path> in the mod), by id, with how each is activated. */
	private static final Map<Identifier, PackActivationType> BUILTIN_PACKS = new LinkedHashMap<>();

	private final Map<Identifier, PreparableReloadListener> listeners = new LinkedHashMap<>();

	private ResourceLoader() {
	}

	public static synchronized ResourceLoader get(PackType type) {
		return LOADERS.computeIfAbsent(type, t -> new ResourceLoader());
	}

	public void registerReloadListener(Identifier id, PreparableReloadListener listener) {
		if (listeners.putIfAbsent(id, listener) != null) {
			throw new IllegalStateException("Reload listener " + id + " is already registered");
		}
	}

	/** The host runs these on each reload. */
	public Map<Identifier, PreparableReloadListener> listeners() {
		return listeners;
	}

	/** Adds a mod's built-in pack, from the folder resourcepacks/<id path> of the mod. */
	public static boolean registerBuiltinPack(Identifier id, ModContainer mod, Component name, PackActivationType activation) {
		return BUILTIN_PACKS.putIfAbsent(id, activation) == null;
	}

	public static boolean registerBuiltinPack(Identifier id, ModContainer mod, PackActivationType activation) {
		return BUILTIN_PACKS.putIfAbsent(id, activation) == null;
	}

	/** The built-in packs added so far. */
	public static Map<Identifier, PackActivationType> builtinPacks() {
		return BUILTIN_PACKS;
	}
}
