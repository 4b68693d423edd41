// Part of the stand-in for the Minecraft server (see README): an item stack lying on the ground.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

public class Item extends Entity {
    private ItemStack itemStack = new ItemStack(Material.STONE);

    public Item(EntityType type, Location location) {
        super(type, location);
    }

    /** The lying stack itself (changes to it change the item). */
    public ItemStack getItemStack() {
        return itemStack;
    }

    public void setItemStack(ItemStack stack) {
        this.itemStack = stack.clone();
    }
}
