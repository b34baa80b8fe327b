// Stand-in for Minecraft (com.mojang.math), so that the mod builds and runs here.
package com.mojang.math;

import org.joml.Matrix4f;
import org.joml.Matrix4fc;

/** A transformation, kept as its matrix. */
public final class Transformation {
	private final Matrix4f matrix;

	public Transformation(Matrix4fc matrix) {
		this.matrix = new Matrix4f(matrix);
	}

	public Matrix4f getMatrix() {
		return new Matrix4f(matrix);
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof Transformation t && t.matrix.equals(matrix);
	}

	@Override
	public int hashCode() {
		return matrix.hashCode();
	}
}
