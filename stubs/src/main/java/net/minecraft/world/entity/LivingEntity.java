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
