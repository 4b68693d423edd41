// Part of the stand-in for the Minecraft server (see README): one attribute of one entity (a base value, no modifiers).
package org.bukkit.attribute;

public class AttributeInstance {
    private double baseValue;

    public AttributeInstance(double baseValue) {
        this.baseValue = baseValue;
    }

    public void setBaseValue(double value) {
        this.baseValue = value;
    }

    public double getValue() {
        return baseValue;
    }
}
