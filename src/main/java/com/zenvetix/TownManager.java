/*
 * Keeps every town in memory and mirrors it to data.yml in the plugin's data folder, with three
 * lookups: lowercase town name to Town, player UUID to lowercase town name, and chunk key to
 * lowercase town name. load() rebuilds all three maps from the file and fills in defaults for
 * missing values, while save() rewrites the whole file from the maps. Each mutating method
 * (creating or deleting a town, claiming or unclaiming a chunk, adding or removing a member)
 * updates the Town object and the matching lookup map together, then calls save(). Pending
 * invitations are kept only in memory and are never written to the file.
 */
package com.zenvetix;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * TownManager
 * A data handling class managing town operations like saving to data.yml.
 */
public class TownManager {
    private final ZenveTix plugin;
    /**
     * Keyed by the lowercased town name, so every lookup must lowercase first; the Town itself
     * keeps the original casing.
     */
    private final Map<String, Town> towns; // Town Name Lowercase -> Town object
    /**
     * Reverse index from a member to their town's lowercase key, so one player maps to at most one
     * town; it must stay in step with each Town's member set.
     */
    private final Map<UUID, String> playerTowns; // Player UUID -> Town Name Lowercase
    /**
     * Global claim index keyed by the "world,x,z" string from getChunkKey, so a chunk can belong
     * to only one town.
     */
    private final Map<String, String> claimedChunks; // chunkKey -> Town Name Lowercase
    
    private final File dataFile;
    /**
     * Reassigned by both load() and save(), so it reflects whichever ran last.
     */
    private FileConfiguration config;
    /**
     * A HashMap, so each player holds at most one invitation and a newer invite replaces the older
     * one; nothing here writes it to disk.
     */
    private final Map<UUID, String> pendingInvitations = new HashMap<>(); // Player UUID -> Town name lowercase

    public TownManager(ZenveTix plugin) {
        this.plugin = plugin;
        this.towns = new HashMap<>();
        this.playerTowns = new HashMap<>();
        this.claimedChunks = new HashMap<>();
        // Only the path is resolved here; nothing is read until load() is called.
        this.dataFile = new File(plugin.getDataFolder(), "data.yml");
    }

