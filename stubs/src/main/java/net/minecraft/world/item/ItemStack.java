// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.world.item;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.tags.TagKey;

import org.jspecify.annotations.Nullable;

/** A count of an item with its data components. */
public final class ItemStack implements net.fabricmc.fabric.api.item.v1.FabricItemStack {
	public static final ItemStack EMPTY = new ItemStack(Items.AIR, 0);
	/** A stack that is not empty, as data. */
	public static final com.mojang.serialization.Codec<ItemStack> CODEC = new ItemStackCodec(false);
	/** A stack or the empty stack ({}), as data. */
	public static final com.mojang.serialization.Codec<ItemStack> OPTIONAL_CODEC = new ItemStackCodec(true);
	/** The stand-in hands payloads over in process, so a stack is never written to bytes. */
	public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> OPTIONAL_STREAM_CODEC = StreamCodec.of(
		(buf, stack) -> {
			throw new UnsupportedOperationException("payloads are not encoded in the stand-in");
		}, buf -> {
			throw new UnsupportedOperationException("payloads are not encoded in the stand-in");
		});

	private final Item item;
	private int count;
	private final Map<DataComponentType<?>, Object> components = new LinkedHashMap<>();

	public ItemStack(Item item) {
		this(item, 1);
	}

	public ItemStack(Item item, int count) {
		this.item = item;
		this.count = count;
		// The components the game's item prototype gives every stack of it.
		components.putAll(item.components().asMap());
	}

	public Item getItem() {
		return isEmpty() ? Items.AIR : item;
	}

	public boolean isEmpty() {
		return this == EMPTY || item == Items.AIR || count <= 0;
	}

	public int getCount() {
		return isEmpty() ? 0 : count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public boolean is(Item item) {
		return getItem() == item;
	}

	/** Whether the item is in the tag, as the last data load bound the item tags. */
	public boolean is(TagKey<Item> tag) {
		return BuiltInRegistries.ITEM.isInTag(tag, getItem());
	}

	public boolean has(DataComponentType<?> type) {
		return components.containsKey(type);
	}

	@SuppressWarnings("unchecked")
	public <T> @Nullable T get(DataComponentType<? extends T> type) {
		return (T) components.get(type);
	}

	public <T> T getOrDefault(DataComponentType<? extends T> type, T fallback) {
		T value = get(type);
		return value != null ? value : fallback;
	}

	@SuppressWarnings("unchecked")
	public <T> @Nullable T set(DataComponentType<T> type, @Nullable T value) {
		return value == null ? (T) components.remove(type) : (T) components.put(type, value);
	}

	@SuppressWarnings("unchecked")
	public <T> @Nullable T remove(DataComponentType<? extends T> type) {
		return (T) components.remove(type);
	}

	/** Every data component the stack holds, in the order they were set. */
	public Map<DataComponentType<?>, Object> getComponents() {
		return components;
	}

	/** A copy as another item, keeping the count and every component changed from the item's defaults. */
	public ItemStack transmuteCopy(Item item) {
		// The new item's defaults, then what this stack changed of its own item's defaults.
		ItemStack copy = new ItemStack(item, getCount());
		Map<DataComponentType<?>, Object> defaults = this.item.components().asMap();
		components.forEach((type, value) -> {
			if (!value.equals(defaults.get(type))) {
				copy.components.put(type, value);
			}
		});
		defaults.keySet().forEach(type -> {
			if (!components.containsKey(type)) {
				copy.components.remove(type);
			}
		});
		return copy;
	}

	/** Takes the other stack's value of the component, or drops it when the other has none. */
	public <T> void copyFrom(DataComponentType<T> type, ItemStack other) {
		set(type, other.get(type));
	}

	public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
		return a.getItem() == b.getItem() && a.components.equals(b.components);
	}

