/*
 * Renders a two-block cardiac chamber, drawing both halves from the lower part's renderer call so
 * the stack deforms as one body. A WeakHashMap keeps per-part Motion. Once per game tick, Motion
 * decides from the heart organ entity under the lower chamber whether the organ is running. Every
 * frame, it eases a strength toward 1 or 0 over wall-clock time. The drawn contraction is that
 * strength times a double-peaked pulse of interpolated game time, and organ() applies it as a
 * scale to the baked body and vessel models. Setting a system property enables timing counters
 * that takeAudit reads out and resets.
 */
package dev.velmeza.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.velmeza.VelmeZa;
import dev.velmeza.content.CardiacPartBlock;
import dev.velmeza.content.CardiacPartEntity;
import dev.velmeza.content.OrganBlock;
import dev.velmeza.content.OrganEntity;
import dev.velmeza.metabolism.OrganState;
import dev.velmeza.registration.Content;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

/**
 * Draws the cardiac chamber body and its adjoining vessel layer.
 *
 * <p>The beat follows game time, while the strength of the motion eases in and out over
 * elapsed client time. A systolic double beat gives the body a living pump; the vessel
 * layer uses a lower-amplitude copy of the same wave.
 */
public final class CardiacVisual implements BlockEntityRenderer<CardiacPartEntity> {
    /**
     * Boolean.getBoolean reads the JVM system property velmeza.cardiacArtSmoke once at class load;
     * it is true only when the property equals "true", ignoring case.
     */
    private static final boolean AUDIT = Boolean.getBoolean("velmeza.cardiacArtSmoke");
    /**
     * The counters are static, so they add up across every renderer instance until the next
     * takeAudit.
     */
    private static long auditCalls;
    private static long auditNanos;
    private static float auditPeak;

    /**
     * Builds the summary and then zeroes all three counters. The mean is nanos / 1000 / calls, and
     * zero calls reports 0 instead of dividing by zero. For example, 4 draws totalling 2,000,000
     * ns give 500.0 us.
     */
    public static String takeAudit() {
        String result = "organ draws=" + auditCalls + ", mean CPU submission us=" + (auditCalls == 0 ? 0 : auditNanos / 1000.0 / auditCalls) + ", peak contraction=" + auditPeak;
        auditNanos = 0;
        auditCalls = 0;
        auditPeak = 0;
        return result;
    }

    /** Independently baked structural layers so body and vessels keep separate scale. */
    public static final String[] MODELS = {"cardiac_body_lower", "cardiac_body_upper", "cardiac_vessels_lower", "cardiac_vessels_upper"};

    /**
     * Per-part animation state. A NaN time marks a part not yet drawn, and the Long.MIN_VALUE
     * checked value makes the first frame always evaluate running.
     */
    private static final class Motion {
        double time = Double.NaN;
        float strength;
        long checked = Long.MIN_VALUE;
        boolean running;
    }

    /**
     * Weak keys let an entry disappear once its block entity is no longer referenced elsewhere.
     */
    private final Map<CardiacPartEntity, Motion> motion = new WeakHashMap<>();

    /**
     * Returns the current eased strength, or 0 for a part this renderer has never drawn.
     */
    public float activityFor(CardiacPartEntity part) {
        Motion value = motion.get(part);
        return value == null ? 0 : value.strength;
    }

    /**
     * Resolves to velmeza:block/<name> as a standalone model. These names must be registered as
     * additional models, as ClientEvents does, for getModel to find them.
     */
    public static ModelResourceLocation model(String name) {
        return ModelResourceLocation.standalone(ResourceLocation.fromNamespaceAndPath(VelmeZa.ID,
            "block/" + name));
    }

    /** Normalized double-peaked pulse at a tick position in the 20-tick cycle. */
    public static float pulse(double ticks) {
        // The double modulo keeps the phase in [0, 20) for negative ticks too. For example, -5
        // becomes -5 + 20 = 15.
        double phase = (((ticks % 20.0) + 20.0) % 20.0);
        // The main Gaussian peaks at phase 3 with width 1.8, and a second peak of height 0.42 sits
        // at phase 7. At phase 3 the sum is about 1.0003, and at phase 7 about 0.427.
        double first = Math.exp(-Math.pow((phase - 3.0) / 1.8, 2));
        double second = 0.42 * Math.exp(-Math.pow((phase - 7.0) / 1.5, 2));
        return (float)(first + second);
    }

    /**
     * When target is true and previous is 0, two elapsed units give 1 - e^-0.5, or about 0.39.
     * Negative elapsed is clamped to 0, which leaves previous unchanged.
     */
    public static float settle(float previous, boolean target, double elapsedTicks) {
        // Four-tick first-order response: running motion eases in, idleness relaxes instead of snapping.
        return (float)(previous + ((target ? 1 : 0) - previous)
            * (1.0 - Math.exp(-Math.max(0.0, elapsedTicks) / 4.0)));
    }

    /**
     * Draws one standalone baked model with the cutout entity render type on the block atlas. It
     * uses a white colour and passes a null block state.
     */
    public static void baked(String name, PoseStack pose, MultiBufferSource buffers, int light, int overlay) {
        Minecraft client = Minecraft.getInstance();
        client.getBlockRenderer().getModelRenderer().renderModel(pose.last(),
            buffers.getBuffer(RenderType.entityCutout(TextureAtlas.LOCATION_BLOCKS)), null,
            client.getModelManager().getModel(model(name)), 1.0F, 1.0F, 1.0F, light, overlay);
    }

