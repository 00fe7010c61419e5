/*
 * Draws one build diagram as an isometric scene inside a screen rectangle and returns the hover
 * text of the block under the mouse, or null. render projects every placement through a
 * quarter-turn isometric matrix, then scales and centres the result. It paints placements from far
 * to near: a floor outline, then an organ model, belt band or item icon, a frame-shape letter, a
 * facing arrow and the active step number. Step 0 shows the finished build, and a non-null layer
 * limits most drawing to one y level.
 */
package dev.velmeza.client.guide;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.velmeza.client.CardiacVisual;
import dev.velmeza.client.FermenterVisual;
import dev.velmeza.client.MuscleConveyorVisual;
import dev.velmeza.content.BoneFrame;
import dev.velmeza.content.CardiacPartBlock;
import dev.velmeza.content.CardiacStructure;
import dev.velmeza.content.FermenterPartBlock;
import dev.velmeza.content.FermenterStructure;
import dev.velmeza.content.MuscleConveyorBlock;
import dev.velmeza.content.OrganBlock;
import dev.velmeza.registration.Content;

import java.util.Comparator;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import org.joml.Matrix4f;
import org.joml.Vector3f;

/** Isometric build scene of a multiblock in the guide: shaped frame cells, the organ models and the moving belts. */
final class StructureScene {
    private static final int BONE = -1911886, JADE = -8140884, EDGE = -10069435, FUTURE = -13353932;
    /**
     * Fixed light and overlay values are passed to every model render, so the scene ignores world
     * lighting.
     */
    private static final int LIGHT = 15728880, OVERLAY = 655360;

    private StructureScene() {}

