/*
 * Runs one timed, wave-based mob raid against a town and ends it as a victory, a failure or a
 * manual stop. start() scales the wave count from the town's online members, spawns the first wave
 * and schedules a task that runs every 20 ticks. Each run counts down the time limit, refreshes
 * the boss bars and mob name plates, drives the boss's skill charge-and-cast cycle, and calls
 * nextWave or victoryRaid once every tracked mob and any boss are dead. Each end path clears the
 * active flag, cancels the task, empties the bars, sets a 48–72 hour cooldown on the town and
 * saves through the town manager.
 */
package com.zenvetix.raid;

import com.zenvetix.ZenveTix;
import com.zenvetix.Town;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.PiglinBrute;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

public class TownRaid {
    private final Town town;
    private final RaidFaction faction;
    private final Location raidCenter;

    /**
     * Online members counted once in start(), at least 1, and never updated afterwards. Later
     * joins or leaves do not change wave count, mob count, health, damage, boss HP or reward.
     */
    private int activePlayerCount;
    /**
     * Incremented at the top of nextWave, so it is 1-based during the raid and ends as the number
     * of waves reached, which goes into the history record.
     */
    private int currentWave = 0;
    private int totalWaves;
    /**
     * One unit is taken off per task run, so the raid fails after 3600 runs. The progress bar
     * divides by the same 3600.
     */
    private int remainingSeconds = 3600; // 60 Minuten Zeitlimit

    /**
     * Holds only the normal wave mobs; the boss is tracked apart. Dead entries are pruned every
     * tick, and an empty list is one half of the wave-complete condition.
     */
    private final List<LivingEntity> spawnedMobs = new ArrayList<>();
    /**
     * Filled only through registerDamage and never reset during the raid; a copy goes into each
     * history record.
     */
    private final Map<UUID, Double> playerDamageMap = new HashMap<>();
    /**
     * Stays null until the final wave spawns it. After the boss dies the reference is kept, and
     * only skipWave sets it back to null.
     */
    private RaidBoss boss = null;

    private BossBar timeBossBar;
    private BossBar bossHealthBar;
    private BossBar skillProgressBar;
    private BukkitTask raidTask;

    /**
     * Guards start and every end method, so each of them acts at most once while the flag is in a
     * given state.
     */
    private boolean active = false;

    public TownRaid(Town town, Location raidCenter) {
        this.town = town;
        this.raidCenter = raidCenter;
        // Picked once per raid and used for every wave's mob types, scaling multiplier and boss.
        this.faction = RaidFaction.getRandomFaction();
    }

    public Town getTown() {
        return town;
    }

    public RaidFaction getFaction() {
        return faction;
    }

    public boolean isActive() {
        return active;
    }

