/*
 * Shows a written or enchanted book's pages in a paged reader, with an optional cover page shown
 * in place of the text. setBook loads pages, the page map and legacy-code strings from the stack
 * and clears the per-page caches. The constructor then either restores a remembered page or starts
 * on the cover. Every move between pages ends in showPage, which leaves the cover, clamps the
 * index and records it in page memory. Closing runs finishReading once, guarded by the closed
 * flag; openChild marks that a child screen is opening, so removed() does not end the reading
 * session.
 */
package scribe.client.screen;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.ActiveTextCollector;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.BookViewScreen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Util;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.WrittenBookContent;

import org.jspecify.annotations.Nullable;

import scribe.ContentsLinks;
import scribe.EnchantedBooks;
import scribe.RealAuthor;
import scribe.binding.Binding;
import scribe.binding.Bookbinding;
import scribe.client.AuthorNames;
import scribe.client.BookNet;
import scribe.client.BookScreens;
import scribe.client.compat.Keys;
import scribe.client.io.BookFile;
import scribe.client.memory.BookmarkStore;
import scribe.client.memory.PageMemory;
import scribe.client.memory.PenNames;
import scribe.client.screen.popup.HelpPopup;
import scribe.client.text.Chapters;
import scribe.client.text.EnchantedPages;
import scribe.client.text.FormatCodes;
import scribe.client.text.SharedPages;
import scribe.client.text.TextWrap;
import scribe.client.widget.SpriteButton;
import scribe.config.ScribeConfig;

/**
 * The reader for written and enchanted books, with an optional cover page
 * shown before the text pages.
 */
public class BookReaderScreen extends PagedBookScreen {

    /**
     * The book shown now; setBook replaces it and rebuilds everything derived from it.
     */
    protected ItemStack stack = ItemStack.EMPTY;

    /**
     * Null when the book isn't read from a hand; then page memory is neither read nor written and
     * no reading or bookmark packets are sent.
     */
    protected @Nullable InteractionHand hand;
    /**
     * Text pages of the book; legacy holds the same pages index for index.
     */
    protected List<Component> pages = List.of();
    /**
     * Identity for written books, taken from EnchantedPages for enchanted ones.
     */
    protected SharedPages pageMap = SharedPages.identity(0);

    /**
     * True only when the stack can't be read as a written book and EnchantedBooks accepts it; such
     * books get no index, tools or bookmarks.
     */
    protected boolean enchanted;
    /**
     * One legacy-format string per page, used for chapter titles, contents links, copying and
     * export.
     */
    private List<String> legacy = List.of();
    /**
     * Style given to page text when it is wrapped into lines.
     */
    private static final Style PAGE_TEXT_STYLE = Style.EMPTY.withoutShadow().withColor(0x7B593D);
    /**
     * How long the jump highlight lasts; it fades over its last 600 ms.
     */
    private static final long FLASH_MS = 1_200;

    /**
     * Index of the current page, kept in 0 to size-1, or 0 for an empty book.
     */
    protected int page;

    /**
     * Wrapped lines per page index; cleared when the book changes or the screen resizes.
     */
    private final Map<Integer, List<FormattedCharSequence>> lineCache = new HashMap<>();
    private final Map<Integer, List<Chapters.TitleRun>> titleCache = new HashMap<>();
    /**
     * Key for page memory and bookmarks; when null, neither is used.
     */
    private @Nullable String bookKey;
    /**
     * Set by the first finishReading call so later close paths do nothing; also ends
     * holdsBookOpen.
     */
    private boolean closed;

    /**
     * When both covers are set, coverView is the one drawn.
     */
    private @Nullable CoverView coverView;
    private @Nullable EnchantedCover enchantedCover;
    /**
     * True while the cover is shown instead of pages; every path that sets it true checks that a
     * cover exists.
     */
    private boolean onCover;

    /**
     * Null for enchanted books and until initPages adds the tools.
     */
    private @Nullable SpriteButton saveTool;
    private @Nullable SpriteButton copyTool;

