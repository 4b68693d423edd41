// Part of the stand-in for the Minecraft server (see README): a crafting grid; slot 0 is the result, the rest the matrix.
package org.bukkit.inventory;

import org.bukkit.event.inventory.InventoryType;

public class CraftingInventory extends Inventory {
    /** size 5 for a player's own 2x2 grid, 10 for a crafting table. */
    public CraftingInventory(InventoryHolder holder, int size) {
        super(holder, size, "Crafting", size > 5 ? InventoryType.WORKBENCH : InventoryType.CRAFTING);
    }

    public ItemStack getResult() {
        return getItem(0);
    }

    public void setResult(ItemStack result) {
        setItem(0, result);
    }
}
