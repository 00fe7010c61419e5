/*
 * Draws the muscle conveyor block entity: four fiber bundles swell as a travelling wave passes,
 * and the carried item stacks ride and bob on the same wave. Each render rotates the pose to the
 * belt's facing, draws the bundles through band, then interpolates each entry's position across
 * the current step. A per-belt Motion keeps a visual strength that eases toward the working or
 * idle state using wall-clock time. The wave phase itself uses game time plus the partial tick.
 * band and guideBand are public and static, so other renderers can draw bundles in the same phase.
 */
package dev.velmeza.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.velmeza.content.MuscleConveyorBlock;
import dev.velmeza.content.MuscleConveyorEntity;
import dev.velmeza.metabolism.OrganState;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.level.Level;

/** Renders the drive side of the muscle belt as four grouped fibers, plus the items riding on it. */
public final class MuscleConveyorVisual implements BlockEntityRenderer<MuscleConveyorEntity> {
    /**
     * Model name handed to CardiacVisual.baked for each bundle.
     */
    public static final String BUNDLE = "conveyor_bundle";
    private static final int BUNDLES = 4;
    /**
     * Height in block units at which carried items rest before lift is added.
     */
    private static final float SURFACE = 0.3375f;
    private static final float CENTER_OFFSET = 1.5f;
    /**
     * Crest spacing in sixteenths; along scales block coordinates by this, so crests are exactly
     * one block apart.
     */
    private static final float WAVELENGTH = 16f;
    /**
     * Weak keys let state for block entities that are no longer referenced be dropped without
     * explicit cleanup.
     */
    private final Map<MuscleConveyorEntity, Motion> motion = new WeakHashMap<>();

    private static final class Motion {
        /**
         * NaN marks that no frame has been drawn yet for this belt.
         */
        double time = Double.NaN;
        float strength;
    }

    /**
     * Projects the block onto the facing axis in sixteenths, then adds the in-block offset; facing
     * east at x=3 with local 2 gives 3*16+2=50.
     */
    private static float along(BlockPos pos, Direction facing, float local) {
        return ((pos.getX() * facing.getStepX() + pos.getZ() * facing.getStepZ()) * WAVELENGTH) + local;
    }

    /**
     * Smooth, endless peristaltic transport: crests move one block per step, with a
     * Gaussian falloff around the nearest crest.
     */
    public static float wave(float along, double ticks, int stepTicks) {
        // The crest advances one wavelength, one block, every stepTicks ticks; max(1, ...) keeps a
        // zero or negative step from dividing by zero or flipping direction.
        double crest = ticks * WAVELENGTH / Math.max(1, stepTicks);
        // The double modulo maps negative differences into [0,16), so distance to the nearest
        // crest is at most 8. Example: along 50, ticks 30, step 10 gives crest 48, phase 2, wave
        // exp(-(2/2.8)^2) ≈ 0.60.
        double phase = (((along - crest) % WAVELENGTH) + WAVELENGTH) % WAVELENGTH;
        double distance = Math.min(phase, WAVELENGTH - phase);
        return (float) Math.exp(-Math.pow(distance / 2.8d, 2d));
    }

    /** Draws the four grouped bundles using a spatial phase plus one shared timeline. */
    public static void band(PoseStack pose, MultiBufferSource buffers, int light, int overlay,
                            BlockPos pos, Direction facing, double ticks, int stepTicks, float strength) {
        for (int k = 0; k < BUNDLES; k++) {
            // Bundle centres fall at 2, 6, 10 and 14 sixteenths.
            float center = 4 * k + 2f;
            // Sampling at 16 - center runs the wave across the bundles in reverse model order.
            float amount = strength * wave(along(pos, facing, 16f - center), ticks, stepTicks);
            pose.pushPose();
            // The scale pivots on each bundle's centre, and the return translate uses center - 4k,
            // which is always 2. Each copy of the one baked model is therefore left shifted by k
            // quarter-blocks along z.
            pose.translate(.5d, .2125d, center / 16f);
            // At full amount a bundle narrows 3%, grows 55% taller and 16% deeper.
            pose.scale(1f - .03f * amount, 1f + .55f * amount, 1f + .16f * amount);
            pose.translate(-.5d, -.2125d, -(center - 4 * k) / 16f);
            CardiacVisual.baked(BUNDLE, pose, buffers, light, overlay);
            pose.popPose();
        }
    }

    private static void rotate(PoseStack pose, Direction facing) {
        pose.translate(.5d, 0d, .5d);
        // The rotation is about the block centre, so the model keeps its footprint while turning
        // toward the facing.
        pose.mulPose(Axis.YP.rotationDegrees(180f - facing.toYRot()));
        pose.translate(-.5d, 0d, -.5d);
    }

