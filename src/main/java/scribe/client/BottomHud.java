package scribe.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Hud;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PlayerRideableJumping;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;

import scribe.client.mixin.HudStateAccessor;

/**
 * The stack of rows along the bottom of the screen, each row given by its top's
 * offset up from the bottom edge. Computes, from the player's state alone, which
 * rows vanilla draws and where.
 */
public final class BottomHud {
    // Offsets of the rows at the bottom of the screen.
    public static final int HOTBAR = 23; // the hotbar, or the spectator hotbar
    public static final int CONTEXTUAL_BAR = 29; // the experience bar or the jump bar
    public static final int LOCATOR_ARROWS = 35; // the locator bar
    public static final int EXPERIENCE_LEVEL = 36; // the experience number
    public static final int HEALTH_LINE = 39; // the health cluster stands on this line
    public static final int ROW = 10; // one line of the cluster, and the spacing between stacked rows
    public static final int HELD_ITEM_NAME = 59; // the selected stack's name, over the survival health cluster
    public static final int HELD_ITEM_NAME_NO_HEALTH = 45; // the same when the health cluster is not drawn
    public static final int OVERLAY_MESSAGE = 72; // the action bar message
    public static final int SPECTATOR_ACTION = 35; // the spectator menu's text
    /**
     * Extra lift of the text rows while their text has a backdrop behind it.
     */
    public static final int BACKDROP = 2;

    /** The most hearts the vehicle rows draw. */
    private static final int MAX_VEHICLE_HEARTS = 30;
    /**
     * The experience bar counts as visible for 100 ticks after its display starts, five seconds at
     * 20 ticks a second.
     */
    private static final int EXPERIENCE_BAR_DISPLAY_TICKS = 100;

    private BottomHud() {
    }

    /** Which bar fills the contextual row. */
    public enum Bar {
        EMPTY,
        EXPERIENCE,
        LOCATOR,
        JUMPABLE_VEHICLE
    }

    /** What the bottom rows of one frame depend on, captured before anything draws. */
    public static final class State {
        public GameType mode = GameType.SURVIVAL;
        /** Whether the camera watches a player. */
        public boolean cameraPlayer = true;
        public boolean spectatorMenu;
        public float health = 20.0F;
        public float maxHealth = 20.0F;
        /** The HUD's displayed health value. */
        public int displayHealth = 20;
        public float absorption;
        public boolean regeneration;
        public int armor;
        public float saturation = 5.0F;
        public boolean air;
        /** The hearts of the ridden vehicle, zero when it shows none. */
        public int vehicleHearts;
        public Bar bar = Bar.EXPERIENCE;
        public int experienceLevel;
        public boolean heldItemName;
        public boolean overlayMessage;
        public boolean backdrop;

        /**
         * Every field is copied by hand; a field added to State must be added here too, or copies
         * keep its default.
         */
        public State copy() {
            State state = new State();
            state.mode = this.mode;
            state.cameraPlayer = this.cameraPlayer;
            state.spectatorMenu = this.spectatorMenu;
            state.health = this.health;
            state.maxHealth = this.maxHealth;
            state.displayHealth = this.displayHealth;
            state.absorption = this.absorption;
            state.regeneration = this.regeneration;
            state.armor = this.armor;
            state.saturation = this.saturation;
            state.air = this.air;
            state.vehicleHearts = this.vehicleHearts;
            state.bar = this.bar;
            state.experienceLevel = this.experienceLevel;
            state.heldItemName = this.heldItemName;
            state.overlayMessage = this.overlayMessage;
            state.backdrop = this.backdrop;
            return state;
        }
    }

    /** A drawn row, its top's offset in pixels, named after what goes there. */
    public record Row(String what, int top) {
    }

    /** The greatest height the stack reaches at this state, the offset of its top row. */
    public static int height(State state) {
        // Starts at zero, so a state with no rows has height 0.
        int height = 0;
        for (Row row : rows(state)) {
            height = Math.max(height, row.top());
        }
        return height;
    }

