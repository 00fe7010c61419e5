// Stand-in host: the client side the session and tests drive (what the client events registered, the open
// screen painted to an image, mouse and keys, block entity renderers run against a recording buffer).
package standin;

import com.mojang.blaze3d.vertex.PoseStack;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import javax.imageio.ImageIO;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import org.joml.Matrix4f;
import org.joml.Vector3f;

public final class ClientHost {
    public static final Map<BlockEntityType<?>, BlockEntityRendererProvider<?>> RENDERERS = new LinkedHashMap<>();
    public static final Set<ModelResourceLocation> MODELS = new LinkedHashSet<>();
    public static final Map<MenuType<?>, MenuScreens.ScreenConstructor<?, ?>> SCREENS = new LinkedHashMap<>();
    private static final Map<BlockEntityType<?>, BlockEntityRenderer<?>> BUILT = new HashMap<>();
    private static final int FULL_BRIGHT = 0xF000F0, NO_OVERLAY = 0xA0000;

    private ClientHost() {}

    @SuppressWarnings("unchecked")
    public static void openMenu(MenuType<?> type, AbstractContainerMenu clientMenu, Inventory inv, Component title) {
        var constructor = (MenuScreens.ScreenConstructor<AbstractContainerMenu, ?>) SCREENS.get(type);
        // A menu type with no screen throws here; the game only logs a warning and opens no
        // screen.
        if (constructor == null) throw new IllegalStateException("No screen registered for menu type " + type);
        Minecraft.getInstance().setScreen(constructor.create(clientMenu, inv, title));
    }

    /** Paints the open screen; writes it as PNG when file is not null; returns the texts drawn, in order. */
    public static List<String> screenshot(String file, int mouseX, int mouseY) {
        Screen screen = Minecraft.getInstance().screen;
        if (screen == null) return List.of();
        BufferedImage image = new BufferedImage(Minecraft.GUI_WIDTH, Minecraft.GUI_HEIGHT, BufferedImage.TYPE_INT_ARGB);
        GuiGraphics g = new GuiGraphics(image);
        g.fill(0, 0, image.getWidth(), image.getHeight(), 0xFF202428); // the world behind the screen
        screen.render(g, mouseX, mouseY, 0);
        if (file != null) {
            try { ImageIO.write(image, "png", new File(file)); } catch (IOException e) { throw new UncheckedIOException(e); }
        }
        return g.texts();
    }

    /** The game paints a frame (at the mouse) before every input reaches the screen. */
    public static boolean press(double x, double y) { Screen s = Minecraft.getInstance().screen; screenshot(null, (int) x, (int) y); return s != null && s.mouseClicked(x, y, 0); }
    public static boolean key(int code) { Screen s = Minecraft.getInstance().screen; screenshot(null, -1, -1); return s != null && s.keyPressed(code, 0, 0); }
    public static boolean scroll(double x, double y, double delta) { Screen s = Minecraft.getInstance().screen; screenshot(null, (int) x, (int) y); return s != null && s.mouseScrolled(x, y, 0, delta); }

    /** The client's copies of the block entities that sent data packets, and the client level they sit in (the server's blocks and time). */
    private static final Map<BlockEntity, BlockEntity> RECEIVED = new WeakHashMap<>();
    private static final Level CLIENT_LEVEL = new Level(true) {
        @Override public BlockState getBlockState(BlockPos pos) { return Host.level.getBlockState(pos); }
        @Override public BlockEntity getBlockEntity(BlockPos pos) { return Host.level.getBlockEntity(pos); }
        @Override public boolean hasChunkAt(BlockPos pos) { return Host.level.hasChunkAt(pos); }
        @Override public long getGameTime() { return Host.level.getGameTime(); }
    };

    /** A block entity's data packet reaches the client: the client's copy of it loads the tag, as the game does. */
    public static void blockEntityData(BlockEntity server, CompoundTag tag) {
        BlockEntity copy = RECEIVED.computeIfAbsent(server, s -> s.getType().create(s.getBlockPos(), s.getBlockState()));
        copy.setLevel(CLIENT_LEVEL);
        copy.setBlockState(server.getBlockState());
        copy.loadWithComponents(tag, HolderLookup.Provider.INSTANCE);
    }

    /** Runs the renderer of the block entity's type (on the client's copy once it got a data packet); one line per model or item drawn, with its pose. */
    @SuppressWarnings("unchecked")
    public static List<String> render(BlockEntity be, float partialTick) {
        List<String> drawn = new ArrayList<>();
        BlockEntityRendererProvider<?> provider = RENDERERS.get(be.getType());
        if (provider == null) return drawn;
        BlockEntity client = RECEIVED.get(be);
        if (client != null) { client.setBlockState(be.getBlockState()); be = client; } // block updates reach the client too
        var renderer = (BlockEntityRenderer<BlockEntity>) BUILT.computeIfAbsent(be.getType(), t -> provider.create(new BlockEntityRendererProvider.Context()));
        // Light is always full and overlay none here, where the game samples the level's light at
        // the block.
        renderer.render(be, partialTick, new PoseStack(), type -> (what, pose) -> drawn.add(describe(what, pose)), FULL_BRIGHT, NO_OVERLAY);
        return drawn;
    }

    private static String describe(String what, Matrix4f pose) {
        Vector3f at = pose.getTranslation(new Vector3f()), scale = pose.getScale(new Vector3f());
        return String.format(Locale.ROOT, "%s at (%.3f, %.3f, %.3f) scale (%.3f, %.3f, %.3f)", what, n(at.x), n(at.y), n(at.z), n(scale.x), n(scale.y), n(scale.z));
    }

    private static double n(float v) { return Math.round(v * 1000.0) / 1000.0 + 0.0; } // no "-0.000"
}
