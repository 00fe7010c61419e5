// Stand-in for Minecraft 1.21.1: the client, holding the open screen, the font, the player and the renderers.
package net.minecraft.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.world.entity.player.Player;

public class Minecraft {
    /**
     * The GUI size is fixed here, whereas the game takes it from the window and the GUI scale.
     */
    public static final int GUI_WIDTH = 640, GUI_HEIGHT = 400;
    private static final Minecraft INSTANCE = new Minecraft();
    public Screen screen;
    public final Font font = new Font();
    public Player player;
    public MultiPlayerGameMode gameMode = new MultiPlayerGameMode(this);
    private final BlockRenderDispatcher blockRenderer = new BlockRenderDispatcher();
    private final ModelManager modelManager = new ModelManager();
    private final ItemRenderer itemRenderer = new ItemRenderer();

    public static Minecraft getInstance() { return INSTANCE; }

    /**
     * Unlike the game, setScreen here neither calls removed on the old screen nor puts another
     * screen in place of null.
     */
    public void setScreen(Screen next) {
        screen = next;
        if (next != null) next.init(this, GUI_WIDTH, GUI_HEIGHT);
    }

    public BlockRenderDispatcher getBlockRenderer() { return blockRenderer; }
    public ModelManager getModelManager() { return modelManager; }
    public ItemRenderer getItemRenderer() { return itemRenderer; }
}
