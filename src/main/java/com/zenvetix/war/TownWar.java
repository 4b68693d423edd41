/*
 * Runs one siege between an attacking and a defending town, from a preparation stage through a
 * once-per-second capture timer to a settlement. startSiege places a red banner at the defender's
 * spawn and schedules a repeating task. Each run counts nearby members of each side, moves a
 * shared capture counter up or down, and reports progress to both towns. When attackers reach 900
 * seconds of net control, or 900 seconds of siege pass first, endWar stops the task and clears the
 * war links between the towns. It then makes the loser a shielded vassal, moves 20% of its bank to
 * the winner and saves.
 */
package com.zenvetix.war;

import com.zenvetix.ZenveTix;
import com.zenvetix.Town;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

public class TownWar {
    private final Town attackerTown;
    private final Town defenderTown;

    public enum WarStage {
        PREPARATION,  // Siege camp prep period
        ACTIVE_SIEGE, // War hours (Banner capture / attacks)
        FINISHED      // War accomplished
    }

    /**
     * Starts as PREPARATION, becomes ACTIVE_SIEGE in startSiege and FINISHED in endWar; the timer
     * task cancels itself on the first run that sees any stage other than ACTIVE_SIEGE.
     */
    private WarStage stage;
    private Location siegeCampLocation;
    /**
     * Null until startSiege runs; afterwards it is the fixed centre of the 8-block capture radius.
     */
    private Location mainBannerLocation;
    /**
     * Goes up by one on each second of attacker majority and down by one on each second of
     * defender majority, never below 0; at 900 the attackers win.
     */
    private int bannerControlTimeSeconds; // Net time under attacker control
    /**
     * Not set in the constructor, so it starts at Java's default of 0; it is only incremented on
     * seconds where the attackers have not just won.
     */
    private int siegeElapsedSeconds; // Time since the siege started; the defenders win at 15 minutes
    /**
     * Changes only when one side outnumbers the other, so a tie keeps the previous holder.
     */
    private String bannerControlledBy; // "ATTACKER" or "DEFENDER", side currently holding Main Banner
    private BukkitRunnable warTask;

    public TownWar(Town attackerTown, Town defenderTown) {
        this.attackerTown = attackerTown;
        this.defenderTown = defenderTown;
        this.stage = WarStage.PREPARATION;
        this.siegeCampLocation = null;
        this.mainBannerLocation = null;
        this.bannerControlTimeSeconds = 0;
        this.bannerControlledBy = "DEFENDER"; // The defenders hold their banner until outnumbered
    }

    public Town getAttackerTown() { return attackerTown; }
    public Town getDefenderTown() { return defenderTown; }
    public WarStage getStage() { return stage; }
    public Location getSiegeCampLocation() { return siegeCampLocation; }
    public Location getMainBannerLocation() { return mainBannerLocation; }
    public void setSiegeCampLocation(Location loc) { this.siegeCampLocation = loc; }

    /**
     * Transitions the war into ACTIVE_SIEGE and starts the banner capture timer.
     */
    public void startSiege() {
        // The stage has to be ACTIVE_SIEGE before the task is scheduled, because the task's first
        // check cancels it otherwise.
        this.stage = WarStage.ACTIVE_SIEGE;
        // Broadcast Warfare Start
        String warStartMsg = ChatColor.DARK_RED + "" + ChatColor.BOLD + "⚔️ WAR HAS STARTED! " + ChatColor.RED + attackerTown.getName() + " town has declared a siege on " + defenderTown.getName() + " town!";
        // Only online members of the two towns receive this start message, not the whole server.
        broadcastWarMessage(warStartMsg);
        
        // Titles
        for (UUID uuid : attackerTown.getMembers()) {
            Player p = Bukkit.getPlayer(uuid);
            if (p != null) {
                // Title timings are in ticks: 10 to fade in, 70 to stay and 20 to fade out, so 100
                // ticks, or about 5 seconds at 20 ticks per second.
                p.sendTitle(ChatColor.RED + "⚔️ WAR HAS STARTED", ChatColor.YELLOW + "Attack " + defenderTown.getName() + " town!", 10, 70, 20);
            }
        }
        for (UUID uuid : defenderTown.getMembers()) {
            Player p = Bukkit.getPlayer(uuid);
            if (p != null) {
                p.sendTitle(ChatColor.DARK_RED + "⚠️ UNDER SIEGE", ChatColor.YELLOW + "Defend the Main Banner for 15 minutes!", 10, 70, 20);
            }
        }

        // Place Main Banner at the defender town's spawn, or the default world spawn
        if (defenderTown.getSpawn() != null) {
            // Cloned because Location is mutable, so the banner position cannot be changed through
            // the town's spawn object, or the spawn through it.
            mainBannerLocation = defenderTown.getSpawn().clone();
        } else {
            // The fallback is the spawn location of the first world in Bukkit's world list.
            mainBannerLocation = Bukkit.getWorlds().get(0).getSpawnLocation();
        }
        // Overwrites whatever block is at that position.
        mainBannerLocation.getBlock().setType(Material.RED_BANNER);

        // Start tracking control points / 15-minute timer
        warTask = new BukkitRunnable() {
            @Override
            public void run() {
                if (stage != WarStage.ACTIVE_SIEGE) {
                    this.cancel();
                    return;
                }

                // Tally Players controlling the Main Banner area (within 8 blocks)
                int attackerCount = 0;
                int defenderCount = 0;

                // The world is compared before the distance is taken, because Location.distance
                // throws IllegalArgumentException for locations in different worlds.
                for (Player p : Bukkit.getOnlinePlayers()) {
                    if (p.getLocation().getWorld().equals(mainBannerLocation.getWorld()) &&
                        p.getLocation().distance(mainBannerLocation) <= 8.0) {
                        // Attacker membership is checked first, so a player in both towns counts
                        // for the attackers; players in neither town are ignored.
                        if (attackerTown.isMember(p.getUniqueId())) {
                            attackerCount++;
                        } else if (defenderTown.isMember(p.getUniqueId())) {
                            defenderCount++;
                        }
                    }
                }

                // Determine who holds the banner!
                if (attackerCount > defenderCount) {
                    bannerControlledBy = "ATTACKER";
                    bannerControlTimeSeconds++;
                } else if (defenderCount > attackerCount) {
                    bannerControlledBy = "DEFENDER";
                    // For example, a counter at 3 drops to 2, and a counter already at 0 stays at
                    // 0.
                    bannerControlTimeSeconds = Math.max(0, bannerControlTimeSeconds - 1);
                }

                // For example, a counter of 125 gives mm = 2 and ss = 5, which formats as "02:05 /
                // 15:00".
                int mm = bannerControlTimeSeconds / 60;
                int ss = bannerControlTimeSeconds % 60;
                String progressMsg = String.format("%02d:%02d / 15:00", mm, ss);

                // Notify Attacker
                for (UUID uuid : attackerTown.getMembers()) {
                    Player p = Bukkit.getPlayer(uuid);
                    if (p != null) {
                        p.sendMessage(ChatColor.GOLD + "⚔️ Banner Capture: " + ChatColor.YELLOW + progressMsg + " (" + bannerControlledBy + ")");
                    }
                }
                // Notify Defender
                for (UUID uuid : defenderTown.getMembers()) {
                    Player p = Bukkit.getPlayer(uuid);
                    if (p != null) {
                        p.sendMessage(ChatColor.RED + "🛡️ Banner Defense: " + ChatColor.YELLOW + progressMsg + " (" + bannerControlledBy + ")");
                    }
                }

                // The attacker check comes first, so on a second where both limits could be met
                // the attackers win, and the elapsed counter is not incremented on that second.
                if (bannerControlTimeSeconds >= 900) { // 15 Minutes
                    endWar(attackerTown, defenderTown);
                } else if (++siegeElapsedSeconds >= 900) { // Banner defended for 15 minutes
                    endWar(defenderTown, attackerTown);
                }
            }
        };
        // The first run comes after a 20-tick delay and then repeats every 20 ticks, which is one
        // second at the normal 20 ticks per second, so each counter step is one second.
        warTask.runTaskTimer(ZenveTix.getInstance(), 20L, 20L);
    }

