// Stand-in host: the scripted session that plays the game's part, one command a line; the README's start command.
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.ChunkEvent;

public final class Session {
    private final PrintStream out;

    /** Starts a fresh level; every message the player gets is printed as it arrives. */
    public Session(PrintStream out) {
        this.out = out;
        Host.newWorld();
        Host.player.messageListener = out::println;
    }

    public static void main(String[] args) throws IOException {
        Session session = new Session(System.out);
        try (Reader reader = args.length > 0 && !args[0].isBlank() ? Files.newBufferedReader(Path.of(args[0])) : new InputStreamReader(System.in)) {
            new BufferedReader(reader).lines().forEach(session::run);
        }
    }

    public void run(String line) {
        String text = line.strip();
        if (text.isEmpty() || text.startsWith("#")) return;
        out.println("> " + text);
        try {
            execute(text.split("\\s+"));
        } catch (RuntimeException e) {
            out.println("error: " + e.getMessage());
        }
    }

    private static Level level() { return Host.level; }
    private static Player player() { return Host.player; }
    private static BlockPos pos(String[] a, int i) { return new BlockPos(Integer.parseInt(a[i]), Integer.parseInt(a[i + 1]), Integer.parseInt(a[i + 2])); }
    private static Direction direction(String name) { return Direction.valueOf(name.toUpperCase(Locale.ROOT)); }
    private static boolean on(String word) { return word.equals("on"); }

