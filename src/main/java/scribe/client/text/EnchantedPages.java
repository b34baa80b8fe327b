package scribe.client.text;

import it.unimi.dsi.fastutil.objects.Object2IntMap;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.IntPredicate;
import java.util.function.Predicate;

import net.fabricmc.fabric.api.item.v1.EnchantingContext;
import net.fabricmc.fabric.api.item.v1.FabricItemStack;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GlyphSource;
import net.minecraft.client.gui.font.glyphs.SpecialGlyphs;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FontDescription;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.EnchantmentTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Util;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;

import org.jspecify.annotations.Nullable;

import scribe.EnchantedBooks;
import scribe.Scribe;
import scribe.client.LookAtTooltip;
import scribe.client.mixin.FontAccessor;

/**
 * Lays out an enchanted book's stored enchantments as written-book pages:
 * a list of the enchantments that links to their details, then a page or
 * more of details for each one.
 */
public final class EnchantedPages {
    /** A curse reads as a curse, as it does in a tooltip. */
    private static final Style CURSE = Style.EMPTY.withColor(ChatFormatting.DARK_RED);
    /** Bold, for titles. */
    private static final Style TITLE = Style.EMPTY.withBold(true);
    /** Muted ink for secondary text. */
    private static final Style SOFT = Style.EMPTY.withColor(0xb49c7a);
    /** Italic soft ink, for saying there is nothing to list. */
    private static final Style NONE = SOFT.withItalic(true);
    /** Ink for the values of facts. */
    private static final Style INK = Style.EMPTY.withColor(0x7b593d);
    /** The enchanting table's alphabet. */
    public static final FontDescription GALACTIC_FONT = new FontDescription.Resource(
        Identifier.withDefaultNamespace("alt")
    );
    private static final Style GALACTIC_TITLE = TITLE.withFont(GALACTIC_FONT);
    private static final Style CURSE_GALACTIC_TITLE = CURSE.withBold(true).withFont(GALACTIC_FONT);
    /** Translation key prefixes for tag kinds and single-item kinds. */
    public static final String APPLIES_KEY = "scribe.enchanted.applies.";
    public static final String ITEM_KEY = "scribe.enchanted.item.";
    /** Past this many item names the rest are only counted. */
    static final int MAX_ITEM_NAMES = 3;
    /**
     * Item groups that are named by a translated phrase when an enchantment
     * covers all of a group, in the order they are tried. A leading {@code #}
     * marks an item tag; the rest are single items, worded under
     * {@link #ITEM_KEY}, while tags are worded under {@link #APPLIES_KEY}.
     */
    public static final List<String> KINDS = List.of(
        "#minecraft:enchantable/durability",
        "#minecraft:enchantable/armor",
        "#minecraft:head_armor",
        "#minecraft:chest_armor",
        "#minecraft:leg_armor",
        "#minecraft:foot_armor",
        "#minecraft:swords",
        "#minecraft:spears",
        "#minecraft:pickaxes",
        "#minecraft:shovels",
        "#minecraft:axes",
        "#minecraft:hoes",
        "minecraft:mace",
        "minecraft:shears",
        "minecraft:bow",
        "minecraft:crossbow",
        "minecraft:trident",
        "minecraft:fishing_rod",
        "minecraft:shield",
        "minecraft:elytra",
        "minecraft:flint_and_steel",
        "minecraft:brush",
        "minecraft:carrot_on_a_stick",
        "minecraft:warped_fungus_on_a_stick",
        "minecraft:compass",
        "#minecraft:skulls",
        "minecraft:carved_pumpkin"
    );
    /** Most rows a details page's name may take and still be repeated at the top of later pages. */
    private static final int HEADER_LINES = 2;

    /**
     * Everything a details page shows of one enchantment: the name with its
     * level, its spelling in the enchanting table's alphabet, its description,
     * maximum level, the items it goes on and what it excludes.
     *
     * Every field with nothing to say is {@code ""}.
     */
    public record Entry(
        String text,
        boolean curse,
        String galactic,
        String description,
        String maxLevel,
        String primaryItems,
        String secondaryItems,
        String exclusive
    ) {
        /** Just the name, for when the details could not be read. */
        public Entry(String text, boolean curse) {
            // Every detail is empty, so a details page shows only the headings.
            this(text, curse, "", "", "", "", "", "");
        }
    }

    /**
     * The items an enchantment reaches from an enchanting table, and those it
     * reaches only otherwise, as words.
     */
    public record ItemWords(String primary, String secondary) {
        public static final ItemWords NONE = new ItemWords("", "");
    }

    /** Looks up the items of an item tag. */
    @FunctionalInterface
    public interface Tags {
        /**
         * A tag absent from the item registry gives null, meaning unknown rather than empty.
         */
        Tags GAME = tag -> BuiltInRegistries.ITEM.get(tag).map(EnchantedPages::ids).orElse(null);