    /**
     * Page index to highlight, or -1 for none.
     */
    private int flashPage = -1;
    /**
     * Clock time, in Util.getMillis units, when the highlight ends.
     */
    private long flashUntil;

    public BookReaderScreen(ItemStack stack, @Nullable InteractionHand hand) {
        super(Component.translatable("book.view.title"));
        this.hand = hand;
        setBook(stack);
        // A stored page is clamped to the book: a stored 12 in a 5-page book opens on page 4. No
        // stored page means the book opens on its cover when it has one.
        if (hand != null && bookKey != null) {
            int stored = PageMemory.get().get(bookKey);
            if (stored >= 0) {
                this.page = Math.min(stored, Math.max(0, pages.size() - 1));
            } else {
                this.onCover = coverView != null || enchantedCover != null;
            }
        }
    }

    /** Shows a different book in this reader. */
    protected void setBook(ItemStack stack) {
        this.stack = stack;
        BookViewScreen.BookAccess access = BookViewScreen.BookAccess.fromItem(stack);
        // A stack that BookAccess can read is never treated as enchanted.
        this.enchanted = access == null && EnchantedBooks.is(stack);

        if (access != null) {
            this.pages = access.pages();
            this.pageMap = SharedPages.identity(pages.size());
        } else if (enchanted) {
            EnchantedPages.Book enchantedPages = EnchantedPages.of(stack, font);
            this.pages = enchantedPages.pages();
            this.pageMap = enchantedPages.shared();
        } else {
            this.pages = List.of();
            this.pageMap = SharedPages.identity(0);
        }
        // Legacy strings are built here so chapter and contents parsing work on plain text with
        // format codes.
        var legacyPages = new ArrayList<String>();
        for (Component page : pages) {
            legacyPages.add(FormatCodes.toLegacy(page));
        }
        this.legacy = legacyPages;
        // Cached entries are keyed by index and would show the old book's lines.
        this.lineCache.clear();
        this.titleCache.clear();
        // Runs after legacy is rebuilt, so pageTexts() already returns the new strings.
        this.chaptersChanged();
        this.flashPage = -1;
        // Keeps the current page when switching books, clamped to the new length; an empty book
        // gives the range 0 to 0.
        this.page = Math.clamp(this.page, 0, Math.max(0, pages.size() - 1));

        this.cover = enchanted ? EnchantedCover.color(stack) : BookStyle.cover(stack);
        this.material = Bookbinding.materialName(Binding.of(stack));
        this.corner = BookStyle.corner(stack);
        this.bookKey = enchanted ? EnchantedCover.memoryKey(stack) : PageMemory.keyFor(stack);
        adoptWritingBookmarks(stack);
        this.coverView = CoverView.of(stack, font, minecraft.isTextFilteringEnabled());
        this.enchantedCover = enchanted ? EnchantedCover.of(stack, font) : null;
        // A book without a cover can't stay on the cover left over from the previous book.
        if (coverView == null && enchantedCover == null) {
            this.onCover = false;
        }
    }

    /** The book has a handmade cover page. */
    protected boolean hasCover() {
        return coverView != null || enchantedCover != null;
    }

    /** We are on the cover now, not on a text page. */
    protected boolean onCover() {
        return onCover;
    }

    /**
     * A request for the cover is dropped when there is none; navigation is refreshed so tool
     * visibility follows.
     */
    protected void setOnCover(boolean onCover) {
        this.onCover = onCover && hasCover();
        updateNavigation();
    }

    @Override
    protected boolean showsPages() {
        return !onCover;
    }

    /** Opens the book onto its cover page. */
    protected void showCover() {
        // Closes the index and resets the page to 0. Forgetting the memory makes the next open
        // start on the cover again, since the constructor treats no stored page that way.
        if (!hasCover() || onCover) {
            return;
        }
        setIndexOpen(false);
        this.onCover = true;
        this.page = 0;
        if (hand != null && bookKey != null) {
            PageMemory.get().forget(bookKey);
        }
        updateNavigation();
    }

