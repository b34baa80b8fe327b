// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.world.entity.projectile;

import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/** Finding what a ray meets. */
public final class ProjectileUtil {
	private ProjectileUtil() {
	}

	/**
	 * The nearest entity (but the shooter) within {@code box} that passes the test and whose box the
	 * segment meets, closer than {@code maxDistanceSq}; null when there is none.
	 */
	public static @Nullable EntityHitResult getEntityHitResult(Entity shooter, Vec3 from, Vec3 to, AABB box, Predicate<Entity> test, double maxDistanceSq) {
		double best = maxDistanceSq;
		EntityHitResult found = null;
		for (Entity entity : shooter.level().getEntities(shooter, box, test)) {
			AABB bounds = entity.getBoundingBox();
			Optional<Vec3> hit = bounds.contains(from) ? Optional.of(from) : bounds.clip(from, to);
			if (hit.isPresent()) {
				double distance = from.distanceToSqr(hit.get());
				if (distance < best) {
					best = distance;
					found = new EntityHitResult(entity, hit.get());
				}
			}
		}
		return found;
	}
}