        /**
         * The items a tag declares, or {@code null} when the tag is unknown or
         * cannot be listed: there is nothing to say of it, which is not the
         * same as there being nothing in it.
         */
        @Nullable
        Collection<Identifier> items(TagKey<Item> tag);
    }

    /** The finished pages, and where each shared section of them starts. */
    public record Book(List<Component> pages, SharedPages shared) {
    }

    private EnchantedPages() {
    }

    /** The pages of {@code stack}, laid out and measured by {@code font}. */
    public static Book of(ItemStack stack, Font font) {
        return layout(stack.getHoverName().getString(), entries(stack, font), font);
    }

    /** The entries of {@code stack}'s enchantments, in the order their tooltip gives them. */
    public static List<Entry> entries(ItemStack stack, Font font) {
        ItemEnchantments stored = stack.getOrDefault(DataComponents.STORED_ENCHANTMENTS, ItemEnchantments.EMPTY);
        Registry<Enchantment> registry = registry();
        HolderSet<Enchantment> order = tooltipOrder(registry);
        IntPredicate glyphs = galacticGlyphs(font);
        List<Entry> out = new ArrayList<>();
        for (Holder<Enchantment> enchantment : order) {
            int level = stored.getLevel(enchantment);
            // A level of 0 means the book does not hold this enchantment.
            if (level > 0) out.add(entry(enchantment, level, registry, order, glyphs));
        }
        // Whatever the tooltip order fails to mention still lives on the book, so it still gets a page.
        for (Object2IntMap.Entry<Holder<Enchantment>> entry : stored.entrySet()) {
            // Enchantments already added from the tooltip order are in order, so none is added
            // twice.
            if (!order.contains(entry.getKey())) {
                out.add(entry(entry.getKey(), entry.getIntValue(), registry, order, glyphs));
            }
        }
        return out;
    }

    /**
     * One enchantment at full detail. Enchantments come from datapacks, so
     * nothing here is assumed to take the shape this class expects: when the
     * details cannot be read, the entry is just the name.
     */
    private static Entry entry(
        Holder<Enchantment> enchantment,
        int level,
        @Nullable Registry<Enchantment> registry,
        HolderSet<Enchantment> order,
        IntPredicate glyphs
    ) {
        // The name and curse flag are read before the try, so the fallback entry still carries
        // them.
        String text = nameWithLevel(enchantment, level);
        boolean curse = enchantment.is(EnchantmentTags.CURSE);
        try {
            Enchantment value = enchantment.value();
            String name = value.description().getString();
            String id = enchantment.unwrapKey().map(key -> key.identifier().getPath()).orElse("");
            List<String> others = new ArrayList<>();
            for (Holder<Enchantment> other : incompatible(enchantment, candidates(registry, order, value))) {
                others.add(other.value().description().getString());
            }
            ItemWords items = itemWords(enchantment);
            return new Entry(
                text,
                curse,
                galactic(name, id, glyphs),
                description(enchantment),
                levelName(value.getMaxLevel()),
                items.primary(),
                items.secondary(),
                join(others)
            );
        } catch (RuntimeException e) {
            Scribe.LOGGER.warn("Could not read the details of the enchantment {}: {}", text, e.toString());
            return new Entry(text, curse);
        }
    }

    /**
     * The name as the game draws it: the display name, plus the level after it
     * when there is one to have.
     */
    public static String nameWithLevel(Holder<Enchantment> enchantment, int level) {
        MutableComponent text = enchantment.value().description().copy();
        if (level != 1 || enchantment.value().getMaxLevel() != 1) {
            text.append(CommonComponents.SPACE).append(levelName(level));
        }
        return text.getString();
    }

    /** The translated name of a level, falling back to a roman numeral. */
    public static String levelName(int level) {
        // The roman numeral is used only when the language has no key for this level.
        return Component.translatableWithFallback("enchantment.level." + level, LookAtTooltip.roman(level)).getString();
    }

    /**
     * The name spelled for the enchanting table's alphabet, falling back to
     * the id; empty when neither can be spelled in full.
     */
    public static String galactic(String name, String id, IntPredicate drawable) {
        String spelled = spell(name, drawable);
        // The id is used when the name fails. For example, "fire_aspect" is tried as "fire
        // aspect".
        if (spelled == null) spelled = spell(id.replace('_', ' ').replace('/', ' ').replace('.', ' '), drawable);
        return spelled == null ? "" : spelled;
    }

