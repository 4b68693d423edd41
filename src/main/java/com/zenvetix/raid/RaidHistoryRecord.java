/*
 * Holds the outcome of one finished raid: faction name, victory flag, timestamp, wave count and
 * damage per player keyed by UUID. getTopDamageDealer scans that damage map for the largest value.
 */
package com.zenvetix.raid;

import java.util.Map;
import java.util.UUID;

public class RaidHistoryRecord {
    private final String factionName;
    private final boolean victory;
    private final long timestamp;
    private final int totalWaves;
    /**
     * The map is stored as passed in.
     */
    private final Map<UUID, Double> playerDamageMap; // Hasar yapan oyuncuların katkı puanları (UUID -> Hasar Miktarı)

    public RaidHistoryRecord(String factionName, boolean victory, long timestamp, int totalWaves, Map<UUID, Double> playerDamageMap) {
        this.factionName = factionName;
        this.victory = victory;
        this.timestamp = timestamp;
        this.totalWaves = totalWaves;
        this.playerDamageMap = playerDamageMap;
    }

    public String getFactionName() { return factionName; }
    public boolean isVictory() { return victory; }
    public long getTimestamp() { return timestamp; }
    public int getTotalWaves() { return totalWaves; }
    public Map<UUID, Double> getPlayerDamageMap() { return playerDamageMap; }

    /**
     * Savaşta en yüksek katkıyı veren oyuncuyu (Top Damage Dealer) döner.
     */
    public Map.Entry<UUID, Double> getTopDamageDealer() {
        // Returns null for a null or empty map, so callers must check for null before reading the
        // entry.
        if (playerDamageMap == null || playerDamageMap.isEmpty()) return null;
        Map.Entry<UUID, Double> top = null;
        for (Map.Entry<UUID, Double> entry : playerDamageMap.entrySet()) {
            // The strict greater-than keeps the first entry on a tie, following the map's
            // iteration order. For example, {A=40.0, B=55.5} returns B.
            if (top == null || entry.getValue() > top.getValue()) {
                top = entry;
            }
        }
        return top;
    }
}
