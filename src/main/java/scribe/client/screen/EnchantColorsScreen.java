/*
 * Builds a scrolling options list that edits the enchantment color settings from
 * EnchantColors.get() in place: each cycle button or color pick writes its value into those
 * settings at once and sets the changed flag. Color pickers open a single ColorDropdown kept in
 * one field, and while it is open the render, click, scroll and key handlers route input to it or
 * close it before the list sees anything. updateActive turns button groups on or off to match the
 * current style and modes, and removed acts on the changed and leavingToParent flags when the
 * screen goes away.
 */
package scribe.client.screen;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.CycleButton;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.options.OptionsSubScreen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.enchantment.Enchantment;

import org.jspecify.annotations.Nullable;

import scribe.client.colors.EnchantColors;

/**
 * The enchantment color settings screen.
 */
public class EnchantColorsScreen extends OptionsSubScreen {
	/**
	 * Buttons read their starting values from this object and write picks straight back into it;
	 * nothing is held until close.
	 */
	private final EnchantColors colors = EnchantColors.get();
	/** Picker buttons with the color each currently shows. */
	private final Map<Button, Optional<DyeColor>> current = new HashMap<>();
	/**
	 * Each button group has its own list so updateActive can toggle the group as a whole.
	 */
	private final List<Button> categoryButtons = new ArrayList<>();
	private final List<Button> enchantmentButtons = new ArrayList<>();
	private final List<Button> ribbonAllButtons = new ArrayList<>();
	private final List<Button> ribbonCategoryButtons = new ArrayList<>();
	private final List<AbstractWidget> ribbonOptions = new ArrayList<>();
	/**
	 * Set only in onClose, so removed can tell a normal return to the parent screen from the game
	 * replacing this screen.
	 */
	private boolean leavingToParent;
	private boolean changed;
	/**
	 * At most one dropdown is open at a time; null means closed.
	 */
	private @Nullable ColorDropdown dropdown;

	public EnchantColorsScreen(Screen parent) {
		super(parent, Minecraft.getInstance().options, Component.translatable("scribe.enchant_colors.title"));
	}

	/**
	 * Gives "name: " followed by whatever ColorDropdown.colorName returns for the color, with
	 * noneLabel passed for the empty case.
	 */
	private static Component label(Component name, Optional<DyeColor> color, Component noneLabel) {
		return Component.empty().append(name).append(": ").append(ColorDropdown.colorName(color, noneLabel));
	}

	/** A button that opens a color dropdown and stores the pick. */
	private Button colorButton(Component name, Optional<DyeColor> initial, Component noneLabel, Consumer<Optional<DyeColor>> store) {
		Button button = Button.builder(label(name, initial, noneLabel), b -> {
			// The current pick comes from the map, not from initial, because initial is captured
			// when the button is built and goes stale after the first pick.
			Optional<DyeColor> now = this.current.getOrDefault(b, Optional.empty());
			// The dropdown is placed at the button's position, bounded by the screen size; its
			// callback stores the pick, relabels the button, records the new color and marks the
			// settings changed.
			this.dropdown = new ColorDropdown(this.font, noneLabel, now, b.getX(), b.getY(), b.getBottom(), this.width, this.height, picked -> {
				store.accept(picked);
				b.setMessage(label(name, picked, noneLabel));
				this.current.put(b, picked);
				this.changed = true;
			});
		}).bounds(0, 0, 150, 20).build();
		// Seeding the map makes the first opening show the stored value.
		this.current.put(button, initial);
		return button;
	}

	/** Lays the buttons out two to a row. */
	private void addRows(List<? extends AbstractWidget> buttons) {
		// Steps by two, so an odd count leaves the last row half empty: five buttons give rows
		// (0,1), (2,3) and (4, null).
		for (int i = 0; i < buttons.size(); i += 2) {
			this.list.addSmall(buttons.get(i), i + 1 < buttons.size() ? buttons.get(i + 1) : null);
		}
	}

