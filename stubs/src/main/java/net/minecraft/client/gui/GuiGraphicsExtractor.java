// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import com.mojang.blaze3d.platform.cursor.CursorType;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.IMEPreeditOverlay;
import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;

import org.joml.Matrix3x2fStack;
import org.jspecify.annotations.Nullable;

/**
 * What a screen draws in one frame. The stand-in draws nothing; it remembers the text drawn, in order, for the
 * host's {@code screen} input, and has the texture manager find each texture and sprite drawn.
 */
public class GuiGraphicsExtractor {
	private final int width;
	private final int height;
	private final List<String> texts = new ArrayList<>();
	private final Matrix3x2fStack pose = new Matrix3x2fStack(16);
	/** What the frame draws besides text (pictures drawn by their own renderers). */
	private final net.minecraft.client.renderer.state.gui.GuiRenderState guiRenderState = new net.minecraft.client.renderer.state.gui.GuiRenderState();

	public GuiGraphicsExtractor(int width, int height) {
		this.width = width;
		this.height = height;
	}

	/** The text drawn so far, one entry a call. */
	public List<String> texts() {
		return texts;
	}

	public int guiWidth() {
		return width;
	}

	public int guiHeight() {
		return height;
	}

	public Matrix3x2fStack pose() {
		return pose;
	}

	/** Starts a new layer over what was drawn before. */
	public void nextStratum() {
	}

	/** The enchanting-table book model, posed and drawn into a box (the stand-in draws nothing). */
	public void book(net.minecraft.client.model.object.book.BookModel model, net.minecraft.resources.Identifier texture, float scale, float open,
			float flip, int x0, int y0, int x1, int y1) {
	}

	public void fill(int x0, int y0, int x1, int y1, int color) {
	}

	public void outline(int x, int y, int width, int height, int color) {
	}

	public void textHighlight(int x0, int y0, int x1, int y1, boolean invert) {
	}

	public void requestCursor(CursorType cursor) {
	}

	public void setPreeditOverlay(IMEPreeditOverlay overlay) {
	}

	/** The characters of a drawn text, in order. */
	static String plain(FormattedCharSequence text) {
		StringBuilder out = new StringBuilder();
		text.accept((index, style, codepoint) -> {
			out.appendCodePoint(codepoint);
			return true;
		});
		return out.toString();
	}

	private void remember(String text) {
		if (!text.isEmpty()) {
			texts.add(text);
		}
	}

	public void text(Font font, @Nullable String text, int x, int y, int color, boolean shadow) {
		if (text != null) {
			remember(text);
		}
	}

	public void text(Font font, @Nullable String text, int x, int y, int color) {
		text(font, text, x, y, color, true);
	}

	public void text(Font font, Component text, int x, int y, int color, boolean shadow) {
		remember(text.getString());
	}

	public void text(Font font, Component text, int x, int y, int color) {
		text(font, text, x, y, color, true);
	}

	public void text(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
		remember(plain(text));
	}

	public void text(Font font, FormattedCharSequence text, int x, int y, int color) {
		text(font, text, x, y, color, true);
	}

	public void centeredText(Font font, String text, int x, int y, int color) {
		text(font, text, x - font.width(text) / 2, y, color, true);
	}

	public void centeredText(Font font, Component text, int x, int y, int color) {
		text(font, text, x - font.width(text) / 2, y, color, true);
	}

	public void centeredText(Font font, FormattedCharSequence text, int x, int y, int color) {
		text(font, text, x - font.width(text) / 2, y, color, true);
	}

	/** Draws the text wrapped to the width; gives back the y below it. */
	public int textWithWordWrap(Font font, FormattedText text, int x, int y, int width, int color, boolean shadow) {
		for (FormattedCharSequence line : font.split(text, width)) {
			text(font, line, x, y, color, shadow);
			y += font.lineHeight;
		}
		return y;
	}

	/** The atlas of the GUI sprites (every pack's textures/gui/sprites/). */
	private static final Identifier GUI_SPRITES = Identifier.withDefaultNamespace("textures/atlas/gui.png");

	public void blitSprite(RenderPipeline pipeline, Identifier sprite, int x, int y, int width, int height) {
		blitSprite(pipeline, sprite, x, y, width, height, -1);
	}

	public void blitSprite(RenderPipeline pipeline, Identifier sprite, int x, int y, int width, int height, int color) {
		Minecraft.getInstance().getTextureManager().findSprite(GUI_SPRITES, sprite);
	}

	public void blitSprite(RenderPipeline pipeline, Identifier sprite, int textureWidth, int textureHeight, int u, int v, int x, int y,
		int width, int height) {
		blitSprite(pipeline, sprite, x, y, width, height, -1);
	}

	public void blitSprite(RenderPipeline pipeline, Identifier sprite, int textureWidth, int textureHeight, int u, int v, int x, int y,
		int width, int height, int color) {
		blitSprite(pipeline, sprite, x, y, width, height, color);
	}

	public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width, int height, int textureWidth,
		int textureHeight) {
		blit(pipeline, texture, x, y, u, v, width, height, textureWidth, textureHeight, -1);
	}

	public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width, int height, int textureWidth,
		int textureHeight, int color) {
		Minecraft.getInstance().getTextureManager().find(texture);
		blits.add(new Blit(texture, color));
	}

	/** A texture drawn in the frame, with the colour it was tinted. */
	public record Blit(Identifier texture, int color) {
	}

	private final List<Blit> blits = new ArrayList<>();

	/** The whole textures drawn so far (the stand-in remembers them; it draws nothing). */
	public List<Blit> blits() {
		return blits;
	}

	public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width, int height, int regionWidth,
		int regionHeight, int textureWidth, int textureHeight) {
		blit(pipeline, texture, x, y, u, v, width, height, regionWidth, regionHeight, textureWidth, textureHeight, -1);
	}

	public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width, int height, int regionWidth,
		int regionHeight, int textureWidth, int textureHeight, int color) {
		Minecraft.getInstance().getTextureManager().find(texture);
	}

	public void setTooltipForNextFrame(Font font, Component text, int x, int y) {
	}

	public void setTooltipForNextFrame(Font font, List<FormattedCharSequence> lines, int x, int y) {
	}

	public void setTooltipForNextFrame(Font font, List<Component> lines, Optional<?> image, int x, int y, @Nullable Identifier background,
		boolean focused) {
	}

	public void setComponentTooltipForNextFrame(Font font, List<Component> lines, int x, int y) {
	}

	/** A collector that draws the text it is given, with hover effects as asked. */
	public ActiveTextCollector textRenderer(HoveredTextEffects effects) {
		return new ActiveTextCollector() {
			@Override
			public void accept(int x, int y, FormattedCharSequence text) {
				GuiGraphicsExtractor.this.remember(plain(text));
			}

			@Override
			public Parameters defaultParameters() {
				return new Parameters(new ScreenRectangle(0, 0, width, height));
			}
		};
	}

	public ActiveTextCollector textRenderer() {
		return textRenderer(HoveredTextEffects.NONE);
	}

	public enum HoveredTextEffects {
		NONE, TOOLTIP_ONLY, TOOLTIP_AND_CURSOR
	}
}