    public void start() {
        if (active) return;
        active = true;

        List<Player> onlinePlayers = getOnlineMembers();
        // Even with nobody online the raid scales as for one player, so mob stats and the reward
        // never drop to their zero-player values.
        this.activePlayerCount = Math.max(1, onlinePlayers.size());
        // Integer division: 1 player gives 3 waves, 2–3 give 4, 4–5 give 5, and 6 or more are
        // capped at 6.
        this.totalWaves = Math.min(6, 3 + (activePlayerCount / 2)); // RPG-Mengenskalierung (3 bis 6 Wellen)

        // 1. BossBars erstellen & die spezialisierte Skill-Progressive-Bar hinzufügen
        timeBossBar = Bukkit.createBossBar(ChatColor.RED + "" + ChatColor.BOLD + "RAID: " + ChatColor.GOLD + town.getName() + ChatColor.YELLOW + " (" + faction.getDisplayName() + ") " + ChatColor.WHITE + "- Time Left: 60:00", BarColor.RED, BarStyle.SOLID);
        // The boss and skill bars are created hidden and given the same players now, so later
        // phases only toggle visibility.
        bossHealthBar = Bukkit.createBossBar(ChatColor.DARK_RED + "BOSS HP", BarColor.PURPLE, BarStyle.SEGMENTED_10);
        bossHealthBar.setVisible(false);
        skillProgressBar = Bukkit.createBossBar(ChatColor.YELLOW + "Preparing Skill...", BarColor.YELLOW, BarStyle.SOLID);
        skillProgressBar.setVisible(false);

        for (Player p : onlinePlayers) {
            timeBossBar.addPlayer(p);
            bossHealthBar.addPlayer(p);
            skillProgressBar.addPlayer(p);

            // Titel & Sound zum Raid-Start
            p.sendTitle(ChatColor.DARK_RED + "" + ChatColor.BOLD + "⚔ TOWN RAID ⚔", ChatColor.YELLOW + faction.getDisplayName() + " has launched an attack!", 10, 70, 20);
            p.playSound(p.getLocation(), Sound.EVENT_RAID_HORN, 2f, 0.9f);
        }
        broadcastTownMessage(ChatColor.RED + " [!] " + ChatColor.BOLD + faction.getDisplayName() + ChatColor.RED + " (" + faction.getSubtitle() + ") is raiding your town!");

        // Ersten Wellenzyklus starten
        nextWave();

        // 2. Den Raid-Haupt-Update-Loop starten
        raidTask = new BukkitRunnable() {
            @Override
            public void run() {
                // Lets the task end itself if the flag was cleared without a cancel; the end
                // methods also cancel it directly.
                if (!active) {
                    cancel();
                    return;
                }

                // Updates der On-the-Fly Teilnehmerliste
                updateBossBarPlayers();

                // A. Zeit abziehen
                remainingSeconds--;

                // The decrement comes before the check, so the 3600th run reaches 0 and fails the
                // raid before any further updates.
                if (remainingSeconds <= 0) {
                    failRaid("Time is up (60 Minutes completed)!");
                    return;
                }

                // Zeit-Anzeige in der Titelbar formatieren
                int minutes = remainingSeconds / 60;
                int seconds = remainingSeconds % 60;
                timeBossBar.setTitle(ChatColor.RED + "" + ChatColor.BOLD + "RAID: " + ChatColor.GOLD + town.getName() + ChatColor.YELLOW + " (" + faction.getDisplayName() + ") " + ChatColor.GRAY + " [Wave " + currentWave + "/" + totalWaves + "]" + ChatColor.WHITE + " - Time Left: " + String.format("%02d:%02d", minutes, seconds));
                timeBossBar.setProgress(Math.max(0.0, Math.min(1.0, (double) remainingSeconds / 3600.0)));

                // B. Mobs bereinigen und Health-Bars aktualisieren
                cleanupDeadMobs();
                for (LivingEntity m : spawnedMobs) {
                    if (m != null && !m.isDead()) {
                        AttributeInstance mobAttr = m.getAttribute(Attribute.GENERIC_MAX_HEALTH);
                        double mobMax = mobAttr != null ? mobAttr.getValue() : 70.0;
                        updateMobHealthName(m, faction.getDisplayName() + " Guard", mobMax);
                    }
                }

                // C. Den Boss im Raid steuern
                if (boss != null && boss.getEntity() != null && !boss.getEntity().isDead()) {
                    boss.updateHologramName();

                    // == MANA & PARTIKEL EFFEKTE ==
                    boss.tickManaAndAmbientParticles();

                    // BossBar aktualisieren inklusive Maximale HP (Tracker)
                    double health = boss.getEntity().getHealth();
                    double maxHealth = boss.getMaxHealth();
                    // Clamped to 0..1 because the live health is divided by the boss's tracked
                    // maximum, not by the entity's own attribute.
                    bossHealthBar.setProgress(Math.max(0.0, Math.min(1.0, health / maxHealth)));
                    bossHealthBar.setTitle(ChatColor.DARK_RED + "" + ChatColor.BOLD + "BOSS: " + ChatColor.RED + boss.getBossName() + ChatColor.GRAY + " [" + (int) health + "/" + (int) maxHealth + " HP] " + ChatColor.BLUE + "Mana: " + boss.getCurrentMana() + "/100");

                    // 1. Skill auslösen, falls noch kein Zauber geladen wird
                    if (boss.getChargingSkill() == null) {
                        boss.prepareSkillCast(getOnlineMembers());
                    } else {
                        // 2. Skill-Ladebalken animieren
                        boolean castFinished = boss.tickSkillCharge();

                        BossSkillType chargingSkill = boss.getChargingSkill();
                        int cd = chargingSkill.getChargeSeconds() - boss.getChargeProgressSeconds();
                        double progressPercent = Math.max(0.0, Math.min(1.0, (double) boss.getChargeProgressSeconds() / chargingSkill.getChargeSeconds()));

                        skillProgressBar.setTitle(ChatColor.GOLD + "⚠️ " + ChatColor.YELLOW + chargingSkill.getDisplayName() + " Incoming! " + ChatColor.RED + "(" + cd + "s)");
                        skillProgressBar.setProgress(progressPercent);
                        skillProgressBar.setVisible(true);

                        // The skill fires on the tick its charge finishes, and the warning bar is
                        // hidden right after.
                        if (castFinished) {
                            boss.executeSkill(getOnlineMembers());
                            skillProgressBar.setVisible(false);
                        }
                    }
                } else {
                    skillProgressBar.setVisible(false); // no boss alive: no skill can be charging
                }

                // D. Wellen-Abschluss & Boss-Sieg Logik
                if (spawnedMobs.isEmpty() && (boss == null || boss.getEntity().isDead())) {
                    if (currentWave < totalWaves) {
                        nextWave();
                    } else {
                        victoryRaid();
                    }
                }
            }
        }.runTaskTimer(ZenveTix.getInstance(), 20L, 20L);
    }

