// Part of the stand-in for the Minecraft server (see README): flags that hide parts of an item's tooltip.
package org.bukkit.inventory;

public enum ItemFlag {
    /**
     * Bukkit also has HIDE_ATTRIBUTES, HIDE_UNBREAKABLE and more.
     */
    HIDE_ENCHANTS
}
