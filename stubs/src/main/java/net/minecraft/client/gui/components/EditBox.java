// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.narration.NarratedElementType;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;

import org.jspecify.annotations.Nullable;

/** A one-line text field: typed text goes in at its end, Backspace takes the last character. */
public class EditBox extends AbstractWidget {
	private final Font font;
	private String value = "";
	private int maxLength = 32;
	private @Nullable Consumer<String> responder;
	private @Nullable Component hint;

	public EditBox(Font font, int x, int y, int width, int height, Component message) {
		super(x, y, width, height, message);
		this.font = font;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value.length() > maxLength ? value.substring(0, maxLength) : value;
		if (responder != null) {
			responder.accept(this.value);
		}
	}

	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
		if (value.length() > maxLength) {
			setValue(value.substring(0, maxLength));
		}
	}

	public void setResponder(@Nullable Consumer<String> responder) {
		this.responder = responder;
	}

	public void setHint(@Nullable Component hint) {
		this.hint = hint;
	}

	@Override
	public boolean capturesInput() {
		return isActive() && isFocused();
	}

	@Override
	public boolean charTyped(CharacterEvent event) {
		if (!capturesInput() || !event.isAllowedChatCharacter() || value.length() >= maxLength) {
			return false;
		}
		// Typed text always goes on the end in this stub, while Minecraft's EditBox inserts it at
		// the caret and replaces any selection.
		setValue(value + event.codepointAsString());
		return true;
	}

	@Override
	public boolean keyPressed(KeyEvent event) {
		if (!capturesInput()) {
			return false;
		}
		if (event.input() == 42 && !value.isEmpty()) {
			setValue(value.substring(0, value.offsetByCodePoints(value.length(), -1)));
			return true;
		}
		if (event.isPaste()) {
			String pasted = Minecraft.getInstance().keyboardHandler.getClipboard();
			// The clipboard text is appended at the end here, not put in place of the selection at
			// the caret.
			setValue(value + pasted.substring(0, Math.min(pasted.length(), maxLength - value.length())));
			return true;
		}
		return false;
	}

	@Override
	protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		if (value.isEmpty() && hint != null) {
			graphics.text(font, hint, getX() + 4, getY() + (getHeight() - 8) / 2, 0xFF707070, true);
		} else {
			// This stub draws no caret or selection and does not scroll the text.
			graphics.text(font, value, getX() + 4, getY() + (getHeight() - 8) / 2, 0xFFE0E0E0, true);
		}
	}

	@Override
	protected void updateWidgetNarration(NarrationElementOutput output) {
		output.add(NarratedElementType.TITLE, Component.translatable("gui.narrate.editBox", getMessage(), value));
	}
}
