// Part of the stand-in for the Minecraft server (see README): a player's inventory (36 storage slots, armour, off hand, held slot).
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;

public class PlayerInventory extends Inventory {
    private int heldSlot;

    public PlayerInventory(HumanEntity owner) {
        super(owner, 41, "Inventory", InventoryType.PLAYER);
    }

    @Override
    protected int storageSize() {
        return 36;
    }

    /** The stack in the held slot itself, or an AIR stack when the hand is empty. */
    public ItemStack getItemInMainHand() {
        ItemStack stack = getItem(heldSlot);
        return stack != null ? stack : new ItemStack(Material.AIR, 0);
    }

    public void setItemInMainHand(ItemStack item) {
        setItem(heldSlot, item);
    }

    public int getHeldItemSlot() {
        return heldSlot;
    }

    public void setHeldItemSlot(int slot) {
        if (slot < 0 || slot > 8) {
            throw new IllegalArgumentException("Slot is not between 0 and 8 inclusive");
        }
        heldSlot = slot;
    }
}