    private void nextWave() {
        currentWave++;
        // Only drops references. Callers reach this with the list already empty or with its mobs
        // already removed.
        spawnedMobs.clear();

        List<Player> online = getOnlineMembers();
        for (Player p : online) {
            p.sendTitle(ChatColor.GOLD + "WAVE " + currentWave + "/" + totalWaves, ChatColor.YELLOW + "Enemies are approaching!", 10, 40, 10);
            p.playSound(p.getLocation(), Sound.BLOCK_NOTE_BLOCK_PLING, 1f, 1.5f);
        }

        // The last wave spawns its normal mobs and also the boss.
        boolean isBossWave = (currentWave == totalWaves);

        // Example with 2 counted players on wave 3: 5+6+6 = 17 mobs, health 70+30 = 100 and damage
        // 4+3 = 7, both times the faction multiplier.
        int normalMobCount = 5 + (activePlayerCount * 3) + (currentWave * 2);
        double baseMobHealth = 70.0 + (activePlayerCount * 15.0);
        double mobHealth = baseMobHealth * faction.getDifficultyMultiplier();
        double mobDamage = (4.0 + (activePlayerCount * 1.5)) * faction.getDifficultyMultiplier();

        for (int i = 0; i < normalMobCount; i++) {
            // Uniform random index; Math.random() is below 1, so the index stays below the list
            // size.
            EntityType selectedType = faction.getMobTypes().get((int) (Math.random() * faction.getMobTypes().size()));
            Location spawnLoc = getRandomSpawnLocation();

            LivingEntity entity = (LivingEntity) spawnLoc.getWorld().spawnEntity(spawnLoc, selectedType);

            AttributeInstance hpAttr = entity.getAttribute(Attribute.GENERIC_MAX_HEALTH);
            if (hpAttr != null) {
                // The max-health base is raised before setHealth, so the full value fits under the
                // new maximum.
                hpAttr.setBaseValue(mobHealth);
                entity.setHealth(mobHealth);
            }

            AttributeInstance atkAttr = entity.getAttribute(Attribute.GENERIC_ATTACK_DAMAGE);
            if (atkAttr != null) {
                atkAttr.setBaseValue(mobDamage);
            }

            // Labels the mob at full health straight away; the task refreshes the label every
            // second after that.
            updateMobHealthName(entity, faction.getDisplayName() + " Guard", mobHealth);
            entity.setCustomNameVisible(true);
            spawnedMobs.add(entity);
        }

        if (isBossWave) {
            // The boss appears near the first online member, or at a random point around the raid
            // center when nobody is online.
            Location bossSpawnLoc = getPlayerNearSpawnLocation(online);
            EntityType bossEntityType = faction.getBossType();

            LivingEntity bossEnt = (LivingEntity) bossSpawnLoc.getWorld().spawnEntity(bossSpawnLoc, bossEntityType);
            bossEnt.setGlowing(true);

            // Equipment assign
            if (bossEnt instanceof PiglinBrute) {
                PiglinBrute brute = (PiglinBrute) bossEnt;
                brute.getEquipment().setItemInMainHand(new ItemStack(Material.NETHERITE_AXE));
                brute.getEquipment().setHelmet(new ItemStack(Material.NETHERITE_HELMET));
                brute.getEquipment().setChestplate(new ItemStack(Material.NETHERITE_CHESTPLATE));
                brute.setImmuneToZombification(true);
            }

            // Example with 2 counted players: 350+300 = 650 HP before the faction multiplier.
            double finalBossMaxHealth = (350.0 + (activePlayerCount * 150.0)) * faction.getDifficultyMultiplier();
            this.boss = new RaidBoss(bossEnt, faction.getDisplayName() + " Leader", finalBossMaxHealth, faction);

            // Only made visible here; its title and progress are filled by the task.
            bossHealthBar.setVisible(true);
            broadcastTownMessage(ChatColor.DARK_RED + "" + ChatColor.BOLD + "⚠️ REGION BOSS HAS ENTERED THE BATTLEFIELD!");
            for (Player p : online) p.playSound(p.getLocation(), Sound.ENTITY_WITHER_SPAWN, 1.5f, 0.8f);
        }
    }

