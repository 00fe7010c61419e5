// Stand-in for Minecraft 1.21.1: the loaded recipes, read from data/*/recipe/*.json on the classpath.
package net.minecraft.world.item.crafting;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class RecipeManager {
    public static final RecipeManager INSTANCE = new RecipeManager();
    private final List<RecipeHolder<?>> recipes = new ArrayList<>();

    /** Reads every recipe file whose type is a registered serializer; a file that fails to decode is reported and skipped. */
    public void load() {
        recipes.clear();
        standin.Classpath.files("data").forEach((path, file) -> {
            String[] parts = path.split("/");
            // Only files directly in a recipe folder are read. The game also loads subfolders,
            // with the subpath in the id.
            if (parts.length != 3 || !parts[1].equals("recipe") || !parts[2].endsWith(".json")) return;
            ResourceLocation id = ResourceLocation.fromNamespaceAndPath(parts[0], parts[2].substring(0, parts[2].length() - 5));
            try {
                JsonObject json = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
                ResourceLocation type = ResourceLocation.parse(json.get("type").getAsString());
                // Unknown recipe types are skipped without a message, while the game logs a parse
                // error.
                if (!BuiltInRegistries.RECIPE_SERIALIZER.containsKey(type)) return;
                recipes.add(new RecipeHolder<>(id, (Recipe<?>) BuiltInRegistries.RECIPE_SERIALIZER.get(type).codec().decode(json)));
            } catch (IOException | RuntimeException e) {
                System.out.println("Couldn't parse recipe " + id + ": " + e.getMessage());
            }
        });
    }

    @SuppressWarnings("unchecked")
    public <I extends RecipeInput, T extends Recipe<I>> List<RecipeHolder<T>> getAllRecipesFor(RecipeType<T> type) {
        return recipes.stream().filter(h -> h.value().getType() == type).map(h -> (RecipeHolder<T>) h).toList();
    }
}