	/** The name shown: the custom name, a signed book's title, the item name, or the item's own. */
	public net.minecraft.network.chat.Component getHoverName() {
		net.minecraft.network.chat.Component name = get(net.minecraft.core.component.DataComponents.CUSTOM_NAME);
		if (name != null) {
			return name;
		}
		net.minecraft.world.item.component.WrittenBookContent written = get(net.minecraft.core.component.DataComponents.WRITTEN_BOOK_CONTENT);
		if (written != null && !written.title().raw().isBlank()) {
			return net.minecraft.network.chat.Component.literal(written.title().raw());
		}
		name = get(net.minecraft.core.component.DataComponents.ITEM_NAME);
		if (name != null) {
			return name;
		}
		net.minecraft.resources.Identifier id = net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(getItem());
		return net.minecraft.network.chat.Component.translatable("item." + id.getNamespace() + "." + id.getPath());
	}

	public ItemStack copy() {
		return copyWithCount(count);
	}

	public ItemStack copyWithCount(int count) {
		if (isEmpty()) {
			return EMPTY;
		}
		ItemStack copy = new ItemStack(item, count);
		copy.components.clear();
		copy.components.putAll(components);
		return copy;
	}

	/** The name in brackets, as chat shows a stack. */
	public net.minecraft.network.chat.Component getDisplayName() {
		return net.minecraft.network.chat.Component.literal("[").append(getHoverName()).append("]");
	}

	/** Whether the stack shines: its glint override if it has one, else whether it is enchanted. */
	public boolean hasFoil() {
		Boolean override = get(net.minecraft.core.component.DataComponents.ENCHANTMENT_GLINT_OVERRIDE);
		if (override != null) {
			return override;
		}
		net.minecraft.world.item.enchantment.ItemEnchantments enchantments = get(net.minecraft.core.component.DataComponents.ENCHANTMENTS);
		return enchantments != null && !enchantments.isEmpty();
	}

	/**
	 * The tooltip as the game builds it: the name, then the lines of the components that show one, in the
	 * game's order; then Fabric's ItemTooltipCallback listeners change the lines.
	 */
	public java.util.List<net.minecraft.network.chat.Component> getTooltipLines(Item.TooltipContext context,
			net.minecraft.world.entity.player.@Nullable Player player, TooltipFlag flag) {
		java.util.List<net.minecraft.network.chat.Component> lines = new java.util.ArrayList<>();
		net.minecraft.world.item.component.TooltipDisplay display = getOrDefault(net.minecraft.core.component.DataComponents.TOOLTIP_DISPLAY,
			net.minecraft.world.item.component.TooltipDisplay.DEFAULT);
		if (display.hideTooltip()) {
			return lines;
		}
		lines.add(getHoverName());
		for (DataComponentType<?> type : java.util.List.of(net.minecraft.core.component.DataComponents.WRITTEN_BOOK_CONTENT,
				net.minecraft.core.component.DataComponents.STORED_ENCHANTMENTS, net.minecraft.core.component.DataComponents.DYED_COLOR,
				net.minecraft.core.component.DataComponents.LORE)) {
			addToTooltip(type, context, display, lines::add, flag);
		}
		net.fabricmc.fabric.api.client.item.v1.ItemTooltipCallback.EVENT.invoker().getTooltip(this, context, flag, lines);
		return lines;
	}

