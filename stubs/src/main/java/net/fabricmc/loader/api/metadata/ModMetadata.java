// Stand-in for Fabric Loader (net.fabricmc.loader / net.fabricmc.api), so that the mod builds and runs here.
package net.fabricmc.loader.api.metadata;

/** What a mod's fabric.mod.json says of it. */
public interface ModMetadata {
	String getId();

	String getName();
}