    /** Every row drawn at this state. */
    public static List<Row> rows(State state) {
        List<Row> rows = new ArrayList<>();
        boolean spectator = state.mode == GameType.SPECTATOR;
        // Adventure counts as survival here, so it draws the health cluster and level too.
        boolean survival = state.mode.isSurvival();
        int backdrop = state.backdrop ? BACKDROP : 0;

        if (spectator) {
            if (state.spectatorMenu) {
                rows.add(new Row("spectator hotbar", HOTBAR));
            }
        } else if (state.cameraPlayer) {
            rows.add(new Row("hotbar", HOTBAR));
        }
        if (survival && state.cameraPlayer) {
            health(state, rows);
        }
        if (state.cameraPlayer && state.vehicleHearts > 0) {
            // Each further row of vehicle hearts sits ROW higher.
            int rowsUsed = vehicleRows(state.vehicleHearts);
            // For example, 25 vehicle hearts fill 3 rows, so the top row sits at 39 + 2 * 10 = 59.
            rows.add(new Row("vehicle hearts", HEALTH_LINE + (rowsUsed - 1) * ROW));
        }
        // One bar exists at a time, so one row line answers for all of them.
        switch (state.bar) {
            case EXPERIENCE -> rows.add(new Row("experience bar", CONTEXTUAL_BAR));
            case LOCATOR -> rows.add(new Row("locator bar", LOCATOR_ARROWS));
            case JUMPABLE_VEHICLE -> rows.add(new Row("jump bar", CONTEXTUAL_BAR));
            case EMPTY -> {
            }
        }
        // The level number shows only in survival modes and only above level 0.
        if (survival && state.experienceLevel > 0) {
            rows.add(new Row("experience level", EXPERIENCE_LEVEL));
        }
        if (!spectator) {
            if (state.heldItemName) {
                // Without the health cluster the name sits lower, at 45 instead of 59.
                int base = survival ? HELD_ITEM_NAME : HELD_ITEM_NAME_NO_HEALTH;
                rows.add(new Row("held item name", base + backdrop));
            }
        } else if (state.spectatorMenu) {
            rows.add(new Row("spectator text", SPECTATOR_ACTION + backdrop));
        }
        if (state.overlayMessage) {
            rows.add(new Row("action bar", OVERLAY_MESSAGE + backdrop));
        }
        return rows;
    }

    /**
     * The health cluster's rows: hearts, armor, food and air. Heart rows wrap by the
     * health total including absorption and move closer together as they grow; the
     * top row rises while Regeneration bounces it. Food is skipped while riding a
     * vehicle with hearts.
     */
    private static void health(State state, List<Row> rows) {
        int health = Mth.ceil(state.health);
        float wrap = Math.max(state.maxHealth, Math.max(state.displayHealth, health));
        int absorption = Mth.ceil(state.absorption);
        // Worked example: max health 40 and absorption 20 give rowRange ceil(60 / 2 / 10) = 3,
        // rowHeight 10 - 1 = 9, healthHearts 20, hearts 30, topRow 29 / 10 = 2, so the hearts top
        // is 39 + 2 * 9 = 57. Health hearts end on row 1, so Regeneration adds nothing.
        int rowRange = Mth.ceil((wrap + absorption) / 2.0F / 10.0F);
        // Rows close up by one pixel for each row past the second, down to 3 pixels from rowRange
        // 9 on; a single row spaces at 11.
        int rowHeight = Math.max(ROW - (rowRange - 2), 3);
        int healthHearts = Mth.ceil(wrap / 2.0);
        int hearts = healthHearts + Mth.ceil(absorption / 2.0);
        int topRow = Math.max(0, hearts - 1) / 10;
        // The bounce only lifts the top row when that row still holds health hearts.
        boolean bounce = state.regeneration && (healthHearts - 1) / 10 == topRow;
        int healthTop = HEALTH_LINE + topRow * rowHeight + (bounce ? 2 : 0);
        rows.add(new Row("hearts", healthTop));

        if (state.armor > 0) {
            // Armor stands one ROW above all heart rows; with rowRange 3 and rowHeight 9 that is
            // 39 + 18 + 10 = 67.
            rows.add(new Row("armor", HEALTH_LINE + (rowRange - 1) * rowHeight + ROW));
        }
        if (state.vehicleHearts == 0) {
            boolean saturationShown = state.saturation > 0.0F;
            // A food row with no saturation sits one pixel higher.
            rows.add(new Row("food", HEALTH_LINE + (saturationShown ? 0 : 1)));
        }
        if (state.air) {
            int vehicleRows = vehicleRows(state.vehicleHearts);
            // Air rises one ROW for each vehicle heart row past the first; 25 vehicle hearts give
            // 39 + 10 + 20 = 69.
            rows.add(new Row("air", HEALTH_LINE + ROW + Math.max(0, vehicleRows - 1) * ROW));
        }
    }

