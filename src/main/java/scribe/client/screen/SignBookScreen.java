/*
 * Runs the signing step of the book editor as its own screen, built from a BookEditorScreen whose
 * cover, page and chapter counts and remembered sign details it reads once in the constructor. A
 * SignForm holds the title, subtitle, pen name and cover choices, and a CoverSymbols card sits
 * over everything, taking clicks, scrolls, keys and typed characters before the form or the
 * widgets do. Each frame draws the cached cover art, the text over it, the design panel or a note,
 * the widgets, any tooltip and then the card. Signing, saving details and cancelling set the
 * leaving flag and hand control back to the editor. Any other removal keeps the fields and
 * autosaves the editor instead.
 */
package scribe.client.screen;

import java.util.List;
import java.util.Optional;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.network.Filterable;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.WrittenBookContent;

import org.jspecify.annotations.Nullable;

import scribe.binding.Binding;
import scribe.binding.Bookbinding;
import scribe.binding.CoverDesign;
import scribe.client.BookInfoTooltip;
import scribe.client.BookNet;
import scribe.client.compat.Keys;
import scribe.server.ServerBooks;

/**
 * The sign stage of the book editor: title, subtitle and pen name over the cover, the symbols tools,
 * the cover-design panel beside the cover, and the Sign / Save details / Cancel row.
 */
public class SignBookScreen extends Screen {
    private final BookEditorScreen editor;
    private final int cover;
    private final SignForm form;
    private final CoverSymbols symbols;
    private final int pages;
    private final int chapters;

    /**
     * A placeholder until init() replaces it with the layout for the real screen size; it is
     * recomputed on every init, including each rebuild the symbols card asks for.
     */
    private SignLayout layout = SignLayout.of(0, 0);
    private @Nullable Button signButton;
    /**
     * Set by sign(), saveDetails() and onClose() so that removed() can tell a deliberate exit from
     * the screen being replaced some other way.
     */
    private boolean leaving;
    /**
     * The built cover art and the design it was built from; coverArt() rebuilds the pair only when
     * the form's design stops being equal to the cached one.
     */
    private @Nullable CoverView coverArt;
    private @Nullable CoverDesign coverArtDesign;

    public SignBookScreen(BookEditorScreen editor) {
        super(Component.translatable("book.signButton"));
        this.editor = editor;
        this.cover = editor.cover();
        this.pages = editor.pagesForSigning().size();
        this.chapters = editor.chapterCount();
        ItemStack book = editor.target().book();
        // Restores the choices the editor last remembered, seeded with the held book's binding
        // material name and its current cover design, then bound to the book's binding.
        CoverChoices choices = CoverChoices
                .resume(editor.signChoices(), Bookbinding.materialName(Binding.of(book)), CoverDesign.of(book))
                .bound(Binding.of(book), 0);
        SignForm.Features features = SignForm.Features.current();
        this.form = new SignForm(font, features, choices, editor.target().playerName(),
                editor.signTitle(), SignForm.startingSubtitle(features, editor.signSubtitle()),
                SignForm.startingPenName(features, editor.signPenName()));
        // Keeps the Sign button's active state in step with every edit to the title.
        this.form.title().responder(s -> updateButtons());
        // The card gets rebuildWidgets as its callback, so it can rerun init() and with it the
        // layout and buttons.
        this.symbols = new CoverSymbols(font, form, this::rebuildWidgets);
    }

    @Override
    protected void init() {
        layout = symbols.layout(width, height);
        addRenderableWidget(symbols.cell(layout));

        SignLayout.Rect sign = layout.button(0);
        SignLayout.Rect save = layout.button(1);
        SignLayout.Rect cancel = layout.button(2);
        signButton = addRenderableWidget(Button.builder(Component.translatable("book.finalizeButton"), b -> sign())
                .bounds(sign.x(), sign.y(), sign.width(), sign.height()).build());
        addRenderableWidget(Button.builder(Component.translatable("scribe.sign.save_details"), b -> saveDetails())
                .tooltip(Tooltip.create(Component.translatable(form.note() == null && BookNet.savesDesigns()
                        ? "scribe.sign.save_details.tooltip_design" : "scribe.sign.save_details.tooltip")))
                .bounds(save.x(), save.y(), save.width(), save.height()).build());
        addRenderableWidget(Button.builder(CommonComponents.GUI_CANCEL, b -> onClose())
                .bounds(cancel.x(), cancel.y(), cancel.width(), cancel.height()).build());
        // Needed once here because the title responder fires only on later changes, not for the
        // starting title.
        updateButtons();
    }

    private void updateButtons() {
        // A title that is empty or only whitespace disables the button; sign() checks the trimmed
        // title again because Enter reaches it without the button.
        if (signButton != null) signButton.active = !form.title().value().isBlank();
    }

