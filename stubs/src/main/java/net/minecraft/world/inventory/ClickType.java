// Stand-in for Minecraft 1.21.1: kinds of inventory clicks.
package net.minecraft.world.inventory;

public enum ClickType { PICKUP, QUICK_MOVE }
