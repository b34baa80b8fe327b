// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.world.item;

import net.minecraft.util.StringRepresentable;

import org.jspecify.annotations.Nullable;

/** The sixteen dye colors, with the color each tints textures in. */
public enum DyeColor implements StringRepresentable {
	WHITE("white", 0xF9FFFE), ORANGE("orange", 0xF9801D), MAGENTA("magenta", 0xC74EBD), LIGHT_BLUE("light_blue", 0x3AB3DA),
	YELLOW("yellow", 0xFED83D), LIME("lime", 0x80C71F), PINK("pink", 0xF38BAA), GRAY("gray", 0x474F52),
	LIGHT_GRAY("light_gray", 0x9D9D97), CYAN("cyan", 0x169C9C), PURPLE("purple", 0x8932B8), BLUE("blue", 0x3C44AA),
	BROWN("brown", 0x835432), GREEN("green", 0x5E7C16), RED("red", 0xB02E26), BLACK("black", 0x1D1D21);

	public static final com.mojang.serialization.Codec<DyeColor> CODEC = StringRepresentable.fromEnum(DyeColor::values);
	/**
	 * An id outside the sixteen throws here, while the game's stream codec maps it to white, as
	 * byId does.
	 */
	public static final net.minecraft.network.codec.StreamCodec<io.netty.buffer.ByteBuf, DyeColor> STREAM_CODEC = net.minecraft.network.codec.ByteBufCodecs.idMapper(i -> values()[i], DyeColor::getId);

	private final String name;
	private final int textureDiffuseColor;

	DyeColor(String name, int color) {
		this.name = name;
		this.textureDiffuseColor = 0xFF000000 | color;
	}

	public static DyeColor byId(int id) {
		DyeColor[] values = values();
		return id >= 0 && id < values.length ? values[id] : WHITE;
	}

	public int getId() {
		return ordinal();
	}

	public String getName() {
		return name;
	}

	@Override
	public String getSerializedName() {
		return name;
	}

	/** The colour of sign text written in this dye. */
	public int getTextColor() {
		return switch (this) {
			case WHITE -> 0xFFFFFF;
			case ORANGE -> 0xFF681F;
			case MAGENTA -> 0xFF00FF;
			case LIGHT_BLUE -> 0x9AC0CD;
			case YELLOW -> 0xFFFF00;
			case LIME -> 0xBFFF00;
			case PINK -> 0xFF69B4;
			case GRAY -> 0x808080;
			case LIGHT_GRAY -> 0xD3D3D3;
			case CYAN -> 0x00FFFF;
			case PURPLE -> 0xA020F0;
			case BLUE -> 0x0000FF;
			case BROWN -> 0x8B4513;
			case GREEN -> 0x00FF00;
			case RED -> 0xFF0000;
			case BLACK -> 0x000000;
		};
	}

	public int getTextureDiffuseColor() {
		return textureDiffuseColor;
	}

	public static @Nullable DyeColor byName(String name, @Nullable DyeColor fallback) {
		for (DyeColor color : values()) {
			if (color.name.equals(name)) {
				return color;
			}
		}
		return fallback;
	}
}
