/*
 * Marks an inventory as the title menu and remembers which tier tab it shows, so a click handler
 * can recognize the menu by its holder and rebuild it for that tier.
 */
package com.zenvetix;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

public class TitleGui implements InventoryHolder {
    private Inventory inventory;
    private int selectedTier = 1;

    @Override
    public Inventory getInventory() {
        return inventory;
    }

    public void setInventory(Inventory inventory) {
        this.inventory = inventory;
    }

    public int getSelectedTier() {
        return selectedTier;
    }

    public void setSelectedTier(int selectedTier) {
        this.selectedTier = selectedTier;
    }
}
