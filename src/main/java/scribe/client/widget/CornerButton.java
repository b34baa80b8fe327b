package scribe.client.widget;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.InputWithModifiers;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

import org.jspecify.annotations.Nullable;

import scribe.Scribe;

/**
 * A small sprite button with a tooltip, drawing a bold question mark instead when it has no
 * sprite.
 */
public class CornerButton extends AbstractButton {
	private final @Nullable Identifier sprite;
	private final Runnable action;

	/** @param sprite a sprite path resolved through {@code Scribe.id}, or null to draw the letter fallback. */
	public CornerButton(int x, int y, @Nullable String sprite,
						Component tooltip, Runnable action) {
		// The box sits one pixel up and left of the given point and is 15 by 14, so it covers the
		// 13 by 12 sprite plus its shadow drawn one pixel down and right.
		super(x - 1, y - 1, 15, 14, tooltip);
		// A null path stays null, and rendering then draws the letter instead of a sprite.
		this.sprite = sprite == null ? null : Scribe.id(sprite);
		this.action = action;
		setTooltip(Tooltip.create(tooltip));
	}

	@Override
	public void onPress(InputWithModifiers input) {
		this.action.run();
	}

	@Override
	protected void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		boolean hot = this.isHoveredOrFocused();
		int x = this.getX(), y = this.getY();
		// A translucent white wash over the whole box, drawn before the glyph so the glyph stays
		// on top.
		if (hot) graphics.fill(this.getX(), this.getY(),
				this.getX() + this.getWidth(), this.getY() + this.getHeight(), 0x60FFFFFF);
		int color = hot ? 0xFFFFFFFF : 0xFFE0E0E0;
		if (this.sprite == null) {
			// The § code makes the question mark bold.
			graphics.text(Minecraft.getInstance().font, "§l?", x + 4, y + 2, color, true);
		} else {
			// Dark shadow first, then the light sprite over it.
			graphics.blitSprite(RenderPipelines.GUI_TEXTURED, this.sprite,
					x + 1, y + 1, 13, 12, 0xFF3F3F3F);
			graphics.blitSprite(RenderPipelines.GUI_TEXTURED, this.sprite,
					x, y, 13, 12, color);
		}
	}

	@Override
	protected void updateWidgetNarration(NarrationElementOutput output) {
		this.defaultButtonNarrationText(output);
	}
}