    /**
     * The text with its accents and punctuation dropped and each run of
     * spaces, dashes and underscores made a single space, or {@code null} when
     * a letter cannot be drawn or no letter is left.
     */
    private static @Nullable String spell(String text, IntPredicate drawable) {
        // NFD splits an accented letter into its base letter and combining marks. The marks are
        // skipped below, so "é" is spelled "e".
        String plain = Normalizer.normalize(text, Normalizer.Form.NFD);
        StringBuilder out = new StringBuilder();
        boolean space = false;
        for (int i = 0; i < plain.length(); ) {
            int cp = plain.codePointAt(i);
            i += Character.charCount(cp);
            if (Character.getType(cp) == Character.NON_SPACING_MARK) continue;
            if (Character.isLetter(cp)) {
                // One undrawable letter rejects the whole spelling rather than leaving a partial
                // one.
                if (!drawable.test(cp)) return null;
                // A pending space is written only between letters, so there is none at either end.
                // Digits and other punctuation vanish without a space.
                if (space && !out.isEmpty()) out.append(' ');
                space = false;
                out.appendCodePoint(cp);
            } else if (Character.isWhitespace(cp) || cp == '-' || cp == '_') {
                space = true;
            }
        }
        return out.isEmpty() ? null : out.toString();
    }

    /**
     * Which letters the enchanting table's alphabet can draw, as the font
     * itself tells it, falling back to basic Latin letters.
     */
    private static IntPredicate galacticGlyphs(Font font) {
        if (font instanceof FontAccessor accessor) {
            GlyphSource glyphs = accessor.scribe$glyphs(GALACTIC_FONT);
            // A letter counts as drawable unless the font answers with the missing glyph.
            return cp -> glyphs.getGlyph(cp).info() != SpecialGlyphs.MISSING;
        }
        return EnchantedPages::isBasicLetter;
    }

    /** Whether {@code cp} is an ASCII letter. */
    public static boolean isBasicLetter(int cp) {
        return (cp >= 'a' && cp <= 'z') || (cp >= 'A' && cp <= 'Z');
    }

    /** The enchantment's description line, if the language has one, and none if not. */
    public static String description(Holder<Enchantment> enchantment) {
        Language language = Language.getInstance();
        for (String key : descriptionKeys(enchantment)) {
            // The first key the language knows wins.
            if (language.has(key)) return Component.translatable(key).getString();
        }
        return "";
    }

    /** Where an enchantment's description line might be, best guess first. */
    static List<String> descriptionKeys(Holder<Enchantment> enchantment) {
        List<String> keys = new ArrayList<>();
        // The description's own translation key is tried first, then the key built from the id.
        // The second is skipped when both are the same.
        if (enchantment.value().description().getContents() instanceof TranslatableContents name) {
            keys.add(name.getKey() + ".desc");
        }
        enchantment.unwrapKey().ifPresent(key -> {
            String byId = Util.makeDescriptionId("enchantment", key.identifier()) + ".desc";
            if (!keys.contains(byId)) keys.add(byId);
        });
        return keys;
    }

    /**
     * The items the enchantment can go on, split into those an enchanting
     * table gives it to and those it only reaches otherwise.
     */
    public static ItemWords itemWords(Holder<Enchantment> enchantment) {
        Enchantment value = enchantment.value();
        try {
            // This is read once. An enchantment outside the table tag has no primary items, and
            // all it takes goes to the secondary side.
            boolean table = enchantment.is(EnchantmentTags.IN_ENCHANTING_TABLE);
            return itemWords(value.getSupportedItems(), value.definition().primaryItems(),
                item -> table && fromTable(enchantment, item),
                item -> withAnvil(enchantment, item), Tags.GAME);
        } catch (RuntimeException e) {
            Scribe.LOGGER.warn("Could not read the items of the enchantment {}: {}",
                value.description().getString(), e.toString());
            return ItemWords.NONE;
        }
    }

    /** Whether {@code enchantment} ever turns up on this item in an enchanting table. */
    private static boolean fromTable(Holder<Enchantment> enchantment, Holder<Item> item) {
        ItemStack stack = new ItemStack(item);
        // An item that cannot be enchanted at all never gets anything from a table.
        if (!stack.isEnchantable()) return false;
        // A Fabric item stack answers for itself, which lets mods widen or narrow what it takes.
        return stack instanceof FabricItemStack fabric
            ? fabric.canBeEnchantedWith(enchantment, EnchantingContext.PRIMARY)
            : enchantment.value().isPrimaryItem(stack);
    }

    /**
     * Whether {@code enchantment} may ever be forced onto this item, on an
     * anvil or otherwise.
     */
    private static boolean withAnvil(Holder<Enchantment> enchantment, Holder<Item> item) {
        ItemStack stack = new ItemStack(item);
        return stack instanceof FabricItemStack fabric
            ? fabric.canBeEnchantedWith(enchantment, EnchantingContext.ACCEPTABLE)
            : enchantment.value().canEnchant(stack);
    }

