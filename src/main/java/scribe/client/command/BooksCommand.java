/*
 * Registers the client-side `/books` command tree and runs its subcommands. `export` takes the
 * signed or writable book from either hand, refuses books the player does not own, and writes it
 * through BookFiles into the books folder. `import` reads a saved file and fits its pages with a
 * PageFitter. It then stores the pages on the held writable book and sends an edit packet to the
 * server. `list` prints saved files as clickable import suggestions, `folder` opens the folder,
 * and `guide` and `settings` queue screens. The `cover` and `pose` branches come from CoverCommand
 * and PoseCommand. Executors return a count as the command result and throw translated
 * CommandSyntaxExceptions on failure.
 */
package scribe.client.command;

import static net.fabricmc.fabric.api.client.command.v2.ClientCommands.argument;
import static net.fabricmc.fabric.api.client.command.v2.ClientCommands.literal;

import com.mojang.blaze3d.Blaze3D;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.minecraft.ChatFormatting;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.protocol.game.ServerboundEditBookPacket;
import net.minecraft.server.network.Filterable;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.WritableBookContent;
import net.minecraft.world.item.component.WrittenBookContent;

import scribe.RealAuthor;
import scribe.Scribe;
import scribe.client.AuthorNames;
import scribe.client.GuideBook;
import scribe.client.io.BookFile;
import scribe.client.io.BookFiles;
import scribe.client.memory.PenNames;
import scribe.client.screen.SettingsScreen;
import scribe.client.text.FormatCodes;
import scribe.client.text.PageCodec;
import scribe.client.text.PageFitter;

/// The `/books` command.
public final class BooksCommand {
    private BooksCommand() {
    }

    /**
     * `export` has two executors: the one-argument form passes overwrite as false, the
     * two-argument form reads the boolean. `import` suggests file names already escaped so that a
     * name with spaces parses back as a single string argument.
     */
    public static void register(CommandDispatcher<FabricClientCommandSource> dispatcher) {
        dispatcher.register(literal("books")
                .then(literal("export")
                        .then(argument("name", StringArgumentType.string())
                                .executes(c -> export(c, false))
                                .then(argument("overwrite", BoolArgumentType.bool())
                                        .executes(c -> export(c, BoolArgumentType.getBool(c, "overwrite"))))))
                .then(literal("import")
                        .then(argument("name", StringArgumentType.string())
                                .suggests((c, builder) -> SharedSuggestionProvider.suggest(quoted(BookFiles.commandNames()), builder))
                                .executes(BooksCommand::importBook)))
                .then(literal("list").executes(BooksCommand::list))
                .then(literal("folder").executes(BooksCommand::folder))
                .then(literal("guide").executes(c -> {
                    // The screen change is queued with `schedule` instead of being made inside the
                    // executor, and the command always reports 1.
                    c.getSource().getClient().schedule(() -> GuideBook.open(null));
                    return 1;
                }))
                .then(literal("settings").executes(c -> {
                    c.getSource().getClient().schedule(() -> c.getSource().getClient().gui.setScreen(new SettingsScreen(null)));
                    return 1;
                }))
                .then(CoverCommand.node())
                .then(PoseCommand.node()));
    }

    /// Quotes names so special characters survive the command line.
    private static List<String> quoted(List<String> names) {
        // escapeIfRequired leaves a name made only of unquoted-safe characters as it is and
        // otherwise wraps it in double quotes with escapes, so `my book` is suggested as `"my
        // book"` and `notes` stays `notes`.
        List<String> out = new ArrayList<>();
        for (String name : names) {
            out.add(StringArgumentType.escapeIfRequired(name));
        }
        return out;
    }

    /**
     * A fresh exception type is built on each call from a translation key and its arguments;
     * Brigadier shows its message as the command's error.
     */
    private static CommandSyntaxException error(String key, Object... args) {
        return new SimpleCommandExceptionType(Component.translatable(key, args)).create();
    }

