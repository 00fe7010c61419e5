// Stand-in for Minecraft 1.21.1: a recipe.
package net.minecraft.world.item.crafting;

import net.minecraft.core.HolderLookup;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public interface Recipe<T extends RecipeInput> {
    boolean matches(T input, Level level);
    ItemStack assemble(T input, HolderLookup.Provider lookup);
    boolean canCraftInDimensions(int width, int height);
    ItemStack getResultItem(HolderLookup.Provider lookup);
    RecipeSerializer<?> getSerializer();
    RecipeType<?> getType();
    default boolean isSpecial() { return false; }
}
