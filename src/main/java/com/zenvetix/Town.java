/*
 * Holds one town's state: owner, member set, claimed chunk keys, bank, level, ranks, string policy
 * settings, an open policy vote, raid schedule and war and vassal fields. The main constructor
 * makes the owner the first member, the homeblock the first claim, schedules a first raid and
 * builds default ranks. The no-arg constructor leaves name, owner and the rank table unset or
 * empty, so owner must be set before isOwner, hasPermission, getMemberRank or setMemberRank run,
 * since each calls owner.equals. Closing a vote, whether on expiry or once enough ballots arrive,
 * writes the result into settings under the policy key, messages online members and saves through
 * the town manager.
 */
package com.zenvetix;

import com.zenvetix.raid.RaidHistoryRecord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Location;

public class Town {
    private String name;
    private UUID owner;
    private Set<UUID> members = new HashSet<>();
    /**
     * Chunk keys kept as plain strings; the set ignores duplicates, so claiming an already claimed
     * chunk changes nothing.
     */
    private Set<String> claimedChunks = new HashSet<>();
    private Location spawn;
    private String homeblockChunk;
    private double bankBalance;
    private String boardMessage = "Welcome to our town!";
    private int level = 1;
    /**
     * Zero means not ruined; setBankBalance treats any positive value as ruined and resets it to
     * zero.
     */
    private long ruinedSince = 0L;
    /**
     * Keyed by lowercase rank name; initializeDefaultRanks puts each default rank under two keys
     * that share one TownRank object, so a permission edit made through either key shows under
     * both.
     */
    private Map<String, TownRank> ranks = new HashMap<>();
    /**
     * Values are rank display names such as "Mayor"; hasPermission lowercases them before looking
     * them up in ranks.
     */
    private Map<UUID, String> memberRanks = new HashMap<>();
    
    /**
     * Epoch milliseconds of the next scheduled raid.
     */
    private long nextRaidTime = 0L;
    private List<RaidHistoryRecord> raidHistory = new ArrayList<>();

    /**
     * Epoch milliseconds per member, written by addMember and lazily by getJoinTime.
     */
    private java.util.Map<UUID, Long> joinTimes = new java.util.HashMap<>();
    /**
     * Every value is stored as text through setSetting; the typed getters parse it back on each
     * read.
     */
    private java.util.Map<String, String> settings = new java.util.HashMap<>();
    
    private boolean activeVote = false;
    private String votePolicy = "";
    /**
     * Epoch milliseconds; the vote stays flagged active past this time until isActiveVote or
     * setVote closes it.
     */
    private long voteEndTime = 0L;
    /**
     * One ballot per UUID, so voting again overwrites the earlier choice instead of adding a
     * second one.
     */
    private java.util.Map<UUID, Boolean> votes = new java.util.HashMap<>();

    private String declaredWarTarget = null;
    /**
     * Epoch milliseconds; the default 0 means no shield.
     */
    private long warShieldEndTime = 0L;
    private String vassalMasterTown = null;
    private final java.util.Set<String> enemies = new java.util.HashSet<>();

    /**
     * Named rank with a priority and a mutable permission set; the set is returned directly, so
     * callers add or remove permissions in place.
     */
    public static class TownRank implements Comparable<TownRank> {
        private String name;
        private int priority;
        private final java.util.Set<String> permissions = new java.util.HashSet<>();

        public TownRank(String name, int priority) {
            this.name = name;
            this.priority = priority;
        }

        public String getName() { return name; }
        public void setName(String name) { this.name = name; }
        public int getPriority() { return priority; }
        public void setPriority(int priority) { this.priority = priority; }
        public java.util.Set<String> getPermissions() { return permissions; }

        /**
         * Sorting ranks with this order puts the highest priority first, e.g. Mayor 100, Assistant
         * 80, Resident 10.
         */
        @Override
        public int compareTo(TownRank other) {
            // Higher priority number means higher authority
            return Integer.compare(other.priority, this.priority);
        }
    }

    public Town(String name, UUID owner, String homeblockChunk) {
        this.name = name;
        this.owner = owner;
        this.members.add(owner);
        this.claimedChunks.add(homeblockChunk);
        this.homeblockChunk = homeblockChunk;
        this.bankBalance = 0.0;
        this.level = 1;
        this.ruinedSince = 0L;
        // Schedule first raid between 48-72 hours from creation
        long raidDelayMs = (long) ((48.0 + Math.random() * 24.0) * 3600.0 * 1000.0);
        // Math.random() lies in [0,1), so the delay runs from 48 h up to just under 72 h; a roll
        // of 0.5 gives 60 h, which is 216,000,000 ms.
        this.nextRaidTime = System.currentTimeMillis() + raidDelayMs;

        // Also maps the owner to the "Mayor" rank name, so this must follow the owner assignment
        // above.
        initializeDefaultRanks(owner);
    }

