// Part of the stand-in for the Minecraft server (see README): item meta of a tool or armour piece (damage taken).
package org.bukkit.inventory.meta;

class DamageableMeta extends ItemMeta implements Damageable {
    private int damage;

    @Override
    public boolean hasDamage() {
        return damage > 0;
    }

    @Override
    public int getDamage() {
        return damage;
    }

    @Override
    public void setDamage(int damage) {
        this.damage = Math.max(0, damage);
    }

    @Override
    public boolean equals(Object o) {
        return super.equals(o) && damage == ((DamageableMeta) o).damage;
    }

    @Override
    public int hashCode() {
        return 31 * super.hashCode() + damage;
    }
}
