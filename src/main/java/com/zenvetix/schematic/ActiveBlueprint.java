/*
 * Tracks one town's in-progress construction of a TownSchematic around a block-aligned origin,
 * accepting a placed block only when its material matches the schematic at that relative position.
 * Construction at once spawns ghost BlockDisplay entities on empty target spots, creates a
 * progress boss bar and starts a once-per-second task that refreshes the bar and marks unfinished
 * spots with particles. tryPlaceBlock grows completedBlocks and removes the matching ghost. When
 * every offset is done, finishConstruction stops the task, clears the visuals and removes the
 * blueprint from the plugin's BlueprintManager; cancelBlueprint runs the same cleanup without that
 * removal.
 */
package com.zenvetix.schematic;

import com.zenvetix.ZenveTix;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.BlockDisplay;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

public class ActiveBlueprint {

    private final String townName;
    private final UUID builderUuid;
    private final TownSchematic schematic;
    private final Location originLocation; // Block-aligned origin of the blueprint
    
    private final Set<String> completedBlocks = new HashSet<>(); // Stores relative coordinate strings "x,y,z"
    private BukkitRunnable particleTask;

    public ActiveBlueprint(String townName, UUID builderUuid, TownSchematic schematic, Location originLocation) {
        this.townName = townName;
        this.builderUuid = builderUuid;
        this.schematic = schematic;
        // Snap the origin to whole block coordinates
        this.originLocation = originLocation.getBlock().getLocation();
        // Runs after all field initializers, including ghostBlueprintBlocks and progressBossBar
        // declared further down, so the map already exists when ghosts are stored in it.
        startGhostParticles();
    }

    public String getTownName() { return townName; }
    public UUID getBuilderUuid() { return builderUuid; }
    public TownSchematic getSchematic() { return schematic; }
    public Location getOriginLocation() { return originLocation; }
    /**
     * Returns the field itself, so a caller that changes this set changes the progress count.
     */
    public Set<String> getCompletedBlocks() { return completedBlocks; }

    public double getProgressPercentage() {
        // An empty schematic counts as finished, which also avoids dividing by zero; otherwise,
        // e.g., 3 of 12 offsets gives 25.0.
        if (schematic.getBlockOffsets().isEmpty()) return 100.0;
        return ((double) completedBlocks.size() / schematic.getBlockOffsets().size()) * 100.0;
    }

    /**
     * Checks the block against the schematic and records it if it matches.
     * Returns true if the block was accepted.
     */
    public boolean tryPlaceBlock(Location loc, Material matPlacedByUser, Player player) {
        // Find relative offset
        int relX = loc.getBlockX() - originLocation.getBlockX();
        int relY = loc.getBlockY() - originLocation.getBlockY();
        int relZ = loc.getBlockZ() - originLocation.getBlockZ();

        // Subtracting the block-aligned origin gives the same "x,y,z" key format
        // TownSchematic.addBlock uses; e.g. origin 100,64,200 and a block at 102,65,199 give
        // "2,1,-1".
        String key = relX + "," + relY + "," + relZ;
        TownSchematic.BlockOffset expected = schematic.getBlockOffsets().get(key);

        if (expected == null) {
            // Block is outside of schematic coordinates
            return false;
        }

        // Only the Material is compared; block data such as facing is not checked.
        if (expected.material == matPlacedByUser) {
            // A set, so confirming the same spot again does not raise the count, though the
            // message and sound still play.
            completedBlocks.add(key);
            // Ghosts are keyed by block-aligned Location, so the placed location is snapped the
            // same way before lookup; spots that were not air at start have no ghost and give
            // null.
            BlockDisplay ghost = ghostBlueprintBlocks.remove(loc.getBlock().getLocation());
            if (ghost != null) ghost.remove();
            
            // Visual effect on correct block placed
            double pct = getProgressPercentage();
            // The percentage is truncated, e.g. 2 of 3 shows 66%.
            player.sendMessage(ChatColor.GREEN + "✔ [" + schematic.getName() + "] Schematic Block Placed! (" + completedBlocks.size() + "/" + schematic.getBlockOffsets().size() + " - " + (int)pct + "%)");
            player.playSound(loc, Sound.BLOCK_NOTE_BLOCK_CHIME, 1.0f, 1.5f);
            loc.getWorld().spawnParticle(Particle.VILLAGER_HAPPY, loc.clone().add(0.5, 0.5, 0.5), 10, 0.2, 0.2, 0.2);

            // Check if complete
            if (completedBlocks.size() >= schematic.getBlockOffsets().size()) {
                finishConstruction(player);
            }
            return true;
        } else {
            player.sendMessage(ChatColor.RED + "❌ Wrong block! You must place " + expected.material.name() + " here.");
            player.playSound(loc, Sound.BLOCK_NOTE_BLOCK_BASS, 1.0f, 0.5f);
            return false;
        }
    }

    /**
     * The timer is cancelled and the visuals cleared before the player is told and the blueprint
     * is dropped from BlueprintManager by town name; the title fades in for 10 ticks, stays 70 and
     * fades out over 20.
     */
    private void finishConstruction(Player player) {
        if (particleTask != null) particleTask.cancel();
        clearGhostBlocksAndBossBar();
        
        player.sendTitle(ChatColor.GOLD + "🎉 STRUCTURE COMPLETED!", ChatColor.YELLOW + schematic.getName() + " has been added to your town!", 10, 70, 20);
        player.playSound(originLocation, Sound.UI_TOAST_CHALLENGE_COMPLETE, 1.0f, 1.0f);
        
        // Cleanup BlueprintManager
        ZenveTix.getInstance().getBlueprintManager().removeActiveBlueprint(townName);
    }

