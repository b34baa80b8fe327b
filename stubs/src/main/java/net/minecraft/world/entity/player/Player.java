// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.world.InteractionHand;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** A player: account and inventory; the hands are the selected hotbar slot and slot 40. */
public class Player extends net.minecraft.world.entity.Avatar {
	private final GameProfile profile;
	private final Inventory inventory = new Inventory(this);
	private boolean crouching;
	private boolean creative;

	public Player(Level level, GameProfile profile) {
		super(level);
		this.profile = profile;
		this.uuid = profile.id();
	}

	/** Closes the menu the player has open. */
	public void closeContainer() {
	}

	public GameProfile getGameProfile() {
		return profile;
	}

	/** The player's account name. */
	public Component getName() {
		return Component.literal(profile.name());
	}

	/** The player's name, as chat shows it. */
	public Component getDisplayName() {
		return Component.literal(profile.name());
	}

	/** The account name, as plain text. */
	public String getPlainTextName() {
		return profile.name();
	}

	private final net.minecraft.world.food.FoodData foodData = new net.minecraft.world.food.FoodData();

	public net.minecraft.world.food.FoodData getFoodData() {
		return foodData;
	}

	public Inventory getInventory() {
		return inventory;
	}

	/** Whether the player may run commands of this permission level (2: game masters). */
	public boolean hasPermissions(int level) {
		return false;
	}

	@Override
	public ItemStack getItemInHand(InteractionHand hand) {
		return inventory.getItem(hand == InteractionHand.MAIN_HAND ? inventory.getSelectedSlot() : Inventory.SLOT_OFFHAND);
	}

	@Override
	public void setItemInHand(InteractionHand hand, ItemStack stack) {
		inventory.setItem(hand == InteractionHand.MAIN_HAND ? inventory.getSelectedSlot() : Inventory.SLOT_OFFHAND, stack);
	}

	private final Abilities abilities = new Abilities();

	public Abilities getAbilities() {
		return abilities;
	}

	/** Whether the player may place and break blocks (not in adventure or spectator mode). */
	public boolean mayBuild() {
		return true;
	}

	/** Crouching: the player's use goes to the item before the block. */
	public boolean isSecondaryUseActive() {
		return crouching;
	}

	@Override
	public boolean isShiftKeyDown() {
		return crouching;
	}

	public void setShiftKeyDown(boolean crouching) {
		this.crouching = crouching;
	}

	/** Creative mode: placing takes nothing from the stack. */
	public boolean hasInfiniteMaterials() {
		return creative;
	}

	public boolean isCreative() {
		return creative;
	}

	public void setCreative(boolean creative) {
		this.creative = creative;
	}

	/** How far the player reaches to use a block (4.5 in survival, 5 in creative). */
	public double blockInteractionRange() {
		return creative ? 5.0 : 4.5;
	}

	/** How far the player reaches to use an entity. */
	public double entityInteractionRange() {
		return creative ? 5.0 : 3.0;
	}

	/** Whether breaking blocks drops nothing for this player (creative mode). */
	public boolean preventsBlockDrops() {
		return creative;
	}

	/** Counts a statistic up (the stand-in keeps no statistics). */
	public void awardStat(net.minecraft.stats.Stat<?> stat) {
	}

	/** Shows a message above the hotbar. */
	public void sendOverlayMessage(Component message) {
	}

	@Override
	public boolean isSpectator() {
		return false;
	}

	/** Gives the stack to the player, or drops it at the feet when the inventory is full. */
	public boolean addItem(ItemStack stack) {
		return inventory.add(stack);
	}
}
