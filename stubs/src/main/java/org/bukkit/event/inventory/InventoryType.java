// Part of the stand-in for the Minecraft server (see README): the kinds of inventories.
package org.bukkit.event.inventory;

public enum InventoryType {
    CHEST, DISPENSER, DROPPER, FURNACE, WORKBENCH, CRAFTING, ENCHANTING, BREWING, PLAYER, MERCHANT, ENDER_CHEST,
    ANVIL, SMITHING, BEACON, HOPPER, SHULKER_BOX, BARREL, BLAST_FURNACE, LECTERN, SMOKER, GRINDSTONE, STONECUTTER
}
