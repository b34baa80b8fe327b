// Stand-in for the Fabric API (net.fabricmc.fabric.api), so that the mod builds and runs here.
package net.fabricmc.fabric.api.client.rendering.v1;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.render.pip.PictureInPictureRenderer;

/** Renderers of pictures drawn into the interface. */
public final class PictureInPictureRendererRegistry {
	private static final List<Factory> FACTORIES = new ArrayList<>();

	private PictureInPictureRendererRegistry() {
	}

	public static void register(Factory factory) {
		FACTORIES.add(factory);
	}

	@FunctionalInterface
	public interface Factory {
		PictureInPictureRenderer<?> create(Object context);
	}
}
