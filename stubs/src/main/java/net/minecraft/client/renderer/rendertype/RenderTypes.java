// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.client.renderer.rendertype;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

/** The game's render types. */
public final class RenderTypes {
	private static final Map<String, RenderType> TYPES = new HashMap<>();

	private RenderTypes() {
	}

	private static RenderType named(String name) {
		// Types here hold only a name, one per name; the game's also carry a pipeline and states.
		return TYPES.computeIfAbsent(name, RenderType::new);
	}

	public static RenderType entityCutout(Identifier texture) {
		return named("entity_cutout " + texture);
	}

	public static RenderType linesTranslucent() {
		return named("lines_translucent");
	}

	public static RenderType linesTranslucentNoDepthWrite() {
		return named("lines_translucent_no_depth_write");
	}

	public static RenderType linesDepthBias() {
		return named("lines_depth_bias");
	}

	public static RenderType secondaryBlockOutline() {
		return named("secondary_block_outline");
	}

	public static RenderType patternedShieldGlint() {
		return named("patterned_shield_glint");
	}
}