    /**
     * Ends war and calculates tributes and vassalization.
     */
    public void endWar(Town winner, Town loser) {
        // Setting FINISHED also makes any run that is still scheduled cancel itself.
        this.stage = WarStage.FINISHED;
        // warTask is still null if endWar is called before startSiege.
        if (warTask != null) warTask.cancel();

        // Clean up enemies
        attackerTown.setDeclaredWarTarget(null);
        defenderTown.setDeclaredWarTarget(null);
        // Enemy entries are keyed by the lowercased town name, so the names are lowercased here to
        // match the entries.
        attackerTown.getEnemies().remove(defenderTown.getName().toLowerCase());
        defenderTown.getEnemies().remove(attackerTown.getName().toLowerCase());

        // Vassalize loser town
        loser.setVassalMasterTown(winner.getName());
        // 172,800,000 ms is 48 × 3,600,000 ms, or 48 hours from now.
        loser.setWarShieldEndTime(System.currentTimeMillis() + 172800000L); // 48-hour war shield

        // Loot percentage of funds
        double bankBalance = loser.getBankBalance();
        // For example, a loser balance of 1,000 gives a loot of 200, leaving the loser with 800
        // and adding 200 to the winner.
        double loot = bankBalance * 0.20; // 20% loot
        
        loser.setBankBalance(bankBalance - loot);
        winner.setBankBalance(winner.getBankBalance() + loot);

        // Save states
        ZenveTix.getInstance().getTownManager().save();

        // Global Broadcast
        String bDiv = ChatColor.GOLD + "\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac";
        Bukkit.broadcastMessage(bDiv);
        Bukkit.broadcastMessage(ChatColor.DARK_RED + "" + ChatColor.BOLD + "⚔️ WAR HAS CONCLUDED!");
        Bukkit.broadcastMessage(ChatColor.GREEN + "Winning Town: " + ChatColor.BOLD + winner.getName());
        Bukkit.broadcastMessage(ChatColor.RED + "Losing Town: " + ChatColor.BOLD + loser.getName());
        // loot is a double, so it prints in Java's default form, for example 200.0.
        Bukkit.broadcastMessage(ChatColor.YELLOW + " Loot: " + loot + " TL transferred to the winning town.");
        // This is message text only; nothing in this method applies a tax.
        Bukkit.broadcastMessage(ChatColor.AQUA + "📜 " + loser.getName() + " town has become a VASSAL to " + winner.getName() + " town (10% Daily Tax)!");
        Bukkit.broadcastMessage(ChatColor.GREEN + "🛡️ " + loser.getName() + " town received a 48-Hour War Shield.");
        Bukkit.broadcastMessage(bDiv);
    }

    /**
     * Bukkit.getPlayer returns null for offline members, so only online members of either town get
     * the message.
     */
    private void broadcastWarMessage(String msg) {
        for (UUID uuid : attackerTown.getMembers()) {
            Player p = Bukkit.getPlayer(uuid);
            if (p != null) p.sendMessage(msg);
        }
        for (UUID uuid : defenderTown.getMembers()) {
            Player p = Bukkit.getPlayer(uuid);
            if (p != null) p.sendMessage(msg);
        }
    }
}
