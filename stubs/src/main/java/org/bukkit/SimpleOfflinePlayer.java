// Part of the stand-in for the Minecraft server (see README): a player this server has never seen online (UUID, maybe a name).
package org.bukkit;

import java.util.UUID;

public final class SimpleOfflinePlayer implements OfflinePlayer {
    private final UUID id;
    private final String name;

    public SimpleOfflinePlayer(UUID id, String name) {
        this.id = id;
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public UUID getUniqueId() {
        return id;
    }

    @Override
    public boolean isOnline() {
        return false;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof OfflinePlayer p && id.equals(p.getUniqueId());
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }
}
