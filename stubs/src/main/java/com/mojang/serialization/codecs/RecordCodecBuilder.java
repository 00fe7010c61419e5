// Stand-in for DataFixerUpper: RecordCodecBuilder, only the arities 2 and 6.
package com.mojang.serialization.codecs;

import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import java.util.function.BiFunction;
import java.util.function.Function;

public final class RecordCodecBuilder<O, F> {
    private final Function<O, F> getter;
    private final MapCodec<F> codec;

    private RecordCodecBuilder(Function<O, F> getter, MapCodec<F> codec) {
        this.getter = getter;
        this.codec = codec;
    }

    public static <O, F> RecordCodecBuilder<O, F> of(Function<O, F> getter, MapCodec<F> codec) {
        return new RecordCodecBuilder<>(getter, codec);
    }

    public static <O> Codec<O> create(Function<Instance<O>, MapCodec<O>> builder) {
        return mapCodec(builder).codec();
    }

    public static <O> MapCodec<O> mapCodec(Function<Instance<O>, MapCodec<O>> builder) {
        return builder.apply(new Instance<>());
    }

    private F read(JsonObject json) { return codec.decode(json); }

    private void write(O value, JsonObject json) { codec.encode(getter.apply(value), json); }

    @SafeVarargs
    private static <O> MapCodec<O> record(Function<JsonObject, O> decode, RecordCodecBuilder<O, ?>... fields) {
        return new MapCodec<>() {
            @Override public O decode(JsonObject json) { return decode.apply(json); }
            @Override public void encode(O value, JsonObject json) { for (var f : fields) f.write(value, json); }
        };
    }

    public interface Function6<T1, T2, T3, T4, T5, T6, R> {
        R apply(T1 t1, T2 t2, T3 t3, T4 t4, T5 t5, T6 t6);
    }

    public static final class Instance<O> {
        private Instance() {}

        /**
         * Only groups of two and six fields exist here, where DataFixerUpper's Instance offers
         * group for one to sixteen fields.
         */
        public <F1, F2> P2<O, F1, F2> group(RecordCodecBuilder<O, F1> b1, RecordCodecBuilder<O, F2> b2) {
            return new P2<>(b1, b2);
        }

        public <F1, F2, F3, F4, F5, F6> P6<O, F1, F2, F3, F4, F5, F6> group(RecordCodecBuilder<O, F1> b1,
                RecordCodecBuilder<O, F2> b2, RecordCodecBuilder<O, F3> b3, RecordCodecBuilder<O, F4> b4,
                RecordCodecBuilder<O, F5> b5, RecordCodecBuilder<O, F6> b6) {
            return new P6<>(b1, b2, b3, b4, b5, b6);
        }
    }

    public record P2<O, F1, F2>(RecordCodecBuilder<O, F1> b1, RecordCodecBuilder<O, F2> b2) {
        /**
         * The instance argument is ignored, and a failing field decode throws out of decode rather
         * than giving an error DataResult as DataFixerUpper does.
         */
        public MapCodec<O> apply(Instance<O> instance, BiFunction<F1, F2, O> f) {
            return record(json -> f.apply(b1.read(json), b2.read(json)), b1, b2);
        }
    }

    public record P6<O, F1, F2, F3, F4, F5, F6>(RecordCodecBuilder<O, F1> b1, RecordCodecBuilder<O, F2> b2,
            RecordCodecBuilder<O, F3> b3, RecordCodecBuilder<O, F4> b4, RecordCodecBuilder<O, F5> b5,
            RecordCodecBuilder<O, F6> b6) {
        public MapCodec<O> apply(Instance<O> instance, Function6<F1, F2, F3, F4, F5, F6, O> f) {
            return record(json -> f.apply(b1.read(json), b2.read(json), b3.read(json), b4.read(json), b5.read(json),
                    b6.read(json)), b1, b2, b3, b4, b5, b6);
        }
    }
}