    /**
     * The same, from the supported and primary item sets and the two tests of
     * whether an item takes the enchantment. Each side is worded on its own,
     * preferring the enchantment's own tags when one is exactly that side.
     */
    public static ItemWords itemWords(
        HolderSet<Item> supported,
        Optional<HolderSet<Item>> primaryItems,
        Predicate<Holder<Item>> fromTable,
        Predicate<Holder<Item>> withAnvil,
        Tags tags
    ) {
        List<Holder<Item>> all = contents(supported);
        // An unlistable supported set leaves both sides without words, not "none".
        if (all == null) return ItemWords.NONE;
        List<Holder<Item>> primary = new ArrayList<>();
        List<Holder<Item>> secondary = new ArrayList<>();
        for (Holder<Item> item : all) {
            // An item the table gives is listed only as primary, never also as secondary.
            if (fromTable.test(item)) primary.add(item);
            else if (withAnvil.test(item)) secondary.add(item);
            // An enchantment not even an anvil will force on an item says nothing about it.
        }
        // The supported set is tried before the primary set. The first with words wins.
        List<HolderSet<Item>> own = new ArrayList<>(List.of(supported));
        primaryItems.ifPresent(own::add);
        return new ItemWords(itemWords(primary, own, tags), itemWords(secondary, own, tags));
    }

    /**
     * Who can take it, told with as few words as the list allows: the tag that
     * would have done it, then the kinds, then what is left over by its name.
     */
    public static String itemWords(List<Holder<Item>> items, List<HolderSet<Item>> own, Tags tags) {
        if (items.isEmpty()) return "";
        Map<Identifier, Holder<Item>> left = new LinkedHashMap<>();
        // Duplicate ids keep their first holder, and the map keeps the items' order.
        for (Holder<Item> item : items) left.putIfAbsent(id(item), item);
        Set<Identifier> all = Set.copyOf(left.keySet());
        // A tag that is exactly this list, already understood and already written
        for (HolderSet<Item> tag : own) {
            Optional<TagKey<Item>> key = tag.unwrapKey();
            // An unkeyed set has no words of its own, and a set that cannot be listed cannot be
            // compared.
            List<Identifier> whole = key.isPresent() ? ids(tag) : null;
            // Set equality ignores order and duplicates, but the tag must hold exactly this side's
            // items, no more.
            if (whole != null && all.equals(Set.copyOf(whole))) {
                String words = tagWords(key.get());
                if (words != null) return words;
            }
        }
        List<String> parts = new ArrayList<>();
        // Broad kinds come before narrow ones in KINDS. Once armor is named, a wholly covered
        // head_armor has nothing left to say and is skipped.
        for (String kind : KINDS) {
            Collection<Identifier> group = kindItems(kind, tags);
            String words = kindWords(kind);
            if (words == null || group == null || group.isEmpty()) continue;
            // A group is named only when it is wholly covered and some of it is still unsaid.
            if (!all.containsAll(group)) continue;
            if (Collections.disjoint(left.keySet(), group)) continue;
            // Only the first named kind keeps its capital. For example, a list could read "Swords"
            // then "axes".
            parts.add(parts.isEmpty() ? words : lowerFirst(words));
            // Removing through keySet takes the items out of the map itself.
            left.keySet().removeAll(group);
        }
        List<String> names = new ArrayList<>();
        for (Map.Entry<Identifier, Holder<Item>> item : left.entrySet()) {
            String name = itemName(item.getKey(), item.getValue());
            // Different items can share a display name, which is written only once.
            if (!names.contains(name)) names.add(name);
        }
        // Name a few of the remaining items and count the rest.
        int shown = Math.min(names.size(), MAX_ITEM_NAMES);
        List<String> words = new ArrayList<>(parts);
        words.addAll(names.subList(0, shown));
        if (names.size() > shown) {
            return Component.translatable(
                "scribe.enchanted.list.more", String.join(", ", words), names.size() - shown
            ).getString();
        }
        return join(words);
    }

    /** A kind's items, from the tag it names, or the single item it names. */
    public static @Nullable Collection<Identifier> kindItems(String kind, Tags tags) {
        // A kind starting with # is a tag looked up through tags and may be null. Otherwise it is
        // that one item.
        return kind.startsWith("#")
            ? tags.items(TagKey.create(Registries.ITEM, Identifier.parse(kind.substring(1))))
            : List.of(Identifier.parse(kind));
    }

    /**
     * The translated words for a kind, or {@code null} when there are none.
     */
    public static @Nullable String kindWords(String kind) {
        Identifier id = Identifier.parse(kind.startsWith("#") ? kind.substring(1) : kind);
        // For example, "#minecraft:enchantable/armor" gives
        // "scribe.enchanted.applies.minecraft.enchantable.armor", and "minecraft:mace" gives
        // "scribe.enchanted.item.minecraft.mace".
        String key = (kind.startsWith("#") ? APPLIES_KEY : ITEM_KEY) + id.getNamespace() + "." + id.getPath().replace('/', '.');
        return Language.getInstance().has(key) ? Component.translatable(key).getString() : null;
    }

