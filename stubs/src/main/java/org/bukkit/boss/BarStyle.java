// Part of the stand-in for the Minecraft server (see README): boss bar styles.
package org.bukkit.boss;

public enum BarStyle {
    SOLID, SEGMENTED_10
}
