package scribe.client.memory;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.WrittenBookContent;

import scribe.RealAuthor;
import scribe.Scribe;
import scribe.config.ScribeConfig;

/**
 * Pen names each account has signed with, so that books signed under a pen name
 * still count as the player's own.
 */
public final class PenNames {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();

    /** Most names remembered per account; the newest first. */
    private static final int MAX_PER_ACCOUNT = 100;

    private static PenNames instance;

    /** Account id → newest-first list of pen names. */
    private final Map<String, List<String>> names = new LinkedHashMap<>();

    public static PenNames get() {
        if (instance == null) {
            instance = new PenNames();
            instance.load();
        }
        return instance;
    }

    private static Path file() {
        return ScribeConfig.directory().resolve("pen_names.json");
    }

    /** Pen names this account has used, newest first. */
    public List<String> of(UUID account) {
        // Callers get a copy, so they cannot change the stored list.
        return List.copyOf(names.getOrDefault(account.toString(), List.of()));
    }

    /** Records a pen name this account just signed with. */
    public void remember(UUID account, String penName) {
        if (penName == null || penName.isBlank()) {
            return;
        }
        List<String> list = new ArrayList<>(names.getOrDefault(account.toString(), List.of()));
        // An existing equal entry (same case) moves to the front instead of appearing twice. For
        // example, [B, A] with A remembered becomes [A, B]. Past 100 entries, the oldest are
        // dropped.
        list.remove(penName);
        list.addFirst(penName);
        while (list.size() > MAX_PER_ACCOUNT) {
            list.removeLast();
        }
        names.put(account.toString(), list);
        save();
    }

    /** Whether a book stack is the local player's. False while not in-game, except for writable books. */
    public static boolean isOwnBook(ItemStack stack) {
        // Writable books are unsigned and always count as the player's own, even outside a world.
        if (stack.has(DataComponents.WRITABLE_BOOK_CONTENT)) {
            return true;
        }
        Player player = Minecraft.getInstance().player;
        return player != null && isOwnBook(
                stack, player.getUUID(), player.getGameProfile().name(), get().of(player.getUUID()));
    }

    /** Whether a book stack belongs to the given account, name and pen names. */
    public static boolean isOwnBook(ItemStack stack, UUID account, String name, List<String> penNames) {
        if (stack.has(DataComponents.WRITABLE_BOOK_CONTENT)) {
            return true;
        }
        WrittenBookContent written = stack.get(DataComponents.WRITTEN_BOOK_CONTENT);
        if (written == null) {
            return false;
        }
        RealAuthor real = RealAuthor.of(stack);
        // When a real author id is present, it alone decides ownership. The player name and pen
        // names are not consulted.
        if (real != null && real.id() != null) {
            return real.id().equals(account);
        }
        String author = written.author();
        // The account name matches ignoring case, but pen names must match exactly.
        return author.equalsIgnoreCase(name) || penNames.contains(author);
    }

    private void load() {
        Path path = file();
        if (!Files.isRegularFile(path)) {
            return;
        }
        try (Reader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
            Type type = new TypeToken<Map<String, List<String>>>() {}.getType();
            Map<String, List<String>> raw = GSON.fromJson(reader, type);
            if (raw != null) {
                // Loaded lists are taken as stored and are not capped until that account's next
                // remember(). remember() copies a list before changing it.
                this.names.putAll(raw);
            }
        } catch (IOException | JsonParseException e) {
            Scribe.LOGGER.warn("Could not read {}", path, e);
        }
    }

    private void save() {
        Path path = file();
        try {
            Files.createDirectories(path.getParent());
            try (Writer writer = Files.newBufferedWriter(path, StandardCharsets.UTF_8)) {
                // The whole map is rewritten on every remember(). A failed write is only logged.
                GSON.toJson(this.names, writer);
            }
        } catch (IOException e) {
            Scribe.LOGGER.warn("Could not save {}", path, e);
        }
    }
}
