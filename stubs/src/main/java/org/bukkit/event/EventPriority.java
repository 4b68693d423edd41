// Part of the stand-in for the Minecraft server (see README): the order listeners are called in (LOWEST first).
package org.bukkit.event;

public enum EventPriority {
    LOWEST, NORMAL, HIGH, HIGHEST, MONITOR
}
