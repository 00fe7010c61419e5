// Stand-in for Minecraft 1.21.1: ByteBufCodecs, here only a codec's JSON sent as text.
package net.minecraft.network.codec;

import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;
import net.minecraft.network.RegistryFriendlyByteBuf;

public final class ByteBufCodecs {
    private ByteBufCodecs() {}

    public static <T> StreamCodec<RegistryFriendlyByteBuf, T> fromCodecWithRegistries(Codec<T> codec) {
        return StreamCodec.of((buf, value) -> buf.writeUtf(codec.encode(value).toString()),
                buf -> codec.decode(JsonParser.parseString(buf.readUtf())));
    }
}
