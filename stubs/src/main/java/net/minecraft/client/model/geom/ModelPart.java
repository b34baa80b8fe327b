// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.client.model.geom;

import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.core.Direction;

/** A part of a model: its boxes, its children by name, and its pose. */
public final class ModelPart {
	public float x;
	public float y;
	public float z;
	public float xRot;
	public float yRot;
	public float zRot;
	public float xScale = 1.0F;
	public float yScale = 1.0F;
	public float zScale = 1.0F;
	public boolean visible = true;
	private final List<Cube> cubes;
	private final Map<String, ModelPart> children;
	private PartPose initialPose = PartPose.ZERO;

	public ModelPart(List<Cube> cubes, Map<String, ModelPart> children) {
		this.cubes = cubes;
		this.children = children;
	}

	public ModelPart getChild(String name) {
		ModelPart child = children.get(name);
		if (child == null) {
			throw new NoSuchElementException("Can't find part " + name);
		}
		return child;
	}

	public PartPose getInitialPose() {
		return initialPose;
	}

	public void setInitialPose(PartPose pose) {
		this.initialPose = pose;
	}

	public void loadPose(PartPose pose) {
		x = pose.x();
		y = pose.y();
		z = pose.z();
		xRot = pose.xRot();
		yRot = pose.yRot();
		zRot = pose.zRot();
		xScale = pose.xScale();
		yScale = pose.yScale();
		zScale = pose.zScale();
	}

	public void resetPose() {
		loadPose(initialPose);
	}

	/** Moves the pose stack to this part's place and turn, as drawing the part does. */
	public void translateAndRotate(PoseStack pose) {
		pose.translate(x / 16.0F, y / 16.0F, z / 16.0F);
		if (xRot != 0 || yRot != 0 || zRot != 0) {
			pose.mulPose(new org.joml.Quaternionf().rotationZYX(zRot, yRot, xRot));
		}
		if (xScale != 1 || yScale != 1 || zScale != 1) {
			pose.scale(xScale, yScale, zScale);
		}
	}

	/** A box of a model part. */
	public record Cube(int u, int v, float x, float y, float z, float width, float height, float depth, float growX, float growY, float growZ,
		boolean mirror, float textureWidth, float textureHeight, Set<Direction> faces) {
	}
}