	/** The tooltip lines of one component, if the stack has it. */
	public void addToTooltip(DataComponentType<?> type, Item.TooltipContext context, net.minecraft.world.item.component.TooltipDisplay display,
			java.util.function.Consumer<net.minecraft.network.chat.Component> lines, TooltipFlag flag) {
		Object value = display.shows(type) ? get(type) : null;
		switch (value) {
			case net.minecraft.world.item.component.WrittenBookContent book -> {
				if (!book.author().isBlank()) {
					lines.accept(net.minecraft.network.chat.Component.translatable("book.byAuthor", book.author()).withStyle(net.minecraft.ChatFormatting.GRAY));
				}
				lines.accept(net.minecraft.network.chat.Component.translatable("book.generation." + book.generation()).withStyle(net.minecraft.ChatFormatting.GRAY));
			}
			case net.minecraft.world.item.enchantment.ItemEnchantments enchantments -> enchantments.keySet().forEach(enchantment -> {
				int level = enchantments.getLevel(enchantment);
				net.minecraft.network.chat.MutableComponent name = enchantment.value().description().copy()
					.withStyle(enchantment.is(net.minecraft.tags.EnchantmentTags.CURSE) ? net.minecraft.ChatFormatting.RED : net.minecraft.ChatFormatting.GRAY);
				if (level != 1 || enchantment.value().getMaxLevel() != 1) {
					name.append(" ").append(net.minecraft.network.chat.Component.translatable("enchantment.level." + level));
				}
				lines.accept(name);
			});
			case net.minecraft.world.item.component.DyedItemColor dyed -> lines.accept(flag.isAdvanced()
				? net.minecraft.network.chat.Component.translatable("item.color", String.format(java.util.Locale.ROOT, "#%06X", dyed.rgb())).withStyle(net.minecraft.ChatFormatting.GRAY)
				: net.minecraft.network.chat.Component.translatable("item.dyed").withStyle(net.minecraft.ChatFormatting.GRAY, net.minecraft.ChatFormatting.ITALIC));
			case net.minecraft.world.item.component.ItemLore lore -> lore.lines().forEach(lines);
			case null, default -> {
			}
		}
	}

	@Override
	public String toString() {
		return getCount() + " " + getItem();
	}

	/** Sets and removes the components the patch names. */
	public void applyComponents(net.minecraft.core.component.DataComponentPatch patch) {
		patch.entrySet().forEach((type, value) -> {
			if (value.isPresent()) {
				components.put(type, value.get());
			} else {
				components.remove(type);
			}
		});
	}

	public int getMaxStackSize() {
		return getOrDefault(net.minecraft.core.component.DataComponents.MAX_STACK_SIZE, item.getDefaultMaxStackSize());
	}

	public void grow(int amount) {
		setCount(count + amount);
	}

	public void shrink(int amount) {
		grow(-amount);
	}

	/** Takes up to {@code amount} off this stack as a new stack. */
	public ItemStack split(int amount) {
		int taken = Math.min(amount, getCount());
		ItemStack part = copyWithCount(taken);
		shrink(taken);
		return part;
	}

	/** Uses up {@code amount}, unless the user is a player with infinite materials. */
	public void consume(int amount, net.minecraft.world.entity.@Nullable LivingEntity user) {
		if (!(user instanceof net.minecraft.world.entity.player.Player player) || !player.hasInfiniteMaterials()) {
			shrink(amount);
		}
	}

	/** How the hand swings when the stack is used on something. */
	public net.minecraft.world.item.component.SwingAnimation getInteractAnimation() {
		return net.minecraft.world.item.component.SwingAnimation.DEFAULT;
	}

	/** Same item, count and components. */
	public static boolean matches(ItemStack a, ItemStack b) {
		return a == b || a.getCount() == b.getCount() && a.getItem() == b.getItem() && a.components.equals(b.components);
	}

	/** Uses the stack on a block face: Fabric's ItemEvents.USE_ON first, then the item's own use. */
	public net.minecraft.world.InteractionResult useOn(net.minecraft.world.item.context.UseOnContext context) {
		net.minecraft.world.InteractionResult result = net.fabricmc.fabric.api.event.player.ItemEvents.USE_ON.invoker().useOn(context);
		return result != null ? result : getItem().useOn(context);
	}

	public ItemStack(net.minecraft.core.Holder<Item> item) {
		this(item.value(), 1);
	}

	/** Whether an enchanting table or anvil may still enchant it: not enchanted yet. */
	public boolean isEnchantable() {
		var enchantments = get(net.minecraft.core.component.DataComponents.ENCHANTMENTS);
		return enchantments == null || enchantments.isEmpty();
	}

	/** A copy as another item, with this one's components, in the count. */
	public ItemStack transmuteCopy(Item other, int count) {
		ItemStack copy = transmuteCopy(other);
		copy.setCount(count);
		return copy;
	}
}
