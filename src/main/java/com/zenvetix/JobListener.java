/*
 * Turns gameplay events into job XP through JobManager and applies passive perks and timed active
 * abilities that unlock by job level. The events are movement, breaking and placing blocks,
 * crafting, anvils, fishing, breeding, shearing, kills, brewing, cooking, enchanting and
 * right-clicks. A right-click with a job's tool starts that job's ability: checkAndSetCooldown
 * records when it may be used again and setActiveAbility records when it stops, both as
 * per-player, per-job epoch milliseconds, and other handlers read isAbilityActive to boost their
 * effects. Every block break runs through one handler that applies the miner, lumberjack and
 * farmer logic in that order. The vein drill and tree felling put the player's UUID in
 * breakingProgress while they run, and skip blocks in town chunks the player does not belong to.
 */
package com.zenvetix;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.Monster;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.inventory.CraftItemEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerFishEvent;
import org.bukkit.event.player.PlayerItemDamageEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerShearEntityEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Has no configuration of its own: every XP amount, chance, level threshold, duration and cooldown
 * below is a literal inside the handler that uses it, so changing a perk means editing that
 * handler directly.
 */
public class JobListener implements Listener {

    /**
     * Plugin instance that supplies the job, town and title managers and owns the task scheduled
     * for sapling replanting.
     */
    private final ZenveTix plugin;

    public JobListener(ZenveTix plugin) {
        this.plugin = plugin;
    }

    /**
     * Asks the plugin for the job manager on each call instead of keeping a reference, so handlers
     * use whatever instance the plugin returns at that moment.
     */
    private JobManager jm() {
        return plugin.getJobManager();
    }

    /**
     * UUIDs of players whose drill or timber run is breaking extra blocks right now. onBlockBreak
     * returns early for these players, so any break event raised for them during a run earns no XP
     * and starts no perks or nested runs. A run adds the UUID when it starts and removes it when
     * it ends.
     */
    private final java.util.Set<java.util.UUID> breakingProgress = new java.util.HashSet<>();

    // -------------------------------------------------------------
    // PASSIVE MOVEMENT ABILITIES (Explorer, Lumberjack, Miner)
    // -------------------------------------------------------------
    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayerMove(PlayerMoveEvent event) {
        // Runs for every move event at MONITOR priority, cancelled ones included. Explorer XP is
        // checked before the random gate so that no newly entered chunk is missed; the buffs after
        // the gate are sampled, so only some move events pay for the level lookups and potion
        // effects.
        Player player = event.getPlayer();

        // Reward explorer XP for first-time entering a new chunk
        org.bukkit.Chunk chunk = player.getLocation().getChunk();
        // The key is the world name plus chunk coordinates, so the same coordinates in different
        // worlds count separately; for example, world "world" at chunk (3, -2) gives "world:3,-2".
        String chunkKey = chunk.getWorld().getName() + ":" + chunk.getX() + "," + chunk.getZ();
        // exploredChunks keeps one set of keys per player. Keys are only ever added, so each chunk
        // pays 5 explorer XP once per player for as long as this listener exists.
        java.util.Set<String> chunks = exploredChunks.computeIfAbsent(player.getUniqueId(), k -> new java.util.HashSet<>());
        if (!chunks.contains(chunkKey)) {
            chunks.add(chunkKey);
            jm().giveXp(player, JobManager.JobType.EXPLORER, 5);
        }

        // Passive buffs are only checked on about 15% of move events
        if (Math.random() > 0.15) return;

        // Every buff below lasts 240 ticks (12 seconds) at amplifier 0, which is level I, and is
        // ambient with particles hidden. Later rolls that pass re-apply it while the condition
        // still holds.
        int lumberjackLevel = jm().getLevel(player.getUniqueId(), JobManager.JobType.LUMBERJACK);
        
        if (lumberjackLevel >= 8) {
            // Check standing on forest floors
            org.bukkit.block.Biome b = player.getLocation().getBlock().getBiome();
            // Matching is by substring of the lower-cased biome name, so any biome whose name
            // contains forest, jungle, taiga or grove qualifies, including variants such as a name
            // like birch_forest.
            String bName = b.name().toLowerCase();
            if (bName.contains("forest") || bName.contains("jungle") || bName.contains("taiga") || bName.contains("grove")) {
                player.addPotionEffect(new org.bukkit.potion.PotionEffect(org.bukkit.potion.PotionEffectType.SPEED, 240, 0, true, false));
            }
        }

        if (lumberjackLevel >= 10) {
            // Master Climber Hook
            org.bukkit.inventory.ItemStack heldItem = player.getInventory().getItemInMainHand();
            // Axes are recognised by a material name ending in _AXE; pickaxe names end in PICKAXE,
            // with no underscore before AXE, so pickaxes do not count.
            if (heldItem != null && heldItem.getType().name().endsWith("_AXE")) {
                player.addPotionEffect(new org.bukkit.potion.PotionEffect(org.bukkit.potion.PotionEffectType.FAST_DIGGING, 240, 0, true, false));
            }
        }

        // The level 10 and level 30 perks stack: at level 30 or above, holding an axe gives both
        // Haste and Strength on the same passing roll.
        if (lumberjackLevel >= 30) {
            // Axe Might Combat Buff
            org.bukkit.inventory.ItemStack heldItem = player.getInventory().getItemInMainHand();
            if (heldItem != null && heldItem.getType().name().endsWith("_AXE")) {
                player.addPotionEffect(new org.bukkit.potion.PotionEffect(org.bukkit.potion.PotionEffectType.INCREASE_DAMAGE, 240, 0, true, false));
            }
        }

        int minerLevel = jm().getLevel(player.getUniqueId(), JobManager.JobType.MINER);
        // Level 38: Shadow Walker -> Speed when in caves (Y < 62 or no sky light)
        if (minerLevel >= 38) {
            // Either condition is enough: being below Y 62, even in open air, or standing at any
            // height where the block at the feet gets no sky light. This Speed is the same effect
            // as the forest bonus, so a player who qualifies for both just has it applied again.
            if (player.getLocation().getY() < 62 || player.getLocation().getBlock().getLightFromSky() == 0) {
                player.addPotionEffect(new org.bukkit.potion.PotionEffect(org.bukkit.potion.PotionEffectType.SPEED, 240, 0, true, false));
            }
        }
    }

    // -------------------------------------------------------------
    // MINER PASSIVES & ACTIVE ABILITIES (Natural Veinminer Drill)
    // -------------------------------------------------------------
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onBlockBreak(BlockBreakEvent event) {
        // Runs at HIGH priority with ignoreCancelled, so it only sees breaks that are still
        // uncancelled when it runs, and the block still has its original type. Each of the three
        // job handlers receives every block and ignores the types it does not handle.
        Player player = event.getPlayer();
        // The early exit only covers events raised while a run is still executing; the flag is
        // cleared as soon as the run returns.
        if (breakingProgress.contains(player.getUniqueId())) return;

        Block block = event.getBlock();

        // 1. Grant passively MINER XP based on ore type
        handleMinerBreak(player, block, event);

        // 2. Grant passively LUMBERJACK XP based on log type
        handleLumberjackBreak(player, block, event);

        // 3. Grant passively FARMER XP based on crop harvest
        handleFarmerBreak(player, block, event);
    }

    /**
     * Maps each ore to its base XP. Coal, iron, copper and both gold ores also get a bonus item;
     * the other ores give XP only. Any other block leaves xp at 0, which skips the XP and bonus
     * step but still reaches the drill check below, and that check is what handles stone.
     */
    private void handleMinerBreak(Player player, Block block, BlockBreakEvent event) {
        Material type = block.getType();
        int xp = 0;
        Material drop = null;
        boolean hasDrop = false;

        switch (type) {
            case COAL_ORE:
            case DEEPSLATE_COAL_ORE:
                xp = 5;
                drop = Material.COAL;
                hasDrop = true;
                break;
            case IRON_ORE:
            case DEEPSLATE_IRON_ORE:
                xp = 10;
                drop = Material.IRON_NUGGET;
                hasDrop = true;
                break;
            case COPPER_ORE:
            case DEEPSLATE_COPPER_ORE:
                xp = 5;
                drop = Material.COPPER_INGOT;
                hasDrop = true;
                break;
            case GOLD_ORE:
            case DEEPSLATE_GOLD_ORE:
                xp = 15;
                drop = Material.GOLD_NUGGET;
                hasDrop = true;
                break;
            case REDSTONE_ORE:
            case DEEPSLATE_REDSTONE_ORE:
            case LAPIS_ORE:
            case DEEPSLATE_LAPIS_ORE:
                xp = 10;
                break;
            case DIAMOND_ORE:
            case DEEPSLATE_DIAMOND_ORE:
                xp = 30;
                break;
            case EMERALD_ORE:
            case DEEPSLATE_EMERALD_ORE:
                xp = 40;
                break;
            case NETHER_QUARTZ_ORE:
                xp = 8;
                break;
            case NETHER_GOLD_ORE:
                xp = 6;
                drop = Material.GOLD_NUGGET;
                hasDrop = true;
                break;
            case ANCIENT_DEBRIS:
                xp = 100;
                break;
            default:
                break;
        }

        int level = jm().getLevel(player.getUniqueId(), JobManager.JobType.MINER);
        boolean active = isAbilityActive(player.getUniqueId(), JobManager.JobType.MINER);

        if (xp > 0) {
            // For example, diamond ore gives 30 XP, or 60 while the miner ability is active at
            // level 30 or above.
            int gainedXp = xp;
            // Level 30 Ability: Double XP
            if (active && level >= 30) {
                gainedXp = xp * 2;
            }
            jm().giveXp(player, JobManager.JobType.MINER, gainedXp);

            // Level 10 Passive: Extra Resource Chance (20% extra drop, guaranteed with level 60 ability)
            if ((level >= 10 || (active && level >= 60)) && hasDrop && drop != null) {
                // Level 60 implies level 10, so the gate is in effect level 10; having the ability
                // active at 60 or above only raises the chance from 20% to 100%. The bonus is a
                // separate drop at the block centre, on top of the normal drops, and the chat line
                // names the level 10 perk in both cases.
                double chance = (active && level >= 60) ? 1.0 : 0.2;
                if (Math.random() < chance) {
                    block.getWorld().dropItemNaturally(block.getLocation().add(0.5, 0.5, 0.5), new ItemStack(drop, 1));
                    player.sendMessage(ChatColor.DARK_GRAY + "[Miner] Level 10 Miner Perk: Extra resource dropped.");
                }
            }
        }

        // Level 20 Passive: Natural Drill (while sneaking, or always while the ability is active)
        if (active || (level >= 20 && player.isSneaking())) {
            // An active ability alone opens the drill, with no need to sneak or to be level 20;
            // activating it already required level 10. The drill only starts from a stone-like
            // block broken with a pickaxe, so breaking ore never drills. Depth 2 needs level 50
            // with the ability active.
            ItemStack hand = player.getInventory().getItemInMainHand();
            if (hand != null && hand.getType().name().contains("PICKAXE")) {
                if (isStoneOrGravel(type)) {
                    triggerDrillCustom(player, block, (level >= 50 && active) ? 2 : 1);
                }
            }
        }
    }

