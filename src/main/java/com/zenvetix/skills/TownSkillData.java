/*
 * Mutable skill state of one town: its point balance, the time of its last daily point grant, and
 * the set of unlocked node ids. Ids are lowercased on every add, check and removal, so "Farm" and
 * "farm" are the same node.
 */
package com.zenvetix.skills;

import java.util.HashSet;
import java.util.Set;

public class TownSkillData {
    private final String townName;
    private int skillPoints = 0; // TSP (Town Skill Points)
    private long lastDailyDistributionEpochMs = 0L;
    private final Set<String> unlockedNodeIds = new HashSet<>();

    public TownSkillData(String townName) {
        this.townName = townName;
    }

    public String getTownName() {
        return townName;
    }

    public int getSkillPoints() {
        return skillPoints;
    }

    public void setSkillPoints(int skillPoints) {
        // Negative values are clamped, so setting -5 stores 0.
        this.skillPoints = Math.max(0, skillPoints);
    }

    public void addSkillPoints(int skillPoints) {
        this.skillPoints += skillPoints;
    }

    /**
     * All or nothing: with 3 points, taking 5 returns false and leaves 3 untouched.
     */
    public boolean takeSkillPoints(int amount) {
        if (this.skillPoints >= amount) {
            this.skillPoints -= amount;
            return true;
        }
        return false;
    }

    public long getLastDailyDistributionEpochMs() {
        return lastDailyDistributionEpochMs;
    }

    public void setLastDailyDistributionEpochMs(long lastDailyDistributionEpochMs) {
        this.lastDailyDistributionEpochMs = lastDailyDistributionEpochMs;
    }

    /**
     * Returns the live set, holding the lowercased ids.
     */
    public Set<String> getUnlockedNodeIds() {
        return unlockedNodeIds;
    }

    public boolean isUnlocked(String nodeId) {
        return unlockedNodeIds.contains(nodeId.toLowerCase());
    }

    public void unlock(String nodeId) {
        unlockedNodeIds.add(nodeId.toLowerCase());
    }

    public void lock(String nodeId) {
        unlockedNodeIds.remove(nodeId.toLowerCase());
    }
}