    /** Leaves the cover, to wherever jumpTo()/showPage() is about to put us. */
    protected void leaveCover() {
        if (onCover) {
            onCover = false;
            updateNavigation();
        }
    }

    private int coverX() {
        // The cover art is centered on the book. overCover uses the same box.
        return geo.centerX() - CoverView.WIDTH / 2;
    }

    /**
     * Half-open box matching the cover art drawn at coverX and geo.top.
     */
    private boolean overCover(double mouseX, double mouseY) {
        int x = coverX();
        return mouseX >= x && mouseX < x + CoverView.WIDTH && mouseY >= geo.top && mouseY < geo.top + CoverView.HEIGHT;
    }

    /** The page the book opens on when you step out of the cover. Subclasses move this. */
    protected int openingPage() {
        return 0;
    }

    /**
     * The sound is played here because showPage doesn't play one.
     */
    private void openFromCover() {
        showPage(openingPage());
        playPageTurn();
    }

    @Override
    protected void drawBook(GuiGraphicsExtractor graphics) {
        // coverView is checked first, so it wins when both covers exist.
        if (onCover && coverView != null) {
            coverView.drawArt(graphics, coverX(), geo.top);
            return;
        }
        if (onCover && enchantedCover != null) {
            enchantedCover.drawArt(graphics, coverX(), geo.top);
            return;
        }
        super.drawBook(graphics);
    }

    @Override
    protected boolean hasIndex() {
        return !enchanted;
    }

    @Override
    protected void initPages() {
        // Cleared first because initPages can run again on re-init; enchanted books keep them
        // null.
        saveTool = null;
        copyTool = null;

        if (!enchanted) {
            addBookTools();
        }

        createBottomButtons();
        // readingSent makes the "reading" packet go out once per screen, however often init runs.
        if (hand != null && !readingSent) {
            readingSent = true;
            BookNet.sendReading(true, hand);
        }
    }

    private boolean readingSent;

    /**
     * The book counts as open only after the packet was sent and until finishReading runs.
     */
    @Override
    protected boolean holdsBookOpen() {
        return readingSent && hand != null && !closed;
    }

    /**
     * Save and copy sit 18 px apart below the tools corner. For books that aren't the player's own
     * they are disabled and their tooltip gives the reason.
     */
    private void addBookTools() {
        int x = geo.toolsX();
        int y = geo.toolsY();

        boolean own = PenNames.isOwnBook(stack);

        SpriteButton save = addRenderableWidget(new SpriteButton(
            x,
            y,
            12,
            15,
            "tool/save",
            Component.translatable("scribe.button.save"),
            this::openExport
        ));

        SpriteButton copy = addRenderableWidget(new SpriteButton(
            x,
            y + 18,
            12,
            15,
            "tool/copy_book",
            Component.translatable("scribe.button.copy_book"),
            this::copyBook
        ));
        saveTool = save;
        copyTool = copy;

        if (!own) {
            Component reason = notOwnReason();
            save.active = false;
            copy.active = false;
            save.setTooltipText(Component.translatable("scribe.button.save").append("\n").append(reason));
            copy.setTooltipText(Component.translatable("scribe.button.copy_book").append("\n").append(reason));
        }
    }

    /** Why save and copy are off for this book. */
    private Component notOwnReason() {
        // Shows "?" when the stack has no written-book content.
        WrittenBookContent written = stack.get(DataComponents.WRITTEN_BOOK_CONTENT);
        Object author = written == null ? "?" : AuthorNames.name(
            written.author(),
            RealAuthor.isPenName(stack)
        );
        return Component.translatable("scribe.files.not_own", author)
            .withStyle(ChatFormatting.GRAY);
    }

    protected void createBottomButtons() {
        bottomButtons(List.of(CommonComponents.GUI_DONE), List.of(this::onClose));
    }

