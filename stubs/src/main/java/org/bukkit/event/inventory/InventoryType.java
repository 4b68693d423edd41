// Part of the stand-in for the Minecraft server (see README): the kinds of inventories.
package org.bukkit.event.inventory;

public enum InventoryType {
    /**
     * Fewer kinds than Bukkit's enum.
     */
    CHEST, FURNACE, WORKBENCH, CRAFTING, BREWING, PLAYER, MERCHANT, ANVIL, SMOKER
}