    /**
     * InteractionHand.values() lists MAIN_HAND before OFF_HAND, so a qualifying book in the main
     * hand wins. With writableOnly true only writable books match; with false signed books match
     * too. Returns null when neither hand qualifies.
     */
    private static InteractionHand handWith(LocalPlayer player, boolean writableOnly) {
        for (InteractionHand hand : InteractionHand.values()) {
            ItemStack stack = player.getItemInHand(hand);
            if (stack.is(Items.WRITABLE_BOOK) || !writableOnly && stack.is(Items.WRITTEN_BOOK)) {
                return hand;
            }
        }
        return null;
    }

    private static int export(CommandContext<FabricClientCommandSource> context, boolean overwrite) throws CommandSyntaxException {
        LocalPlayer player = context.getSource().getPlayer();
        InteractionHand hand = handWith(player, false);
        if (hand == null) {
            throw error("scribe.command.hold_any_book");
        }
        ItemStack stack = player.getItemInHand(hand);
        // A book the player does not own is refused. The error names its author from the written
        // content, or "?" when the stack has none.
        if (!PenNames.isOwnBook(stack)) {
            WrittenBookContent other = stack.get(DataComponents.WRITTEN_BOOK_CONTENT);
            throw error("scribe.files.not_own", other == null ? "?" : AuthorNames.name(other.author(), RealAuthor.isPenName(stack)));
        }
        // Written pages are converted to legacy format codes so their formatting survives.
        BookFile book;
        // A signed book supplies its raw title and author, and its unfiltered pages are converted
        // to legacy codes. An unsigned book has no title, takes the player's own name as author,
        // and a missing component counts as EMPTY, which then fails the empty check below.
        WrittenBookContent written = stack.get(DataComponents.WRITTEN_BOOK_CONTENT);
        if (written != null) {
            List<String> pages = new ArrayList<>();
            written.getPages(false).forEach(page -> pages.add(FormatCodes.toLegacy(page)));
            book = BookFile.of(written.title().raw(), written.author(), pages);
        } else {
            WritableBookContent writable = stack.getOrDefault(DataComponents.WRITABLE_BOOK_CONTENT, WritableBookContent.EMPTY);
            book = BookFile.of(null, player.getName().getString(), writable.getPages(false).toList());
        }
        // Checked before the file name is built or the disk is touched, so an empty book never
        // creates a file.
        if (book.pages().isEmpty()) {
            throw error("scribe.command.empty_book");
        }

        // The existence check uses the file name derived by BookFiles.fileName, while the
        // suggested rerun repeats the name exactly as typed, escaped, with `true` added as the
        // overwrite argument.
        String name = BookFiles.fileName(StringArgumentType.getString(context, "name"));
        try {
            Path path = BookFiles.ensureBooksDir().resolve(name);
            // An existing file without overwrite is left untouched: a clickable rerun command is
            // sent and 0 is returned instead of throwing.
            if (Files.exists(path) && !overwrite) {
                String command = "/books export " + StringArgumentType.escapeIfRequired(StringArgumentType.getString(context, "name")) + " true";
                Component fix = Component.literal(command).withStyle(style -> style
                        .withClickEvent(new ClickEvent.SuggestCommand(command))
                        .withColor(ChatFormatting.AQUA)
                        .withUnderlined(true));
                context.getSource().sendError(Component.translatable("scribe.command.exists", name, fix));
                return 0;
            }
            BookFiles.write(path, book);
        } catch (IOException e) {
            // The stack trace goes to the log; the player only sees the file name in the error.
            Scribe.LOGGER.warn("Could not export book to {}", name, e);
            throw error("scribe.notice.export_failed", name);
        }
        context.getSource().sendFeedback(Component.translatable("scribe.notice.exported", name)
                .withStyle(ChatFormatting.GREEN));
        // The result is the exported page count, so a three-page book returns 3.
        return book.pages().size();
    }