    @Override
    protected void setInitialFocus() {
        form.focus(form.focus());
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // While the pointer is over the symbols card, nothing beneath it reacts to hover.
        boolean overSymbols = symbols.over(mouseX, mouseY);
        // Coordinates of -1000 lie off any screen, so while the pointer is over the card the
        // form's hover test and the widgets beneath see no pointer at all.
        int mx = overSymbols ? -1000 : mouseX;
        int my = overSymbols ? -1000 : mouseY;
        SignForm.Hover hover = form.hover(layout, mx, my);

        // The cover art, then the title, subtitle and pen name over it.
        SignLayout.Rect at = layout.cover();
        CoverView art = coverArt();
        if (art != null) art.drawArt(graphics, at.x(), at.y(), false);
        // The text colours follow the cover index taken from the editor when the screen was built.
        int[] tones = CoverView.textTones(cover);
        form.text().draw(graphics, at.x(), at.y(), tones,
                form.titleInk(tones), form.titleShadow(tones),
                form.focus().field(), hover.field());

        // The panel beside it: the design panel, or — where the form has a note — the note paper.
        SignLayout.Rect panel = layout.panel();
        Component note = form.note();
        if (note == null) {
            DesignPanel.draw(graphics, font, panel.x(), panel.y(), form.choices(), cover,
                    form.focus().row(), hover.choice(), form.focus() == SignForm.Focus.HIDE_AUTHOR,
                    hover.tick());
        } else {
            note(graphics, note);
        }

        // The widgets get the same masked coordinates, so buttons under the card do not highlight
        // either.
        super.extractRenderState(graphics, mx, my, partialTick);
        if (!overSymbols) tooltips(graphics, hover, mx, my);
        // Drawn last, over everything else.
        symbols.render(graphics, mouseX, mouseY);
    }

    private void tooltips(GuiGraphicsExtractor graphics, SignForm.Hover hover, int mouseX, int mouseY) {
        List<Component> lines = form.tooltip(hover);
        if (!lines.isEmpty()) {
            // The book-styled tooltip is used only when a choice is hovered and
            // SignForm.bookTooltip accepts that choice's row.
            boolean book = hover.choice() != null && SignForm.bookTooltip(hover.choice().row());
            graphics.setTooltipForNextFrame(font, lines, Optional.empty(), mouseX, mouseY, null, book);
            return;
        }
        // A hover tooltip from the form wins; otherwise hovering Sign shows the warning together
        // with the page and chapter counts.
        if (layout.button(0).contains(mouseX, mouseY)) {
            graphics.setComponentTooltipForNextFrame(font, List.of(Component.translatable("scribe.sign.warning"),
                    BookInfoTooltip.countLine(pages, chapters)), mouseX, mouseY);
            return;
        }
        // No focus tooltip while the symbols card covers the design panel.
        if (symbols.coversDesignPanel(layout)) return;
        // The focused row's tooltip, placed beside its chosen entry.
        CoverChoices.Row row = form.focus().row();
        if (row != null && form.panelShown()) {
            // The focus tooltip is anchored just below and left of the chosen entry's right edge:
            // for an entry whose moved rect ends at right 200 and bottom 80, it is placed at (188,
            // 92).
            SignLayout.Rect inside = DesignPanel.inside(row, form.choices().chosen(row))
                    .moved(layout.panel().x(), layout.panel().y());
            graphics.setTooltipForNextFrame(font, form.focusTooltip(), Optional.empty(),
                    inside.right() - 12, inside.bottom() + 12, null, SignForm.bookTooltip(row));
        } else if (form.focus() == SignForm.Focus.HIDE_AUTHOR && form.panelShown()) {
            // Likewise for the hide-author tick box.
            SignLayout.Rect box = DesignPanel.tickBox(form.choices().authorHidden())
                    .moved(layout.panel().x(), layout.panel().y());
            graphics.setTooltipForNextFrame(font, form.focusTooltip(), Optional.empty(),
                    box.right() - 12, box.bottom() + 12, null, false);
        }
    }

    /** The note shown in place of the design panel ({@link SignForm#note()}). */
    private void note(GuiGraphicsExtractor graphics, Component text) {
        // The note is wrapped to the note width, the paper is sized from the line count, and the
        // lines are set 10 pixels apart with a 5-pixel inset, so three lines start at 5, 15 and 25
        // below the paper's top.
        List<FormattedCharSequence> lines = font.split(text, SignLayout.noteTextWidth());
        SignLayout.Rect paper = layout.note(lines.size());
        BookStyle.paper(graphics, paper.x(), paper.y(), paper.width(), paper.height());
        for (int i = 0; i < lines.size(); i++) {
            graphics.text(font, lines.get(i), paper.x() + 5, paper.y() + 5 + i * 10, BookStyle.INK, false);
        }
    }

    /** The cover art for the current design, rebuilt only when the design changes. */
    private @Nullable CoverView coverArt() {
        CoverDesign design = form.coverDesign();
        if (coverArt == null || !design.equals(coverArtDesign)) {
            coverArtDesign = design;
            coverArt = CoverView.build(previewBook(editor.target().book(), design), cover, font, false);
        }
        return coverArt;
    }

