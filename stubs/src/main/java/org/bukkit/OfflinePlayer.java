// Part of the stand-in for the Minecraft server (see README): a player who may or may not be online.
package org.bukkit;

import java.util.UUID;

public interface OfflinePlayer {
    String getName();

    UUID getUniqueId();

    boolean isOnline();
}
