// Part of the stand-in for the Minecraft server (see README): an anvil's three slots and its repair cost in levels.
package org.bukkit.inventory;

import org.bukkit.event.inventory.InventoryType;

public class AnvilInventory extends Inventory {
    private int repairCost;

    public AnvilInventory(InventoryHolder holder) {
        super(holder, 3, "Repair & Name", InventoryType.ANVIL);
    }

    public int getRepairCost() {
        return repairCost;
    }

    public void setRepairCost(int levels) {
        this.repairCost = levels;
    }
}
