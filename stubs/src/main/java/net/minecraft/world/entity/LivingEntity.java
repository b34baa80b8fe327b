// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.world.entity;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** An entity with hands. */
public class LivingEntity extends Entity {
	private ItemStack mainHand = ItemStack.EMPTY;
	private ItemStack offHand = ItemStack.EMPTY;
	/** The last hand swung (stand-in: the host shows it). */
	private InteractionHand swung;

	public LivingEntity(Level level) {
		super(level);
	}

	/** The stand-in's mobs are grown. */
	public boolean isBaby() {
		return false;
	}

	/** Health, absorption and armour: the stand-in's living entities stay unhurt and unarmoured. */
	public float getHealth() {
		return getMaxHealth();
	}

	public float getMaxHealth() {
		return (float) getAttributeValue(net.minecraft.world.entity.ai.attributes.Attributes.MAX_HEALTH);
	}

	public double getAttributeValue(net.minecraft.core.Holder<net.minecraft.world.entity.ai.attributes.Attribute> attribute) {
		return attribute.value().getDefaultValue();
	}

	public float getAbsorptionAmount() {
		return 0.0F;
	}

	public int getArmorValue() {
		return 0;
	}

	public boolean hasEffect(net.minecraft.core.Holder<net.minecraft.world.effect.MobEffect> effect) {
		return false;
	}

	/** Whether a rider sees this mount's health instead of its own food. */
	public boolean showVehicleHealth() {
		return true;
	}

	public ItemStack getItemInHand(InteractionHand hand) {
		return hand == InteractionHand.MAIN_HAND ? mainHand : offHand;
	}

	public void setItemInHand(InteractionHand hand, ItemStack stack) {
		if (hand == InteractionHand.MAIN_HAND) {
			mainHand = stack;
		} else {
			offHand = stack;
		}
	}

	/** The stand-in's creatures do not die: they have no health to lose. */
	public boolean isDeadOrDying() {
		return false;
	}

	public ItemStack getMainHandItem() {
		return getItemInHand(InteractionHand.MAIN_HAND);
	}

	public ItemStack getOffhandItem() {
		return getItemInHand(InteractionHand.OFF_HAND);
	}

	public void swing(InteractionHand hand) {
		swing(hand, false);
	}

	public void swing(InteractionHand hand, boolean sendToSwingingClient) {
		swung = hand;
	}

	public void swing(InteractionHand hand, net.minecraft.world.item.component.SwingAnimation animation, boolean sendToSwingingClient) {
		swing(hand, sendToSwingingClient);
	}

	@Override
	public boolean isPickable() {
		return !isRemoved();
	}

	public InteractionHand swungHand() {
		return swung;
	}
}
