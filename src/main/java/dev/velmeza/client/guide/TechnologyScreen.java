/*
 * Draws a guide screen with stage tabs, a scrolling list of item entries, recipe details for the
 * chosen entry, and a building diagram with step, layer and rotation controls. Everything is laid
 * out on a fixed 640×380 virtual canvas that fit() scales and centres in the window. Each render
 * call rebuilds the list of clickable regions and works out the tooltip from the mouse position in
 * canvas units. mouseClicked, mouseScrolled and keyPressed then change the shared selection fields
 * (stage, node, recipe, step, layer, rotation, expanded), which the next frame reads.
 */
package dev.velmeza.client.guide;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.Util;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.lwjgl.glfw.GLFW;

public final class TechnologyScreen extends Screen {
    /**
     * Virtual canvas size; all layout coordinates below are in these units, not screen pixels.
     */
    private static final int W = 640;
    private static final int H = 380;
    private static final int BONE = -1911886;
    private static final int MUTED = -5853280;
    private static final int JADE = -8140884;

    private final Screen parent;
    private final String focus;
    private GuideCatalog catalog;
    /**
     * Index into catalog.stages(); node indexes that stage's nodes and recipe indexes the selected
     * node's recipe id list.
     */
    private int stage;
    private int node;
    private int recipe;
    /**
     * Zero means the whole diagram is shown; 1..lastStep highlights one build step.
     */
    private int step;
    /**
     * Quarter turns, kept in 0..3 by the modulo in every update.
     */
    private int rotation;
    private int noteScroll;
    private int nodeScroll;
    private static final int VISIBLE_NODES = 6;
    private static final int NODE_TOP = 105;
    private static final int NODE_STEP = 41;
    /**
     * Null shows every height; otherwise only placements whose y equals this value are drawn.
     */
    private Integer layer;
    private boolean expanded;
    private double scale;
    private double originX;
    private double originY;
    /**
     * Mouse position converted to canvas units in render(), so hover tests compare directly
     * against layout coordinates.
     */
    private double mx;
    private double my;
    private Component tooltip;
    /**
     * Rebuilt on every frame, so clicks always match what was last drawn.
     */
    private final List<Hit> hits = new ArrayList<>();

    /**
     * Half-open rectangle: a point on the right or bottom edge is outside.
     */
    private record Hit(int x, int y, int w, int h, Runnable action) {
        boolean contains(double px, double py) {
            return px >= x && px < x + w && py >= y && py < y + h;
        }
    }

    public TechnologyScreen(Screen parent) { this(parent, ""); }
    public TechnologyScreen(Screen parent, String focus) { super(t("title")); this.parent = parent; this.focus = focus; }

    /**
     * init runs again when the window is resized; the catalog is reloaded each time, but the focus
     * id is applied only on the first call, so later resizes keep the user's selection.
     */
    @Override protected void init() {
        boolean first = catalog == null;
        catalog = GuideCatalog.load();
        fit();
        if (first && !focus.isEmpty()) focus(focus);
    }

    /**
     * Uniform scale keeps the aspect ratio; for a 960×540 window, scale = min(1.5, 1.421) ≈ 1.421,
     * so originX ≈ (960 − 909.5) / 2 ≈ 25.3 and originY = 0.
     */
    private void fit() {
        scale = Math.min(width / (double) W, height / (double) H);
        originX = (width - W * scale) / 2;
        originY = (height - H * scale) / 2;
    }

    /**
     * Scans stages in order and takes the first node whose item id matches exactly; if nothing
     * matches, the current selection is left unchanged.
     */
    public void focus(String id) {
        if (catalog == null) return;
        for (int s = 0; s < catalog.stages().size(); s++) {
            for (int n = 0; n < catalog.stages().get(s).nodes().size(); n++) {
                if (catalog.stages().get(s).nodes().get(n).item().equals(id)) {
                    stage = s;
                    selectNode(n);
                    revealNode();
                    return;
                }
            }
        }
    }

    /**
     * Clamps to 0..lastStep of the current diagram, so an out-of-range value shows either
     * everything or the final step.
     */
    public void showStep(int value) { step = Math.max(0, Math.min(value, diagram().lastStep())); }

