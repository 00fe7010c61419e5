// Stand-in for Minecraft 1.21.1: MultiPlayerGameMode, forwarding the client's menu actions to the server menu.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;

public class MultiPlayerGameMode {
    private final Minecraft minecraft;

    public MultiPlayerGameMode(Minecraft minecraft) { this.minecraft = minecraft; }

    public void handleInventoryButtonClick(int containerId, int buttonId) {
        Player player = minecraft.player;
        if (player == null || player.containerMenu == null || player.containerMenu.containerId != containerId) return;
        // The click runs on the local menu at once instead of going to the server as a packet.
        player.containerMenu.clickMenuButton(player, buttonId);
        standin.Host.sync();
    }
}
