// Stand-in for Minecraft 1.21.1: a recipe ingredient, one or several accepted items.
package net.minecraft.world.item.crafting;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class Ingredient {
    private final List<Item> items;

    private Ingredient(List<Item> items) { this.items = List.copyOf(items); }

    /**
     * An ingredient with no items, which the stream codec can build, rejects every stack here. In
     * the game an empty ingredient matches empty stacks.
     */
    public boolean test(ItemStack stack) { return !stack.isEmpty() && items.contains(stack.getItem()); }
    public ItemStack[] getItems() { return items.stream().map(ItemStack::new).toArray(ItemStack[]::new); }

    private static Item item(JsonElement json) {
        // Only item entries are accepted; the game's codec also takes tag entries.
        if (!json.isJsonObject() || !json.getAsJsonObject().has("item")) throw new IllegalArgumentException("Ingredient entry needs an item: " + json);
        return BuiltInRegistries.ITEM.getOrThrow(ResourceLocation.parse(json.getAsJsonObject().get("item").getAsString()));
    }

    public static final Codec<Ingredient> CODEC_NONEMPTY = new Codec<>() {
        @Override public Ingredient decode(JsonElement json) {
        List<Item> items = new ArrayList<>();
            if (json.isJsonArray()) json.getAsJsonArray().forEach(e -> items.add(item(e))); else items.add(item(json));
            if (items.isEmpty()) throw new IllegalArgumentException("Item array cannot be empty, at least one item must be defined");
            return new Ingredient(items);
        }
        @Override public JsonElement encode(Ingredient ingredient) {
            JsonArray array = new JsonArray();
            for (Item item : ingredient.items) { JsonObject o = new JsonObject(); o.addProperty("item", item.toString()); array.add(o); }
            return array.size() == 1 ? array.get(0) : array;
        }
    };

    public static final StreamCodec<RegistryFriendlyByteBuf, Ingredient> CONTENTS_STREAM_CODEC = StreamCodec.of(
            (buf, ingredient) -> { buf.writeVarInt(ingredient.items.size()); ingredient.items.forEach(i -> buf.writeUtf(i.toString())); },
            buf -> {
                List<Item> items = new ArrayList<>();
                for (int n = buf.readVarInt(); n > 0; n--) items.add(BuiltInRegistries.ITEM.get(ResourceLocation.parse(buf.readUtf())));
                return new Ingredient(items);
            });
}