    /**
     * Recipe, step, layer, rotation and note scroll all belong to one node, so they are reset
     * whenever the selection changes.
     */
    private void selectNode(int value) {
        node = value;
        noteScroll = 0;
        rotation = 0;
        step = 0;
        recipe = 0;
        layer = null;
    }

    private int maxNodeScroll() {
        return Math.max(0, catalog.stages().get(stage).nodes().size() - VISIBLE_NODES);
    }

    /**
     * Scrolls just far enough to bring the selected node into the six-row window. Example: 12
     * nodes, node 9, nodeScroll 0 gives min(0, 9) = 0, then max(4, 0) = 4, then min(6, 4) = 4, so
     * rows 4–9 are shown.
     */
    private void revealNode() {
        nodeScroll = Math.max(0, Math.min(maxNodeScroll(), Math.max(node - VISIBLE_NODES + 1, Math.min(nodeScroll, node))));
    }

    private GuideCatalog.Node selected() { return catalog.stages().get(stage).nodes().get(node); }
    private GuideCatalog.Diagram diagram() { return catalog.diagrams().get(selected().diagram()); }

    private static Component t(String key) { return Component.translatable("guide.velmeza." + key); }

    private ItemStack stack(String id) {
        // Ids beginning with "#" are tags, which cannot be looked up in the item registry, so they
        // draw a wheat stack; item() gives them a tag tooltip instead.
        return new ItemStack(id.startsWith("#") ? Items.WHEAT : BuiltInRegistries.ITEM.get(ResourceLocation.parse(id)));
    }

    private void text(GuiGraphics g, Component value, int x, int y, int color) {
        g.drawString(font, value, x, y, color, false);
    }

    private void wrapped(GuiGraphics g, Component value, int x, int y, int width, int color) {
        List<FormattedCharSequence> lines = font.split(value, width);
        for (int i = 0; i < lines.size(); i++) g.drawString(font, lines.get(i), x, y + i * 10, color, false);
    }

    /**
     * Outer fill acts as a one-unit border; the 5×5 squares mark the four corners.
     */
    private void panel(GuiGraphics g, int x, int y, int w, int h) {
        g.fill(x, y, x + w, y + h, -11318983);
        g.fill(x + 1, y + 1, x + w - 1, y + h - 1, -15129823);
        for (int dx : new int[] {0, w - 5}) {
            for (int dy : new int[] {0, h - 5}) {
                g.fill(x + dx, y + dy, x + dx + 5, y + dy + 5, BONE);
                g.fill(x + dx + 2, y + dy + 2, x + dx + 3, y + dy + 3, -12436944);
            }
        }
    }

    /**
     * Registers the click region before testing hover, so the drawn hover state and the click
     * target share one rectangle; active takes colour priority over hover.
     */
    private void button(GuiGraphics g, int x, int y, int w, Component label, boolean active, Runnable action) {
        Hit hit = new Hit(x, y, w, 20, action);
        hits.add(hit);
        boolean hover = hit.contains(mx, my);
        g.fill(x, y, x + w, y + 20, active ? JADE : hover ? BONE : -10332606);
        g.fill(x + 1, y + 1, x + w - 1, y + 19, active ? -13415616 : hover ? -12567246 : -14406617);
        g.drawCenteredString(font, label, x + w / 2, y + 6, active ? -923955 : BONE);
    }

    private void item(GuiGraphics g, String id, int x, int y) {
        g.fill(x - 1, y - 1, x + 17, y + 17, -10070719);
        g.fill(x, y, x + 16, y + 16, -15721960);
        ItemStack value = stack(id);
        g.renderItem(value, x, y);
        // Hover area is 17 units wide to include the one-unit frame drawn to the right and below
        // the 16-unit slot.
        if (mx >= x && mx < x + 17 && my >= y && my < y + 17) {
            tooltip = id.startsWith("#") ? t("tag").copy().append(": " + id) : value.getHoverName();
        }
    }

    @Override public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        g.fill(0, 0, width, height, -16051952);
        if (catalog == null) return;
        // Mouse coordinates are mapped into canvas space before any hover test; tooltip and hits
        // are cleared so the previous frame's state cannot leak.
        mx = (mouseX - originX) / scale;
        my = (mouseY - originY) / scale;
        tooltip = null;
        hits.clear();
        g.pose().pushPose();
        g.pose().translate(originX, originY, 0);
        g.pose().scale((float) scale, (float) scale, 1);
        panel(g, 4, 4, W - 8, H - 8);
        g.fill(15, 15, 19, 32, -7323828);
        text(g, title, 26, 16, BONE);
        text(g, t("subtitle"), 26, 29, MUTED);
        button(g, 562, 14, 62, t("close"), false, this::onClose);

