/*
 * Appends help lines to item tooltips on the client whenever a tooltip is built. The hovered stack
 * is tested against a series of independent checks, each adding translation-key lines. The checks
 * are not exclusive, so a stack that matches several gets every matching line, in the order the
 * checks appear. Organ help keys are built from the organ's kind, and stored-cell contents are
 * read from a data component on the stack.
 */
package dev.velmeza.client;

import dev.velmeza.content.OrganBlock;
import dev.velmeza.content.PeristalticBlock;
import dev.velmeza.content.StorageInventory;
import dev.velmeza.content.StoragePartBlock;
import dev.velmeza.registration.Content;

import java.util.Locale;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

/** Adds short, contextual help lines to item tooltips. */
@EventBusSubscriber(modid = "velmeza", value = Dist.CLIENT)
public final class GeneticTooltips {
    @SubscribeEvent
    public static void tooltip(ItemTooltipEvent event) {
        // The stack is only read here; every check below adds lines and none modifies the item.
        ItemStack stack = event.getItemStack();
        // Any block item whose block is an OrganBlock or a subclass matches, so each organ kind
        // gets a generic menu hint after its own help line.
        if (stack.getItem() instanceof BlockItem item && item.getBlock() instanceof OrganBlock organ) {
            // The kind's enum name is lowercased with Locale.ROOT so the key does not depend on
            // the player's locale; a constant FOO_BAR gives help.velmeza.foo_bar.
            event.getToolTip().add(Component.translatable("help.velmeza." + organ.kind.name().toLowerCase(Locale.ROOT)));
            event.getToolTip().add(Component.translatable("tooltip.velmeza.organ_menu"));
        }
        if (stack.getItem() instanceof BlockItem item && item.getBlock() instanceof PeristalticBlock) {
            event.getToolTip().add(Component.translatable("tooltip.velmeza.transport_ports"));
            event.getToolTip().add(Component.translatable("tooltip.velmeza.transport_buffer"));
        }
        if (stack.is(Content.MUSCLE_CONVEYOR.get().asItem())) {
            event.getToolTip().add(Component.translatable("tooltip.velmeza.conveyor_drive"));
            event.getToolTip().add(Component.translatable("tooltip.velmeza.conveyor_ports"));
        }
        // The component is absent on stacks with no stored cells, so get returns null and no line
        // is added.
        StorageInventory.Stored storage = stack.get(Content.STORED_CELLS.get());
        if (storage != null) {
            // The item total and the number of cell entries become the two translation arguments,
            // in that order.
            event.getToolTip().add(Component.translatable("tooltip.velmeza.storage_contents", storage.items(), storage.cells().size()));
        }
        if (stack.getItem() instanceof BlockItem item && item.getBlock() instanceof StoragePartBlock) {
            event.getToolTip().add(Component.translatable("tooltip.velmeza.storage_part"));
        }
        if (stack.is(Content.WATER_INTAKE.get().asItem())) {
            event.getToolTip().add(Component.translatable("tooltip.velmeza.water_intake"));
        }
        if (stack.is(Content.NEURAL_SENSOR.get().asItem())) {
            event.getToolTip().add(Component.translatable("tooltip.velmeza.neural_sensor"));
        }
        if (stack.is(Content.NEURAL_RELAY.get().asItem())) {
            event.getToolTip().add(Component.translatable("tooltip.velmeza.neural_relay"));
        }
        if (stack.is(Content.HARVESTER.get().asItem())) {
            event.getToolTip().add(Component.translatable("tooltip.velmeza.harvester_crops"));
            event.getToolTip().add(Component.translatable("tooltip.velmeza.harvester_seeds"));
        }
        if (stack.is(Content.BIOMASS.get())) {
            event.getToolTip().add(Component.translatable("tooltip.velmeza.grow_muscle"));
        }
        if (stack.is(Content.DENSE.get())) {
            event.getToolTip().add(Component.translatable("tooltip.velmeza.grow_tendon"));
        }
        if (stack.is(Content.TISSUE.get())) {
            event.getToolTip().add(Component.translatable("tooltip.velmeza.grow_nerve"));
        }
        if (stack.is(Content.NERVE_TISSUE.get())) {
            event.getToolTip().add(Component.translatable("tooltip.velmeza.nerve_tissue"));
        }
        // Muscle blocks and their samples share the same trait line.
        boolean fast = stack.is(Content.FAST_MUSCLE.get().asItem()) || stack.is(Content.FAST_SAMPLE.get());
        // Both the placed muscle block and its sample item count toward each trait.
        boolean efficient = stack.is(Content.EFFICIENT_MUSCLE.get().asItem()) || stack.is(Content.EFFICIENT_SAMPLE.get());
        if (fast || efficient) {
            // If a stack ever matched both traits, only the fast line would be shown.
            event.getToolTip().add(Component.translatable("tooltip.velmeza." + (fast ? "fast" : "efficient")));
        }
        // Samples receive this cultivation line after the trait line added above; muscle blocks do
        // not.
        if (stack.is(Content.FAST_SAMPLE.get()) || stack.is(Content.EFFICIENT_SAMPLE.get())) {
            event.getToolTip().add(Component.translatable("tooltip.velmeza.cultivation"));
        }
        // Filter and junction items get several lines, added in a fixed order that sets their
        // order in the tooltip.
        if (stack.is(Content.FILTER_DUCT.get().asItem())) {
            event.getToolTip().add(Component.translatable("tooltip.velmeza.filter"));
            event.getToolTip().add(Component.translatable("tooltip.velmeza.filter_clear"));
            event.getToolTip().add(Component.translatable("tooltip.velmeza.filter_source"));
        }
        if (stack.is(Content.PERISTALTIC_JUNCTION.get().asItem())) {
            event.getToolTip().add(Component.translatable("tooltip.velmeza.priority"));
            event.getToolTip().add(Component.translatable("tooltip.velmeza.alternate"));
            event.getToolTip().add(Component.translatable("tooltip.velmeza.side"));
        }
    }
}
