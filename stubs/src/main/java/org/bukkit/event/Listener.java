// Part of the stand-in for the Minecraft server (see README): marks a class holding @EventHandler methods.
package org.bukkit.event;

public interface Listener {
}
