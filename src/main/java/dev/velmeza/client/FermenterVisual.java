/*
 * Renders the fermenter chamber block above a fermenter organ entity, turning it to the organ's
 * horizontal facing when it has one. Like the cardiac renderer, it keeps per-part Motion in a
 * WeakHashMap: running is evaluated once per game tick from the organ below, and strength is eased
 * with CardiacVisual.settle over wall-clock time. organ() scales three zones by a wave that
 * reaches each zone 8 ticks after the previous one. It then draws vessels, undeformed mounts, and
 * a neck for each neighbouring input, output or nutrient part block. A non-null layer draws the
 * _layer_N variants with no motion.
 */
package dev.velmeza.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.velmeza.content.FermenterPartBlock;
import dev.velmeza.content.FermenterPartEntity;
import dev.velmeza.content.OrganBlock;
import dev.velmeza.content.OrganEntity;
import dev.velmeza.metabolism.OrganState;
import dev.velmeza.registration.Content;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

/**
 * Draws the fermenter chamber from separately baked zones, vessels, mounts and connection necks,
 * with a wave travelling across the zones while the fermenter is working.
 */
public final class FermenterVisual implements BlockEntityRenderer<FermenterPartEntity> {
    /**
     * Order matters: indices 0 to 2 are the three wave zones and indices 5 to 7 are the necks, in
     * the same order as the connected array in organ(). ClientEvents registers models from this
     * list.
     */
    public static final List<String> PARTS = List.of("fermenter_fundus", "fermenter_pouch",
        "fermenter_antrum", "fermenter_vessels", "fermenter_mounts", "fermenter_neck_input",
        "fermenter_neck_output", "fermenter_neck_nutrient");

    /**
     * Same roles as in CardiacVisual: a NaN time means not yet drawn, and checked holds the last
     * tick running was evaluated.
     */
    private static final class Motion {
        double time = Double.NaN;
        long checked = Long.MIN_VALUE;
        float strength;
        boolean running;
    }

    private final Map<FermenterPartEntity, Motion> motion = new WeakHashMap<>();

    public float activityFor(FermenterPartEntity part) {
        Motion state = motion.get(part);
        return state == null ? 0 : state.strength;
    }

    /** Wave peak for a zone in a 50-tick cycle, each zone delayed by 8 ticks. */
    public static float wave(double ticks, int zone) {
        // Phase stays in [0, 50) for any ticks. Distance to the nearest cycle edge makes the peak
        // wrap across the boundary. For example, ticks 10 in zone 1 gives phase 2, and ticks 48 in
        // zone 0 gives phase 48 at distance 2; both yield about 0.876.
        double phase = (((ticks - zone * 8.0) % 50.0) + 50.0) % 50.0;
        double distance = Math.min(phase, 50.0 - phase);
        return (float)Math.exp(-Math.pow(distance / 5.5, 2));
    }

    private static void part(String name, PoseStack pose, MultiBufferSource buffers,
                             int light, int overlay, Integer layer) {
        // A null layer selects the base model name.
        CardiacVisual.baked(name + (layer == null ? "" : "_layer_" + layer), pose, buffers,
            light, overlay);
    }

