package scribe.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import it.unimi.dsi.fastutil.objects.Object2IntMap;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.OptionalInt;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.HolderSet;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentUtils;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.NameAndId;
import net.minecraft.tags.EnchantmentTags;
import net.minecraft.util.Mth;
import net.minecraft.util.StringUtil;
import net.minecraft.world.entity.EntitySelector;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.WrittenBookContent;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.block.ChiseledBookShelfBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChiseledBookShelfBlockEntity;
import net.minecraft.world.level.block.entity.LecternBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

import scribe.EnchantedBooks;
import scribe.EnchantedMaker;
import scribe.RealAuthor;
import scribe.placed.PlacedBooks;

/**
 * {@code /scribe author} - who really wrote the book in your hands, or the one you are looking at.
 * It reads the author we track (see {@link RealAuthor}) rather than the name printed on the book,
 * so it can tell you when a pen name is in play, and it shows the current name of the player
 * behind it when that is known. For an enchanted book it names who made it (see
 * {@link EnchantedMaker}). Admins only, like everything under {@code /scribe}.
 */
public final class AuthorCommand {

    private AuthorCommand() {}

    /** Translation keys with their English fallback text. */
    public enum Line {
        LECTERN("lectern", "On the lectern at %s, %s, %s"),
        SHELF("shelf", "In the chiseled bookshelf at %s, %s, %s"),
        PLACED("placed", "Put down at %s, %s, %s"),
        HELD_BY("held_by", "Held by %s"),
        TITLE("title", "%s, by %s"),
        NOBODY("nobody", "nobody"),
        REAL("real", "Real author: %s"),
        ID("id", "Player id: %s"),
        NOW_NAMED("now_named", "Now named %s"),
        PEN_NAME("pen_name", "%s is a pen name"),
        OWN_NAME("own_name", "%s is their own name"),
        COPY("copy", "%s: a copy keeps the original's author"),
        NO_RECORD("no_record", "No record: signed before Scribe kept authors, or made with a command"),
        UNSIGNED("unsigned", "%s: not signed yet"),
        ENCHANTED("enchanted", "%s: %s"),
        MAKER("maker", "Made by %s"),
        NO_MAKER(
                "no_maker",
                "No record of who made it: found, traded, fished, given by a command,"
                        + " or made before Scribe kept makers"),
        NO_AUTHOR("no_author", "%s has no author"),
        NOT_A_BOOK("not_a_book", "%s is not a book"),
        NOTHING(
                "nothing",
                "No book: your hands are empty and you are not looking at a book on a lectern,"
                        + " in a chiseled bookshelf or put down"),
        NOT_HOLDING("not_holding", "%s is not holding a book"),
        CONSOLE("console", "From the console, name a player: /scribe author <player>");

        public final String key;
        public final String english;

        Line(String key, String english) {
            // Every key is prefixed here. For example "title" becomes
            // "scribe.command.author.title".
            this.key = "scribe.command.author." + key;
            this.english = english;
        }

        public MutableComponent text(Object... args) {
            return Component.translatableWithFallback(key, english, args);
        }
    }

    private static final DynamicCommandExceptionType NOT_A_BOOK =
            new DynamicCommandExceptionType(Line.NOT_A_BOOK::text);
    /**
     * The message is fixed, so it is built once when the class loads. The dynamic types around it fill
     * in the item or player name per use.
     */
    private static final SimpleCommandExceptionType NOTHING = new SimpleCommandExceptionType(Line.NOTHING.text());
    private static final DynamicCommandExceptionType NOT_HOLDING =
            new DynamicCommandExceptionType(Line.NOT_HOLDING::text);
    private static final SimpleCommandExceptionType CONSOLE = new SimpleCommandExceptionType(Line.CONSOLE.text());

    public static void init() {
        CommandRegistrationCallback.EVENT.register((dispatcher, context, selection) -> register(dispatcher));
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(
                Commands.literal("scribe")
                        .requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                        .then(Commands.literal("author")
                                .requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                                // Your own book, or the one you are looking at
                                .executes(AuthorCommand::own)
                                // The book a named player holds
                                .then(Commands.argument("player", EntityArgument.player())
                                        .executes(
                                                context -> heldBy(context.getSource(), EntityArgument.getPlayer(context, "player"))))));
    }

    /** Anything {@code /scribe author} is willing to read: a signed, writable, enchanted or plain book. */
    public static boolean isBook(ItemStack stack) {
        // A plain book is accepted so the command can say it has no author rather than reject it.
        return stack.has(DataComponents.WRITTEN_BOOK_CONTENT)
                || stack.has(DataComponents.WRITABLE_BOOK_CONTENT)
                || EnchantedBooks.is(stack)
                || stack.is(Items.BOOK);
    }

