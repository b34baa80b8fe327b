// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.server.packs.resources;

/** A resource manager that holds its packs open until it is closed. */
public interface CloseableResourceManager extends ResourceManager, AutoCloseable {
	@Override
	void close();
}
