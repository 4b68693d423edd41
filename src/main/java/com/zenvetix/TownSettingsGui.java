/*
 * Inventory holder that tags a town settings menu with its town and menu type so click handling
 * can recognise it. The inventory is attached through setInventory after creation and is null
 * until then.
 */
package com.zenvetix;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

public class TownSettingsGui implements InventoryHolder {
    private final Town town;
    private final String menuType;
    private Inventory inventory;

    public TownSettingsGui(Town town, String menuType) {
        this.town = town;
        this.menuType = menuType;
    }

    public Town getTown() {
        return town;
    }

    public String getMenuType() {
        return menuType;
    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }

    public void setInventory(Inventory inventory) {
        this.inventory = inventory;
    }
}
