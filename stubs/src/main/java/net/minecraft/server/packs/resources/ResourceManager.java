// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.server.packs.resources;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackResources;

/**
 * The files of every enabled pack of one kind, the later pack over the earlier. A file's id is its namespace and
 * its path under that namespace's folder: data/scribe/scribe_book/tale.json is scribe:scribe_book/tale.json.
 */
public interface ResourceManager {
	/** The top pack's file. */
	Optional<Resource> getResource(Identifier id);

	default Resource getResourceOrThrow(Identifier id) throws java.io.FileNotFoundException {
		return getResource(id).orElseThrow(() -> new java.io.FileNotFoundException(id.toString()));
	}

	/** Every pack's file of that id, the bottom pack first. */
	List<Resource> getResourceStack(Identifier id);

	/** The top pack's file of each id under the folder whose id passes the filter. */
	Map<Identifier, Resource> listResources(String folder, Predicate<Identifier> filter);

	/** Every pack's files of each id under the folder whose id passes the filter, the bottom pack first. */
	Map<Identifier, List<Resource>> listResourceStacks(String folder, Predicate<Identifier> filter);

	Stream<PackResources> listPacks();
}