	@Override
	protected void addOptions() {
		// Without a list there is nowhere to add rows, so nothing is built.
		if (this.list == null) {
			return;
		}
		// Clearing first means a repeated call doesn't leave buttons from an earlier build in the
		// groups or the map.
		this.current.clear();
		this.categoryButtons.clear();
		this.enchantmentButtons.clear();
		this.ribbonAllButtons.clear();
		this.ribbonCategoryButtons.clear();
		this.ribbonOptions.clear();
		Component none = Component.translatable("scribe.enchant_colors.none");
		// The label key is built from the enum name, lowercased with Locale.ROOT so it doesn't
		// depend on the default locale.
		this.list.addBig(CycleButton.builder(style -> Component.translatable("scribe.enchant_colors.style." + style.name().toLowerCase(Locale.ROOT)), this.colors.style())
			.withValues(List.of(EnchantColors.Style.values()))
			.withTooltip(style -> Tooltip.create(Component.translatable("scribe.enchant_colors.style.tooltip")))
			.create(Component.translatable("scribe.enchant_colors.style"), (button, style) -> {
				this.colors.setStyle(style);
				this.changed = true;
				this.updateActive();
			}));
		this.list.addBig(CycleButton.builder(mode -> Component.translatable("scribe.enchant_colors.mode." + mode.name().toLowerCase(Locale.ROOT)), this.colors.mode())
			.withValues(List.of(EnchantColors.Mode.values()))
			.withTooltip(mode -> Tooltip.create(Component.translatable("scribe.enchant_colors.mode.tooltip")))
			.create(Component.translatable("scribe.enchant_colors.mode"), (button, mode) -> {
				this.colors.setMode(mode);
				this.changed = true;
				this.updateActive();
			}));
		// No updateActive call here, because no button's active state depends on level shades.
		this.list.addBig(CycleButton.onOffBuilder(this.colors.levelShades())
			.withTooltip(on -> Tooltip.create(Component.translatable("scribe.enchant_colors.levels.tooltip")))
			.create(Component.translatable("scribe.enchant_colors.levels"), (button, on) -> {
				this.colors.setLevelShades(on);
				this.changed = true;
			}));
		CycleButton<EnchantColors.RibbonMode> ribbonMode = CycleButton.builder(mode -> Component.translatable("scribe.enchant_colors.ribbon_mode." + mode.name().toLowerCase(Locale.ROOT)), this.colors.ribbonMode())
			.withValues(List.of(EnchantColors.RibbonMode.values()))
			.withTooltip(mode -> Tooltip.create(Component.translatable("scribe.enchant_colors.ribbon_mode.tooltip")))
			.create(Component.translatable("scribe.enchant_colors.ribbon_mode"), (button, mode) -> {
				this.colors.setRibbonMode(mode);
				this.changed = true;
				this.updateActive();
			});
		// Listed in ribbonOptions so the control is enabled only under the ribbon style.
		this.ribbonOptions.add(ribbonMode);
		this.list.addBig(ribbonMode);
		CycleButton<Boolean> curseLook = CycleButton.onOffBuilder(this.colors.curseLook())
			.withTooltip(on -> Tooltip.create(Component.translatable("scribe.enchant_colors.curse_look.tooltip")))
			.create(Component.translatable("scribe.enchant_colors.curse_look"), (button, on) -> {
				this.colors.setCurseLook(on);
				this.changed = true;
			});
		this.ribbonOptions.add(curseLook);
		this.list.addBig(curseLook);
		this.list.addHeader(Component.translatable("scribe.enchant_colors.ribbon_all_header"));
		// A null setting becomes an empty Optional, and an empty pick is stored back as null; the
		// empty choice is labelled "regular" here.
		Button ribbonAll = colorButton(Component.translatable("scribe.enchant_colors.ribbon_all"), Optional.ofNullable(this.colors.ribbonAll()),
			Component.translatable("scribe.enchant_colors.regular"), c -> this.colors.setRibbonAll(c.orElse(null)));
		this.ribbonAllButtons.add(ribbonAll);
		this.list.addSmall(ribbonAll, null);
		this.list.addHeader(Component.translatable("scribe.enchant_colors.ribbon_categories"));
		Component sameAsAll = Component.translatable("scribe.enchant_colors.same_as_all");
		// An empty ribbon category color is labelled "same as all".
		for (EnchantColors.Category category : EnchantColors.Category.values()) {
			this.ribbonCategoryButtons.add(colorButton(Component.translatable("scribe.enchant_colors.category." + category.key()),
				Optional.ofNullable(this.colors.ribbonCategory(category)), sameAsAll, c -> this.colors.setRibbonCategory(category, c.orElse(null))));
		}
		addRows(this.ribbonCategoryButtons);
		this.list.addHeader(Component.translatable("scribe.enchant_colors.categories"));
		for (EnchantColors.Category category : EnchantColors.Category.values()) {
			this.categoryButtons.add(colorButton(Component.translatable("scribe.enchant_colors.category." + category.key()),
				Optional.ofNullable(this.colors.category(category)), none, c -> this.colors.setCategory(category, c.orElse(null))));
		}
		addRows(this.categoryButtons);

		// Enchantments come from the loaded level's registry, so without a world only a header is
		// shown, and updateActive still runs before returning.
		ClientLevel level = this.minecraft.level;
		if (level == null) {
			this.list.addHeader(Component.translatable("scribe.enchant_colors.join_world"));
			this.updateActive();
			return;
		}
		this.list.addHeader(Component.translatable("scribe.enchant_colors.enchantments"));
		Component useCategory = Component.translatable("scribe.enchant_colors.use_category");
		// Copied into an ArrayList because Stream.toList gives an unmodifiable list, which sort
		// would reject.
		List<Holder.Reference<Enchantment>> enchantments = new ArrayList<>(level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT).listElements().toList());
		// Sorted by the displayed name, so the order follows the current language rather than the
		// registry ids.
		enchantments.sort(Comparator.comparing(holder -> holder.value().description().getString()));
		for (Holder.Reference<Enchantment> holder : enchantments) {
			// The full registry id string is the key the settings use for per-enchantment colors.
			String id = holder.key().identifier().toString();
			this.enchantmentButtons.add(colorButton(holder.value().description(), this.colors.enchantment(id),
				useCategory, c -> this.colors.setEnchantment(id, c.orElse(null))));
		}
		addRows(this.enchantmentButtons);
		this.updateActive();
	}

	/** Enables only the buttons that the current settings use. */
	private void updateActive() {
		EnchantColors.Mode mode = this.colors.mode();
		// For example, style RIBBON with a ribbon mode other than CATEGORY enables the ribbon
		// options and the all-ribbons button but leaves the per-category ribbon buttons inactive.
		boolean ribbon = this.colors.style() == EnchantColors.Style.RIBBON;
		EnchantColors.RibbonMode ribbonMode = this.colors.ribbonMode();
		// Mode OFF disables the category pickers; enchantment pickers are active only in
		// ENCHANTMENT mode.
		this.categoryButtons.forEach(b -> b.active = mode != EnchantColors.Mode.OFF);
		this.enchantmentButtons.forEach(b -> b.active = mode == EnchantColors.Mode.ENCHANTMENT);
		this.ribbonOptions.forEach(w -> w.active = ribbon);
		this.ribbonAllButtons.forEach(b -> b.active = ribbon);
		this.ribbonCategoryButtons.forEach(b -> b.active = ribbon && ribbonMode == EnchantColors.RibbonMode.CATEGORY);
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		// Read once so rendering uses one dropdown even if the field changes mid-frame.
		ColorDropdown open = this.dropdown;
		// While the dropdown is open, the widgets below don't see the mouse.
		super.extractRenderState(graphics, open == null ? mouseX : -1, open == null ? mouseY : -1, partialTick);
		if (open != null) {
			// A new stratum makes the dropdown draw above the list widgets.
			graphics.nextStratum();
			open.render(graphics, mouseX, mouseY);
		}
	}

	@Override
	public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
		ColorDropdown open = this.dropdown;
		if (open != null) {
			// A click inside goes to the dropdown, which closes only when it reports true; in
			// every case with a dropdown open the click is consumed so the list below never gets
			// it.
			if (open.contains(event.x(), event.y())) {
				if (open.mouseClicked(event.x(), event.y())) {
					this.dropdown = null;
				}
			} else {
				this.dropdown = null; // A click outside closes the dropdown.
			}
			return true;
		}
		return super.mouseClicked(event, doubleClick);
	}

	@Override
	public boolean mouseScrolled(double x, double y, double scrollX, double scrollY) {
		// Scrolling closes the dropdown but still scrolls the list.
		if (this.dropdown != null) {
			this.dropdown = null;
		}
		return super.mouseScrolled(x, y, scrollX, scrollY);
	}

	@Override
	public boolean keyPressed(KeyEvent event) {
		// All keys are swallowed while the dropdown is open; Escape closes only the dropdown, not
		// the screen.
		if (this.dropdown != null) {
			if (event.isEscape()) {
				this.dropdown = null;
			}
			return true;
		}
		return super.keyPressed(event);
	}

	@Override
	protected void repositionElements() {
		// The dropdown was placed using the old button position and screen size, so it is dropped
		// before the layout changes.
		this.dropdown = null;
		super.repositionElements();
	}

	@Override
	public void onClose() {
		// Set before super.onClose leaves this screen, so removed sees the flag.
		this.leavingToParent = true;
		super.onClose();
	}

	@Override
	public void removed() {
		super.removed();
		// Triggers levelExtractor.allChanged only when a setting changed and a world is loaded.
		if (this.changed && this.minecraft.level != null) {
			this.minecraft.levelExtractor.allChanged();
		}
		// Removed without going back to the parent screen.
		if (!this.leavingToParent) {
			// Reached when the screen is removed without onClose; the parent screen is handed to
			// SettingsScreen.closedByGame.
			SettingsScreen.closedByGame(this.lastScreen);
		}
	}
}
