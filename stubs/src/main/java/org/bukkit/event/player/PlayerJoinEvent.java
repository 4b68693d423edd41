// Part of the stand-in for the Minecraft server (see README): a player joined.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerJoinEvent extends PlayerEvent {
    /**
     * No join message here, unlike Bukkit's get/setJoinMessage.
     */
    public PlayerJoinEvent(Player who) {
        super(who);
    }
}
