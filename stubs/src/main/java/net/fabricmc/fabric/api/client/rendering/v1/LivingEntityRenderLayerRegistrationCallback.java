// Stand-in for the Fabric API (net.fabricmc.fabric.api), so that the mod builds and runs here.
package net.fabricmc.fabric.api.client.rendering.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.world.entity.EntityType;

/** Lets mods add layers to living entities' renderers as the game makes them. */
@FunctionalInterface
public interface LivingEntityRenderLayerRegistrationCallback {
	Event<LivingEntityRenderLayerRegistrationCallback> EVENT = EventFactory.createArrayBacked(LivingEntityRenderLayerRegistrationCallback.class,
		listeners -> (type, renderer, helper, context) -> {
			for (LivingEntityRenderLayerRegistrationCallback listener : listeners) {
				listener.registerRenderers(type, renderer, helper, context);
			}
		});

	void registerRenderers(EntityType<?> entityType, LivingEntityRenderer<?, ?, ?> renderer, RegistrationHelper helper,
		EntityRendererProvider.Context context);

	interface RegistrationHelper {
		void register(RenderLayer<?, ?> layer);
	}
}
