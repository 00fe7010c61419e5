/*
 * Declares every block, item, fluid, block entity type, menu, recipe type, data component and
 * creative tab under the "velmeza" namespace as deferred holders, then adds block items and
 * capability wiring. Static initialisation only queues suppliers: the static fields and the static
 * block run in text order and record names, and each object is built later, when its registry's
 * event fires. A supplier may therefore call get() on another holder, but only if that holder's
 * registry has already been filled. register(bus) attaches the registers and a capability
 * listener, which maps block entity types to the item or fluid ports their entities expose.
 */
package dev.velmeza.registration;

import dev.velmeza.content.OrganBlock;
import dev.velmeza.content.OrganEntity;
import dev.velmeza.content.menu.OrganMenu;
import dev.velmeza.content.menu.StorageMenu;

import java.util.List;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/** All deferred registers live here; register(bus) wires them to the given event bus. */
public final class Content {
    /**
     * Each register here shares the "velmeza" namespace, so HEART's full id is velmeza:heart. A
     * name must be unique within one register but may repeat across registers: "biofluid" is used
     * for the fluid type, the fluid and the liquid block, and "organ" for both a menu and a block
     * entity type.
     */
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("velmeza");
    /**
     * Also receives the block items queued in the static block; its entry list is what the
     * creative tab shows.
     */
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("velmeza");
    /**
     * One block entity type can serve several blocks, and each type registered further down lists
     * the blocks it accepts.
     */
    public static final DeferredRegister<BlockEntityType<?>> ENTITIES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "velmeza");
    /**
     * NeoForge fluid types hold the physical properties, and the vanilla fluid register below
     * holds the source and flowing fluids that point back to that type.
     */
    public static final DeferredRegister<net.neoforged.neoforge.fluids.FluidType> FLUID_TYPES =
            DeferredRegister.create(NeoForgeRegistries.Keys.FLUID_TYPES, "velmeza");
    public static final DeferredRegister<net.minecraft.world.level.material.Fluid> FLUIDS =
            DeferredRegister.create(Registries.FLUID, "velmeza");
    /**
     * Holds the single creative tab, which is registered inside the static block.
     */
    public static final DeferredRegister<CreativeModeTab> TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "velmeza");
    /**
     * Recipe types and recipe serializers are separate registries; PROCESSING and
     * PROCESSING_SERIALIZER both use the name processing.
     */
    public static final DeferredRegister<net.minecraft.world.item.crafting.RecipeType<?>> RECIPES =
            DeferredRegister.create(Registries.RECIPE_TYPE, "velmeza");
    public static final DeferredRegister<net.minecraft.world.item.crafting.RecipeSerializer<?>> SERIALIZERS =
            DeferredRegister.create(Registries.RECIPE_SERIALIZER, "velmeza");
    /**
     * Menu types made with IMenuTypeExtension build the client-side menu from a factory that also
     * receives the extra buffer sent when the menu is opened, so OrganMenu and StorageMenu need
     * constructors of that three-argument shape.
     */
    public static final DeferredRegister<net.minecraft.world.inventory.MenuType<?>> MENUS =
            DeferredRegister.create(Registries.MENU, "velmeza");

    /**
     * get() on this holder only works after the menu register has fired, so anything that opens
     * this menu must run after registration.
     */
    public static final DeferredHolder<net.minecraft.world.inventory.MenuType<?>,
            net.minecraft.world.inventory.MenuType<OrganMenu>> ORGAN_MENU =
            MENUS.register("organ", () -> IMenuTypeExtension.create(OrganMenu::new));
    /**
     * The two menu types are separate registry entries, and a menu must be created with the holder
     * that matches its class.
     */
    public static final DeferredHolder<net.minecraft.world.inventory.MenuType<?>,
            net.minecraft.world.inventory.MenuType<StorageMenu>> STORAGE_MENU =
            MENUS.register("storage", () -> IMenuTypeExtension.create(StorageMenu::new));

    /** Data components, persisted and synced to clients. */
    public static final DeferredRegister<DataComponentType<?>> COMPONENTS =
            DeferredRegister.create(Registries.DATA_COMPONENT_TYPE, "velmeza");
    /**
     * One CODEC drives both the saved form and the network form, with the network side wrapped to
     * get registry access. Changing Stored.CODEC therefore changes both at once, and stacks saved
     * earlier are then read with the new codec.
     */
    public static final DeferredHolder<DataComponentType<?>,
            DataComponentType<dev.velmeza.content.StorageInventory.Stored>> STORED_CELLS =
            COMPONENTS.register("stored_cells", () -> DataComponentType.<dev.velmeza.content.StorageInventory.Stored>builder()
                    .persistent(dev.velmeza.content.StorageInventory.Stored.CODEC)
                    .networkSynchronized(ByteBufCodecs.fromCodecWithRegistries(dev.velmeza.content.StorageInventory.Stored.CODEC))
                    .build());

    // --- Organs ------------------------------------------------------------------------

    public static final DeferredBlock<OrganBlock> VAT = BLOCKS.register(
            "nutrient_vat", () -> new OrganBlock(OrganBlock.Kind.VAT));
    /**
     * The creative tab uses HEART as its icon through its block item, so the block item registered
     * in the static block must exist.
     */
    public static final DeferredBlock<OrganBlock> HEART = BLOCKS.register(
            "heart", () -> new OrganBlock(OrganBlock.Kind.HEART));
    /**
     * Organ blocks differ only by the Kind they are built with, and all of them share the ORGAN
     * block entity type. Each one must also appear in ORGAN's block list, which currently names
     * all fourteen OrganBlock entries in this class; a block missing from that list is not a valid
     * block for the type.
     */
    public static final DeferredBlock<OrganBlock> CARDIAC_HEART = BLOCKS.register(
            "cardiac_heart", () -> new OrganBlock(OrganBlock.Kind.CARDIAC_HEART));

    // --- Cardiac multiblock parts ------------------------------------------------------
    public static final DeferredBlock<dev.velmeza.content.CardiacPartBlock> CARDIAC_FRAME = BLOCKS.register(
            "cardiac_frame", () -> new dev.velmeza.content.CardiacPartBlock(
                    dev.velmeza.content.CardiacPartBlock.Role.FRAME));
    /**
     * The four cardiac parts are one block class told apart by Role. They share the CARDIAC_PART
     * entity type, which is given fluid handlers only.
     */
    public static final DeferredBlock<dev.velmeza.content.CardiacPartBlock> CARDIAC_CHAMBER = BLOCKS.register(
            "cardiac_chamber", () -> new dev.velmeza.content.CardiacPartBlock(
                    dev.velmeza.content.CardiacPartBlock.Role.CHAMBER));
    public static final DeferredBlock<dev.velmeza.content.CardiacPartBlock> CARDIAC_INLET = BLOCKS.register(
            "cardiac_inlet", () -> new dev.velmeza.content.CardiacPartBlock(
                    dev.velmeza.content.CardiacPartBlock.Role.INLET));
    public static final DeferredBlock<dev.velmeza.content.CardiacPartBlock> CARDIAC_OUTLET = BLOCKS.register(
            "cardiac_outlet", () -> new dev.velmeza.content.CardiacPartBlock(
                    dev.velmeza.content.CardiacPartBlock.Role.OUTLET));


    // --- The Fermenter controller + its multiblock parts -------------------------------
    public static final DeferredBlock<OrganBlock> FERMENTER = BLOCKS.register(
            "fermenter", () -> new OrganBlock(OrganBlock.Kind.FERMENTER));
    /**
     * The fermenter frame gets a block item in the static block but is kept out of the creative
     * tab by its path, fermenter_frame. Renaming this entry would make the item show in the tab
     * again.
     */
    public static final DeferredBlock<dev.velmeza.content.FermenterPartBlock> FERMENTER_FRAME = BLOCKS.register(
            "fermenter_frame", () -> new dev.velmeza.content.FermenterPartBlock(
                    dev.velmeza.content.FermenterPartBlock.Role.FRAME));
    public static final DeferredBlock<dev.velmeza.content.FermenterPartBlock> FERMENTER_CHAMBER = BLOCKS.register(
            "fermenter_chamber", () -> new dev.velmeza.content.FermenterPartBlock(
                    dev.velmeza.content.FermenterPartBlock.Role.CHAMBER));
    public static final DeferredBlock<dev.velmeza.content.FermenterPartBlock> FERMENTER_INPUT = BLOCKS.register(
            "fermenter_input", () -> new dev.velmeza.content.FermenterPartBlock(
                    dev.velmeza.content.FermenterPartBlock.Role.INPUT));
    public static final DeferredBlock<dev.velmeza.content.FermenterPartBlock> FERMENTER_OUTPUT = BLOCKS.register(
            "fermenter_output", () -> new dev.velmeza.content.FermenterPartBlock(
                    dev.velmeza.content.FermenterPartBlock.Role.OUTPUT));
    /**
     * All five fermenter parts share FERMENTER_PART, the only entity type here that has both item
     * and fluid handlers.
     */
    public static final DeferredBlock<dev.velmeza.content.FermenterPartBlock> FERMENTER_NUTRIENT = BLOCKS.register(
            "fermenter_nutrient", () -> new dev.velmeza.content.FermenterPartBlock(
                    dev.velmeza.content.FermenterPartBlock.Role.NUTRIENT));

    /**
     * Plain muscle is built without a Strain. FAST_MUSCLE and EFFICIENT_MUSCLE below keep
     * Kind.MUSCLE and only add a Strain, so all three share the same Kind.
     */
    public static final DeferredBlock<OrganBlock> MUSCLE = BLOCKS.register(
            "muscle_actuator", () -> new OrganBlock(OrganBlock.Kind.MUSCLE));
    public static final DeferredBlock<OrganBlock> PRESS = BLOCKS.register(
            "bone_press", () -> new OrganBlock(OrganBlock.Kind.PRESS));
    public static final DeferredBlock<OrganBlock> CRUSHER = BLOCKS.register(
            "crusher", () -> new OrganBlock(OrganBlock.Kind.CRUSHER));
    public static final DeferredBlock<OrganBlock> HARVESTER = BLOCKS.register(
            "harvester", () -> new OrganBlock(OrganBlock.Kind.HARVESTER));
    public static final DeferredBlock<OrganBlock> RESERVOIR = BLOCKS.register(
            "nutrient_reservoir", () -> new OrganBlock(OrganBlock.Kind.RESERVOIR));
    public static final DeferredBlock<OrganBlock> STOMACH = BLOCKS.register(
            "stomach", () -> new OrganBlock(OrganBlock.Kind.STOMACH));
    public static final DeferredBlock<OrganBlock> CULTIVATOR = BLOCKS.register(
            "cultivator", () -> new OrganBlock(OrganBlock.Kind.CULTIVATOR));

    // --- Strained muscle variants + genetic samples ------------------------------------
    public static final DeferredBlock<OrganBlock> FAST_MUSCLE = BLOCKS.register(
            "fast_muscle", () -> new OrganBlock(OrganBlock.Kind.MUSCLE, OrganBlock.Strain.FAST));
    public static final DeferredBlock<OrganBlock> EFFICIENT_MUSCLE = BLOCKS.register(
            "efficient_muscle", () -> new OrganBlock(OrganBlock.Kind.MUSCLE, OrganBlock.Strain.EFFICIENT));
    /**
     * These are plain items with default properties; registerSimpleItem registers an Item under
     * the given name, here velmeza:fast_genetic_sample.
     */
    public static final DeferredItem<Item> FAST_SAMPLE = ITEMS.registerSimpleItem("fast_genetic_sample");
    public static final DeferredItem<Item> EFFICIENT_SAMPLE = ITEMS.registerSimpleItem("efficient_genetic_sample");

    // --- Water intake ------------------------------------------------------------------
    public static final DeferredBlock<dev.velmeza.content.WaterIntakeBlock> WATER_INTAKE = BLOCKS.register(
            "water_intake", dev.velmeza.content.WaterIntakeBlock::new);

    // --- Peristaltic ducts -------------------------------------------------------------
    public static final DeferredBlock<dev.velmeza.content.PeristalticBlock> PERISTALTIC_DUCT = BLOCKS.register(
            "peristaltic_duct", () -> new dev.velmeza.content.PeristalticBlock(false));
    /**
     * The three duct blocks share one class and one entity type and differ only in constructor
     * flags. The junction passes true where the duct passes false, and the filter duct adds a
     * second argument of true.
     */
    public static final DeferredBlock<dev.velmeza.content.PeristalticBlock> PERISTALTIC_JUNCTION = BLOCKS.register(
            "peristaltic_junction", () -> new dev.velmeza.content.PeristalticBlock(true));
    public static final DeferredBlock<dev.velmeza.content.PeristalticBlock> FILTER_DUCT = BLOCKS.register(
            "filter_duct", () -> new dev.velmeza.content.PeristalticBlock(false, true));

    // --- Neural blocks -----------------------------------------------------------------
    public static final DeferredBlock<dev.velmeza.content.NeuralSensorBlock> NEURAL_SENSOR = BLOCKS.register(
            "neural_sensor", dev.velmeza.content.NeuralSensorBlock::new);
    /**
     * Unlike the sensor and relay, the nerve fiber has no block entity type here. The capability
     * listener registers nothing for any of the neural blocks.
     */
    public static final DeferredBlock<dev.velmeza.content.NerveFiberBlock> NERVE_FIBER = BLOCKS.register(
            "nerve_fiber", dev.velmeza.content.NerveFiberBlock::new);
    public static final DeferredBlock<dev.velmeza.content.NeuralRelayBlock> NEURAL_RELAY = BLOCKS.register(
            "neural_relay", dev.velmeza.content.NeuralRelayBlock::new);

    // Biomass bricks — a plain building block.
    public static final DeferredBlock<Block> BIOBRICKS = BLOCKS.register("biomass_bricks",
            () -> new Block(BlockBehaviour.Properties.of()
                    .strength(3.0f, 6.0f).sound(SoundType.BONE_BLOCK)));
    /**
     * Like the water intake, the vessel has no block entity type registered here, so no
     * capabilities are attached to it.
     */
    public static final DeferredBlock<dev.velmeza.content.VesselBlock> VESSEL = BLOCKS.register(
            "blood_vessel", dev.velmeza.content.VesselBlock::new);
    // Conveyor segment made of muscle; exposes an item port.
    public static final DeferredBlock<dev.velmeza.content.MuscleConveyorBlock> MUSCLE_CONVEYOR = BLOCKS.register(
            "muscle_conveyor", dev.velmeza.content.MuscleConveyorBlock::new);

    // --- The Storage Organ + its multiblock parts --------------------------------------
    public static final DeferredBlock<OrganBlock> STORAGE_ORGAN = BLOCKS.register(
            "storage_organ", () -> new OrganBlock(OrganBlock.Kind.STORAGE));
    /**
     * Storage parts share STORAGE_PART, which is wired for item handlers only. The storage organ
     * controller itself is an OrganBlock and uses the ORGAN type.
     */
    public static final DeferredBlock<dev.velmeza.content.StoragePartBlock> STORAGE_MEMBRANE = BLOCKS.register(
            "storage_membrane", () -> new dev.velmeza.content.StoragePartBlock(
                    dev.velmeza.content.StoragePartBlock.Role.MEMBRANE));
    public static final DeferredBlock<dev.velmeza.content.StoragePartBlock> STORAGE_VESICLE = BLOCKS.register(
            "storage_vesicle", () -> new dev.velmeza.content.StoragePartBlock(
                    dev.velmeza.content.StoragePartBlock.Role.VESICLE));
    public static final DeferredBlock<dev.velmeza.content.StoragePartBlock> STORAGE_INPUT = BLOCKS.register(
            "storage_input", () -> new dev.velmeza.content.StoragePartBlock(
                    dev.velmeza.content.StoragePartBlock.Role.INPUT));
    public static final DeferredBlock<dev.velmeza.content.StoragePartBlock> STORAGE_OUTPUT = BLOCKS.register(
            "storage_output", () -> new dev.velmeza.content.StoragePartBlock(
                    dev.velmeza.content.StoragePartBlock.Role.OUTPUT));

    // --- Intermediate items ------------------------------------------------------------

    public static final DeferredItem<Item> BIOMASS = ITEMS.registerSimpleItem("biomass");
    /**
     * Intermediate items have no extra properties and appear in the creative tab like every other
     * item entry.
     */
    public static final DeferredItem<Item> DENSE = ITEMS.registerSimpleItem("dense_biomass");
    public static final DeferredItem<Item> TISSUE = ITEMS.registerSimpleItem("muscle_tissue");
    public static final DeferredItem<Item> NERVE_TISSUE = ITEMS.registerSimpleItem("nerve_tissue");
    public static final DeferredItem<Item> TENDON = ITEMS.registerSimpleItem("tendon");
    public static final DeferredItem<Item> PLATE = ITEMS.registerSimpleItem("bone_plate");

    // --- Biofluid ----------------------------------------------------------------------

    public static final DeferredHolder<net.neoforged.neoforge.fluids.FluidType,
            net.neoforged.neoforge.fluids.FluidType> BIOFLUID_TYPE = FLUID_TYPES.register("biofluid",
            () -> new net.neoforged.neoforge.fluids.FluidType(
                    net.neoforged.neoforge.fluids.FluidType.Properties.create()
                            .density(1100).viscosity(1500)));

    /**
     * The source and flowing fluids each call fluidProperties() lazily inside their suppliers. By
     * the time that runs, class initialisation has finished, so BUCKET and FLUID_BLOCK are already
     * assigned even though they are declared further down.
     */
    public static final DeferredHolder<net.minecraft.world.level.material.Fluid,
            net.neoforged.neoforge.fluids.BaseFlowingFluid.Source> BIOFLUID = FLUIDS.register("biofluid",
            () -> new net.neoforged.neoforge.fluids.BaseFlowingFluid.Source(fluidProperties()));

    /**
     * Registered as flowing_biofluid in the same fluid register. This holder and BIOFLUID must be
     * the same two that fluidProperties() names as source and flowing.
     */
    public static final DeferredHolder<net.minecraft.world.level.material.Fluid,
            net.neoforged.neoforge.fluids.BaseFlowingFluid.Flowing> FLOWING = FLUIDS.register("flowing_biofluid",
            () -> new net.neoforged.neoforge.fluids.BaseFlowingFluid.Flowing(fluidProperties()));

    /**
     * BIOFLUID.get() runs inside the supplier, so the fluid registry must already hold the source
     * fluid when blocks are built. The properties copy every water block setting, and no block
     * item is made for this block.
     */
    public static final DeferredBlock<net.minecraft.world.level.block.LiquidBlock> FLUID_BLOCK = BLOCKS.register(
            "biofluid", () -> new net.minecraft.world.level.block.LiquidBlock(BIOFLUID.get(),
                    BlockBehaviour.Properties.ofFullCopy(net.minecraft.world.level.block.Blocks.WATER)));

    /**
     * craftRemainder leaves an empty vanilla bucket behind when this item is used in crafting, and
     * stacksTo(1) matches filled vanilla buckets. Like the liquid block, this supplier needs
     * BIOFLUID resolved by the time items are built.
     */
    public static final DeferredItem<net.minecraft.world.item.BucketItem> BUCKET = ITEMS.register("biofluid_bucket",
            () -> new net.minecraft.world.item.BucketItem(BIOFLUID.get(),
                    new Item.Properties()
                            .craftRemainder(net.minecraft.world.item.Items.BUCKET).stacksTo(1)));

    /**
     * Builds the properties from holders rather than resolved objects, so any supplier here can
     * call it without depending on the order in which the fluid type, fluids, bucket and block are
     * filled.
     */
    private static net.neoforged.neoforge.fluids.BaseFlowingFluid.Properties fluidProperties() {
        // Each call returns a fresh instance, so source and flowing each get their own. Both still
        // point at the same five holders, which ties the two fluids to one type, bucket and block.
        return new net.neoforged.neoforge.fluids.BaseFlowingFluid.Properties(BIOFLUID_TYPE, BIOFLUID, FLOWING)
                .bucket(BUCKET).block(FLUID_BLOCK);
    }

    // --- The single Organ block entity (kind carried by the block itself) --------------

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<OrganEntity>> ORGAN =
            ENTITIES.register("organ", () -> BlockEntityType.Builder
                    .of(OrganEntity::new, VAT.get(), HEART.get(), MUSCLE.get(),
                            PRESS.get(), RESERVOIR.get(), STOMACH.get(), CULTIVATOR.get(),
                            FAST_MUSCLE.get(), EFFICIENT_MUSCLE.get(), CRUSHER.get(), HARVESTER.get(),
                            CARDIAC_HEART.get(), FERMENTER.get(), STORAGE_ORGAN.get())
                    .build(null));

    /**
     * Builder.of lists the blocks a type accepts, and build(null) passes no data-fixer type. The
     * cardiac part blocks are resolved inside this supplier, so the block register must fire
     * before the block entity register.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<dev.velmeza.content.CardiacPartEntity>>
            CARDIAC_PART = ENTITIES.register("cardiac_part", () -> BlockEntityType.Builder
                    .of(dev.velmeza.content.CardiacPartEntity::new,
                            CARDIAC_FRAME.get(), CARDIAC_CHAMBER.get(), CARDIAC_INLET.get(), CARDIAC_OUTLET.get())
                    .build(null));

    /**
     * All three duct blocks map to this one entity type, so the type alone cannot tell a junction
     * from a filter duct.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<dev.velmeza.content.PeristalticEntity>>
            PERISTALTIC_ENTITY = ENTITIES.register("peristaltic", () -> BlockEntityType.Builder
                    .of(dev.velmeza.content.PeristalticEntity::new,
                            PERISTALTIC_DUCT.get(), PERISTALTIC_JUNCTION.get(), FILTER_DUCT.get())
                    .build(null));

    /**
     * The sensor and relay entity types get no capability in capabilities().
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<dev.velmeza.content.NeuralSensorEntity>>
            NEURAL_SENSOR_ENTITY = ENTITIES.register("neural_sensor", () -> BlockEntityType.Builder
                    .of(dev.velmeza.content.NeuralSensorEntity::new, NEURAL_SENSOR.get())
                    .build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<dev.velmeza.content.NeuralRelayEntity>>
            NEURAL_RELAY_ENTITY = ENTITIES.register("neural_relay", () -> BlockEntityType.Builder
                    .of(dev.velmeza.content.NeuralRelayEntity::new, NEURAL_RELAY.get())
                    .build(null));

    /**
     * An empty anonymous RecipeType serves only as a unique key, under which ProcessingRecipe
     * entries are looked up.
     */
    public static final DeferredHolder<net.minecraft.world.item.crafting.RecipeType<?>,
            net.minecraft.world.item.crafting.RecipeType<dev.velmeza.recipe.ProcessingRecipe>> PROCESSING =
            RECIPES.register("processing", () -> new net.minecraft.world.item.crafting.RecipeType<>() {});

    /**
     * Registered as velmeza:processing. Recipe JSON names this id in its type field to select this
     * serializer.
     */
    public static final DeferredHolder<net.minecraft.world.item.crafting.RecipeSerializer<?>,
            net.minecraft.world.item.crafting.RecipeSerializer<dev.velmeza.recipe.ProcessingRecipe>> PROCESSING_SERIALIZER =
            SERIALIZERS.register("processing", dev.velmeza.recipe.ProcessingRecipe.Serializer::new);

    /**
     * Lists the five fermenter part blocks. The FERMENTER controller itself is an OrganBlock and
     * uses ORGAN.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<dev.velmeza.content.FermenterPartEntity>>
            FERMENTER_PART = ENTITIES.register("fermenter_part", () -> BlockEntityType.Builder
                    .of(dev.velmeza.content.FermenterPartEntity::new,
                            FERMENTER_FRAME.get(), FERMENTER_CHAMBER.get(), FERMENTER_INPUT.get(),
                            FERMENTER_OUTPUT.get(), FERMENTER_NUTRIENT.get())
                    .build(null));

    /**
     * Lists the four storage part blocks. Each reaches capabilities() only through itemPort(side).
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<dev.velmeza.content.StoragePartEntity>>
            STORAGE_PART = ENTITIES.register("storage_part", () -> BlockEntityType.Builder
                    .of(dev.velmeza.content.StoragePartEntity::new,
                            STORAGE_MEMBRANE.get(), STORAGE_VESICLE.get(), STORAGE_INPUT.get(),
                            STORAGE_OUTPUT.get())
                    .build(null));

    /**
     * Only the conveyor block uses this type, and capabilities() exposes its port(side) as the
     * item handler.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<dev.velmeza.content.MuscleConveyorEntity>>
            MUSCLE_CONVEYOR_ENTITY = ENTITIES.register("muscle_conveyor", () -> BlockEntityType.Builder
                    .of(dev.velmeza.content.MuscleConveyorEntity::new, MUSCLE_CONVEYOR.get())
                    .build(null));

    // --- Block items + creative tab ----------------------------------------------------

    static {
        // Block items are queued here because static initialisers run in text order, so every
        // block field above is already assigned. Each item takes its block's name, so the heart's
        // item is velmeza:heart. STORAGE_ORGAN is left out of this loop and added with its parts
        // in the last loop.
        for (var block : List.of(VAT, HEART, MUSCLE, PRESS, RESERVOIR, STOMACH, CULTIVATOR,
                FAST_MUSCLE, EFFICIENT_MUSCLE, CRUSHER, HARVESTER, CARDIAC_HEART, FERMENTER)) {
            ITEMS.registerSimpleBlockItem(block);
        }
        // The cardiac parts get ordinary block items and show in the creative tab, unlike the
        // fermenter frame.
        for (var block : List.of(CARDIAC_FRAME, CARDIAC_CHAMBER, CARDIAC_INLET, CARDIAC_OUTLET)) {
            ITEMS.registerSimpleBlockItem(block);
        }
        for (var block : List.of(FERMENTER_FRAME, FERMENTER_CHAMBER, FERMENTER_INPUT,
                FERMENTER_OUTPUT, FERMENTER_NUTRIENT)) {
            ITEMS.registerSimpleBlockItem(block);
        }
        // Together with the loops, these calls give every block in this class a block item, except
        // FLUID_BLOCK.
        ITEMS.registerSimpleBlockItem(WATER_INTAKE);
        ITEMS.registerSimpleBlockItem(PERISTALTIC_DUCT);
        ITEMS.registerSimpleBlockItem(PERISTALTIC_JUNCTION);
        ITEMS.registerSimpleBlockItem(FILTER_DUCT);
        ITEMS.registerSimpleBlockItem(NEURAL_SENSOR);
        ITEMS.registerSimpleBlockItem(NERVE_FIBER);
        ITEMS.registerSimpleBlockItem(NEURAL_RELAY);
        // Biobricks are a vanilla Block, so its block item is its only extra entry. Its strength
        // above sets a destroy time of 3 and an explosion resistance of 6.
        ITEMS.registerSimpleBlockItem(BIOBRICKS);
        ITEMS.registerSimpleBlockItem(VESSEL);
        ITEMS.registerSimpleBlockItem(MUSCLE_CONVEYOR);
        // The storage controller and its four parts are registered together. None of their paths
        // match the tab filter, so all five show in the tab.
        for (var block : List.of(STORAGE_ORGAN, STORAGE_MEMBRANE, STORAGE_VESICLE,
                STORAGE_INPUT, STORAGE_OUTPUT)) {
            ITEMS.registerSimpleBlockItem(block);
        }
        // Every registered item except the fermenter frame shows in the tab.
        TABS.register("velmeza",
                () -> CreativeModeTab.builder()
                        .title(net.minecraft.network.chat.Component.translatable("itemGroup.velmeza"))
                        .icon(() -> new ItemStack(HEART.get()))
                        .displayItems((p, out) -> ITEMS.getEntries().stream()
                                .filter(i -> !i.getId().getPath().equals("fermenter_frame"))
                                .forEach(i -> out.accept(i.get())))
                        .build());
    }

    /**
     * Calling this static method first initialises the class, so every entry above is queued
     * before any register is attached. Each register may be attached to only one bus.
     */
    public static void register(net.neoforged.bus.api.IEventBus bus) {
        // The order of these calls only sets the order of the listeners. Each register's entries
        // are built when the game fires the event for that registry.
        BLOCKS.register(bus);
        ITEMS.register(bus);
        ENTITIES.register(bus);
        FLUID_TYPES.register(bus);
        FLUIDS.register(bus);
        TABS.register(bus);
        RECIPES.register(bus);
        SERIALIZERS.register(bus);
        MENUS.register(bus);
        COMPONENTS.register(bus);
        // The listener reads block entity type holders, which are filled by the time
        // RegisterCapabilitiesEvent fires after registration.
        bus.addListener(Content::capabilities);
    }

    /**
     * Each provider is called per query with the block entity and the queried side, and the side
     * may be null for side-less access. Item and fluid handlers are registered separately, so a
     * type can have one without the other.
     */
    private static void capabilities(RegisterCapabilitiesEvent event) {
        // The organ passes the queried side straight to itemPort, so item access can differ by
        // face.
        event.registerBlockEntity(Capabilities.ItemHandler.BLOCK, ORGAN.get(),
                (be, side) -> be.itemPort(side));
        // Peristaltic ducts expose only items, chosen per side by port.
        event.registerBlockEntity(Capabilities.ItemHandler.BLOCK, PERISTALTIC_ENTITY.get(),
                (be, side) -> be.port(side));
        // The organ fluid handler ignores the side, so every face and a null side get the same
        // fluidPort() result.
        event.registerBlockEntity(Capabilities.FluidHandler.BLOCK, ORGAN.get(),
                (be, side) -> be.fluidPort());
        // Cardiac parts expose fluids only, chosen per side; no item handler is registered for
        // them.
        event.registerBlockEntity(Capabilities.FluidHandler.BLOCK, CARDIAC_PART.get(),
                (be, side) -> be.fluidPort(side));
        // Fermenter parts get both an item and a fluid handler, each chosen per side.
        event.registerBlockEntity(Capabilities.ItemHandler.BLOCK, FERMENTER_PART.get(),
                (be, side) -> be.itemPort(side));
        event.registerBlockEntity(Capabilities.FluidHandler.BLOCK, FERMENTER_PART.get(),
                (be, side) -> be.fluidPort(side));
        // Conveyor items go through port(side), the same method name the ducts use, but on a
        // separate entity type.
        event.registerBlockEntity(Capabilities.ItemHandler.BLOCK, MUSCLE_CONVEYOR_ENTITY.get(),
                (be, side) -> be.port(side));
        // Storage parts expose items only, chosen per side.
        event.registerBlockEntity(Capabilities.ItemHandler.BLOCK, STORAGE_PART.get(),
                (be, side) -> be.itemPort(side));
    }
}
