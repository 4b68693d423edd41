/*
 * Immutable description of one rank tier: its level, identifier, display name, '&'-coded chat
 * prefix, menu icon, cash reward on reaching it, and seven minimum stats a player must hold.
 * RankGuiManager compares the player's level and live stats against these values to choose each
 * menu item's icon, colour, requirement lines and status.
 */
package com.zenvetix.rank;

import org.bukkit.Material;

/**
 * Represents a single tier of rank progression.
 */
public class RankDefinition {
    /**
     * Compared with the player's current level to mark the tier as current, unlocked, next or
     * locked; level 1 is shown as the starter rank with no requirement lines.
     */
    private final int level;
    private final String id;
    private final String name;
    /**
     * Stored with '&' colour codes and translated only when displayed.
     */
    private final String prefix;
    private final Material icon;
    /**
     * Shown as a rankup reward in the menu only when greater than zero.
     */
    private final double rewardMoney;

    // Requirements
    private final double requiredBalance;
    /**
     * Each requirement is a minimum to reach; any value of zero or less is left out of the menu's
     * requirement list.
     */
    private final int requiredPlaytimeHours;
    private final int requiredBlocksWalked;
    private final int requiredFishCaught;
    private final int requiredBlocksMined;
    private final int requiredMobsKilled;
    private final int requiredBlocksPlaced;

    /**
     * Values are stored exactly as passed with no checks, and the seven requirement arguments are
     * positional, so their order must match the field order.
     */
    public RankDefinition(int level, String id, String name, String prefix, Material icon, double rewardMoney,
                          double requiredBalance, int requiredPlaytimeHours, int requiredBlocksWalked,
                          int requiredFishCaught, int requiredBlocksMined, int requiredMobsKilled,
                          int requiredBlocksPlaced) {
        this.level = level;
        this.id = id;
        this.name = name;
        this.prefix = prefix;
        this.icon = icon;
        this.rewardMoney = rewardMoney;

        this.requiredBalance = requiredBalance;
        this.requiredPlaytimeHours = requiredPlaytimeHours;
        this.requiredBlocksWalked = requiredBlocksWalked;
        this.requiredFishCaught = requiredFishCaught;
        this.requiredBlocksMined = requiredBlocksMined;
        this.requiredMobsKilled = requiredMobsKilled;
        this.requiredBlocksPlaced = requiredBlocksPlaced;
    }

    public int getLevel() {
        return level;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPrefix() {
        return prefix;
    }

    public Material getIcon() {
        return icon;
    }

    public double getRewardMoney() {
        return rewardMoney;
    }

    public double getRequiredBalance() {
        return requiredBalance;
    }

    public int getRequiredPlaytimeHours() {
        return requiredPlaytimeHours;
    }

    public int getRequiredBlocksWalked() {
        return requiredBlocksWalked;
    }

    public int getRequiredFishCaught() {
        return requiredFishCaught;
    }

    public int getRequiredBlocksMined() {
        return requiredBlocksMined;
    }

    public int getRequiredMobsKilled() {
        return requiredMobsKilled;
    }

    public int getRequiredBlocksPlaced() {
        return requiredBlocksPlaced;
    }
}
