/*
 * Builds the `/books cover` branch. Bare `cover` prints the main-hand book's cover lines, and each
 * part literal takes a word choice that is checked against CoverEdit and sent to the server
 * through BookNet. `clear` sends CoverEdit.clear(), and `edit` and `edit override` open
 * CoverEditScreen. Changes and designer openings pass two checks in order: a refusal function fed
 * with the server capability flags from BookNet, then the local designerShown setting. The first
 * failure becomes the command error. The refusal, permission and display helpers take plain values
 * rather than a command context, and the shorter `shown` overloads fill in defaults for the
 * longest one.
 */
package scribe.client.command;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import net.fabricmc.fabric.api.client.command.v2.ClientCommands;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.jspecify.annotations.Nullable;

import scribe.RealAuthor;
import scribe.binding.Binding;
import scribe.binding.Bookbinding;
import scribe.binding.Clasp;
import scribe.binding.CoverEdit;
import scribe.binding.CoverLines;
import scribe.client.BookNet;
import scribe.client.screen.CoverEditScreen;
import scribe.config.ScribeConfig;
import scribe.server.ServerBooks;

/// `/books cover`, showing and changing the cover of the book in the main hand. `edit`, and operator-only
/// `edit override`, open the cover designer.
public final class CoverCommand {
    /// Argument names of the cover parts.
    static final String DECORATION = "decoration";
    /**
     * Used both as a literal's name and as its argument's name, so these parts read their value
     * under their own name.
     */
    static final String LOOK = "look";
    static final String SPINE = "spine";
    static final String COLOR = "color";
    static final String CORNERS = "corners";
    static final String DESIGN = "design";
    static final String AUTHOR = "author";

    private CoverCommand() {}

    /**
     * Each part literal is followed by a word argument named by argument(part). Only decoration
     * accepts an optional second word, LOOK, and its executor tells edit to read it. `override` is
     * hidden by requires(admin) for non-operators, and openDesigner checks operator status again
     * itself.
     */
    static LiteralArgumentBuilder<FabricClientCommandSource> node() {
        return ClientCommands.literal("cover")
                .executes(CoverCommand::show)
                .then(ClientCommands.literal(DECORATION)
                        .then(choice(DECORATION)
                                .executes(c -> change(c, edit(c, DECORATION, false)))
                                .then(ClientCommands.argument(LOOK, StringArgumentType.word())
                                        .suggests(CoverCommand::suggestLooks)
                                        .executes(c -> change(c, edit(c, DECORATION, true))))))
                .then(ClientCommands.literal(SPINE)
                        .then(choice(SPINE).executes(c -> change(c, edit(c, SPINE, false)))))
                .then(ClientCommands.literal("title")
                        .then(choice("title").executes(c -> change(c, edit(c, "title", false)))))
                .then(ClientCommands.literal(CORNERS)
                        .then(choice(CORNERS).executes(c -> change(c, edit(c, CORNERS, false)))))
                .then(ClientCommands.literal("metalwork")
                        .then(choice("metalwork").executes(c -> change(c, edit(c, "metalwork", false)))))
                .then(ClientCommands.literal(AUTHOR)
                        .then(choice(AUTHOR).executes(c -> change(c, edit(c, AUTHOR, false)))))
                .then(ClientCommands.literal("clear").executes(c -> change(c, CoverEdit.clear())))
                .then(ClientCommands.literal(EDIT)
                        .executes(CoverCommand::edit)
                        .then(ClientCommands.literal(OVERRIDE)
                                .requires(CoverCommand::admin)
                                .executes(CoverCommand::editOverride)));
    }

    /// Whether the source's player is an operator; gates the `edit override` literal.
    static boolean admin(@Nullable FabricClientCommandSource source) {
        // A missing source or player yields false, so the literal is not offered.
        LocalPlayer player = source == null ? null : source.getPlayer();
        return player != null && RealAuthor.isOperator(player);
    }

