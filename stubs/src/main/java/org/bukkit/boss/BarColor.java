// Part of the stand-in for the Minecraft server (see README): boss bar colours.
package org.bukkit.boss;

public enum BarColor {
    BLUE, PURPLE, RED, YELLOW
}
