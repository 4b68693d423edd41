/*
 * Static lookup tables for town levels 1 to 14, indexed directly by level with slot 0 unused.
 * Out-of-range input gets fallbacks: "Unknown Level", 10 claims, cost -1 or reward 0.
 */
package com.zenvetix;

public class TownLevelHelper {

    private static final String[] LEVEL_NAMES = {
            "", "Hamlet", "Settlement", "Village", "Town", "City",
            "Metropolis", "Megalopolis", "State", "Duchy", "Principality",
            "Kingdom", "Empire", "Ancient Union", "Eternal Realm"
    };

    private static final int[] MAX_CLAIMS = {
            0, 10, 15, 22, 30, 40, 55, 75, 100, 130, 170, 220, 280, 350, 450
    };

    private static final double[] UPGRADE_COSTS = {
            0, 1000, 2500, 5000, 10000, 15000, 25000, 40000, 60000, 85000, 120000, 165000, 220000, 300000
    };

    private static final double[] LEVELUP_REWARDS = {
            0, 0, 1000, 2000, 4000, 6000, 10000, 15000, 25000, 40000, 60000, 90000, 130000, 180000, 250000
    };

    public static String getLevelName(int level) {
        if (level < 1 || level >= LEVEL_NAMES.length) return "Unknown Level";
        return LEVEL_NAMES[level];
    }

    public static int getMaxClaims(int level) {
        if (level < 1 || level > 14) return 10;
        return MAX_CLAIMS[level];
    }

    /**
     * Cost to go from currentLevel to the next; the table stops at 13, so level 14 returns -1, and
     * level 3 costs 5000.
     */
    public static double getUpgradeCost(int currentLevel) {
        if (currentLevel < 1 || currentLevel >= 14) return -1;
        return UPGRADE_COSTS[currentLevel];
    }

    /**
     * Indexed by the level being reached, e.g. reaching level 2 pays 1000 and level 1 pays 0.
     */
    public static double getLevelupReward(int nextLevel) {
        if (nextLevel < 1 || nextLevel > 14) return 0;
        return LEVELUP_REWARDS[nextLevel];
    }
}
