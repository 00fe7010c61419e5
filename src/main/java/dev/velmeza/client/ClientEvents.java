/*
 * Client-only subscriber on the mod event bus that connects the mod's content to its client
 * pieces. It registers block entity renderers, the standalone baked models those renderers load by
 * name, menu screen factories, and the biofluid's textures.
 */
package dev.velmeza.client;

import dev.velmeza.VelmeZa;
import dev.velmeza.content.menu.OrganMenu;
import dev.velmeza.content.menu.StorageMenu;
import dev.velmeza.registration.Content;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.extensions.common.IClientFluidTypeExtensions;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;

@EventBusSubscriber(modid = VelmeZa.ID, bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class ClientEvents {
    @SubscribeEvent
    public static void renderers(EntityRenderersEvent.RegisterRenderers event) {
        // Each factory call creates a new renderer, and Motion state lives in that renderer
        // instance.
        event.registerBlockEntityRenderer(Content.CARDIAC_PART.get(), c -> new CardiacVisual());
        event.registerBlockEntityRenderer(Content.FERMENTER_PART.get(), c -> new FermenterVisual());
        event.registerBlockEntityRenderer(Content.MUSCLE_CONVEYOR_ENTITY.get(), c -> new MuscleConveyorVisual());
    }

    @SubscribeEvent
    public static void additionalModels(ModelEvent.RegisterAdditional event) {
        // Without this registration, getModel in CardiacVisual.baked would not find these
        // standalone models.
        for (String name : CardiacVisual.MODELS) event.register(CardiacVisual.model(name));
        event.register(CardiacVisual.model(MuscleConveyorVisual.BUNDLE));
        // Each fermenter part registers its base model plus _layer_0 through _layer_2. This is 8
        // parts times 4, or 32 models, matching the names FermenterVisual.part builds.
        for (String name : FermenterVisual.PARTS) {
            event.register(CardiacVisual.model(name));
            for (int layer = 0; layer < 3; layer++) event.register(CardiacVisual.model(name + "_layer_" + layer));
        }
    }

    @SubscribeEvent
    public static void screens(RegisterMenuScreensEvent event) {
        // The typed lambdas pick the screen class built for each menu type.
        event.register(Content.ORGAN_MENU.get(), (OrganMenu menu, Inventory inventory,
            Component title) -> new OrganScreen(menu, inventory, title));
        event.register(Content.STORAGE_MENU.get(), (StorageMenu menu, Inventory inventory,
            Component title) -> new StorageScreen(menu, inventory, title));
    }

    @SubscribeEvent
    public static void fluids(RegisterClientExtensionsEvent event) {
        event.registerFluidType(new IClientFluidTypeExtensions() {
            @Override public ResourceLocation getStillTexture() {
                return ResourceLocation.fromNamespaceAndPath(VelmeZa.ID, "block/biofluid");
            }
            // Flowing biofluid reuses the still texture, so both look the same.
            @Override public ResourceLocation getFlowingTexture() { return getStillTexture(); }
        }, Content.BIOFLUID_TYPE.get());
    }
}
