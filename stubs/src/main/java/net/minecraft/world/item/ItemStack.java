// Stand-in for Minecraft 1.21.1: a count of an item with its components.
package net.minecraft.world.item;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ItemLike;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack((Item) null, 0);
    public static final Codec<ItemStack> CODEC = codec(true);
    public static final Codec<ItemStack> SINGLE_ITEM_CODEC = codec(false);
    /**
     * The game's STREAM_CODEC also carries the components and rejects empty stacks. This one sends
     * only the count and item id, and a count of zero or less reads back as EMPTY.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> STREAM_CODEC = StreamCodec.of(
            (buf, stack) -> { buf.writeVarInt(stack.getCount()); if (!stack.isEmpty()) buf.writeUtf(stack.getItem().toString()); },
            buf -> { int count = buf.readVarInt(); return count <= 0 ? EMPTY : new ItemStack(item(buf.readUtf()), count); });

    private final Item item;
    private int count;
    private final Map<DataComponentType<?>, Object> components = new HashMap<>();

    public ItemStack(ItemLike item) { this(item, 1); }
    public ItemStack(ItemLike item, int count) { this.item = item == null ? null : item.asItem(); this.count = count; }

    private static Item item(String id) {
        return BuiltInRegistries.ITEM.getOrThrow(ResourceLocation.parse(id));
    }

    private static Codec<ItemStack> codec(boolean withCount) {
        return new Codec<>() {
            @Override public ItemStack decode(JsonElement json) {
                if (!json.isJsonObject() || !json.getAsJsonObject().has("id")) throw new IllegalArgumentException("No key id in " + json);
                JsonObject o = json.getAsJsonObject();
                int count = withCount && o.has("count") ? o.get("count").getAsInt() : 1;
                if (count < 1 || count > 99) throw new IllegalArgumentException("Item count " + count + " outside [1, 99]");
                return new ItemStack(item(o.get("id").getAsString()), count);
            }
            // The game's codecs also read and write a components field. These handle only id and
            // count.
            @Override public JsonElement encode(ItemStack stack) {
                JsonObject o = new JsonObject();
                o.addProperty("id", stack.getItem().toString());
                if (withCount) o.addProperty("count", stack.getCount());
                return o;
            }
        };
    }

    public boolean isEmpty() { return item == null || item == Items.AIR || count <= 0; }
    public Item getItem() { return isEmpty() ? Items.AIR : item; }
    public boolean is(Item other) { return getItem() == other; }
    public int getCount() { return isEmpty() ? 0 : count; }
    public void setCount(int count) { this.count = count; }
    public void grow(int n) { count += n; }
    public void shrink(int n) { count -= n; }
    /**
     * This reads the item's default limit, not a max-stack-size component as the game does.
     */
    public int getMaxStackSize() { return getItem().getDefaultMaxStackSize(); }

    public ItemStack split(int n) { ItemStack part = copyWithCount(Math.min(n, getCount())); shrink(part.getCount()); return part; }
    public ItemStack copy() { return copyWithCount(getCount()); }
    public ItemStack copyWithCount(int n) {
        if (isEmpty()) return EMPTY;
        ItemStack copy = new ItemStack(item, n);
        copy.components.putAll(components);
        return copy;
    }

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) { return (T) components.get(type); }
    public void applyComponents(DataComponentMap map) { components.putAll(map.asMap()); }

    /**
     * The game shows a custom or item-name component first when there is one. This stub always
     * uses the translated description id.
     */
    public Component getHoverName() { return Component.translatable(getItem().getDescriptionId()); }

    /** The name, then whatever ItemTooltipEvent listeners add. */
    public List<Component> getTooltipLines() {
        List<Component> lines = new ArrayList<>(List.of(getHoverName()));
        NeoForge.EVENT_BUS.post(new ItemTooltipEvent(this, lines));
        return lines;
    }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) { return a.getItem() == b.getItem() && a.components.equals(b.components); }
    public static boolean matches(ItemStack a, ItemStack b) { return a.getCount() == b.getCount() && isSameItemSameComponents(a, b); }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public Tag save(HolderLookup.Provider lookup) {
        if (isEmpty()) throw new IllegalStateException("Cannot encode empty ItemStack");
        CompoundTag tag = new CompoundTag();
        tag.putString("id", getItem().toString());
        tag.putInt("count", count);
        if (!components.isEmpty()) {
            CompoundTag saved = new CompoundTag();
            // Each component is stored as its JSON text under its registry key, not in the game's
            // NBT form.
            components.forEach((type, value) -> saved.putString(BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(type).toString(),
                    ((Codec) type.codec()).encode(value).toString()));
            tag.put("components", saved);
        }
        return tag;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static ItemStack parseOptional(HolderLookup.Provider lookup, CompoundTag tag) {
        ResourceLocation id = tag.getString("id").isEmpty() ? null : ResourceLocation.parse(tag.getString("id"));
        if (id == null || !BuiltInRegistries.ITEM.containsKey(id)) return EMPTY;
        ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.get(id), tag.contains("count") ? tag.getInt("count") : 1);
        CompoundTag saved = tag.getCompound("components");
        for (String key : saved.getAllKeys()) {
            DataComponentType type = BuiltInRegistries.DATA_COMPONENT_TYPE.get(ResourceLocation.parse(key));
            if (type != null) stack.components.put(type, type.codec().decode(JsonParser.parseString(saved.getString(key))));
        }
        return stack;
    }

    @Override public String toString() { return getCount() + " " + getItem(); }
}
