// Stand-in for Minecraft (com.mojang.blaze3d), so that the mod builds and runs here.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

/** A stack of transforms: each push keeps a copy that the pop brings back. */
public class PoseStack {
	private final ArrayDeque<Matrix4f> stack = new ArrayDeque<>();

	public PoseStack() {
		stack.push(new Matrix4f());
	}

	public void pushPose() {
		stack.push(new Matrix4f(stack.peek()));
	}

	public void popPose() {
		stack.pop();
	}

	public Matrix4f pose() {
		return stack.peek();
	}

	public void translate(double x, double y, double z) {
		stack.peek().translate((float) x, (float) y, (float) z);
	}

	public void translate(float x, float y, float z) {
		stack.peek().translate(x, y, z);
	}

	public void scale(float x, float y, float z) {
		stack.peek().scale(x, y, z);
	}

	public void rotate(Quaternionf rotation) {
		mulPose(rotation);
	}

	public void mulPose(Quaternionf rotation) {
		stack.peek().rotate(rotation);
	}

	public void mulPose(Matrix4f transform) {
		stack.peek().mul(transform);
	}

	public void rotateDegrees(com.mojang.math.Axis axis, float degrees) {
		mulPose(axis.rotationDegrees(degrees));
	}
}