    /**
     * Clears all three maps before reading, so calling it again replaces the in-memory state
     * rather than merging with it; with no file or no "towns" section, the manager ends up empty.
     */
    public void load() {
        towns.clear();
        playerTowns.clear();
        claimedChunks.clear();
        if (!dataFile.exists()) return;
        config = YamlConfiguration.loadConfiguration(dataFile);
        ConfigurationSection townsSec = config.getConfigurationSection("towns");
        if (townsSec == null) return;
        
        // Only the "name" field is used as the town's identity; the section key is just a
        // container, which save() happens to set to the town's name.
        for (String key : townsSec.getKeys(false)) {
            ConfigurationSection s = townsSec.getConfigurationSection(key);
            if (s == null) continue;
            
            String name = s.getString("name");
            String ownerStr = s.getString("owner");
            // Entries without a name or owner are skipped silently; a malformed owner or member
            // UUID string makes UUID.fromString throw out of the whole load.
            if (name == null || ownerStr == null) continue;
            UUID owner = UUID.fromString(ownerStr);
            String homeblock = s.getString("homeblock");
            double balance = s.getDouble("balance", 0.0);
            String boardMessage = s.getString("board", "Hoş geldiniz!");
            Location spawn = s.getLocation("spawn");
            int level = s.getInt("level", 1);
            long ruinedSince = s.getLong("ruined-since", 0L);
            
            long nextRaidTime = s.getLong("next-raid-time", 0L);
            
            Town town = new Town();
            town.setName(name);
            town.setOwner(owner);
            town.setHomeblockChunk(homeblock);
            town.setBankBalance(balance);
            town.setBoardMessage(boardMessage);
            town.setSpawn(spawn);
            town.setLevel(level);
            town.setRuinedSince(ruinedSince);
            // A saved value of 0 or less, or a missing one, is treated as unset and gets a fresh
            // random time instead.
            if (nextRaidTime > 0) {
                town.setNextRaidTime(nextRaidTime);
            } else {
                long minHours = 48;
                long maxHours = 72;
                // Picks a uniform delay between 48 and 72 hours in milliseconds; for example,
                // Math.random() = 0.5 gives (48 + 0.5 × 24) × 3,600,000 = 216,000,000 ms, which is
                // 60 hours from now.
                long waitTime = (long) ((minHours + Math.random() * (maxHours - minHours)) * 3600 * 1000);
                town.setNextRaidTime(System.currentTimeMillis() + waitTime);
            }
            
            // Each member is recorded both in the Town and in the reverse index, so getPlayerTown
            // works right after loading.
            List<String> members = s.getStringList("members");
            for (String m : members) {
                town.addMember(UUID.fromString(m));
                playerTowns.put(UUID.fromString(m), name.toLowerCase());
            }
            
            // Claims are likewise copied into the global index; if two towns list the same chunk,
            // the town loaded later wins in claimedChunks.
            List<String> claims = s.getStringList("claims");
            for (String c : claims) {
                town.claimChunk(c);
                claimedChunks.put(c, name.toLowerCase());
            }
            
            ConfigurationSection settingsSec = s.getConfigurationSection("settings");
            if (settingsSec != null) {
                for (String settingKey : settingsSec.getKeys(false)) {
                    town.setSetting(settingKey, settingsSec.getString(settingKey));
                }
            }
            
            ConfigurationSection joinSec = s.getConfigurationSection("join-times");
            if (joinSec != null) {
                for (String m : joinSec.getKeys(false)) {
                    town.getJoinTimes().put(UUID.fromString(m), joinSec.getLong(m));
                }
            }
            
            town.setActiveVote(s.getBoolean("active-vote", false));
            town.setVotePolicy(s.getString("vote-policy", ""));
            town.setVoteEndTime(s.getLong("vote-end-time", 0));
            ConfigurationSection votesSec = s.getConfigurationSection("votes");
            if (votesSec != null) {
                for (String vK : votesSec.getKeys(false)) {
                    town.getVotes().put(UUID.fromString(vK), votesSec.getBoolean(vK));
                }
            }
            
            // Saved ranks replace whatever the Town already held; the map key is lowercased, while
            // the TownRank keeps the key's original case as its name.
            ConfigurationSection ranksSec = s.getConfigurationSection("ranks");
            if (ranksSec != null) {
                town.getRanks().clear();
                for (String rKey : ranksSec.getKeys(false)) {
                    // A rank with no stored priority defaults to 10.
                    int priority = ranksSec.getInt(rKey + ".priority", 10);
                    Set<String> perms = new HashSet<>(ranksSec.getStringList(rKey + ".permissions"));
                    Town.TownRank rank = new Town.TownRank(rKey, priority);
                    rank.getPermissions().addAll(perms);
                    town.getRanks().put(rKey.toLowerCase(), rank);
                }
            } else {
                // no saved ranks: fall back to the default ranks
                town.initializeDefaultRanks(owner);
            }
            
            // Member-rank assignments are cleared only when the section exists, so a town without
            // it keeps whatever the Town already held.
            ConfigurationSection memberRanksSec = s.getConfigurationSection("member-ranks");
            if (memberRanksSec != null) {
                town.getMemberRanks().clear();
                for (String mKey : memberRanksSec.getKeys(false)) {
                    town.getMemberRanks().put(UUID.fromString(mKey), memberRanksSec.getString(mKey));
                }
            }
            
            town.setDeclaredWarTarget(s.getString("declared-war-target", null));
            town.setWarShieldEndTime(s.getLong("war-shield-end-time", 0L));
            town.setVassalMasterTown(s.getString("vassal-master-town", null));
            
            List<String> enemies = s.getStringList("enemies");
            town.getEnemies().addAll(enemies);
            
            // The town becomes visible to lookups only once it is fully built.
            towns.put(name.toLowerCase(), town);
        }
    }