    /**
     * Makes two passes: group 0 is the body at full contraction and group 1 is the vessel layer.
     * The lower and upper flags choose which halves are drawn.
     */
    public static void organ(PoseStack pose, MultiBufferSource buffers, int light, int overlay,
                             boolean lower, boolean upper, float contraction) {
        for (int group = 0; group < 2; group++) {
            pose.pushPose();
            // A radial squeeze-and-extrude around the top of the lower block; the vessel
            // layer follows the same wave with a weaker amplitude.
            pose.translate(0.5, 1.0, 0.5);
            // At contraction 1, the body scales to x 0.915, y 1.035, z 0.925, and the vessels at
            // 0.62 scale to about x 0.947, y 1.022, z 0.954.
            float amount = group == 0 ? contraction : contraction * 0.62F;
            pose.scale(1.0F - 0.085F * amount, 1.0F + 0.035F * amount, 1.0F - 0.075F * amount);
            pose.translate(-0.5, -1.0, -0.5);
            String prefix = group == 0 ? "cardiac_body_" : "cardiac_vessels_";
            if (lower) baked(prefix + "lower", pose, buffers, light, overlay);
            if (upper) {
                // The upper half is drawn one block up inside the same scaled pose, so both halves
                // share the pivot at the lower block's top.
                pose.translate(0, 1, 0);
                baked(prefix + "upper", pose, buffers, light, overlay);
            }
            pose.popPose();
        }
    }

    private static boolean chamber(BlockState state, boolean upper) {
        // True only for the cardiac chamber block whose UPPER property matches the requested half.
        return state.is(Content.CARDIAC_CHAMBER.get()) && state.getValue(CardiacPartBlock.UPPER) == upper;
    }

    @Override
    public void render(CardiacPartEntity part, float partialTick, PoseStack pose,
                       MultiBufferSource buffers, int light, int overlay) {
        // Skips parts whose block changed or that have no level, because the block state
        // properties read below must exist.
        if (!part.getBlockState().is(Content.CARDIAC_CHAMBER.get()) || part.getLevel() == null) return;
        Level level = part.getLevel();
        BlockPos pos = part.getBlockPos();
        boolean upper = part.getBlockState().getValue(CardiacPartBlock.UPPER);
        // The lower chamber beneath already draws this upper half, so drawing here too would
        // render it twice.
        if (upper && chamber(level.getBlockState(pos.below()), false)) return;
        long start = AUDIT ? System.nanoTime() : 0;
        boolean pair = !upper && chamber(level.getBlockState(pos.above()), true);
        BlockPos anchor = upper ? pos.below() : pos;
        // The controller sits one block under the lower chamber, whichever half is rendering.
        BlockEntity controller = level.getBlockEntity(anchor.below());
        Direction facing = part.getBlockState().getValue(CardiacPartBlock.FACING);
        Motion state = motion.computeIfAbsent(part, ignored -> new Motion());
        long tick = level.getGameTime();
        // Running is re-evaluated at most once per game tick per part, even when several frames
        // fall in one tick. It requires a full pair, a CARDIAC_HEART controller in WORKING state,
        // and a null cardiac.check().
        if (state.checked != tick) {
            state.checked = tick;
            state.running = pair && controller instanceof OrganEntity heart
                && heart.kind() == OrganBlock.Kind.CARDIAC_HEART
                && heart.getBlockState().getValue(OrganBlock.STATE) == OrganState.WORKING
                && heart.cardiac.check() == null;
        }
        // The heart's cardiac facing overrides the chamber's own FACING, but only when the heart
        // block's FACING is horizontal.
        if (controller instanceof OrganEntity heart && heart.kind() == OrganBlock.Kind.CARDIAC_HEART
            && heart.getBlockState().getValue(OrganBlock.FACING).getAxis().isHorizontal())
            facing = heart.cardiac.facing();
        double now = tick + partialTick;
        // Wall-clock time in 50 ms units, so one unit matches a tick at 20 ticks per second.
        // Easing therefore follows real time, while the pulse phase follows game time.
        double frameTime = System.nanoTime() / 5.0e7;
        double elapsed = Double.isNaN(state.time) ? 0 : frameTime - state.time;
        // After a gap of more than 100 units (5 seconds) without a draw, strength restarts from 0
        // instead of jumping from a stale value.
        if (elapsed > 100) { state.strength = 0; elapsed = 0; }
        // Capping the step at 2 units limits one frame to about 39% of the remaining distance,
        // even after a slow frame.
        state.strength = settle(state.strength, state.running, Math.min(2.0, elapsed));
        state.time = frameTime;
        pose.pushPose();
        // A lone upper part is shifted down one block, because organ() lifts the upper model by
        // one.
        if (upper) pose.translate(0, -1, 0);
        pose.translate(0.5, 0, 0.5);
        // Rotates about the block's vertical centre line by 180 minus the facing's Y rotation.
        pose.mulPose(Axis.YP.rotationDegrees(180 - facing.toYRot()));
        pose.translate(-0.5, 0, -0.5);
        float contraction = state.strength * pulse(now);
        organ(pose, buffers, light, overlay, !upper, pair || upper, contraction);
        pose.popPose();
        if (AUDIT) { auditCalls++; auditNanos += System.nanoTime() - start; auditPeak = Math.max(auditPeak, contraction); }
    }

    @Override
    public AABB getRenderBoundingBox(CardiacPartEntity part) {
        // The box extends 1.1 blocks vertically to cover the upper half drawn above a lower part
        // or the offset used by a lone upper part. It extends 0.65 sideways for the outward
        // scaling.
        return new AABB(part.getBlockPos()).inflate(0.65, 1.1, 0.65);
    }
}