    private Location getPlayerNearSpawnLocation(List<Player> online) {
        if (online.isEmpty()) return getRandomSpawnLocation();
        Player target = online.get(0);
        Location loc = target.getLocation();
        // Offsets of ±5 blocks on x and z. Y is set to one above the highest block, so the boss
        // lands on the surface.
        double x = (Math.random() - 0.5) * 10;
        double z = (Math.random() - 0.5) * 10;
        Location spawn = loc.clone().add(x, 0, z);
        spawn.setY(spawn.getWorld().getHighestBlockYAt(spawn) + 1);
        return spawn;
    }

    private Location getRandomSpawnLocation() {
        // Offsets of ±15 blocks around the raid center, with the same surface placement as the
        // boss spawn.
        double x = (Math.random() - 0.5) * 30;
        double z = (Math.random() - 0.5) * 30;
        Location loc = raidCenter.clone().add(x, 0, z);
        loc.setY(loc.getWorld().getHighestBlockYAt(loc) + 1);
        return loc;
    }

    private void cleanupDeadMobs() {
        spawnedMobs.removeIf(m -> m == null || m.isDead());
    }

    /**
     * Clearing and re-adding every run keeps all three bars' audiences identical to the current
     * online members.
     */
    private void updateBossBarPlayers() {
        List<Player> currentPlayers = getOnlineMembers();
        timeBossBar.removeAll();
        bossHealthBar.removeAll();
        skillProgressBar.removeAll();
        for (Player p : currentPlayers) {
            timeBossBar.addPlayer(p);
            bossHealthBar.addPlayer(p);
            skillProgressBar.addPlayer(p);
        }
    }

    /**
     * Ends the raid without reward, penalty or history entry. It still removes the raid's entities
     * and starts the same cooldown as the other endings.
     */
    public void stop(String reason) {
        if (!active) return;
        active = false;
        if (raidTask != null) raidTask.cancel();

        for (LivingEntity m : spawnedMobs) if (m != null && !m.isDead()) m.remove();
        spawnedMobs.clear();
        if (boss != null && boss.getEntity() != null && !boss.getEntity().isDead()) boss.getEntity().remove();

        if (timeBossBar != null) timeBossBar.removeAll();
        if (bossHealthBar != null) bossHealthBar.removeAll();
        if (skillProgressBar != null) skillProgressBar.removeAll();

        broadcastTownMessage(ChatColor.YELLOW + "[!] Raid stopped: " + reason);

        // Uniform between 48 and 72 hours. For example, a random value of 0.5 gives 60 h, which is
        // 216,000,000 ms.
        long cooldownMillis = (long) ((48.0 + Math.random() * 24.0) * 3600.0 * 1000.0);
        town.setNextRaidTime(System.currentTimeMillis() + cooldownMillis);
        ZenveTix.getInstance().getTownManager().save();
    }