    public void save() {
        // Starts from an empty YamlConfiguration, so the file always holds exactly the towns in
        // memory; deleted towns vanish from disk on the next save.
        config = new YamlConfiguration();
        ConfigurationSection townsSec = config.createSection("towns");
        
        for (Map.Entry<String, Town> entry : towns.entrySet()) {
            Town town = entry.getValue();
            // The section is named after the display name, while load() keys the map by the "name"
            // field, so the casing of the section key does not matter on reload.
            ConfigurationSection s = townsSec.createSection(town.getName());
            s.set("name", town.getName());
            s.set("owner", town.getOwner().toString());
            s.set("homeblock", town.getHomeblockChunk());
            s.set("balance", town.getBankBalance());
            s.set("board", town.getBoardMessage());
            s.set("spawn", town.getSpawn());
            s.set("level", town.getLevel());
            s.set("ruined-since", town.getRuinedSince());
            
            s.set("next-raid-time", town.getNextRaidTime());
            
            List<String> members = new ArrayList<>();
            for (UUID u : town.getMembers()) members.add(u.toString());
            s.set("members", members);
            
            s.set("claims", new ArrayList<>(town.getClaimedChunks()));
            
            ConfigurationSection settingsSec = s.createSection("settings");
            for (Map.Entry<String, String> sE : town.getSettings().entrySet()) {
                settingsSec.set(sE.getKey(), sE.getValue());
            }
            
            ConfigurationSection joinSec = s.createSection("join-times");
            for (Map.Entry<UUID, Long> jE : town.getJoinTimes().entrySet()) {
                joinSec.set(jE.getKey().toString(), jE.getValue());
            }
            
            s.set("active-vote", town.isActiveVote());
            s.set("vote-policy", town.getVotePolicy());
            s.set("vote-end-time", town.getVoteEndTime());
            ConfigurationSection votesSec = s.createSection("votes");
            for (Map.Entry<UUID, Boolean> vE : town.getVotes().entrySet()) {
                votesSec.set(vE.getKey().toString(), vE.getValue());
            }
            
            ConfigurationSection ranksSec = s.createSection("ranks");
            for (Map.Entry<String, Town.TownRank> rE : town.getRanks().entrySet()) {
                // Rank sections take the rank's own name rather than the lowercase map key, which
                // load() lowercases back again.
                ConfigurationSection rSec = ranksSec.createSection(rE.getValue().getName());
                rSec.set("priority", rE.getValue().getPriority());
                rSec.set("permissions", new ArrayList<>(rE.getValue().getPermissions()));
            }
            
            ConfigurationSection memberRanksSec = s.createSection("member-ranks");
            for (Map.Entry<UUID, String> mE : town.getMemberRanks().entrySet()) {
                memberRanksSec.set(mE.getKey().toString(), mE.getValue());
            }
            
            s.set("declared-war-target", town.getDeclaredWarTarget());
            s.set("war-shield-end-time", town.getWarShieldEndTime());
            s.set("vassal-master-town", town.getVassalMasterTown());
            
            s.set("enemies", new ArrayList<>(town.getEnemies()));
        }
        
        // A write failure is only logged; the in-memory state stays changed, and the caller gets
        // no signal.
        try {
            config.save(dataFile);
        } catch (IOException e) {
            plugin.getLogger().severe("Failed to save town data: " + e.getMessage());
        }
    }

    /**
     * The only check is whether the chunk is already claimed, which returns null; on success the
     * owner and the chunk are indexed under the new town and the file is saved at once.
     */
    public Town createTown(String name, UUID owner, Chunk chunk) {
        String key = getChunkKey(chunk);
        if (claimedChunks.containsKey(key)) return null;
        
        Town town = new Town(name, owner, key);
        
        towns.put(name.toLowerCase(), town);
        playerTowns.put(owner, name.toLowerCase());
        claimedChunks.put(key, name.toLowerCase());
        
        save();
        return town;
    }