    /** The words with their first letter lower-cased, for a kind that follows another. */
    private static String lowerFirst(String words) {
        // Works by code point, so a first letter outside the basic plane is kept whole.
        int first = words.codePointAt(0);
        return new StringBuilder()
            .appendCodePoint(Character.toLowerCase(first))
            .append(words, Character.charCount(first), words.length())
            .toString();
    }

    /**
     * What a single item is called. A datapack item can refuse to build, and
     * one name from it must not take out a page that was otherwise readable.
     */
    private static String itemName(Identifier id, Holder<Item> item) {
        try {
            return new ItemStack(item).getHoverName().getString();
        } catch (RuntimeException noComponents) {
            return id.toString();
        }
    }

    private static Identifier id(Holder<Item> item) {
        return BuiltInRegistries.ITEM.getKey(item.value());
    }

    /** The items in {@code items}, or {@code null} when the set cannot be listed. */
    private static @Nullable List<Holder<Item>> contents(HolderSet<Item> items) {
        try {
            // Streaming an unbound set throws, which is answered as unlistable.
            return items.stream().toList();
        } catch (IllegalStateException | UnsupportedOperationException unbound) {
            return null;
        }
    }

    /** The ids of a set's items, or {@code null} when the set cannot be listed. */
    public static @Nullable List<Identifier> ids(HolderSet<Item> items) {
        List<Holder<Item>> contents = contents(items);
        return contents == null ? null : contents.stream().map(EnchantedPages::id).toList();
    }

    /** The tag's own words for what it holds, if the language has any. */
    static @Nullable String tagWords(TagKey<Item> tag) {
        Identifier id = tag.location();
        String path = id.getNamespace() + "." + id.getPath().replace('/', '.');
        Language language = Language.getInstance();
        // Ours first, so a tag we have written for is answered with our words rather than its own.
        for (String key : new String[] { APPLIES_KEY + path, "tag.item." + path }) {
            if (language.has(key)) return Component.translatable(key).getString();
        }
        return null;
    }

    /**
     * Every enchantment {@code enchantment} might be incompatible with: the
     * whole registry in tooltip order, or only its exclusive set when there is
     * no registry.
     */
    private static List<Holder<Enchantment>> candidates(
        @Nullable Registry<Enchantment> registry,
        HolderSet<Enchantment> order,
        Enchantment enchantment
    ) {
        List<Holder<Enchantment>> out = new ArrayList<>();
        try {
            if (registry == null) {
                // Without a registry, only the enchantment's own exclusive set can be checked.
                enchantment.exclusiveSet().forEach(out::add);
            } else {
                // Tooltip order first, then the rest of the registry, so the exclusions read in
                // the same order as the tooltip.
                order.forEach(out::add);
                registry.listElements()
                    .filter(holder -> !order.contains(holder))
                    .forEach(out::add);
            }
        } catch (IllegalStateException | UnsupportedOperationException unbound) {
            // A set that cannot be listed gives what was gathered so far.
        }
        return out;
    }

    /** The ones among {@code candidates} the game says cannot share an item with it. */
    public static List<Holder<Enchantment>> incompatible(Holder<Enchantment> enchantment, Iterable<Holder<Enchantment>> candidates) {
        List<Holder<Enchantment>> out = new ArrayList<>();
        for (Holder<Enchantment> other : candidates) {
            // The enchantment itself and repeats are left out.
            if (!other.equals(enchantment)
                && !out.contains(other)
                && !Enchantment.areCompatible(enchantment, other)) {
                out.add(other);
            }
        }
        return out;
    }

    /** Joins names as a list, the way the language does. */
    public static String join(List<String> names) {
        return join(names, Integer.MAX_VALUE);
    }

    /**
     * Joins names as a list, the way the language does, counting those past
     * {@code max} instead of naming them.
     */
    public static String join(List<String> names, int max) {
        // For example, ["A", "B", "C"] is worded as list.and with "A, B" and "C".
        if (names.isEmpty()) return "";
        if (names.size() > max) {
            return Component.translatable(
                "scribe.enchanted.list.more", String.join(", ", names.subList(0, max)), names.size() - max
            ).getString();
        }
        if (names.size() == 1) return names.getFirst();
        return Component.translatable(
            "scribe.enchanted.list.and",
            String.join(", ", names.subList(0, names.size() - 1)),
            names.getLast()
        ).getString();
    }

