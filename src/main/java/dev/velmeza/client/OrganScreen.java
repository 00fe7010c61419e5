/*
 * Draws the client menu for all organ block kinds, taking every number from the menu's synced
 * integers through menu.value(i) and picking layout, labels and tooltips by menu.kind. renderBg
 * paints the panel, slot frames and the progress, biofluid and water bars. renderLabels writes the
 * title, facing, state, progress or muscle stats and a reason or cost line. render then adds hover
 * tooltips whose boxes line up with the "?" mark, the state line and the reason text. reasonKey
 * and facing clamp synced indices before building translation keys.
 */
package dev.velmeza.client;

import dev.velmeza.client.guide.TechnologyScreen;
import dev.velmeza.content.OrganBlock;
import dev.velmeza.content.menu.OrganMenu;
import dev.velmeza.metabolism.OrganState;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;

/** Container screen for organ blocks. */
public final class OrganScreen extends AbstractContainerScreen<OrganMenu> {
    /**
     * The fixed 230x230 panel size sets leftPos/topPos in init, and every hard-coded offset below
     * assumes it.
     */
    public OrganScreen(OrganMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        imageWidth = 230; imageHeight = 230;
        titleLabelX = 12; titleLabelY = 10;
        inventoryLabelX = 35; inventoryLabelY = 132;
    }

    @Override
    protected void init() {
        super.init();
        // Opens the guide on a page id built from the kind: four kinds map to custom names, e.g.
        // MUSCLE gives "velmeza:muscle_actuator", while the rest use the lower-cased enum name,
        // e.g. FERMENTER gives "velmeza:fermenter".
        addRenderableWidget(Button.builder(Component.translatable("guide.velmeza.open_short"), b ->
                minecraft.setScreen(new TechnologyScreen(this, "velmeza:" + switch (menu.kind) {
                    case RESERVOIR -> "nutrient_reservoir";
                    case VAT -> "nutrient_vat";
                    case MUSCLE -> "muscle_actuator";
                    case PRESS -> "bone_press";
                    default -> menu.kind.name().toLowerCase(java.util.Locale.ROOT);
                })))
                .bounds(leftPos + 149, topPos + 5, 55, 18).build());
    }

    @Override
    protected void renderBg(GuiGraphics g, float partial, int mouseX, int mouseY) {
        int x = leftPos, y = topPos;
        g.fill(x, y, x + imageWidth, y + imageHeight, 0xFF171917);
        g.fill(x + 2, y + 2, x + imageWidth - 2, y + imageHeight - 2, 0xFF493B2D);
        g.fill(x + 8, y + 31, x + 222, y + 127, 0xFF18221E);
        // Each slot gets a one-pixel light frame (18x18) around a dark 16x16 well, so the frames
        // follow whatever positions the menu gave its slots.
        for (Slot slot : menu.slots) {
            g.fill(x + slot.x - 1, y + slot.y - 1, x + slot.x + 17, y + slot.y + 17, 0xFFB4A27F);
            g.fill(x + slot.x, y + slot.y, x + slot.x + 16, y + slot.y + 16, 0xFF111B1C);
        }
        if (menu.machineSlots > 0) {
            // Progress bar from value(0) out of value(1); the fermenter starts at 70 with width 86
            // and other kinds at 62 with width 104, and the label in renderLabels uses the same x.
            bar(g, x + (menu.kind == OrganBlock.Kind.FERMENTER ? 70 : 62), y + 58,
                    menu.kind == OrganBlock.Kind.FERMENTER ? 86 : 104, menu.value(0), menu.value(1), 0xFFD8C59E);
        }
        // Biofluid bar; drive-powered organs and the stomach show none
        if (menu.kind != OrganBlock.Kind.PRESS && menu.kind != OrganBlock.Kind.CRUSHER && menu.kind != OrganBlock.Kind.HARVESTER && menu.kind != OrganBlock.Kind.STOMACH) {
            bar(g, x + 12, y + 91, 206, menu.value(3), menu.value(4), 0xFF72CF9B);
        }
        // Only the vat has a water bar, and it shares value(4) as its maximum with the biofluid
        // bar.
        if (menu.kind == OrganBlock.Kind.VAT) {
            bar(g, x + 12, y + 113, 206, menu.value(2), menu.value(4), 0xFF66AEE4);
        }
    }

