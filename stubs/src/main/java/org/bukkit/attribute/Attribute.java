// Part of the stand-in for the Minecraft server (see README): the entity attributes the plug-in sets, with their default values.
package org.bukkit.attribute;

public enum Attribute {
    GENERIC_MAX_HEALTH(20.0),
    GENERIC_ATTACK_DAMAGE(2.0);

    private final double defaultValue;

    Attribute(double defaultValue) {
        this.defaultValue = defaultValue;
    }

    /** Internal: the value an entity starts with. */
    public double getDefaultValue() {
        return defaultValue;
    }
}
