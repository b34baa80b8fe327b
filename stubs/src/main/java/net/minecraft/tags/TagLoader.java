// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.tags;

import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads a registry's tags from data/<ns>/tags/<registry>/<path>.json: {"replace": false, "values": ["id",
 * "#tag", {"id": "...", "required": false}]}. Each pack's file adds to the packs' below unless it replaces them.
 * A tag that names a missing required entry or tag is left out, and logged.
 */
public final class TagLoader {
	private static final Logger LOGGER = LoggerFactory.getLogger("TagLoader");

	private TagLoader() {
	}

	/** Reads the registry's tags and binds them to it. */
	public static <T> void loadAndBind(ResourceManager resources, Registry<T> registry) {
		String folder = "tags/" + registry.key().identifier().getPath();
		Map<Identifier, List<JsonElement>> entries = new LinkedHashMap<>();
		for (Map.Entry<Identifier, List<Resource>> file : resources.listResourceStacks(folder, id -> id.getPath().endsWith(".json")).entrySet()) {
			String path = file.getKey().getPath();
			Identifier tag = Identifier.fromNamespaceAndPath(file.getKey().getNamespace(), path.substring(folder.length() + 1, path.length() - 5));
			List<JsonElement> values = new ArrayList<>();
			for (Resource resource : file.getValue()) {
				try (Reader reader = resource.openAsReader()) {
					JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
					if (json.has("replace") && json.get("replace").getAsBoolean()) {
						values.clear();
					}
					json.getAsJsonArray("values").forEach(values::add);
				} catch (Exception e) {
					LOGGER.error("Couldn't read tag {} from {}: {}", tag, resource.sourcePackId(), e.toString());
				}
			}
			entries.put(tag, values);
		}
		Map<Identifier, Set<T>> resolved = new HashMap<>();
		Map<TagKey<T>, Set<T>> tags = new HashMap<>();
		for (Identifier tag : entries.keySet()) {
			Set<T> values = resolve(tag, entries, registry, resolved, new LinkedHashSet<>());
			if (values != null) {
				tags.put(TagKey.create(registry.key(), tag), values);
			}
		}
		registry.bindTags(tags);
	}

	private static <T> Set<T> resolve(Identifier tag, Map<Identifier, List<JsonElement>> entries, Registry<T> registry,
			Map<Identifier, Set<T>> resolved, Set<Identifier> visiting) {
		if (resolved.containsKey(tag)) {
			return resolved.get(tag);
		}
		if (!entries.containsKey(tag) || !visiting.add(tag)) {
			return null;
		}
		Set<T> values = new LinkedHashSet<>();
		for (JsonElement entry : entries.get(tag)) {
			String id = entry.isJsonObject() ? entry.getAsJsonObject().get("id").getAsString() : entry.getAsString();
			boolean required = !entry.isJsonObject() || !entry.getAsJsonObject().has("required")
				|| entry.getAsJsonObject().get("required").getAsBoolean();
			Set<T> found;
			if (id.startsWith("#")) {
				Identifier other = Identifier.tryParse(id.substring(1));
				found = other == null ? null : resolve(other, entries, registry, resolved, visiting);
			} else {
				Identifier other = Identifier.tryParse(id);
				T value = other == null ? null : registry.getValue(other);
				found = value == null ? null : Set.of(value);
			}
			if (found != null) {
				values.addAll(found);
			} else if (required) {
				LOGGER.error("Tag {} of {} left out: it names {}, which is missing", tag, registry.key().identifier(), id);
				visiting.remove(tag);
				resolved.put(tag, null);
				return null;
			}
		}
		visiting.remove(tag);
		resolved.put(tag, values);
		return values;
	}
}
