// Part of the stand-in for the Minecraft server (see README): what a PlayerInteractEvent was.
package org.bukkit.event.block;

public enum Action {
    LEFT_CLICK_BLOCK, RIGHT_CLICK_BLOCK, RIGHT_CLICK_AIR
}
