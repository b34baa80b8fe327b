package scribe.client.screen;

import java.util.List;
import java.util.Objects;
import java.util.Optional;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.WrittenBookContent;

import org.jspecify.annotations.Nullable;

import scribe.RealAuthor;
import scribe.binding.Binding;
import scribe.binding.Bookbinding;
import scribe.binding.CoverDesign;
import scribe.client.BookNet;
import scribe.client.compat.Keys;
import scribe.network.Payloads;
import scribe.server.ServerBooks;

/**
 * The cover designer for a volume already signed.
 *
 * <p>The title, subtitle, pen name and design choices are one {@link SignForm} shared with the
 * sign dialog. What is pending writes no book here — it is sent as one
 * {@link Payloads.CoverDesignerSave}. The save button is disabled while the title is blank.
 */
public class CoverEditScreen extends Screen {
    private final ItemStack book;
    private final int slot;
    private final boolean override;
    private final int cover;
    /** The title, text fields and design choices being edited. */
    private final SignForm form;
    private final CoverSymbols symbols;
    /** What the volume wears when the screen opens, against which changes are measured. */
    private final CoverDesign startDesign;

    private SignLayout layout = SignLayout.of(0, 0);
    private @Nullable Button saveButton;
    /** The cover art drawn as preview, rebuilt only when the pending design changes. */
    private @Nullable CoverView coverArt;
    private @Nullable CoverDesign coverArtDesign;

    public CoverEditScreen(ItemStack book, int slot, String playerName) {
        this(book, slot, playerName, false);
    }

    public CoverEditScreen(ItemStack book, int slot, String playerName, boolean override) {
        super(Component.translatable("scribe.cover_edit.title"));
        // The screen keeps its own copy, so the preview never changes the stack it was given.
        this.book = book.copy();
        this.slot = slot;
        this.override = override;
        this.cover = BookStyle.cover(book);

        SignForm.Features features = SignForm.Features.current();
        this.form = form(this.font, book, playerName, features);
        // This is taken from the form rather than the book, so an untouched form compares equal
        // and the diff sends nothing.
        this.startDesign = this.form.coverDesign();
        // Every title edit re-evaluates whether saving is allowed.
        this.form.title().responder(value -> this.updateButtons());
        this.symbols = new CoverSymbols(this.font, this.form, () -> this.rebuildWidgets());
    }

    /** The form filled in from a written book. */
    public static SignForm form(Font font, ItemStack book, String playerName, SignForm.Features features) {
        WrittenBookContent content = book.get(DataComponents.WRITTEN_BOOK_CONTENT);
        String title = content == null ? "" : content.title().raw();
        String author = content == null ? "" : content.author();
        // Only a pen name differing from the player's own is prefilled.
        String penName = RealAuthor.isPenName(author, playerName) ? author : "";
        // The choices start from the volume's own design and binding.
        CoverChoices choices = CoverChoices.ofSigned(Bookbinding.materialName(Binding.of(book)), CoverDesign.of(book))
                .bound(Binding.of(book), content == null ? 0 : content.generation());
        return new SignForm(font, features, choices, playerName, title, String.join(" ", CoverView.subtitleLines(book)), penName);
    }

    /**
     * What differs between the two designs, as a sign packet body — fields left empty where
     * they are unchanged.
     */
    public static Payloads.SignDetails changedDesign(CoverDesign now, CoverDesign start) {
        // Decoration and look are sent together when either one changes, so the look is never sent
        // without its decoration.
        boolean decoration = !Objects.equals(now.decoration(), start.decoration())
                || !Objects.equals(now.decorationLook(), start.decorationLook());
        // Author and metalwork are filled in only when they differ from the start, as the other
        // fields are.
        String author = now.hidesAuthor() == start.hidesAuthor() ? ""
                : now.hidesAuthor() ? "hidden" : "shown";
        // An empty string means "unchanged", and orEmpty maps a null to that too, so a value is
        // cleared only when it arrives as "none".
        return new Payloads.SignDetails("", List.of(),
                Objects.equals(now.corner(), start.corner()) ? "" : orEmpty(now.corner()),
                decoration ? orEmpty(now.decoration()) : "",
                decoration ? orEmpty(now.decorationLook()) : "",
                Objects.equals(now.spine(), start.spine()) ? "" : orEmpty(now.spine()),
                Objects.equals(now.titleColor(), start.titleColor()) ? "" : orEmpty(now.titleColor()),
                author,
                Objects.equals(now.metalwork(), start.metalwork()) ? "" : orEmpty(now.metalwork()));
    }

    private static String orEmpty(@Nullable String value) {
        return value == null ? "" : value;
    }

