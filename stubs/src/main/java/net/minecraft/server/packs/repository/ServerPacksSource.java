// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.server.packs.repository;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import com.google.gson.JsonParser;

import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PathPackResources;
import net.minecraft.server.packs.PackType;

/**
 * The enabled packs, bottom first: the game's and the mods' own (every class-path root that holds data/ or
 * assets/; a mod's is named by its fabric.mod.json, the game's "vanilla"), then for server data each folder of
 * the world's datapacks/ that holds a pack.mcmeta ("file/<name>").
 */
public final class ServerPacksSource {
	private ServerPacksSource() {
	}

	public static List<PackResources> packs(PackType type, Path datapacks) {
		List<PackResources> packs = new ArrayList<>();
		try {
			for (URL url : Collections.list(ServerPacksSource.class.getClassLoader().getResources(type.getDirectory()))) {
				Path root = rootOf(url);
				packs.add(new PathPackResources(idOf(root), root, true));
			}
			packs.sort(Comparator.comparing(pack -> !pack.packId().equals("vanilla")));
			if (type == PackType.SERVER_DATA && Files.isDirectory(datapacks)) {
				try (Stream<Path> folders = Files.list(datapacks)) {
					folders.filter(folder -> Files.isRegularFile(folder.resolve("pack.mcmeta"))).sorted()
						.forEach(folder -> packs.add(new PathPackResources("file/" + folder.getFileName(), folder, false)));
				}
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return packs;
	}

	private static Path rootOf(URL url) throws IOException {
		try {
			URI uri = url.toURI();
			if (uri.getScheme().equals("jar")) {
				try {
					FileSystems.newFileSystem(uri, Map.of());
				} catch (FileSystemAlreadyExistsException e) {
					// opened by an earlier reload
				}
			}
			return Path.of(uri).getParent();
		} catch (URISyntaxException e) {
			throw new IOException(e);
		}
	}

	private static String idOf(Path root) throws IOException {
		Path mod = root.resolve("fabric.mod.json");
		if (!Files.isRegularFile(mod)) {
			return "vanilla";
		}
		try (Reader reader = new InputStreamReader(Files.newInputStream(mod), StandardCharsets.UTF_8)) {
			return JsonParser.parseReader(reader).getAsJsonObject().get("id").getAsString();
		}
	}

	/**
	 * The mods' built-in resource packs that are on (Fabric's DEFAULT_ENABLED and ALWAYS_ENABLED), each from the folder
	 * resourcepacks/<path> of the mod on the class path, named by its id.
	 */
	public static List<PackResources> builtinPacks() {
		List<PackResources> packs = new ArrayList<>();
		try {
			for (Map.Entry<net.minecraft.resources.Identifier, net.fabricmc.fabric.api.resource.v1.pack.PackActivationType> pack
					: net.fabricmc.fabric.api.resource.v1.ResourceLoader.builtinPacks().entrySet()) {
				URL mcmeta = ServerPacksSource.class.getClassLoader().getResource("resourcepacks/" + pack.getKey().getPath() + "/pack.mcmeta");
				if (mcmeta != null && pack.getValue() != net.fabricmc.fabric.api.resource.v1.pack.PackActivationType.NORMAL) {
					packs.add(new PathPackResources(pack.getKey().toString(), rootOf(mcmeta), true));
				}
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return packs;
	}
}