    /** Adds the centered bottom buttons and tells where they landed. */
    protected List<Button> bottomButtons(List<Component> labels, List<Runnable> actions) {
        int n = labels.size();
        int w = n <= 2 ? 98 : 78;
        int total = n * w + (n - 1) * 4;
        int x0 = width / 2 - total / 2;

        var buttons = new ArrayList<Button>(n);
        for (int i = 0; i < n; i++) {
            Runnable action = actions.get(i);
            buttons.add(addRenderableWidget(Button.builder(labels.get(i), b -> action.run())
                .bounds(x0 + i * (w + 4), geo.buttonsY(), w, 20)
                .build()));
        }
        return buttons;
    }

    @Override
    protected void updateNavigation() {
        super.updateNavigation();
        // The tools are hidden on the cover and shown on text pages.
        for (SpriteButton tool : new SpriteButton[]{ saveTool, copyTool }) {
            if (tool != null) {
                tool.visible = !onCover;
            }
        }
    }

    @Override
    protected boolean canTurnBack() {
        // From the first page there is still somewhere back to go when a cover exists.
        return super.canTurnBack() || hasCover();
    }

    @Override
    protected void turnToStart() {
        if (hasCover()) {
            showCover();
        } else {
            super.turnToStart();
        }
    }

    @Override
    protected Component startTooltip() {
        return hasCover() ? Component.translatable("scribe.button.cover.tooltip") : super.startTooltip();
    }

    @Override
    protected void turnTo(int page) {
        // Any target chosen while on the cover is reached directly through showPage.
        if (onCover) {
            // Out of the cover: the turn is the opening.
            showPage(page);
        } else {
            super.turnTo(page);
        }
    }

    /**
     * In spread view the base is rounded down to even: page 5 gives 4.
     */
    protected int baseIndex() {
        return geo != null && geo.spread ? page & ~1 : page;
    }

    @Override
    protected int basePage() {
        return baseIndex();
    }

    @Override
    protected int pageCount() {
        return pages.size();
    }

    @Override
    protected List<String> pageTexts() {
        return legacy;
    }

    /**
     * Returns false when nothing moved, so callers play no turn sound.
     */
    @Override
    protected boolean turnPages(int delta) {
        int step = geo.spread ? 2 : 1;

        // From the cover, a step of 1 opens the book and each further step adds one page width. In
        // a spread with opening page 0, delta 3 gives 0 + 2*2 = 4, clamped to lastBase().
        if (onCover) {
            if (delta <= 0) {
                return false;
            }
            // Out of the cover: the turn is the opening, and what follows
            // jumps ahead of it, at this book's width.
            showPage(delta == 1 ? openingPage() : Math.clamp(
                openingPage() + (long) (delta - 1) * step, 0, lastBase()));
            return true;
        }

        // Long arithmetic keeps a large delta from overflowing. For example, base 4, delta -3 and
        // step 2 give -2, which goes to the cover if there is one and clamps to 0 otherwise.
        long wanted = (long) baseIndex() + (long) delta * step;

        if (wanted < 0 && hasCover()) {
            showCover();
            return true;
        }

        int target = Math.clamp(wanted, 0, lastBase());
        if (target == baseIndex()) {
            return false;
        }
        showPage(target);
        return true;
    }

    @Override
    protected void showPage(int index) {
        leaveCover();
        // Every page change is remembered at once for held books, not only at close.
        this.page = Math.clamp(index, 0, Math.max(0, pages.size() - 1));
        if (hand != null && bookKey != null) {
            PageMemory.get().put(bookKey, page);
        }
        updateNavigation();
    }

    @Override
    protected BookmarkStore.@Nullable Marks marks() {
        // Enchanted books and books without a key have no bookmarks.
        return bookKey != null && !enchanted ? BookmarkStore.get().marks(bookKey) : null;
    }

    /**
     * Hands the stack's text key and the book key to BookmarkStore.adopt; it does nothing when
     * either key is null.
     */
    private void adoptWritingBookmarks(ItemStack stack) {
        String text = PageMemory.textKey(stack);
        if (bookKey != null && text != null) {
            BookmarkStore.get().adopt(text, bookKey);
        }
    }

