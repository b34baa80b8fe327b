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
}