    /**
     * Matches exact names from a fixed list of common stone, dirt, gravel and netherrack types.
     * Variants such as polished or mossy blocks are not in the list, so they are never drilled and
     * never start a drill.
     */
    private boolean isStoneOrGravel(Material type) {
        String name = type.name();
        return name.equals("STONE") || name.equals("COBBLESTONE") || name.equals("DEEPSLATE") || name.equals("COBBLED_DEEPSLATE") ||
               name.equals("ANDESITE") || name.equals("DIORITE") || name.equals("GRANITE") || name.equals("TUFF") ||
               name.equals("DIRT") || name.equals("GRAVEL") || name.equals("NETHERRACK");
    }

    /**
     * Snaps the view to one axis. A steep pitch, more than 45 degrees down or up, wins over yaw;
     * otherwise the 90-degree yaw sector decides. Minecraft yaw 0 faces south and grows clockwise,
     * so 90 is west and 180 is north; for example, yaw -90 becomes 270 and returns EAST.
     */
    private org.bukkit.block.BlockFace getPlayerFacing(Player player) {
        float pitch = player.getLocation().getPitch();
        if (pitch > 45) return org.bukkit.block.BlockFace.DOWN;
        if (pitch < -45) return org.bukkit.block.BlockFace.UP;

        float yaw = player.getLocation().getYaw();
        // Adds 360 once to bring the usual -180..180 yaw into the 0..360 range before the modulo
        // and the sector tests.
        if (yaw < 0) yaw += 360;
        yaw = yaw % 360;

        if (yaw >= 315 || yaw < 45) return org.bukkit.block.BlockFace.SOUTH;
        if (yaw >= 45 && yaw < 135) return org.bukkit.block.BlockFace.WEST;
        if (yaw >= 135 && yaw < 225) return org.bukkit.block.BlockFace.NORTH;
        return org.bukkit.block.BlockFace.EAST;
    }

    // -------------------------------------------------------------
    // LUMBERJACK PASSIVES & ACTIVE ABILITIES (Timber Axe)
    // -------------------------------------------------------------
    private void handleLumberjackBreak(Player player, Block block, BlockBreakEvent event) {
        // A log is any material whose name contains LOG but not STRIPPED, so stripped logs earn
        // nothing. Wood blocks and nether stems have no LOG in their names and are left out too.
        Material type = block.getType();
        boolean isLog = type.name().contains("LOG") && !type.name().contains("STRIPPED");
        boolean isLeaves = type.name().contains("LEAVES");

        int level = jm().getLevel(player.getUniqueId(), JobManager.JobType.LUMBERJACK);

        if (isLog) {
            // Grant passive xp for chopping logs
            int xp = 10; // base per log

            // Level 16: +20% base XP for dark oak or cherry
            if (level >= 16 && (type == Material.DARK_OAK_LOG || type == Material.CHERRY_LOG)) {
                // This bonus is rounded here, and the per-level factor below is applied to the
                // rounded value and rounded again. At level 20 a dark oak log gives
                // round(10×1.2)=12, then round(12×1.10)=round(13.2)=13; an oak log at level 0
                // stays at 10.
                xp = (int) Math.round(xp * 1.2);
            }

            // +0.5% experience per level
            xp = (int) Math.round(xp * (1.0 + level * 0.005));

            // XP is paid before any perk roll, so it comes even when no perk fires. Each perk
            // below rolls on its own for every broken log, so several can fire on the same break.
            jm().giveXp(player, JobManager.JobType.LUMBERJACK, xp);

            // Level 3 Perk: Sapling Chance (1.5% to drop sapling)
            if (level >= 3 && (type == Material.OAK_LOG || type == Material.BIRCH_LOG)) {
                if (Math.random() < 0.015) {
                    // Only oak and birch logs reach this point, so the sapling always matches the
                    // log that was cut.
                    Material saplingType = (type == Material.OAK_LOG) ? Material.OAK_SAPLING : Material.BIRCH_SAPLING;
                    block.getWorld().dropItemNaturally(block.getLocation(), new ItemStack(saplingType, 1));
                    player.sendMessage(ChatColor.DARK_GRAY + "[Passive] Level 3: Extra sapling dropped.");
                }
            }

            // Level 6 Perk: Lumberjack Reflexes (0.5% chance for double wood)
            if (level >= 6) {
                if (Math.random() < 0.005) {
                    // The extra item is the log's own material, dropped on its own next to
                    // whatever the normal break drops.
                    block.getWorld().dropItemNaturally(block.getLocation(), new ItemStack(type, 1));
                    player.sendMessage(ChatColor.DARK_GRAY + "[Passive] Level 6 Lumberjack Reflexes: Got double wood.");
                }
            }

            // Level 13 Perk: Critical Hit (0.3% chance for extra log)
            if (level >= 13) {
                if (Math.random() < 0.003) {
                    // Only the block directly above is checked, and only when it is the same log
                    // type. It is broken with the held tool, so its drop follows that tool.
                    Block above = block.getRelative(org.bukkit.block.BlockFace.UP);
                    if (above.getType() == type) {
                        above.breakNaturally(player.getInventory().getItemInMainHand());
                        player.sendMessage(ChatColor.DARK_GRAY + "[Passive] Level 13: Critical hit broke extra wood.");
                    }
                }
            }

            // Level 20 / Active Ability: Timber Axe (breaks whole tree)
            boolean active = isAbilityActive(player.getUniqueId(), JobManager.JobType.LUMBERJACK);
            // An active ability removes the level 20 requirement. Together with the axe check,
            // felling runs on every log break that qualifies, not only on the first log of a tree.
            if (active || level >= 20) {
                ItemStack hand = player.getInventory().getItemInMainHand();
                if (hand != null && hand.getType().name().endsWith("_AXE")) {
                    triggerTimberCustom(player, block, type, level, active);
                }
            }

            // Level 30 Perk: Great Sycamore (regeneration for nearby players)
            if (level >= 30) {
                for (org.bukkit.entity.Entity e : player.getNearbyEntities(10, 10, 10)) {
                    if (e instanceof Player) {
                        ((Player) e).addPotionEffect(new org.bukkit.potion.PotionEffect(org.bukkit.potion.PotionEffectType.REGENERATION, 120, 0));
                    }
                }
                player.addPotionEffect(new org.bukkit.potion.PotionEffect(org.bukkit.potion.PotionEffectType.REGENERATION, 120, 0));
                player.sendMessage(ChatColor.GREEN + "[Passive] Level 30 Great Sycamore: Regeneration spread!");
            }
        }

        // Handle Leaves materials
        if (isLeaves) {
            // Level 5 Perk: The Forager (Finding apples/berries)
            if (level >= 5) {
                if (Math.random() < 0.02) {
                    // Oak leaves yield an apple; every other kind of leaves yields sweet berries.
                    Material forage = (type == Material.OAK_LEAVES) ? Material.APPLE : Material.SWEET_BERRIES;
                    block.getWorld().dropItemNaturally(block.getLocation(), new ItemStack(forage, 1));
                }
            }
        }

        // Level 25 Perk: Botanist's Eye (5% chance for a double plant drop)
        if (level >= 25) {
            // Only the broken block's type is checked, with no tool check, so this also works by
            // hand. Flowers match any name containing FLOWER, plus the listed mushrooms, dandelion
            // and poppy.
            if (type.name().contains("FLOWER") || type == Material.BROWN_MUSHROOM || type == Material.RED_MUSHROOM || type == Material.DANDELION || type == Material.POPPY) {
                if (Math.random() < 0.05) {
                    block.getWorld().dropItemNaturally(block.getLocation(), new ItemStack(type, 1));
                    player.sendMessage(ChatColor.LIGHT_PURPLE + "[Passive] Level 25 Botanists Eye: Double plant harvested!");
                }
            }
        }
    }