    public Town() {}

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public UUID getOwner() { return owner; }
    public void setOwner(UUID owner) { this.owner = owner; }
    public Set<UUID> getMembers() { return members; }
    public Set<String> getClaimedChunks() { return claimedChunks; }
    public Location getSpawn() { return spawn; }
    public void setSpawn(Location spawn) { this.spawn = spawn; }
    public String getHomeblockChunk() { return homeblockChunk; }
    public void setHomeblockChunk(String homeblockChunk) { this.homeblockChunk = homeblockChunk; }
    public double getBankBalance() { return bankBalance; }
    /**
     * Any set that leaves the balance at 40.0 or more while ruinedSince is positive clears the
     * ruined state and tells online members, e.g. 40.0 lifts it and 39.99 does not; otherwise the
     * value is only stored.
     */
    public void setBankBalance(double bankBalance) { 
        this.bankBalance = bankBalance;
        if (this.ruinedSince > 0 && bankBalance >= 40.0) {
            this.ruinedSince = 0;
            for (java.util.UUID uuid : getMembers()) {
                org.bukkit.entity.Player p = org.bukkit.Bukkit.getPlayer(uuid);
                if (p != null) {
                    p.sendMessage(org.bukkit.ChatColor.GREEN + "[!] Town bank balance covered upkeep costs. The RUINED status has been lifted!");
                }
            }
        }
    }
    public int getLevel() { return level; }
    public void setLevel(int level) { this.level = level; }
    public long getRuinedSince() { return ruinedSince; }
    public void setRuinedSince(long ruinedSince) { this.ruinedSince = ruinedSince; }
    public String getBoardMessage() { return boardMessage; }
    public void setBoardMessage(String boardMessage) { this.boardMessage = boardMessage; }

    public boolean isMember(UUID uuid) {
        return members.contains(uuid);
    }
    public java.util.Map<UUID, Long> getJoinTimes() { return joinTimes; }
    public void setJoinTimes(java.util.Map<UUID, Long> joinTimes) { this.joinTimes = joinTimes; }
    /**
     * Records the current time for a UUID with no entry, so the first call for any UUID, member or
     * not, adds an entry and returns the present moment.
     */
    public long getJoinTime(UUID uuid) {
        if (!joinTimes.containsKey(uuid)) {
            joinTimes.put(uuid, System.currentTimeMillis());
        }
        return joinTimes.get(uuid);
    }

    /**
     * The join time is overwritten even when the UUID is already a member, so a false result still
     * resets the timestamp.
     */
    public boolean addMember(UUID uuid) {
        joinTimes.put(uuid, System.currentTimeMillis());
        return members.add(uuid);
    }

    /**
     * Dropping the join time and rank here means a later rejoin starts with a fresh time and the
     * Resident default.
     */
    public boolean removeMember(UUID uuid) {
        joinTimes.remove(uuid);
        memberRanks.remove(uuid);
        return members.remove(uuid);
    }

    public boolean isOwner(UUID uuid) {
        return owner.equals(uuid);
    }

    public void claimChunk(String chunk) {
        claimedChunks.add(chunk);
    }

    public void unclaimChunk(String chunk) {
        claimedChunks.remove(chunk);
    }

    public java.util.Map<String, String> getSettings() { return settings; }
    public void setSettings(java.util.Map<String, String> settings) { this.settings = settings; }

    /**
     * Boolean.parseBoolean gives true only for "true" in any letter case, so stored text like
     * "yes" yields false, not the default.
     */
    public boolean getSettingBoolean(String key, boolean defaultValue) {
        if (!settings.containsKey(key)) return defaultValue;
        return Boolean.parseBoolean(settings.get(key));
    }

