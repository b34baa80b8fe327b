/*
 * Edits the bookmark of one page: a title with a trash icon, a grid of 16 dye swatches in rows of
 * 8, and a name field. Picking a swatch or editing the name writes the bookmark to marks at once.
 * The trash icon removes it and closes the popup, and a confirm key stores it if still absent and
 * then closes. The exists flag tracks whether the page currently has a stored bookmark, and it
 * gates the trash icon and the selected-swatch frame. onClosed unfocuses the field and calls
 * marks.done().
 */
package scribe.client.screen.popup;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.DyeColor;

import scribe.Scribe;
import scribe.client.memory.BookmarkStore;
import scribe.client.screen.BookStyle;
import scribe.client.widget.InlineField;

public class BookmarkPopup extends Popup {

	/** Шаг сетки цветных образцов. */
	private static final int SWATCH_STEP = 12;

	/**
	 * The second swatch row's frame ends at 41 (18 + 12 + 11), and 4 pixels of gap give a field
	 * top of 45.
	 */
	private static final int FIELD_Y = 41 + 4;

	/** Значок удаления закладки. */
    static final Identifier TRASH = Scribe.id("popup/trash");
    static final Identifier TRASH_HIGHLIGHTED = Scribe.id("popup/trash_highlighted");
    static final int TRASH_WIDTH = 8;
    static final int TRASH_HEIGHT = 7;

	private final BookmarkStore.Marks marks;
	private final int page;
	private final InlineField name = new InlineField(24);
	private DyeColor color;
	/**
	 * Becomes true on any store and false on removal; a page with no bookmark previews a color
	 * without claiming it.
	 */
	private boolean exists;

	public BookmarkPopup(Font font, BookmarkStore.Marks marks, int page) {
		// Ширина от заголовка, чтобы он помещался вместе со значком удаления
		super(font, Math.max(106, font.width(BookmarkPopup.title(page)) + 12 + BookmarkPopup.TRASH_WIDTH + 6), 62);
		this.marks = marks;
		this.page = page;

		// Есть закладка на этой странице — берём её цвет и имя, нет — следующий свободный цвет
		var existing = marks.at(page);
		this.exists = existing.isPresent();
		// For a page with no bookmark, the color from nextColor is only a preview; nothing is
		// stored until a swatch click, a name edit or a confirm.
		this.color = existing.map(BookmarkStore.Bookmark::color).orElseGet(marks::nextColor);
		this.name.setValue(existing.map(BookmarkStore.Bookmark::name).orElse(""));
		this.name.setFocused(false);
		// Каждая правка имени сразу записывается
		this.name.responder(value -> this.store());
	}

	private static Component title(int page) {
		return Component.translatable("scribe.bookmark.title", page + 1);
	}

	/** Записывает закладку с текущим цветом и именем. */
	private void store() {
		// Writes the whole bookmark each time, so a name edit keeps the chosen color and a color
		// pick keeps the typed name.
		this.marks.put(new BookmarkStore.Bookmark(this.page, this.color, this.name.value()));
		this.exists = true;
	}

	private int swatchX(int index) {
		// Eight swatches per row, 12 pixels apart: index 10 is in column 2, at x + 6 + 24 = x +
		// 30.
		return this.x + 6 + index % 8 * SWATCH_STEP;
	}

	private int swatchY(int index) {
		// Index 10 is in row 1, at y + 18 + 12 = y + 30.
		return this.y + 17 + 1 + index / 8 * SWATCH_STEP;
	}

	private boolean inField(double mouseX, double mouseY) {
		return mouseX >= this.x + 5 && mouseX < this.x + this.width - 5
			&& mouseY >= this.y + FIELD_Y && mouseY < this.y + FIELD_Y + 11;
	}

    private int trashX() {
        return x + width - 5 - TRASH_WIDTH;
    }

    private int trashY() {
        return y + 5;
    }

	private boolean inTrash(double mouseX, double mouseY) {
		// The hit area reaches 2 pixels beyond the 8 by 7 icon on every side; with no bookmark
		// there is no icon and no hit.
		return this.exists && mouseX >= this.trashX() - 2 && mouseX < this.trashX() + TRASH_WIDTH + 2
            && mouseY >= this.trashY() - 2 && mouseY < this.trashY() + TRASH_HEIGHT + 2;
	}

