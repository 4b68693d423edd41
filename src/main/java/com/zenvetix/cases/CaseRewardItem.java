/*
 * Holds one possible case reward: an identifier, a private copy of the item, a drop chance kept
 * within a percentage range, and an optional display name.
 */
package com.zenvetix.cases;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

public class CaseRewardItem {
    private final String id;
    private final ItemStack item;
    private final double chancePercent;
    private final String customDisplayName;

    public CaseRewardItem(String id, ItemStack item, double chancePercent, String customDisplayName) {
        this.id = id;
        // A null item falls back to one dirt block, so the stored stack is never null.
        this.item = item != null ? item.clone() : new ItemStack(org.bukkit.Material.DIRT);
        // Clamped to 0.01–100. For example, 0 becomes 0.01 and 150 becomes 100.
        this.chancePercent = Math.max(0.01, Math.min(100.0, chancePercent));
        this.customDisplayName = customDisplayName;
    }

    public String getId() { return id; }
    public ItemStack getItem() { return item.clone(); }
    public double getChancePercent() { return chancePercent; }
    public String getCustomDisplayName() { return customDisplayName; }
}
