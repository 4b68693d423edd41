// Part of the stand-in for the Minecraft server (see README): who runs a command (a player or the console).
package org.bukkit.command;

public interface CommandSender {
    void sendMessage(String message);

    boolean hasPermission(String permission);
}
