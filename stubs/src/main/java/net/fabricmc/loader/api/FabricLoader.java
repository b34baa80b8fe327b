// Stand-in for Fabric Loader (net.fabricmc.loader / net.fabricmc.api), so that the mod builds and runs here.
package net.fabricmc.loader.api;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.fabricmc.loader.api.metadata.ModMetadata;

/** The loader: where the game runs. The host sets the game folder before it starts the mods. */
public final class FabricLoader {
	private static final FabricLoader INSTANCE = new FabricLoader();
	private Path gameDir = Path.of("run");

	private FabricLoader() {
	}

	public static FabricLoader getInstance() {
		return INSTANCE;
	}

	/** Set by the host. */
	public void setGameDir(Path gameDir) {
		this.gameDir = gameDir;
	}

	public Path getGameDir() {
		return gameDir;
	}

	public Path getConfigDir() {
		return gameDir.resolve("config");
	}

	private Map<String, ModContainer> mods;

	/** The mods: each fabric.mod.json on the class path, read once. */
	private synchronized Map<String, ModContainer> mods() {
		if (mods == null) {
			mods = new LinkedHashMap<>();
			try {
				for (URL url : Collections.list(FabricLoader.class.getClassLoader().getResources("fabric.mod.json"))) {
					try (Reader in = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
						JsonObject json = JsonParser.parseReader(in).getAsJsonObject();
						String id = json.get("id").getAsString();
						String name = json.has("name") ? json.get("name").getAsString() : id;
						ModMetadata metadata = new ModMetadata() {
							@Override
							public String getId() {
								return id;
							}

							@Override
							public String getName() {
								return name;
							}
						};
						mods.put(id, () -> metadata);
					}
				}
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		return mods;
	}

	public boolean isModLoaded(String id) {
		return mods().containsKey(id);
	}

	public Optional<ModContainer> getModContainer(String id) {
		return Optional.ofNullable(mods().get(id));
	}
}