    /**
     * The word list is fetched once, when the tree is built, and reused for every suggestion.
     * Suggestions are only hints; edit still validates the typed word.
     */
    private static RequiredArgumentBuilder<FabricClientCommandSource, String> choice(String part) {
        List<String> words = CoverEdit.choices(part);
        return ClientCommands.argument(argument(part), StringArgumentType.word())
                .suggests((context, builder) -> SharedSuggestionProvider.suggest(words, builder));
    }

    /// The argument name for each cover part.
    static String argument(String part) {
        // Maps a part to its argument name: `title` reads `color` and `metalwork` reads `design`,
        // while the other parts use their own names. An unknown part throws, and since choice
        // calls this during node(), a bad part name fails when the tree is built.
        return switch (part) {
            case DECORATION -> DECORATION;
            case SPINE -> SPINE;
            case "title" -> COLOR;
            case CORNERS -> CORNERS;
            case "metalwork" -> DESIGN;
            case AUTHOR -> AUTHOR;
            default -> throw new IllegalArgumentException(part);
        };
    }

    /// Suggests looks, except after the decoration `none`.
    static CompletableFuture<Suggestions> suggestLooks(CommandContext<?> context, SuggestionsBuilder builder) {
        // getString throws IllegalArgumentException when no decoration argument was parsed. That
        // case becomes an empty string, so looks are still suggested; only an exact `none`
        // suppresses them.
        String decoration;
        try {
            decoration = StringArgumentType.getString(context, DECORATION);
        } catch (IllegalArgumentException notParsed) {
            decoration = "";
        }
        return "none".equals(decoration)
                ? builder.buildFuture()
                : SharedSuggestionProvider.suggest(CoverEdit.LOOKS, builder);
    }

    /// Turns the parsed arguments into a change, erroring on a choice the client does not know.
    static CoverEdit edit(CommandContext<?> context, String part, boolean withLook) throws CommandSyntaxException {
        // The look is the empty string unless the decoration-with-look executor asked for it.
        // wrongWord returns the first word the client does not recognise, or null, and that word
        // is echoed in the error.
        String value = StringArgumentType.getString(context, argument(part));
        String look = withLook ? StringArgumentType.getString(context, LOOK) : "";
        String wrong = CoverEdit.wrongWord(part, value, look);
        if (wrong != null) {
            throw error("scribe.command.cover.unknown_choice", wrong);
        }
        return new CoverEdit(part, value, look);
    }

    /// Why the change cannot be made, or null when it can.
    static @Nullable Component refusal(boolean scribeOnServer, boolean designs, ItemStack held, CoverEdit edit,
                                       UUID player, String playerName) {
        // Checks run in a fixed order and the first failure wins: server support, designs enabled,
        // a book in hand, permission to change it, trim for edits that need it, and buckle metal
        // for edits that need it. For example, another writer's signed book on a server with
        // designs off reports designs off, not the author rule.
        if (!scribeOnServer) {
            return Component.translatable("scribe.command.cover.needs_scribe");
        }
        if (!designs) {
            return Component.translatable("scribe.sign.designs_off");
        }
        if (!CoverEdit.isBook(held)) {
            return Component.translatable("scribe.command.cover.hold_book");
        }
        if (!mayChange(held, player, playerName)) {
            return ServerBooks.onlyAuthorEdits();
        }
        // Trim-dependent edits need the binding to have a material name, and buckle-dependent
        // edits need the clasp to have a metal; both are read from the held stack's Binding.
        if (edit.needsTrim() && Bookbinding.materialName(Binding.of(held)) == null) {
            return Component.translatable("scribe.sign.corners_need_trim");
        }
        if (edit.needsBuckle() && Clasp.metal(Binding.of(held)) == null) {
            return Component.translatable("scribe.sign.metalwork_needs_buckle");
        }
        return null;
    }

    /// Whether the book is unsigned, or the player is its author.
    static boolean mayChange(ItemStack book, UUID player, String playerName) {
        // A stack without written-book content is always changeable; a signed one needs RealAuthor
        // to confirm the player as author by UUID or name.
        return !book.has(DataComponents.WRITTEN_BOOK_CONTENT) || RealAuthor.isAuthor(book, player, playerName);
    }

