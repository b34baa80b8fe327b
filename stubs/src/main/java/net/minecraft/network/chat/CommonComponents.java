// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.network.chat;

/** Texts the game uses everywhere. */
public final class CommonComponents {
	public static final Component GUI_DONE = Component.translatable("gui.done");
	public static final Component GUI_CANCEL = Component.translatable("gui.cancel");
	public static final Component GUI_BACK = Component.translatable("gui.back");
	public static final Component OPTION_ON = Component.translatable("options.on");
	public static final Component OPTION_OFF = Component.translatable("options.off");
	public static final Component SPACE = Component.literal(" ");

	private CommonComponents() {
	}

	public static MutableComponent space() {
		return Component.literal(" ");
	}
}