    private static int importBook(CommandContext<FabricClientCommandSource> context) throws CommandSyntaxException {
        LocalPlayer player = context.getSource().getPlayer();
        // Only a writable book can take the imported pages; a signed book in hand does not count
        // here.
        InteractionHand hand = handWith(player, true);
        if (hand == null) {
            throw error("scribe.command.hold_writable");
        }
        String name = StringArgumentType.getString(context, "name");
        // A null path means no saved file matches the name.
        Path path = BookFiles.resolve(name);
        if (path == null) {
            throw error("scribe.command.not_found", name);
        }
        // One fitter, built on the client's font, is used for reading the file, fitting it to the
        // book and re-encoding it, so all three measure text the same way.
        PageFitter fitter = new PageFitter(context.getSource().getClient().font);
        BookFile book;
        try {
            book = BookFiles.read(path, fitter);
        } catch (IOException e) {
            Scribe.LOGGER.warn("Could not import {}", path, e);
            throw error("scribe.notice.import_failed", name);
        }
        // Fit the pages to the book and re-encode them in the editor's form.
        List<String> pages = PageCodec.encodeBook(fitter.font(), PageCodec.decodeBook(BookFiles.fitToBook(book.pages(), fitter)));

        // Without a connection the command returns 0 before touching the item, so the held book
        // stays as it was and no packet is sent.
        ClientPacketListener connection = context.getSource().getClient().getConnection();
        if (connection == null) {
            return 0;
        }
        // The packet names the book by inventory slot: the selected hotbar slot for the main hand,
        // SLOT_OFFHAND for the off hand.
        int slot = hand == InteractionHand.MAIN_HAND ? player.getInventory().getSelectedSlot() : Inventory.SLOT_OFFHAND;
        // The held stack is updated locally at once with pass-through pages (no filtered text),
        // and the same page list goes to the server. The empty title makes the packet an edit, not
        // a signing.
        player.getItemInHand(hand).set(
                DataComponents.WRITABLE_BOOK_CONTENT,
                new WritableBookContent(pages.stream().map(Filterable::passThrough).toList())
        );
        connection.send(new ServerboundEditBookPacket(slot, pages, Optional.empty()));

        context.getSource().sendFeedback(Component.translatable("scribe.command.imported", path.getFileName().toString(), pages.size())
                .withStyle(ChatFormatting.GREEN));
        // The original-author note appears only when the file names a non-blank author that
        // differs, ignoring case, from the player's profile name.
        book.author().filter(author -> !author.isBlank() && !author.equalsIgnoreCase(player.getGameProfile().name()))
                .ifPresent(author -> context.getSource().sendFeedback(Component.translatable("scribe.notice.original_author", author)
                        .withStyle(ChatFormatting.GRAY)));
        // This counts pages after fitting, which can differ from the number of pages stored in the
        // file.
        return pages.size();
    }

    private static int list(CommandContext<FabricClientCommandSource> context) {
        // Each entry becomes a line whose click suggests `/books import` with the escaped name and
        // whose hover shows that command. The result is the number of files, or 0 with a notice
        // when there are none.
        List<BookFiles.Entry> entries = BookFiles.list(false);
        if (entries.isEmpty()) {
            context.getSource().sendFeedback(Component.translatable("scribe.files.empty"));
            return 0;
        }

        context.getSource().sendFeedback(Component.translatable("scribe.command.list_header", entries.size())
                .withStyle(ChatFormatting.GOLD));
        for (BookFiles.Entry entry : entries) {
            String command = "/books import " + StringArgumentType.escapeIfRequired(entry.name());
            context.getSource().sendFeedback(Component.literal(" - " + entry.name()).withStyle(style -> style
                    .withClickEvent(new ClickEvent.SuggestCommand(command))
                    .withHoverEvent(new HoverEvent.ShowText(Component.literal(command)))
                    .withColor(ChatFormatting.AQUA)));
        }
        return entries.size();
    }

    /**
     * The folder comes from ensureBooksDir before being opened. A failure is only logged: no chat
     * error is shown and the command still returns 1.
     */
    private static int folder(CommandContext<FabricClientCommandSource> context) {
        try {
            Blaze3D.openPath(BookFiles.ensureBooksDir());
        } catch (IOException e) {
            Scribe.LOGGER.warn("Could not open the books folder", e);
        }
        return 1;
    }

}