    private static int change(CommandContext<FabricClientCommandSource> context, CoverEdit edit) throws CommandSyntaxException {
        LocalPlayer player = context.getSource().getPlayer();
        // BookNet.coverChanges() is passed as the server-support flag. Server and book refusals
        // are reported before the local designer setting, which is checked only when they all
        // pass.
        Component refusal = refusal(BookNet.coverChanges(), BookNet.coverDesigns(), player.getMainHandItem(), edit,
                player.getUUID(), player.getGameProfile().name());
        // Refuse the change when the cover designer is turned off in the settings.
        if (refusal == null && !ScribeConfig.get().designerShown()) {
            refusal = Component.translatable("scribe.sign.designer_off");
        }
        if (refusal != null) {
            throw new SimpleCommandExceptionType(refusal).create();
        }
        // The change is sent for the selected hotbar slot, which is where the main-hand item just
        // checked sits. It is not applied locally here, and the command returns 1.
        BookNet.sendCoverEdit(player.getInventory().getSelectedSlot(), edit);
        return 1;
    }

    private static int show(CommandContext<FabricClientCommandSource> context) throws CommandSyntaxException {
        LocalPlayer player = context.getSource().getPlayer();
        ItemStack book = player.getMainHandItem();
        if (!CoverEdit.isBook(book)) {
            throw error("scribe.command.cover.hold_book");
        }
        String name = player.getGameProfile().name();
        // Offer `edit` when allowed; otherwise offer `edit override` to an operator when that would be allowed.
        boolean editable = editRefusal(BookNet.coverDesigner(), book, player.getUUID(), name, false) == null;
        boolean overridable = !editable && RealAuthor.isOperator(player)
                && editRefusal(BookNet.coverDesigner(), book, player.getUUID(), name, true) == null;
        String editCommand = editable ? EDIT_COMMAND : overridable ? OVERRIDE_COMMAND : null;
        for (Component line : shown(book, BookNet.coverChanges(), BookNet.coverDesigns(), editCommand,
                mayChange(book, player.getUUID(), name))) {
            context.getSource().sendFeedback(line);
        }
        return 1;
    }

    /// The chat lines describing the book's cover.
    static List<Component> shown(ItemStack book, boolean scribeOnServer, boolean designs) {
        // Shows no edit hint and assumes the player may change the book.
        return shown(book, scribeOnServer, designs, false);
    }

    static List<Component> shown(ItemStack book, boolean scribeOnServer, boolean designs, boolean editable) {
        // Permission to change defaults to true, so the author-only line never appears through
        // this overload.
        return shown(book, scribeOnServer, designs, editable, true);
    }

    static List<Component> shown(ItemStack book, boolean scribeOnServer, boolean designs, boolean editable,
                                 boolean mayChange) {
        // The boolean maps only to the plain edit command or to no hint; it never produces the
        // override hint.
        return shown(book, scribeOnServer, designs, editable ? EDIT_COMMAND : null, mayChange);
    }

    /// As [#shown(ItemStack, boolean, boolean, boolean, boolean)], but the hint names the command the
    /// caller may run — `edit`, `edit override`, or neither.
    static List<Component> shown(ItemStack book, boolean scribeOnServer, boolean designs,
                                 @Nullable String editCommand, boolean mayChange) {
        // The gold heading is followed by each CoverLines row indented by one space. At most one
        // gray status line comes next, the first of: no server support, designs off, or
        // author-only. With support and designs on but mayChange false, the author-only line is
        // shown. The clickable hint comes last when a command is given.
        List<Component> lines = new ArrayList<>();
        lines.add(Component.translatable("scribe.command.cover.shown", book.getHoverName()).withStyle(ChatFormatting.GOLD));
        for (Component row : CoverLines.all(book)) {
            lines.add(CommonComponents.space().append(row));
        }
        if (!scribeOnServer) {
            lines.add(Component.translatable("scribe.command.cover.needs_scribe").withStyle(ChatFormatting.GRAY));
        } else if (!designs) {
            lines.add(Component.translatable("scribe.sign.designs_off").withStyle(ChatFormatting.GRAY));
        } else if (!mayChange) {
            lines.add(ServerBooks.onlyAuthorEdits().withStyle(ChatFormatting.GRAY));
        }
        if (editCommand != null) {
            Component command = Component.literal(editCommand).withStyle(style -> style
                    .withClickEvent(new ClickEvent.SuggestCommand(editCommand))
                    .withColor(ChatFormatting.AQUA)
                    .withUnderlined(true));
            lines.add(Component.translatable("scribe.cover_edit.hint", command).withStyle(ChatFormatting.GRAY));
        }
        return lines;
    }