    static Component render(GuiGraphics g, GuideCatalog.Diagram d, int step, Integer layer, int rotation,
                            int x, int y, int w, int h, double mouseX, double mouseY, double ticks) {
        if (d.blocks().isEmpty()) return null;
        // rotation & 3 picks a quarter turn, negative values included: 0 gives c=1, s=0 and 1
        // gives c=0, s=1, so each step turns the view 90 degrees.
        int c = new int[] {1, 0, -1, 0}[rotation & 3], s = new int[] {0, 1, 0, -1}[rotation & 3];
        // Columns: where block x, y and z go on screen; the third row is depth toward the viewer.
        Matrix4f iso = new Matrix4f(c - s, .48F * (c + s), c + s, 0, 0, -.95F, 1, 0, -s - c, .48F * (c - s), c - s, 0, 0, 0, 0, 1);
        // Bounds of the block centres in iso units, before scaling; with rotation 0 a block at
        // (1,0,0) lands at (1, .48) and one at (0,0,1) at (-1, .48).
        var sx = d.blocks().stream().mapToDouble(p -> at(iso, p, 0, 0, 0).x).summaryStatistics();
        var sy = d.blocks().stream().mapToDouble(p -> at(iso, p, 0, 0, 0).y).summaryStatistics();
        // Pixels per block: the larger scale that fits both spans, plus one spare block on each
        // side, into the rectangle less a 4-pixel border, capped at 40. For an x span of 4 and a w
        // of 208 that is 200 / 6, about 33.
        float unit = (float) Math.min(40, Math.min((w - 8) / (sx.getMax() - sx.getMin() + 2), (h - 8) / (sy.getMax() - sy.getMin() + 2)));
        Matrix4f view = new Matrix4f().translate((float) (x + w / 2F - (sx.getMin() + sx.getMax()) / 2 * unit),
            (float) (y + h / 2F - (sy.getMin() + sy.getMax()) / 2 * unit), 0).scale(unit).mul(iso);
        // The first heart or fermenter organ anchors the scene: its facing is the fallback for
        // placements without one, and frame cells are measured from it.
        GuideCatalog.Placement core = d.blocks().stream().filter(p -> block(p) instanceof OrganBlock organ
            && (organ.kind == OrganBlock.Kind.CARDIAC_HEART || organ.kind == OrganBlock.Kind.FERMENTER)).findFirst().orElse(null);
        Direction facing = core == null ? Direction.NORTH : direction(core.facing(), Direction.NORTH);
        boolean fermenter = core != null && ((OrganBlock) block(core)).kind == OrganBlock.Kind.FERMENTER;
        // This flag is passed to the visuals as 1, or as a pulse, instead of 0.
        boolean complete = step == 0 || step >= d.lastStep();
        // Item icons are 16 pixels, so icon scales them with the block size up to 1.5 times, and
        // the -8 * icon offset below centres them.
        float icon = Math.min(1.5F, unit / 20);
        Component hovered = null;
        var font = Minecraft.getInstance().font;
        // Ascending depth paints far placements first so nearer ones draw over them, and a later
        // match replaces hovered, so the nearest block under the mouse wins.
        for (GuideCatalog.Placement p : d.blocks().stream().sorted(Comparator.comparingDouble(p -> at(iso, p, 0, 0, 0).z)).toList()) {
            Block block = block(p);
            boolean future = step != 0 && p.step() > step, active = step != 0 && p.step() == step;
            Direction own = direction(p.facing(), facing);
            PoseStack pose = g.pose();
            // The fermenter chamber is drawn before the layer check, for any layer within one of
            // its own y, and receives that offset as 0 to 2. It is also told which of the three
            // ports are placed by this step.
            if (block == Content.FERMENTER_CHAMBER.get() && !future && (layer == null || Math.abs(layer - p.y()) <= 1)) {
                model(pose, view, p, own);
                FermenterVisual.organ(pose, g.bufferSource(), LIGHT, OVERLAY, ticks, complete ? 1 : 0,
                    layer == null ? null : layer - p.y() + 1, placed(d, step, Content.FERMENTER_INPUT.get()),
                    placed(d, step, Content.FERMENTER_OUTPUT.get()), placed(d, step, Content.FERMENTER_NUTRIENT.get()));
                pose.popPose();
            }
            if (layer != null && p.y() != layer) continue;
            Vector3f center = at(view, p, 0, 0, 0);
            Vector3f[] floor = {at(view, p, -.5, -.5, -.5), at(view, p, .5, -.5, -.5), at(view, p, .5, -.5, .5), at(view, p, -.5, -.5, .5)};
            for (int i = 0; i < 4; i++) line(g, floor[i], floor[(i + 1) % 4], active ? JADE : future ? FUTURE : EDGE);
            // Future placements stop after their outline: they get no model, icon, label or hover.
            if (future) continue;
            ItemStack stack = stack(p);
            if (block == Content.CARDIAC_CHAMBER.get()) {
                // Stacked chambers of the same item draw once. The lowest shown chamber draws, and
                // when the one below exists but is hidden by step or layer, this one draws shifted
                // down a block into its place.
                GuideCatalog.Placement lower = neighbour(d, p, -1), upper = neighbour(d, p, 1);
                if (lower == null || !shown(lower, step, layer)) {
                    model(pose, view, p, own);
                    if (lower != null) pose.translate(0, -1, 0);
                    CardiacVisual.organ(pose, g.bufferSource(), LIGHT, OVERLAY, lower == null,
                        lower != null || upper != null && shown(upper, step, layer), complete ? CardiacVisual.pulse(ticks) : 0);
                    pose.popPose();
                }
            } else if (block instanceof MuscleConveyorBlock) {
                // Belts get an unrotated pose, and their direction goes to guideBand instead.
                model(pose, view, p, Direction.NORTH);
                MuscleConveyorVisual.guideBand(pose, g.bufferSource(), LIGHT, OVERLAY, new BlockPos(p.x(), p.y(), p.z()), own, ticks, complete ? 1 : 0);
                pose.popPose();
            } else if (block != Content.FERMENTER_CHAMBER.get()) {
                pose.pushPose();
                pose.translate(center.x - 8 * icon, center.y - 8 * icon, 0);
                pose.scale(icon, icon, 1);
                g.renderItem(stack, 0, 0);
                pose.popPose();
            }
            // Frame cells get core-relative coordinates: cx runs along the side clockwise of the
            // facing, and cz runs against the facing. With facing north, a cell one block north of
            // the core gives cx 0, cz -1, and one block east gives cx 1, cz 0.
            if (core != null && block != null && BoneFrame.matches(block.defaultBlockState())) {
                int dx = p.x() - core.x(), dz = p.z() - core.z();
                Direction side = facing.getClockWise();
                int cx = dx * side.getStepX() + dz * side.getStepZ(), cz = -(dx * facing.getStepX() + dz * facing.getStepZ());
                BlockState shaped = fermenter
                    ? FermenterStructure.shapedStateFor(new FermenterStructure.Cell(cx, p.y() - core.y(), cz, FermenterPartBlock.Role.FRAME), facing)
                    : CardiacStructure.shapedStateFor(new CardiacStructure.Cell(cx, p.y() - core.y(), cz, CardiacPartBlock.Role.FRAME), facing);
                // The first letter of the shaped form is drawn on the cell, and the arrow then
                // follows the shaped facing rather than the JSON one.
                StringRepresentable form = shaped.getBlock() instanceof CardiacPartBlock
                    ? shaped.getValue(CardiacPartBlock.FORM) : shaped.getValue(FermenterPartBlock.FORM);
                g.drawString(font, form.getSerializedName().substring(0, 1).toUpperCase(Locale.ROOT),
                    (int) center.x - 2, (int) center.y - 4, BONE, true);
                own = shaped.getValue(CardiacPartBlock.FACING);
            } else if (p.facing().isEmpty()) own = null;
            // Placements without a facing of their own get no arrow, and neither do vertical
            // facings.
            if (own != null && own.getAxis().isHorizontal()) {
                Vector3f tip = at(view, p, own.getStepX() * .45, -.5, own.getStepZ() * .45);
                line(g, at(view, p, 0, -.5, 0), tip, JADE);
                g.fill((int) tip.x - 1, (int) tip.y - 1, (int) tip.x + 2, (int) tip.y + 2, JADE);
            }
            if (active) g.drawString(font, "" + p.step(), (int) center.x - 14, (int) center.y - 14, JADE, false);
            // Hover reach is half a block in pixels, and at least 6.
            float reach = Math.max(6, unit * .5F);
            if (Math.abs(mouseX - center.x) < reach && Math.abs(mouseY - center.y) < reach) {
                hovered = stack.getHoverName().copy().append(" \u00b7 " + p.x() + ", " + p.y() + ", " + p.z());
                if (!p.facing().isEmpty()) hovered = hovered.copy().append(" \u00b7 ").append(Component.translatable("guide.velmeza.facing",
                    Component.translatable("direction.velmeza." + p.facing())));
            }
        }
        return hovered;
    }

