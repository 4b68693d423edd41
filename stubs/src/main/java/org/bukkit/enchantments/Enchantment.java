// Part of the stand-in for the Minecraft server (see README): the enchantments the plug-in adds (1.20 field names).
package org.bukkit.enchantments;

import java.util.LinkedHashMap;
import java.util.Map;
import org.bukkit.NamespacedKey;

/**
 * Only three constants exist here, so getByName gives null for every other enchantment name the
 * Bukkit class knows.
 */
public final class Enchantment {
    private static final Map<String, Enchantment> BY_NAME = new LinkedHashMap<>();

    public static final Enchantment PROTECTION_ENVIRONMENTAL = new Enchantment("PROTECTION_ENVIRONMENTAL", "protection", 4);
    public static final Enchantment DAMAGE_ALL = new Enchantment("DAMAGE_ALL", "sharpness", 5);
    public static final Enchantment DURABILITY = new Enchantment("DURABILITY", "unbreaking", 3);

    private final String name;
    private final NamespacedKey key;
    private final int maxLevel;

    private Enchantment(String name, String key, int maxLevel) {
        this.name = name;
        this.key = NamespacedKey.minecraft(key);
        this.maxLevel = maxLevel;
        BY_NAME.put(name, this);
    }

    public NamespacedKey getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public int getMaxLevel() {
        return maxLevel;
    }

    public static Enchantment getByName(String name) {
        return name == null ? null : BY_NAME.get(name);
    }
}
