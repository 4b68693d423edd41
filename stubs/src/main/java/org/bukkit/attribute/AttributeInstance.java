// Part of the stand-in for the Minecraft server (see README): one attribute of one entity (a base value, no modifiers).
package org.bukkit.attribute;

public class AttributeInstance {
    private final Attribute attribute;
    private double baseValue;

    public AttributeInstance(Attribute attribute, double baseValue) {
        this.attribute = attribute;
        this.baseValue = baseValue;
    }

    public Attribute getAttribute() {
        return attribute;
    }

    public double getBaseValue() {
        return baseValue;
    }

    public void setBaseValue(double value) {
        this.baseValue = value;
    }

    public double getValue() {
        return baseValue;
    }
}
