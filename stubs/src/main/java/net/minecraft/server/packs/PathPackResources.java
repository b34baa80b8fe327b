// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.server.packs;

import java.nio.file.Path;

/** A pack read from a folder or from the root of a jar. */
public record PathPackResources(String packId, Path root, boolean isBuiltin) implements PackResources {
}
