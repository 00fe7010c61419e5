// Stand-in for Minecraft 1.21.1: GuiGraphics, painting on a java.awt image through the pose and keeping every text drawn.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;
import org.joml.Matrix4f;
import org.joml.Vector3f;

public class GuiGraphics {
    private static final int[][] FACES = {{0, 1, 3, 2}, {4, 5, 7, 6}, {0, 1, 5, 4}, {2, 3, 7, 6}, {0, 2, 6, 4}, {1, 3, 7, 5}};
    private static final float[] SHADE = {0.6f, 0.6f, 0.5f, 1f, 0.8f, 0.8f};
    private final BufferedImage image;
    private final Graphics2D canvas;
    private final PoseStack pose = new PoseStack();
    private final List<String> texts = new ArrayList<>();

    public GuiGraphics(BufferedImage image) {
        this.image = image;
        this.canvas = image.createGraphics();
    }

    /**
     * The game's GuiGraphics has no counterpart: this list holds every non-empty string drawn, in
     * drawing order.
     */
    public List<String> texts() { return texts; }
    public PoseStack pose() { return pose; }
    /**
     * Every render type gives the same buffer here, which paints a shaded cube for the pose
     * instead of the model's quads.
     */
    public MultiBufferSource bufferSource() { return type -> this::paintModel; }
    public int guiWidth() { return image.getWidth(); }
    public int guiHeight() { return image.getHeight(); }

    // A block model drawn in a screen is painted as its unit cube seen through the pose: translucent shaded faces, far ones first.
    private void paintModel(String what, Matrix4f m) {
        Vector3f[] corners = new Vector3f[8];
        for (int i = 0; i < 8; i++) corners[i] = m.transformPosition(new Vector3f(i >> 2 & 1, i >> 1 & 1, i & 1));
        int base = what.hashCode() | 0xFF000000;
        List<Integer> order = new ArrayList<>(List.of(0, 1, 2, 3, 4, 5));
        order.sort(Comparator.comparingDouble(f -> { double z = 0; for (int c : FACES[f]) z += corners[c].z; return z; }));
        canvas.setTransform(new AffineTransform());
        for (int f : order) {
            Polygon polygon = new Polygon();
            for (int c : FACES[f]) polygon.addPoint(Math.round(corners[c].x), Math.round(corners[c].y));
            float s = SHADE[f];
            canvas.setColor(new Color((int) ((base >> 16 & 255) * s), (int) ((base >> 8 & 255) * s), (int) ((base & 255) * s), 160));
            canvas.fillPolygon(polygon);
        }
    }

    private Graphics2D posed(int argb) {
        Matrix4f m = pose.last().pose();
        // Only the two-dimensional part of the pose reaches the canvas, so depth and any rotation
        // out of the screen plane are dropped, unlike the game's full matrix transform.
        canvas.setTransform(new AffineTransform(m.m00(), m.m01(), m.m10(), m.m11(), m.m30(), m.m31()));
        canvas.setColor(new Color(argb, true));
        return canvas;
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        posed(color).fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean shadow) { return drawString(font, text.getString(), x, y, color, shadow); }
    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) { return drawString(font, text.text(), x, y, color, shadow); }

    public int drawString(Font font, String text, int x, int y, int color, boolean shadow) {
        if (text.isEmpty()) return x;
        texts.add(text);
        if ((color & 0xFC000000) == 0) color |= 0xFF000000; // as the game: no alpha means opaque
        if (shadow) paint(font, text, x + 1, y + 1, (color & 0xFF000000) | (color & 0xFCFCFC) >> 2);
        paint(font, text, x, y, color);
        return x + font.width(text) + (shadow ? 1 : 0);
    }

    private void paint(Font font, String text, int x, int y, int color) {
        Graphics2D g = posed(color);
        g.setFont(font.awt);
        g.drawString(text, x, y + font.lineHeight - 2);
    }

    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
        drawString(font, text, x - font.width(text) / 2, y, color, true);
    }

    public void drawWordWrap(Font font, Component text, int x, int y, int width, int color) {
        for (FormattedCharSequence line : font.split(text, width)) {
            drawString(font, line, x, y, color, false);
            y += font.lineHeight;
        }
    }

    // Item icons are placeholder squares coloured from the item's id.
    public void renderItem(ItemStack stack, int x, int y) {
        if (stack.isEmpty()) return;
        int color = BuiltInRegistries.ITEM.getKey(stack.getItem()).toString().hashCode() | 0xFF000000;
        fill(x + 1, y + 1, x + 15, y + 15, 0xFF000000);
        fill(x + 2, y + 2, x + 14, y + 14, color);
    }

    public void renderTooltip(Font font, List<FormattedCharSequence> lines, int x, int y) {
        if (lines.isEmpty()) return;
        int w = lines.stream().mapToInt(font::width).max().orElse(0), h = lines.size() * 10 - 2;
        Matrix4f m = pose.last().pose();
        int left = x + 12, top = y - 12;
        if (m.m30() + m.m00() * (left + w + 4) > guiWidth()) left = Math.max(4, x - 16 - w);
        if (m.m31() + m.m11() * (top + h + 4) > guiHeight()) top = Math.max(4, guiHeight() - h - 4);
        top = Math.max(4, top);
        fill(left - 3, top - 4, left + w + 3, top + h + 4, 0xF0100010);
        fill(left - 3, top - 3, left + w + 3, top - 2, 0xFF5000FF);
        fill(left - 3, top + h + 2, left + w + 3, top + h + 3, 0xFF28007F);
        for (int i = 0; i < lines.size(); i++) drawString(font, lines.get(i), left, top + i * 10, 0xFFFFFFFF, true);
    }

    public void renderComponentTooltip(Font font, List<Component> lines, int x, int y) {
        renderTooltip(font, lines.stream().map(c -> new FormattedCharSequence(c.getString())).toList(), x, y);
    }
}
