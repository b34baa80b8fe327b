// The host example's look at the client's world as it is drawn: `hud` prints the text the HUD elements draw in one
// frame while the player aims at a block face, an entity, or nothing.
package host;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

final class ClientWorldInput {
	private ClientWorldInput() {
	}

	/**
	 * `hud`: aiming at nothing; `hud <x> <y> <z> <face> [<hx> <hy> <hz>]`: at that face of the block (its middle unless
	 * a hit point is given); `hud entity <id> [<hx> <hy> <hz>]`: at that entity (its position unless a hit point is
	 * given). Draws one HUD frame and prints its text, a line each.
	 */
	static void hud(String[] words) {
		Minecraft minecraft = Minecraft.getInstance();
		minecraft.hitResult = aim(minecraft, words);
		GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(Gui.WIDTH, Gui.HEIGHT);
		minecraft.gui.extractRenderState(graphics, minecraft.getDeltaTracker());
		if (graphics.texts().isEmpty()) {
			Host.println("The HUD drew no text");
		}
		for (String text : graphics.texts()) {
			Host.println("HUD: " + text);
		}
	}

	private static @Nullable HitResult aim(Minecraft minecraft, String[] words) {
		if (words.length >= 3 && words[1].equals("entity") && minecraft.level != null) {
			Entity entity = minecraft.level.getEntity(Integer.parseInt(words[2]));
			if (entity == null) {
				Host.println("No entity " + words[2]);
				return null;
			}
			return new EntityHitResult(entity, words.length > 5 ? point(words, 3) : entity.position());
		}
		if (words.length >= 5) {
			BlockPos pos = new BlockPos(Integer.parseInt(words[1]), Integer.parseInt(words[2]), Integer.parseInt(words[3]));
			Direction face = Direction.byName(words[4]);
			if (face == null) {
				Host.println("Unknown face: " + words[4]);
				return null;
			}
			Vec3 hit = words.length > 7 ? point(words, 5)
				: Vec3.atCenterOf(pos).add(face.getStepX() * 0.5, face.getStepY() * 0.5, face.getStepZ() * 0.5);
			return new BlockHitResult(hit, face, pos, false);
		}
		return null;
	}

	private static Vec3 point(String[] words, int from) {
		return new Vec3(Double.parseDouble(words[from]), Double.parseDouble(words[from + 1]), Double.parseDouble(words[from + 2]));
	}

	/**
	 * `render hands`: the first-person hands in one frame, how high each is and how many models are drawn after them.
	 * `render <x> <y> <z>`: the render state of the lectern or enchanting table there. `render entity <id>`: the render state the entity's renderer reads this frame (its model posed from it): where
	 * the head looks, how the arms and hands hold, the model's arms, and the mods' render-state data.
	 */
	static void render(String[] words) {
		Minecraft minecraft = Minecraft.getInstance();
		if (words.length == 2 && words[1].equals("hands") && minecraft.player != null) {
			var hands = new net.minecraft.client.renderer.state.FirstPersonHandsAndItemsRenderState();
			minecraft.gameRenderer.getFirstPersonHandsAndItems().extractRenderState(minecraft.player, 1.0F, hands);
			int[] models = {0};
			new net.minecraft.client.renderer.FirstPersonHandsAndItemsRenderer().submitHandsWithItems(1.0F, new com.mojang.blaze3d.vertex.PoseStack(),
				new net.minecraft.client.renderer.SubmitNodeCollector() {
					@Override
					public <S> void submitModel(net.minecraft.client.model.Model<? super S> model, S state, com.mojang.blaze3d.vertex.PoseStack pose,
							int light, int overlay, int color, net.minecraft.client.resources.model.sprite.SpriteId sprite,
							net.minecraft.client.resources.model.sprite.SpriteGetter sprites, int outlineColor) {
						models[0]++;
					}
				}, new net.minecraft.client.renderer.entity.state.PlayerRenderState(), hands);
			Host.println(String.format(java.util.Locale.ROOT, "Hands at %.2f (main) and %.2f (off); %d models drawn after them", hands.mainHandHeight,
				hands.offHandHeight, models[0]));
			return;
		}
		var block = words.length == 4 && minecraft.level != null
			? minecraft.level.getBlockEntity(new BlockPos(Integer.parseInt(words[1]), Integer.parseInt(words[2]), Integer.parseInt(words[3]))) : null;
		var context = new net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider.Context();
		net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState blockState = null;
		if (block instanceof net.minecraft.world.level.block.entity.LecternBlockEntity lectern) {
			var state = extract(new net.minecraft.client.renderer.blockentity.LecternRenderer(context), lectern, minecraft);
			Host.println("Lectern " + (state.hasBook ? "with a book" : "without a book"));
			blockState = state;
		} else if (block instanceof net.minecraft.world.level.block.entity.EnchantingTableBlockEntity table) {
			blockState = extract(new net.minecraft.client.renderer.blockentity.EnchantTableRenderer(context), table, minecraft);
			Host.println("Enchanting table");
		}
		if (blockState != null) {
			blockState.extraData().forEach((key, value) -> Host.println(" " + key + " = " + value));
			return;
		}
		if (words.length < 3 || !words[1].equals("entity") || minecraft.level == null) {
			Host.println("render entity <id> | render <x> <y> <z> (a lectern or enchanting table) | render hands");
			return;
		}
		if (!(minecraft.level.getEntity(Integer.parseInt(words[2])) instanceof net.minecraft.world.entity.LivingEntity entity)) {
			Host.println("No living entity " + words[2]);
			return;
		}
		var renderer = minecraft.getEntityRenderDispatcher().getRenderer(entity);
		if (renderer == null) {
			Host.println("No renderer for " + entity);
			return;
		}
		var state = renderer.createRenderState(entity, 1.0F);
		Host.println(String.format(java.util.Locale.ROOT, "Head pitch %.1f yaw %.1f", state.xRot, state.yRot));
		if (state instanceof net.minecraft.client.renderer.entity.state.AvatarRenderState avatar
				&& renderer.getModel() instanceof net.minecraft.client.model.HumanoidModel<?> model) {
			Host.println("Arms " + avatar.rightArmPose + " " + avatar.leftArmPose + "; hands " + avatar.rightHandItemState.stack() + " / "
				+ avatar.leftHandItemState.stack());
			Host.println(String.format(java.util.Locale.ROOT, "Model arms: right %.2f %.2f, left %.2f %.2f", model.rightArm.xRot, model.rightArm.yRot,
				model.leftArm.xRot, model.leftArm.yRot));
		}
		if (state instanceof net.minecraft.client.renderer.entity.state.VillagerRenderState villager) {
			Host.println("Holds " + villager.heldItem.stack());
		}
		state.extraData().forEach((key, value) -> Host.println(" " + key + " = " + value));
	}

	private static <T extends net.minecraft.world.level.block.entity.BlockEntity, S extends net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState>
			S extract(net.minecraft.client.renderer.blockentity.BlockEntityRenderer<T, S> renderer, T block, Minecraft minecraft) {
		S state = renderer.createRenderState();
		renderer.extractRenderState(block, state, 1.0F, minecraft.player.position(), null);
		return state;
	}
}
