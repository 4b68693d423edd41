/*
 * Inventory holder that carries a jobs menu's state: which menu it is, the selected job and the
 * page. Click handling can recognise the menu from its holder and read that state back. The
 * inventory is stored afterwards through setInventory.
 */
package com.zenvetix;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

public class JobGui implements InventoryHolder {
    private String menuType;
    private JobManager.JobType selectedJob;
    private int page;
    private Inventory inventory;

    public String getMenuType() { return menuType; }
    public void setMenuType(String menuType) { this.menuType = menuType; }
    public JobManager.JobType getSelectedJob() { return selectedJob; }
    public void setSelectedJob(JobManager.JobType selectedJob) { this.selectedJob = selectedJob; }
    public int getPage() { return page; }
    public void setPage(int page) { this.page = page; }
    @Override public Inventory getInventory() { return inventory; }
    public void setInventory(Inventory inventory) { this.inventory = inventory; }
}
