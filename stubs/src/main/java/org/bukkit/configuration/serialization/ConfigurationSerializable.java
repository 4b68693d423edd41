// Part of the stand-in for the Minecraft server (see README): an object YAML stores as a map with a "==" key naming its class; the class has a static deserialize(Map).
package org.bukkit.configuration.serialization;

import java.util.Map;

public interface ConfigurationSerializable {
    Map<String, Object> serialize();
}
