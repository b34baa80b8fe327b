// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackType;

/** The files of a list of packs, the last pack on top. */
public class MultiPackResourceManager implements CloseableResourceManager {
	private final PackType type;
	private final List<PackResources> packs;

	public MultiPackResourceManager(PackType type, List<PackResources> packs) {
		this.type = type;
		this.packs = List.copyOf(packs);
	}

	@Override
	public Optional<Resource> getResource(Identifier id) {
		List<Resource> stack = getResourceStack(id);
		return stack.isEmpty() ? Optional.empty() : Optional.of(stack.getLast());
	}

	@Override
	public List<Resource> getResourceStack(Identifier id) {
		List<Resource> stack = new ArrayList<>();
		for (PackResources pack : packs) {
			Path file = pack.root().resolve(type.getDirectory()).resolve(id.getNamespace()).resolve(id.getPath());
			if (Files.isRegularFile(file)) {
				stack.add(new Resource(pack, file));
			}
		}
		return stack;
	}

	@Override
	public Map<Identifier, Resource> listResources(String folder, Predicate<Identifier> filter) {
		Map<Identifier, Resource> out = new TreeMap<>();
		listResourceStacks(folder, filter).forEach((id, stack) -> out.put(id, stack.getLast()));
		return out;
	}

	@Override
	public Map<Identifier, List<Resource>> listResourceStacks(String folder, Predicate<Identifier> filter) {
		Map<Identifier, List<Resource>> out = new TreeMap<>();
		for (PackResources pack : packs) {
			Path data = pack.root().resolve(type.getDirectory());
			if (!Files.isDirectory(data)) {
				continue;
			}
			try (Stream<Path> namespaces = Files.list(data)) {
				for (Path namespace : namespaces.filter(Files::isDirectory).toList()) {
					String ns = namespace.getFileName().toString().replace("/", "");
					Path base = namespace.resolve(folder);
					if (!Identifier.isValidNamespace(ns) || !Files.isDirectory(base)) {
						continue;
					}
					try (Stream<Path> files = Files.walk(base)) {
						for (Path file : files.filter(Files::isRegularFile).sorted().toList()) {
							String path = namespace.relativize(file).toString().replace('\\', '/');
							if (!Identifier.isValidPath(path)) {
								continue;
							}
							Identifier id = Identifier.fromNamespaceAndPath(ns, path);
							if (filter.test(id)) {
								out.computeIfAbsent(id, i -> new ArrayList<>()).add(new Resource(pack, file));
							}
						}
					}
				}
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		return out;
	}

	@Override
	public Stream<PackResources> listPacks() {
		return packs.stream();
	}

	/**
	 * Closes nothing in this stub; Minecraft's MultiPackResourceManager closes each of its packs
	 * when it is closed.
	 */
	@Override
	public void close() {
	}
}
