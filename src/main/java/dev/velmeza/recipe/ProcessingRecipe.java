/*
 * Defines a single-input recipe that turns a matching item into a copy of its result, carrying an
 * organ string, a step count, a fluid amount and a required input count. The serializer reads it
 * from data files through a codec that checks value ranges, and sends it to clients with a stream
 * codec in a fixed field order.
 */
package dev.velmeza.recipe;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.velmeza.registration.Content;

import net.minecraft.core.HolderLookup;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.level.Level;

public record ProcessingRecipe(
        String organ,
        Ingredient ingredient,
        ItemStack result,
        int steps,
        int fluidMb,
        int inputCount) implements Recipe<SingleRecipeInput> {

    @Override
    public boolean matches(SingleRecipeInput input, Level level) {
        // Only the ingredient is tested; the organ, input count and fluid amount are not checked
        // here.
        return ingredient.test(input.item());
    }

    @Override
    public ItemStack assemble(SingleRecipeInput input, HolderLookup.Provider lookup) {
        // Returns a copy so the caller may change the stack without altering the stored result,
        // which getResultItem hands out as is.
        return result.copy();
    }

    @Override
    public boolean canCraftInDimensions(int w, int h) {
        return true;
    }

    @Override
    public ItemStack getResultItem(HolderLookup.Provider lookup) {
        return result;
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        return Content.PROCESSING_SERIALIZER.get();
    }

    @Override
    public RecipeType<?> getType() {
        return Content.PROCESSING.get();
    }

    @Override
    public boolean isSpecial() {
        // Marks the recipe as special, which in vanilla keeps it out of the recipe book.
        return true;
    }

    public static final class Serializer implements RecipeSerializer<ProcessingRecipe> {
        /**
         * Data rules: steps is required and must lie in 1 to 12000, fluid_mb defaults to 0 within
         * 0 to 64000, input_count defaults to 1 within 1 to 64, and the ingredient may not be
         * empty; a file with steps 0 fails to decode.
         */
        private static final MapCodec<ProcessingRecipe> CODEC = RecordCodecBuilder.mapCodec(b -> b.group(
                Codec.STRING.fieldOf("organ").forGetter(ProcessingRecipe::organ),
                Ingredient.CODEC_NONEMPTY.fieldOf("ingredient").forGetter(ProcessingRecipe::ingredient),
                ItemStack.CODEC.fieldOf("result").forGetter(ProcessingRecipe::result),
                Codec.intRange(1, 12_000).fieldOf("steps").forGetter(ProcessingRecipe::steps),
                Codec.intRange(0, 64_000).optionalFieldOf("fluid_mb", 0).forGetter(ProcessingRecipe::fluidMb),
                Codec.intRange(1, 64).optionalFieldOf("input_count", 1).forGetter(ProcessingRecipe::inputCount)
        ).apply(b, ProcessingRecipe::new));
        private static final StreamCodec<RegistryFriendlyByteBuf, ProcessingRecipe> STREAM = StreamCodec.of(
                (buf, r) -> {
                    // Fields are written in the same order the reader below consumes them, so any
                    // change must touch both lambdas.
                    buf.writeUtf(r.organ);
                    Ingredient.CONTENTS_STREAM_CODEC.encode(buf, r.ingredient);
                    ItemStack.STREAM_CODEC.encode(buf, r.result);
                    buf.writeVarInt(r.steps);
                    buf.writeVarInt(r.fluidMb);
                    buf.writeVarInt(r.inputCount);
                },
                buf -> new ProcessingRecipe(
                        buf.readUtf(),
                        Ingredient.CONTENTS_STREAM_CODEC.decode(buf),
                        ItemStack.STREAM_CODEC.decode(buf),
                        buf.readVarInt(),
                        buf.readVarInt(),
                        buf.readVarInt()
                )
        );

        @Override
        public MapCodec<ProcessingRecipe> codec() {
            return CODEC;
        }

        @Override
        public StreamCodec<RegistryFriendlyByteBuf, ProcessingRecipe> streamCodec() {
            return STREAM;
        }
    }
}
