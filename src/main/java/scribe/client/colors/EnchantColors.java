/*
 * Holds the client's book and ribbon color settings as a lazily built singleton: get() creates it
 * with defaults and then overlays whatever enchant_colors.json holds. Every setter changes one
 * field and immediately rewrites the whole file through save(), so the file always mirrors memory.
 * Rendering code asks bookColor, ribbonColor, styleValue and markLevel for packed ARGB colors or
 * level numbers, and these read the shared settings. On disk, enums are lowercase names and colors
 * are dye serialized names, with "none" or an empty string meaning unset.
 */
package scribe.client.colors;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.tags.EnchantmentTags;
import net.minecraft.util.ARGB;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;

import org.jspecify.annotations.Nullable;

import scribe.Scribe;
import scribe.config.ScribeConfig;

/**
 * The client's enchantment-color configuration, persisted as enchant_colors.json.
 *
 * <p>Books are colored by their first enchantment's category, or, in enchantment mode, by a
 * color set for that enchantment when there is one.
 */
public final class EnchantColors {
    /**
     * Pretty printing keeps the file readable, and disabling HTML escaping stops characters such
     * as '=' or '<' in ids from being written as unicode escapes.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
    /**
     * Stays null until the first get() call, which builds and loads it.
     */
    private static EnchantColors instance;

    public enum Mode {
        OFF,
        CATEGORY,
        ENCHANTMENT
    }

    /** How a book's enchantments are displayed; chosen independently of the color mode. */
    public enum Style {
        CLASSIC,
        RIBBON
    }

    /** How the ribbon is colored: one color for every book, or one per category. */
    public enum RibbonMode {
        ALL,
        CATEGORY
    }

    public enum Category {
        ARMOR(DyeColor.ORANGE),
        WEAPONS(DyeColor.RED),
        TOOLS(DyeColor.CYAN),
        BOWS(DyeColor.PURPLE),
        TRIDENTS(DyeColor.MAGENTA),
        FISHING(DyeColor.GREEN),
        CURSES(DyeColor.BLACK),
        OTHER(DyeColor.LIME);

        final DyeColor defaultColor;

        Category(DyeColor defaultColor) {
            this.defaultColor = defaultColor;
        }

        /** The stable JSON key; independent of Java enum naming. */
        public String key() {
            return name().toLowerCase(Locale.ROOT);
        }
    }

    /** The ribbon's color when none is configured. */
    public static final int REGULAR_RIBBON = 0xFFF22C43;
    /** The ribbon's color on a cursed book while the curse look is on. */
    public static final int CURSED_RIBBON = 0xFF3A3A3A;
    /**
     * The JSON shape of the file; its field names are the keys, so renaming a field changes the
     * format. A key missing from the file keeps the initializer's value, because Gson builds the
     * object through its no-argument constructor, but an explicit null replaces it, which is why
     * load() null-checks the maps.
     */
    private static final class Stored {
        String style = "classic";
        String mode = "off";
        boolean levels;
        Map<String, String> categories = new LinkedHashMap<>();
        Map<String, String> enchantments = new LinkedHashMap<>();
        String ribbon_mode = "all";
        String ribbon_all = "none";
        Map<String, String> ribbon_categories = new LinkedHashMap<>();
        boolean curse_look = true;
    }

    private Style style = Style.CLASSIC;
    private Mode mode = Mode.OFF;
    private boolean levelShades;
    /**
     * Holds an entry for every category from construction on; a null value means that category
     * gives no book color.
     */
    private final Map<Category, @Nullable DyeColor> categories = new LinkedHashMap<>();
    /**
     * Keyed by the enchantment's full id string, such as "minecraft:sharpness"; a null value reads
     * back as an empty Optional.
     */
    private final Map<String, DyeColor> enchantments = new LinkedHashMap<>();
    private RibbonMode ribbonMode = RibbonMode.ALL;
    private @Nullable DyeColor ribbonAll;
    private final Map<Category, @Nullable DyeColor> ribbonCategories = new LinkedHashMap<>();
    private boolean curseLook = true;

