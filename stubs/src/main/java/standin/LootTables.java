// Stand-in host: a block's loot table, read from data/<namespace>/loot_table/blocks/<path>.json on the classpath,
// with only what the mod's tables use: item entries and copy_components from the block entity.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public final class LootTables {
    private LootTables() {}

    /** What breaking the block gives: a stack for each item entry, with the components its functions copy. */
    @SuppressWarnings("unchecked")
    public static List<ItemStack> drops(BlockState state, BlockEntity entity) {
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        JsonElement table = Classpath.json("/data/" + id.getNamespace() + "/loot_table/blocks/" + id.getPath() + ".json");
        List<ItemStack> drops = new ArrayList<>();
        if (table == null) return drops;
        // Rolls and conditions are ignored: every entry of every pool drops once.
        for (JsonElement pool : table.getAsJsonObject().getAsJsonArray("pools"))
            for (JsonElement element : pool.getAsJsonObject().getAsJsonArray("entries")) {
                JsonObject entry = element.getAsJsonObject();
                ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.getOrThrow(ResourceLocation.parse(entry.get("name").getAsString())));
                // Each function is read as copy_components by its include list alone; its function
                // type and source are not checked, unlike vanilla.
                if (entry.has("functions")) for (JsonElement function : entry.getAsJsonArray("functions")) {
                    List<String> include = function.getAsJsonObject().getAsJsonArray("include").asList().stream().map(JsonElement::getAsString).toList();
                    DataComponentMap.Builder copied = DataComponentMap.builder();
                    entity.collectComponents().asMap().forEach((type, value) -> {
                        if (include.contains(BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(type).toString())) copied.set((DataComponentType<Object>) type, value);
                    });
                    stack.applyComponents(copied.build());
                }
                drops.add(stack);
            }
        return drops;
    }
}
