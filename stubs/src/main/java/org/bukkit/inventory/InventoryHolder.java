// Part of the stand-in for the Minecraft server (see README): anything that owns an inventory (menus, players, containers).
package org.bukkit.inventory;

public interface InventoryHolder {
    Inventory getInventory();
}