    public static EnchantColors get() {
        if (instance == null) {
            instance = new EnchantColors();
            instance.load();
        }

        return instance;
    }

    /**
     * Seeds each category with its default dye and every ribbon category with null, so until
     * configured the ribbon falls through to ribbonAll.
     */
    private EnchantColors() {
        for (var category : Category.values()) {
            categories.put(category, category.defaultColor);
            ribbonCategories.put(category, null);
        }
    }

    public Style style() {
        return style;
    }

    /**
     * Each setter saves at once, so a burst of changes means one file write per call.
     */
    public void setStyle(Style style) {
        this.style = style;
        save();
    }

    public Mode mode() {
        return mode;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
        save();
    }

    public boolean levelShades() {
        return levelShades;
    }

    public void setLevelShades(boolean value) {
        this.levelShades = value;
        save();
    }

    public @Nullable DyeColor category(Category category) {
        return categories.get(category);
    }

    public void setCategory(Category category, @Nullable DyeColor color) {
        categories.put(category, color);
        save();
    }

    public Optional<DyeColor> enchantment(String id) {
        return Optional.ofNullable(enchantments.get(id));
    }

    public void setEnchantment(String id, @Nullable DyeColor color) {
        enchantments.put(id, color);
        save();
    }

    public RibbonMode ribbonMode() {
        return ribbonMode;
    }

    public void setRibbonMode(RibbonMode mode) {
        this.ribbonMode = mode;
        save();
    }

    public @Nullable DyeColor ribbonAll() {
        return ribbonAll;
    }

    public void setRibbonAll(@Nullable DyeColor color) {
        this.ribbonAll = color;
        save();
    }

    public @Nullable DyeColor ribbonCategory(Category category) {
        return ribbonCategories.get(category);
    }

    public void setRibbonCategory(Category category, @Nullable DyeColor color) {
        ribbonCategories.put(category, color);
        save();
    }

    public boolean curseLook() {
        return curseLook;
    }

    public void setCurseLook(boolean value) {
        this.curseLook = value;
        save();
    }

    /**
     * Curses are checked first, so a curse that applies to armor still counts as CURSES. Only the
     * path of the supported-items tag is compared, without its namespace; an item set with no tag
     * key yields "" and lands in OTHER, as does any unlisted tag.
     */
    public static Category categoryOf(Holder<Enchantment> enchantment) {
        if (enchantment.is(EnchantmentTags.CURSE)) {
            return Category.CURSES;
        }

        // Key on the item tag the enchantment declares it can be applied to.
        var tag = enchantment.value().definition().supportedItems().unwrapKey()
                .map(key -> key.location().getPath())
                .orElse("");

        // For example, an enchantment whose supported items are the tag enchantable/sharp_weapon
        // maps to WEAPONS, whose default dye is red.
        return switch (tag) {
            case "enchantable/armor", "enchantable/foot_armor", "enchantable/leg_armor",
                 "enchantable/chest_armor", "enchantable/head_armor" -> Category.ARMOR;
            case "enchantable/sword", "enchantable/sharp_weapon", "enchantable/fire_aspect",
                 "enchantable/weapon", "enchantable/melee_weapon", "enchantable/mace",
                 "enchantable/spear", "enchantable/lunge" -> Category.WEAPONS;
            case "enchantable/mining", "enchantable/mining_loot", "enchantable/durability" -> Category.TOOLS;
            case "enchantable/bow", "enchantable/crossbow" -> Category.BOWS;
            case "enchantable/trident" -> Category.TRIDENTS;
            case "enchantable/fishing" -> Category.FISHING;
            default -> Category.OTHER;
        };
    }

