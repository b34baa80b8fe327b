// Stand-in for Fabric Loader (net.fabricmc.loader / net.fabricmc.api), so that the mod builds and runs here.
package net.fabricmc.api;

/** The `main` entry point of a mod. */
public interface ModInitializer {
	void onInitialize();
}
