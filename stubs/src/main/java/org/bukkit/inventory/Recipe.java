// Part of the stand-in for the Minecraft server (see README): a crafting recipe, seen through its result.
package org.bukkit.inventory;

public interface Recipe {
    ItemStack getResult();
}
