// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.client.renderer.texture;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManager;

import org.jspecify.annotations.Nullable;

/** The textures the client holds, by id: each is loaded when registered and again on each resource reload. */
public class TextureManager {
	private final Map<Identifier, ReloadableTexture> textures = new HashMap<>();
	private final Map<Identifier, TextureContents> loaded = new HashMap<>();

	public void registerAndLoad(Identifier id, ReloadableTexture texture) {
		textures.put(id, texture);
		load(id, texture, Minecraft.getInstance().getResourceManager());
	}

	/** Loads every registered texture again from the resources. */
	public void reload(ResourceManager resources) {
		textures.forEach((id, texture) -> load(id, texture, resources));
	}

	private void load(Identifier id, ReloadableTexture texture, ResourceManager resources) {
		try {
			loaded.put(id, texture.loadContents(resources));
		} catch (IOException e) {
			loaded.remove(id);
		}
	}

	/** The pixels loaded for that texture, or null when it is not registered or failed to load. */
	public @Nullable TextureContents contents(Identifier id) {
		return loaded.get(id);
	}
}