    /**
     * A written-book copy of the book in hand, carrying the design as the server would keep it on signing.
     */
    static ItemStack previewBook(ItemStack bookAndQuill, CoverDesign design) {
        // An empty hand gives a new single written book; otherwise the copy becomes one written
        // book that keeps the held stack's other components.
        ItemStack written = bookAndQuill.isEmpty() ? new ItemStack(Items.WRITTEN_BOOK)
                : bookAndQuill.transmuteCopy(Items.WRITTEN_BOOK, 1);
        written.remove(DataComponents.WRITABLE_BOOK_CONTENT);
        // Swaps the writable content for empty written content (blank title and author, generation
        // 0, no pages), leaving only the cover to show.
        written.set(DataComponents.WRITTEN_BOOK_CONTENT,
                new WrittenBookContent(Filterable.passThrough(""), "", 0, List.of(), true));
        CoverDesign before = CoverDesign.of(written);
        // The server's keep rules, applied here too so the preview shows the design the signed book will carry.
        CoverDesign kept = ServerBooks.signedDesign(written, SignForm.designDetails(design));
        // The design is written only when the server's rules change it from what the copy already
        // carries.
        if (!kept.equals(before)) kept.applyTo(written);
        return written;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean repeated) {
        // The symbols card takes clicks first.
        if (symbols.mouseClicked(event.x(), event.y(), event.button())) return true;
        if (Keys.isLeftClick(event.button())) {
            SignForm.Click clicked = form.click(layout, event.x(), event.y());
            // A choice click plays the UI click sound at pitch 1.3 and volume 0.35; a field click
            // is consumed silently; any other result falls through so the buttons still receive
            // it.
            if (clicked == SignForm.Click.CHOICE) {
                minecraft.getSoundManager()
                        .play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK.value(), 1.3f, 0.35f));
                return true;
            }
            if (clicked == SignForm.Click.FIELD) return true;
        }
        return super.mouseClicked(event, repeated);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // The card gets the scroll first; the screen's own handling runs only when the card
        // declines it.
        return symbols.mouseScrolled(mouseX, mouseY, scrollY) || super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // Escape closes the symbols card before the screen.
        if (symbols.keyPressed(event)) return true;
        // Escape goes through onClose(), so the fields are remembered before the editor returns.
        if (event.isEscape()) { onClose(); return true; }
        // Enter tries to sign even when the Sign button is disabled; sign() rejects a blank title.
        if (event.isConfirmation()) { sign(); return true; }
        return form.keyPressed(event) || super.keyPressed(event);
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        // Characters go to the card, then the form, then the screen, stopping at the first that
        // takes them.
        return symbols.charTyped(event) || form.charTyped(event) || super.charTyped(event);
    }

    private void sign() {
        String name = form.title().value().trim();
        // A blank title returns without setting leaving, so the screen stays open and nothing is
        // remembered.
        if (name.isEmpty()) return;
        // Set before remembering and signing, so that a removal of this screen after that point
        // skips the autosave path.
        leaving = true;
        remember();
        // The editor receives the trimmed title, while remember() has stored the title as typed.
        editor.signAndClose(name, form.details());
    }

    /** Keeps these details for next time and returns to the editor — the book is not signed. */
    private void saveDetails() {
        leaving = true;
        // The design is saved only under the same condition that chose the tooltip wording in
        // init().
        boolean design = form.note() == null && BookNet.savesDesigns();
        if (design) editor.saveDesign(SignForm.designDetails(form.coverDesign()));
        // The design flag is passed on so the editor knows whether a design was saved along with
        // the fields.
        editor.saveSignFields(form.title().value(), form.subtitle().value(), form.penNameToKeep(), design);
        editor.rememberSignChoices(form.choices());
        // Returning to the editor removes this screen; leaving is already set, so removed() does
        // not remember or autosave a second time.
        minecraft.gui.setScreen(editor);
    }

    private void remember() {
        // The pen name stored is the form's penNameToKeep rather than the raw field value.
        editor.rememberSignFields(form.title().value(), form.subtitle().value(), form.penNameToKeep());
        editor.rememberSignChoices(form.choices());
    }

    @Override
    public void onClose() {
        leaving = true;
        remember();
        minecraft.gui.setScreen(editor);
    }

    @Override
    public void removed() {
        // The card's removed() and the end of text input run on every removal, whichever way the
        // screen was left.
        super.removed();
        symbols.removed();
        minecraft.textInputManager().stopTextInput();
        // Closed without signing, saving or cancelling: keep the fields and autosave the editor.
        if (!leaving) {
            remember();
            editor.autosaveFromChild();
        }
    }

    @Override
    public boolean isPauseScreen() {
        // Pausing follows the editor, so opening the sign step never changes whether the game is
        // paused.
        return editor.isPauseScreen();
    }

    @Override
    public boolean isInGameUi() {
        return true;
    }
}
