/*
 * Asks what to do when leaving the book editor with unsaved changes: save and close, finish
 * without saving, or go back to writing. Two flags record how the screen was left, so that
 * removed() autosaves the draft only when the player left by some other route.
 */
package scribe.client.screen;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** «Сохранить, выбросить, продолжить» при выходе из редактора с несохранёнными правками. */
public class UnsavedChangesScreen extends Screen {

	private final BookEditorScreen editor;
	/**
	 * Set by onClose before switching back, so removed() treats the exit as a return to the editor
	 * rather than an abandonment.
	 */
	private boolean leavingToEditor;
	/**
	 * Set by the save and discard buttons before they hand control to the editor, so removed()
	 * does not autosave on top of that choice.
	 */
	private boolean decided;

	public UnsavedChangesScreen(BookEditorScreen editor) {
		super(Component.translatable("scribe.unsaved.title"));
		this.editor = editor;
	}

	@Override
	protected void init() {
		int center = this.width / 2;
		int y = this.height / 2 + 4;
		this.addRenderableWidget(Button.builder(Component.translatable("scribe.unsaved.save"), button -> {
				this.decided = true;
				this.editor.saveAndClose();
			})
			.bounds(center - 154, y, 100, 20)
			.build());
		this.addRenderableWidget(Button.builder(Component.translatable("scribe.unsaved.discard"), button -> {
				this.decided = true;
				this.editor.finishWithoutSaving();
			})
			.bounds(center - 50, y, 100, 20)
			.build());
		// Keep writing goes through onClose, so this button and the Escape key share one path back
		// to the editor.
		this.addRenderableWidget(Button.builder(Component.translatable("scribe.unsaved.keep_writing"), button -> this.onClose())
			.bounds(center + 54, y, 100, 20)
			.build());
	}

	@Override
	public void onClose() {
		// Must be set before setScreen, because replacing this screen calls removed(), which reads
		// the flag.
		this.leavingToEditor = true;
		this.minecraft.gui.setScreen(this.editor);
	}

	@Override
	public void removed() {
		super.removed();
		// Ушли с экрана, ничего не выбрав и не вернувшись в редактор, — сохраняем черновик.
		if (!this.leavingToEditor && !this.decided) {
			this.editor.autosaveFromChild();
		}
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		super.extractRenderState(graphics, mouseX, mouseY, partialTick);
		graphics.centeredText(this.font, this.title, this.width / 2, this.height / 2 - 28, 0xFFFFFFFF);
		graphics.centeredText(this.font, Component.translatable("scribe.unsaved.message"), this.width / 2,
			this.height / 2 - 14, 0xFFA0A0A0);
	}

	@Override
	public boolean isInGameUi() {
		return true;
	}
}
