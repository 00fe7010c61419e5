// Stand-in for DataFixerUpper: MapCodec, the fields of a JSON object.
package com.mojang.serialization;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.function.Function;

public interface MapCodec<A> {
    A decode(JsonObject json);

    void encode(A value, JsonObject json);

    default <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return RecordCodecBuilder.of(getter, this);
    }

    default Codec<A> codec() {
        MapCodec<A> self = this;
        return new Codec<>() {
            @Override public A decode(JsonElement json) {
                // A value that is not a JSON object throws here, unlike DataFixerUpper, which
                // returns an error DataResult.
                if (json == null || !json.isJsonObject()) throw new IllegalArgumentException("not an object: " + json);
                return self.decode(json.getAsJsonObject());
            }
            @Override public JsonElement encode(A value) {
                JsonObject json = new JsonObject();
                self.encode(value, json);
                return json;
            }
        };
    }
}
