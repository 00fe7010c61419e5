// Stand-in host: loads the mod once per JVM the way NeoForge does.
package standin;

import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import net.neoforged.neoforge.registries.RegisterEvent;

public final class Loader {
    public static final String MOD_ID = "velmeza";
    /** Every supplier finds what it gets already bound in this order. */
    private static final List<Registry<?>> ORDER = List.of(NeoForgeRegistries.FLUID_TYPES, BuiltInRegistries.FLUID,
            BuiltInRegistries.BLOCK, BuiltInRegistries.ITEM, BuiltInRegistries.BLOCK_ENTITY_TYPE, BuiltInRegistries.MENU,
            BuiltInRegistries.RECIPE_TYPE, BuiltInRegistries.RECIPE_SERIALIZER, BuiltInRegistries.DATA_COMPONENT_TYPE,
            BuiltInRegistries.CREATIVE_MODE_TAB);
    private static ModContainer container;
    private static IEventBus modBus;

    public static ModContainer container() { load(); return container; }

    public static synchronized void load() {
        if (container != null) return;
        Language.load();
        List.of(Blocks.AIR, Items.AIR, Fluids.WATER);
        modBus = BusBuilder.builder().build();
        ModContainer mod = new ModContainer();
        List<Class<?>> classes = new ArrayList<>();
        for (String file : Classpath.files("dev").keySet()) {
            if (!file.endsWith(".class")) continue;
            try {
                classes.add(Class.forName(("dev/" + file).replace('/', '.').replace(".class", ""), false, Loader.class.getClassLoader()));
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        try {
            for (Class<?> type : classes) {
                Mod entry = type.getAnnotation(Mod.class);
                // Only a public constructor taking exactly an IEventBus and a ModContainer is
                // looked up, while NeoForge also accepts other parameter lists, such as none or
                // one with a Dist.
                if (entry != null && entry.value().equals(MOD_ID)) type.getConstructor(IEventBus.class, ModContainer.class).newInstance(modBus, mod);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Mod construction failed", e);
        }
        for (Class<?> type : classes) {
            EventBusSubscriber subscriber = type.getAnnotation(EventBusSubscriber.class);
            // The Dist of the subscriber annotation is ignored, so client-only subscribers are
            // registered too, and the client registration events below are posted on every run,
            // unlike NeoForge, which skips them on a dedicated server.
            if (subscriber == null || !subscriber.modid().equals(MOD_ID) || Modifier.isAbstract(type.getModifiers()) && !type.isInterface()) continue;
            (subscriber.bus() == EventBusSubscriber.Bus.MOD ? modBus : NeoForge.EVENT_BUS).register(type);
        }
        // A RegisterEvent is posted only for the registries in ORDER, once each and in that order,
        // whereas NeoForge posts one for every registry.
        for (Registry<?> registry : ORDER) modBus.post(new RegisterEvent(registry));
        modBus.post(new RegisterCapabilitiesEvent());
        modBus.post(new EntityRenderersEvent.RegisterRenderers());
        modBus.post(new ModelEvent.RegisterAdditional());
        modBus.post(new RegisterMenuScreensEvent());
        modBus.post(new RegisterClientExtensionsEvent());
        RecipeManager.INSTANCE.load();
        container = mod;
    }

    private Loader() {}
}
