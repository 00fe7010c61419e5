/*
 * Declares the mod's server-side tunable integers on one shared ModConfigSpec builder and then
 * builds the spec from them. Each entry pairs a config key with a default and an inclusive minimum
 * and maximum.
 */
package dev.velmeza;

import net.neoforged.neoforge.common.ModConfigSpec;

/** Server balance values. */
public final class Balance {
    /**
     * Static fields initialize top to bottom, so this builder must stay first, and every
     * defineInRange call must run before SPEC is built at the bottom.
     */
    private static final ModConfigSpec.Builder B = new ModConfigSpec.Builder();

    /**
     * Arguments are key, default, min, max; for example tankCapacityMb defaults to 4000 and
     * accepts 1000 through 64000.
     */
    public static final ModConfigSpec.IntValue TANK = B
            .defineInRange("tankCapacityMb", 4000, 1000, 64000);

    public static final ModConfigSpec.IntValue RESERVOIR = B
            .defineInRange("reservoirCapacityMb", 16000, 1000, 256000);

    public static final ModConfigSpec.IntValue WATER_INTERVAL = B
            .defineInRange("waterIntakeIntervalTicks", 20, 5, 200);

    public static final ModConfigSpec.IntValue PUMP = B
            .defineInRange("pumpMbPerPulse", 100, 1, 1000);

    public static final ModConfigSpec.IntValue CARDIAC_TANK = B
            .defineInRange("cardiacCapacityMb", 16000, 1000, 256000);

    public static final ModConfigSpec.IntValue CARDIAC_PUMP = B
            .defineInRange("cardiacMbPerPulse", 400, 1, 4000);

    public static final ModConfigSpec.IntValue FERMENTER_TANK = B
            .defineInRange("fermenterCapacityMb", 8000, 1000, 256000);

    public static final ModConfigSpec.IntValue FUEL = B
            .defineInRange("metabolismMb", 10, 1, 1000);

    public static final ModConfigSpec.IntValue ATP = B
            .defineInRange("atpPerMetabolism", 20, 1, 1000);

    public static final ModConfigSpec.IntValue COST = B
            .defineInRange("atpPerContraction", 2, 1, 1000);

    public static final ModConfigSpec.IntValue CONVEYOR_STACK = B
            .defineInRange("conveyorItemsPerLoad", 8, 1, 64);

    public static final ModConfigSpec.IntValue CONVEYOR_SEGMENTS = B
            .defineInRange("conveyorSegmentsPerContraction", 4, 1, 16);

    /**
     * This range is narrower than the others: default 7, allowed 3 through 15.
     */
    public static final ModConfigSpec.IntValue STORAGE_MAX_SIZE = B
            .defineInRange("storageMaxSize", 7, 3, 15);

    public static final ModConfigSpec.IntValue STORAGE_CELLS = B
            .defineInRange("storageCellsPerVesicle", 9, 1, 54);

    public static final ModConfigSpec.IntValue STORAGE_STACKS = B
            .defineInRange("storageStacksPerCell", 4, 1, 16);

    /**
     * This is the only entry whose minimum is 0, so zero is an accepted setting here.
     */
    public static final ModConfigSpec.IntValue STORAGE_UPKEEP = B
            .defineInRange("storageUpkeepMbPerVesiclePerMinute", 4, 0, 1000);

    /**
     * Built after every define above; a value defined after this line would not belong to the
     * built spec.
     */
    public static final ModConfigSpec SPEC = B.build();

    private Balance() {}
}