    /**
     * Fells a tree with a breadth-first search from the broken log over blocks of the same
     * material, then breaks what it found. The player's UUID stays in breakingProgress for the
     * whole run, and the drops, replanting and rare items all happen before it is removed.
     */
    private void triggerTimberCustom(Player player, Block block, Material type, int level, boolean active) {
        java.util.UUID uuid = player.getUniqueId();
        breakingProgress.add(uuid);

        java.util.Queue<Block> queue = new java.util.LinkedList<>();
        java.util.Set<Block> visited = new java.util.HashSet<>();
        queue.add(block);
        visited.add(block);

        java.util.List<Block> logsToBreak = new java.util.ArrayList<>();
        java.util.List<Block> leavesToBreak = new java.util.ArrayList<>();

        // The cap counts collected logs, the starting log included: 150 normally, 250 with the
        // ability active. The search stops once the cap is reached even if blocks are still
        // queued, so a very large tree is felled only in part.
        int maxBlocks = active ? 250 : 150;

        while (!queue.isEmpty() && logsToBreak.size() < maxBlocks) {
            Block current = queue.poll();
            logsToBreak.add(current);

            // The neighbourhood is a 3×3 footprint from one block below to two blocks above, 3×4×3
            // = 36 offsets. That includes the current block, which is already visited. Reaching
            // two blocks up lets the search cross a one-block gap in a trunk or branch.
            for (int x = -1; x <= 1; x++) {
                for (int y = -1; y <= 2; y++) { // Reaches one block further upwards
                    for (int z = -1; z <= 1; z++) {
                        Block neighbor = current.getRelative(x, y, z);
                        // Leaves are only recorded, never queued, so the search does not spread
                        // through foliage. They are collected only with the ability active at
                        // level 30 or above, and only when they touch a log the search has found.
                        if (neighbor.getType() == type && !visited.contains(neighbor)) {
                            visited.add(neighbor);
                            queue.add(neighbor);
                        } else if (active && level >= 30 && neighbor.getType().name().contains("LEAVES") && !visited.contains(neighbor)) {
                            visited.add(neighbor);
                            leavesToBreak.add(neighbor);
                        }
                    }
                }
            }
        }

        TownManager tm = plugin.getTownManager();
        ItemStack tool = player.getInventory().getItemInMainHand();

        // Level 50 Ability: Lumber Multiplier (20% chance of an extra drop per log)
        double multiplier = (active && level >= 50) ? 1.2 : 1.0;

        // multiplier only works as an on/off flag: when it is above 1.0, each log rolls a 20%
        // chance to drop an extra copy of itself, about 20 extra logs per 100 felled.
        for (Block log : logsToBreak) {
            if (log.equals(block)) continue; // Already broken by event

            // Town rule: a block in a town chunk is skipped unless the player is a member or the
            // owner; blocks outside any town are always broken.
            Town town = tm.getTownAt(log.getChunk());
            if (town != null && !town.getMembers().contains(uuid) && !town.getOwner().equals(uuid)) {
                continue;
            }

            if (multiplier > 1.0 && Math.random() < 0.20) {
                log.getWorld().dropItemNaturally(log.getLocation(), new ItemStack(log.getType(), 1));
            }

            // Breaking with the held tool makes the drops follow that tool, as with a normal
            // break.
            log.breakNaturally(tool);
        }

        // Level 30: Break leaves naturally with smart sapling chance
        for (Block leaf : leavesToBreak) {
            Town town = tm.getTownAt(leaf.getChunk());
            if (town != null && !town.getMembers().contains(uuid) && !town.getOwner().equals(uuid)) {
                continue;
            }
            
            // 5% smart sapling chance from leaves
            if (Math.random() < 0.05) {
                // The sapling follows the felled log's type, not the leaf's own type. Log types
                // with no mapping give no sapling, though the leaf is still broken.
                Material saplingType = getSaplingType(type);
                if (saplingType != null) {
                    leaf.getWorld().dropItemNaturally(leaf.getLocation(), new ItemStack(saplingType, 1));
                }
            }

            // Leaves are broken without a tool, so they drop whatever leaves drop when broken by
            // hand.
            leaf.breakNaturally();
        }

        // Level 15 Perk: Nature Lover (Auto re-plant under trunk base automatically if player holds saplings in inventory)
        if (level >= 15) {
            // Looks below the starting log, which the event is about to turn into air. Only grass,
            // dirt or coarse dirt underneath lets the sapling be planted.
            Block below = block.getRelative(org.bukkit.block.BlockFace.DOWN);
            if (below.getType() == Material.GRASS_BLOCK || below.getType() == Material.DIRT || below.getType() == Material.COARSE_DIRT) {
                Material saplingType = getSaplingType(type);
                if (saplingType != null) {
                    // Check inventory for corresponding sapling
                    for (int i = 0; i < player.getInventory().getSize(); i++) {
                        ItemStack item = player.getInventory().getItem(i);
                        if (item != null && item.getType() == saplingType) {
                            // Consume sapling and plant it
                            item.setAmount(item.getAmount() - 1);
                            if (item.getAmount() <= 0) {
                                player.getInventory().setItem(i, null);
                            } else {
                                player.getInventory().setItem(i, item);
                            }
                            // Placement waits for the next tick so that it happens after the event
                            // has replaced the broken log with air; setting the block now would be
                            // undone by that break.
                            org.bukkit.Bukkit.getScheduler().runTask(plugin, () -> block.setType(saplingType));
                            jm().giveXp(player, JobManager.JobType.LUMBERJACK, 3);
                            player.sendMessage(ChatColor.GREEN + "[Passive] Level 15 Nature Lover: Sapling planted from inventory (+3 XP).");
                            break;
                        }
                    }
                }
            }
        }

        // Level 29 Unique Ability: Master Woodworker (Harvesting Rare Materials)
        if (level >= 29) {
            // Rolls once per felling run, not once per log: dark oak and cherry each have an 8%
            // chance, and the else-if allows at most one rare drop per run.
            if (type == Material.DARK_OAK_LOG && Math.random() < 0.08) {
                // Rare Resin
                ItemStack resin = createCustomDrop(Material.COCOA_BEANS, "&6Rare Resin", "&7Can be sold to merchants or", "&7used in crafting.");
                block.getWorld().dropItemNaturally(block.getLocation().add(0.5, 0.5, 0.5), resin);
                player.sendMessage(ChatColor.GOLD + "[Passive] You obtained rare Resin from Dark Oak!");
            } else if (type == Material.CHERRY_LOG && Math.random() < 0.08) {
                // Cherry Essence
                ItemStack essence = createCustomDrop(Material.PINK_DYE, "&dValuable Cherry Essence", "&7Sweet fragrant sap.", "&7A sellable job item.");
                block.getWorld().dropItemNaturally(block.getLocation().add(0.5, 0.5, 0.5), essence);
                player.sendMessage(ChatColor.LIGHT_PURPLE + "[Passive] You obtained valuable Cherry Essence from cherry tree!");
            }
        }

        // Removing the flag last keeps every block broken during the run out of XP and perk
        // handling.
        breakingProgress.remove(uuid);
    }

    /**
     * Maps each log to its sapling, with mangrove giving its propagule. Any other log type returns
     * null, and callers then skip the sapling.
     */
    private Material getSaplingType(Material log) {
        switch (log) {
            case OAK_LOG: return Material.OAK_SAPLING;
            case BIRCH_LOG: return Material.BIRCH_SAPLING;
            case SPRUCE_LOG: return Material.SPRUCE_SAPLING;
            case JUNGLE_LOG: return Material.JUNGLE_SAPLING;
            case ACACIA_LOG: return Material.ACACIA_SAPLING;
            case DARK_OAK_LOG: return Material.DARK_OAK_SAPLING;
            case MANGROVE_LOG: return Material.MANGROVE_PROPAGULE;
            case CHERRY_LOG: return Material.CHERRY_SAPLING;
            default: return null;
        }
    }

