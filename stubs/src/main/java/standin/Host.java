// Stand-in host: the running game for a session or a test — a fresh level and player over the loaded mod.
package standin;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.common.ModConfigSpec;

public final class Host {
    public static ServerLevel level;
    public static Player player;

    /** Loads the mod if needed, resets the config to its defaults, and starts a new level with one player. */
    public static void newWorld() {
        Loader.load();
        Loader.container().configs().forEach(ModConfigSpec::load);
        level = new ServerLevel();
        player = new Player(level);
        Minecraft.getInstance().player = player;
        Minecraft.getInstance().setScreen(null);
    }

    /** Server menu to client menu, as the game does after every change. */
    public static void sync() {
        if (player != null && player.containerMenu != null) player.containerMenu.broadcastChanges();
    }

    /** One game tick; an open menu that is no longer valid closes. */
    public static void tick() {
        level.tick();
        if (player.containerMenu != null && !player.containerMenu.stillValid(player)) {
            player.closeContainer();
            Minecraft.getInstance().setScreen(null);
        }
        sync();
    }

    private Host() {}
}
