// Part of the stand-in for the Minecraft server (see README): items are put into an anvil.
package org.bukkit.event.inventory;

import org.bukkit.inventory.AnvilInventory;
import org.bukkit.inventory.InventoryView;

public class PrepareAnvilEvent extends InventoryEvent {
    public PrepareAnvilEvent(InventoryView view) {
        super(view);
    }

    @Override
    public AnvilInventory getInventory() {
        return (AnvilInventory) super.getInventory();
    }
}