	@Override
	public void render(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
		BookStyle.paper(graphics, this.x, this.y, this.width, this.height);
		graphics.text(this.font, BookmarkPopup.title(this.page), this.x + 5, this.y + 5, BookStyle.INK, false);

		// Удалять можно только уже существующую закладку
		if (this.exists) {
            boolean highlighted = this.inTrash(mouseX, mouseY);

            graphics.blitSprite(RenderPipelines.GUI_TEXTURED, highlighted ? TRASH_HIGHLIGHTED : TRASH, this.trashX(),
                this.trashY(), TRASH_WIDTH, TRASH_HEIGHT);
			if (highlighted) {
				graphics.setTooltipForNextFrame(this.font, Component.translatable("scribe.bookmark.remove"),
                    mouseX, mouseY);
			}
		}

		for (int index = 0; index < 16; index++) {
			DyeColor dye = DyeColor.byId(index);
			int swatchX = this.swatchX(index);
			int swatchY = this.swatchY(index);
			// The previewed color of an unmarked page gets no selection frame, so it does not look
			// as if it were already chosen.
			boolean selected = this.exists && dye == this.color;
			// The 12 by 12 hover area includes the 1 pixel frame around the 10 by 10 color square.
			boolean hovered = mouseX >= swatchX - 1 && mouseX < swatchX + 11
				&& mouseY >= swatchY - 1 && mouseY < swatchY + 11;
			// Выбранный или наведённый образец — с тёмной рамкой
			graphics.fill(swatchX - 1, swatchY - 1, swatchX + 11, swatchY + 11,
				selected || hovered ? 0xFF2E1E10 : 0xFF9C8566);
			graphics.fill(swatchX, swatchY, swatchX + 10, swatchY + 10, BookStyle.dye(dye));
			if (selected) {
				graphics.outline(swatchX - 2, swatchY - 2, 14, 14, BookStyle.INK);
			}
			if (hovered) {
				graphics.setTooltipForNextFrame(this.font, Component.translatable("color.minecraft." + dye.getSerializedName()),
                    mouseX, mouseY);
			}
		}

		BookStyle.field(graphics, this.x + 5, this.y + FIELD_Y, this.width - 10, 11);
		this.name.render(graphics, this.font, this.x + 8, this.y + FIELD_Y + 2, this.width - 16,
			BookStyle.INK, Component.translatable("scribe.bookmark.name_hint").getString(), BookStyle.INK_SOFT);
	}

	@Override
	public void mouseClicked(double mouseX, double mouseY, int button) {
		if (this.inTrash(mouseX, mouseY)) {
            // The trash is checked before the swatches, and removal closes the popup straight
            // away.
            this.marks.remove(page);
            this.exists = false;
			this.close();
			return;
		}
		for (int index = 0; index < 16; index++) {
			int swatchX = this.swatchX(index);
			int swatchY = this.swatchY(index);
			if (mouseX >= swatchX - 1 && mouseX < swatchX + 11
				&& mouseY >= swatchY - 1 && mouseY < swatchY + 11) {
				this.color = DyeColor.byId(index);
				// Выбор цвета сразу ставит закладку
				this.store();
				return;
			}
		}
		// Any click that hits neither the trash nor a swatch focuses the name field if it lands
		// inside it, and unfocuses it otherwise.
		this.name.setFocused(this.inField(mouseX, mouseY));
	}

	@Override
	public boolean keyPressed(KeyEvent event) {
		// Подтверждение ставит закладку, если её ещё нет, и закрывает окно
		if (event.isConfirmation()) {
			// Confirming on an unmarked page stores the previewed color with the current name,
			// which may be empty.
			if (!this.exists) {
				this.store();
			}
			this.close();
			return true;
		}
		// Other keys go to the name field, and its result tells the caller whether the key was
		// used.
		return this.name.keyPressed(event);
	}

	@Override
	public void onClosed() {
		this.name.setFocused(false);
		this.marks.done();
	}

	@Override
	public boolean charTyped(CharacterEvent event) {
		// Набор текста без щелчка по полю идёт в поле имени
		if (!this.name.focused()) {
			// Typing without clicking the field first still reaches the name.
			this.name.setFocused(true);
		}
		return this.name.charTyped(event);
	}
}
