// Part of the stand-in for the Minecraft server (see README): a configuration that is saved to and loaded from a file.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.bukkit.configuration.ConfigurationSection;

public abstract class FileConfiguration extends ConfigurationSection {
    public abstract String saveToString();

    /** Fills the (new, empty) configuration with the parsed text; IOException when it is not valid. */
    public abstract void loadFromString(String contents) throws IOException;

    public void save(File file) throws IOException {
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        Files.writeString(file.toPath(), saveToString(), StandardCharsets.UTF_8);
    }

    public void load(File file) throws IOException {
        loadFromString(Files.readString(file.toPath(), StandardCharsets.UTF_8));
    }
}
