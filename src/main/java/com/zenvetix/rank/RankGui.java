/*
 * An InventoryHolder whose inventory is attached after construction with setInventory;
 * getInventory returns null before that.
 */
package com.zenvetix.rank;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

public class RankGui implements InventoryHolder {
    private Inventory inventory;

    public RankGui(int page) {
    }

    @Override public Inventory getInventory() { return inventory; }
    public void setInventory(Inventory inventory) { this.inventory = inventory; }
}
