// Part of the stand-in for the Minecraft server (see README): a display entity showing an item.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.inventory.ItemStack;

public class ItemDisplay extends Display {
    private ItemStack itemStack;
    private ItemDisplayTransform transform = ItemDisplayTransform.NONE;

    public ItemDisplay(EntityType type, Location location) {
        super(type, location);
    }

    public void setItemStack(ItemStack item) {
        this.itemStack = item == null ? null : item.clone();
    }

    public void setItemDisplayTransform(ItemDisplayTransform transform) {
        this.transform = transform;
    }

    public enum ItemDisplayTransform {
        NONE, FIXED
    }
}