    // Pushes a pose on the block's corner, turned about its vertical centre line like the block entity renderers.
    private static void model(PoseStack pose, Matrix4f view, GuideCatalog.Placement p, Direction facing) {
        // Callers must pop this pose once they have drawn.
        pose.pushPose();
        pose.last().pose().mul(view);
        // Block centres sit on integer coordinates, so y - .5 is the block's floor.
        pose.translate(p.x(), p.y() - .5, p.z());
        // NORTH has y rotation 180 and so gives no turn, while SOUTH turns 180 degrees.
        pose.mulPose(Axis.YP.rotationDegrees(180 - facing.toYRot()));
        pose.translate(-.5, 0, -.5);
    }

    private static Vector3f at(Matrix4f view, GuideCatalog.Placement p, double dx, double dy, double dz) {
        return view.transformPosition(new Vector3f((float) (p.x() + dx), (float) (p.y() + dy), (float) (p.z() + dz)));
    }

    private static void line(GuiGraphics g, Vector3f a, Vector3f b, int color) {
        // Steps once per pixel along the longer axis, at least once, plotting n + 1 single-pixel
        // fills.
        int n = (int) Math.max(1, Math.max(Math.abs(b.x - a.x), Math.abs(b.y - a.y)));
        for (int i = 0; i <= n; i++) {
            int px = Math.round(a.x + (b.x - a.x) * i / n), py = Math.round(a.y + (b.y - a.y) * i / n);
            g.fill(px, py, px + 1, py + 1, color);
        }
    }

    private static boolean shown(GuideCatalog.Placement p, int step, Integer layer) {
        // Step 0 counts every placement as built, and a null layer shows every level.
        return (step == 0 || p.step() <= step) && (layer == null || p.y() == layer);
    }

    private static boolean placed(GuideCatalog.Diagram d, int step, Block block) {
        return d.blocks().stream().anyMatch(q -> (step == 0 || q.step() <= step) && block(q) == block);
    }

    private static GuideCatalog.Placement neighbour(GuideCatalog.Diagram d, GuideCatalog.Placement p, int dy) {
        for (GuideCatalog.Placement q : d.blocks())
            if (q.x() == p.x() && q.y() == p.y() + dy && q.z() == p.z() && q.item().equals(p.item())) return q;
        return null;
    }

    private static Direction direction(String name, Direction fallback) {
        // Matches serialized names such as north; an empty or unknown name gives the fallback.
        for (Direction value : Direction.values()) if (value.getSerializedName().equals(name)) return value;
        return fallback;
    }

    private static ItemStack stack(GuideCatalog.Placement p) {
        return new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(p.item())));
    }

    private static Block block(GuideCatalog.Placement p) {
        return stack(p).getItem() instanceof BlockItem item ? item.getBlock() : null;
    }
}
