package scribe;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import net.minecraft.world.entity.Interaction;

import scribe.mixin.InteractionAccessor;

class MixinsTest {
	/** The target of the test mod's mixin (scribe.testmixin.PenMixin, named by the test fabric.mod.json). */
	static class Pen {
		int strokes(int words) {
			return words * 2;
		}
	}

	@Test
	void theHostAppliesTheModsMixinsAsTheirTargetsLoad() {
		Interaction box = new Interaction(TestHost.host().player().level());
		((InteractionAccessor) box).scribe$setWidth(0.5F);
		assertEquals(0.5F, box.getBbWidth());
		assertEquals(7, new Pen().strokes(3));
	}
}