    /**
     * An enchanted book's color: the configured color of its first enchantment unless the book
     * is dyed, then optionally shaded by that enchantment's level.
     */
    public int bookColor(ItemStack stack, int base) {
        if (!stack.is(Items.ENCHANTED_BOOK)) {
            return base;
        }

        // A book without stored enchantments, or with an empty set, keeps the caller's base color
        // untouched.
        var stored = stack.get(DataComponents.STORED_ENCHANTMENTS);
        if (stored == null || stored.isEmpty()) {
            return base;
        }

        // Only the first enchantment in the component's own order decides the color; later ones
        // are ignored.
        var first = stored.keySet().iterator().next();
        int color = base;

        // A dyed cover keeps its own color.
        if (!stack.has(DataComponents.DYED_COLOR)) {
            var tint = displayColor(first);
            if (tint != null) {
                color = ARGB.opaque(tint.getTextureDiffuseColor());
            }
        }

        // Shading applies even when the cover is dyed or the mode is off, in which case it shades
        // the dye or base color. A book at level 1 of 5 moves 45% toward white, and one at 5 of 5
        // moves 45% toward black.
        if (levelShades) {
            color = LevelShade.shade(
                    color,
                    stored.getLevel(first),
                    first.value().getMaxLevel());
        }

        return color;
    }

    /** @return null while the color mode is off */
    private @Nullable DyeColor displayColor(Holder<Enchantment> enchantment) {
        // Returning null here leaves bookColor on its base color.
        if (mode == Mode.OFF) {
            return null;
        }

        if (mode == Mode.ENCHANTMENT) {
            // An enchantment with no registry key gets "", which finds no entry and falls back to
            // its category.
            var id = enchantment.unwrapKey().map(key -> key.identifier().toString()).orElse("");
            var own = enchantment(id).orElse(null);
            if (own != null) {
                return own;
            }
        }

        // Reached in CATEGORY mode, or in ENCHANTMENT mode when no per-enchantment color is set; a
        // null category color also keeps the base color.
        return categories.get(categoryOf(enchantment));
    }

    /**
     * The ribbon's color. A curse wins first while the curse look is on.
     */
    public int ribbonColor(ItemStack stack) {
        // With no stored enchantments there is nothing to classify, so only the all-books color or
        // the regular red applies.
        var stored = stack.get(DataComponents.STORED_ENCHANTMENTS);
        if (stored == null || stored.isEmpty()) {
            return colorOr(ribbonAll, REGULAR_RIBBON);
        }

        // Checks every enchantment, not just the first, so a curse anywhere on the book turns the
        // ribbon dark.
        if (curseLook && hasCurse(stored)) {
            return CURSED_RIBBON;
        }

        if (ribbonMode == RibbonMode.CATEGORY) {
            var first = stored.keySet().iterator().next();
            // When the first enchantment's category has no ribbon color, this falls through to the
            // all-books color below.
            var color = ribbonCategories.get(categoryOf(first));
            if (color != null) {
                return colorOr(color, REGULAR_RIBBON);
            }
        }

        return colorOr(ribbonAll, REGULAR_RIBBON);
    }

    /** A configured color, or the given default when the slot is unset. */
    private static int colorOr(@Nullable DyeColor color, int vanilla) {
        // ARGB.opaque forces full alpha onto the dye's texture color, so the result never shows as
        // transparent.
        return color == null ? vanilla : ARGB.opaque(color.getTextureDiffuseColor());
    }

    private static boolean hasCurse(ItemEnchantments stored) {
        for (var entry : stored.keySet()) {
            if (entry.is(EnchantmentTags.CURSE)) {
                return true;
            }
        }

        return false;
    }

    /**
     * The level marking when the ribbon style is active, and -1 otherwise.
     */
    public float styleValue(ItemStack stack) {
        // -1 tells the caller the classic style is active, keeping it apart from real marks, which
        // are 0 or more.
        return style == Style.RIBBON ? markLevel(stack) : -1.0F;
    }

    /**
     * The ribbon's level marking: the book's highest enchantment level, at least 1, or 0 for a
     * cursed book while the curse look is on.
     */
    public int markLevel(ItemStack stack) {
        var stored = stack.get(DataComponents.STORED_ENCHANTMENTS);
        if (stored == null || stored.isEmpty()) {
            return 1;
        }

        if (curseLook && hasCurse(stored)) {
            return 0;
        }

        // Starting at 1 keeps the mark at least 1; a book holding levels 3 and 1 gives 3.
        int max = 1;
        for (var entry : stored.entrySet()) {
            max = Math.max(max, entry.getIntValue());
        }

        return max;
    }