    /**
     * Ghost displays for target spots that were air at start, keyed by block location; entries
     * leave as matching blocks are placed or on cleanup.
     */
    private final Map<Location, BlockDisplay> ghostBlueprintBlocks = new HashMap<>();
    private BossBar progressBossBar = null;

    private void startGhostParticles() {
        // Initialize Boss Bar
        String barTitle = ChatColor.GOLD + "🏗️ " + schematic.getName() + " Construction: " + ChatColor.GREEN + "0/" + schematic.getBlockOffsets().size() + " Blocks (0%)";
        // SEGMENTED_10 draws the bar in ten segments; progress starts at zero.
        progressBossBar = Bukkit.createBossBar(barTitle, BarColor.BLUE, BarStyle.SEGMENTED_10);
        
        // Add nearby online players to boss bar
        for (Player p : Bukkit.getOnlinePlayers()) {
            // Initial audience is online players in the origin's world within 30 blocks; the timer
            // later uses a 35-block range.
            if (p.getLocation().getWorld().equals(originLocation.getWorld()) && p.getLocation().distance(originLocation) <= 30) {
                progressBossBar.addPlayer(p);
            }
        }

        // Populate visual Ghost Blocks
        for (Map.Entry<String, TownSchematic.BlockOffset> entry : schematic.getBlockOffsets().entrySet()) {
            TownSchematic.BlockOffset offset = entry.getValue();
            Location blockLoc = originLocation.clone().add(offset.relX, offset.relY, offset.relZ);
            
            Block block = blockLoc.getBlock();
            // Spots that already hold any block get no ghost, but they still get particles until
            // completed.
            if (block.getType() == Material.AIR) {
                // A display of the target block, not a real one, so the spot stays free to build on
                BlockDisplay ghost = blockLoc.getWorld().spawn(blockLoc, BlockDisplay.class);
                // Non-persistent, so the display is not saved with the chunk and does not survive
                // an unload or restart.
                ghost.setPersistent(false);
                ghost.setBlock(Bukkit.createBlockData(offset.material));
                ghostBlueprintBlocks.put(blockLoc, ghost);
            }
        }

        particleTask = new BukkitRunnable() {
            @Override
            public void run() {
                // Self-cancels once all offsets are completed; for a schematic with no blocks (0
                // == 0) this also returns before the division below.
                if (schematic.getBlockOffsets().size() == completedBlocks.size()) {
                    this.cancel();
                    return;
                }
                
                // Update Boss Bar
                int total = schematic.getBlockOffsets().size();
                int placed = completedBlocks.size();
                double pct = (double) placed / total;
                // BossBar.setProgress accepts only 0.0 to 1.0, hence the clamp.
                if (pct < 0) pct = 0;
                if (pct > 1) pct = 1;

                if (progressBossBar != null) {
                    progressBossBar.setTitle(ChatColor.GOLD + "🏗️ " + schematic.getName() + " Construction: " + ChatColor.GREEN + placed + "/" + total + " Blocks" + ChatColor.YELLOW + " (" + (int)(pct * 100) + "%)");
                    progressBossBar.setProgress(pct);
                    
                    // Sync nearby players with Boss Bar
                    for (Player p : Bukkit.getOnlinePlayers()) {
                        // Players in range are added once; anyone out of range or in another world
                        // is removed on each run.
                        if (p.getLocation().getWorld().equals(originLocation.getWorld()) && p.getLocation().distance(originLocation) <= 35) {
                            if (!progressBossBar.getPlayers().contains(p)) {
                                progressBossBar.addPlayer(p);
                            }
                        } else {
                            progressBossBar.removePlayer(p);
                        }
                    }
                }

                // Draw particles around unplaced blocks to show target coordinates
                for (Map.Entry<String, TownSchematic.BlockOffset> entry : schematic.getBlockOffsets().entrySet()) {
                    if (completedBlocks.contains(entry.getKey())) continue;
                    
                    TownSchematic.BlockOffset offset = entry.getValue();
                    // Adding 0.5 on each axis centres the particle in the block.
                    Location blockLoc = originLocation.clone().add(offset.relX + 0.5, offset.relY + 0.5, offset.relZ + 0.5);
                    
                    blockLoc.getWorld().spawnParticle(Particle.END_ROD, blockLoc, 1, 0.1, 0.1, 0.1, 0.01);
                }
            }
        };
        // Starts after 10 ticks and repeats every 20 ticks on the server's main thread.
        particleTask.runTaskTimer(ZenveTix.getInstance(), 10L, 20L); // Run every second
    }

    /**
     * Same teardown as finishConstruction, but with no messages and without removing the blueprint
     * from BlueprintManager.
     */
    public void cancelBlueprint() {
        if (particleTask != null) particleTask.cancel();
        clearGhostBlocksAndBossBar();
    }

    public void clearGhostBlocksAndBossBar() {
        if (progressBossBar != null) {
            // Detaches every player from the bar.
            progressBossBar.removeAll();
        }

        // A correctly placed block has already taken its ghost away (tryPlaceBlock); the rest are incomplete
        for (BlockDisplay ghost : ghostBlueprintBlocks.values()) {
            ghost.remove();
        }
        // Emptying the map makes a repeated call remove no ghost twice.
        ghostBlueprintBlocks.clear();
    }
}