    /** Everything the screen holds, as the packet that is sent on save. */
    public static Payloads.CoverDesignerSave saved(int slot, SignForm form, CoverDesign startDesign) {
        Payloads.SignDetails design = changedDesign(form.coverDesign(), startDesign);
        Payloads.SignDetails text = form.details();
        // Only the pen name and subtitle are taken from form.details(). The design fields come
        // from the diff, so unchanged parts are sent empty.
        return new Payloads.CoverDesignerSave(slot, form.title().value(), new Payloads.SignDetails(
                text.penName(), text.subtitle(),
                design.corner(), design.decoration(), design.decorationLook(),
                design.spine(), design.titleColor(), design.author(), design.metalwork()));
    }

    /**
     * A copy of the book wearing the changed design, as the server would apply it; the copy is
     * left alone when the resulting design equals the one it already has.
     */
    public static ItemStack previewBook(ItemStack book, Payloads.SignDetails changed) {
        ItemStack preview = book.copy();
        if (changed.hasDesign()) {
            CoverDesign before = CoverDesign.of(preview);
            // This runs the server's merge on the client copy, so the preview matches what the
            // save will produce.
            CoverDesign kept = ServerBooks.signedDesign(preview, changed);
            if (!kept.equals(before)) {
                kept.applyTo(preview);
            }
        }
        return preview;
    }

    public SignForm form() {
        return this.form;
    }

    @Override
    protected void init() {
        // The layout is recomputed on every init, so a resize moves the panel and the buttons with
        // it.
        this.layout = this.symbols.layout(this.width, this.height);

        this.addRenderableWidget(this.symbols.cell(this.layout));

        SignLayout.Rect save = this.layout.button(0, 2);
        SignLayout.Rect cancel = this.layout.button(1, 2);
        this.saveButton = this.addRenderableWidget(Button.builder(
                Component.translatable("scribe.cover_edit.save"), b -> this.save())
                .bounds(save.x(), save.y(), save.width(), save.height())
                .build());
        this.addRenderableWidget(Button.builder(CommonComponents.GUI_CANCEL, b -> this.onClose())
                .bounds(cancel.x(), cancel.y(), cancel.width(), cancel.height())
                .build());

        this.updateButtons();
    }

    private void updateButtons() {
        if (this.saveButton != null) {
            this.saveButton.active = !this.form.title().value().isBlank();
        }
    }

    @Override
    protected void setInitialFocus() {
        // Restores whatever the form has focused.
        this.form.focus(this.form.focus());
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // While the pointer is over the symbols panel, nothing underneath counts as hovered.
        boolean overSymbols = this.symbols.over(mouseX, mouseY);
        // Moving the pointer far off-screen means the form and the widgets see no hover beneath
        // the symbols panel. The symbols panel itself still gets the real position.
        int mx = overSymbols ? -1000 : mouseX;
        int my = overSymbols ? -1000 : mouseY;
        SignForm.Hover hover = this.form.hover(this.layout, mx, my);

        SignLayout.Rect at = this.layout.cover();
        CoverView art = this.coverArt();
        if (art != null) {
            art.drawArt(graphics, at.x(), at.y(), false);
        }
        int[] tones = CoverView.textTones(this.cover);
        // Without a chosen title colour, the title falls back to the cover's first tone.
        Integer titleColor = art == null ? null : art.titleColor();
        this.form.text().draw(graphics, at.x(), at.y(), tones,
                titleColor != null ? titleColor : tones[0], CoverView.titleShadow(tones, titleColor),
                this.form.focus().field(), hover.field());

        SignLayout.Rect panel = this.layout.panel();
        Component note = this.form.note();
        // A note takes the place of the design panel.
        if (note == null) {
            DesignPanel.draw(graphics, this.font, panel.x(), panel.y(),
                    this.form.choices(), this.cover, this.form.focus().row(), hover.choice(),
                    this.form.focus() == SignForm.Focus.HIDE_AUTHOR, hover.tick());
        } else {
            this.note(graphics, note);
        }

        // The widgets get the masked position too, so buttons under the symbols panel do not
        // highlight.
        super.extractRenderState(graphics, mx, my, partialTick);
        if (!overSymbols) {
            this.tooltips(graphics, hover, mx, my);
        }
        // The symbols panel is drawn last, over everything else.
        this.symbols.render(graphics, mouseX, mouseY);
    }

