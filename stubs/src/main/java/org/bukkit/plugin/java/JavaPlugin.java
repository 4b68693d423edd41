// Part of the stand-in for the Minecraft server (see README): the base class of a plug-in's main class (config, data folder, logger, commands).
package org.bukkit.plugin.java;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin {
    private Server server;
    private String name;
    private File file;
    private File dataFolder;
    private Logger logger;
    private FileConfiguration config;
    private boolean enabled;

    /** Called by the host right after construction: the server, the name from plugin.yml, the jar or classes
     *  directory it was loaded from and its data folder. */
    public final void init(Server server, String name, File file, File dataFolder) {
        this.server = server;
        this.name = name;
        this.file = file;
        this.dataFolder = dataFolder;
        this.logger = Logger.getAnonymousLogger();
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                server.print("[" + name + "] " + record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    /** Enables (onEnable) or disables (onDisable) the plug-in, as the server does. */
    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (enabled) {
            onEnable();
        } else {
            onDisable();
        }
    }

    @Override
    public final boolean isEnabled() {
        return enabled;
    }

    @Override
    public final String getName() {
        return name;
    }

    public final Server getServer() {
        return server;
    }

    public final File getDataFolder() {
        return dataFolder;
    }

    public Logger getLogger() {
        return logger;
    }

    /** The command declared in plugin.yml under this name, or null. */
    public PluginCommand getCommand(String name) {
        return server.getPluginManager().getCommand(name);
    }

    /** A file packed with the plug-in (in its jar or classes directory), or null. */
    public InputStream getResource(String filename) {
        try {
            if (file.isDirectory()) {
                File f = new File(file, filename);
                return f.isFile() ? Files.newInputStream(f.toPath()) : null;
            }
            try (ZipFile zip = new ZipFile(file)) {
                ZipEntry entry = zip.getEntry(filename);
                return entry == null ? null : new ByteArrayInputStream(zip.getInputStream(entry).readAllBytes());
            }
        } catch (IOException e) {
            return null;
        }
    }

    /** config.yml from the data folder (read once), with the packed config.yml as its defaults. */
    public FileConfiguration getConfig() {
        if (config == null) {
            config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
            try (InputStream in = getResource("config.yml")) {
                if (in != null) {
                    YamlConfiguration defaults = new YamlConfiguration();
                    defaults.loadFromString(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                    config.setDefaults(defaults);
                }
            } catch (IOException e) {
                logger.severe("Cannot load the packed config.yml: " + e.getMessage());
            }
        }
        return config;
    }

    public void saveConfig() {
        try {
            getConfig().save(new File(dataFolder, "config.yml"));
        } catch (IOException e) {
            logger.severe("Could not save config to " + new File(dataFolder, "config.yml") + ": " + e.getMessage());
        }
    }

    /** Copies the packed config.yml into the data folder unless one is there. */
    public void saveDefaultConfig() {
        File target = new File(dataFolder, "config.yml");
        if (target.exists()) {
            return;
        }
        try (InputStream in = getResource("config.yml")) {
            if (in != null) {
                dataFolder.mkdirs();
                Files.copy(in, target.toPath());
            }
        } catch (IOException e) {
            logger.severe("Could not save config.yml to " + target + ": " + e.getMessage());
        }
    }
}