    /** Renders a side guide band with the same phase law, using a fixed ten-tick step. */
    public static void guideBand(PoseStack pose, MultiBufferSource buffers, int light, int overlay,
                                 BlockPos pos, Direction facing, double ticks, float strength) {
        // The push and pop around the rotation leave the caller's pose unchanged.
        pose.pushPose();
        rotate(pose, facing);
        band(pose, buffers, light, overlay, pos, facing, ticks, 10, strength);
        pose.popPose();
    }

    @Override
    public void render(MuscleConveyorEntity belt, float partialTick, PoseStack pose,
                       MultiBufferSource buffers, int light, int overlay) {
        Level level = belt.getLevel();
        // Without a level there is no game time to phase the wave, so nothing is drawn.
        if (level == null) return;
        Direction facing = belt.facing();
        Motion state = motion.computeIfAbsent(belt, b -> new Motion());
        boolean running = belt.getBlockState().getValue(MuscleConveyorBlock.STATE) == OrganState.WORKING;
        // Wall-clock nanoseconds are converted to 50 ms units, i.e. twenty per second, matching
        // ticks.
        double frame = System.nanoTime() / 50_000_000d;
        // The first frame for a belt advances by zero.
        double elapsed = Double.isNaN(state.time) ? 0d : frame - state.time;
        // A gap longer than 100 units, about five seconds, restarts strength from zero rather than
        // continuing from a stale value.
        if (elapsed > 100d) {
            state.strength = 0f;
            elapsed = 0d;
        }
        // Advance the visual strength by real elapsed render time, capped at two ticks.
        state.strength = CardiacVisual.settle(state.strength, running, Math.min(2d, elapsed));
        state.time = frame;
        double ticks = level.getGameTime() + partialTick;

        pose.pushPose();
        rotate(pose, facing);
        band(pose, buffers, light, overlay, belt.getBlockPos(), facing, ticks, belt.stepTicks(), state.strength);
        pose.popPose();

        if (belt.entries().isEmpty()) return;
        ItemRenderer items = Minecraft.getInstance().getItemRenderer();
        // This is the fraction of the current step elapsed since the last sync, clamped to 0–1.
        // Sync 100, now 105, step 10 gives 0.5.
        float t = Math.clamp((float) (ticks - belt.syncTime()) / belt.stepTicks(), 0f, 1f);
        // Seeding from the block position keeps model variants stable between frames.
        int seed = (int) belt.getBlockPos().asLong();
        for (MuscleConveyorEntity.Entry entry : belt.entries()) {
            // Each item slides from pos - moved to pos as t goes 0 to 1. With pos 8, moved 4 and t
            // 0.5: 8 - 2 + 1.5 = 7.5, giving an offset of -0.03 blocks from centre.
            float local = entry.pos - entry.moved * (1f - t) + CENTER_OFFSET;
            float offset = local / 16f - .5f;
            // An item at a crest rises by at most 1.2/16 of a block, scaled by the belt's
            // strength.
            float lift = state.strength * wave(along(belt.getBlockPos(), facing, local), ticks, belt.stepTicks()) * 1.2f / 16f;
            BakedModel model = items.getModel(entry.stack, level, null, seed);
            boolean block = model.isGui3d();
            // The number of copies is 1 for counts 1–4, 2 for 5–8 and 3 for 9 and up; an empty
            // count of 0 draws nothing.
            int copies = Math.min(3, (entry.stack.getCount() + 3) / 4);
            for (int copy = 0; copy < copies; copy++) {
                pose.pushPose();
                // Each extra copy is nudged diagonally and raised, by more for block-like models,
                // and turned a further 17 degrees so stacks look piled.
                pose.translate(.5d + facing.getStepX() * offset + copy * .03d,
                        SURFACE + lift + copy * (block ? .09d : .025d),
                        .5d + facing.getStepZ() * offset - copy * .03d);
                pose.mulPose(Axis.YP.rotationDegrees(-facing.toYRot() + copy * 17));
                if (block) {
                    pose.translate(0d, .10d, 0d);
                    pose.scale(.45f, .45f, .45f);
                    items.renderStatic(entry.stack, ItemDisplayContext.GROUND, light, overlay, pose, buffers,
                            level, seed + copy);
                } else {
                    // Flat items are tipped 90 degrees to lie on the belt, while block-like models
                    // stand upright.
                    pose.mulPose(Axis.XP.rotationDegrees(90f));
                    pose.scale(.40f, .40f, .40f);
                    items.renderStatic(entry.stack, ItemDisplayContext.FIXED, light, overlay, pose, buffers,
                            level, seed + copy);
                }
                pose.popPose();
            }
        }
    }
}
