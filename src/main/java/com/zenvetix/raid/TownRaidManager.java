/*
 * Keeps at most one raid per town, keyed by the lower-cased town name, and starts raids from two
 * paths: a check that repeats every minute, and a delayed check after a town member joins. Both
 * paths need raids-enabled (default true), a positive next-raid time that has passed, no active
 * raid for the town and an online member in an enabled world. startRaid then finds a spawn point,
 * falling back to the homeblock chunk, stores the TownRaid and starts it. Raids can be ended
 * through stopRaid, and raid mobs near a point can be removed by their name tag.
 */
package com.zenvetix.raid;

import com.zenvetix.ZenveTix;
import com.zenvetix.Town;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.scheduler.BukkitRunnable;

public class TownRaidManager implements Listener {

    private final ZenveTix plugin;
    /**
     * Entries are not removed when a raid ends by itself; isRaidActive checks isActive, so a
     * finished entry does not block a new raid, and startRaid overwrites it.
     */
    private final Map<String, TownRaid> activeRaids = new HashMap<>();

    public TownRaidManager(ZenveTix plugin) {
        this.plugin = plugin;
        // Registering here means join events are handled and the scheduler runs as soon as the
        // manager is constructed.
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
        startRaidScheduler();
    }

    public boolean isRaidActive(Town town) {
        TownRaid raid = activeRaids.get(town.getName().toLowerCase());
        return raid != null && raid.isActive();
    }

    public TownRaid getActiveRaid(Town town) {
        return activeRaids.get(town.getName().toLowerCase());
    }

    public boolean startRaid(Town town) {
        if (!plugin.getConfig().getBoolean("raids-enabled", true)) return false;
        // Returning false here prevents a second raid for the same town.
        if (isRaidActive(town)) return false;

        Location spawnLoc = town.getSpawn();

        // Without a usable spawn, fall back to the centre of the homeblock chunk ("world,x,z")
        if (spawnLoc == null || spawnLoc.getWorld() == null) {
            String chunkLoc = town.getHomeblockChunk();
            if (chunkLoc != null && chunkLoc.contains(",")) {
                String[] parts = chunkLoc.split(",");
                if (parts.length >= 3) {
                    World w = Bukkit.getWorld(parts[0]);
                    if (w != null) {
                        try {
                            // A non-numeric coordinate throws, is caught, and leaves spawnLoc as
                            // it was.
                            int cx = Integer.parseInt(parts[1]);
                            int cz = Integer.parseInt(parts[2]);
                            // Chunk coordinates times 16 plus 8 give the chunk's centre block:
                            // chunk 3 gives 56, chunk -1 gives -8.
                            int x = (cx << 4) + 8;
                            int z = (cz << 4) + 8;
                            // One block above the highest block puts the spawn on top of the
                            // terrain.
                            int y = w.getHighestBlockYAt(x, z) + 1;
                            spawnLoc = new Location(w, x, y, z);
                        } catch (Exception ignored) {}
                    }
                }
            }
        }

        // With no location, or one in a world that is not enabled, no raid is created and false is
        // returned.
        if (spawnLoc != null && plugin.isWorldEnabled(spawnLoc.getWorld())) {
            TownRaid raid = new TownRaid(town, spawnLoc);
            // A put under the same key replaces any finished raid left from before.
            activeRaids.put(town.getName().toLowerCase(), raid);
            raid.start();
            return true;
        }

        return false;
    }

    public boolean stopRaid(Town town) {
        TownRaid raid = activeRaids.get(town.getName().toLowerCase());
        if (raid != null && raid.isActive()) {
            // The raid is stopped before its entry is removed; stopRaid returns false if the entry
            // is missing or already inactive.
            raid.stop("Stopped by an administrator.");
            activeRaids.remove(town.getName().toLowerCase());
            return true;
        }
        return false;
    }

    private void startRaidScheduler() {
        // Runs on the main thread every 1200 ticks, which is 60 seconds at 20 ticks per second,
        // with the first run after one minute.
        new BukkitRunnable() {
            @Override
            public void run() {
                // The setting is read on every run, so it is checked again each minute.
                if (!plugin.getConfig().getBoolean("raids-enabled", true)) return;

                long now = System.currentTimeMillis();
                for (Town town : plugin.getTownManager().getAllTowns()) {
                    if (isRaidActive(town)) continue;

                    // A next-raid time of zero or below means no raid is scheduled, so the town is
                    // skipped.
                    if (town.getNextRaidTime() > 0 && now >= town.getNextRaidTime()) {
                        boolean activeMemberInEnabledWorld = false;
                        for (UUID memberUuid : town.getMembers()) {
                            Player p = Bukkit.getPlayer(memberUuid);
                            if (p != null && p.isOnline() && plugin.isWorldEnabled(p.getWorld())) {
                                activeMemberInEnabledWorld = true;
                                break;
                            }
                        }

                        if (activeMemberInEnabledWorld) {
                            startRaid(town);
                        }
                    }
                }
            }
        }.runTaskTimer(plugin, 20 * 60, 20 * 60);
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        if (!plugin.getConfig().getBoolean("raids-enabled", true)) return;

        final Player player = event.getPlayer();
        if (!plugin.isWorldEnabled(player.getWorld())) return;

        Town town = plugin.getTownManager().getPlayerTown(player.getUniqueId());
        if (town == null) return;

        long now = System.currentTimeMillis();

        // Same due-time rule as the scheduler, so a raid can start on login without waiting for
        // the next minute tick.
        if (!isRaidActive(town) && town.getNextRaidTime() > 0 && now >= town.getNextRaidTime()) {
            // After 60 ticks, three seconds, the conditions are checked again, because the player
            // may have left or changed world, or the scheduler may already have started the raid.
            new BukkitRunnable() {
                @Override
                public void run() {
                    if (player.isOnline() && plugin.isWorldEnabled(player.getWorld()) && !isRaidActive(town)) {
                        player.sendMessage(ChatColor.DARK_RED + "[!] It's time for your town's raid! Gangs are attacking...");
                        startRaid(town);
                    }
                }
            }.runTaskLater(plugin, 60L);
        }
    }

    public int purgeNearbyRaidMobs(Location location, double radius) {
        if (location == null || location.getWorld() == null) return 0;
        int removed = 0;
        
        // The search area is a box extending radius blocks along each axis, not a sphere.
        Collection<Entity> nearby = location.getWorld().getNearbyEntities(location, radius, radius, radius);
        for (Entity entity : nearby) {
            // Players are never removed; only living entities whose custom name matches the raid
            // pattern are.
            if (entity instanceof LivingEntity && !(entity instanceof Player)) {
                String name = entity.getCustomName();
                // Raid mobs carry their health tag (" [hp/max HP] ") after the name
                if (name != null && name.contains(" HP] ") && (name.contains("Guard") || name.contains("Leader") || name.contains("BOSS"))) {
                    entity.remove();
                    removed++;
                }
            }
        }
        return removed;
    }
}