    /**
     * Clears the town's members and chunks from both reverse indexes before dropping the town, so
     * no player or chunk is left pointing to a missing key.
     */
    public void deleteTown(Town town) {
        String name = town.getName().toLowerCase();
        for (UUID m : town.getMembers()) playerTowns.remove(m);
        for (String c : town.getClaimedChunks()) claimedChunks.remove(c);
        towns.remove(name);
        save();
    }

    public Town getTown(String name) {
        return towns.get(name.toLowerCase());
    }

    /**
     * Two-step lookup through the lowercase key; returns null when the player has no town.
     */
    public Town getPlayerTown(UUID player) {
        String name = playerTowns.get(player);
        if (name == null) return null;
        return towns.get(name);
    }

    public Town getTownAt(Chunk chunk) {
        String key = getChunkKey(chunk);
        String name = claimedChunks.get(key);
        if (name == null) return null;
        return towns.get(name);
    }

    /**
     * Rejects a chunk held by any town, then a town already at its level cap; for example, with a
     * cap of 10 and 10 chunks claimed, 10 >= 10 refuses the claim.
     */
    public boolean claimChunk(Town town, Chunk chunk) {
        String key = getChunkKey(chunk);
        if (claimedChunks.containsKey(key)) return false;
        
        int maxClaims = TownLevelHelper.getMaxClaims(town.getLevel());
        if (town.getClaimedChunks().size() >= maxClaims) return false;
        
        town.claimChunk(key);
        claimedChunks.put(key, town.getName().toLowerCase());
        save();
        return true;
    }

    /**
     * Fails for a chunk this town does not own and for its homeblock, so a town always keeps its
     * home chunk.
     */
    public boolean unclaimChunk(Town town, Chunk chunk) {
        String key = getChunkKey(chunk);
        if (!town.getClaimedChunks().contains(key)) return false;
        if (key.equals(town.getHomeblockChunk())) return false; // cannot unclaim home block
        
        town.unclaimChunk(key);
        claimedChunks.remove(key);
        save();
        return true;
    }

    /**
     * Does not remove the player from a previous town; the reverse index is simply overwritten to
     * point at this town.
     */
    public void addPlayerToTown(UUID player, Town town) {
        town.addMember(player);
        playerTowns.put(player, town.getName().toLowerCase());
        save();
    }

    /**
     * Deleting the town also saves, which is why save() sits only in the else branch.
     */
    public void removePlayerFromTown(UUID player, Town town) {
        town.removeMember(player);
        playerTowns.remove(player);
        if (town.getMembers().isEmpty()) {
            deleteTown(town);
        } else {
            // If the owner leaves, ownership passes to whichever remaining member the set's
            // iterator returns first, which depends on the set type.
            if (town.getOwner().equals(player)) {
                // transfer ownership to a resident
                town.setOwner(town.getMembers().iterator().next());
            }
            save();
        }
    }
    
    /**
     * Stores the lowercase key so getTown(...) can resolve it directly later.
     */
    public void invitePlayer(UUID player, String townName) {
        pendingInvitations.put(player, townName.toLowerCase());
    }
    
    public String getInvitation(UUID player) {
        return pendingInvitations.get(player);
    }
    
    public void clearInvitation(UUID player) {
        pendingInvitations.remove(player);
    }

    /**
     * Builds the key from the world name and chunk (not block) coordinates, e.g. "world,3,-7";
     * this same format must match the strings stored in data.yml claims.
     */
    public String getChunkKey(Chunk c) {
        return c.getWorld().getName() + "," + c.getX() + "," + c.getZ();
    }
    
    /**
     * Both return the live map and its view, so changes made through them skip the reverse indexes
     * and save().
     */
    public Map<String, Town> getTowns() { return towns; }
    public Collection<Town> getAllTowns() { return towns.values(); }
}
