// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.client.resources.model.sprite;

import java.util.function.Function;

import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.resources.Identifier;

/** A sprite by its atlas and name. */
public record SpriteId(Identifier atlasLocation, Identifier texture) {
	public RenderType renderType(Function<Identifier, RenderType> type) {
		return type.apply(atlasLocation);
	}
}
