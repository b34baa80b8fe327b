// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.font.TextFieldHelper;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ServerboundSignUpdatePacket;
import net.minecraft.world.level.block.entity.SignBlockEntity;

import org.jspecify.annotations.Nullable;

/**
 * The screen that edits the text of a sign: four lines, one edited at a time (Up and Down, or Enter, move between
 * them), each no wider than the sign allows. Done, or closing the screen, sends the lines to the server.
 */
public abstract class AbstractSignEditScreen extends Screen {
	protected final SignBlockEntity sign;
	private final boolean isFrontText;
	private final String[] messages;
	private int line;
	private @Nullable TextFieldHelper signField;

	protected AbstractSignEditScreen(SignBlockEntity sign, boolean isFrontText, boolean filtered, Component title) {
		super(title);
		this.sign = sign;
		this.isFrontText = isFrontText;
		// The filtered argument is ignored here, and each line is read as its raw text. Minecraft
		// reads each line's filtered or unfiltered message, as that argument picks.
		this.messages = sign.getText(isFrontText).stream().map(text -> text.raw()).toArray(String[]::new);
	}

	@Override
	protected void init() {
		addRenderableWidget(Button.builder(CommonComponents.GUI_DONE, button -> onDone()).bounds(width / 2 - 100, height / 4 + 144, 200, 20).build());
		signField = new TextFieldHelper(() -> messages[line], this::setMessage, TextFieldHelper.createClipboardGetter(minecraft),
			TextFieldHelper.createClipboardSetter(minecraft), text -> minecraft.font.width(text) <= sign.getMaxTextLineWidth());
	}

	@Override
	public boolean keyPressed(KeyEvent event) {
		if (event.isUp()) {
			line = line - 1 & 3;
			signField.setCursorToEnd();
			return true;
		}
		if (event.isDown() || event.isConfirmation()) {
			line = line + 1 & 3;
			signField.setCursorToEnd();
			return true;
		}
		return signField.keyPressed(event) || super.keyPressed(event);
	}

	@Override
	public boolean charTyped(CharacterEvent event) {
		signField.charTyped(event);
		return true;
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		super.extractRenderState(graphics, mouseX, mouseY, partialTick);
		graphics.centeredText(font, title, width / 2, 40, 0xFFFFFFFF);
		for (int i = 0; i < messages.length; i++) {
			graphics.centeredText(font, (i == line ? "> " : "") + messages[i], width / 2, 90 + i * sign.getTextLineHeight(), 0xFF000000);
		}
	}

	private void setMessage(String message) {
		messages[line] = message;
	}

	@Override
	public void removed() {
		ClientPacketListener connection = minecraft.getConnection();
		if (connection != null) {
			connection.send(new ServerboundSignUpdatePacket(sign.getBlockPos(), isFrontText, messages.clone()));
		}
	}

	@Override
	public boolean isPauseScreen() {
		return false;
	}

	/**
	 * Only Done and the usual closing paths close this screen here. Minecraft's sign screen also
	 * checks on each tick, and closes itself once the sign is removed or the player is too far
	 * away to edit it.
	 */
	private void onDone() {
		minecraft.gui.setScreen(null);
	}
}
