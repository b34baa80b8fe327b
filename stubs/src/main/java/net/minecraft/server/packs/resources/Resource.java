// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.server.packs.resources;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.server.packs.PackResources;

/** One file of one pack. */
public final class Resource {
	private final PackResources source;
	private final Path file;

	public Resource(PackResources source, Path file) {
		this.source = source;
		this.file = file;
	}

	public PackResources source() {
		return source;
	}

	public String sourcePackId() {
		return source.packId();
	}

	public InputStream open() throws IOException {
		return Files.newInputStream(file);
	}

	public BufferedReader openAsReader() throws IOException {
		return Files.newBufferedReader(file, StandardCharsets.UTF_8);
	}
}
