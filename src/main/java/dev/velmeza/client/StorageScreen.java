/*
 * Draws the paged storage organ menu, whose first StorageMenu.PAGE slots form a grid over a larger
 * store that the server pages through. Page buttons send button ids to the server through the game
 * mode, and the page index and page count come back as synced values. renderBg dims grid slots
 * past the visible cell count, renderLabels prints status, size and page text and draws compact
 * counts from menu.count over the items, and renderTooltip adds the exact count. reasonKey clamps
 * the synced reason index before building keys.
 */
package dev.velmeza.client;

import dev.velmeza.client.guide.TechnologyScreen;
import dev.velmeza.content.menu.StorageMenu;
import dev.velmeza.metabolism.OrganState;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;

/** Paged inventory screen for storage organs. */
public final class StorageScreen extends AbstractContainerScreen<StorageMenu> {
    public StorageScreen(StorageMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        // Panel is 258 high, 28 more than the organ screen, to fit the page row at 152 and the
        // inventory label at 165.
        imageWidth = 230; imageHeight = 258;
        titleLabelX = 12; titleLabelY = 10; inventoryLabelX = 35; inventoryLabelY = 165;
    }

    @Override
    protected void init() {
        super.init();
        // The "<" and ">" buttons send ids 0 and 1, and the menu's button handler on the server
        // decides what they do.
        addRenderableWidget(Button.builder(Component.literal("<"), b -> page(0))
                .bounds(leftPos + 12, topPos + 152, 18, 12).build());
        addRenderableWidget(Button.builder(Component.literal(">"), b -> page(1))
                .bounds(leftPos + 200, topPos + 152, 18, 12).build());
        addRenderableWidget(Button.builder(Component.translatable("guide.velmeza.open_short"),
                b -> minecraft.setScreen(new TechnologyScreen(this, "velmeza:storage_organ")))
                .bounds(leftPos + 149, topPos + 5, 55, 18).build());
    }

    /**
     * handleInventoryButtonClick sends the click to the server as well as applying it to the local
     * menu.
     */
    private void page(int button) { minecraft.gameMode.handleInventoryButtonClick(menu.containerId, button); }

    @Override
    protected void renderBg(GuiGraphics g, float t, int mx, int my) {
        int x = leftPos, y = topPos;
        g.fill(x, y, x + imageWidth, y + imageHeight, 0xFF171917);
        g.fill(x + 2, y + 2, x + imageWidth - 2, y + imageHeight - 2, 0xFF493B2D);
        g.fill(x + 8, y + 40, x + 222, y + 166, 0xFF18221E);
        // value(2) is the number of usable cells and value(5) the zero-based page.
        int visible = menu.value(2), page = menu.value(5);
        for (int i = 0; i < menu.slots.size(); i++) {
            Slot slot = menu.slots.get(i);
            boolean gridSlot = i < StorageMenu.PAGE;
            // A grid cell is dimmed once its absolute index passes the usable count; e.g. with
            // visible equal to PAGE + 3, on page 1 only the first three grid cells stay bright.
            boolean disabled = gridSlot && page * StorageMenu.PAGE + i >= visible;
            g.fill(x + slot.x - 1, y + slot.y - 1, x + slot.x + 17, y + slot.y + 17,
                    disabled ? 0xFF5A4C3A : 0xFFB4A27F);
            g.fill(x + slot.x, y + slot.y, x + slot.x + 16, y + slot.y + 16,
                    disabled ? 0xFF221A17 : 0xFF111B1C);
        }
    }

    /**
     * Keeps counts short enough to fit a slot: 999 stays "999", 1500 becomes "1.5k", 12345 becomes
     * "12k", and 9999 rounds to "10.0k".
     */
    private static String compact(int count) {
        return count < 1_000 ? Integer.toString(count)
                : count < 10_000 ? String.format(Locale.ROOT, "%.1fk", count / 1000f)
                : (count / 1000) + "k";
    }

