/*
 * A fixed set of three categories, each pairing an emoji icon with a display name that the two
 * getters return.
 */
package com.zenvetix.schematic;

public enum SchematicCategory {
    FOOD("🥐", "Food & Agriculture"),
    MILITARY("⚔️", "Military & Defense"),
    ECONOMY("💰", "Economy & Trade");

    private final String icon;
    private final String displayName;

    SchematicCategory(String icon, String displayName) {
        this.icon = icon;
        this.displayName = displayName;
    }

    public String getIcon() { return icon; }
    public String getDisplayName() { return displayName; }
}
