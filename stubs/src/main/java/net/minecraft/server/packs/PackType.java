// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.server.packs;

/** What a pack holds: the client's resources (assets/) or the server's data (data/). */
public enum PackType {
	CLIENT_RESOURCES("assets"), SERVER_DATA("data");

	private final String directory;

	PackType(String directory) {
		this.directory = directory;
	}

	public String getDirectory() {
		return directory;
	}
}