    /**
     * Text that fails to parse falls back to the default, as does a missing key.
     */
    public double getSettingDouble(String key, double defaultValue) {
        if (!settings.containsKey(key)) return defaultValue;
        try {
            return Double.parseDouble(settings.get(key));
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public int getSettingInt(String key, int defaultValue) {
        if (!settings.containsKey(key)) return defaultValue;
        try {
            return Integer.parseInt(settings.get(key));
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * String.valueOf turns true into "true" and 2.5 into "2.5", which the typed getters read back.
     */
    public void setSetting(String key, Object value) {
        settings.put(key, String.valueOf(value));
    }

    // Vote handling
    public boolean isActiveVote() {
        // Reading the flag has side effects: the first call after voteEndTime tallies the ballots,
        // stores the result, notifies members and saves. A tie counts as rejection, e.g. 2 yes and
        // 2 no stores false, as does an empty ballot set.
        if (activeVote && System.currentTimeMillis() > voteEndTime) {
            // Automatically finish vote if expired
            activeVote = false;
            int yesCount = 0;
            int noCount = 0;
            for (boolean voteValue : votes.values()) {
                if (voteValue) yesCount++;
                else noCount++;
            }
            boolean result = yesCount > noCount;
            setSetting(votePolicy, result);
            
            // Send notifications to members
            for (java.util.UUID uuid : getMembers()) {
                org.bukkit.entity.Player p = org.bukkit.Bukkit.getPlayer(uuid);
                if (p != null) {
                    p.sendMessage(org.bukkit.ChatColor.GOLD + "[POLICY VOTE CONCLUDED]");
                    p.sendMessage(org.bukkit.ChatColor.YELLOW + "The vote on policy " + getFriendlyPolicyName(votePolicy) + " has ended.");
                    p.sendMessage(org.bukkit.ChatColor.GREEN + "Yes: " + yesCount + " | " + org.bukkit.ChatColor.RED + "No: " + noCount);
                    p.sendMessage(org.bukkit.ChatColor.AQUA + "New Status: " + (result ? "ACTIVE" : "DISABLED"));
                }
            }
            // Ballots are cleared before the save so the persisted town carries no votes from the
            // finished poll.
            votes.clear();
            ZenveTix.getInstance().getTownManager().save();
        }
        return activeVote;
    }

    /**
     * Replaces any open vote without tallying it and discards its ballots; voteEndTime is now plus
     * durationMillis.
     */
    public void startVote(String policy, long durationMillis) {
        this.activeVote = true;
        this.votePolicy = policy;
        this.voteEndTime = System.currentTimeMillis() + durationMillis;
        this.votes.clear();
    }

    /**
     * Stores the ballot without checking activeVote, then closes the vote once the number of
     * distinct ballots reaches the member count, e.g. in a 3-member town the third voter ends it,
     * and 2 yes against 1 no stores true.
     */
    public void setVote(UUID uuid, boolean vote) {
        votes.put(uuid, vote);
        
        // Auto-finish early if all members have voted
        if (votes.size() >= getMembers().size()) {
            activeVote = false;
            int yesCount = 0;
            int noCount = 0;
            for (boolean v : votes.values()) {
                if (v) yesCount++;
                else noCount++;
            }
            boolean result = yesCount > noCount;
            setSetting(votePolicy, result);
            
            // Notify town
            for (java.util.UUID memberUuid : getMembers()) {
                org.bukkit.entity.Player p = org.bukkit.Bukkit.getPlayer(memberUuid);
                if (p != null) {
                    p.sendMessage(org.bukkit.ChatColor.GOLD + "[POLICY VOTE CONCLUDED (ALL RESIDENTS VOTED)]");
                    p.sendMessage(org.bukkit.ChatColor.YELLOW + "The vote on policy " + getFriendlyPolicyName(votePolicy) + " has ended.");
                    p.sendMessage(org.bukkit.ChatColor.GREEN + "Yes: " + yesCount + " | " + org.bukkit.ChatColor.RED + "No: " + noCount);
                    p.sendMessage(org.bukkit.ChatColor.AQUA + "New Status: " + (result ? "ACTIVE" : "DISABLED"));
                }
            }
            votes.clear();
            ZenveTix.getInstance().getTownManager().save();
        }
    }

    /**
     * Maps known policy keys to display text; any other key comes back unchanged and null gives
     * "Unknown Policy".
     */
    public String getFriendlyPolicyName(String policyKey) {
        if (policyKey == null) return "Unknown Policy";
        switch (policyKey) {
            case "explosion-protection": return "Explosion Protection (Grief Shield)";
            case "fire-spread": return "Fire Spread Protection";
            case "mob-spawning": return "Hostile Mob Spawning";
            case "enderman-grief": return "Enderman Block Griefing";
            case "pvp-status": return "PvP Combat";
            case "outsider-build": return "Outsider Build Permission";
            case "outsider-destroy": return "Outsider Destroy Permission";
            case "outsider-switch": return "Outsider Switch/Door Permission";
            case "outsider-itemuse": return "Outsider Item Use Permission";
            case "progressive-tax": return "Progressive Tax System";
            case "bankrupt-liquidation": return "Automatic Plot Liquidation/Auction";
            case "nation-friendly-fire": return "Ally Friendly Fire";
            case "outpost-raiding": return "Outpost Raiding";
            case "member-build-unclaimed": return "Wilderness Build Permission";
            case "member-destroy-unclaimed": return "Wilderness Destroy Permission";
            case "probation-period": return "New Resident Quarantine";
            case "open-border-policy": return "Open Border Automation";
            case "allow-foreign-embassy": return "Foreign Embassy Permission";
            case "auto-accept-alliance": return "Auto-Accept Alliance Requests";
            default: return policyKey;
        }
    }

    public java.util.Map<UUID, Boolean> getVotes() { return votes; }
    public void setActiveVote(boolean activeVote) { this.activeVote = activeVote; }
    public String getVotePolicy() { return votePolicy; }
    public void setVotePolicy(String votePolicy) { this.votePolicy = votePolicy; }
    public long getVoteEndTime() { return voteEndTime; }
    public void setVoteEndTime(long voteEndTime) { this.voteEndTime = voteEndTime; }

    // Rank System
    public void initializeDefaultRanks(UUID mayor) {
        // Resident
        TownRank resident = new TownRank("Resident", 10);
        resident.getPermissions().add("request_plot");
        ranks.put("resident", resident);
        ranks.put("sakin", resident);

        // Assistant
        TownRank assistant = new TownRank("Assistant", 80);
        assistant.getPermissions().add("withdraw");
        assistant.getPermissions().add("approve_plot");
        assistant.getPermissions().add("request_plot");
        assistant.getPermissions().add("invite");
        assistant.getPermissions().add("kick");
        assistant.getPermissions().add("claim");
        assistant.getPermissions().add("unclaim");
        assistant.getPermissions().add("set_spawn");
        assistant.getPermissions().add("vote_war");
        ranks.put("assistant", assistant);
        ranks.put("yardımcı", assistant);

        // Mayor
        TownRank mayorRank = new TownRank("Mayor", 100);
        mayorRank.getPermissions().add("vote_war");
        ranks.put("mayor", mayorRank);
        ranks.put("başkan", mayorRank);

        // Assign mayor role
        memberRanks.put(mayor, "Mayor");
    }

    /**
     * The owner passes every check before any rank lookup, so the Mayor rank's short permission
     * list never limits them. A UUID with no rank, member or not, is given "Resident" and that
     * entry is stored. Rank names are lowercased before lookup, e.g. "Assistant" finds
     * "assistant"; a name missing from ranks yields false.
     */
    public boolean hasPermission(UUID uuid, String permission) {
        if (owner.equals(uuid)) return true; // Mayor has absolute rights
        String rankName = memberRanks.get(uuid);
        if (rankName == null) {
            rankName = "Resident";
            memberRanks.put(uuid, rankName);
        }

        TownRank rank = ranks.get(rankName.toLowerCase());
        if (rank == null) return false;

        return rank.getPermissions().contains(permission);
    }

    public java.util.Map<String, TownRank> getRanks() { return ranks; }
    public void setRanks(java.util.Map<String, TownRank> ranks) { this.ranks = ranks; }
    public java.util.Map<UUID, String> getMemberRanks() { return memberRanks; }
    public void setMemberRanks(java.util.Map<UUID, String> memberRanks) { this.memberRanks = memberRanks; }

    /**
     * Unlike hasPermission, a missing rank falls back to "Resident" here without storing it.
     */
    public String getMemberRank(UUID uuid) {
        if (owner.equals(uuid)) return "Mayor";
        return memberRanks.getOrDefault(uuid, "Resident");
    }

    /**
     * The name is not checked against ranks; a name with no matching lowercase key makes
     * hasPermission return false for that member.
     */
    public void setMemberRank(UUID uuid, String rankName) {
        if (owner.equals(uuid)) return; // Cannot demote/change mayor
        memberRanks.put(uuid, rankName);
    }

    public long getNextRaidTime() { return nextRaidTime; }
    public void setNextRaidTime(long nextRaidTime) { this.nextRaidTime = nextRaidTime; }

    public java.util.List<com.zenvetix.raid.RaidHistoryRecord> getRaidHistory() { return raidHistory; }

    public String getDeclaredWarTarget() { return declaredWarTarget; }
    public void setDeclaredWarTarget(String declaredWarTarget) { this.declaredWarTarget = declaredWarTarget; }
    public long getWarShieldEndTime() { return warShieldEndTime; }
    public void setWarShieldEndTime(long warShieldEndTime) { this.warShieldEndTime = warShieldEndTime; }
    /**
     * True only while the current time is before warShieldEndTime.
     */
    public boolean hasWarShield() { return System.currentTimeMillis() < warShieldEndTime; }

    public String getVassalMasterTown() { return vassalMasterTown; }
    public void setVassalMasterTown(String vassalMasterTown) { this.vassalMasterTown = vassalMasterTown; }
    /**
     * A null or empty master name both mean the town is independent.
     */
    public boolean isVassal() { return vassalMasterTown != null && !vassalMasterTown.isEmpty(); }

    /**
     * Final set mutated in place through this getter; there is no setter.
     */
    public java.util.Set<String> getEnemies() { return enemies; }
}
