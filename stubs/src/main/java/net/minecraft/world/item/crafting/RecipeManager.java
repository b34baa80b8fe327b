// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.world.item.crafting;

import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.level.Level;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The recipes of the last data load, from data/<ns>/recipe/<path>.json: {"type": "<serializer id>", ...}, read by
 * the serializer registered under that id. A recipe that does not read is logged and left out.
 */
public final class RecipeManager {
	private static final Logger LOGGER = LoggerFactory.getLogger("RecipeManager");
	private static final String FOLDER = "recipe";
	public static final RecipeManager EMPTY = new RecipeManager(List.of());

	static {
		// The game's own recipe types.
		net.minecraft.core.Registry.register(BuiltInRegistries.RECIPE_SERIALIZER, Identifier.withDefaultNamespace("crafting_shapeless"), ShapelessRecipe.SERIALIZER);
		// Only these two serializers are registered here, while the game registers every vanilla
		// recipe type, such as shaped and smelting recipes. A file of any other type fails the
		// serializer lookup in load and is logged and skipped, unless its serializer was
		// registered elsewhere.
		net.minecraft.core.Registry.register(BuiltInRegistries.RECIPE_SERIALIZER, Identifier.withDefaultNamespace("crafting_dye"), DyeRecipe.SERIALIZER);
	}

	private final List<RecipeHolder<?>> recipes;

	private RecipeManager(List<RecipeHolder<?>> recipes) {
		this.recipes = recipes;
	}

	public static RecipeManager load(ResourceManager resources) {
		List<RecipeHolder<?>> recipes = new ArrayList<>();
		for (Map.Entry<Identifier, Resource> file : resources.listResources(FOLDER, id -> id.getPath().endsWith(".json")).entrySet()) {
			String path = file.getKey().getPath();
			Identifier id = Identifier.fromNamespaceAndPath(file.getKey().getNamespace(), path.substring(FOLDER.length() + 1, path.length() - 5));
			try (Reader reader = file.getValue().openAsReader()) {
				JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
				Identifier type = Identifier.parse(json.get("type").getAsString());
				RecipeSerializer<?> serializer = BuiltInRegistries.RECIPE_SERIALIZER.getValue(type);
				if (serializer == null) {
					throw new IllegalArgumentException("Unknown recipe type " + type);
				}
				Recipe<?> recipe = serializer.codec().codec().parse(JsonOps.INSTANCE, json).getOrThrow(IllegalArgumentException::new);
				recipes.add(new RecipeHolder<>(ResourceKey.create(Registries.RECIPE, id), recipe));
			} catch (Exception e) {
				LOGGER.error("Couldn't load recipe {}: {}", id, e.toString());
			}
		}
		return new RecipeManager(List.copyOf(recipes));
	}

	/** The first recipe of the type that matches the input. */
	@SuppressWarnings("unchecked")
	public <I extends RecipeInput, T extends Recipe<I>> Optional<RecipeHolder<T>> getRecipeFor(RecipeType<T> type, I input, Level level) {
		for (RecipeHolder<?> holder : recipes) {
			if (holder.value().getType() == type && ((T) holder.value()).matches(input, level)) {
				return Optional.of((RecipeHolder<T>) holder);
			}
		}
		return Optional.empty();
	}

	/** Every loaded recipe. */
	public List<RecipeHolder<?>> getRecipes() {
		return recipes;
	}
}
