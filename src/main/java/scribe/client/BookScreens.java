package scribe.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.BookViewScreen;
import net.minecraft.client.gui.screens.inventory.LecternScreen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.LecternMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.WritableBookContent;
import net.minecraft.world.level.Level;

import scribe.EnchantedBooks;
import scribe.Scribe;
import scribe.client.compat.Keys;
import scribe.client.screen.BookEditorScreen;
import scribe.client.screen.BookReaderScreen;
import scribe.client.screen.EditTarget;
import scribe.client.screen.LecternBookScreen;
import scribe.client.screen.popup.HelpPopup;
import scribe.config.ScribeConfig;

public final class BookScreens {
    private BookScreens() {
    }

    /**
     * Swaps the vanilla edit screen for Scribe's. False leaves the vanilla screen on
     * its own.
     */
    public static boolean openEditor(LocalPlayer player, ItemStack book, InteractionHand hand) {
        // Shift held at the moment of opening, or the editor setting off, always hands the book to
        // the vanilla screen.
        if (!ScribeConfig.get().editorShown() || Keys.shiftHeldNow()) {
            return false;
        }
        // Without writable content there is nothing for Scribe's editor to edit, so vanilla keeps
        // the book.
        WritableBookContent content = book.get(DataComponents.WRITABLE_BOOK_CONTENT);
        if (content == null) {
            return false;
        }
        try {
            Minecraft.getInstance().gui.setScreen(
                    new BookEditorScreen(new EditTarget.Hand(player, book, hand), content));
        } catch (RuntimeException exception) {
            // Falling back to the vanilla screen beats crashing.
            Scribe.LOGGER.error("Could not open Scribe's editor, using the vanilla one", exception);
            // Returning false after a failed open lets the vanilla edit screen open as usual.
            return false;
        }
        return true;
    }

    /**
     * Swaps the vanilla read screen for Scribe's. False leaves the vanilla screen on
     * its own.
     */
    public static boolean openReader(InteractionHand hand) {
        if (!ScribeConfig.get().readerShown() || Keys.shiftHeldNow()) {
            return false;
        }
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player == null) {
            return false;
        }
        ItemStack book = minecraft.player.getItemInHand(hand);
        // A stack that gives no book access is left to the vanilla reader.
        if (BookViewScreen.BookAccess.fromItem(book) == null) {
            return false;
        }
        try {
            minecraft.gui.setScreen(new BookReaderScreen(book, hand));
        } catch (RuntimeException exception) {
            Scribe.LOGGER.error("Could not open Scribe's reader, using the vanilla one", exception);
            return false;
        }
        return true;
    }

    // The id the use-item handler is registered under, meant to run before other mods' handlers.
    public static final Identifier FIRST = Scribe.id("before_other_mods");

    /** Opens Scribe's reader for an enchanted book in hand; passes otherwise. */
    public static InteractionResult useItem(Player player, Level level, InteractionHand hand) {
        // The handler runs on both sides; only the local client player opens screens, so server
        // calls and other players pass.
        if (!level.isClientSide() || !(player instanceof LocalPlayer)) {
            return InteractionResult.PASS;
        }
        ItemStack stack = player.getItemInHand(hand);
        Minecraft minecraft = Minecraft.getInstance();
        // Either Shift held or sneaking keeps the normal use, and an already open screen is never
        // replaced.
        if (opensEnchantedReader(stack, ScribeConfig.get().enchantedReaderShown(),
                Keys.shiftHeldNow() || player.isShiftKeyDown())
                && minecraft.gui.screen() == null) {
            try {
                minecraft.gui.setScreen(new BookReaderScreen(stack, hand));
                // The use is consumed only once the reader is open; a failed open falls through to
                // PASS so the normal use still runs.
                return InteractionResult.CONSUME;
            } catch (RuntimeException exception) {
                Scribe.LOGGER.error("Could not open Scribe's reader for an enchanted book", exception);
            }
        }
        return InteractionResult.PASS;
    }

    public static boolean opensEnchantedReader(ItemStack stack, boolean settingOn, boolean shiftOrSneaking) {
        // True only with the setting on, neither Shift nor sneaking, and an enchanted book.
        return settingOn && !shiftOrSneaking && EnchantedBooks.is(stack);
    }

    /**
     * Swaps the screen the lectern opens for Scribe's. Any other screen, Shift held, or
     * the setting off leaves it alone.
     */
    public static Screen replace(Screen screen) {
        // The exact class check leaves subclasses of the lectern screen unchanged, Scribe's own
        // included.
        if (screen == null || screen.getClass() != LecternScreen.class
                || !ScribeConfig.get().lecternScreenShown()
                || vanillaLecternScreen(Keys.shiftHeldNow(), BookNet.closedLecterns())) {
            return screen;
        }
        try {
            LecternMenu menu = ((LecternScreen) screen).getMenu();
            ItemStack book = menu.getBook();
            Minecraft minecraft = Minecraft.getInstance();
            WritableBookContent writable = book.get(DataComponents.WRITABLE_BOOK_CONTENT);
            String writer = BookNet.lecternWriter(menu.containerId);
            // The editor needs a writable book, lectern editing allowed by the server, a player
            // who may build and nobody else writing; anything else gets the read-only lectern screen.
            if (writable != null && BookNet.lecternEditing() && minecraft.player != null && minecraft.player.mayBuild()
                    && (writer == null || writer.isEmpty())) {
                return new BookEditorScreen(new EditTarget.Lectern(menu), writable);
            }
            return new LecternBookScreen(menu);
        } catch (RuntimeException exception) {
            // As with the editor and reader: leaving the vanilla lectern usable beats
            // crashing.
            Scribe.LOGGER.error("Could not open Scribe's lectern screen, using the vanilla one", exception);
            return screen;
        }
    }

    /**
     * Shift leaves for the vanilla lectern screen, but only when the server does not
     * close lectern books.
     */
    public static boolean vanillaLecternScreen(boolean shiftHeld, boolean serverClosesBooks) {
        // Where the server closes lectern books, Shift stays with Scribe's screen, whose help
        // names Shift with the use key as the way to close it. Shift held there gives false.
        return shiftHeld && !serverClosesBooks;
    }

    /**
     * The help's Shift row, varying on where the book is read: on a lectern whose book
     * the server closes, it names the keys that close it.
     */
    public static HelpPopup.Line shiftHelp(boolean onLectern) {
        if (onLectern && BookNet.closedLecterns()) {
            Options options = Minecraft.getInstance().options;
            // Key names come from the player's current bindings, so rebound keys read as bound.
            String keys = options.keyShift.getTranslatedKeyMessage().getString()
                    + " + " + options.keyUse.getTranslatedKeyMessage().getString();
            return new HelpPopup.Line(keys, Component.translatable("scribe.help.close_lectern"));
        }
        return new HelpPopup.Line("Shift", Component.translatable("scribe.help.vanilla"));
    }

}
