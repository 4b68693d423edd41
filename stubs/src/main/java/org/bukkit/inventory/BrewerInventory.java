// Part of the stand-in for the Minecraft server (see README): a brewing stand's slots: 0-2 bottles, 3 the ingredient, 4 the fuel.
package org.bukkit.inventory;

import org.bukkit.event.inventory.InventoryType;

public class BrewerInventory extends Inventory {
    public BrewerInventory(InventoryHolder holder, int size, String title) {
        super(holder, size, title, InventoryType.BREWING);
    }
}
