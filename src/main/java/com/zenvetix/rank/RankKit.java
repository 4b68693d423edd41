/*
 * Holds a kit's fixed settings (id, display name, required rank level, cooldown in seconds, icon)
 * together with an item list that starts empty and can be swapped whole with setItems.
 */
package com.zenvetix.rank;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

public class RankKit {
    private final String id;
    private final String displayName;
    private final int requiredRankLevel;
    private final long cooldownSeconds;
    private final Material icon;
    private List<ItemStack> items = new ArrayList<>();

    public RankKit(String id, String displayName, int requiredRankLevel, long cooldownSeconds, Material icon) {
        this.id = id;
        this.displayName = displayName;
        this.requiredRankLevel = requiredRankLevel;
        this.cooldownSeconds = cooldownSeconds;
        this.icon = icon;
    }

    public String getId() { return id; }
    public String getDisplayName() { return displayName; }
    public int getRequiredRankLevel() { return requiredRankLevel; }
    public long getCooldownSeconds() { return cooldownSeconds; }
    public Material getIcon() { return icon; }
    /**
     * Hands out the stored list itself, so changes made through it alter the kit.
     */
    public List<ItemStack> getItems() { return items; }

    public void setItems(List<ItemStack> items) {
        // Keeps the caller's list object rather than copying it.
        this.items = items;
    }
}
