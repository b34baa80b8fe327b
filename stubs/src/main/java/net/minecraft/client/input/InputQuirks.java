// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.client.input;

/** Platform quirks of the input: here the stand-in runs as on Windows and Linux. */
public final class InputQuirks {
	public static final boolean REPLACE_CTRL_KEY_WITH_CMD_KEY = false;

	private InputQuirks() {
	}
}
