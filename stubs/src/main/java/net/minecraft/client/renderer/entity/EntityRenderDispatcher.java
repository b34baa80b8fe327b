// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.client.renderer.entity;

import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.client.rendering.v1.LivingEntityRenderLayerRegistrationCallback;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.npc.VillagerModel;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.world.entity.Avatar;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.npc.villager.Villager;

import org.jspecify.annotations.Nullable;

/**
 * The entity renderers, made anew on each resource reload (players' and villagers' here); Fabric lets the mods add
 * their layers as each living entity renderer is made.
 */
public class EntityRenderDispatcher {
	private @Nullable AvatarRenderer<Avatar> players;
	private @Nullable VillagerRenderer villagers;

	public void onResourceManagerReload() {
		EntityRendererProvider.Context context = new EntityRendererProvider.Context();
		players = made(null, new AvatarRenderer<>(new PlayerModel(humanoid())), context);
		villagers = made(null, new VillagerRenderer(new VillagerModel(new ModelPart(List.of(), Map.of()))), context);
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	private static <R extends LivingEntityRenderer<?, ?, ?>> R made(net.minecraft.world.entity.@Nullable EntityType<?> type, R renderer, EntityRendererProvider.Context context) {
		LivingEntityRenderLayerRegistrationCallback.EVENT.invoker().registerRenderers(type, renderer,
			layer -> ((LivingEntityRenderer) renderer).addLayer(layer), context);
		return renderer;
	}

	private static ModelPart humanoid() {
		return new ModelPart(List.of(), Map.of("head", new ModelPart(List.of(), Map.of()), "body", new ModelPart(List.of(), Map.of()),
			"right_arm", new ModelPart(List.of(), Map.of()), "left_arm", new ModelPart(List.of(), Map.of())));
	}

	/** The renderer of that entity, if the stand-in has one. */
	@SuppressWarnings("unchecked")
	public <T extends LivingEntity> @Nullable LivingEntityRenderer<T, ? extends LivingEntityRenderState, ?> getRenderer(T entity) {
		if (entity instanceof Avatar) {
			return (LivingEntityRenderer<T, ? extends LivingEntityRenderState, ?>) (Object) players;
		}
		if (entity instanceof Villager) {
			return (LivingEntityRenderer<T, ? extends LivingEntityRenderState, ?>) (Object) villagers;
		}
		return null;
	}
}