    private List<FormattedCharSequence> lines(int index) {
        return lineCache.computeIfAbsent(
            index,
            i -> TextWrap.pageLines(font, pages.get(i), PAGE_TEXT_STYLE, 114)
        );
    }

    /**
     * Drawing and click hit-testing share this walk, so a click finds the style exactly where text
     * is drawn. Each slot shows up to 14 lines, 9 px apart, and the walk stops at the first slot
     * past the last page.
     */
    private void visitText(ActiveTextCollector collector) {
        if (indexOpen || onCover) {
            return;
        }
        for (int slot = 0; slot < geo.slots(); slot++) {
            int index = baseIndex() + slot;
            if (index >= pages.size()) {
                break;
            }
            var lines = lines(index);
            int shown = Math.min(14, lines.size());
            for (int i = 0; i < shown; i++) {
                collector.accept(geo.textX(slot), geo.textY() + i * 9, lines.get(i));
            }
        }
    }

    private List<Chapters.TitleRun> titleRuns(int index) {
        // An index past the legacy list gives no runs rather than throwing.
        return titleCache.computeIfAbsent(
            index,
            i -> i < legacy.size()
                ? Chapters.titleRuns(font, legacy.get(i), 114)
                : List.of()
        );
    }

    private void drawChapterMarks(GuiGraphicsExtractor graphics) {
        if (indexOpen || onCover) {
            return;
        }
        for (int slot = 0; slot < geo.slots(); slot++) {
            int index = baseIndex() + slot;
            if (index >= pages.size()) {
                break;
            }
            int x = geo.textX(slot);
            for (Chapters.TitleRun run : titleRuns(index)) {
                if (run.first() >= 14) {
                    continue;
                }
                int top = geo.textY() + run.first() * 9;
                int lastTop = geo.textY() + Math.min(run.last(), 13) * 9;
                graphics.fill(x - 7, top, x - 5, lastTop + 8, BookStyle.INK_RED);
            }
        }
    }

