// Part of the stand-in for the Minecraft server (see README): a namespaced id such as minecraft:unbreaking.
package org.bukkit;

public final class NamespacedKey {
    private final String namespace;
    private final String key;

    private NamespacedKey(String namespace, String key) {
        this.namespace = namespace;
        this.key = key;
    }

    public static NamespacedKey minecraft(String key) {
        return new NamespacedKey("minecraft", key);
    }

    public String getKey() {
        return key;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof NamespacedKey k && k.namespace.equals(namespace) && k.key.equals(key);
    }

    @Override
    public int hashCode() {
        return namespace.hashCode() * 31 + key.hashCode();
    }

    @Override
    public String toString() {
        return namespace + ":" + key;
    }
}