    /**
     * Builds a named item with lore, translating & colour codes in the name and in each lore line.
     * If the item has no meta, it is returned as a plain item of that material.
     */
    private ItemStack createCustomDrop(Material material, String name, String... loreLines) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(ChatColor.translateAlternateColorCodes('&', name));
            java.util.List<String> lore = new java.util.ArrayList<>();
            for (String line : loreLines) {
                lore.add(ChatColor.translateAlternateColorCodes('&', line));
            }
            meta.setLore(lore);
            item.setItemMeta(meta);
        }
        return item;
    }

    // -------------------------------------------------------------
    // LUMBERJACK PASSIVE: Sapling Plants custom XP
    // -------------------------------------------------------------
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onSaplingPlace(org.bukkit.event.block.BlockPlaceEvent event) {
        // onBlockPlaceBuilder also fires for the same placement, so planting a sapling earns 2
        // lumberjack XP and 2 builder XP.
        Player player = event.getPlayer();
        Material type = event.getBlockPlaced().getType();
        if (type.name().contains("SAPLING") || type == Material.MANGROVE_PROPAGULE) {
            jm().giveXp(player, JobManager.JobType.LUMBERJACK, 2);
        }
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onItemDamage(PlayerItemDamageEvent event) {
        // Two separate chances can each set the damage of the same event to zero; the miner check
        // runs first and the axe check does not depend on it.
        Player player = event.getPlayer();
        
        // Miner perk level 30: 50% chance to not lose durability when mining rare ores (Diamond, Ancient Debris)
        if (jm().getLevel(player.getUniqueId(), JobManager.JobType.MINER) >= 30) {
            // Uses the block in the player's line of sight within 5 blocks, not the block being
            // mined, so any item that takes damage while the player looks at diamond ore or
            // ancient debris qualifies.
            org.bukkit.block.Block target = player.getTargetBlockExact(5);
            if (target != null) {
                Material t = target.getType();
                if (t == Material.DIAMOND_ORE || t == Material.DEEPSLATE_DIAMOND_ORE || t == Material.ANCIENT_DEBRIS) {
                    if (Math.random() < 0.5) {
                        event.setDamage(0);
                        player.playSound(player.getLocation(), Sound.BLOCK_ANVIL_HIT, 0.3f, 1.5f);
                    }
                }
            }
        }

        // Lumberjack perk: Chance to save axe durability
        int lvl = jm().getLevel(player.getUniqueId(), JobManager.JobType.LUMBERJACK);
        if (lvl >= 2 && event.getItem().getType().name().endsWith("_AXE")) {
            // The chance grows by 0.3% per level up to level 26 (level 10 gives 3%, level 26 gives
            // 7.8%) and jumps to 99% from level 27.
            double chance = (lvl >= 27) ? 0.99 : (lvl * 0.003);
            if (Math.random() < chance) {
                event.setDamage(0);
            }
        }
    }

    // -------------------------------------------------------------
    // BLACKSMITH PASSIVES (Master Craft, Item Repair)
    // -------------------------------------------------------------
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onCraftItem(CraftItemEvent event) {
        if (!(event.getWhoClicked() instanceof Player)) return;
        Player player = (Player) event.getWhoClicked();
        // The current item is the stack in the result slot; the perks below change its meta in
        // place before the player receives it.
        ItemStack result = event.getCurrentItem();
        String itemName = result.getType().name();

        // Grant passive XP based on item crafted quality
        int xp = 0;
        int tier = 0; // 1=IRON, 2=DIAMOND, 3=NETHERITE
        // The tier comes from the material name, tested in the order iron, diamond, netherite.
        // Only items with durability earn XP, so iron ingots and similar items, whose names
        // contain IRON_ but have no durability, earn nothing.
        if (itemName.contains("IRON_")) {
            xp = 20;
            tier = 1;
        } else if (itemName.contains("DIAMOND_")) {
            xp = 50;
            tier = 2;
        } else if (itemName.contains("NETHERITE_")) {
            xp = 150;
            tier = 3;
        }

        if (xp > 0 && result.getType().getMaxDurability() > 0) {
            jm().giveXp(player, JobManager.JobType.BLACKSMITH, xp);
            int level = jm().getLevel(player.getUniqueId(), JobManager.JobType.BLACKSMITH);

            // Level 10 Perk: Master Craft (Quality Roll 15% chance)
            if (level >= 10 && tier >= 1) {
                // Rolled separately from the level 30 roll below, so a diamond or netherite item
                // can get both perks; the second perk reads the meta again after this one has
                // written it.
                if (Math.random() < 0.15) {
                    // Excellent quality: lore line plus Unbreaking I
                    ItemMeta meta = result.getItemMeta();
                    if (meta != null) {
                        // Copies any existing lore before adding a blank separator line and the
                        // quality line.
                        java.util.List<String> lore = meta.hasLore() ? new java.util.ArrayList<>(meta.getLore()) : new java.util.ArrayList<>();
                        lore.add("");
                        lore.add(ChatColor.GRAY + "Quality: " + ChatColor.GREEN + "Excellent (+20% Durability)");
                        meta.setLore(lore);
                        // Add durability virtual enchantment level
                        meta.addEnchant(org.bukkit.enchantments.Enchantment.DURABILITY, 1, true);
                        result.setItemMeta(meta);
                        player.sendMessage(ChatColor.GREEN + "[Zanaatkâr] You crafted the item in excellent quality!");
                        player.playSound(player.getLocation(), Sound.BLOCK_ANVIL_USE, 0.5f, 1.2f);
                    }
                }
            }

            // Level 30 Perk: Legendary Hammer (15% chance to add a level II enchantment)
            if (level >= 30 && tier >= 2) {
                if (Math.random() < 0.15) {
                    ItemMeta meta = result.getItemMeta();
                    if (meta != null) {
                        // Armour is recognised by the four piece names; every other durable
                        // diamond or netherite item, tools included, gets Sharpness II. The true
                        // argument lets the enchantment be added even past its usual level or item
                        // limits.
                        if (itemName.contains("HELMET") || itemName.contains("CHESTPLATE") || itemName.contains("LEGGINGS") || itemName.contains("BOOTS")) {
                            // Give Protection II
                            meta.addEnchant(org.bukkit.enchantments.Enchantment.PROTECTION_ENVIRONMENTAL, 2, true);
                            player.sendMessage(ChatColor.GOLD + "[Zanaatkâr] You provided extra protection to the armor with your Legendary Hammer!");
                        } else {
                            // Give Sharpness II
                            meta.addEnchant(org.bukkit.enchantments.Enchantment.DAMAGE_ALL, 2, true);
                            player.sendMessage(ChatColor.GOLD + "[Zanaatkâr] You provided extra sharpness to the weapon with your Legendary Hammer!");
                        }
                        result.setItemMeta(meta);
                        player.playSound(player.getLocation(), Sound.BLOCK_BEACON_ACTIVATE, 0.5f, 1.5f);
                    }
                }
            }
        }
    }

    // Passive Blacksmith: Anvil repair cost reduction
    @EventHandler
    public void onPrepareAnvil(org.bukkit.event.inventory.PrepareAnvilEvent event) {
        // Only the first viewer's blacksmith level counts; with nobody viewing, or with a viewer
        // that is not a player, the cost is left as it is.
        if (event.getViewers().isEmpty()) return;
        if (!(event.getViewers().get(0) instanceof Player)) return;
        Player player = (Player) event.getViewers().get(0);

        int level = jm().getLevel(player.getUniqueId(), JobManager.JobType.BLACKSMITH);
        if (level >= 20) {
            // -30% repair cost ("indirimli tamir")
            org.bukkit.inventory.AnvilInventory inv = event.getInventory();
            int cost = inv.getRepairCost();
            if (cost > 1) {
                // The result is truncated and never below 1: 10 becomes 7, 3 becomes 2 (from 2.1)
                // and 2 becomes 1. A cost of 1 is not changed.
                inv.setRepairCost(Math.max(1, (int) (cost * 0.7)));
            }
        }
    }

    @EventHandler
    public void onAnvilClick(org.bukkit.event.inventory.InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player)) return;
        if (!(event.getInventory() instanceof org.bukkit.inventory.AnvilInventory)) return;
        Player player = (Player) event.getWhoClicked();
        org.bukkit.inventory.AnvilInventory inv = (org.bukkit.inventory.AnvilInventory) event.getInventory();

        // Raw slot 2 is the anvil's output. XP is paid when that slot holds an item and the
        // player's XP level is at least the repair cost; for example, level 7 with a cost of 7
        // qualifies.
        if (event.getRawSlot() == 2) {
            ItemStack result = inv.getItem(2);
            if (result != null && !result.getType().isAir() && player.getLevel() >= inv.getRepairCost()) {
                jm().giveXp(player, JobManager.JobType.BLACKSMITH, 15);
            }
        }
    }

    // -------------------------------------------------------------
    // INVENTORY CLICK LISTENER FOR GUI (Job Status Menus)
    // -------------------------------------------------------------
    @EventHandler(priority = EventPriority.NORMAL)
    public void onJobInventoryClick(InventoryClickEvent event) {
        // Drives the job menus. Every click in a JobGui is cancelled first, and the menu type then
        // decides whether the slot means paging, going back or opening a job's perk tree.
        if (!(event.getWhoClicked() instanceof Player)) return;

        // Check if the inventory is our custom JobGui
        if (!(event.getInventory().getHolder() instanceof JobGui)) return;

        // Deny players from pulling items out of the GUI
        event.setCancelled(true);
        Player player = (Player) event.getWhoClicked();
        JobGui gui = (JobGui) event.getInventory().getHolder();

        int slot = event.getRawSlot();
        // Raw slots past the GUI's size belong to the player's own inventory below it. Those
        // clicks have already been cancelled and do nothing else.
        if (slot < 0 || slot >= event.getInventory().getSize()) return;

        JobManager jm = jm();

        if (gui.getMenuType().equals("PERK_TREE")) {
            if (slot == 45) {
                if (gui.getPage() > 0) {
                    JobGuiManager.openPerkTreeMenu(player, jm, gui.getSelectedJob(), gui.getPage() - 1);
                }
                return;
            }
            if (slot == 53) {
                int maxLvl = jm.getMaxLevel(gui.getSelectedJob());
                // Each page shows 8 levels, starting at page×8+1, so the next page starts at
                // page×8+9; on page 0 the next page opens only if the job's maximum level is at
                // least 9.
                int nextStart = gui.getPage() * 8 + 1 + 8;
                if (nextStart <= maxLvl) {
                    JobGuiManager.openPerkTreeMenu(player, jm, gui.getSelectedJob(), gui.getPage() + 1);
                }
                return;
            }
            if (slot == 49) {
                JobGuiManager.openJobsMenu(player, jm);
                return;
            }
            return;
        }

        // Main menu: fixed slots mapped to jobs in three rows of four (10–16, 19–25, 28–34, every
        // second slot). Clicks on any other slot do nothing.
        JobManager.JobType clickedJob = null;
        if (slot == 10) clickedJob = JobManager.JobType.MINER;
        else if (slot == 12) clickedJob = JobManager.JobType.LUMBERJACK;
        else if (slot == 14) clickedJob = JobManager.JobType.MERCHANT;
        else if (slot == 16) clickedJob = JobManager.JobType.BLACKSMITH;
        else if (slot == 19) clickedJob = JobManager.JobType.FARMER;
        else if (slot == 21) clickedJob = JobManager.JobType.FISHERMAN;
        else if (slot == 23) clickedJob = JobManager.JobType.HUNTER;
        else if (slot == 25) clickedJob = JobManager.JobType.ALCHEMIST;
        else if (slot == 28) clickedJob = JobManager.JobType.ENCHANTER;
        else if (slot == 30) clickedJob = JobManager.JobType.BUILDER;
        else if (slot == 32) clickedJob = JobManager.JobType.CHEF;
        else if (slot == 34) clickedJob = JobManager.JobType.EXPLORER;

        if (clickedJob == null) return;

        // Open the perk tree menu of the clicked job
        JobGuiManager.openPerkTreeMenu(player, jm, clickedJob, 0);
    }

    // -------------------------------------------------------------
    // FARMER PASSIVES & ACTIVE (Wave of Abundance)
    // -------------------------------------------------------------
    private final java.util.Map<java.util.UUID, Integer> wheatCount = new java.util.HashMap<>();

    /**
     * Crops earn XP only at their maximum age, so breaking young crops gives nothing. Pumpkin,
     * melon, sweet berry bush and cocoa pay 6 XP at any age. wheatCount keeps a per-player tally
     * of mature wheat for the golden harvest roll.
     */
    private void handleFarmerBreak(Player player, Block block, BlockBreakEvent event) {
        Material type = block.getType();
        int level = jm().getLevel(player.getUniqueId(), JobManager.JobType.FARMER);

        // Check if mature crops
        if (type == Material.WHEAT || type == Material.POTATOES || type == Material.CARROTS || type == Material.BEETROOTS) {
            if (block.getBlockData() instanceof org.bukkit.block.data.Ageable) {
                org.bukkit.block.data.Ageable ageable = (org.bukkit.block.data.Ageable) block.getBlockData();
                if (ageable.getAge() == ageable.getMaximumAge()) {
                    jm().giveXp(player, JobManager.JobType.FARMER, 10);

                    // Track wheat count
                    if (type == Material.WHEAT) {
                        // Every 50th mature wheat resets the tally and, from level 10, rolls a 5%
                        // chance for a gold nugget. For example, a stored 49 plus this break makes
                        // 50, so the tally returns to 0 and the roll happens. Below level 10 the
                        // tally still resets.
                        int count = wheatCount.getOrDefault(player.getUniqueId(), 0) + 1;
                        if (count >= 50) {
                            wheatCount.put(player.getUniqueId(), 0);
                            // Level 10 Passive: 5% chance to find Gold Nugget
                            if (level >= 10) {
                                if (Math.random() < 0.05) {
                                    block.getWorld().dropItemNaturally(block.getLocation(), new ItemStack(Material.GOLD_NUGGET));
                                    player.sendMessage(ChatColor.GOLD + "[Passive] Level 10 Golden Harvest: Found a gold nugget!");
                                }
                            }
                        } else {
                            wheatCount.put(player.getUniqueId(), count);
                        }
                    }
                }
            }
        } else if (type == Material.PUMPKIN || type == Material.MELON || type == Material.SWEET_BERRY_BUSH || type == Material.COCOA) {
            jm().giveXp(player, JobManager.JobType.FARMER, 6);
        } else if (type == Material.NETHER_WART) {
            if (block.getBlockData() instanceof org.bukkit.block.data.Ageable) {
                org.bukkit.block.data.Ageable ageable = (org.bukkit.block.data.Ageable) block.getBlockData();
                if (ageable.getAge() == ageable.getMaximumAge()) {
                    jm().giveXp(player, JobManager.JobType.FARMER, 12);
                }
            }
        }
    }

    // -------------------------------------------------------------
    // FARMER PASSIVE: Animal Breeding, Shearing
    // -------------------------------------------------------------
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onEntityBreed(org.bukkit.event.entity.EntityBreedEvent event) {
        // Only breeding caused by a player pays the 25 XP; other breeders get nothing.
        if (event.getBreeder() instanceof Player) {
            Player player = (Player) event.getBreeder();
            jm().giveXp(player, JobManager.JobType.FARMER, 25);
            
            // Abundant Herd Perk Level 15: Twin Animals (10% chance to give twins)
            if (jm().getLevel(player.getUniqueId(), JobManager.JobType.FARMER) >= 15) {
                if (Math.random() < 0.10) {
                    // The twin is a new entity of the same type, spawned at the child's location,
                    // not a copy of the child. For animals, an age of -24000 makes it a baby that
                    // grows up after 24000 ticks (20 minutes).
                    org.bukkit.entity.Entity twin = event.getEntity().getWorld().spawnEntity(event.getEntity().getLocation(), event.getEntityType());
                    if (twin instanceof org.bukkit.entity.Animals) ((org.bukkit.entity.Animals) twin).setAge(-24000);
                    player.sendMessage(ChatColor.GREEN + "[Passive] Level 15 Abundant Herd: Twin babies born!");
                }
            }
        }
    }

    // Shearing sheep gives farmer XP
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onPlayerShear(PlayerShearEntityEvent event) {
        Player player = event.getPlayer();
        // Only sheep count; shearing other entities earns nothing.
        if (event.getEntity() instanceof org.bukkit.entity.Sheep) {
            jm().giveXp(player, JobManager.JobType.FARMER, 8);
        }
    }

    // -------------------------------------------------------------
    // FISHERMAN PASSIVE: Catch Treasure
    // -------------------------------------------------------------
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onPlayerFish(PlayerFishEvent event) {
        Player player = event.getPlayer();
        // Only the CAUGHT_FISH state pays; other states, such as casting or reeling in nothing,
        // give no XP.
        if (event.getState() == PlayerFishEvent.State.CAUGHT_FISH) {
            jm().giveXp(player, JobManager.JobType.FISHERMAN, 40); // 40 base fishing
            
            // Level 20 Perk: Double Catch (10% chance for double reward)
            int lvl = jm().getLevel(player.getUniqueId(), JobManager.JobType.FISHERMAN);
            if (lvl >= 20) {
                if (Math.random() < 0.10) {
                    // Add a duplicate of the catch to inventory (if caught is an item)
                    if (event.getCaught() instanceof Item) {
                        // Adds a clone of the caught stack to the player's inventory, so the
                        // duplicate does not share its stack with the caught item entity.
                        ItemStack stack = ((Item) event.getCaught()).getItemStack();
                        player.getInventory().addItem(stack.clone());
                        player.sendMessage(ChatColor.GREEN + "[Passive] Level 20 Double Hook: Caught double treasure/fish!");
                    }
                }
            }
        }
    }

    // -------------------------------------------------------------
    // HUNTER PASSIVE: Kill Mobs custom XP
    // -------------------------------------------------------------
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onEntityDeath(org.bukkit.event.entity.EntityDeathEvent event) {
        if (event.getEntity().getKiller() != null) {
            Player player = event.getEntity().getKiller();
            // Only kills credited to a player count, and only for Monster entities such as
            // zombies; passive animals and players give no hunter XP.
            if (event.getEntity() instanceof Monster) {
                jm().giveXp(player, JobManager.JobType.HUNTER, 20);
            }
        }
    }

    // -------------------------------------------------------------
    // ENCHANTER PASSIVE: Enchanting table XP
    // -------------------------------------------------------------
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onEnchantItem(org.bukkit.event.enchantment.EnchantItemEvent event) {
        Player player = event.getEnchanter();
        // A flat 60 XP per enchant, whatever the item or the number of levels spent.
        jm().giveXp(player, JobManager.JobType.ENCHANTER, 60);
    }

    // -------------------------------------------------------------
    // BUILDER PASSIVE: Multi blocks placed
    // -------------------------------------------------------------
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onBlockPlaceBuilder(org.bukkit.event.block.BlockPlaceEvent event) {
        // There is no check on block type or location, so breaking and placing the same block
        // again pays each time.
        Player player = event.getPlayer();
        // Give 2 XP per build
        jm().giveXp(player, JobManager.JobType.BUILDER, 2);
    }


    // Bottle slots of each brewing stand that hold a brewed potion not taken yet
    private final java.util.Map<org.bukkit.Location, java.util.Set<Integer>> brewedSlots = new java.util.HashMap<>();

    /**
     * When a brew finishes, marks which of the stand's three bottle slots (0–2) held an item,
     * keyed by the stand's location. The alchemist check later pays only for slots marked here.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onBrew(org.bukkit.event.inventory.BrewEvent event) {
        // New marks are added to any left from earlier brews, so a potion that was not taken stays
        // marked.
        java.util.Set<Integer> slots = brewedSlots.computeIfAbsent(event.getBlock().getLocation(), k -> new java.util.HashSet<>());
        for (int i = 0; i <= 2; i++) {
            if (event.getContents().getItem(i) != null) slots.add(i);
        }
    }

    /**
     * One click handler serves two jobs: furnace and smoker output pays chef XP, and brewing stand
     * bottles pay alchemist XP. Blast furnaces have their own inventory type and are not matched.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onInventoryClickChefAndAlchemist(org.bukkit.event.inventory.InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player)) return;
        Player player = (Player) event.getWhoClicked();
        
        // Check for Chef cooking in Furnace / Smoker
        if (event.getInventory().getType() == org.bukkit.event.inventory.InventoryType.FURNACE ||
            event.getInventory().getType() == org.bukkit.event.inventory.InventoryType.SMOKER) {
            if (event.getRawSlot() == 2) {
                ItemStack result = event.getCurrentItem();
                if (result != null && result.getType().isEdible() && result.getType() != Material.AIR) {
                    // XP scales with the stack in the output slot; taking 8 cooked items gives 24
                    // XP.
                    jm().giveXp(player, JobManager.JobType.CHEF, result.getAmount() * 3); // 3 XP per dish
                }
            }
        }
        
        // Check for Alchemist taking brewed potions from the brewing stand
        if (event.getInventory().getType() == org.bukkit.event.inventory.InventoryType.BREWING) {
            // Raw slots 0–2 are the three bottle slots in the stand's own inventory.
            if (event.getRawSlot() >= 0 && event.getRawSlot() <= 2) {
                ItemStack stack = event.getCurrentItem();
                java.util.Set<Integer> brewed = brewedSlots.get(event.getInventory().getLocation());
                // Set.remove returns true only while the slot is still marked, so each brewed
                // bottle pays once. Taking a potion clears its mark, and putting a potion back and
                // taking it again pays nothing until the next brew marks the slot. The title
                // counter grows by the stack size.
                if (stack != null && stack.getType() == Material.POTION && brewed != null && brewed.remove(event.getRawSlot())) {
                    jm().giveXp(player, JobManager.JobType.ALCHEMIST, 15); // 15 XP per brewed potion taken
                    plugin.getTitleManager().incrementPotionsBrewed(player.getUniqueId(), stack.getAmount());
                }
            }
        }
    }

    // -------------------------------------------------------------
    // 12 JOBS ACTIVE ABILITIES & COOLDOWN SYSTEM
    // -------------------------------------------------------------
    private final java.util.Map<java.util.UUID, java.util.Map<JobManager.JobType, Long>> cooldowns = new java.util.HashMap<>();
    /**
     * For each player and job, the epoch-millisecond time when the ability stops being active;
     * cooldowns holds the time when it may be used again. Expired entries stay in the maps and
     * simply compare as past times.
     */
    private final java.util.Map<java.util.UUID, java.util.Map<JobManager.JobType, Long>> activeAbilities = new java.util.HashMap<>();

    /**
     * True only while the current time is before the stored expiry; a player or job with no entry
     * counts as inactive.
     */
    public boolean isAbilityActive(java.util.UUID uuid, JobManager.JobType type) {
        java.util.Map<JobManager.JobType, Long> map = activeAbilities.get(uuid);
        if (map == null) return false;
        Long expiry = map.get(type);
        if (expiry == null) return false;
        return System.currentTimeMillis() < expiry;
    }

    /**
     * Refuses, with a chat message, while the stored cooldown has not run out; otherwise it starts
     * a new cooldown and returns true. The cooldown starts at activation, so with a 230 s cooldown
     * the next use comes 230 s after the last one, whatever the ability's duration.
     */
    private boolean checkAndSetCooldown(Player player, JobManager.JobType type, int cooldownSeconds) {
        java.util.UUID uuid = player.getUniqueId();
        java.util.Map<JobManager.JobType, Long> map = cooldowns.computeIfAbsent(uuid, k -> new java.util.HashMap<>());
        long now = System.currentTimeMillis();
        if (map.containsKey(type)) {
            long expiry = map.get(type);
            if (now < expiry) {
                // Whole seconds left, rounded down; 4500 ms shows as 4 seconds.
                long timeLeft = (expiry - now) / 1000;
                player.sendMessage(ChatColor.RED + "[Ability] " + type.getDisplayName() + " active ability is not ready yet! Cooldown: " + timeLeft + " seconds.");
                return false;
            }
        }
        // 1000L makes the multiplication use long arithmetic before it is added to the millisecond
        // clock.
        map.put(type, now + (cooldownSeconds * 1000L));
        return true;
    }

    private void setActiveAbility(Player player, JobManager.JobType type, int durationSeconds) {
        java.util.UUID uuid = player.getUniqueId();
        java.util.Map<JobManager.JobType, Long> map = activeAbilities.computeIfAbsent(uuid, k -> new java.util.HashMap<>());
        // Replaces any earlier expiry for this job, so activating again restarts the full
        // duration.
        map.put(type, System.currentTimeMillis() + (durationSeconds * 1000L));
        player.sendMessage(ChatColor.GREEN + "[Ability] " + type.getDisplayName() + " active ability (" + durationSeconds + " sec) activated!");
        player.playSound(player.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 0.6f, 1.5f);
    }

    @EventHandler
    public void onPlayerInteract(org.bukkit.event.player.PlayerInteractEvent event) {
        Player player = event.getPlayer();
        // Only right-clicks on air or on a block count; the item tested below is always the one in
        // the main hand.
        if (event.getAction() != org.bukkit.event.block.Action.RIGHT_CLICK_AIR && event.getAction() != org.bukkit.event.block.Action.RIGHT_CLICK_BLOCK) return;

        ItemStack held = player.getInventory().getItemInMainHand();
        if (held == null || held.getType() == Material.AIR) return;
        Material m = held.getType();
        // Branches are tested in order, and each returns once its item matches, even below level
        // 10 or while on cooldown, so an item never falls through to a later job. Pickaxe names
        // contain AXE, so the pickaxe test must come before the axe test. Hoes, rods and swords
        // are kept out of the blacksmith test so they reach their own branches, while other
        // damageable items such as armour or shears go to the blacksmith.
        String name = m.name();

        // 1. MINER: Any pickaxe (Mining Overdrive - Haste III)
        if (name.contains("PICKAXE")) {
            int level = jm().getLevel(player.getUniqueId(), JobManager.JobType.MINER);
            if (level >= 10) {
                // The tiers pick cooldown and duration from the level; for example, level 35 gives
                // a 230 s cooldown and 6 s of Haste III (amplifier 2, lasting dur×20 ticks).
                int cd = (level >= 60) ? 200 : (level >= 40) ? 220 : (level >= 30) ? 230 : (level >= 20) ? 240 : 250;
                int dur = (level >= 60) ? 10 : (level >= 40) ? 7 : (level >= 20) ? 6 : 5;
                if (checkAndSetCooldown(player, JobManager.JobType.MINER, cd)) {
                    setActiveAbility(player, JobManager.JobType.MINER, dur);
                    player.addPotionEffect(new org.bukkit.potion.PotionEffect(org.bukkit.potion.PotionEffectType.FAST_DIGGING, dur * 20, 2));
                    player.getWorld().spawnParticle(Particle.CRIT, player.getLocation().add(0, 1.0, 0), 20, 0.5, 0.5, 0.5, 0.1);
                }
            }
            return;
        }

        // 2. LUMBERJACK: Any axe (Timber mode)
        if (name.contains("AXE")) {
            int level = jm().getLevel(player.getUniqueId(), JobManager.JobType.LUMBERJACK);
            if (level >= 10) {
                // This branch only sets the active flag. Its effect shows in the break handlers,
                // where it allows felling below level 20, raises the log cap to 250, adds leaves
                // from level 30 and extra logs from level 50. Example: level 25 gives a 230 s
                // cooldown and 5 s active.
                int cd = (level >= 60) ? 180 : (level >= 40) ? 210 : (level >= 20) ? 230 : 240;
                int dur = (level >= 60) ? 8 : (level >= 40) ? 6 : (level >= 20) ? 5 : 4;
                if (checkAndSetCooldown(player, JobManager.JobType.LUMBERJACK, cd)) {
                    setActiveAbility(player, JobManager.JobType.LUMBERJACK, dur);
                    player.getWorld().spawnParticle(Particle.SWEEP_ATTACK, player.getLocation().add(0, 1.0, 0), 5);
                }
            }
            return;
        }

        // 3. BLACKSMITH: Any item with durability (durability restore)
        if (held.getItemMeta() instanceof org.bukkit.inventory.meta.Damageable && m.getMaxDurability() > 0
                && !name.contains("HOE") && m != Material.FISHING_ROD && !name.contains("SWORD")) {
            // Restores a share of the maximum durability by lowering the damage value, never below
            // 0. With maximum durability 200, damage 50 and level 20, 10% gives 20, so the damage
            // drops to 30. The repaired meta is written back to the held stack.
            int level = jm().getLevel(player.getUniqueId(), JobManager.JobType.BLACKSMITH);
            if (level >= 10) {
                int cd = (level >= 60) ? 200 : (level >= 40) ? 250 : (level >= 20) ? 280 : 300;
                int dur = (level >= 60) ? 12 : (level >= 30) ? 8 : 6;
                if (checkAndSetCooldown(player, JobManager.JobType.BLACKSMITH, cd)) {
                    setActiveAbility(player, JobManager.JobType.BLACKSMITH, dur);
                    org.bukkit.inventory.meta.Damageable meta = (org.bukkit.inventory.meta.Damageable) held.getItemMeta();
                    int dmg = meta.getDamage();
                    double repairPercent = (level >= 20) ? 0.10 : 0.05;
                    meta.setDamage(Math.max(0, dmg - (int)(m.getMaxDurability() * repairPercent)));
                    held.setItemMeta(meta);
                    player.sendMessage(ChatColor.GOLD + "[Zanaatkâr] Your items durability has been restored!");
                    player.playSound(player.getLocation(), Sound.BLOCK_ANVIL_USE, 0.5f, 1.5f);
                }
            }
            return;
        }

        // 4. MERCHANT: Bundle / Compass when crouching (Market Scan)
        if (m == Material.BUNDLE || (m == Material.COMPASS && player.isSneaking())) {
            // A compass reaches the explorer branch only when the player is not sneaking; while
            // sneaking it is taken here first. A bundle always ends up here.
            int level = jm().getLevel(player.getUniqueId(), JobManager.JobType.MERCHANT);
            if (level >= 10) {
                // Below level 30 there is no active time; from level 30 the ability is marked
                // active for 10 s, and the level-up sound from setActiveAbility replaces the
                // pickup sound. The action-bar text is sent as a console title command, and its
                // prices are fixed strings.
                int cd = (level >= 60) ? 90 : (level >= 40) ? 130 : (level >= 20) ? 160 : 180;
                if (checkAndSetCooldown(player, JobManager.JobType.MERCHANT, cd)) {
                    org.bukkit.Bukkit.dispatchCommand(org.bukkit.Bukkit.getConsoleSender(), "title " + player.getName() + " actionbar {\"text\":\"" + ChatColor.GOLD + "Trending Items: Diamond " + ChatColor.GREEN + "240$ " + ChatColor.GOLD + "| Iron " + ChatColor.GREEN + "45$ " + ChatColor.GOLD + "| Gold " + ChatColor.GREEN + "75$\"}");
                    player.sendMessage(ChatColor.GOLD + "[Tüccar] The most popular trends have been listed!");
                    if (level >= 30) {
                        setActiveAbility(player, JobManager.JobType.MERCHANT, 10);
                    } else {
                        player.playSound(player.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 0.5f, 1.2f);
                    }
                }
            }
            return;
        }

        // 5. FARMER: Any hoe (Wave of Abundance / Harvest Storm)
        if (name.contains("HOE")) {
            int level = jm().getLevel(player.getUniqueId(), JobManager.JobType.FARMER);
            if (level >= 10) {
                int cd = (level >= 60) ? 180 : (level >= 40) ? 240 : (level >= 20) ? 280 : 300;
                if (checkAndSetCooldown(player, JobManager.JobType.FARMER, cd)) {
                    org.bukkit.block.Block clicked = event.getClickedBlock();
                    // A right-click on air has no clicked block, so the area is centred on the
                    // block at the player's feet.
                    if (clicked == null) clicked = player.getLocation().getBlock();
                    // The area is a square with side 2×radius+1 at the centre block's height: 3×3
                    // below level 20, 5×5 from level 20 and 7×7 from level 50.
                    int radius = (level >= 50) ? 3 : (level >= 20) ? 2 : 1;
                    for (int x = -radius; x <= radius; x++) {
                        for (int z = -radius; z <= radius; z++) {
                            org.bukkit.block.Block b = clicked.getRelative(x, 0, z);
                            Town town = plugin.getTownManager().getTownAt(b.getChunk());
                            if (town != null && !town.getMembers().contains(player.getUniqueId()) && !town.getOwner().equals(player.getUniqueId())) {
                                continue;
                            }
                            // Any Ageable block counts, not only field crops. From level 60 a
                            // mature block is harvested and replanted; below 60 it is left alone.
                            // An immature block grows one stage.
                            if (b.getBlockData() instanceof org.bukkit.block.data.Ageable) {
                                org.bukkit.block.data.Ageable age = (org.bukkit.block.data.Ageable) b.getBlockData();
                                if (level >= 60 && age.getAge() == age.getMaximumAge()) {
                                    // Instantly harvest and replant
                                    Material crop = b.getType();
                                    // The drops come from breaking with the held hoe; setType then
                                    // puts back the same material with default data, a fresh crop,
                                    // without using any seeds.
                                    b.breakNaturally(held);
                                    b.setType(crop); // replant the same crop
                                } else if (age.getAge() < age.getMaximumAge()) {
                                    age.setAge(Math.min(age.getMaximumAge(), age.getAge() + 1));
                                    b.setBlockData(age);
                                    b.getWorld().spawnParticle(Particle.VILLAGER_HAPPY, b.getLocation().add(0.5, 0.2, 0.5), 3);
                                }
                            }
                            if (level >= 30) {
                                // From level 30, the farmland under each block in the square is
                                // set to full moisture, whether or not anything grows on it.
                                org.bukkit.block.Block under = b.getRelative(org.bukkit.block.BlockFace.DOWN);
                                if (under.getType() == Material.FARMLAND) {
                                    org.bukkit.block.data.type.Farmland f = (org.bukkit.block.data.type.Farmland) under.getBlockData();
                                    f.setMoisture(f.getMaximumMoisture());
                                    under.setBlockData(f);
                                }
                            }
                        }
                    }
                    player.sendMessage(ChatColor.GREEN + "[Çiftçi] Wave of Abundance spread!");
                    player.playSound(player.getLocation(), Sound.ITEM_BONE_MEAL_USE, 0.8f, 1.2f);
                }
            }
            return;
        }

        // 6. FISHERMAN: Fishing Rod
        if (m == Material.FISHING_ROD) {
            int level = jm().getLevel(player.getUniqueId(), JobManager.JobType.FISHERMAN);
            if (level >= 10) {
                int cd = (level >= 60) ? 100 : (level >= 40) ? 150 : (level >= 20) ? 180 : 200;
                // The ability lasts 8 s from level 20 and 6 s below; this branch only marks it
                // active and starts the cooldown.
                int dur = (level >= 20) ? 8 : 6;
                if (checkAndSetCooldown(player, JobManager.JobType.FISHERMAN, cd)) {
                    setActiveAbility(player, JobManager.JobType.FISHERMAN, dur);
                }
            }
            return;
        }

        // 7. HUNTER: Sword (Predator Instinct / Beast Slayer)
        if (name.contains("SWORD")) {
            int level = jm().getLevel(player.getUniqueId(), JobManager.JobType.HUNTER);
            if (level >= 10) {
                int cd = (level >= 60) ? 120 : (level >= 40) ? 170 : (level >= 20) ? 200 : 220;
                // Sets the flag that onEntityDamageByEntity reads to raise the damage this player
                // deals.
                int dur = (level >= 30) ? 7 : 5;
                if (checkAndSetCooldown(player, JobManager.JobType.HUNTER, cd)) {
                    setActiveAbility(player, JobManager.JobType.HUNTER, dur);
                }
            }
            return;
        }

        // 8. ALCHEMIST: Potion / Splash Potion / Lingering Potion (Chemical Reaction)
        if (m == Material.POTION || m == Material.SPLASH_POTION || m == Material.LINGERING_POTION) {
            int level = jm().getLevel(player.getUniqueId(), JobManager.JobType.ALCHEMIST);
            if (level >= 10) {
                int cd = (level >= 60) ? 150 : (level >= 40) ? 200 : (level >= 20) ? 240 : 260;
                int dur = (level >= 20) ? 5 : 3;
                if (checkAndSetCooldown(player, JobManager.JobType.ALCHEMIST, cd)) {
                    org.bukkit.entity.AreaEffectCloud cloud = (org.bukkit.entity.AreaEffectCloud) player.getWorld().spawnEntity(player.getLocation(), EntityType.AREA_EFFECT_CLOUD);
                    cloud.setRadius((level >= 50) ? 5.0f : 3.0f);
                    cloud.setDuration(dur * 20);
                    cloud.addCustomEffect(new org.bukkit.potion.PotionEffect(org.bukkit.potion.PotionEffectType.REGENERATION, 100, 0), true);
                    if (level >= 30) {
                        cloud.addCustomEffect(new org.bukkit.potion.PotionEffect(org.bukkit.potion.PotionEffectType.SPEED, 100, 0), true);
                    }
                    player.sendMessage(ChatColor.LIGHT_PURPLE + "[Simyacı] Chemical Reaction cloud spread!");
                    player.playSound(player.getLocation(), Sound.ENTITY_SPLASH_POTION_BREAK, 0.8f, 1.2f);
                }
            }
            return;
        }

        // 9. ENCHANTER: Enchanted Book / Nether Star (Arcane Shield / Magic Overload)
        if (m == Material.ENCHANTED_BOOK || m == Material.NETHER_STAR) {
            int level = jm().getLevel(player.getUniqueId(), JobManager.JobType.ENCHANTER);
            if (level >= 10) {
                int cd = (level >= 60) ? 180 : (level >= 40) ? 240 : (level >= 20) ? 280 : 300;
                // onPlayerDamage checks the active time: full damage immunity from level 60,
                // otherwise a 15% or 20% reduction.
                int dur = (level >= 60) ? 10 : (level >= 30) ? 7 : 5;
                if (checkAndSetCooldown(player, JobManager.JobType.ENCHANTER, cd)) {
                    setActiveAbility(player, JobManager.JobType.ENCHANTER, dur);
                    player.getWorld().spawnParticle(Particle.ENCHANTMENT_TABLE, player.getLocation().add(0, 1.0, 0), 40, 0.5, 0.5, 0.5, 0.1);
                }
            }
            return;
        }

        // 10. BUILDER: Scaffolding or any block (Construction Swift)
        if (m == Material.SCAFFOLDING || (m.isBlock() && m != Material.AIR && m != Material.CAMPFIRE)) {
            // Any placeable block item lands here except a campfire, which falls through to the
            // chef branch below. The ability gives Haste II (amplifier 1) for dur×20 ticks.
            int level = jm().getLevel(player.getUniqueId(), JobManager.JobType.BUILDER);
            if (level >= 10) {
                int cd = (level >= 60) ? 100 : (level >= 40) ? 150 : (level >= 20) ? 180 : 200;
                int dur = (level >= 60) ? 12 : (level >= 20) ? 8 : 6;
                if (checkAndSetCooldown(player, JobManager.JobType.BUILDER, cd)) {
                    setActiveAbility(player, JobManager.JobType.BUILDER, dur);
                    player.addPotionEffect(new org.bukkit.potion.PotionEffect(org.bukkit.potion.PotionEffectType.FAST_DIGGING, dur * 20, 1));
                }
            }
            return;
        }

        // 11. CHEF: Food / Campfire (Gourmet Energy)
        if (m.isEdible() || m == Material.CAMPFIRE) {
            int level = jm().getLevel(player.getUniqueId(), JobManager.JobType.CHEF);
            if (level >= 10) {
                int cd = (level >= 60) ? 120 : (level >= 40) ? 180 : (level >= 20) ? 220 : 240;
                int dur = (level >= 20) ? 8 : 5;
                if (checkAndSetCooldown(player, JobManager.JobType.CHEF, cd)) {
                    // Hunger is capped at 20, so a player at 17 gains 3 rather than 6. From level
                    // 50 the same +6 also goes to other players within 3 blocks.
                    player.setFoodLevel(Math.min(20, player.getFoodLevel() + 6));
                    player.addPotionEffect(new org.bukkit.potion.PotionEffect(org.bukkit.potion.PotionEffectType.FAST_DIGGING, dur * 20, 0));
                    if (level >= 30) {
                        player.addPotionEffect(new org.bukkit.potion.PotionEffect(org.bukkit.potion.PotionEffectType.REGENERATION, 100, 0));
                    }
                    if (level >= 50) {
                        for (org.bukkit.entity.Entity ent : player.getNearbyEntities(3, 3, 3)) {
                            if (ent instanceof Player) {
                                ((Player) ent).setFoodLevel(Math.min(20, ((Player) ent).getFoodLevel() + 6));
                            }
                        }
                    }
                    player.sendMessage(ChatColor.GOLD + "[Aşçı] You spread Gourmet Energy!");
                    player.playSound(player.getLocation(), Sound.ENTITY_PLAYER_BURP, 0.8f, 1.2f);
                }
            }
            return;
        }

        // 12. EXPLORER: Compass / Map (Travelers Step)
        if (m == Material.COMPASS || m == Material.MAP || m == Material.FILLED_MAP) {
            int level = jm().getLevel(player.getUniqueId(), JobManager.JobType.EXPLORER);
            if (level >= 10) {
                int cd = (level >= 60) ? 90 : (level >= 40) ? 130 : (level >= 20) ? 160 : 180;
                int dur = (level >= 60) ? 10 : (level >= 20) ? 6 : 4;
                if (checkAndSetCooldown(player, JobManager.JobType.EXPLORER, cd)) {
                    // Launches the player along the look direction at 1.5 times its unit length,
                    // with the vertical part replaced by 0.25; looking straight down therefore
                    // gives a small hop rather than a dive.
                    player.setVelocity(player.getLocation().getDirection().multiply(1.5).setY(0.25));
                    player.addPotionEffect(new org.bukkit.potion.PotionEffect(org.bukkit.potion.PotionEffectType.SPEED, dur * 20, 1));
                    player.sendMessage(ChatColor.AQUA + "[Kâşif] Travelers Step!");
                    player.playSound(player.getLocation(), Sound.ENTITY_ENDER_DRAGON_FLAP, 0.5f, 1.5f);
                    // The explorer ability is marked active only from level 30; below that, this
                    // branch gives only the dash and Speed II.
                    if (level >= 30) {
                        setActiveAbility(player, JobManager.JobType.EXPLORER, dur);
                    }
                }
            }
            return;
        }
    }

    /**
     * Breaks a 3×3 square of stone-like blocks centred on the mined block and facing the player.
     * At depth 2 it also breaks the block behind each included one along the facing direction. At
     * most 18 blocks are listed, and the centre is left to the event, so one run breaks up to 17
     * blocks.
     */
    private void triggerDrillCustom(Player player, Block block, int depth) {
        java.util.UUID uuid = player.getUniqueId();
        breakingProgress.add(uuid);

        org.bukkit.block.BlockFace face = getPlayerFacing(player);
        java.util.List<Block> toBreak = new java.util.ArrayList<>();

        for (int i = -1; i <= 1; i++) {
            for (int j = -1; j <= 1; j++) {
                Block target;
                // Chooses the plane across the facing direction: looking up or down uses the
                // horizontal x–z square, east or west varies y and z, and north or south varies x
                // and y.
                if (face == org.bukkit.block.BlockFace.UP || face == org.bukkit.block.BlockFace.DOWN) {
                    target = block.getRelative(i, 0, j);
                } else if (face == org.bukkit.block.BlockFace.EAST || face == org.bukkit.block.BlockFace.WEST) {
                    target = block.getRelative(0, j, i);
                } else {
                    target = block.getRelative(i, j, 0);
                }

                // Each block of the square must be stone-like itself, and the block behind it is
                // only checked when it is, so a gap in the front square also leaves the block
                // behind that gap untouched.
                if (isStoneOrGravel(target.getType())) {
                    toBreak.add(target);
                    // Level 50 Ability: also break one block deeper
                    if (depth >= 2) {
                        Block deeper = target.getRelative(face);
                        if (isStoneOrGravel(deeper.getType())) {
                            toBreak.add(deeper);
                        }
                    }
                }
            }
        }

        TownManager tm = plugin.getTownManager();
        ItemStack tool = player.getInventory().getItemInMainHand();

        for (Block b : toBreak) {
            if (b.equals(block)) continue;
            // Same town rule as tree felling: blocks in another player's town chunk stay in place.
            Town town = tm.getTownAt(b.getChunk());
            if (town != null && !town.getMembers().contains(uuid) && !town.getOwner().equals(uuid)) {
                continue;
            }
            b.breakNaturally(tool);
        }

        breakingProgress.remove(uuid);
    }

    // -------------------------------------------------------------
    // ADDITIONAL 12 JOBS PASSIVES AND COMBAT INTERCEPTS
    // -------------------------------------------------------------
    private final java.util.Map<java.util.UUID, java.util.Set<String>> exploredChunks = new java.util.HashMap<>();

    /**
     * Runs at HIGH priority for any damage to a player, including falls and fire. With the
     * Enchanter ability active, it cancels the damage from level 60 and otherwise scales it; 10
     * damage at level 25 becomes 8.
     */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onPlayerDamage(org.bukkit.event.entity.EntityDamageEvent event) {
        if (event.getEntity() instanceof Player) {
            Player player = (Player) event.getEntity();
            // Enchanter Level 60 Ability: Magic Overload (immune to damage)
            if (isAbilityActive(player.getUniqueId(), JobManager.JobType.ENCHANTER)) {
                int level = jm().getLevel(player.getUniqueId(), JobManager.JobType.ENCHANTER);
                if (level >= 60) {
                    event.setCancelled(true);
                    player.getWorld().spawnParticle(Particle.CRIT, player.getLocation().add(0, 1.0, 0), 10, 0.2, 0.2, 0.2, 0.05);
                } else {
                    // While active: 15% damage reduction (20% from level 20)
                    double resistance = (level >= 20) ? 0.20 : 0.15;
                    event.setDamage(event.getDamage() * (1.0 - resistance));
                }
            }
        }
    }

    /**
     * Only direct hits count, because the damager must be the Player itself; a projectile is an
     * entity of its own and does not match.
     */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onEntityDamageByEntity(org.bukkit.event.entity.EntityDamageByEntityEvent event) {
        if (event.getDamager() instanceof Player) {
            Player player = (Player) event.getDamager();
            // Hunter active ability (Predator Instinct - +30% damage, +40% from level 20)
            if (isAbilityActive(player.getUniqueId(), JobManager.JobType.HUNTER)) {
                int level = jm().getLevel(player.getUniqueId(), JobManager.JobType.HUNTER);
                double extra = (level >= 20) ? 0.4 : 0.3;
                // The boost multiplies the event's current damage: 10 becomes 13 below level 20
                // and 14 from level 20.
                event.setDamage(event.getDamage() * (1.0 + extra));
                
                // Level 50 Ability: Predator's Mark (Slow)
                if (event.getEntity() instanceof org.bukkit.entity.LivingEntity) {
                    org.bukkit.entity.LivingEntity target = (org.bukkit.entity.LivingEntity) event.getEntity();
                    if (level >= 50) {
                        // Slowness II for 40 ticks (2 seconds) on the hit target.
                        target.addPotionEffect(new org.bukkit.potion.PotionEffect(org.bukkit.potion.PotionEffectType.SLOW, 40, 1));
                    }
                    // Level 60: Beast Slayer (AoE Damage)
                    if (level >= 60) {
                        // The splash is half of the already boosted damage. It is dealt to every
                        // non-player living entity within 2 blocks of the target and credited to
                        // the player; getNearbyEntities leaves out the target itself.
                        for (org.bukkit.entity.Entity near : target.getNearbyEntities(2, 2, 2)) {
                            if (near instanceof org.bukkit.entity.LivingEntity && !(near instanceof Player)) {
                                ((org.bukkit.entity.LivingEntity) near).damage(event.getDamage() * 0.5, player);
                            }
                        }
                    }
                }
            }
        }
    }
}
