// Part of the stand-in for the Minecraft server (see README): items are put into an anvil; listeners may change the result.
package org.bukkit.event.inventory;

import org.bukkit.inventory.AnvilInventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class PrepareAnvilEvent extends InventoryEvent {
    private ItemStack result;

    public PrepareAnvilEvent(InventoryView view, ItemStack result) {
        super(view);
        this.result = result;
    }

    @Override
    public AnvilInventory getInventory() {
        return (AnvilInventory) super.getInventory();
    }

    public ItemStack getResult() {
        return result;
    }

    public void setResult(ItemStack result) {
        this.result = result;
    }
}
