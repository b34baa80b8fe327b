package scribe.client.mixin;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Avatar;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import scribe.client.BookMotion;
import scribe.client.ReadingPose;
import scribe.client.ReadingPoseRenderer;
import scribe.client.command.PoseCommand;
import scribe.config.ScribeConfig;

/**
 * Puts an avatar into the reading pose: records the reading hand and the held book's state on
 * the render state, turns the head toward the book as it opens, and clears the reading hand's
 * item and both arm poses.
 */
@Mixin(AvatarRenderer.class)
public abstract class AvatarRendererMixin {
	/**
	 * Runs at TAIL, so the vanilla head rotation, arm poses and hand items are already filled in
	 * and can be overridden here.
	 */
	@Inject(method = "extractRenderState(Lnet/minecraft/world/entity/Avatar;Lnet/minecraft/client/renderer/entity/state/AvatarRenderState;F)V", at = @At("TAIL"))
	private void scribe$reading(Avatar entity, AvatarRenderState state, float partialTicks, CallbackInfo ci) {
		// Stash the reading hand on the render state: 0 none, 1 main hand, 2 off hand.
		int reading = ScribeConfig.get().readingPoseShown()
				&& entity instanceof LivingEntity ? ReadingPose.stateOf(entity) : 0;
		ItemStack book = ItemStack.EMPTY;
		// A nonzero value picks the hand: 2 means the off hand, anything else the main hand.
		if (reading != 0) {
			book = entity.getItemInHand(reading == 2 ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND);
			// Only keep the pose while the entity reads or the held book opens with the pose.
			if (!ReadingPose.reads(entity) && !PoseCommand.opensWithPose(book)) reading = 0;
		}
		// READING is written on every extraction, 0 included, so no value from an earlier
		// extraction lingers.
		state.setData(ReadingPoseRenderer.READING, reading);
		state.setData(ReadingPoseRenderer.POSED, reading != 0 && ReadingPose.posed(entity));
		if (reading == 0) {
			// BOOK is cleared too when not reading, for the same reason.
			state.setData(ReadingPoseRenderer.BOOK, null);
			return;
		}
		BookMotion motion = ReadingPose.motionOf(entity);
		float bookTicks = ReadingPose.partialTick(entity, partialTicks);
		// Without a motion the book counts as fully open, so the head turns all the way.
		float open = motion == null ? 1.0F : motion.open(bookTicks);
		state.setData(ReadingPoseRenderer.BOOK, new ReadingPoseRenderer.Held(
				ReadingPoseRenderer.look(book), ReadingPoseRenderer.state(motion, bookTicks), open));
		// Ease the head toward the reading angle as the book opens.
		state.xRot = ReadingPoseRenderer.headPitch(state.xRot, open);
		state.yRot = ReadingPoseRenderer.headYaw(state.yRot, open);
		// A value of 1 reads with the main arm, so a left-handed avatar uses its left arm for 1
		// and its right arm for 2.
		HumanoidArm reader = reading == 1 ? state.mainArm : state.mainArm.getOpposite();
		if (reader == HumanoidArm.RIGHT) {
			state.rightHandItemState.clear();
		} else {
			state.leftHandItemState.clear();
		}
		// Both arm poses are emptied, not only the reading arm's.
		state.rightArmPose = HumanoidModel.ArmPose.EMPTY;
		state.leftArmPose = HumanoidModel.ArmPose.EMPTY;
	}
}
