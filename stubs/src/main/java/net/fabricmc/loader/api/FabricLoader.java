// Stand-in for Fabric Loader (net.fabricmc.loader / net.fabricmc.api), so that the mod builds and runs here.
package net.fabricmc.loader.api;

import java.nio.file.Path;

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
}
