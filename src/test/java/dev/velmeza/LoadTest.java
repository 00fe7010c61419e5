/*
 * Loads the mod and checks what registration produced: bound holders, the organ block entity's
 * valid blocks, two block capabilities, and the client renderers and screens. It also checks the
 * creative tab.
 */
package dev.velmeza;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.velmeza.registration.Content;

import java.lang.reflect.Field;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import org.junit.jupiter.api.Test;
import standin.ClientHost;
import standin.Loader;

/** J1: the mod loads through the stand-in loader and the real event bus. */
class LoadTest {
    @Test
    void everyHolderIsBoundAndRegistered() throws Exception {
        Loader.load();
        // Only public fields are scanned, and values that are not DeferredHolders are skipped.
        for (Field field : Content.class.getFields())
            if (field.get(null) instanceof DeferredHolder<?, ?> holder) assertTrue(holder.isBound(), holder.getId() + " not bound");
        // The organ block entity type must accept exactly 14 blocks.
        assertEquals(14, Content.ORGAN.get().getValidBlocks().size());
        assertTrue(RegisterCapabilitiesEvent.isRegistered(Capabilities.ItemHandler.BLOCK, Content.STORAGE_PART.get()));
        assertTrue(RegisterCapabilitiesEvent.isRegistered(Capabilities.FluidHandler.BLOCK, Content.CARDIAC_PART.get()));
        assertEquals(3, ClientHost.RENDERERS.size());
        assertEquals(2, ClientHost.SCREENS.size());
    }

    @Test
    void creativeTabListsEveryItemButTheFermenterFrame() {
        String tab = Play.start().run("tab");
        // The tab must hold the ids in registration order, joined by single spaces, so reordering
        // the registrations would fail this check.
        List<String> expected = Content.ITEMS.getEntries().stream().map(h -> h.getId().toString())
                .filter(id -> !id.equals("velmeza:fermenter_frame")).toList();
        assertTrue(tab.contains(String.join(" ", expected)), tab);
        assertTrue(!tab.contains("velmeza:fermenter_frame"));
        // The fermenter frame is left out of the tab but is still a registered item.
        assertTrue(BuiltInRegistries.ITEM.containsKey(Content.FERMENTER_FRAME.getId()));
    }
}
