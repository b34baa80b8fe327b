package scribe.client.mixin;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.BookViewScreen;
import net.minecraft.client.gui.screens.inventory.LecternScreen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import scribe.EnchantedBooks;
import scribe.client.BookNet;
import scribe.client.colors.CoverTints;
import scribe.client.text.EnchantedPages;
import scribe.client.text.SharedPages;
import scribe.colors.BookColors;

// The lectern's book screen. An enchanted book on the lectern is re-paginated into its own
// pages, and page turns are mapped onto the lectern menu's shared page index.
@Mixin(LecternScreen.class)
public abstract class LecternScreenMixin {

    /**
     * Null unless the lectern holds an enchanted book. Every hook below then falls through to the
     * stock lectern behaviour.
     */
    @Unique private @Nullable SharedPages scribe$pages;
    /**
     * Kept for the life of the screen and cleared each time an enchanted book is loaded, so
     * pending turns never carry over from one book to the next.
     */
    @Unique private final SharedPages.Turns scribe$turns = new SharedPages.Turns();

    @Inject(method = "bookChanged", at = @At("RETURN"))
    private void scribe$bookChanged(CallbackInfo ci) {
        LecternScreen self = (LecternScreen) (Object) this;
        ItemStack book = self.getMenu().getBook();

        // Remember the book's colors for this screen's cover tint.
        CoverTints.remember(self, BookColors.of(book));

        if (EnchantedBooks.is(book)) {
            EnchantedPages.Book pages = EnchantedPages.of(book, Minecraft.getInstance().font);
            // Swaps in the re-paginated pages; the local page index from here on counts these
            // pages, not the menu's shared page.
            self.setBookAccess(new BookViewScreen.BookAccess(pages.pages()));

            // Start with no pending turns, on the first page of the menu's current shared page.
            scribe$pages = pages.shared();
            // Cleared before setPage, so the first page shown is not reconciled against turns made
            // in another book.
            scribe$turns.clear();
            self.setPage(pages.shared().firstPageOf(self.getMenu().getPage()));
        } else {
            scribe$pages = null;
        }

        // A book on the lectern is followed through the server; an empty lectern has nothing to follow.
        if (!book.isEmpty()) {
            BookNet.openLectern(self.getMenu().containerId);
        }
    }

    @Inject(method = "pageChanged", at = @At("HEAD"), cancellable = true)
    private void scribe$pageChanged(CallbackInfo ci) {
        // A page change from the server is reconciled with the turns still pending here.
        if (scribe$pages != null) {
            LecternScreen self = (LecternScreen) (Object) this;
            // Reconciles the page shown here with the menu's new shared page, using the pending
            // turns to decide which local page to land on.
            self.setPage(scribe$turns.heard(scribe$pages, scribe$page(), self.getMenu().getPage()));
            // Cancelled so the stock handler does not set the page straight from the shared index,
            // which counts different pages.
            ci.cancel();
        }
    }

    @Inject(method = "pageForward", at = @At("HEAD"), cancellable = true)
    private void scribe$pageForward(CallbackInfo ci) {
        if (scribe$pages != null) {
            scribe$turnTo(scribe$page() + 1);
            ci.cancel();
        }
    }

    @Inject(method = "pageBack", at = @At("HEAD"), cancellable = true)
    private void scribe$pageBack(CallbackInfo ci) {
        if (scribe$pages != null) {
            scribe$turnTo(scribe$page() - 1);
            ci.cancel();
        }
    }

    @Inject(method = "forcePage", at = @At("HEAD"), cancellable = true)
    private void scribe$forcePage(int page, CallbackInfoReturnable<Boolean> cir) {
        // Only an enchanted book overrides the result. It is false when the page stays as it was.
        if (scribe$pages != null) cir.setReturnValue(scribe$turnTo(page));
    }

    @Unique
    private int scribe$page() {
        return ((BookViewScreenAccessor) this).scribe$currentPage();
    }

    // Turns to a page on this screen. When the shared page has to change, the server is asked
    // through the lectern's menu buttons (ids from 100 pick a page); otherwise only the sound plays.
    @Unique
    private boolean scribe$turnTo(int page) {
        SharedPages pages = scribe$pages;
        LecternScreen self = (LecternScreen) (Object) this;
        Minecraft minecraft = Minecraft.getInstance();
        // With no pages there is nothing to turn to, so the turn is refused.
        if (pages == null || pages.pages() == 0) return false;

        int from = scribe$page();
        // Out-of-range requests land on an end page: with 5 pages, 7 becomes 4 and -1 becomes 0.
        int target = Math.clamp(page, 0, pages.pages() - 1);
        if (target == from) return false;

        // A negative result means the target lies on the menu's current shared page, so no request
        // is sent.
        int request = scribe$turns.turn(pages, from, target, self.getMenu().getPage());
        if (request >= 0) {
            // Without a game mode no request goes out, but the page below is still set locally.
            if (minecraft.gameMode != null)
                minecraft.gameMode.handleInventoryButtonClick(self.getMenu().containerId, 100 + request);
        } else {
            minecraft.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.BOOK_PAGE_TURN, 1.0F));
        }

        // The target is shown at once; the server's answer is reconciled later in pageChanged.
        self.setPage(target);
        return true;
    }
}