    /** The book in the player's main hand; failing that an off-hand book. {@link ItemStack#EMPTY} means neither. */
    public static ItemStack held(Player player) {
        // The main hand wins when both hands hold books.
        if (isBook(player.getMainHandItem())) {
            return player.getMainHandItem();
        }
        return isBook(player.getOffhandItem()) ? player.getOffhandItem() : ItemStack.EMPTY;
    }

    /** @param where where the book is, phrased by the place it sits in. */
    public record Found(ItemStack book, Component where) {}

    /**
     * The book the player is looking at: a placed book, a book on a lectern, or one in a chiseled
     * bookshelf. Null when there is none.
     */
    public static @Nullable Found lookedAt(ServerPlayer player) {
        HitResult hit = aim(player);
        if (hit instanceof EntityHitResult entityHit) {
            // Gives back an empty stack when the aimed entity holds no book at that spot.
            ItemStack placed = PlacedBooks.aimedBook(entityHit.getEntity(), entityHit.getLocation());
            // The coordinates shown are those of the block the entity stands in, not the exact hit
            // point.
            BlockPos at = entityHit.getEntity().blockPosition();
            return placed.isEmpty()
                    ? null
                    : new Found(placed, Line.PLACED.text(at.getX(), at.getY(), at.getZ()));
        }
        // The type check is needed because out-of-range hits come back from within() as
        // BlockHitResult misses.
        if (hit instanceof BlockHitResult blockHit && hit.getType() == HitResult.Type.BLOCK) {
            BlockPos pos = blockHit.getBlockPos();
            ServerLevel level = player.level();
            BlockEntity entity = level.getBlockEntity(pos);
            BlockState state = level.getBlockState(pos);
            if (entity instanceof LecternBlockEntity lectern) {
                return lectern.hasBook()
                        ? new Found(lectern.getBook(), Line.LECTERN.text(pos.getX(), pos.getY(), pos.getZ()))
                        : null;
            }
            if (entity instanceof ChiseledBookShelfBlockEntity shelf
                    && state.getBlock() instanceof ChiseledBookShelfBlock block
                    && state.hasProperty(ChiseledBookShelfBlock.FACING)) {
                OptionalInt slot = block.getHitSlot(blockHit, state.getValue(ChiseledBookShelfBlock.FACING));
                // A hit slot can be empty, and that counts as no book rather than an empty one.
                if (slot.isPresent() && !shelf.getItem(slot.getAsInt()).isEmpty()) {
                    return new Found(shelf.getItem(slot.getAsInt()), Line.SHELF.text(pos.getX(), pos.getY(), pos.getZ()));
                }
            }
        }
        return null;
    }

    /**
     * What the player is aiming at, blocks or entities in one ray. An entity wins only when it is
     * closer than the block hit, and each hit must lie within its own interaction range.
     */
    public static HitResult aim(ServerPlayer player) {
        // Both ranges are read separately because an entity hit is checked against the entity
        // range and a block hit against the block range. The ray is cast to the longer of the two
        // so neither kind is cut short.
        double blockRange = player.blockInteractionRange();
        double entityRange = player.entityInteractionRange();
        double reach = Math.max(blockRange, entityRange);
        double reachSq = Mth.square(reach);
        Vec3 from = player.getEyePosition(1.0F);
        // The false leaves fluids out, so looking through water still reaches a lectern or shelf
        // behind it.
        HitResult block = player.pick(reach, 1.0F, false);
        // This is measured even on a miss. A miss lies at the far end of the ray, so any entity
        // within reach still counts as closer.
        double blockSq = block.getLocation().distanceToSqr(from);
        if (block.getType() != HitResult.Type.MISS) {
            // After a block hit, the entity search is cut to the block's distance. An entity
            // behind a wall is then never picked.
            reachSq = blockSq;
            reach = Math.sqrt(reachSq);
        }
        Vec3 view = player.getViewVector(1.0F);
        Vec3 to = from.add(view.x * reach, view.y * reach, view.z * reach);
        // The box follows the whole ray and is grown by one block on each side. This catches
        // entities whose hitbox reaches into the ray without containing its start.
        AABB box = player.getBoundingBox()
                .expandTowards(view.scale(reach))
                .inflate(1.0, 1.0, 1.0);
        EntityHitResult entity = ProjectileUtil.getEntityHitResult(
                player, from, to, box, EntitySelector.CAN_BE_PICKED, reachSq);
        // The entity must be strictly closer. On an equal distance the block hit wins.
        return entity != null && entity.getLocation().distanceToSqr(from) < blockSq
                ? within(entity, from, entityRange)
                : within(block, from, blockRange);
    }

