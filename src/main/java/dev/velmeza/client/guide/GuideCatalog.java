/*
 * Builds the guide's content from one classpath JSON: diagrams keyed by id first, then stages
 * whose nodes name an item, a diagram id and recipe ids. Each recipe id that a node mentions is
 * read from its own data JSON and flattened into a Recipe; crafting recipes get a nine-cell input
 * list. A missing resource throws IllegalStateException and an I/O failure throws
 * UncheckedIOException. A missing required field fails inside Gson, because JsonObject.get returns
 * null. Every list and map in the result is an unmodifiable copy.
 */
package dev.velmeza.client.guide;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The technology guide's content: stages of nodes, build diagrams and flattened recipes, read from the classpath. */
public record GuideCatalog(List<Stage> stages, Map<String, Diagram> diagrams, Map<String, Recipe> recipes) {
    public record Stage(String id, List<Node> nodes) {}
    public record Node(String item, String diagram, List<String> recipes) {}
    /**
     * structureScene is false when the structure_scene key is absent; StructureScene treats any
     * step at or past lastStep as the finished build.
     */
    public record Diagram(String id, int lastStep, boolean structureScene, List<Placement> blocks) {}
    /**
     * facing is the empty string when the JSON gives none.
     */
    public record Placement(int x, int y, int z, String item, int step, String facing) {}
    /** One recipe as the guide shows it; inputs hold item ids, "" for an empty crafting cell. */
    public record Recipe(String type, String organ, int steps, int fluidMb, int inputCount, List<String> inputs, String output, int count) {}

    public static GuideCatalog load() {
        JsonObject root = read("/assets/velmeza/guide/catalog.json");
        Map<String, Diagram> diagrams = new LinkedHashMap<>();
        for (JsonElement element : root.getAsJsonArray("diagrams")) {
            JsonObject d = element.getAsJsonObject();
            List<Placement> blocks = new ArrayList<>();
            for (JsonElement b : d.getAsJsonArray("blocks")) {
                JsonObject p = b.getAsJsonObject();
                blocks.add(new Placement(p.get("x").getAsInt(), p.get("y").getAsInt(), p.get("z").getAsInt(), p.get("item").getAsString(),
                        p.get("step").getAsInt(), p.has("facing") ? p.get("facing").getAsString() : ""));
            }
            String id = d.get("id").getAsString();
            diagrams.put(id, new Diagram(id, d.get("lastStep").getAsInt(), d.has("structure_scene") && d.get("structure_scene").getAsBoolean(), List.copyOf(blocks)));
        }
        List<Stage> stages = new ArrayList<>();
        Map<String, Recipe> recipes = new LinkedHashMap<>();
        for (JsonElement element : root.getAsJsonArray("stages")) {
            JsonObject s = element.getAsJsonObject();
            List<Node> nodes = new ArrayList<>();
            for (JsonElement n : s.getAsJsonArray("nodes")) {
                JsonObject node = n.getAsJsonObject();
                List<String> ids = new ArrayList<>();
                for (JsonElement r : node.getAsJsonArray("recipes")) {
                    ids.add(r.getAsString());
                    // computeIfAbsent reads each recipe file only once, even when several nodes
                    // list the same id.
                    recipes.computeIfAbsent(r.getAsString(), GuideCatalog::recipe);
                }
                nodes.add(new Node(node.get("item").getAsString(), node.get("diagram").getAsString(), List.copyOf(ids)));
            }
            stages.add(new Stage(s.get("id").getAsString(), List.copyOf(nodes)));
        }
        // Map.copyOf does not keep the LinkedHashMap insertion order, so only the lists keep file
        // order.
        return new GuideCatalog(List.copyOf(stages), Map.copyOf(diagrams), Map.copyOf(recipes));
    }

    /**
     * Turns a namespaced id into its data path, so velmeza:frame becomes
     * /data/velmeza/recipe/frame.json; an id without a colon makes indexOf return -1, and
     * substring then throws.
     */
    private static Recipe recipe(String id) {
        int colon = id.indexOf(':');
        JsonObject r = read("/data/" + id.substring(0, colon) + "/recipe/" + id.substring(colon + 1) + ".json");
        String type = r.get("type").getAsString();
        JsonObject result = r.getAsJsonObject("result");
        String output = result.get("id").getAsString();
        int count = result.has("count") ? result.get("count").getAsInt() : 1;
        List<String> inputs = new ArrayList<>();
        // Processing recipes keep their single ingredient plus organ and steps, which must be
        // present; fluid_mb defaults to 0 and input_count to 1.
        if (type.equals("velmeza:processing")) {
            inputs.add(ingredient(r.get("ingredient")));
            return new Recipe(type, r.get("organ").getAsString(), r.get("steps").getAsInt(), r.has("fluid_mb") ? r.get("fluid_mb").getAsInt() : 0,
                    r.has("input_count") ? r.get("input_count").getAsInt() : 1, List.copyOf(inputs), output, count);
        }
        if (type.equals("minecraft:crafting_shaped")) {
            JsonArray pattern = r.getAsJsonArray("pattern");
            JsonObject key = r.getAsJsonObject("key");
            // Shaped patterns become a row-major 3x3 grid: short or missing rows are padded with
            // blanks, and anything past three rows or columns is dropped. For the pattern ["AB",
            // "A"] the inputs are A, B, blank, A, then five blanks.
            for (int row = 0; row < 3; row++) {
                String line = row < pattern.size() ? pattern.get(row).getAsString() : "";
                for (int col = 0; col < 3; col++) {
                    String letter = col < line.length() ? line.substring(col, col + 1) : " ";
                    inputs.add(letter.equals(" ") ? "" : ingredient(key.get(letter)));
                }
            }
        } else {
            // Other types list their ingredients in order, padded with blanks up to nine; a list
            // longer than nine is kept whole.
            for (JsonElement i : r.getAsJsonArray("ingredients")) inputs.add(ingredient(i));
            while (inputs.size() < 9) inputs.add("");
        }
        // Non-processing recipes carry no organ, zero steps, zero fluid and an input count of 1.
        return new Recipe(type, "", 0, 0, 1, List.copyOf(inputs), output, count);
    }

    // {"item": id}, {"tag": id} (shown as "#id") or a list of them, of which the first is shown.
    private static String ingredient(JsonElement value) {
        // An empty array has no first element, so get(0) throws.
        JsonObject o = (value.isJsonArray() ? value.getAsJsonArray().get(0) : value).getAsJsonObject();
        return o.has("item") ? o.get("item").getAsString() : "#" + o.get("tag").getAsString();
    }

    private static JsonObject read(String path) {
        // The leading slash makes the path absolute from the classpath root rather than relative
        // to this class's package.
        try (InputStream in = GuideCatalog.class.getResourceAsStream(path)) {
            if (in == null) throw new IllegalStateException("Missing guide resource " + path);
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
