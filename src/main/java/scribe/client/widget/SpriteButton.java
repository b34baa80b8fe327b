package scribe.client.widget;

import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.InputWithModifiers;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvents;

import scribe.Scribe;

/**
 * A button drawn from sprites: a normal, highlighted, and disabled frame stretched over the
 * button bounds, optionally tinted. It can play the book's page-turn sound instead of the
 * click, and can be told not to take focus after a click.
 */
public class SpriteButton extends AbstractButton {
	private final Identifier normal;
	private final Identifier highlighted;
	private final Identifier disabled;
	private Consumer<InputWithModifiers> action;
	private boolean selected;
	/**
	 * Opaque white leaves the sprite colors unchanged.
	 */
	private int tint = 0xFFFFFFFF;
	private boolean pageSound;
	private boolean keepsFocus = true;

	public SpriteButton(int x, int y, int width, int height, String sprite, Component tooltip, Consumer<InputWithModifiers> action) {
		super(x, y, width, height, tooltip);
		this.normal = Scribe.id(sprite);
		// All three sprites must exist. For example, "next" also needs "next_highlighted" and
		// "next_disabled".
		this.highlighted = Scribe.id(sprite + "_highlighted");
		this.disabled = Scribe.id(sprite + "_disabled");
		this.action = action;
		// The tooltip text also becomes the button message, which the narration reads.
		setTooltip(Tooltip.create(tooltip));
	}

	/** Convenience overload for actions that ignore the input event. */
	public SpriteButton(int x, int y, int width, int height, String sprite, Component tooltip, Runnable action) {
		this(x, y, width, height, sprite, tooltip, input -> action.run());
	}

	/** Keeps the highlighted sprite shown while selected. */
	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	/** Multiplies the sprite by the given ARGB color. */
	public SpriteButton tint(int argb) {
		this.tint = argb;
		return this;
	}

	/**
	 * Plays the book's page-turn sound instead of the standard button click. Such a button
	 * does not take focus after a click.
	 */
	public SpriteButton pageSound() {
		this.pageSound = true;
		return this;
	}

	/** Keeps the button from taking focus after a click. */
	public SpriteButton noFocus() {
		this.keepsFocus = false;
		return this;
	}

	/** Replaces the button's message and tooltip. */
	public void setTooltipText(Component tooltip) {
		// Both are set so the narration and the hover text stay in step.
		setMessage(tooltip);
		setTooltip(Tooltip.create(tooltip));
	}

	@Override
	public void onPress(InputWithModifiers input) {
		action.accept(input);
	}

	@Override
	protected void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		// Disabled wins over hover, focus and selection.
		Identifier sprite = !active ? disabled : isHoveredOrFocused() || selected ? highlighted : normal;
		graphics.blitSprite(RenderPipelines.GUI_TEXTURED, sprite, getX(), getY(), getWidth(), getHeight(), tint);
	}

	@Override
	public boolean shouldTakeFocusAfterInteraction() {
		// Page-turn buttons never take focus.
		return !pageSound && keepsFocus;
	}

	@Override
	public void playDownSound(SoundManager soundManager) {
		if (pageSound) soundManager.play(SimpleSoundInstance.forUI(SoundEvents.BOOK_PAGE_TURN, 1.0F));
		else soundManager.play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK.value(), 1.3F, 0.35F));
	}

	@Override
	protected void updateWidgetNarration(NarrationElementOutput output) {
		defaultButtonNarrationText(output);
	}
}
