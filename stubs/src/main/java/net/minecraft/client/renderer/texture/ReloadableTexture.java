// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.client.renderer.texture;

import java.io.IOException;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManager;

/** A texture loaded again on each resource reload. */
public abstract class ReloadableTexture {
	private final Identifier resourceId;

	protected ReloadableTexture(Identifier resourceId) {
		this.resourceId = resourceId;
	}

	public Identifier resourceId() {
		return resourceId;
	}

	public abstract TextureContents loadContents(ResourceManager resources) throws IOException;
}