    /** The hit if it lies within {@code range}, else a miss at the same spot. */
    private static HitResult within(HitResult hit, Vec3 from, double range) {
        Vec3 at = hit.getLocation();
        if (at.closerThan(from, range)) {
            return hit;
        }
        // A miss is still a BlockHitResult. Callers must check getType() and not only the class.
        return BlockHitResult.miss(
                at, Direction.getApproximateNearest(at.x - from.x, at.y - from.y, at.z - from.z), BlockPos.containing(at));
    }

    private static int own(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        CommandSourceStack source = context.getSource();
        // getPlayer() is null when the source is the console or a non-player entity.
        ServerPlayer player = source.getPlayer();
        if (player == null) {
            throw CONSOLE.create();
        }
        ItemStack held = held(player);
        if (!held.isEmpty()) {
            return answer(source, null, held);
        }
        // Only with both hands empty does the player's aim count; anything else in hand is not a book.
        if (player.getMainHandItem().isEmpty() && player.getOffhandItem().isEmpty()) {
            Found found = lookedAt(player);
            if (found == null) {
                throw NOTHING.create();
            }
            return answer(source, found.where(), found.book());
        }
        // The main hand is reported when both hands hold non-books.
        ItemStack other =
                player.getMainHandItem().isEmpty() ? player.getOffhandItem() : player.getMainHandItem();
        throw NOT_A_BOOK.create(other.getHoverName());
    }

    private static int heldBy(CommandSourceStack source, ServerPlayer player) throws CommandSyntaxException {
        ItemStack held = held(player);
        if (held.isEmpty()) {
            throw NOT_HOLDING.create(player.getDisplayName());
        }
        return answer(source, Line.HELD_BY.text(player.getDisplayName()), held);
    }

    private static int answer(CommandSourceStack source, @Nullable Component where, ItemStack book) {
        MinecraftServer server = source.getServer();
        List<Component> lines = new ArrayList<>();
        if (where != null) {
            lines.add(where);
        }
        // Passing the registries lists enchantments in tooltip order. The player-facing path
        // always does this.
        lines.addAll(describe(book, uuid -> knownName(server, uuid), source.registryAccess()));
        for (Component line : lines) {
            // With false, the lines go only to the sender and are not echoed to other operators.
            source.sendSuccess(() -> line, false);
        }
        return 1;
    }

    /**
     * A player's current name if they are online right now, else the name cached for that id, or
     * null when neither knows it.
     */
    public static @Nullable String knownName(MinecraftServer server, UUID id) {
        // The online player is asked first, so a rename shows even before the name cache has the
        // new name.
        ServerPlayer online = server.getPlayerList().getPlayer(id);
        if (online != null) {
            return online.getGameProfile().name();
        }
        return server.services().nameToIdCache().get(id).map(NameAndId::name).orElse(null);
    }

    /**
     * The chat breakdown for {@code book}, one line per phrase: who really wrote it, with the
     * player id whenever one is recorded; or, for an enchanted book, who made it; or, for an
     * unsigned or plain book, that it has no author yet.
     *
     * <p>The stored name is shown first; when {@code knownName} gives a different current name for
     * the id, that follows on its own line.
     */
    public static List<Component> describe(ItemStack book, Function<UUID, @Nullable String> knownName) {
        return describe(book, knownName, null);
    }

