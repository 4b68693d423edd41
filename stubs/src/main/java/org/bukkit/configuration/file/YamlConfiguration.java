// Part of the stand-in for the Minecraft server (see README): a configuration in YAML (SnakeYAML); ConfigurationSerializable values are maps with a "==" class key.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.bukkit.Bukkit;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.serialization.ConfigurationSerializable;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;
import org.yaml.snakeyaml.error.YAMLException;
import org.yaml.snakeyaml.representer.Representer;

public class YamlConfiguration extends FileConfiguration {
    private static final String TYPE_KEY = "==";

    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        if (file.exists()) {
            try {
                config.load(file);
            } catch (IOException | RuntimeException e) {
                Bukkit.getServer().print("[server] error: cannot load " + file + ": " + e);
            }
        }
        return config;
    }

    private static Yaml yaml() {
        DumperOptions dump = new DumperOptions();
        dump.setIndent(2);
        dump.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        dump.setSplitLines(false);
        LoaderOptions load = new LoaderOptions();
        load.setMaxAliasesForCollections(Integer.MAX_VALUE);
        load.setCodePointLimit(Integer.MAX_VALUE);
        return new Yaml(new SafeConstructor(load), new Representer(dump), dump, load);
    }

    @Override
    public String saveToString() {
        String text = yaml().dump(plain(this));
        return text.equals("{}\n") ? "" : text;
    }

    @Override
    public void loadFromString(String contents) throws IOException {
        Object top;
        try {
            top = yaml().load(contents);
        } catch (YAMLException e) {
            // Bukkit reports malformed YAML, and a top level that is not a map, with
            // InvalidConfigurationException, where this stub throws IOException for both.
            throw new IOException("invalid YAML: " + e.getMessage(), e);
        }
        if (top == null) {
            return;
        }
        if (!(top instanceof Map<?, ?> map)) {
            throw new IOException("Top level is not a Map.");
        }
        fill(this, map);
    }

    /** Turns a value into maps, lists, strings, numbers and booleans for the dumper. */
    private static Object plain(Object v) {
        if (v instanceof ConfigurationSection s) {
            Map<String, Object> out = new LinkedHashMap<>();
            for (String k : s.getKeys(false)) {
                out.put(k, plain(s.get(k, null)));
            }
            return out;
        }
        if (v instanceof ConfigurationSerializable cs) {
            Map<String, Object> out = new LinkedHashMap<>();
            out.put(TYPE_KEY, cs.getClass().getName());
            for (Map.Entry<String, Object> e : cs.serialize().entrySet()) {
                out.put(e.getKey(), plain(e.getValue()));
            }
            return out;
        }
        if (v instanceof Map<?, ?> m) {
            Map<String, Object> out = new LinkedHashMap<>();
            m.forEach((k, val) -> out.put(String.valueOf(k), plain(val)));
            return out;
        }
        if (v instanceof Collection<?> c) {
            List<Object> out = new ArrayList<>();
            c.forEach(o -> out.add(plain(o)));
            return out;
        }
        if (v instanceof Object[] a) {
            return plain(List.of(a));
        }
        if (v == null || v instanceof String || v instanceof Number || v instanceof Boolean) {
            return v;
        }
        return v instanceof Enum<?> e ? e.name() : v.toString();
    }

    private static void fill(ConfigurationSection section, Map<?, ?> map) {
        for (Map.Entry<?, ?> e : map.entrySet()) {
            String key = String.valueOf(e.getKey());
            if (e.getValue() instanceof Map<?, ?> m && !m.containsKey(TYPE_KEY)) {
                fill(section.createSection(key), m);
            } else {
                section.set(key, loaded(e.getValue()));
            }
        }
    }

    /** Rebuilds serialized objects (inner ones first), keeping other maps and lists as they are. */
    private static Object loaded(Object v) {
        if (v instanceof Map<?, ?> m) {
            Map<String, Object> out = new LinkedHashMap<>();
            m.forEach((k, val) -> out.put(String.valueOf(k), loaded(val)));
            return out.containsKey(TYPE_KEY) ? deserialize(out) : out;
        }
        if (v instanceof List<?> l) {
            List<Object> out = new ArrayList<>();
            l.forEach(o -> out.add(loaded(o)));
            return out;
        }
        return v;
    }

    /**
     * Only a public static deserialize(Map) on the class named by its full name is tried, whereas
     * Bukkit's ConfigurationSerialization also resolves registered aliases and falls back to
     * valueOf(Map) or a Map constructor.
     */
    private static Object deserialize(Map<String, Object> map) {
        String type = String.valueOf(map.get(TYPE_KEY));
        try {
            return Class.forName(type, true, ConfigurationSerializable.class.getClassLoader())
                    .getMethod("deserialize", Map.class).invoke(null, map);
        } catch (ReflectiveOperationException e) {
            Throwable cause = e.getCause() != null ? e.getCause() : e;
            throw new IllegalArgumentException("cannot deserialize " + type + ": " + cause, cause);
        }
    }
}
