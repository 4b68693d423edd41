// Part of the stand-in for the Minecraft server (see README): a loaded plug-in.
package org.bukkit.plugin;

import java.io.File;
import java.util.logging.Logger;
import org.bukkit.Server;

public interface Plugin {
    String getName();

    Server getServer();

    File getDataFolder();

    Logger getLogger();

    boolean isEnabled();
}
