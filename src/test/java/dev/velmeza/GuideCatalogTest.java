/*
 * Loads the guide catalog once and checks it against the language keys, the item registry and the
 * structure definitions. For each stage's nodes it checks the first recipe, the diagram and the
 * step notes. It then compares the cardiac and fermenter scenes with CardiacStructure and
 * FermenterStructure cell by cell, and checks the layers of the storage box.
 */
package dev.velmeza;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.velmeza.client.guide.GuideCatalog;
import dev.velmeza.content.CardiacStructure;
import dev.velmeza.content.FermenterStructure;
import dev.velmeza.registration.Content;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import org.junit.jupiter.api.Test;
import standin.Language;
import standin.Loader;

/** Issue 3: the guide's catalog holds what TechnologyScreen relies on. */
class GuideCatalogTest {
    /**
     * Loaded once for both tests. Each test calls Loader.load before looking up registries or
     * language keys.
     */
    private static final GuideCatalog CATALOG = GuideCatalog.load();

    /**
     * Turns a diagram into sorted "x,y,z item" strings, so the comparison ignores placement order
     * and collapses duplicates.
     */
    private static Set<String> scene(String id) {
        Set<String> cells = new TreeSet<>();
        for (GuideCatalog.Placement p : CATALOG.diagrams().get(id).blocks()) cells.add(p.x() + "," + p.y() + "," + p.z() + " " + p.item());
        return cells;
    }

    @Test
    void everyNodeResolvesAndEveryFocusedOrganIsANode() {
        Loader.load();
        List<String> items = new ArrayList<>();
        for (GuideCatalog.Stage stage : CATALOG.stages()) {
            assertTrue(Language.has("guide.velmeza." + stage.id()), stage.id());
            for (GuideCatalog.Node node : stage.nodes()) {
                items.add(node.item());
                // Only each node's first recipe is checked. Its output must be the node's own item
                // and a registered item id.
                GuideCatalog.Recipe recipe = CATALOG.recipes().get(node.recipes().getFirst());
                assertEquals(node.item(), recipe.output(), node.item());
                assertTrue(BuiltInRegistries.ITEM.containsKey(ResourceLocation.parse(recipe.output())));
                // An empty organ name means the recipe needs no organ name key.
                if (!recipe.organ().isEmpty()) assertTrue(Language.has("guide.velmeza.organ." + recipe.organ()), recipe.organ());
                GuideCatalog.Diagram diagram = CATALOG.diagrams().get(node.diagram());
                assertTrue(Language.has("guide.velmeza.diagram." + diagram.id()), diagram.id());
                // Notes are required only for structure scenes, one per step from 0 through
                // lastStep inclusive.
                for (int step = 0; diagram.structureScene() && step <= diagram.lastStep(); step++)
                    assertTrue(Language.has("guide.velmeza.note." + diagram.id() + "." + step), diagram.id() + " step " + step);
            }
        }
        for (String focused : List.of("nutrient_reservoir", "nutrient_vat", "muscle_actuator", "bone_press", "heart", "stomach",
                "cultivator", "crusher", "harvester", "cardiac_heart", "fermenter", "storage_organ"))
            assertTrue(items.contains("velmeza:" + focused), focused);
        // Every registered item except the fermenter frame and the biofluid bucket must be the
        // item of some node.
        Content.ITEMS.getEntries().stream().map(h -> h.getId().toString())
                .filter(id -> !id.equals("velmeza:fermenter_frame") && !id.equals("velmeza:biofluid_bucket"))
                .forEach(id -> assertTrue(items.contains(id), id + " has no node"));
    }

    @Test
    void structureScenesFollowTheStructureRules() {
        Loader.load();
        Set<String> cardiac = new TreeSet<>(Set.of("0,0,0 velmeza:cardiac_heart"));
        // Cells with a null role are left out. The rest are named cardiac_ plus their role in
        // lower case, next to the core at the origin.
        for (CardiacStructure.Cell cell : CardiacStructure.CELLS)
            if (cell.role() != null) cardiac.add(cell.x() + "," + cell.y() + "," + cell.z() + " velmeza:cardiac_" + cell.role().name().toLowerCase());
        assertEquals(cardiac, scene("cardiac"));
        Set<String> fermenter = new TreeSet<>(Set.of("0,0,0 velmeza:fermenter"));
        // Each block id comes from the state stateFor gives that cell when the structure faces
        // north.
        for (FermenterStructure.Cell cell : FermenterStructure.CELLS)
            if (cell.role() != null) fermenter.add(cell.x() + "," + cell.y() + "," + cell.z() + " "
                    + BuiltInRegistries.BLOCK.getKey(FermenterStructure.stateFor(cell, net.minecraft.core.Direction.NORTH).getBlock()));
        assertEquals(fermenter, scene("fermenter"));
        int frames = 0, shells = 0, cores = 0;
        List<GuideCatalog.Placement> box = CATALOG.diagrams().get("storage").blocks();
        // The centre is one past the minimum on each axis, which assumes the box is three wide;
        // the size check below asks for exactly 27 placements.
        int x = box.stream().mapToInt(GuideCatalog.Placement::x).min().orElseThrow() + 1, y = box.stream().mapToInt(GuideCatalog.Placement::y).min().orElseThrow() + 1,
                z = box.stream().mapToInt(GuideCatalog.Placement::z).min().orElseThrow() + 1;
        assertEquals(27, box.size());
        for (GuideCatalog.Placement p : box) {
            // Counts how many axes the placement sits on the outer layer: 3 for a corner, 2 for an
            // edge middle, 1 for a face centre, 0 for the centre. The core is counted first,
            // wherever it sits.
            int extremes = (Math.abs(p.x() - x) == 1 ? 1 : 0) + (Math.abs(p.y() - y) == 1 ? 1 : 0) + (Math.abs(p.z() - z) == 1 ? 1 : 0);
            if (p.item().equals("velmeza:storage_organ")) cores++;
            else if (extremes >= 2) { frames++; assertTrue(p.item().endsWith("_frame"), p.toString()); }
            else if (extremes == 1) { shells++; assertTrue(p.item().startsWith("velmeza:storage_") && !p.item().endsWith("vesicle"), p.toString()); }
            else assertEquals("velmeza:storage_vesicle", p.item());
        }
        // Eight corners plus twelve edge middles make 20 frames. The six face centres less the
        // core make 5 shells. There is one core.
        assertEquals(List.of(20, 5, 1), List.of(frames, shells, cores));
    }
}
