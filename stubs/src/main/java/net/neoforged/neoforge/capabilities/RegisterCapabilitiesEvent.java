// Stand-in for NeoForge 21.1: collects the block entity capability providers, which Level.getCapability asks.
package net.neoforged.neoforge.capabilities;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.Event;

public class RegisterCapabilitiesEvent extends Event {
    private static final Map<BlockCapability<?, ?>, Map<BlockEntityType<?>, ICapabilityProvider<?, ?, ?>>> PROVIDERS = new HashMap<>();

    public <T, C, BE extends BlockEntity> void registerBlockEntity(BlockCapability<T, C> capability, BlockEntityType<BE> type, ICapabilityProvider<? super BE, C, T> provider) {
        // A second provider for the same capability and type throws here, while NeoForge accepts
        // several and asks them in turn.
        if (PROVIDERS.computeIfAbsent(capability, c -> new HashMap<>()).putIfAbsent(type, provider) != null)
            throw new IllegalArgumentException("Duplicate provider of " + capability.name() + " for " + type);
    }

    public static boolean isRegistered(BlockCapability<?, ?> capability, BlockEntityType<?> type) { return PROVIDERS.getOrDefault(capability, Map.of()).containsKey(type); }

    @SuppressWarnings("unchecked")
    public static <T, C> T query(BlockCapability<T, C> capability, BlockEntity entity, C context) {
        var provider = (ICapabilityProvider<BlockEntity, C, T>) PROVIDERS.getOrDefault(capability, Map.of()).get(entity.getType());
        return provider == null ? null : provider.getCapability(entity, context);
    }
}