    @Override
    protected void extractPages(
        GuiGraphicsExtractor graphics,
        int mouseX,
        int mouseY,
        float partialTick
    ) {
        // The cover text is drawn here instead of the pages, and the open hint shows only when no
        // popup covers it.
        if (onCover && (coverView != null || enchantedCover != null)) {
            if (coverView != null) {
                coverView.drawText(graphics, font, coverX(), geo.top);
            } else {
                enchantedCover.drawText(graphics, font, coverX(), geo.top);
            }
            if (popup() == null && overCover(mouseX, mouseY)) {
                graphics.setTooltipForNextFrame(
                    font,
                    Component.translatable("scribe.cover.open"),
                    mouseX,
                    mouseY
                );
            }
            return;
        }
        // Marks and flash are drawn before the text so they sit behind it.
        drawChapterMarks(graphics);
        drawFlash(graphics);
        visitText(graphics.textRenderer(GuiGraphicsExtractor.HoveredTextEffects.TOOLTIP_AND_CURSOR));
        super.extractPages(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Checks run in order: popup, cover, index, bookmarks, text click events, then contents
        // lines.
        if (popup() != null) {
            return super.mouseClicked(event, doubleClick);
        }

        if (onCover) {
            if (Keys.isLeftClick(event.button()) && overCover(event.x(), event.y())) {
                openFromCover();
                return true;
            }
            return super.mouseClicked(event, doubleClick);
        }

        if (indexOpen) {
            return super.mouseClicked(event, doubleClick);
        }

        if (clickBookmarks(event)) {
            return true;
        }

        if (Keys.isLeftClick(event.button())) {
            ActiveTextCollector.ClickableStyleFinder finder =
                new ActiveTextCollector.ClickableStyleFinder(font, (int) event.x(), (int) event.y());
            visitText(finder);
            Style style = finder.result();

            if (style != null && handleClickEvent(style.getClickEvent())) {
                return true;
            }

            if (clickContentsLine(event.x(), event.y())) {
                return true;
            }
        }
        return super.mouseClicked(event, doubleClick);
    }

    private boolean clickContentsLine(double mouseX, double mouseY) {
        for (int slot = 0; slot < geo.slots(); slot++) {
            int index = baseIndex() + slot;
            if (index >= legacy.size() || !Chapters.isContentsPage(legacy.get(index))) {
                continue;
            }
            int x = geo.textX(slot);
            if (mouseX < x || mouseX >= x + 114 || mouseY < geo.textY()) {
                continue;
            }
            int line = (int) ((mouseY - geo.textY()) / 9);
            var lines = lines(index);
            if (line < 0 || line >= Math.min(14, lines.size())) {
                continue;
            }
            var text = new StringBuilder();
            lines.get(line).accept((i, style, cp) -> {
                text.appendCodePoint(cp);
                return true;
            });
            int target = ContentsLinks.targetPage(text.toString(), pages.size());
            if (target > 0) {
                jumpTo(target - 1);
                return true;
            }
        }
        return false;
    }

    /** Goes to a page and marks it for a short glance. */
    protected void jumpTo(int index) {
        int target = Math.clamp(index, 0, Math.max(0, pages.size() - 1));
        boolean turns = onCover || spreadStart(target) != baseIndex();
        if (turns || target != page) {
            showPage(target);
        }
        if (turns) {
            playPageTurn();
        }
        flashPage = target;
        flashUntil = Util.getMillis() + FLASH_MS;
    }

    /**
     * Same rounding as baseIndex, applied to any index.
     */
    private int spreadStart(int index) {
        return geo != null && geo.spread ? index & ~1 : index;
    }

    /**
     * Alpha holds at 96 until the last 600 ms, then fades linearly: with 300 ms left it is 48. A
     * page with chapter titles highlights only its title lines; otherwise every non-empty line is
     * lit.
     */
    private void drawFlash(GuiGraphicsExtractor graphics) {
        if (flashPage < 0 || indexOpen || onCover) {
            return;
        }
        long left = flashUntil - Util.getMillis();
        int slot = flashPage - baseIndex();
        if (left <= 0 || flashPage >= pages.size()) {
            flashPage = -1;
            return;
        }
        // The flash is kept pending while the flashed page isn't on screen.
        if (slot < 0 || slot >= geo.slots()) {
            // The flashed page is not on screen; keep the flash pending.
            return;
        }
        int alpha = Math.round(96f * Math.min(1f, left / 600f));
        int color = (alpha << 24) | 0xB2825A;
        var lines = lines(flashPage);
        var titles = titleRuns(flashPage);
        int x = geo.textX(slot);
        for (int line = 0; line < Math.min(14, lines.size()); line++) {
            int width = font.width(lines.get(line));
            if (width <= 0) {
                continue;
            }
            int at = line;
            if (!titles.isEmpty() && titles.stream().noneMatch(run -> run.has(at))) {
                continue;
            }
            int top = geo.textY() + line * 9;
            graphics.fill(x - 2, top - 1, x + width + 2, top + 9, color);
        }
    }

    /**
     * ChangePage numbers are 1-based. Every non-null event counts as handled, including the
     * default ones.
     */
    protected boolean handleClickEvent(@Nullable ClickEvent event) {
        if (event == null) {
            return false;
        }

        LocalPlayer player = Objects.requireNonNull(minecraft.player, "Player not available");
        switch (event) {
            case ClickEvent.ChangePage change -> {
                jumpTo(change.page() - 1);
                return true;
            }
            case ClickEvent.RunCommand run -> {
                closeContainerOnServer();
                clickCommandAction(player, run.command(), null);
                return true;
            }
            default -> defaultHandleGameClickEvent(event, minecraft, this);
        }
        return true;
    }

    /**
     * Does nothing here; it runs before a command is sent from a clicked page.
     */
    protected void closeContainerOnServer() {
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (popup() != null || jumping()) {
            return super.keyPressed(event);
        }
        // Arrows turn pages only when no widget has focus and Alt isn't held; Page Up and Page
        // Down always do.
        boolean arrowsFree = getFocused() == null && !Keys.alt(event);

        if (onCover && arrowsFree && event.isConfirmation()) {
            openFromCover();
            return true;
        }

        int delta = 0;
        if (Keys.isPageUp(event) || (arrowsFree && Keys.isLeft(event))) {
            delta = -1;
        } else if (Keys.isPageDown(event) || (arrowsFree && Keys.isRight(event))) {
            delta = 1;
        } else if (Keys.isHome(event)) {
            if (!hasCover()) {
                turnTo(0);
                return true;
            }
            if (!onCover) {
                showCover();
                playPageTurn();
            }
            return true;
        } else if (Keys.isEnd(event)) {
            turnTo(pages.size() - 1);
            return true;
        }

        if (delta != 0) {
            if (turnPages(delta)) {
                playPageTurn();
            }
            return true;
        }

        return super.keyPressed(event);
    }

    @Override
    protected List<List<HelpPopup.Line>> helpGroups() {
        return ShortcutsHelp.reader(
            Keys.mac(),
            ScribeConfig.get().fastScrollPages,
            !enchanted,
            hasIndex(),
            BookScreens.shiftHelp(this instanceof LecternBookScreen)
        );
    }

    /**
     * Finishes before the base close, so the packets and memory are written while the screen is
     * still current.
     */
    @Override
    public void onClose() {
        finishReading();
        super.onClose();
    }

    @Override
    public void removed() {
        // Switching to a child screen also calls removed(); the flag skips finishing in that case,
        // and the child later calls finishFromChild.
        super.removed();
        if (openingChild) {
            openingChild = false;
            return;
        }

        // Covers the paths out of the reader that do not go through onClose().
        finishReading();
    }

    private boolean openingChild;

    public void openChild(Screen child) {
        closePopup();
        openingChild = true;
        minecraft.gui.setScreen(child);
    }

    public void finishFromChild() {
        finishReading();
    }

    /**
     * Runs once. A held book saves its page, or forgets it when closed on the cover so it reopens
     * there. Written books also send the page as a bookmark for the hand's inventory slot.
     */
    private void finishReading() {
        if (closed) {
            return;
        }
        closed = true;

        if (readingSent && hand != null) {
            BookNet.sendReading(false, hand);
        }

        if (hand == null) {
            return;
        }

        PageMemory memory = PageMemory.get();
        if (bookKey != null) {
            if (onCover) {
                memory.forget(bookKey);
            } else {
                memory.put(bookKey, page);
            }
        }
        memory.save();

        if (!enchanted && minecraft.player != null) {
            int slot = hand == InteractionHand.MAIN_HAND
                ? minecraft.player.getInventory().getSelectedSlot()
                : Inventory.SLOT_OFFHAND;
            BookNet.sendBookmark(slot, page);
        }
    }

    @Override
    protected void openSettings() {
        openChild(new SettingsScreen(this));
    }

    private void openExport() {
        // Ownership is checked again because the button's state may be stale.
        if (!PenNames.isOwnBook(stack)) {
            return;
        }
        openChild(BookFilesScreen.forExport(this, asBookFile()));
    }

    private void copyBook() {
        if (!PenNames.isOwnBook(stack)) {
            return;
        }
        // Pages are joined with a "---" line between them, and the notice reports the page count.
        minecraft.keyboardHandler.setClipboard(String.join("\n---\n", legacy));
        notice(Component.translatable("scribe.notice.book_copied", legacy.size()));
    }

    protected BookFile asBookFile() {
        // Title and author are null when the stack has no written-book content.
        WrittenBookContent book = stack.get(DataComponents.WRITTEN_BOOK_CONTENT);
        String title = book == null ? null : book.title().raw();
        String author = book == null ? null : book.author();
        return BookFile.of(title, author, legacy);
    }

    @Override
    public void resize(int width, int height) {
        // Cleared before the base resize re-runs init and redraws the lines.
        lineCache.clear();
        titleCache.clear();
        super.resize(width, height);
    }
}
