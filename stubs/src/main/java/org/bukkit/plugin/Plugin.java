// Part of the stand-in for the Minecraft server (see README): a loaded plug-in.
package org.bukkit.plugin;

public interface Plugin {
    String getName();

    boolean isEnabled();
}