    /** The client world's enchantment registry, or {@code null} outside a world. */
    private static @Nullable Registry<Enchantment> registry() {
        Minecraft minecraft = Minecraft.getInstance();
        ClientLevel level = minecraft == null ? null : minecraft.level;
        return level == null ? null : level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT);
    }

    /** The order tooltips list enchantments in, or empty with no registry. */
    private static HolderSet<Enchantment> tooltipOrder(@Nullable Registry<Enchantment> registry) {
        if (registry == null) return HolderSet.empty();
        // map only widens the named set to the HolderSet type. A missing tag gives an empty order.
        return registry.get(EnchantmentTags.TOOLTIP_ORDER).<HolderSet<Enchantment>>map(set -> set).orElse(HolderSet.empty());
    }

    /**
     * The whole book: a single enchantment is its details alone; several get
     * list pages first, each name linking to its details.
     */
    public static Book layout(String title, List<Entry> entries, Font font) {
        int count = entries.size();
        if (count == 0) {
            // There is no header, since there is nothing to continue on later pages.
            Pager pager = new Pager(List.of());
            centeredRows(font, Component.literal(title).withStyle(TITLE)).forEach(pager::add);
            pager.gap();
            pager.keep(rows(font, Component.translatable("scribe.lectern.no_enchantments").withStyle(NONE)));
            return book(List.of(pages(pager)));
        }
        // A lone enchantment needs no list to link from. Its book is just its details, and the
        // page numbering from one is unaffected.
        if (count == 1) return book(List.of(detailsPages(entries.getFirst(), font)));
        List<List<Component>> details = new ArrayList<>();
        for (Entry entry : entries) details.add(detailsPages(entry, font));
        // The list's length does not depend on the link targets, so measure it once with placeholders.
        int next = 0;
        // Only the page counts are used here. The real list is built again below once starts is
        // known.
        for (List<Component> pages : listPages(title, entries, new int[count], font)) next += pages.size();
        int[] starts = new int[count];
        for (int i = 0; i < count; i++) {
            // starts[i] is the zero-based page where entry i's details begin. Details follow all
            // list pages, so counting starts at the list's page total. For example, 2 list pages
            // and details of 1, 2 and 1 pages give starts of 2, 3 and 5.
            starts[i] = next;
            next += details.get(i).size();
        }
        List<List<Component>> shared = new ArrayList<>(listPages(title, entries, starts, font));
        shared.addAll(details);
        return book(shared);
    }

    /** Flattens the sections into pages, remembering where each section starts. */
    private static Book book(List<List<Component>> shared) {
        int[] starts = new int[shared.size()];
        List<Component> pages = new ArrayList<>();
        for (int i = 0; i < shared.size(); i++) {
            starts[i] = pages.size();
            pages.addAll(shared.get(i));
        }
        // The starts are indexes into the flattened page list.
        return new Book(List.copyOf(pages), SharedPages.of(starts, pages.size()));
    }

    /** The list pages, the title on the first, each name a link to its details page. */
    private static List<List<Component>> listPages(String title, List<Entry> entries, int[] starts, Font font) {
        int pages = EnchantedBooks.listPages(entries.size());
        List<List<Component>> out = new ArrayList<>(pages);
        for (int page = 0; page < pages; page++) {
            Pager pager = new Pager(List.of());
            if (page == 0) {
                centeredRows(font, Component.literal(title).withStyle(TITLE)).forEach(pager::add);
                pager.gap();
            }
            int first = EnchantedBooks.firstOnPage(page);
            // Clamps the last list page, which may hold fewer entries than its room.
            int end = Math.min(entries.size(), first + EnchantedBooks.roomOnPage(page));
            for (int i = first; i < end; i++) {
                Entry entry = entries.get(i);
                // Book page numbers count from one.
                Style style = (entry.curse() ? CURSE : Style.EMPTY)
                    .withClickEvent(new ClickEvent.ChangePage(starts[i] + 1));
                pager.keep(rows(font, Component.literal(entry.text()).withStyle(style)));
            }
            out.add(pages(pager));
        }
        return out;
    }

    // Page layout

    /** Width in pixels of a page's text. */
    private static final int LINE_WIDTH = 114;

    private enum Kind { HEADING, GAP, DESCRIPTION, FACT }

    /**
     * One piece of a details page. When the page is too full, gaps are given
     * up in order of {@code dropOrder}, lowest first.
     */
    private record Part(Kind kind, Component text, boolean centered, int dropOrder) {
        static Part gap(int dropOrder) {
            return new Part(Kind.GAP, Component.empty(), false, dropOrder);
        }
    }

    /** The pieces of an enchantment's details page, in order. */
    private static List<Part> parts(Entry entry) {
        List<Part> parts = new ArrayList<>();
        // With a galactic heading above, the name is set small in soft ink. Without one, the name
        // becomes the bold title.
        boolean galactic = !entry.galactic().isEmpty();
        if (galactic) {
            parts.add(new Part(Kind.HEADING,
                Component.literal(entry.galactic()).withStyle(entry.curse() ? CURSE_GALACTIC_TITLE : GALACTIC_TITLE),
                true, 0));
        }
        Style name = galactic
            ? (entry.curse() ? CURSE : SOFT)
            : (entry.curse() ? CURSE.withBold(true) : TITLE);
        parts.add(new Part(Kind.HEADING, Component.literal(entry.text()).withStyle(name), true, 0));
        // This gap under the headings drops last. The one after the description has order 1 and
        // goes first.
        parts.add(Part.gap(2));
        if (!entry.description().isEmpty()) {
            parts.add(new Part(Kind.DESCRIPTION, Component.literal(entry.description()), false, 0));
            parts.add(Part.gap(1));
        }
        fact(parts, "scribe.enchanted.max_level", entry.maxLevel());
        // Item facts appear when either side has items. An empty primary side then says "none"
        // rather than vanishing.
        if (!entry.primaryItems().isEmpty() || !entry.secondaryItems().isEmpty()) {
            fact(parts, "scribe.enchanted.primary_items", entry.primaryItems().isEmpty()
                ? Component.translatable("scribe.enchanted.none").withStyle(NONE)
                : Component.literal(entry.primaryItems()).withStyle(INK));
            fact(parts, "scribe.enchanted.secondary_items", entry.secondaryItems());
        }
        fact(parts, "scribe.enchanted.exclusive", entry.exclusive());
        return parts;
    }

    private static void fact(List<Part> parts, String key, String value) {
        if (!value.isEmpty()) fact(parts, key, Component.literal(value).withStyle(INK));
    }

    private static void fact(List<Part> parts, String key, Component value) {
        parts.add(new Part(Kind.FACT, Component.translatable(key, value).withStyle(SOFT), false, 0));
    }

    /**
     * One enchantment's details, already turned into the pages it costs.
     * Headings and facts are kept whole on a page; the description may run on
     * to the next.
     */
    private static List<Component> detailsPages(Entry entry, Font font) {
        List<Part> parts = parts(entry);
        int[] lines = new int[parts.size()];
        for (int i = 0; i < parts.size(); i++) {
            // A gap costs one row. Centring adds only spaces within the width, so wrapping the
            // plain text counts the same rows.
            lines[i] = parts.get(i).kind() == Kind.GAP ? 1 : lineCount(font, parts.get(i).text());
        }
        // dropGaps changes lines in place, so the full spacing has to be copied first to be
        // restorable.
        int[] spaced = lines.clone();
        // Drop gaps to fit one page; if it does not fit anyway, keep all of them.
        dropGaps(parts, lines);
        // Dropping gaps is only worth it when it brings the details down to one page. Otherwise
        // the gaps help more than they cost.
        if (sum(lines) > LINES_PER_PAGE) lines = spaced;
        // The repeated name is never bold, to keep it apart from the first page's title.
        List<FormattedText> name = centeredRows(
            font,
            Component.literal(entry.text()).withStyle(entry.curse() ? CURSE : SOFT)
        );
        // A short name is repeated at the top of every page after the first.
        List<FormattedText> header = new ArrayList<>();
        // A name longer than HEADER_LINES rows is not repeated at all, so the header never takes
        // more than three rows of a page.
        if (name.size() <= HEADER_LINES) {
            header.addAll(name);
            // This blank row parts the repeated name from the page's content.
            header.add(FormattedText.EMPTY);
        }
        Pager pager = new Pager(header);
        for (int i = 0; i < parts.size(); i++) {
            Part part = parts.get(i);
            // Only a dropped gap has zero rows, because lineCount never answers less than one.
            if (lines[i] <= 0) continue;
            if (part.kind() == Kind.GAP) { pager.gap(); continue; }
            List<FormattedText> rows = part.centered() ? centeredRows(font, part.text()) : rows(font, part.text());
            if (part.kind() == Kind.DESCRIPTION) rows.forEach(pager::add);
            else pager.keep(rows);
        }
        return pages(pager);
    }

    /** Rows that fit on a page. */
    private static final int LINES_PER_PAGE = 14;

    /** The pages the accumulated rows come to. */
    private static List<Component> pages(Pager pager) {
        List<Component> out = new ArrayList<>();
        for (List<FormattedText> rows : pager.finish()) out.add(page(rows));
        return out;
    }

    /**
     * Fills pages row by row, starting every page after the first with the
     * header.
     */
    private static final class Pager {
        private final List<FormattedText> header;
        private final List<List<FormattedText>> pages = new ArrayList<>();
        private List<FormattedText> page = new ArrayList<>();

        Pager(List<FormattedText> header) {
            this.header = header;
        }

        int room() {
            return LINES_PER_PAGE - page.size();
        }

        /** Room there would be on a freshly opened page. */
        int roomOnNextPage() {
            return LINES_PER_PAGE - header.size();
        }

        boolean fresh() {
            // The first page starts empty, while every later page starts with the header rows
            // already on it.
            return page.size() == (pages.isEmpty() ? 0 : header.size());
        }

        void newPage() {
            pages.add(page);
            // Each later page opens with its own copy of the header.
            page = new ArrayList<>(header);
        }

        void add(FormattedText row) {
            if (room() <= 0) newPage();
            page.add(row);
        }

        /** Rows kept together: moved to a new page when they fit there but not here. */
        void keep(List<FormattedText> rows) {
            // A block moves only when it overflows this page, fits on a new one, and this page
            // already holds something. A block taller than any page just runs on, and a page is
            // never left empty.
            if (rows.size() > room() && rows.size() <= roomOnNextPage() && !fresh()) newPage();
            rows.forEach(this::add);
        }

        void gap() {
            // No blank row at the top of a page or on a full one.
            if (!fresh() && room() > 0) page.add(FormattedText.EMPTY);
        }

        List<List<FormattedText>> finish() {
            pages.add(page);
            for (List<FormattedText> rows : pages) {
                while (!rows.isEmpty() && rows.getLast() == FormattedText.EMPTY) rows.removeLast();
            }
            return pages;
        }
    }

    /** Zeroes gaps, lowest drop order first, until the parts fit one page. */
    private static void dropGaps(List<Part> parts, int[] lines) {
        int over = sum(lines) - LINES_PER_PAGE;
        // Gaps of drop order 1 go first, then order 2. Order 0 is never dropped. Each gap is one
        // row, so each zeroed gap takes one off the overflow.
        for (int turn = 1; turn <= 2 && over > 0; turn++) {
            for (int i = 0; i < parts.size() && over > 0; i++) {
                if (parts.get(i).kind() == Kind.GAP && parts.get(i).dropOrder() == turn && lines[i] > 0) {
                    lines[i] = 0;
                    over--;
                }
            }
        }
    }

    private static int sum(int[] lines) {
        int total = 0;
        for (int count : lines) total += count;
        return total;
    }

    /** How many rows the text wraps to, at least one. */
    private static int lineCount(Font font, FormattedText text) {
        return Math.max(1, font.getSplitter().splitLines(text, LINE_WIDTH, Style.EMPTY).size());
    }

    /** The text wrapped to rows, at least one. */
    private static List<FormattedText> rows(Font font, FormattedText text) {
        List<FormattedText> all = font.getSplitter().splitLines(text, LINE_WIDTH, Style.EMPTY);
        // The list is mutable because centeredRows replaces rows in it.
        return all.isEmpty() ? new ArrayList<>(List.of(FormattedText.EMPTY)) : new ArrayList<>(all);
    }

    /** The text wrapped to rows, each centred with leading spaces. */
    private static List<FormattedText> centeredRows(Font font, FormattedText text) {
        List<FormattedText> rows = rows(font, text);
        rows.replaceAll(row -> centered(font, row));
        return rows;
    }

    private static Component page(List<FormattedText> rows) {
        MutableComponent out = Component.empty();
        for (int i = 0; i < rows.size(); i++) {
            if (i > 0) out.append("\n");
            // Each styled segment of the row keeps its style. An empty result lets the visit go on
            // to the next segment.
            rows.get(i).visit(
                (style, text) -> {
                    out.append(Component.literal(text).withStyle(style));
                    return Optional.empty();
                },
                Style.EMPTY
            );
        }
        return out;
    }

    /** Spaces to write a row with in front of it, so that it stands in the page's middle. */
    private static FormattedText centered(Font font, FormattedText row) {
        int spaces = centerSpaces(font, font.width(row));
        return spaces == 0
            ? row
            : FormattedText.composite(FormattedText.of(" ".repeat(spaces)), row);
    }

    /**
     * How many spaces to write before a row {@code width} pixels wide to
     * centre it, never pushing it past the line width.
     */
    private static int centerSpaces(Font font, int width) {
        // The loop below takes spaces back while the measured spaces plus the row would pass
        // LINE_WIDTH, as rounding up can do.
        int space = Math.max(1, font.width(" "));
        // For example, a 60-pixel row with 4-pixel spaces gives (114 - 60) / 2 / 4 = 6.75, which
        // rounds to 7. A row wider than the line gives 0. The space width is at least 1 so the
        // division cannot be by zero.
        int spaces = Math.max(0, Math.round((LINE_WIDTH - width) / 2.0F / space));
        while (spaces > 0 && font.width(" ".repeat(spaces)) + width > LINE_WIDTH) spaces--;
        return spaces;
    }
}
