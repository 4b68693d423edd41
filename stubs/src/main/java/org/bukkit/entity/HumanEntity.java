// Part of the stand-in for the Minecraft server (see README): a human (a player): name, inventory and the inventory it has open.
package org.bukkit.entity;

import java.util.UUID;
import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.PlayerInventory;

public class HumanEntity extends LivingEntity implements InventoryHolder {
    private final String name;
    private final PlayerInventory inventory = new PlayerInventory(this);
    private final CraftingInventory crafting = new CraftingInventory(this, 5);
    private InventoryView openView;

    protected HumanEntity(Server server, EntityType type, UUID uniqueId, String name) {
        super(server, type, uniqueId, null);
        this.name = name;
        crafting.getViewers().add(this); // the player views their own crafting grid, as on the server
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public PlayerInventory getInventory() {
        return inventory;
    }

    /** The open menu over the player's inventory, or the player's own crafting grid when no menu is open. */
    public InventoryView getOpenInventory() {
        return openView != null ? openView : new InventoryView(crafting, this);
    }

    /** Opens the inventory as a menu; a menu already open is closed first (with its InventoryCloseEvent). */
    public InventoryView openInventory(Inventory inventory) {
        closeInventory();
        openView = new InventoryView(inventory, this);
        inventory.getViewers().add(this);
        return openView;
    }

    /** Closes the open menu, if any, firing InventoryCloseEvent first. */
    public void closeInventory() {
        InventoryView view = openView;
        if (view == null) {
            return;
        }
        Bukkit.getServer().getPluginManager().callEvent(new InventoryCloseEvent(view));
        view.getTopInventory().getViewers().remove(this);
        if (openView == view) {
            openView = null;
        }
    }
}