    /**
     * Full text that the hint inserts into the chat box when clicked.
     */
    static final String EDIT_COMMAND = "/books cover edit";
    public static final String EDIT = "edit";

    /// The admin-only override, for designing a cover onto a book another writer signed.
    public static final String OVERRIDE = "override";
    /**
     * Expands to `/books cover edit override`, the hint offered to an operator.
     */
    static final String OVERRIDE_COMMAND = EDIT_COMMAND + " " + OVERRIDE;

    /// Why the designer cannot open on the held book, or null when it can.
    static @Nullable Component editRefusal(boolean designer, ItemStack held, UUID player, String playerName,
                                           boolean override) {
        // Refusals come in this order: no designer support, then a held item that is not a written
        // book carrying written content, then the author check.
        if (!designer) {
            return Component.translatable("scribe.cover_edit.needs_scribe");
        }
        if (!held.is(Items.WRITTEN_BOOK) || !held.has(DataComponents.WRITTEN_BOOK_CONTENT)) {
            return Component.translatable("scribe.cover_edit.hold_written");
        }
        // The override skips only the author check.
        if (!override && !RealAuthor.isAuthor(held, player, playerName)) {
            return ServerBooks.onlyAuthorEdits();
        }
        return null;
    }

    /**
     * Shares its name with the part-parsing edit above; the one-argument method reference in node
     * resolves to this form.
     */
    private static int edit(CommandContext<FabricClientCommandSource> context) throws CommandSyntaxException {
        return openDesigner(context, false);
    }

    /// Opens the designer on a book another player signed; operators only.
    private static int editOverride(CommandContext<FabricClientCommandSource> context) throws CommandSyntaxException {
        return openDesigner(context, true);
    }

    /// Opens the cover designer on the held book. An operator's override acts under the book's real author name.
    private static int openDesigner(CommandContext<FabricClientCommandSource> context, boolean override)
            throws CommandSyntaxException {
        LocalPlayer player = context.getSource().getPlayer();
        ItemStack held = player.getMainHandItem();
        // Only an operator's override is honoured.
        boolean asAdmin = override && RealAuthor.isOperator(player);
        // asAdmin is passed as the override flag, so without operator status an override request
        // still faces the author check.
        Component refusal = editRefusal(BookNet.coverDesigner(), held, player.getUUID(), player.getGameProfile().name(), asAdmin);
        // The designer stays shut when it is turned off in the settings, as the cover changes do.
        if (refusal == null && !ScribeConfig.get().designerShown()) {
            refusal = Component.translatable("scribe.sign.designer_off");
        }
        if (refusal != null) {
            throw new SimpleCommandExceptionType(refusal).create();
        }

        Minecraft minecraft = context.getSource().getClient();
        // The slot is the selected hotbar slot because the book was taken from the main hand.
        int slot = player.getInventory().getSelectedSlot();
        // With the override, the screen gets the name RealAuthor.realName reads from the book;
        // otherwise it gets the player's own profile name.
        String name = asAdmin ? RealAuthor.realName(held) : player.getGameProfile().name();
        // The held stack itself is handed to the screen, which is set on a task queued with
        // `schedule` rather than inside the executor.
        minecraft.schedule(() -> minecraft.gui.setScreen(new CoverEditScreen(held, slot, name, asAdmin)));
        return 1;
    }

    /**
     * Builds a one-off exception from a translation key and its arguments, the same way
     * BooksCommand does.
     */
    private static CommandSyntaxException error(String key, Object... args) {
        return new SimpleCommandExceptionType(Component.translatable(key, args)).create();
    }
}
