package scribe.placed;

import java.util.Locale;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Matrix4fc;
import org.joml.Vector3f;
import org.jspecify.annotations.Nullable;

/**
 * The geometry of books placed in the world: where each book of a pile or a row stands,
 * how its icon is drawn, and the boxes used to aim at them.
 *
 * <p>Lengths are in model units (1 block = 16 px) unless divided by {@link #PX}.</p>
 *
 * <ul>
 *   <li><b>Pile</b>: books stacked on top of a block, each turned a little.</li>
 *   <li><b>Row</b>: books standing side by side against a wall.</li>
 * </ul>
 */
public final class PlacedLayout {
    // --- book dimensions (model units) ---

    /** Pixels per block unit. */
    public static final float PX = 16f;
    /** Thickness of a book. */
    public static final float THICK = 2f;
    /** Book width. */
    public static final float WIDE = 6f;
    /** Book height. */
    public static final float TALL = 10f;
    /**
     * Also lifts a pile's bottom book off the floor.
     */
    public static final float GAP = 0.06f;
    /** Spacing between the centres along the run: book plus a small gap. */
    public static final float STEP = THICK + GAP;

    // --- capacity ---

    public static final int MAX_PILE = 4;
    public static final int MAX_ROW = 8;
    /** How far a book of a pile can turn away from its facing, either way, in degrees. */
    public static final int MAX_TURN = 7;

    /** Width of a pile's hit box. */
    public static final float PILE_BOX = 11f;

    /** The icon's bounds, in pixels. */
    public static final float ICON_X0 = 0, ICON_X1 = 16;
    public static final float ICON_Y0 = 1, ICON_Y1 = 15;

    // --- flat icons ---

    /** Scale of a flat icon. */
    public static final float FLAT_SCALE = 0.5f;

    /** Spacing of flat icons along a row. */
    public static final float FLAT_ROW_STEP = 1.14f;

    /** How far a row's flat icons stand out from the row. */
    public static final float FLAT_ROW_OUT = 1;

    /** How much further out each next icon of a row stands. */
    public static final float FLAT_ROW_FAN = 0.35f;

    /** Height of a row's flat icons, and how much higher each next one is. */
    public static final float FLAT_ROW_LIFT = 3.5f;
    public static final float FLAT_ROW_RISE = 0.02f;

    private PlacedLayout() {
    }

    /** The kind of placed books, and how many of them fit in one space. */
    public enum Kind {
        PILE(MAX_PILE),
        ROW(MAX_ROW);

        public final int max;

        Kind(int max) {
            this.max = max;
        }

        /** The lower-case name used in saves. */
        public String id() {
            // Locale.ROOT keeps the id the same under any default locale, so saves always read
            // "pile" and "row".
            return name().toLowerCase(Locale.ROOT);
        }

        public static @Nullable Kind byId(String id) {
            for (Kind kind : values()) {
                if (kind.id().equals(id)) {
                    return kind;
                }
            }
            return null;
        }
    }

    /**
     * Where one book of a space stands.
     *
     * @param turn a pile book's turn away from {@code facing}, in degrees; zero for a row
     */
    public record Place(Kind kind, Direction facing, int index, int count, int turn) {
        /** The frame this book is drawn in. */
        public Matrix4f frame() {
            return PlacedLayout.bookFrame(kind, facing, index, count, turn);
        }

        public CompoundTag toTag() {
            CompoundTag tag = new CompoundTag();
            tag.putString("kind", kind.id());
            tag.putString("facing", facing.getSerializedName());
            tag.putInt("index", index);
            tag.putInt("count", count);
            tag.putInt("turn", turn);
            return tag;
        }