    public static void organ(PoseStack pose, MultiBufferSource buffers, int light, int overlay,
                             double ticks, float activity, Integer layer,
                             boolean input, boolean output, boolean nutrient) {
        // Layered variants get strength 0, so they draw undeformed.
        float strength = layer == null ? activity : 0;
        for (int zone = 0; zone < 3; zone++) {
            float amount = wave(ticks, zone) * strength;
            pose.pushPose();
            pose.translate(.5, .5, .5);
            // Each zone squeezes about the block centre, narrowing on x and z and stretching
            // slightly on y.
            pose.scale(1 - .075F * amount, 1 + .028F * amount, 1 - .060F * amount);
            pose.translate(-.5, -.5, -.5);
            part(PARTS.get(zone), pose, buffers, light, overlay, layer);
            pose.popPose();
        }
        // The vessels follow zone 1's phase with a weaker scale.
        float vascular = wave(ticks, 1) * strength;
        pose.pushPose();
        pose.translate(.5, .5, .5);
        pose.scale(1 - .040F * vascular, 1 + .020F * vascular, 1 - .045F * vascular);
        pose.translate(-.5, -.5, -.5);
        part("fermenter_vessels", pose, buffers, light, overlay, layer);
        pose.popPose();
        part("fermenter_mounts", pose, buffers, light, overlay, layer);
        // Index i selects the neck, its pivot and its wave phase together.
        boolean[] connected = {input, output, nutrient};
        // Pivots are in the rotated local frame: input on the z = 1 face, output on z = 0, and
        // nutrient on x = 1.
        float[][] pivots = {{.5F, .5F, 1}, {.5F, .5F, 0}, {1, .5F, .5F}};
        for (int i = 0; i < 3; i++) if (connected[i]) {
            float amount = wave(ticks, i) * strength;
            float[] pivot = pivots[i];
            pose.pushPose();
            pose.translate(pivot[0], pivot[1], pivot[2]);
            pose.scale(1 - .030F * amount, 1 + .025F * amount, 1 - .030F * amount);
            pose.translate(-pivot[0], -pivot[1], -pivot[2]);
            part(PARTS.get(5 + i), pose, buffers, light, overlay, layer);
            pose.popPose();
        }
    }

    private static boolean connected(Level level, BlockPos pos, FermenterPartBlock.Role role) {
        BlockState state = level.getBlockState(pos);
        // Requires a fermenter part block with the exact role, so a neighbouring part of a
        // different role draws no neck.
        return state.getBlock() instanceof FermenterPartBlock block && block.role == role;
    }

    @Override
    public void render(FermenterPartEntity part, float partialTick, PoseStack pose,
                       MultiBufferSource buffers, int light, int overlay) {
        if (!part.getBlockState().is(Content.FERMENTER_CHAMBER.get()) || part.getLevel() == null)
            return;
        Level level = part.getLevel();
        BlockPos pos = part.getBlockPos();
        // The core organ entity is expected directly below the chamber.
        BlockEntity core = level.getBlockEntity(pos.below());
        Direction facing = part.getBlockState().getValue(FermenterPartBlock.FACING);
        if (core instanceof OrganEntity organ && organ.kind() == OrganBlock.Kind.FERMENTER
            && organ.fermenter.facing().getAxis().isHorizontal())
            facing = organ.fermenter.facing();
        Motion state = motion.computeIfAbsent(part, ignored -> new Motion());
        long tick = level.getGameTime();
        if (state.checked != tick) {
            state.checked = tick;
            state.running = core instanceof OrganEntity organ
                && organ.kind() == OrganBlock.Kind.FERMENTER
                && organ.getBlockState().getValue(OrganBlock.STATE) == OrganState.WORKING
                && organ.fermenter.check() == null;
        }
        // Uses the same 50 ms wall-clock unit as CardiacVisual. The 100-unit reset and 2-unit cap
        // behave as they do there.
        double now = System.nanoTime() / 5.0e7;
        double elapsed = Double.isNaN(state.time) ? 0 : now - state.time;
        if (elapsed > 100) { state.strength = 0; elapsed = 0; }
        state.strength = CardiacVisual.settle(state.strength, state.running, Math.min(2, elapsed));
        state.time = now;
        pose.pushPose();
        pose.translate(.5, 0, .5);
        pose.mulPose(Axis.YP.rotationDegrees(180 - facing.toYRot()));
        pose.translate(-.5, 0, -.5);
        // Input is looked up behind the facing, output in front, and nutrient on the clockwise
        // side. These positions are matched to the pivots in organ().
        organ(pose, buffers, light, overlay, tick + partialTick, state.strength, null,
            connected(level, pos.relative(facing.getOpposite()), FermenterPartBlock.Role.INPUT),
            connected(level, pos.relative(facing), FermenterPartBlock.Role.OUTPUT),
            connected(level, pos.relative(facing.getClockWise()), FermenterPartBlock.Role.NUTRIENT));
        pose.popPose();
    }

    @Override
    public AABB getRenderBoundingBox(FermenterPartEntity part) {
        // The box is inflated 0.9 sideways and 0.8 vertically to hold the scaled zones and necks.
        return new AABB(part.getBlockPos()).inflate(.9, .8, .9);
    }
}