    /**
     * Both callers get here with no living tracked mobs and no living boss, so no entities are
     * removed here.
     */
    private void victoryRaid() {
        if (!active) return;
        active = false;
        if (raidTask != null) raidTask.cancel();
        if (timeBossBar != null) timeBossBar.removeAll();
        if (bossHealthBar != null) bossHealthBar.removeAll();
        if (skillProgressBar != null) skillProgressBar.removeAll();

        broadcastTownMessage(ChatColor.GREEN + "" + ChatColor.BOLD + "🎉 VICTORY! The town has successfully repelled the " + faction.getDisplayName() + " raid!");
        // Scales with the player count fixed at start, for example 3 counted players give 3000.
        double reward = 1000.0 * activePlayerCount;
        town.setBankBalance(town.getBankBalance() + reward);

        for (Player p : getOnlineMembers()) {
            p.sendTitle(ChatColor.GREEN + "" + ChatColor.BOLD + "RAID WON!", ChatColor.YELLOW + "Bank Reward: +" + reward + " TL", 10, 80, 20);
            p.playSound(p.getLocation(), Sound.UI_TOAST_CHALLENGE_COMPLETE, 1.5f, 1f);
        }

        // Save History
        RaidHistoryRecord historyRecord = new RaidHistoryRecord(
                faction.getDisplayName(), true, System.currentTimeMillis(), currentWave, new HashMap<>(playerDamageMap)
        );
        // Newest record goes first. Dropping the last entry whenever the size exceeds 10 keeps at
        // most the 10 most recent raids.
        town.getRaidHistory().add(0, historyRecord);
        if (town.getRaidHistory().size() > 10) town.getRaidHistory().remove(town.getRaidHistory().size() - 1);

        // Cooldown
        long cooldownMillis = (long) ((48.0 + Math.random() * 24.0) * 3600.0 * 1000.0);
        town.setNextRaidTime(System.currentTimeMillis() + cooldownMillis);
        ZenveTix.getInstance().getTownManager().save();
    }

    /**
     * Reached from the timer when time runs out. It removes the remaining mobs and boss before
     * applying the penalty.
     */
    private void failRaid(String reason) {
        if (!active) return;
        active = false;
        if (raidTask != null) raidTask.cancel();

        for (LivingEntity m : spawnedMobs) if (m != null && !m.isDead()) m.remove();
        if (boss != null && boss.getEntity() != null && !boss.getEntity().isDead()) boss.getEntity().remove();

        if (timeBossBar != null) timeBossBar.removeAll();
        if (bossHealthBar != null) bossHealthBar.removeAll();
        if (skillProgressBar != null) skillProgressBar.removeAll();

        broadcastTownMessage(ChatColor.RED + "" + ChatColor.BOLD + "❌ RAID FAILED! " + reason);

        // Takes 15% of the current balance, for example 2000 becomes 1700.
        double penalty = town.getBankBalance() * 0.15;
        town.setBankBalance(town.getBankBalance() - penalty);

        for (Player p : getOnlineMembers()) {
            p.sendTitle(ChatColor.RED + "" + ChatColor.BOLD + "RAID LOST!", ChatColor.GRAY + "Penalty deducted from town bank.", 10, 80, 20);
            p.playSound(p.getLocation(), Sound.ENTITY_ENDER_DRAGON_GROWL, 1f, 0.5f);
        }

        // Save History
        RaidHistoryRecord historyRecord = new RaidHistoryRecord(
                faction.getDisplayName(), false, System.currentTimeMillis(), currentWave, new HashMap<>(playerDamageMap)
        );
        town.getRaidHistory().add(0, historyRecord);
        if (town.getRaidHistory().size() > 10) town.getRaidHistory().remove(town.getRaidHistory().size() - 1);

        // Cooldown
        long cooldownMillis = (long) ((48.0 + Math.random() * 24.0) * 3600.0 * 1000.0);
        town.setNextRaidTime(System.currentTimeMillis() + cooldownMillis);
        ZenveTix.getInstance().getTownManager().save();
    }