        g.fill(22, 54, 618, 60, -9357500);
        g.fill(22, 54, 618, 55, -5875357);
        for (int i = 0; i < catalog.stages().size(); i++) {
            int index = i;
            // Switching stage also resets the list scroll, because the old offset may exceed the
            // new stage's node count.
            button(g, 16 + i * 102, 47, 98, t(catalog.stages().get(i).id()), i == stage, () -> {
                stage = index;
                nodeScroll = 0;
                selectNode(0);
            });
        }

        panel(g, 16, 77, 170, 286);
        if (expanded) {
            panel(g, 194, 77, 430, 286);
        } else {
            panel(g, 194, 77, 430, 106);
            panel(g, 194, 191, 430, 172);
        }

        text(g, t("contents"), 27, 87, JADE);
        List<GuideCatalog.Node> nodes = catalog.stages().get(stage).nodes();
        // Clamped here as well as on scroll, since the stage may have fewer nodes than when the
        // offset was set.
        nodeScroll = Math.min(nodeScroll, maxNodeScroll());
        for (int i = nodeScroll; i < Math.min(nodes.size(), nodeScroll + VISIBLE_NODES); i++) {
            int y = NODE_TOP + (i - nodeScroll) * NODE_STEP;
            int index = i;
            Hit hit = new Hit(23, y, 156, 38, () -> selectNode(index));
            hits.add(hit);
            g.fill(23, y, 179, y + 38, i == node ? -12760259 : hit.contains(mx, my) ? -13616334 : -14669275);
            g.fill(23, y, 26, y + 38, i == node ? JADE : -9422522);
            ItemStack value = stack(nodes.get(i).item());
            g.renderItem(value, 31, y + 10);
            List<FormattedCharSequence> lines = font.split(value.getHoverName(), 120);
            // Vertically centres the wrapped name in the 38-unit row: two lines start at (38 − 20)
            // / 2 = 9, while four lines would give −1 and are held at 4.
            for (int j = 0; j < lines.size(); j++) g.drawString(font, lines.get(j), 53, y + Math.max(4, (38 - lines.size() * 10) / 2) + j * 10, i == node ? BONE : MUTED, false);
            if (hit.contains(mx, my)) tooltip = value.getHoverName();
        }
        // The scrollbar is drawn only when the list overflows, which also keeps maxNodeScroll()
        // above zero for the division. Example: 12 nodes gives track 243 and thumb max(12, 121) =
        // 121; at nodeScroll 3, offset = 122 × 3 / 6 = 61.
        if (nodes.size() > VISIBLE_NODES) {
            int top = NODE_TOP;
            int track = VISIBLE_NODES * NODE_STEP - 3;
            int thumb = Math.max(12, track * VISIBLE_NODES / nodes.size());
            int offset = (track - thumb) * nodeScroll / maxNodeScroll();
            g.fill(181, top, 184, top + track, -15721960);
            g.fill(181, top + offset, 184, top + offset + thumb, BONE);
            text(g, Component.literal("\u2195"), 170, 87, JADE);
        }
        if (!expanded) {
            ItemStack value = stack(selected().item());
            g.renderItem(value, 206, 86);
            text(g, value.getHoverName(), 229, 90, BONE);
            renderRecipe(g);
        }

