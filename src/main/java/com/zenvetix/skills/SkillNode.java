/*
 * Describes one skill-tree node: its category, page level, display data, point cost, the parent
 * ids that must be unlocked first, and the bonuses it grants. These bonuses are a machine type
 * with added quota, craftable materials, a speed multiplier, a double-yield chance, extra plot
 * claims and a trade fee discount. Nodes are made only through the nested Builder. The constructor
 * copies the builder's lists into the node's own lists, so later builder calls do not change nodes
 * already built.
 */
package com.zenvetix.skills;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;

public class SkillNode {
    private final String id;
    private final String treeCategory; // "AGRICULTURE", "HUSBANDRY", "FORESTRY", "MINING", "TRADE"
    /**
     * Picks which of the three tree-view pages shows the node (slots 46 to 48 in the skill menu).
     */
    private final int level; // 1, 2, or 3 (for shifting pages)
    private final String name;
    private final String description;
    private final Material icon;
    /**
     * Defaults to 1 via the Builder; the listener assumes the same 1 when a node can't be found.
     */
    private final int costSkillPoints;

    // List of required parent ids to be unlocked before this can be activated
    private final List<String> parentNodeIds = new ArrayList<>();

    // Unlockable features
    private final String unlockedMachineType; // e.g. "FURNACE", "BUTCHER", "RANCHER", "BREEDER", "LUMBERJACK", "COLLECTOR"
    /**
     * Only has meaning together with unlockedMachineType. Both are set together by
     * Builder.machineQuota and default to no type and 0.
     */
    private final int addedMachineQuota;
    private final List<Material> unlockedCrafts = new ArrayList<>();
    private final double productionSpeedMultiplier;
    /**
     * Rolled against Math.random() on each qualifying block break, so it is a probability between
     * 0 and 1.
     */
    private final double doubleYieldChance; // e.g. 0.15 for 15% chance
    private final int extraBonusPlotClaims;
    private final double tradeFeeDiscountPercent;

    public SkillNode(Builder builder) {
        this.id = builder.id;
        this.treeCategory = builder.treeCategory;
        this.level = builder.level;
        this.name = builder.name;
        this.description = builder.description;
        // A null icon falls back to BOOK, so getIcon never returns null.
        this.icon = builder.icon != null ? builder.icon : Material.BOOK;
        this.costSkillPoints = builder.costSkillPoints;

        // The lists are copied rather than shared, so the node keeps its own lists separate from
        // the builder's.
        if (builder.parentNodeIds != null) {
            this.parentNodeIds.addAll(builder.parentNodeIds);
        }

        this.unlockedMachineType = builder.unlockedMachineType;
        this.addedMachineQuota = builder.addedMachineQuota;

        if (builder.unlockedCrafts != null) {
            this.unlockedCrafts.addAll(builder.unlockedCrafts);
        }
        this.productionSpeedMultiplier = builder.productionSpeedMultiplier;
        this.doubleYieldChance = builder.doubleYieldChance;
        this.extraBonusPlotClaims = builder.extraBonusPlotClaims;
        this.tradeFeeDiscountPercent = builder.tradeFeeDiscountPercent;
    }

    public String getId() {
        return id;
    }

    public String getTreeCategory() {
        return treeCategory;
    }

    public int getLevel() {
        return level;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public Material getIcon() {
        return icon;
    }

    public int getCostSkillPoints() {
        return costSkillPoints;
    }

    /**
     * Returns the node's own list, not a copy.
     */
    public List<String> getParentNodeIds() {
        return parentNodeIds;
    }

    public String getUnlockedMachineType() {
        return unlockedMachineType;
    }

    public int getAddedMachineQuota() {
        return addedMachineQuota;
    }

    public List<Material> getUnlockedCrafts() {
        return unlockedCrafts;
    }

    public double getProductionSpeedMultiplier() {
        return productionSpeedMultiplier;
    }

    public double getDoubleYieldChance() {
        return doubleYieldChance;
    }

    public int getExtraBonusPlotClaims() {
        return extraBonusPlotClaims;
    }

    public double getTradeFeeDiscountPercent() {
        return tradeFeeDiscountPercent;
    }

    /**
     * Only id, category, level, name and icon are required. Everything else defaults to cost 1, no
     * parents, no machine, no crafts and zero bonuses.
     */
    public static class Builder {
        private String id;
        private String treeCategory;
        private int level;
        private String name;
        private String description;
        private Material icon;
        private int costSkillPoints = 1;
        private List<String> parentNodeIds = new ArrayList<>();
        private String unlockedMachineType = null;
        private int addedMachineQuota = 0;
        private List<Material> unlockedCrafts = new ArrayList<>();
        private double productionSpeedMultiplier = 0.0;
        private double doubleYieldChance = 0.0;
        private int extraBonusPlotClaims = 0;
        private double tradeFeeDiscountPercent = 0.0;

        public Builder(String id, String treeCategory, int level, String name, Material icon) {
            this.id = id;
            this.treeCategory = treeCategory;
            this.level = level;
            this.name = name;
            this.icon = icon;
        }

        public Builder description(String description) {
            this.description = description;
            return this;
        }

        public Builder cost(int costSkillPoints) {
            this.costSkillPoints = costSkillPoints;
            return this;
        }

        /**
         * Each call appends a parent, so a node can require several. Duplicates are kept as given.
         */
        public Builder parent(String parentNodeId) {
            this.parentNodeIds.add(parentNodeId);
            return this;
        }

        /**
         * Appends to any parents already added instead of replacing them; a null list adds
         * nothing.
         */
        public Builder parents(List<String> parentNodeIds) {
            if (parentNodeIds != null) {
                this.parentNodeIds.addAll(parentNodeIds);
            }
            return this;
        }

        /**
         * A later call overwrites both the type and the amount; quotas from repeated calls are not
         * added up.
         */
        public Builder machineQuota(String unlockedMachineType, int addedMachineQuota) {
            this.unlockedMachineType = unlockedMachineType;
            this.addedMachineQuota = addedMachineQuota;
            return this;
        }

        public Builder unlockCraft(Material craft) {
            this.unlockedCrafts.add(craft);
            return this;
        }

        public Builder unlockCrafts(Material... crafts) {
            for (Material c : crafts) {
                this.unlockedCrafts.add(c);
            }
            return this;
        }

        public Builder speedBonus(double productionSpeedMultiplier) {
            this.productionSpeedMultiplier = productionSpeedMultiplier;
            return this;
        }

        public Builder doubleYield(double doubleYieldChance) {
            this.doubleYieldChance = doubleYieldChance;
            return this;
        }

        public Builder claimsBonus(int extraBonusPlotClaims) {
            this.extraBonusPlotClaims = extraBonusPlotClaims;
            return this;
        }

        public Builder feeDiscount(double tradeFeeDiscountPercent) {
            this.tradeFeeDiscountPercent = tradeFeeDiscountPercent;
            return this;
        }

        /**
         * Can be called more than once; each node built gets its own copies of the lists.
         */
        public SkillNode build() {
            return new SkillNode(this);
        }
    }
}
