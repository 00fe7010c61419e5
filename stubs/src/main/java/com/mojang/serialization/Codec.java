// Stand-in for DataFixerUpper: Codec, here decoding and encoding Gson JSON (errors throw IllegalArgumentException).
package com.mojang.serialization;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;

public interface Codec<A> {
    A decode(JsonElement json);

    JsonElement encode(A value);

    Codec<String> STRING = new Codec<>() {
        @Override public String decode(JsonElement json) {
            if (json == null || !json.isJsonPrimitive() || !json.getAsJsonPrimitive().isString())
                throw new IllegalArgumentException("not a string: " + json);
            return json.getAsString();
        }
        @Override public JsonElement encode(String value) { return new JsonPrimitive(value); }
    };

    static Codec<Integer> intRange(int min, int max) {
        return new Codec<>() {
            @Override public Integer decode(JsonElement json) {
                if (json == null || !json.isJsonPrimitive() || !json.getAsJsonPrimitive().isNumber())
                    throw new IllegalArgumentException("not a number: " + json);
                double d = json.getAsDouble();
                // Fractional numbers are rejected in this stub, unlike DataFixerUpper, whose
                // integer decoding goes through Number.intValue and truncates.
                if (d != Math.rint(d)) throw new IllegalArgumentException("not an integer: " + json);
                if (d < min || d > max)
                    throw new IllegalArgumentException("value " + json + " outside range [" + min + ", " + max + "]");
                return (int) d;
            }
            @Override public JsonElement encode(Integer value) {
                if (value < min || value > max)
                    throw new IllegalArgumentException("value " + value + " outside range [" + min + ", " + max + "]");
                return new JsonPrimitive(value);
            }
        };
    }

    default MapCodec<A> fieldOf(String name) {
        Codec<A> self = this;
        return new MapCodec<>() {
            @Override public A decode(JsonObject json) {
                JsonElement element = json.get(name);
                if (element == null || element.isJsonNull()) throw new IllegalArgumentException("missing field \"" + name + "\"");
                return Codec.field(name, () -> self.decode(element));
            }
            @Override public void encode(A value, JsonObject json) { json.add(name, Codec.field(name, () -> self.encode(value))); }
        };
    }

    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        Codec<A> self = this;
        return new MapCodec<>() {
            @Override public A decode(JsonObject json) {
                JsonElement element = json.get(name);
                return element == null || element.isJsonNull() ? defaultValue : Codec.field(name, () -> self.decode(element));
            }
            @Override public void encode(A value, JsonObject json) {
                if (!Objects.equals(value, defaultValue)) json.add(name, Codec.field(name, () -> self.encode(value)));
            }
        };
    }

    default Codec<List<A>> listOf() {
        Codec<A> self = this;
        return new Codec<>() {
            @Override public List<A> decode(JsonElement json) {
                if (json == null || !json.isJsonArray()) throw new IllegalArgumentException("not a list: " + json);
                List<A> out = new ArrayList<>();
                JsonArray array = json.getAsJsonArray();
                for (int i = 0; i < array.size(); i++) {
                    JsonElement element = array.get(i);
                    out.add(Codec.field("[" + i + "]", () -> self.decode(element)));
                }
                return Collections.unmodifiableList(out);
            }
            @Override public JsonElement encode(List<A> value) {
                JsonArray array = new JsonArray();
                for (A a : value) array.add(self.encode(a));
                return array;
            }
        };
    }

    default <B> Codec<B> xmap(Function<? super A, ? extends B> to, Function<? super B, ? extends A> from) {
        Codec<A> self = this;
        return new Codec<>() {
            @Override public B decode(JsonElement json) { return to.apply(self.decode(json)); }
            @Override public JsonElement encode(B value) { return self.encode(from.apply(value)); }
        };
    }

    /** Runs a field's decode/encode, prefixing any error with the field's name. */
    private static <T> T field(String name, java.util.function.Supplier<T> action) {
        try {
            return action.get();
        } catch (IllegalArgumentException e) {
            throw new IllegalArgumentException(name + ": " + e.getMessage(), e);
        }
    }
}