    /**
     * Shows the tooltip of what is hovered, or else of the focused row or tick box.
     */
    private void tooltips(GuiGraphicsExtractor graphics, SignForm.Hover hover, int mouseX, int mouseY) {
        List<Component> lines = this.form.tooltip(hover);
        if (!lines.isEmpty()) {
            boolean book = hover.choice() != null && SignForm.bookTooltip(hover.choice().row());
            graphics.setTooltipForNextFrame(this.font, lines, Optional.empty(), mouseX, mouseY, null, book);
            return;
        }
        // No focus tooltip while the symbols panel covers the design panel.
        if (this.symbols.coversDesignPanel(this.layout)) {
            return;
        }
        CoverChoices.Row row = this.form.focus().row();
        if (row != null && this.form.panelShown()) {
            // A trim with no chosen square reads -1, so the tooltip is anchored at square 0
            // instead.
            SignLayout.Rect inside = DesignPanel.inside(row, Math.max(0, this.form.choices().chosen(row)))
                    .moved(this.layout.panel().x(), this.layout.panel().y());
            graphics.setTooltipForNextFrame(this.font, this.form.focusTooltip(), Optional.empty(),
                    inside.right() - 12, inside.bottom() + 12, null, SignForm.bookTooltip(row));
        } else if (this.form.focus() == SignForm.Focus.HIDE_AUTHOR && this.form.panelShown()) {
            SignLayout.Rect box = DesignPanel.tickBox(this.form.choices().authorHidden())
                    .moved(this.layout.panel().x(), this.layout.panel().y());
            graphics.setTooltipForNextFrame(this.font, this.form.focusTooltip(), Optional.empty(),
                    box.right() - 12, box.bottom() + 12, null, false);
        }
    }

    private void note(GuiGraphicsExtractor graphics, Component text) {
        List<FormattedCharSequence> lines = this.font.split(text, SignLayout.noteTextWidth());
        SignLayout.Rect paper = this.layout.note(lines.size());
        BookStyle.paper(graphics, paper.x(), paper.y(), paper.width(), paper.height());
        for (int i = 0; i < lines.size(); i++) {
            // Lines are 10 pixels apart inside a 5-pixel margin.
            graphics.text(this.font, lines.get(i), paper.x() + SignLayout.NOTE_PAD,
                    paper.y() + SignLayout.NOTE_PAD + i * SignLayout.NOTE_LINE, BookStyle.INK, false);
        }
    }

    /**
     * The cover art of the pending design, built from a preview copy of the book and cached
     * until the design changes.
     */
    private @Nullable CoverView coverArt() {
        CoverDesign design = this.form.coverDesign();
        // The art is rebuilt only when the design no longer equals the cached one, so an unchanged
        // design reuses the same view every frame.
        if (this.coverArt == null || !design.equals(this.coverArtDesign)) {
            this.coverArtDesign = design;
            this.coverArt = CoverView.build(previewBook(this.book, changedDesign(design, this.startDesign)), this.cover, this.font, false);
        }
        return this.coverArt;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // The symbols panel gets the click first.
        if (this.symbols.mouseClicked(event.x(), event.y(), event.button())) {
            return true;
        }
        if (Keys.isLeftClick(event.button())) {
            SignForm.Click click = this.form.click(this.layout, event.x(), event.y());
            if (click == SignForm.Click.CHOICE) {
                // A click on a design square plays a quiet click sound and consumes the event.
                this.minecraft.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK.value(), 1.3F, 0.35F));
                return true;
            }
            if (click == SignForm.Click.FIELD) {
                return true;
            }
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean mouseScrolled(double x, double y, double scrollX, double scrollY) {
        return this.symbols.mouseScrolled(x, y, scrollY) || super.mouseScrolled(x, y, scrollX, scrollY);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // The symbols panel gets keys first, so Escape inside it does not close the screen.
        if (this.symbols.keyPressed(event)) {
            return true;
        }
        if (event.isEscape()) {
            this.onClose();
            return true;
        }
        // Enter saves before the form sees the key, so the text fields never receive it.
        if (event.isConfirmation()) {
            this.save();
            return true;
        }
        return this.form.keyPressed(event) || super.keyPressed(event);
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        return this.symbols.charTyped(event) || this.form.charTyped(event) || super.charTyped(event);
    }

    private void save() {
        // Checked again because the Enter key reaches this without going through the disabled save
        // button.
        if (this.form.title().value().isBlank()) {
            return;
        }
        Payloads.CoverDesignerSave saved = saved(this.slot, this.form, this.startDesign);
        BookNet.sendCoverDesigner(saved.slot(), saved.title(), saved.details(), this.override);
        this.onClose();
    }

    @Override
    public void removed() {
        super.removed();
        this.symbols.removed();
        // Text input is stopped when the screen closes, so it does not stay active afterwards.
        this.minecraft.textInputManager().stopTextInput();
    }

    @Override
    public boolean isInGameUi() {
        return true;
    }
}
