/*
 * Marks a custom inventory as a town screen, carrying the screen type string and town;
 * getInventory returns null until setInventory is called.
 */
package com.zenvetix;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

public class TownGui implements InventoryHolder {
    private final String type;
    private final Town town;
    private Inventory inventory;

    public TownGui(String type, Town town) {
        this.type = type;
        this.town = town;
    }

    public String getType() {
        return type;
    }

    public Town getTown() {
        return town;
    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }

    public void setInventory(Inventory inventory) {
        this.inventory = inventory;
    }
}