    private static Item item(String id) {
        return BuiltInRegistries.ITEM.getOrThrow(ResourceLocation.parse(id));
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    static BlockState state(String text) {
        int open = text.indexOf('[');
        ResourceLocation id = ResourceLocation.parse(open < 0 ? text : text.substring(0, open));
        BlockState state = BuiltInRegistries.BLOCK.getOrThrow(id).defaultBlockState();
        if (open < 0) return state;
        for (String pair : text.substring(open + 1, text.length() - 1).split(",")) {
            String[] kv = pair.split("=");
            Property property = state.getValues().keySet().stream().filter(p -> p.getName().equals(kv[0])).findFirst()
                    .orElseThrow(() -> new IllegalArgumentException(id + " has no property " + kv[0]));
            state = state.setValue(property, property.parse(kv[1]));
        }
        return state;
    }

    private void execute(String[] a) {
        switch (a[0]) {
            case "setblock" -> level().setBlock(pos(a, 1), state(a[4]), Block.UPDATE_ALL);
            case "place" -> place(pos(a, 1), a[4], direction(a[5]), a.length > 6 ? direction(a[6]) : null);
            case "hold" -> hold(a);
            case "sneak" -> player().setShiftKeyDown(on(a[1]));
            case "creative" -> player().getAbilities().instabuild = on(a[1]);
            case "use" -> use(pos(a, 1), a.length > 4 ? direction(a[4]) : Direction.UP);
            case "break" -> {
                BlockPos pos = pos(a, 1);
                BlockState state = level().getBlockState(pos);
                BlockEntity entity = level().getBlockEntity(pos);
                state.getBlock().playerWillDestroy(level(), pos, state, player());
                level().setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
                if (!player().isCreative()) LootTables.drops(state, entity).forEach(stack -> Block.popResource(level(), pos, stack));
            }
            case "tick" -> { for (int i = Integer.parseInt(a.length > 1 ? a[1] : "1"); i > 0; i--) Host.tick(); }
            case "show" -> show(pos(a, 1));
            case "drops" -> level().drops().forEach(d -> out.println("drop at " + d.pos() + ": " + d.stack() + components(d.stack())));
            case "inventory" -> inventory();
            case "reload" -> reload();
            case "unload", "load" -> chunk(a[0].equals("load"), Integer.parseInt(a[1]), Integer.parseInt(a[2]));
            case "config" -> config(a[1], a[2]);
            case "tab" -> BuiltInRegistries.CREATIVE_MODE_TAB.entries().forEach(e -> out.println("tab " + e.getKey() + " (" + e.getValue().getDisplayName().getString() + "): "
                    + String.join(" ", e.getValue().getDisplayItems().stream().map(s -> s.getItem().toString()).toList())));
            case "tooltip" -> (a[1].equals("hand") ? player().getMainHandItem() : new ItemStack(item(a[1]))).getTooltipLines().forEach(c -> out.println("  " + c.getString()));
            case "menu" -> menu();
            case "click" -> {
                menuOrFail().clicked(Integer.parseInt(a[1]), Integer.parseInt(a[2]), ClickType.valueOf(a[3].toUpperCase(Locale.ROOT)), player());
                Host.sync();
                out.println("carried: " + menuOrFail().getCarried());
            }
            case "button" -> { out.println("button " + a[1] + ": " + menuOrFail().clickMenuButton(player(), Integer.parseInt(a[1]))); Host.sync(); }
            case "close" -> {
                if (Minecraft.getInstance().screen != null) Minecraft.getInstance().screen.onClose(); else player().closeContainer();
                out.println("screen: " + screenName());
            }
            case "screen" -> {
                List<String> texts = ClientHost.screenshot(a[1], a.length > 3 ? Integer.parseInt(a[2]) : -1, a.length > 3 ? Integer.parseInt(a[3]) : -1);
                out.println("screen " + screenName() + " saved to " + a[1] + "; text: " + String.join(" | ", texts));
            }
            case "press" -> client(ClientHost.press(Double.parseDouble(a[1]), Double.parseDouble(a[2])));
            case "key" -> client(ClientHost.key(Integer.parseInt(a[1])));
            case "scroll" -> client(ClientHost.scroll(Double.parseDouble(a[1]), Double.parseDouble(a[2]), Double.parseDouble(a[3])));
            case "render" -> {
                BlockEntity entity = level().getBlockEntity(pos(a, 1));
                if (entity == null) throw new IllegalArgumentException("No block entity at " + pos(a, 1));
                ClientHost.render(entity, a.length > 4 ? Float.parseFloat(a[4]) : 0).forEach(l -> out.println("  " + l));
            }
            default -> throw new IllegalArgumentException("Unknown command " + a[0]);
        }
    }

    private void client(boolean handled) {
        Host.sync();
        out.println((handled ? "handled" : "not handled") + "; screen: " + screenName());
    }

    private static String screenName() { return Minecraft.getInstance().screen == null ? "none" : Minecraft.getInstance().screen.getClass().getSimpleName(); }

    private static AbstractContainerMenu menuOrFail() {
        if (player().containerMenu == null) throw new IllegalStateException("No menu is open");
        return player().containerMenu;
    }

    private void hold(String[] a) {
        ItemStack stack;
        if (a[1].equals("drop")) {
            if (level().drops().isEmpty()) throw new IllegalStateException("No item entity to pick up");
            stack = level().drops().removeLast().stack();
        } else stack = new ItemStack(item(a[1]), a.length > 2 ? Integer.parseInt(a[2]) : 1);
        player().setItemInHand(InteractionHand.MAIN_HAND, stack);
        out.println("holding " + stack + components(stack));
    }

    private static String components(ItemStack stack) {
        String saved = stack.isEmpty() ? "" : stack.save(HolderLookup.Provider.INSTANCE).toString();
        return saved.contains("components") ? " " + saved : "";
    }

    /** The player stands beside the block, above it, as the menus' distance check expects. */
    private static void standBy(BlockPos pos) { player().setPos(pos.getX() + 0.5, pos.getY() + 1.5, pos.getZ() + 0.5); }

    /** Places a block item at pos, clicked against the face towards the player; uses the held stack when it is that item. */
    private void place(BlockPos pos, String id, Direction looking, Direction horizontal) {
        Item item = item(id);
        if (!(item instanceof BlockItem block)) throw new IllegalArgumentException(id + " is not a block item");
        ItemStack held = player().getMainHandItem();
        ItemStack stack = held.is(item) ? held : new ItemStack(item);
        player().lookDirection = looking;
        player().horizontalDirection = horizontal != null ? horizontal : looking.getAxis().isHorizontal() ? looking : Direction.NORTH;
        standBy(pos);
        var result = block.place(new BlockPlaceContext(player(), InteractionHand.MAIN_HAND, stack, new BlockHitResult(pos, looking.getOpposite())));
        out.println("place " + id + ": " + result + " -> " + level().getBlockState(pos));
    }

    /** Right-click as the game does it: the block with the held item, then without, then the item's own use (placing). */
    private void use(BlockPos pos, Direction face) {
        standBy(pos);
        Player player = player();
        ItemStack held = player.getMainHandItem();
        BlockHitResult hit = new BlockHitResult(pos, face);
        BlockState state = level().getBlockState(pos);
        // Only the main hand decides whether sneaking skips the block; the game skips it when
        // either hand holds something.
        if (!(player.isShiftKeyDown() && !held.isEmpty())) {
            ItemInteractionResult result = state.useItemOn(held, level(), player, InteractionHand.MAIN_HAND, hit);
            // CONSUME_PARTIAL is not counted as consumed here, so it falls through to placing; the
            // game stops on any result that consumes the action.
            if (result == ItemInteractionResult.SUCCESS || result == ItemInteractionResult.CONSUME) { Host.sync(); return; }
            if (result == ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION && state.useWithoutItem(level(), player, hit).consumesAction()) { Host.sync(); return; }
        }
        // Only block items get this fallback; the game calls the held item's own useOn for any
        // item and then tries the off hand.
        if (held.getItem() instanceof BlockItem block) {
            player.lookDirection = face.getOpposite();
            out.println("place " + held.getItem() + ": " + block.place(new BlockPlaceContext(player, InteractionHand.MAIN_HAND, held, hit)));
        }
        Host.sync();
    }

    private void show(BlockPos pos) {
        out.println(pos + ": " + level().getBlockState(pos) + (level().hasChunkAt(pos) ? "" : " (chunk unloaded)"));
        BlockEntity entity = level().getBlockEntity(pos);
        if (entity != null) out.println("  " + entity.saveWithoutMetadata(HolderLookup.Provider.INSTANCE));
    }

    private void inventory() {
        Inventory inventory = player().getInventory();
        for (int i = 0; i < inventory.getContainerSize(); i++)
            if (!inventory.getItem(i).isEmpty() || i == inventory.selected)
                out.println("slot " + i + (i == inventory.selected ? " (hand)" : "") + ": " + inventory.getItem(i) + components(inventory.getItem(i)));
    }

    /** Saves every block entity and loads the tag into a new one in its place, as a save and reload does. */
    private void reload() {
        int count = 0;
        for (BlockEntity old : level().blockEntities()) {
            var tag = old.saveWithoutMetadata(HolderLookup.Provider.INSTANCE);
            BlockEntity fresh = old.getType().create(old.getBlockPos(), old.getBlockState());
            fresh.setLevel(level());
            fresh.loadWithComponents(tag, HolderLookup.Provider.INSTANCE);
            level().setBlockEntity(fresh);
            count++;
        }
        out.println("reloaded " + count + " block entities");
    }

    private void chunk(boolean load, int x, int z) {
        if (load) {
            level().setLoaded(x, z, true);
            NeoForge.EVENT_BUS.post(new ChunkEvent.Load(level(), new LevelChunk(level(), x, z)));
        } else {
            NeoForge.EVENT_BUS.post(new ChunkEvent.Unload(level(), new LevelChunk(level(), x, z)));
            level().setLoaded(x, z, false);
        }
        out.println("chunk " + x + " " + z + (load ? " loaded" : " unloaded"));
    }

    private void config(String key, String value) {
        for (ModConfigSpec spec : Loader.container().configs()) {
            ModConfigSpec.IntValue entry = spec.values.get(key);
            if (entry == null) continue;
            entry.set(Integer.parseInt(value));
            out.println("config " + key + " = " + entry.get());
            return;
        }
        throw new IllegalArgumentException("Unknown config value " + key);
    }

    private void menu() {
        AbstractContainerMenu server = menuOrFail(), client = server.remote;
        out.println("menu " + BuiltInRegistries.MENU.getKey(server.getType()) + " #" + server.containerId + ", screen " + screenName());
        for (int i = 0; i < client.slots.size(); i++)
            if (client.slots.get(i).hasItem()) out.println("  slot " + i + ": " + client.slots.get(i).getItem());
        List<String> values = new ArrayList<>();
        for (int i = 0; i < client.dataCount(); i++) values.add(String.valueOf(client.getData(i)));
        out.println("  data: " + String.join(" ", values));
        out.println("  carried: " + server.getCarried());
    }
}
