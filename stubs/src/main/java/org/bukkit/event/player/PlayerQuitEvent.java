// Part of the stand-in for the Minecraft server (see README): a player left.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerQuitEvent extends PlayerEvent {
    /**
     * No quit message here, unlike Bukkit's get/setQuitMessage.
     */
    public PlayerQuitEvent(Player who) {
        super(who);
    }
}