    @Override
    protected void renderLabels(GuiGraphics g, int mx, int my) {
        g.drawString(font, title, titleLabelX, titleLabelY, 0xFFE8DFC4, false);
        g.drawString(font, "?", 210, 10, 0xFF9CDFB4, false);
        OrganState[] states = OrganState.values();
        // State ordinal from value(0); values beyond the last constant show the last state.
        String state = states[Math.min(states.length - 1, menu.value(0))].getSerializedName();
        g.drawString(font, Component.translatable("state.velmeza." + state).append(": ")
                .append(Component.translatable("reason.velmeza." + reasonKey())), titleLabelX, 22, 0xFFE8DFC4, false);
        g.drawString(font, Component.translatable("gui.velmeza.storage_size",
                menu.value(9), menu.value(10), menu.value(11), menu.value(3), menu.value(2), menu.value(4)),
                titleLabelX, 32, 0xFFCBDACB, false);
        // Page shown one-based, with a count of at least 1 so an empty store reads as one page.
        g.drawCenteredString(font, Component.translatable("gui.velmeza.storage_page",
                menu.value(5) + 1, Math.max(1, menu.value(6))), 115, 154, 0xFFD8C59E);
        g.drawString(font, playerInventoryTitle, inventoryLabelX, inventoryLabelY, 0xFFD0D9C6, false);
        g.pose().pushPose();
        // Lifting to z 300 makes the counts draw over the item icons.
        g.pose().translate(0, 0, 300);
        for (int i = 0; i < StorageMenu.PAGE; i++) {
            Slot slot = menu.slots.get(i);
            // The count comes from menu.count rather than the slot stack, and it is shown only
            // when above 1.
            int count = menu.count(i);
            if (slot.hasItem() && count > 1) {
                String text = compact(count);
                g.pose().pushPose();
                // Text is right-aligned at the slot's right edge at 0.75 scale, by drawing at
                // minus its width after scaling.
                g.pose().translate(slot.x + 17, slot.y + 12, 0);
                g.pose().scale(0.75f, 0.75f, 1f);
                g.drawString(font, text, -font.width(text), 0, 0xFFFFFFFF, true);
                g.pose().popPose();
            }
        }
        g.pose().popPose();
    }

    @Override
    public void render(GuiGraphics g, int mx, int my, float t) {
        super.render(g, mx, my, t);
        renderTooltip(g, mx, my);
        if (mx >= leftPos + 204 && mx <= leftPos + 222 && my >= topPos + 7 && my < topPos + 20) wrapped(g,
                List.of(Component.translatable("gui.velmeza.help"),
                        Component.translatable("help.velmeza.storage"),
                        Component.translatable("help.velmeza.storage_menu_cells"),
                        Component.translatable("gui.velmeza.storage_upkeep",
                                menu.value(12), menu.value(7), menu.value(8))), mx, my);
        if (mx >= leftPos + 8 && mx <= leftPos + 222 && my >= topPos + 20 && my < topPos + 31) wrapped(g,
                List.of(Component.translatable("reason.velmeza." + reasonKey()),
                        Component.translatable("hint.velmeza." + reasonKey())), mx, my);
    }

    @Override
    protected void renderTooltip(GuiGraphics g, int x, int y) {
        // Only grid slots holding an item get the exact count line, and only while nothing is
        // carried; other slots fall through to the default tooltip.
        if (hoveredSlot != null && hoveredSlot.index < StorageMenu.PAGE && hoveredSlot.hasItem() && menu.getCarried().isEmpty()) {
            List<Component> lines = new ArrayList<>(getTooltipFromContainerItem(hoveredSlot.getItem()));
            lines.add(Component.translatable("gui.velmeza.storage_count", menu.count(hoveredSlot.index)));
            g.renderComponentTooltip(font, lines, x, y);
            return;
        }
        super.renderTooltip(g, x, y);
    }

    private String reasonKey() {
        // value(1) is the reason index, clamped into REASONS on both ends.
        return StorageMenu.REASONS.get(Math.max(0, Math.min(StorageMenu.REASONS.size() - 1, menu.value(1))));
    }

    private void wrapped(GuiGraphics g, List<Component> text, int mx, int my) {
        ArrayList<FormattedCharSequence> lines = new ArrayList<>();
        // Splits each line to at most 220 pixels, or the screen width minus 24 if that is smaller.
        for (Component line : text) lines.addAll(font.split(line, Math.min(220, width - 24)));
        g.renderTooltip(font, lines, mx, my);
    }
}