    /**
     * As {@link #describe(ItemStack, Function)}, but with {@code registries} an enchanted book's
     * enchantments are listed in tooltip order.
     */
    public static List<Component> describe(
            ItemStack book, Function<UUID, @Nullable String> knownName, HolderLookup.@Nullable Provider registries) {
        List<Component> lines = new ArrayList<>();
        WrittenBookContent written = book.get(DataComponents.WRITTEN_BOOK_CONTENT);
        // Signed content is checked first. A stack carrying both signed and writable content is
        // described as signed.
        if (written != null) {
            String shown = written.author();
            // A blank printed author is shown as "nobody" rather than as an empty name.
            Component shownName = StringUtil.isBlank(shown) ? Line.NOBODY.text() : Component.literal(shown);
            lines.add(Line.TITLE.text(written.title().raw(), shownName));
            RealAuthor author = RealAuthor.of(book);
            // A stored author with neither an id nor a name is treated the same as no record at
            // all.
            boolean recorded = author != null && (author.id() != null || !StringUtil.isBlank(author.name()));
            if (recorded) {
                person(lines, Line.REAL, author.id(), author.name(), knownName);
                // Whether the shown name is a pen name or the author's own
                if (!StringUtil.isBlank(shown)) {
                    lines.add((author.penName() ? Line.PEN_NAME : Line.OWN_NAME).text(shown));
                }
            } else {
                lines.add(Line.NO_RECORD.text());
            }
            // Generation 0 is the original. A copy of generation 1 looks up "book.generation.1"
            // for its label.
            if (written.generation() > 0) {
                lines.add(Line.COPY.text(Component.translatable("book.generation." + written.generation())));
            }
            return lines;
        }
        if (book.has(DataComponents.WRITABLE_BOOK_CONTENT)) {
            lines.add(Line.UNSIGNED.text(book.getHoverName()));
            return lines;
        }
        // An enchanted book has no author, but may have a recorded maker.
        if (EnchantedBooks.is(book)) {
            List<Component> names = enchantmentNames(
                    book.getOrDefault(DataComponents.STORED_ENCHANTMENTS, ItemEnchantments.EMPTY), registries);
            // With no stored enchantments, only the item name is shown, with no trailing list.
            lines.add(names.isEmpty()
                    ? book.getHoverName()
                    : Line.ENCHANTED.text(
                            book.getHoverName(), ComponentUtils.formatList(names, Component.literal(", "))));
            EnchantedMaker maker = EnchantedMaker.of(book);
            if (maker != null) {
                person(lines, Line.MAKER, maker.id(), maker.name(), knownName);
            } else {
                lines.add(Line.NO_MAKER.text());
            }
            return lines;
        }
        lines.add(Line.NO_AUTHOR.text(book.getHoverName()));
        return lines;
    }

    /**
     * Full names of the stored enchantments: those in {@code minecraft:tooltip_order} first, in the
     * tag's order, then the rest sorted by registry id. Without {@code registries} all of them are
     * sorted by registry id.
     */
    static List<Component> enchantmentNames(
            ItemEnchantments stored, HolderLookup.@Nullable Provider registries) {
        List<Component> names = new ArrayList<>();
        Set<Holder<Enchantment>> listed = new HashSet<>();
        if (registries != null) {
            Optional<HolderSet.Named<Enchantment>> order =
                    registries.lookupOrThrow(Registries.ENCHANTMENT).get(EnchantmentTags.TOOLTIP_ORDER);
            if (order.isPresent()) {
                for (Holder<Enchantment> enchantment : order.get()) {
                    int level = stored.getLevel(enchantment);
                    // Enchantments the book does not store give level 0 and are skipped.
                    if (level > 0) {
                        names.add(Enchantment.getFullname(enchantment, level));
                        // Remembered so the sorted pass below does not list them again.
                        listed.add(enchantment);
                    }
                }
            }
        }
        List<Holder<Enchantment>> rest = new ArrayList<>();
        for (Object2IntMap.Entry<Holder<Enchantment>> entry : stored.entrySet()) {
            if (!listed.contains(entry.getKey())) {
                rest.add(entry.getKey());
            }
        }
        // Holders without a registry key sort under "" and come first. For example, with the tag
        // holding only sharpness and the book storing unbreaking, sharpness and efficiency, the
        // order is sharpness, then minecraft:efficiency, then minecraft:unbreaking.
        rest.sort(Comparator.comparing(enchantment -> enchantment
                .unwrapKey()
                .map(key -> key.identifier().toString())
                .orElse("")));
        for (Holder<Enchantment> enchantment : rest) {
            names.add(Enchantment.getFullname(enchantment, stored.getLevel(enchantment)));
        }
        return names;
    }

    /**
     * Appends a {@code label: name} line, plus the player id when there is one and the current name
     * when it differs from the name shown.
     */
    private static void person(
            List<Component> lines,
            Line label,
            @Nullable UUID id,
            String name,
            Function<UUID, @Nullable String> knownName) {
        // The current name is only looked up when there is an id to look it up by.
        String now = id == null ? null : knownName.apply(id);
        // A blank stored name falls back to the current name, and to "?" when that is unknown too.
        String stored = StringUtil.isBlank(name) ? (now != null ? now : "?") : name;
        lines.add(label.text(stored));
        if (id != null) {
            // The id is shown as copy-on-click text so it can be pasted into other commands.
            lines.add(Line.ID.text(ComponentUtils.copyOnClickText(id.toString())));
            // Shown only when the names differ. For example, stored "OldName" and current
            // "NewName" adds "Now named NewName". When the stored name fell back to the current
            // one, they match and no line is added.
            if (now != null && !now.equals(stored)) {
                lines.add(Line.NOW_NAMED.text(now));
            }
        }
    }
}
