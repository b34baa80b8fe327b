// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.world.entity;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.fabricmc.fabric.api.attachment.v1.AttachmentTarget;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/** Something in a level, with a network id, a UUID, a position, a look, tags and a box. */
public class Entity implements AttachmentTarget {
	private static final AtomicInteger NEXT_ID = new AtomicInteger(1);
	private final int id = NEXT_ID.getAndIncrement();
	private final Level level;
	protected UUID uuid = UUID.randomUUID();
	private Vec3 position = Vec3.ZERO;
	private float yRot;
	private float xRot;
	private float width = 0.6F;
	private float height = 1.8F;
	private final Set<String> tags = new LinkedHashSet<>();
	private @Nullable RemovalReason removalReason;
	private final Map<AttachmentType<?>, Object> attachments = new HashMap<>();

	public Entity(Level level) {
		this.level = level;
	}

	public int getId() {
		return id;
	}

	public UUID getUUID() {
		return uuid;
	}

	public Level level() {
		return level;
	}

	public Vec3 position() {
		return position;
	}

	public double getX() {
		return position.x;
	}

	public double getY() {
		return position.y;
	}

	public double getZ() {
		return position.z;
	}

	public BlockPos blockPosition() {
		return BlockPos.containing(position);
	}

	public void setPos(double x, double y, double z) {
		position = new Vec3(x, y, z);
	}

	public void setPos(Vec3 at) {
		position = at;
	}

	/** Moves the entity to the point and turns it, at once. */
	public void snapTo(double x, double y, double z, float yRot, float xRot) {
		setPos(x, y, z);
		this.yRot = yRot;
		this.xRot = xRot;
	}

	public void snapTo(Vec3 at, float yRot, float xRot) {
		snapTo(at.x, at.y, at.z, yRot, xRot);
	}

	public float getYRot() {
		return yRot;
	}

	public void setYRot(float yRot) {
		this.yRot = yRot;
	}

	public float getXRot() {
		return xRot;
	}

	/** The stand-in's entities are never invisible. */
	public boolean isInvisible() {
		return false;
	}

	/** What the entity rides; the stand-in's entities ride nothing. */
	public @org.jspecify.annotations.Nullable Entity getVehicle() {
		return null;
	}

	/** The stand-in has no fluids around entities: their eyes are always in the air. */
	public boolean isEyeInFluid(net.minecraft.tags.TagKey<net.minecraft.world.level.material.Fluid> fluid) {
		return false;
	}

	public int getMaxAirSupply() {
		return 300;
	}

	public int getAirSupply() {
		return getMaxAirSupply();
	}

	public void setXRot(float xRot) {
		this.xRot = xRot;
	}

	/** The horizontal direction the entity looks toward. */
	public Direction getDirection() {
		return Direction.fromYRot(yRot);
	}

	/** The unit vector of the look. */
	public Vec3 getViewVector(float partialTick) {
		double pitch = Math.toRadians(xRot);
		double yaw = Math.toRadians(-yRot);
		double cos = Math.cos(pitch);
		return new Vec3(Math.sin(yaw) * cos, -Math.sin(pitch), Math.cos(yaw) * cos);
	}

	public Vec3 getLookAngle() {
		return getViewVector(1.0F);
	}

	public float getEyeHeight() {
		return height * 0.85F;
	}

	public Vec3 getEyePosition() {
		return position.add(0, getEyeHeight(), 0);
	}

	public Vec3 getEyePosition(float partialTick) {
		return getEyePosition();
	}

	public float getBbWidth() {
		return width;
	}

	public float getBbHeight() {
		return height;
	}

	/** Sets the size of the entity's box (stand-in plumbing for the sized entities). */
	protected void setSize(float width, float height) {
		this.width = width;
		this.height = height;
	}

	public AABB getBoundingBox() {
		return new AABB(position.x - width / 2, position.y, position.z - width / 2, position.x + width / 2, position.y + height, position.z + width / 2);
	}

	public double distanceToSqr(Vec3 at) {
		return position.distanceToSqr(at);
	}

	public double distanceToSqr(Entity other) {
		return position.distanceToSqr(other.position);
	}

	public Set<String> entityTags() {
		return tags;
	}

	public boolean addTag(String tag) {
		return tags.add(tag);
	}

	public boolean removeTag(String tag) {
		return tags.remove(tag);
	}

	public boolean isRemoved() {
		return removalReason != null;
	}

	public @Nullable RemovalReason getRemovalReason() {
		return removalReason;
	}

	public void discard() {
		remove(RemovalReason.DISCARDED);
	}

	public void kill() {
		remove(RemovalReason.KILLED);
	}

	/** Takes the entity out of its level for good (or as unloaded, when the reason says so). */
	public void remove(RemovalReason reason) {
		if (removalReason == null) {
			removalReason = reason;
			level.entityRemoved(this);
		}
	}

	/** Whether a look or a click can land on it. */
	public boolean isPickable() {
		return false;
	}

	/**
	 * The first block the look meets within {@code reach} (fluids and air are seen through), or a
	 * miss at the end of the look.
	 */
	public net.minecraft.world.phys.HitResult pick(double reach, float partialTick, boolean fluids) {
		Vec3 from = getEyePosition(partialTick);
		Vec3 look = getViewVector(partialTick);
		BlockPos last = BlockPos.containing(from);
		int steps = (int) Math.ceil(reach / 0.005);
		for (int i = 1; i <= steps; i++) {
			Vec3 at = from.add(look.scale(reach * i / steps));
			BlockPos pos = BlockPos.containing(at);
			if (pos.equals(last)) {
				continue;
			}
			net.minecraft.world.level.block.state.BlockState state = level.getBlockState(pos);
			boolean fluid = !level.getFluidState(pos).isEmpty();
			if (!state.isAir() && (fluids || !fluid)) {
				Direction face = Direction.getApproximateNearest(last.getX() - pos.getX(), last.getY() - pos.getY(), last.getZ() - pos.getZ());
				return new net.minecraft.world.phys.BlockHitResult(at, face, pos, false);
			}
			last = pos;
		}
		Vec3 end = from.add(look.scale(reach));
		return net.minecraft.world.phys.BlockHitResult.miss(end, Direction.getApproximateNearest(look.x, look.y, look.z), BlockPos.containing(end));
	}

	public boolean isSpectator() {
		return false;
	}

	public boolean isShiftKeyDown() {
		return false;
	}

	@Override
	public Map<AttachmentType<?>, Object> fabric_attachments() {
		return attachments;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "[" + id + " at " + position + "]";
	}

	/** Why an entity left its level. */
	public enum RemovalReason {
		KILLED(true),
		DISCARDED(true),
		UNLOADED_TO_CHUNK(false),
		UNLOADED_WITH_PLAYER(false),
		CHANGED_DIMENSION(false);

		private final boolean destroy;

		RemovalReason(boolean destroy) {
			this.destroy = destroy;
		}

		public boolean shouldDestroy() {
			return destroy;
		}
	}
}