        GuideCatalog.Diagram d = diagram();
        text(g, t("diagram." + d.id()), 206, expanded ? 90 : 201, BONE);
        button(g, 524, expanded ? 84 : 195, 88, t(expanded ? "recipe" : "expand"), expanded, () -> expanded = !expanded);
        renderDiagram(g, d);
        button(g, 206, 309, 20, Component.literal("\u2039"), false, () -> changeStep(-1));
        text(g, step == 0 ? t("show_all") : Component.translatable("guide.velmeza.step", step, d.lastStep()), 231, 315, BONE);
        button(g, 326, 309, 20, Component.literal("\u203a"), false, () -> changeStep(1));
        button(g, 360, 309, 20, Component.literal("\u2212"), false, () -> changeLayer(-1));
        text(g, layer == null ? t("all_layers") : Component.translatable("guide.velmeza.layer", layer), 386, 315, BONE);
        button(g, 483, 309, 20, Component.literal("+"), false, () -> changeLayer(1));
        button(g, 519, 309, 93, t("rotate"), false, () -> rotation = (rotation + 1) % 4);
        // Structure-scene diagrams have a separate note for each step, using keys ending in the
        // step number; other diagrams use one note.
        Component explanation = t("note." + d.id() + (d.structureScene() ? "." + step : ""));
        List<FormattedCharSequence> note = font.split(explanation, 396);
        // Shows three wrapped lines at a time; the upper bound on scrolling is applied here,
        // because mouseScrolled only enforces the lower one.
        noteScroll = Math.min(noteScroll, Math.max(0, note.size() - 3));
        for (int i = noteScroll; i < Math.min(noteScroll + 3, note.size()); i++) g.drawString(font, note.get(i), 206, 335 + (i - noteScroll) * 10, MUTED, false);
        if (note.size() > 3) {
            text(g, Component.literal("\u2195"), 606, 339, JADE);
            if (mx >= 206 && mx < 616 && my >= 333 && my < 357) tooltip = explanation;
        }
        g.pose().popPose();
        // Drawn after popPose, at real mouse coordinates and unscaled, with wrap width limited by
        // the actual window width.
        if (tooltip != null) g.renderTooltip(font, font.split(tooltip, Math.min(330, width - 20)), mouseX, mouseY);
    }

    private void renderRecipe(GuiGraphics g) {
        List<String> ids = selected().recipes();
        GuideCatalog.Recipe r = catalog.recipes().get(ids.get(recipe));
        // Cycles backwards with wraparound: with three recipes, 0 becomes (0 + 3 − 1) % 3 = 2.
        button(g, 532, 86, 20, Component.literal("\u2039"), false, () -> recipe = (recipe + ids.size() - 1) % ids.size());
        text(g, Component.literal((recipe + 1) + "/" + ids.size()), 559, 92, MUTED);
        button(g, 592, 86, 20, Component.literal("\u203a"), false, () -> recipe = (recipe + 1) % ids.size());
        text(g, t(r.type().equals("velmeza:processing") ? "processing" : "crafting"), 206, 115, JADE);
        if (!r.organ().isEmpty()) {
            // Fermenter recipes show steps multiplied by 10, so 20 steps is labelled 200t; other
            // organs show steps unchanged.
            text(g, t("organ." + r.organ()).copy().append(" \u00b7 " + (r.organ().equals("fermenter") ? r.steps() * 10 : r.steps()) + "t"), 206, 129, BONE);
        }
        if (r.fluidMb() > 0) text(g, Component.literal(r.fluidMb() + " mB"), 206, 142, JADE);
        if (r.inputCount() > 1) text(g, t("ingredient").copy().append(" \u00d7" + r.inputCount()), 206, 155, MUTED);
        // Inputs fill a three-column grid, 21 units across and 20 down: input 4 lands at column 1,
        // row 1, i.e. (431, 133).
        for (int i = 0; i < r.inputs().size(); i++) item(g, r.inputs().get(i), 410 + i % 3 * 21, 113 + i / 3 * 20);
        text(g, Component.literal("\u2192"), 482, 138, JADE);
        item(g, r.output(), 508, 134);
        text(g, Component.literal("\u00d7" + Math.max(1, r.count())), 531, 138, BONE);
        text(g, t("output"), 501, 158, MUTED);
    }

    // Isometric projection of a placement after applying the current rotation.
    private double px(GuideCatalog.Placement p) { return rx(p.x(), p.z()) - rz(p.x(), p.z()); }
    /**
     * Vertical screen offset: depth is squashed to 0.48 and height subtracts 0.95 per block. For
     * (1, 0, 0) at rotation 0, px = 1 and py = 0.48.
     */
    private double py(GuideCatalog.Placement p) { return (rx(p.x(), p.z()) + rz(p.x(), p.z())) * 0.48 - p.y() * 0.95; }

    /**
     * Plots n + 1 pixels along the longer axis using integer interpolation; Math.max(1, n) lets a
     * zero-length line draw its single pixel without dividing by zero.
     */
    private void line(GuiGraphics g, int x, int y, int tx, int ty, int color) {
        int n = Math.max(Math.abs(tx - x), Math.abs(ty - y));
        for (int i = 0; i <= n; i++) {
            int a = x + (tx - x) * i / Math.max(1, n);
            int b = y + (ty - y) * i / Math.max(1, n);
            g.fill(a, b, a + 1, b + 1, color);
        }
    }

    private void renderDiagram(GuiGraphics g, GuideCatalog.Diagram d) {
        // Structure scenes are drawn by StructureScene, which returns the hovered element's
        // tooltip or null.
        if (d.structureScene()) {
            Component hit = StructureScene.render(g, d, step, layer, rotation, 200, expanded ? 110 : 220, 417, expanded ? 194 : 84, mx, my,
                    Util.getMillis() / 50.0);
            if (hit != null) tooltip = hit;
            return;
        }
        if (d.blocks().isEmpty()) return;
        double minX = d.blocks().stream().mapToDouble(this::px).min().orElse(0);
        double maxX = d.blocks().stream().mapToDouble(this::px).max().orElse(0);
        double minY = d.blocks().stream().mapToDouble(this::py).min().orElse(0);
        double maxY = d.blocks().stream().mapToDouble(this::py).max().orElse(0);
        // Picks the largest scale that fits the projected extent, capped at 44 (55 expanded).
        // Example collapsed, width span 4 and height span 2: min(44, min(91.25, 32.5)) = 32.5, and
        // icon = min(1.4, 1.41) = 1.4.
        double unit = Math.min(expanded ? 55 : 44, Math.min(365.0 / Math.max(1, maxX - minX), (expanded ? 158.0 : 65.0) / Math.max(1, maxY - minY)));
        double icon = Math.min(expanded ? 1.8 : 1.4, unit / 23.0);
        // Sorted by projected vertical offset so placements higher on screen are painted first and
        // lower ones overlap them.
        List<GuideCatalog.Placement> ordered = d.blocks().stream().sorted(Comparator.comparingDouble(this::py)).toList();
        for (GuideCatalog.Placement p : ordered) {
            if (layer != null && p.y() != layer) continue;
            int x = (int) (408 + (px(p) - (minX + maxX) / 2) * unit);
            int y = (int) (((expanded ? 210 : 259) + (py(p) - (minY + maxY) / 2) * unit));
            int u = (int) (unit * .47), v = (int) (unit * .22);
            // When a step is chosen, later placements show only their outline and skip the icon,
            // arrow and tooltip.
            boolean future = step != 0 && p.step() > step;
            boolean active = step != 0 && p.step() == step;
            int color = active ? JADE : future ? -13353932 : -10069435;
            line(g, x - u, y + 8, x, y + 8 - v, color);
            line(g, x, y + 8 - v, x + u, y + 8, color);
            line(g, x + u, y + 8, x, y + 8 + v, color);
            line(g, x, y + 8 + v, x - u, y + 8, color);
            if (future) continue;
            g.pose().pushPose();
            g.pose().translate(x - 8 * icon, y - 8 * icon, 0);
            g.pose().scale((float) icon, (float) icon, 1);
            g.renderItem(stack(p.item()), 0, 0);
            g.pose().popPose();
            int dx = switch (p.facing()) { case "east" -> 1; case "west" -> -1; default -> 0; };
            int dz = switch (p.facing()) { case "south" -> 1; case "north" -> -1; default -> 0; };
            if (dx != 0 || dz != 0) {
                // The facing direction is rotated the same way as positions: east at rotation 0
                // gives ax = 7 and ay = 3 (3.5 truncated).
                int ax = (rx(dx, dz) - rz(dx, dz)) * 7;
                int ay = (int) ((rx(dx, dz) + rz(dx, dz)) * 3.5);
                line(g, x, y + 12, x + ax, y + 12 + ay, JADE);
                g.fill(x + ax - 1, y + 11 + ay, x + ax + 2, y + 14 + ay, JADE);
            }
            if (active) text(g, Component.literal("" + p.step()), x - 16, y - 17, JADE);
            // Hover box half-size grows with the icon scale but never drops below 9 units.
            if (Math.abs(mx - x) < Math.max(9, 8 * icon) && Math.abs(my - y) < Math.max(9, 8 * icon)) {
                tooltip = stack(p.item()).getHoverName().copy().append(" \u00b7 " + p.x() + ", " + p.y() + ", " + p.z());
                if (!p.facing().isEmpty()) tooltip = tooltip.copy().append(" \u00b7 ").append(Component.translatable("guide.velmeza.facing", Component.translatable("direction.velmeza." + p.facing())));
            }
        }
    }

    // Rotates horizontal coordinates in quarter turns.
    private int rx(int x, int z) { return switch (rotation) { case 1 -> -z; case 2 -> -x; case 3 -> z; default -> x; }; }
    /**
     * For rotation 1, (x, z) becomes (−z, x); four applications return to the start.
     */
    private int rz(int x, int z) { return switch (rotation) { case 1 -> x; case 2 -> -z; case 3 -> -x; default -> z; }; }

    private void changeStep(int delta) {
        // Forward wraps from the last step back to 0 (show all), so with lastStep 4 the sequence
        // is 0, 1, 2, 3, 4, 0. Backward stops at 0.
        step = delta > 0 ? (step >= diagram().lastStep() ? 0 : step + 1) : Math.max(0, step - 1);
        noteScroll = 0;
    }

    private void changeLayer(int delta) {
        // Layers are the distinct placement heights in ascending order; index −1 stands for "all
        // layers".
        List<Integer> levels = diagram().blocks().stream().map(GuideCatalog.Placement::y).distinct().sorted().toList();
        int index = layer == null ? -1 : levels.indexOf(layer);
        index += delta;
        // With levels [0, 1, 2]: up from null selects 0, up from 2 returns to null, and down from
        // null wraps to 2.
        if (index < -1) index = levels.size() - 1;
        layer = index >= 0 && index < levels.size() ? levels.get(index) : null;
    }

    @Override public boolean mouseClicked(double x, double y, int button) {
        if (button == 0) {
            // Only the left button triggers actions; the first matching region in draw order wins.
            for (Hit hit : List.copyOf(hits)) {
                if (hit.contains((x - originX) / scale, (y - originY) / scale)) {
                    hit.action.run();
                    return true;
                }
            }
        }
        return super.mouseClicked(x, y, button);
    }

    @Override public boolean mouseScrolled(double x, double y, double horizontal, double vertical) {
        double vx = (x - originX) / scale;
        double vy = (y - originY) / scale;
        // Same rectangle as the note tooltip; scrolling down (negative vertical) moves forward one
        // line.
        if (vx >= 206 && vx < 616 && vy >= 333 && vy < 357) {
            noteScroll = Math.max(0, noteScroll + (vertical < 0 ? 1 : -1));
            return true;
        }
        // Any scroll over the contents panel moves the node list, clamped to 0..maxNodeScroll.
        if (vx >= 16 && vx < 186 && vy >= 77 && vy < 363) {
            nodeScroll = Math.max(0, Math.min(maxNodeScroll(), nodeScroll + (vertical < 0 ? 1 : -1)));
            return true;
        }
        return super.mouseScrolled(x, y, horizontal, vertical);
    }

    @Override public boolean keyPressed(int key, int scan, int modifiers) {
        // Left and right step through the diagram, up and down change layer, R rotates and E
        // toggles the expanded view.
        if (key == GLFW.GLFW_KEY_RIGHT || key == GLFW.GLFW_KEY_LEFT) { changeStep(key == GLFW.GLFW_KEY_RIGHT ? 1 : -1); return true; }
        if (key == GLFW.GLFW_KEY_UP || key == GLFW.GLFW_KEY_DOWN) { changeLayer(key == GLFW.GLFW_KEY_UP ? 1 : -1); return true; }
        if (key == GLFW.GLFW_KEY_R) { rotation = (rotation + 1) % 4; return true; }
        if (key == GLFW.GLFW_KEY_E) { expanded = !expanded; return true; }
        return super.keyPressed(key, scan, modifiers);
    }

    @Override public void onClose() { minecraft.setScreen(parent); }
    /**
     * Keeps the game running while the guide is open.
     */
    @Override public boolean isPauseScreen() { return false; }
}
