// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.commands;

/** What commands may look up while they are built (the stand-in's registries are global). */
public interface CommandBuildContext {
}