    /**
     * Draws a 6-pixel-high dark track, then fills a share of it; the fill is capped at the full
     * width and is zero when max is not positive.
     */
    private void bar(GuiGraphics g, int x, int y, int width, int value, int max, int color) {
        g.fill(x, y, x + width, y + 6, 0xFF0A1517);
        // Example: width 206, value 50, max 100 gives 103 filled pixels; value 300 with the same
        // max still gives 206.
        int filled = max <= 0 ? 0 : (int) (width * Math.min(1.0, value / (double) max));
        g.fill(x, y, x + filled, y + 6, color);
    }

    @Override
    protected void renderLabels(GuiGraphics g, int mouseX, int mouseY) {
        // Label coordinates are relative to the panel corner, since the container screen
        // translates by leftPos/topPos before calling renderLabels.
        g.drawString(font, menu.kind == OrganBlock.Kind.FERMENTER
                ? Component.translatable("gui.velmeza.fermenter_title") : title, titleLabelX, titleLabelY, 0xFFE8DFC4, false);
        g.drawString(font, "?", 210, 10, 0xFF9CDFB4, false);
        g.drawString(font, facing(), titleLabelX, 21, 0xFFCBDACB, false);
        g.drawString(font, playerInventoryTitle, inventoryLabelX, inventoryLabelY, 0xFFD0D9C6, false);
        OrganState[] states = OrganState.values();
        // value(5) is the state ordinal; anything past the last constant shows the last state.
        String state = states[Math.min(states.length - 1, menu.value(5))].getSerializedName();
        g.drawString(font, Component.translatable("state.velmeza." + state), titleLabelX, 32, 0xFFE8DFC4, false);
        g.drawString(font, "?", 210, 32, 0xFF9CDFB4, false);
        if (menu.machineSlots > 0) {
            // Same x as the progress bar in renderBg, so the text sits above the bar.
            int labelX = menu.kind == OrganBlock.Kind.FERMENTER ? 70 : 62;
            g.drawString(font, Component.translatable("gui.velmeza.progress",
                    menu.value(0), menu.value(1)), labelX, 47, 0xFFCBDACB, false);
        } else if (menu.kind == OrganBlock.Kind.MUSCLE) {
            g.drawString(font, Component.translatable("gui.velmeza.atp", menu.value(7)),
                    titleLabelX, 55, 0xFFD8C59E, false);
        }
        if (menu.kind == OrganBlock.Kind.MUSCLE) {
            // value(8) picks a Strain constant, capped at index 2, and its lower-cased name
            // completes the translation key.
            g.drawString(font, Component.translatable("strain.velmeza." + OrganBlock.Strain.values()[Math.min(2, menu.value(8))].name().toLowerCase(java.util.Locale.ROOT)), titleLabelX, 44, 0xFFE8DFC4, false);
            g.drawString(font, Component.translatable("gui.velmeza.strain_stats", menu.value(9), menu.value(10)), titleLabelX, 67, 0xFFD8C59E, false);
        }
        // Stomach shows a digestion label, the three drive-powered kinds a drive label, and every
        // other kind the biofluid amount out of its maximum.
        g.drawString(font, menu.kind == OrganBlock.Kind.STOMACH ? Component.translatable("gui.velmeza.digestion") : menu.kind == OrganBlock.Kind.PRESS || menu.kind == OrganBlock.Kind.CRUSHER || menu.kind == OrganBlock.Kind.HARVESTER
                ? Component.translatable("gui.velmeza.drive") : Component.translatable("gui.velmeza.biofluid",
                menu.value(3), menu.value(4)), titleLabelX, 80, 0xFF9CDFB4, false);
        if (menu.kind == OrganBlock.Kind.VAT) {
            g.drawString(font, Component.translatable("gui.velmeza.water",
                    menu.value(2), menu.value(4)), titleLabelX, 102, 0xFF9EC9EB, false);
        } else {
            MutableComponent reason = Component.translatable("reason.velmeza." + reasonKey());
            // Cultivator and fermenter show a cost line at 102 and push the reason down to 115;
            // the harvester gets a single line at 92 cut to 204 pixels, and other kinds wrap the
            // reason from 102.
            if (menu.kind != OrganBlock.Kind.CULTIVATOR && menu.kind != OrganBlock.Kind.FERMENTER) {
                if (menu.kind == OrganBlock.Kind.HARVESTER) {
                    g.drawString(font, font.plainSubstrByWidth(reason.getString(), 204), titleLabelX, 92, 0xFFCBDACB, false);
                } else {
                    g.drawWordWrap(font, reason, titleLabelX, 102, 204, 0xFFCBDACB);
                }
            } else {
                g.drawString(font, Component.translatable(menu.kind == OrganBlock.Kind.FERMENTER
                        ? "gui.velmeza.fermentation_cost" : "gui.velmeza.cultivation_cost",
                        menu.value(11), menu.value(12)), titleLabelX, 102, 0xFFD8C59E, false);
                g.drawWordWrap(font, reason, titleLabelX, 115, 204, 0xFFCBDACB);
            }
        }
    }

