// Part of the stand-in for the Minecraft server (see README): a brewing stand's five slots (bottles 0-2, ingredient, fuel).
package org.bukkit.inventory;

import org.bukkit.event.inventory.InventoryType;

public class BrewerInventory extends Inventory {
    public BrewerInventory(InventoryHolder holder, String title) {
        super(holder, 5, title, InventoryType.BREWING);
    }
}
