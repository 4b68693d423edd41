/*
 * Marks an inventory as one of the case menus and carries that menu's context: a type string, the
 * case id, a page number, a search query and slots for an opening's chosen winner and the other
 * rewards. Bukkit needs the holder when it creates the inventory, so the holder is built first and
 * setInventory links the two right after.
 */
package com.zenvetix.cases;

import java.util.List;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

public class CaseGuiHolder implements InventoryHolder {
    /**
     * Not final, so a menu can be retagged without building a new holder.
     */
    private String guiType;
    private final String caseId;
    /**
     * Page numbering depends on the menu: block search stores a zero-based page and the other
     * menus store 1.
     */
    private final int page;
    private Inventory inventory;
    private CaseDefinition caseDef;
    private CaseRewardItem chosenWinner;
    private List<CaseRewardItem> otherRewards;
    private int[] pickSlots;
    /**
     * Starts empty rather than null, so the query can be read before any search has been set.
     */
    private String query = "";

    public CaseGuiHolder(String guiType, String caseId, int page) {
        this.guiType = guiType;
        this.caseId = caseId;
        this.page = page;
    }

    public String getGuiType() { return guiType; }
    public void setGuiType(String guiType) { this.guiType = guiType; }
    public String getCaseId() { return caseId; }
    public int getPage() { return page; }
    public CaseDefinition getCaseDef() { return caseDef; }
    public void setCaseDef(CaseDefinition caseDef) { this.caseDef = caseDef; }
    public CaseRewardItem getChosenWinner() { return chosenWinner; }
    public void setChosenWinner(CaseRewardItem chosenWinner) { this.chosenWinner = chosenWinner; }
    public List<CaseRewardItem> getOtherRewards() { return otherRewards; }
    public void setOtherRewards(List<CaseRewardItem> otherRewards) { this.otherRewards = otherRewards; }
    public int[] getPickSlots() { return pickSlots; }
    public void setPickSlots(int[] pickSlots) { this.pickSlots = pickSlots; }
    public String getQuery() { return query; }
    public void setQuery(String query) { this.query = query; }
    public Inventory getInventory() { return inventory; }
    public void setInventory(Inventory inventory) { this.inventory = inventory; }
}
