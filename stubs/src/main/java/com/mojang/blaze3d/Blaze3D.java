// Stand-in for Minecraft (com.mojang.blaze3d), so that the mod builds and runs here.
package com.mojang.blaze3d;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Consumer;

/** The platform: here, opening a folder in the system's file manager, which the host does by saying so. */
public final class Blaze3D {
	private static Consumer<Path> opener = path -> {
	};

	private Blaze3D() {
	}

	public static void openPath(Path path) throws IOException {
		if (!Files.exists(path)) {
			throw new IOException("No such file: " + path);
		}
		opener.accept(path);
	}

	/** What the host does to open a path. */
	public static void setOpener(Consumer<Path> open) {
		opener = open;
	}
}