        /** Empty when the tag does not describe a valid place. */
        public static Optional<Place> fromTag(CompoundTag tag) {
            Kind kind = Kind.byId(tag.getStringOr("kind", ""));
            Direction facing = Direction.byName(tag.getStringOr("facing", ""));
            int index = tag.getIntOr("index", -1);
            int count = tag.getIntOr("count", -1);
            int turn = tag.getIntOr("turn", Integer.MIN_VALUE);
            // Each missing entry reads as a value this check rejects, so an incomplete tag gives
            // empty. The turn is widened to long before abs, because Math.abs(Integer.MIN_VALUE)
            // stays negative and would pass. Rows need turn 0, and piles at most MAX_TURN either
            // way.
            if (kind == null || facing == null || facing.getAxis() == Direction.Axis.Y
                    || count < 1 || count > kind.max || index < 0 || index >= count
                    || Math.abs((long) turn) > (kind == Kind.PILE ? MAX_TURN : 0)) {
                return Optional.empty();
            }
            return Optional.of(new Place(kind, facing, index, count, turn));
        }
    }

    /**
     * Where place number {@code index} of {@code count} stands.
     *
     * @param space the space holding the books, which a pile's turn is derived from
     */
    public static Place place(Kind kind, Direction facing, BlockPos space, int index, int count) {
        // Rows always get turn 0, which fromTag requires.
        return new Place(kind, facing, index, count, kind == Kind.PILE ? turn(space, index) : 0);
    }

    /** Up makes a pile, a side a row, and down nothing. */
    public static @Nullable Kind kindFor(Direction clickedFace) {
        return clickedFace == Direction.UP ? Kind.PILE : clickedFace == Direction.DOWN ? null : Kind.ROW;
    }

    /** The space next to the clicked face. */
    public static BlockPos spaceFor(BlockPos clicked, Direction clickedFace) {
        return clicked.relative(clickedFace);
    }

    /** A pile faces the way the player does; a row faces into the clicked block. */
    public static Direction facingFor(Kind kind, Direction clickedFace, Direction playerFacing) {
        // Taking the opposite of the clicked face makes the row face into the block it stands
        // against.
        return kind == Kind.PILE ? playerFacing : clickedFace.getOpposite();
    }

    /** The point a space's books are laid out from, on the space's floor. */
    public static Vec3 anchor(BlockPos space, Kind kind, Direction facing) {
        double x = space.getX() + 0.5;
        double z = space.getZ() + 0.5;
        if (kind == Kind.ROW) {
            // A row stands back from the centre, toward the wall it leans on.
            double back = 0.30875f;
            x += facing.getStepX() * back;
            z += facing.getStepZ() * back;
        }
        return new Vec3(x, space.getY(), z);
    }

    /** The yaw, in radians, that turns a model toward {@code facing}. */
    public static float yaw(Direction facing) {
        return (float) Math.toRadians(-facing.toYRot());
    }

    /**
     * A pile book's turn in degrees, from -{@link #MAX_TURN} to {@link #MAX_TURN}: hashed from
     * the space and the place, so it never needs saving.
     */
    public static int turn(BlockPos space, int place) {
        // The same space and place always give the same turn. The turn follows the index, so
        // removing a lower book changes the turns of the books above it.
        long h = Mth.getSeed(space.getX(), space.getY(), space.getZ()) ^ (place * 0x9E3779B97F4A7C15L);
        h ^= h >>> 33;
        h *= 0xFF51AFD7ED558CCDL;
        h ^= h >>> 33;
        h *= 0xC4CEB9FE1A85EC53L;
        h ^= h >>> 33;
        // floorMod keeps the result in 0..14 even for a negative h, so the turn runs from -7 to 7.
        return (int) Math.floorMod(h, 2 * MAX_TURN + 1L) - MAX_TURN;
    }

