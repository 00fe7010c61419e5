// Stand-in for Minecraft 1.21.1: Screen, with its widgets, mouse and keys.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public abstract class Screen {
    protected final Component title;
    protected Minecraft minecraft;
    protected Font font;
    public int width, height;
    private final List<Button> renderables = new ArrayList<>();

    protected Screen(Component title) { this.title = title; }

    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        renderables.clear();
        init();
    }

    protected void init() {}

    protected <T extends Button> T addRenderableWidget(T widget) {
        renderables.add(widget);
        return widget;
    }

    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        for (Button widget : renderables) widget.render(g, mouseX, mouseY, partialTick);
    }

    public boolean mouseClicked(double x, double y, int button) {
        for (Button widget : List.copyOf(renderables)) if (widget.mouseClicked(x, y, button)) return true;
        return false;
    }

    public boolean mouseScrolled(double x, double y, double horizontal, double vertical) { return false; }

    public boolean keyPressed(int key, int scanCode, int modifiers) {
        // Only Escape is handled, with no shouldCloseOnEsc check and no focus moves by Tab or
        // arrows as in the game.
        if (key != 256) return false; // GLFW_KEY_ESCAPE
        onClose();
        return true;
    }

    public void onClose() { minecraft.setScreen(null); }

    public boolean isPauseScreen() { return true; }
}
