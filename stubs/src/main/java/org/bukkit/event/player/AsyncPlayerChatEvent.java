// Part of the stand-in for the Minecraft server (see README): a player chats; unless cancelled the server broadcasts String.format(format, name, message).
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;

public class AsyncPlayerChatEvent extends PlayerEvent implements Cancellable {
    /**
     * Final with no setMessage; Bukkit lets listeners change the message.
     */
    private final String message;
    private String format = "<%1$s> %2$s";
    private boolean cancelled;

    public AsyncPlayerChatEvent(Player who, String message) {
        super(who);
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        String.format(format, player.getName(), message); // fails here on a bad format, as in Bukkit
        this.format = format;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }
}
