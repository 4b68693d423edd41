// Part of the stand-in for the Minecraft server (see README): item meta of an item that wears down (damage taken so far).
package org.bukkit.inventory.meta;

public interface Damageable {
    boolean hasDamage();

    int getDamage();

    void setDamage(int damage);
}
