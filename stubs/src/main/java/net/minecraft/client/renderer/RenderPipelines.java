// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.client.renderer;

import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import net.minecraft.resources.Identifier;

/** The game's render pipelines. */
public final class RenderPipelines {
	/**
	 * Each pipeline here holds only its name; a pipeline in Minecraft also carries its shaders,
	 * vertex format and blending.
	 */
	public static final RenderPipeline GUI_TEXTURED = new RenderPipeline(Identifier.withDefaultNamespace("pipeline/gui_textured"));

	public static final RenderPipeline ITEM_CUTOUT_GLINT = new RenderPipeline(Identifier.withDefaultNamespace("pipeline/item_cutout_glint"));
	public static final RenderPipeline ITEM_CUTOUT_GLINT_SPECIAL = new RenderPipeline(Identifier.withDefaultNamespace("pipeline/item_cutout_glint_special"));
	public static final RenderPipeline ITEM_TRANSLUCENT_GLINT = new RenderPipeline(Identifier.withDefaultNamespace("pipeline/item_translucent_glint"));
	public static final RenderPipeline ITEM_TRANSLUCENT_GLINT_SPECIAL = new RenderPipeline(Identifier.withDefaultNamespace("pipeline/item_translucent_glint_special"));
	public static final net.minecraft.client.renderer.oit.OitPipelineSet OIT_ITEM_GLINT = new net.minecraft.client.renderer.oit.OitPipelineSet("item_glint");
	public static final net.minecraft.client.renderer.oit.OitPipelineSet OIT_ITEM_GLINT_SPECIAL = new net.minecraft.client.renderer.oit.OitPipelineSet("item_glint_special");

	private RenderPipelines() {
	}
}
