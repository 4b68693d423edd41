/*
 * Carries the state of one open skill menu inside the Bukkit inventory it owns: the view kind,
 * town, category and page, and a map from slot index to skill node id. SkillGuiManager creates the
 * holder first, then attaches the inventory and, for tree views, the slot map.
 */
package com.zenvetix.skills;

import java.util.Map;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

public class SkillGuiHolder implements InventoryHolder {
    private final String guiType; // CATEGORIES, TREE_VIEW
    private final String townName;
    private final String category;
    private final int page;
    private Inventory inventory;
    /**
     * Stays null for the category menu, which never sets it; only the tree view stores a map here.
     */
    private Map<Integer, String> slotToNodeId;

    public SkillGuiHolder(String guiType, String townName, String category, int page) {
        this.guiType = guiType;
        this.townName = townName;
        this.category = category;
        this.page = page;
    }

    public String getGuiType() { return guiType; }
    public String getTownName() { return townName; }
    public String getCategory() { return category; }
    public int getPage() { return page; }
    public Map<Integer, String> getSlotToNodeId() { return slotToNodeId; }
    public void setSlotToNodeId(Map<Integer, String> slotToNodeId) { this.slotToNodeId = slotToNodeId; }

    @Override
    public Inventory getInventory() { return inventory; }
    /**
     * Needed because the holder is passed to Bukkit.createInventory before the inventory exists.
     */
    public void setInventory(Inventory inventory) { this.inventory = inventory; }
}
