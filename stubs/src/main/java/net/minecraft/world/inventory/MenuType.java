// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.world.inventory;

/** A kind of menu, by name. */
public record MenuType<T extends AbstractContainerMenu>(String name) {
	public static final MenuType<AnvilMenu> ANVIL = new MenuType<>("anvil");
	public static final MenuType<SmithingMenu> SMITHING = new MenuType<>("smithing");
	public static final MenuType<GrindstoneMenu> GRINDSTONE = new MenuType<>("grindstone");
	public static final MenuType<EnchantmentMenu> ENCHANTMENT = new MenuType<>("enchantment");
	public static final MenuType<CraftingMenu> CRAFTING = new MenuType<>("crafting");
}