    /** The vehicle's rows: ten hearts each. */
    private static int vehicleRows(int vehicleHearts) {
        // Rounds up: 0 hearts give 0 rows, 10 give 1, 11 give 2.
        return (int) Math.ceil(vehicleHearts / 10.0);
    }

    /**
     * The hearts the vehicle row draws, capped, and none when the vehicle's health is
     * not shown.
     */
    public static int vehicleHearts(float vehicleMaxHealth, boolean showsHealth) {
        // Max health is rounded to a whole number, then halved: 53 gives 26 hearts, and 60 or more
        // gives the cap of 30.
        return showsHealth ? Math.min((int) (vehicleMaxHealth + 0.5F) / 2, MAX_VEHICLE_HEARTS) : 0;
    }

    /**
     * The bar the contextual row shows. With waypoints present, a charging jump or
     * recently gained experience takes the row from the locator bar.
     */
    public static Bar bar(
            boolean hasWaypoints,
            boolean jumpableVehicle,
            boolean hasExperience,
            boolean jumpBarVisible,
            boolean experienceVisible) {
        if (hasWaypoints) {
            if (jumpableVehicle && jumpBarVisible) {
                return Bar.JUMPABLE_VEHICLE;
            }
            return hasExperience && experienceVisible ? Bar.EXPERIENCE : Bar.LOCATOR;
        }
        // Without waypoints a jumpable vehicle takes the row whether or not a jump is charging,
        // and experience needs no recent gain.
        if (jumpableVehicle) {
            return Bar.JUMPABLE_VEHICLE;
        }
        return hasExperience ? Bar.EXPERIENCE : Bar.EMPTY;
    }

    /**
     * Reads the frame's state from the HUD's own fields and the player's values.
     */
    public static State read(Minecraft minecraft) {
        State state = new State();
        // Call only with a world loaded: the game mode and player are used without null checks.
        state.mode = minecraft.gameMode.getPlayerMode();
        Hud hud = minecraft.gui.hud;
        HudStateAccessor fields = (HudStateAccessor) hud;
        Player camera = minecraft.getCameraEntity() instanceof Player player ? player : null;
        state.cameraPlayer = camera != null;
        // With a non-player camera the health fields keep their defaults, and the rows skip them
        // since cameraPlayer is false.
        if (camera != null) {
            state.health = camera.getHealth();
            state.maxHealth = (float) camera.getAttributeValue(Attributes.MAX_HEALTH);
            state.displayHealth = fields.scribe$displayHealth();
            state.absorption = camera.getAbsorptionAmount();
            state.regeneration = camera.hasEffect(MobEffects.REGENERATION);
            state.armor = camera.getArmorValue();
            state.saturation = camera.getFoodData().getSaturationLevel();
            int maxAir = camera.getMaxAirSupply();
            state.air = camera.isEyeInFluid(FluidTags.WATER)
                    || Math.clamp(camera.getAirSupply(), 0, maxAir) < maxAir;
            if (camera.getVehicle() instanceof LivingEntity vehicle) {
                state.vehicleHearts = vehicleHearts(vehicle.getMaxHealth(), vehicle.showVehicleHealth());
            }
        }
        state.spectatorMenu = hud.getSpectatorGui().isMenuActive();

        LocalPlayer player = minecraft.player;
        PlayerRideableJumping jumpable = player.jumpableVehicle();
        boolean jumpChargeVisible = player.getJumpRidingScale() > 0.0F
                || (jumpable != null ? jumpable.getJumpCooldown() : 0) > 0;
        boolean experienceVisible =
                player.experienceDisplayStartTick + EXPERIENCE_BAR_DISPLAY_TICKS > player.tickCount;
        state.bar = bar(
                player.connection.getWaypointManager().hasWaypoints(),
                jumpable != null,
                minecraft.gameMode.hasExperience(),
                jumpChargeVisible,
                experienceVisible);
        state.experienceLevel = player.experienceLevel;

        // The held name shows only while its timer runs and the last highlighted stack is not
        // empty.
        state.heldItemName = fields.scribe$toolHighlightTimer() > 0
                && !fields.scribe$lastToolHighlight().isEmpty();
        state.overlayMessage = fields.scribe$overlayMessage() != null
                && fields.scribe$overlayMessageTime() > 0;
        // A nonzero background color lifts the text rows by BACKDROP.
        state.backdrop = minecraft.options.getBackgroundColor(0f) != 0;
        return state;
    }
}
