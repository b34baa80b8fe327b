// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.client.renderer.texture;

import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

import org.jspecify.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The textures the client holds, by id: each is loaded when registered and again on each resource reload. A texture
 * or sprite drawn that the resources lack is logged and noted, as the game logs one it cannot load and draws the
 * missing texture instead.
 */
public class TextureManager {
	private static final Logger LOGGER = LoggerFactory.getLogger("TextureManager");
	private final Map<Identifier, ReloadableTexture> textures = new HashMap<>();
	private final Map<Identifier, TextureContents> loaded = new HashMap<>();
	/** Whether each texture or sprite drawn since the last reload was found. */
	private final Map<String, Boolean> found = new HashMap<>();
	private final Set<String> missing = new TreeSet<>();

	public void registerAndLoad(Identifier id, ReloadableTexture texture) {
		textures.put(id, texture);
		load(id, texture, Minecraft.getInstance().getResourceManager());
	}

	/** Loads every registered texture again from the resources. */
	public void reload(ResourceManager resources) {
		found.clear();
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

	/** A texture drawn by its id: a registered one, or a file of the resources. */
	public void find(Identifier texture) {
		note(texture.toString(), () -> textures.containsKey(texture) || resources().getResource(texture).isPresent());
	}

	/** A sprite drawn from an atlas (e.g. minecraft:textures/atlas/blocks.png). */
	public void findSprite(Identifier atlas, Identifier sprite) {
		note(sprite + " on " + atlas, () -> onAtlas(atlas, sprite));
	}

	/** What was drawn that the resources lack, noted since it was last cleared. */
	public Set<String> missing() {
		return missing;
	}

	private void note(String name, java.util.function.BooleanSupplier present) {
		if (!found.computeIfAbsent(name, key -> {
			boolean there = present.getAsBoolean();
			if (!there) {
				LOGGER.warn("Missing texture: {}", name);
			}
			return there;
		})) {
			missing.add(name);
		}
	}

	private static ResourceManager resources() {
		return Minecraft.getInstance().getResourceManager();
	}

	/**
	 * Whether the atlas holds the sprite: a source of its definition (atlases/blocks.json for
	 * minecraft:textures/atlas/blocks.png, from every pack) names it (single) or its folder (directory), and the
	 * resources hold its texture.
	 */
	private static boolean onAtlas(Identifier atlas, Identifier sprite) {
		String name = atlas.getPath().replace("textures/atlas/", "atlases/").replace(".png", ".json");
		for (Resource definition : resources().getResourceStack(Identifier.fromNamespaceAndPath(atlas.getNamespace(), name))) {
			try (Reader reader = definition.openAsReader()) {
				for (JsonElement element : JsonParser.parseReader(reader).getAsJsonObject().getAsJsonArray("sources")) {
					JsonObject source = element.getAsJsonObject();
					String prefix = source.has("prefix") ? source.get("prefix").getAsString() : "";
					String path = switch (Identifier.parse(source.get("type").getAsString()).getPath()) {
						case "single" -> Identifier.parse(source.get("resource").getAsString()).equals(sprite) ? sprite.getPath() : null;
						case "directory" -> sprite.getPath().startsWith(prefix)
							? source.get("source").getAsString() + "/" + sprite.getPath().substring(prefix.length()) : null;
						default -> null;
					};
					if (path != null && resources().getResource(Identifier.fromNamespaceAndPath(sprite.getNamespace(), "textures/" + path + ".png")).isPresent()) {
						return true;
					}
				}
			} catch (IOException e) {
				LOGGER.warn("Could not read {}: {}", name, e.toString());
			}
		}
		return false;
	}
}
