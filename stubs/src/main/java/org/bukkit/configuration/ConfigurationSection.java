// Part of the stand-in for the Minecraft server (see README): a section of a configuration: dotted paths over nested sections, with defaults from the root.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.bukkit.Location;
import org.bukkit.inventory.ItemStack;

/**
 * A concrete class with its own map here, whereas in Bukkit ConfigurationSection is an interface,
 * implemented by MemorySection.
 */
public class ConfigurationSection {
    private final Map<String, Object> map = new LinkedHashMap<>();
    private final ConfigurationSection parent;
    private final String path;
    private ConfigurationSection defaults;

    /** A root (a whole configuration). */
    protected ConfigurationSection() {
        this.parent = null;
        this.path = "";
    }

    private ConfigurationSection(ConfigurationSection parent, String name) {
        this.parent = parent;
        this.path = parent.path.isEmpty() ? name : parent.path + "." + name;
    }

    private ConfigurationSection getRoot() {
        return parent == null ? this : parent.getRoot();
    }

    /** Values a root falls back to for paths it does not hold. */
    public void setDefaults(ConfigurationSection defaults) {
        this.defaults = defaults;
    }

    private Object getDefault(String p) {
        ConfigurationSection d = getRoot().defaults;
        return d == null ? null : d.get(path.isEmpty() ? p : path + "." + p, null);
    }

    /** The keys directly in this section (the plug-in never asks for deep keys). */
    public Set<String> getKeys(boolean deep) {
        // With deep set to true, Bukkit also returns nested paths such as a.b, but this stub gives
        // the same direct keys either way.
        return new LinkedHashSet<>(map.keySet());
    }

    public boolean contains(String p) {
        return get(p) != null;
    }

    public Object get(String p) {
        return get(p, getDefault(p));
    }

    /**
     * An empty path splits to a single empty key, so it gives def here, whereas Bukkit's
     * MemorySection returns the section itself for an empty path.
     */
    public Object get(String p, Object def) {
        ConfigurationSection section = this;
        String[] parts = p.split("\\.", -1);
        for (int i = 0; i < parts.length - 1; i++) {
            if (!(section.map.get(parts[i]) instanceof ConfigurationSection s)) {
                return def;
            }
            section = s;
        }
        Object v = section.map.get(parts[parts.length - 1]);
        return v == null ? def : v;
    }

    public void set(String p, Object value) {
        ConfigurationSection section = this;
        String[] parts = p.split("\\.", -1);
        for (int i = 0; i < parts.length - 1; i++) {
            if (section.map.get(parts[i]) instanceof ConfigurationSection s) {
                section = s;
            } else if (value == null) {
                return;
            } else {
                section = section.createSection(parts[i]);
            }
        }
        String key = parts[parts.length - 1];
        if (value == null) {
            section.map.remove(key);
        } else {
            section.map.put(key, value);
        }
    }

    public ConfigurationSection createSection(String p) {
        ConfigurationSection section = this;
        String[] parts = p.split("\\.", -1);
        for (int i = 0; i < parts.length - 1; i++) {
            if (section.map.get(parts[i]) instanceof ConfigurationSection s) {
                section = s;
            } else {
                section = section.createSection(parts[i]);
            }
        }
        String key = parts[parts.length - 1];
        ConfigurationSection created = new ConfigurationSection(section, key);
        section.map.put(key, created);
        return created;
    }

    /** The section at the path (config.yml's defaults hold no sections). */
    public ConfigurationSection getConfigurationSection(String p) {
        return get(p, null) instanceof ConfigurationSection s ? s : null;
    }

    public String getString(String p) {
        Object def = getDefault(p);
        return getString(p, def != null ? def.toString() : null);
    }

    public String getString(String p, String def) {
        Object v = get(p, def);
        return v != null ? v.toString() : def;
    }

    public int getInt(String p) {
        return getInt(p, getDefault(p) instanceof Number n ? n.intValue() : 0);
    }

    public int getInt(String p, int def) {
        return get(p, def) instanceof Number n ? n.intValue() : def;
    }

    public long getLong(String p) {
        return getLong(p, getDefault(p) instanceof Number n ? n.longValue() : 0L);
    }

    public long getLong(String p, long def) {
        return get(p, def) instanceof Number n ? n.longValue() : def;
    }

    public double getDouble(String p) {
        return getDouble(p, getDefault(p) instanceof Number n ? n.doubleValue() : 0.0);
    }

    public double getDouble(String p, double def) {
        return get(p, def) instanceof Number n ? n.doubleValue() : def;
    }

    public boolean getBoolean(String p) {
        return getBoolean(p, getDefault(p) instanceof Boolean b && b);
    }

    public boolean getBoolean(String p, boolean def) {
        return get(p, def) instanceof Boolean b ? b : def;
    }

    public List<?> getList(String p) {
        return get(p, null) instanceof List<?> l ? l : getDefault(p) instanceof List<?> d ? d : null;
    }

    public List<String> getStringList(String p) {
        List<String> result = new ArrayList<>();
        List<?> list = getList(p);
        if (list != null) {
            for (Object o : list) {
                if (o instanceof String || o instanceof Number || o instanceof Boolean || o instanceof Character) {
                    result.add(String.valueOf(o));
                }
            }
        }
        return result;
    }

    public ItemStack getItemStack(String p) {
        return get(p, null) instanceof ItemStack i ? i : getDefault(p) instanceof ItemStack d ? d : null;
    }

    public Location getLocation(String p) {
        return get(p, null) instanceof Location l ? l : getDefault(p) instanceof Location d ? d : null;
    }
}
