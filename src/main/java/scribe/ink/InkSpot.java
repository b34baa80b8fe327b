package scribe.ink;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.Direction;
import net.minecraft.core.UUIDUtil;
import net.minecraft.world.item.ItemStack;

/**
 * One spot of an ink box: its pot, the quill and the quill's rotation, and the UUIDs of the pot's
 * and quill's display entities, {@link #NO_DISPLAY} for none.
 *
 * <p>The spot is open while it holds a quill.</p>
 */
public record InkSpot(
	ItemStack pot,
	ItemStack quill,
	int quillRotation,
	UUID potDisplay,
	UUID quillDisplay
) {

	/** The UUID that names no entity. */
	public static final UUID NO_DISPLAY = new UUID(0L, 0L);

	/**
	 * Encoding always writes quill_rotation and never facing.
	 */
	public static final Codec<InkSpot> CODEC = RecordCodecBuilder.create(i ->
		i.group(
			ItemStack.CODEC.lenientOptionalFieldOf("pot", ItemStack.EMPTY).forGetter(InkSpot::pot),
			ItemStack.CODEC.lenientOptionalFieldOf("quill", ItemStack.EMPTY).forGetter(InkSpot::quill),
			Codec.intRange(0, InkLayout.ROTATIONS - 1).lenientOptionalFieldOf("quill_rotation").forGetter(spot -> Optional.of(spot.quillRotation)),
			// Read only: older data kept a facing instead of a quill rotation.
			Direction.CODEC.lenientOptionalFieldOf("facing").forGetter(spot -> Optional.empty()),
			UUIDUtil.CODEC.lenientOptionalFieldOf("pot_display", InkSpot.NO_DISPLAY).forGetter(InkSpot::potDisplay),
			UUIDUtil.CODEC.lenientOptionalFieldOf("quill_display", InkSpot.NO_DISPLAY).forGetter(InkSpot::quillDisplay)
		).apply(i, InkSpot::read)
	);

	/**
	 * Every constructor path normalizes, so withQuill(quill, 17) stores 1.
	 */
	public InkSpot(ItemStack pot, ItemStack quill, int quillRotation, UUID potDisplay, UUID quillDisplay) {
		this.pot = pot;
		this.quill = quill;
		this.quillRotation = InkLayout.normalize(quillRotation);
		this.potDisplay = potDisplay;
		this.quillDisplay = quillDisplay;
	}

	private static InkSpot read(
		ItemStack pot,
		ItemStack quill,
		Optional<Integer> rotation,
		Optional<Direction> oldFacing,
		UUID potDisplay,
		UUID quillDisplay
	) {
		// quill_rotation wins, then a legacy facing, then 0.
		int quillRotation = rotation.orElseGet(() -> oldFacing.map(InkLayout::rotationOf).orElse(0));
		return new InkSpot(pot, quill, quillRotation, potDisplay, quillDisplay);
	}

	public static InkSpot of(ItemStack pot) {
		return new InkSpot(pot, ItemStack.EMPTY, 0, NO_DISPLAY, NO_DISPLAY);
	}

	public boolean open() {
		return !quill.isEmpty();
	}

	public InkSpot withQuill(ItemStack quill, int rotation) {
		return new InkSpot(pot, quill, rotation, potDisplay, quillDisplay);
	}

	public InkSpot withoutQuill() {
		// The rotation is kept, so a quill put back without a new rotation faces as before.
		return new InkSpot(pot, ItemStack.EMPTY, quillRotation, potDisplay, quillDisplay);
	}

	/**
	 * The parameters shadow the fields, so this.pot and this.quill keep the stacks.
	 */
	public InkSpot withDisplays(UUID pot, UUID quill) {
		return new InkSpot(this.pot, this.quill, quillRotation, pot, quill);
	}
}
