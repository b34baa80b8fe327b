// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.world.entity;

import com.mojang.math.Transformation;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.joml.Matrix4f;

/** An entity that only shows something: a transformation, a box size and a billboard mode. */
public abstract class Display extends Entity {
	private Transformation transformation = new Transformation(new Matrix4f());
	private BillboardConstraints billboard = BillboardConstraints.FIXED;

	protected Display(Level level) {
		super(level);
		setSize(0.0F, 0.0F);
	}

	private void setTransformation(Transformation transformation) {
		this.transformation = transformation;
	}

	private void setWidth(float width) {
		setSize(width, getBbHeight());
	}

	private void setHeight(float height) {
		setSize(getBbWidth(), height);
	}

	private void setBillboardConstraints(BillboardConstraints constraints) {
		this.billboard = constraints;
	}

	/** The transformation shown (stand-in: the host shows it). */
	public Transformation transformation() {
		return transformation;
	}

	public BillboardConstraints getBillboardConstraints() {
		return billboard;
	}

	/** What the client draws a display from: its transformation (the same at every point of a tick here). */
	public RenderState renderState() {
		Transformation shown = transformation;
		return new RenderState(progress -> shown, billboard);
	}

	/** The drawn state of a display. */
	public record RenderState(TransformationInterpolator transformation, BillboardConstraints billboardConstraints) {
	}

	/** The transformation at a point between two ticks. */
	@FunctionalInterface
	public interface TransformationInterpolator {
		Transformation get(float progress);
	}

	/** How a display turns toward the viewer. */
	public enum BillboardConstraints {
		FIXED, VERTICAL, HORIZONTAL, CENTER
	}

	/** A display of an item stack. */
	public static class ItemDisplay extends Display {
		private ItemStack item = ItemStack.EMPTY;
		private final SlotAccess slot = new SlotAccess() {
			@Override
			public ItemStack get() {
				return item;
			}

			@Override
			public boolean set(ItemStack stack) {
				item = stack;
				return true;
			}
		};

		public ItemDisplay(Level level) {
			super(level);
		}

		/** Slot 0 is the shown stack. */
		public SlotAccess getSlot(int index) {
			return index == 0 ? slot : null;
		}

		public ItemStack getItemStack() {
			return item;
		}

		/** What the client draws: the stack, as a fixed item. */
		public ItemRenderState itemRenderState() {
			return item.isEmpty() ? null : new ItemRenderState(item, net.minecraft.world.item.ItemDisplayContext.FIXED);
		}

		/** The drawn state of an item display. */
		public record ItemRenderState(ItemStack itemStack, net.minecraft.world.item.ItemDisplayContext itemTransform) {
		}
	}
}