    /**
     * Vanilla item tooltips are drawn first, then any custom tooltip whose hover box matches an
     * area painted in renderLabels.
     */
    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partial) {
        super.render(g, mouseX, mouseY, partial);
        renderTooltip(g, mouseX, mouseY);
        // Hover box around the "?" drawn at (210, 10) in renderLabels.
        if (mouseX >= leftPos + 204 && mouseX <= leftPos + 222 && mouseY >= topPos + 7 && mouseY < topPos + 20) {
            java.util.List<Component> help = new java.util.ArrayList<>();
            help.add(Component.translatable("gui.velmeza.help"));
            help.add(facing());
            help.add(Component.translatable("help.velmeza." + menu.kind.name().toLowerCase(java.util.Locale.ROOT)));
            if (menu.kind == OrganBlock.Kind.PRESS || menu.kind == OrganBlock.Kind.CRUSHER
                    || menu.kind == OrganBlock.Kind.HARVESTER) {
                help.add(Component.translatable("help.velmeza.drive"));
            }
            // Port help is added only for kinds with machine slots, except the fermenter; the
            // harvester, vat and others each get their own key.
            if (menu.machineSlots > 0 && menu.kind != OrganBlock.Kind.FERMENTER) {
                help.add(Component.translatable(menu.kind == OrganBlock.Kind.HARVESTER ? "help.velmeza.harvest_output"
                        : menu.kind == OrganBlock.Kind.VAT ? "help.velmeza.vat_ports" : "help.velmeza.item_ports"));
            }
            help.add(Component.translatable(menu.kind == OrganBlock.Kind.HARVESTER ? "help.velmeza.harvest_menu"
                    : menu.machineSlots == 0 ? "help.velmeza.storage_menu" : "help.velmeza.menu"));
            wrappedTooltip(g, help, mouseX, mouseY);
        }
        // Hover band covering the state line at y 32.
        if (mouseX >= leftPos + 8 && mouseX <= leftPos + 222 && mouseY >= topPos + 28 && mouseY < topPos + 46) {
            wrappedTooltip(g, java.util.List.of(Component.translatable("reason.velmeza." + reasonKey()),
                    Component.translatable("hint.velmeza." + reasonKey())), mouseX, mouseY);
        }
        // The band's top matches where the reason text was drawn for this kind (91, 115 or 102);
        // the vat is skipped because it shows water there instead of a reason.
        if (menu.kind != OrganBlock.Kind.VAT && mouseX >= leftPos + 12 && mouseX <= leftPos + 218
                && mouseY >= topPos + (menu.kind == OrganBlock.Kind.HARVESTER ? 91
                : menu.kind == OrganBlock.Kind.CULTIVATOR || menu.kind == OrganBlock.Kind.FERMENTER ? 115 : 102)
                && mouseY < topPos + (menu.kind == OrganBlock.Kind.HARVESTER ? 102 : 127)) {
            wrappedTooltip(g, java.util.List.of(Component.translatable("reason.velmeza." + reasonKey()),
                    Component.translatable("hint.velmeza." + reasonKey())), mouseX, mouseY);
        }
    }

    /**
     * Clamps value(6) into REASONS on both ends, so an out-of-range sync still yields a valid key.
     */
    private String reasonKey() {
        return OrganMenu.REASONS.get(Math.max(0, Math.min(OrganMenu.REASONS.size() - 1, menu.value(6))));
    }

    private Component facing() {
        Direction[] directions = Direction.values();
        // value(13) is taken as a Direction ordinal, clamped to the array bounds.
        Direction direction = directions[Math.max(0, Math.min(directions.length - 1, menu.value(13)))];
        return Component.translatable("gui.velmeza.facing",
                Component.translatable("direction.velmeza." + direction.getSerializedName()));
    }

    private void wrappedTooltip(GuiGraphics g, java.util.List<Component> text, int mouseX, int mouseY) {
        java.util.ArrayList<net.minecraft.util.FormattedCharSequence> lines = new java.util.ArrayList<>();
        // Splits each line to at most 220 pixels, or less on narrow screens; a screen 200 wide
        // gives 176.
        for (Component line : text) lines.addAll(font.split(line, Math.min(220, width - 24)));
        g.renderTooltip(font, lines, mouseX, mouseY);
    }
}
