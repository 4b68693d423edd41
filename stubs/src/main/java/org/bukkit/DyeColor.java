// Part of the stand-in for the Minecraft server (see README): the dye colour of a sheep's wool (the stand-in's sheep are white).
package org.bukkit;

public enum DyeColor {
    WHITE
}