    private static Path file() {
        return ScribeConfig.directory().resolve("enchant_colors.json");
    }

    /**
     * "none", an empty string and null all mean unset; an unknown dye name also gives null, since
     * null is byName's fallback.
     */
    private static @Nullable DyeColor parse(@Nullable String name) {
        return name == null || name.isEmpty() || name.equals("none")
                ? null
                : DyeColor.byName(name, null);
    }

    /**
     * A missing file leaves the constructor defaults in place and writes nothing.
     */
    private void load() {
        var path = file();
        if (!Files.isRegularFile(path)) {
            return;
        }

        try (Reader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
            var stored = GSON.fromJson(reader, Stored.class);
            // Gson returns null for an empty file, which is treated like a missing one.
            if (stored == null) {
                return;
            }

            // Names are upper-cased before lookup, so "ribbon" and "RIBBON" both load; a
            // misspelled name silently falls back to the default.
            this.mode = parseEnum(Mode.class, stored.mode, Mode.OFF);
            this.style = parseEnum(Style.class, stored.style, Style.CLASSIC);
            this.ribbonMode = parseEnum(RibbonMode.class, stored.ribbon_mode, RibbonMode.ALL);
            this.levelShades = stored.levels;
            this.curseLook = stored.curse_look;
            this.ribbonAll = parse(stored.ribbon_all);

            // Only categories named in the file are overwritten; the rest keep their defaults, and
            // unknown keys are ignored.
            readCategories(stored.categories, categories);
            readCategories(stored.ribbon_categories, ribbonCategories);

            if (stored.enchantments != null) {
                // An entry whose color does not parse is still kept, with a null color, so it
                // stays listed in the map and is written back as "" by save().
                stored.enchantments.forEach((id, color) -> enchantments.put(id, parse(color)));
            }
        } catch (IOException | JsonParseException e) {
            // A read or parse failure is only logged; fields already assigned before the failure
            // keep their loaded values.
            Scribe.LOGGER.warn("Could not read {}", path, e);
        }
    }

    private static <E extends Enum<E>> E parseEnum(Class<E> type, @Nullable String name, E fallback) {
        try {
            return name == null ? fallback : Enum.valueOf(type, name.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            return fallback;
        }
    }

    /**
     * Iterates the known categories rather than the file's keys, so stale or misspelled keys never
     * reach the map.
     */
    private static void readCategories(@Nullable Map<String, String> stored, Map<Category, @Nullable DyeColor> target) {
        if (stored == null) {
            return;
        }

        for (var category : Category.values()) {
            if (stored.containsKey(category.key())) {
                target.put(category, parse(stored.get(category.key())));
            }
        }
    }

    private static String name(@Nullable DyeColor color) {
        return color == null ? "none" : color.getSerializedName();
    }

    /**
     * Rebuilds the full Stored object from memory, so every setting is rewritten even when only
     * one changed.
     */
    private void save() {
        var stored = new Stored();
        stored.style = style.name().toLowerCase(Locale.ROOT);
        stored.mode = mode.name().toLowerCase(Locale.ROOT);
        stored.levels = levelShades;
        stored.ribbon_mode = ribbonMode.name().toLowerCase(Locale.ROOT);
        stored.ribbon_all = name(ribbonAll);
        stored.curse_look = curseLook;
        categories.forEach((category, color) -> stored.categories.put(category.key(), name(color)));
        ribbonCategories.forEach((category, color) -> stored.ribbon_categories.put(category.key(), name(color)));
        // A cleared enchantment color is written as "" where categories use "none"; parse treats
        // both as unset.
        enchantments.forEach((id, color) -> stored.enchantments.put(id, color == null ? "" : color.getSerializedName()));

        var path = file();
        try {
            // Creates the config directory on first save, so writing works before the directory
            // exists.
            Files.createDirectories(path.getParent());
            try (Writer writer = Files.newBufferedWriter(path, StandardCharsets.UTF_8)) {
                GSON.toJson(stored, writer);
            }
        } catch (IOException e) {
            Scribe.LOGGER.warn("Could not save {}", path, e);
        }
    }
}
