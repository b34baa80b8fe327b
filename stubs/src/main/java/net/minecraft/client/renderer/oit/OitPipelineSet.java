// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.client.renderer.oit;

/** The pipelines of order-independent transparency for one render type. */
public record OitPipelineSet(String name) {
}