    /** The frame a book is drawn in, in block units relative to the space's anchor. */
    public static Matrix4f bookFrame(Kind kind, Direction facing, int index, int count, float turnDegrees) {
        Matrix4f m = new Matrix4f();
        if (kind == Kind.PILE) {
            // Stack up by index, then turn to the facing plus the book's own turn, and lay it flat.
            m.translate(0, (GAP + index * STEP + THICK / 2) / PX, 0);
            m.rotateY(yaw(facing) + (float) Math.toRadians(turnDegrees));
            // JOML reads the array column by column. X is mirrored, the book's height goes to Z
            // and its thickness to Y, so the book lies flat.
            m.mul(new Matrix4f().set(new float[] {
                -1, 0, 0, 0,
                 0, 0, 1, 0,
                 0, 1, 0, 0,
                 0, 0, 0, 1,
            }));
        } else {
            // Centre the books along the row, then turn them to stand against the wall.
            float along = (index - (count - 1) / 2f) * STEP / PX;
            Direction right = facing.getClockWise();
            m.translate(right.getStepX() * along, 0.31625f, right.getStepZ() * along);
            m.rotateY(yaw(facing));
            // Read column by column, this is a quarter turn about Y. X goes to Z and Z goes to -X,
            // so the book stays upright.
            m.mul(new Matrix4f().set(new float[] {
                 0, 0, 1, 0,
                 0, 1, 0, 0,
                -1, 0, 0, 0,
                 0, 0, 0, 1,
            }));
        }
        // Centre the book on its own X.
        m.translate(-WIDE / 2 / PX, 0, 0);
        return m;
    }

    /** The frame a book is drawn in, for the place it has in {@code space}. */
    public static Matrix4f bookFrame(Kind kind, Direction facing, BlockPos space, int index, int count) {
        // Recomputes a pile book's turn from the space, so it matches what place() gives.
        return place(kind, facing, space, index, count).frame();
    }

    /** Where a book's flat icon is drawn. */
    public static Matrix4f flatIcon(Place place) {
        float yaw = yaw(place.facing());
        Matrix4f m = new Matrix4f();
        if (place.kind() == Kind.PILE) {
            m.translate(0, (GAP + place.index() * STEP + THICK / 2) / PX, 0)
                .rotateY(yaw + (float) Math.toRadians(place.turn()))
                .rotateX((float) Math.toRadians(-90));
        } else {
            Direction right = place.facing().getClockWise();
            // Each next row icon stands FLAT_ROW_RISE higher and FLAT_ROW_FAN further out. Index 3
            // sits 3.56 px high and 2.05 px out.
            float along = (place.index() - (place.count() - 1) / 2f) * FLAT_ROW_STEP / PX;
            m.translate(right.getStepX() * along, (FLAT_ROW_LIFT + FLAT_ROW_RISE * place.index()) / PX,
                    right.getStepZ() * along)
                .rotateY(yaw + (float) Math.PI)
                .translate(0, 0, (FLAT_ROW_OUT + FLAT_ROW_FAN * place.index()) / PX);
        }
        // The scale and half turn act in the icon's own frame, after it has been placed.
        return m.scale(FLAT_SCALE).rotateY((float) Math.PI);
    }

    /**
     * Fits an item display's icon onto a book's frame: undoes the display's own turn and
     * centring, then stretches the icon to the book's size.
     */
    public static final Matrix4fc FITTED_ICON = new Matrix4f()
            .translate(WIDE / 2 / PX, 0, 0)
            .scale(WIDE / PX, 0.71428573f, 2f)
            .translate(-0.5f, -0.5f, -0.5f)
            .mul(new Matrix4f(new Matrix4f().rotateY((float) Math.PI)
                    .translate(-0.5f, -0.5f, -0.5f)).invert());

    /**
     * Built once so frameOfFittedIcon can undo fittedIcon. frameOfFittedIcon(fittedIcon(f)) gives
     * f again, up to float rounding.
     */
    private static final Matrix4fc FITTED_ICON_INVERSE = new Matrix4f(FITTED_ICON).invert();

    public static Matrix4f fittedIcon(Matrix4fc bookFrame) {
        return new Matrix4f(bookFrame).mul(FITTED_ICON);
    }

    /** The book frame a {@link #fittedIcon} transformation was made from. */
    public static Matrix4f frameOfFittedIcon(Matrix4fc transformation) {
        return new Matrix4f(transformation).mul(FITTED_ICON_INVERSE);
    }