    /**
     * Resolved fresh on every call from the member UUIDs, so offline or unknown members are
     * skipped.
     */
    private List<Player> getOnlineMembers() {
        List<Player> online = new ArrayList<>();
        for (UUID uuid : town.getMembers()) {
            Player p = Bukkit.getPlayer(uuid);
            if (p != null && p.isOnline()) {
                online.add(p);
            }
        }
        return online;
    }

    private void broadcastTownMessage(String message) {
        for (Player p : getOnlineMembers()) {
            p.sendMessage(message);
        }
    }

    /**
     * Integer truncation sets the bar: at 65 of 100 HP the percent is 65, giving 6 red segments
     * out of 10. Health at or above the maximum fills all 10.
     */
    private void updateMobHealthName(LivingEntity entity, String defaultName, double maxHealth) {
        if (entity == null || entity.isDead()) return;
        double hp = Math.max(0, entity.getHealth());
        int percent = (int) ((hp / maxHealth) * 100.0);
        int filledBlocks = Math.max(0, Math.min(10, percent / 10));
        StringBuilder bar = new StringBuilder(ChatColor.DARK_GRAY + "[");
        for (int i = 0; i < 10; i++) {
            if (i < filledBlocks) bar.append(ChatColor.RED).append("|");
            else bar.append(ChatColor.GRAY).append("|");
        }
        bar.append(ChatColor.DARK_GRAY).append("]");
        entity.setCustomName(ChatColor.RED + defaultName + ChatColor.GRAY + " [" + ChatColor.GREEN + (int) hp + ChatColor.GRAY + "/" + ChatColor.RED + (int) maxHealth + " HP] " + bar.toString());
    }

    public void skipWave() {
        if (!active) return;

        // 1. Alle aktuellen Mobs am Ort entfernen
        for (LivingEntity m : new ArrayList<>(spawnedMobs)) {
            if (m != null && !m.isDead()) {
                m.remove();
            }
        }
        spawnedMobs.clear();

        // 2. Boss entfernen, falls er gerade spawnt oder existiert
        if (boss != null && boss.getEntity() != null && !boss.getEntity().isDead()) {
            boss.getEntity().remove();
            // Nulling the boss lets the next wave-complete check see no boss. A boss that is
            // already dead keeps its reference.
            boss = null;
        }

        // Sicherheitshalber suchen wir alle restlichen Leftovers im 150er-Umkreis zum raidCenter ab
        if (raidCenter != null && raidCenter.getWorld() != null) {
            // Sweeps 150 blocks each way from the raid center. Every non-player living entity
            // whose custom name contains Guard, Leader or BOSS is removed, whether or not this
            // raid spawned it.
            for (Entity e : raidCenter.getWorld().getNearbyEntities(raidCenter, 150, 150, 150)) {
                if (e instanceof LivingEntity && !(e instanceof Player)) {
                    String name = e.getCustomName();
                    if (name != null && (name.contains("Guard") || name.contains("Leader") || name.contains("BOSS"))) {
                        e.remove();
                    }
                }
            }
        }

        // 3. Nächste Welle prüfen / starten
        if (currentWave < totalWaves) {
            broadcastTownMessage(ChatColor.GOLD + "⏩ Wave skipped! Proceeding to the next wave...");
            nextWave(); // Lädt die nächste Welle automatisch ein!
        } else {
            // Wenn man die finale Welle mit dem Boss geskippt hat, ist der Raid automatisch gewonnen!
            broadcastTownMessage(ChatColor.GOLD + "⏩ You were on the final wave! Triggering victory...");
            victoryRaid();
        }
    }

    public void registerDamage(UUID playerUuid, double damage) {
        // Adds to the player's running total, starting from 0 for a player with no entry yet.
        playerDamageMap.put(playerUuid, playerDamageMap.getOrDefault(playerUuid, 0.0) + damage);
    }
}
