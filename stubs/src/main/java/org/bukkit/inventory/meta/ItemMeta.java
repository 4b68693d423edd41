// Part of the stand-in for the Minecraft server (see README): an item's extra data (name, lore, enchantments, flags...).
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;

public class ItemMeta implements Cloneable {
    private String displayName;
    private List<String> lore;
    private Map<Enchantment, Integer> enchants = new LinkedHashMap<>();
    private EnumSet<ItemFlag> flags = EnumSet.noneOf(ItemFlag.class);
    private Integer customModelData;
    private boolean unbreakable;

    protected ItemMeta() {
    }

    /** Internal: a fresh, empty meta of the kind the material takes (null for air). */
    public static ItemMeta forMaterial(Material material) {
        if (material == null || material.isAir()) {
            return null;
        }
        String name = material.name();
        if (name.endsWith("_HEAD") || name.endsWith("_SKULL")) {
            return new SkullMeta();
        }
        // Only a material with durability gets a Damageable meta here; in CraftBukkit every item
        // meta implements Damageable, so an instanceof Damageable check succeeds there for any
        // item.
        return material.getMaxDurability() > 0 ? new DamageableMeta() : new ItemMeta();
    }

    public boolean hasDisplayName() {
        return displayName != null;
    }

    public String getDisplayName() {
        return displayName == null ? "" : displayName;
    }

    public void setDisplayName(String name) {
        this.displayName = name;
    }

    public boolean hasLore() {
        return lore != null;
    }

    public List<String> getLore() {
        return lore == null ? null : new ArrayList<>(lore);
    }

    public void setLore(List<String> lore) {
        this.lore = lore == null || lore.isEmpty() ? null : new ArrayList<>(lore);
    }

    public boolean hasEnchants() {
        return !enchants.isEmpty();
    }

    public Map<Enchantment, Integer> getEnchants() {
        return Collections.unmodifiableMap(new LinkedHashMap<>(enchants));
    }

    public boolean addEnchant(Enchantment enchantment, int level, boolean ignoreLevelRestriction) {
        if (!ignoreLevelRestriction && (level < 1 || level > enchantment.getMaxLevel())) {
            return false;
        }
        Integer old = enchants.put(enchantment, level);
        return old == null || old != level;
    }

    public void addItemFlags(ItemFlag... itemFlags) {
        flags.addAll(List.of(itemFlags));
    }

    public Set<ItemFlag> getItemFlags() {
        return Collections.unmodifiableSet(EnumSet.copyOf(flags));
    }

    public boolean hasCustomModelData() {
        return customModelData != null;
    }

    public int getCustomModelData() {
        if (customModelData == null) {
            throw new IllegalStateException("We don't have CustomModelData! Check hasCustomModelData first!");
        }
        return customModelData;
    }

    public void setCustomModelData(Integer data) {
        this.customModelData = data;
    }

    public boolean isUnbreakable() {
        return unbreakable;
    }

    public void setUnbreakable(boolean unbreakable) {
        this.unbreakable = unbreakable;
    }

    @Override
    public ItemMeta clone() {
        try {
            ItemMeta copy = (ItemMeta) super.clone();
            copy.lore = lore == null ? null : new ArrayList<>(lore);
            copy.enchants = new LinkedHashMap<>(enchants);
            copy.flags = EnumSet.copyOf(flags);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || o.getClass() != getClass()) {
            return false;
        }
        ItemMeta m = (ItemMeta) o;
        return Objects.equals(displayName, m.displayName) && Objects.equals(lore, m.lore)
                && enchants.equals(m.enchants) && flags.equals(m.flags)
                && Objects.equals(customModelData, m.customModelData) && unbreakable == m.unbreakable;
    }

    @Override
    public int hashCode() {
        return Objects.hash(getClass(), displayName, lore, enchants, flags, customModelData, unbreakable);
    }
}