    /** The book's centre in the frame. */
    public static Vector3f center(Matrix4fc bookFrame) {
        // Because of that final shift, X = WIDE/2 in the frame maps back to the book's placement
        // point.
        return bookFrame.transformPosition(new Vector3f(WIDE / 2 / PX, 0, 0));
    }

    // --- hit shapes ---

    /** The width of a space's hit box, in block units. */
    public static float boxWidth(Kind kind, int count) {
        if (kind == Kind.PILE) {
            return PILE_BOX / PX;
        }
        // A row's box grows with its books but is never under 6.12 px. 2 books give 6.12 px, and 4
        // give 8.24 px.
        return Math.max(count * STEP, 6.12f) / PX;
    }

    /** The height of a space's hit box, in block units. */
    public static float boxHeight(Kind kind, int count) {
        // Example: a pile of 4 is 8.24 px, or 0.515 block. A row is always 10.06 px, whatever its
        // count.
        return (kind == Kind.PILE ? count * STEP : TALL + GAP) / PX;
    }

    // --- placement ---

    /** The index of the book a hit at {@code hit} aims at, among {@code count} laid out from {@code anchor}. */
    public static int aimed(Kind kind, Direction facing, int count, Vec3 anchor, Vec3 hit) {
        // An empty space also answers 0.
        if (count <= 1) {
            return 0;
        }
        if (kind == Kind.PILE) {
            // By height in the stack.
            double up = (hit.y - anchor.y) * PX;
            // Example: a hit 5 px above the anchor gives floor(2.43) = 2. Hits below the stack or
            // above its top clamp to the first or last book.
            return Mth.clamp(Mth.floor(up / STEP), 0, count - 1);
        }
        // By position along the row.
        return Mth.clamp(Mth.floor(along(facing, anchor, hit) / STEP + count / 2.0), 0, count - 1);
    }

    /** Where a new book goes: on top of a pile, or at the end of the row nearer the hit. */
    public static int addAt(Kind kind, Direction facing, int count, Vec3 anchor, Vec3 hit) {
        if (kind == Kind.PILE) {
            return count;
        }
        // A hit exactly on the centre counts as the right side and appends.
        return along(facing, anchor, hit) >= 0 ? count : 0;
    }

    /** How far along the row, to the right, a hit lands from {@code anchor}, in pixels. */
    public static double along(Direction facing, Vec3 anchor, Vec3 hit) {
        Direction right = facing.getClockWise();
        return ((hit.x - anchor.x) * right.getStepX() + (hit.z - anchor.z) * right.getStepZ()) * PX;
    }

    /** The face of a box around {@code anchor} that {@code hit} lies closest to. */
    public static Direction boxFace(Vec3 anchor, double width, double height, Vec3 hit) {
        double half = width / 2;
        double dx = hit.x - anchor.x, dy = hit.y - anchor.y, dz = hit.z - anchor.z;
        Direction face = Direction.UP;
        // The box runs from the anchor up to height, and half the width each way. UP is tried
        // first, and ties keep the earlier face, since only a strictly smaller distance wins.
        double best = Math.abs(height - dy);
        double[] dist = {Math.abs(dy), Math.abs(half - dx), Math.abs(half + dx), Math.abs(half - dz), Math.abs(half + dz)};
        Direction[] faces = {Direction.DOWN, Direction.EAST, Direction.WEST, Direction.SOUTH, Direction.NORTH};
        for (int i = 0; i < faces.length; i++) {
            if (dist[i] < best) {
                best = dist[i];
                face = faces[i];
            }
        }
        return face;
    }

    /**
     * The neighbouring space beyond {@code face}, or null: piles spread to any side, rows only
     * along their own line.
     */
    public static @Nullable BlockPos nextSpace(Kind kind, Direction facing, BlockPos space, Direction face) {
        if (face.getAxis() == Direction.Axis.Y) {
            return null;
        }
        if (kind == Kind.PILE) {
            return space.relative(face);
        }
        // A row only grows into the spaces at its left and right, along the axis its books run on.
        if (face.getAxis() == facing.getClockWise().getAxis()) {
            return space.relative(face);
        }
        return null;
    }
}
