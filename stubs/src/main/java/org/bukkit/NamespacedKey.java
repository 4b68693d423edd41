// Part of the stand-in for the Minecraft server (see README): a namespaced id such as minecraft:unbreaking.
package org.bukkit;

public final class NamespacedKey {
    private final String key;

    private NamespacedKey(String key) {
        this.key = key;
    }

    public static NamespacedKey minecraft(String key) {
        return new NamespacedKey(key);
    }

    public String getKey() {
        return key;
    }
}
