// Stand-in for the Fabric API (net.fabricmc.fabric.api), so that the mod builds and runs here.
package net.fabricmc.fabric.api.client.rendering.v1.level;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.world.phys.HitResult;

import org.jspecify.annotations.Nullable;

/** Hooks into the extraction of the level's render state. */
public final class LevelExtractionEvents {
	public static final Event<AfterBlockOutlineExtraction> AFTER_BLOCK_OUTLINE_EXTRACTION = EventFactory.createArrayBacked(
		AfterBlockOutlineExtraction.class, listeners -> (context, hit) -> {
			for (AfterBlockOutlineExtraction listener : listeners) {
				listener.afterBlockOutlineExtraction(context, hit);
			}
		});

	private LevelExtractionEvents() {
	}

	@FunctionalInterface
	public interface AfterBlockOutlineExtraction {
		void afterBlockOutlineExtraction(LevelExtractionContext context, @Nullable HitResult hit);
	}
}
