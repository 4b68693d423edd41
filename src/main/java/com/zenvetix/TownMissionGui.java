package com.zenvetix;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

/**
 * TownMissionGui
 * InventoryHolder class that tracks the mission GUI state so the player can browse
 * different tiers without closing the inventory.
 */
public class TownMissionGui implements InventoryHolder {
    /**
     * Click handling can identify this menu through the inventory's holder and read which tier is
     * shown. The tier defaults to 1.
     */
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
