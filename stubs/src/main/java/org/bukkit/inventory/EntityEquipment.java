// Part of the stand-in for the Minecraft server (see README): what a mob holds and wears.
package org.bukkit.inventory;

public class EntityEquipment {
    private ItemStack mainHand;
    private ItemStack helmet;
    private ItemStack chestplate;

    private static ItemStack copy(ItemStack item) {
        return item == null ? null : item.clone();
    }

    public void setItemInMainHand(ItemStack item) {
        mainHand = copy(item);
    }

    public void setHelmet(ItemStack item) {
        helmet = copy(item);
    }

    public void setChestplate(ItemStack item) {
        chestplate = copy(item);
    }
}
