/*
 * Runs the unboxing view a player sees after opening a case, with a winning reward that the caller
 * has already chosen. startOpeningAnimation picks one of fifteen styles from the case's animation
 * id. Each timed style opens a 27-slot inventory owned by a CaseGuiHolder marked "ANIMATING" and
 * drives it with a BukkitRunnable, then hands the winner to finishReward. finishReward shows the
 * result, delivers the item through giveReward and closes the view a little later. If the player
 * goes offline or leaves the view mid-run, the item is still delivered at once. The mystery-box
 * style has no timer; it waits for an outside click handler to call handlePlayerPickMysteryBox.
 */
package com.zenvetix.cases;

import com.zenvetix.ZenveTix;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Stateless helper: every member is static, and each animation keeps its progress only in the
 * counter fields of its own runnable.
 */
public class CaseAnimationEngine {

    /**
     * Only dispatches; the reward is never rolled here. Whichever branch runs must end in exactly
     * one delivery of winningReward, either through finishReward or through the abort branch of
     * its runnable.
     */
    public static void startOpeningAnimation(Player player, ZenveTix plugin, CaseDefinition caseDef, CaseRewardItem winningReward) {
        // A case with no animation configured falls back to the roulette, and so does an
        // unrecognised id through the default branch below.
        String animId = caseDef.getOpenAnimation() != null ? caseDef.getOpenAnimation() : "CSGO_ROULETTE";

        switch (animId) {
            case "CSGO_ROULETTE" -> runCsgoRouletteAnimation(player, plugin, caseDef, winningReward);
            case "SPIRAL_REVEAL" -> runSpiralAnimation(player, plugin, caseDef, winningReward);
            case "EXPLOSIVE_BURST" -> runExplosiveAnimation(player, plugin, caseDef, winningReward);
            case "SHUFFLE_MYSTERY" -> runShuffleAnimation(player, plugin, caseDef, winningReward);
            case "RAINBOW_BEACON" -> runRainbowAnimation(player, plugin, caseDef, winningReward);
            case "METEOR_DROP" -> runMeteorDropAnimation(player, plugin, caseDef, winningReward);
            case "SLOT_MACHINE" -> runSlotMachineAnimation(player, plugin, caseDef, winningReward);
            case "VORTEX_BLACKHOLE" -> runVortexBlackholeAnimation(player, plugin, caseDef, winningReward);
            case "RADAR_SCANNER" -> runRadarScannerAnimation(player, plugin, caseDef, winningReward);
            case "LIGHTNING_FORGE" -> runLightningForgeAnimation(player, plugin, caseDef, winningReward);
            case "PYRAMID_ASCENT" -> runPyramidAscentAnimation(player, plugin, caseDef, winningReward);
            case "MYSTERY_BOXES" -> runInteractiveMysteryBoxes(player, plugin, caseDef, winningReward);
            case "TWIN_DUEL" -> runTwinDuelAnimation(player, plugin, caseDef, winningReward);
            case "CHAOS_MATRIX" -> runChaosMatrixAnimation(player, plugin, caseDef, winningReward);
            case "HOLY_ASCENSION" -> runHolyAscensionAnimation(player, plugin, caseDef, winningReward);
            default -> runCsgoRouletteAnimation(player, plugin, caseDef, winningReward);
        }
    }

    /**
     * Builds a decorative item whose display name is a single space, so hovering shows no item
     * name. It is used for any filler material, including non-pane blocks such as DARK_PRISMARINE,
     * SEA_LANTERN and EMERALD_BLOCK. A material whose ItemMeta is null is returned unnamed.
     */
    private static ItemStack border(Material mat) {
        ItemStack item = new ItemStack(mat);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(" ");
            item.setItemMeta(meta);
        }
        return item;
    }

    // ----- 1. CSGO_ROULETTE (Standard Sliding) -----
    private static void runCsgoRouletteAnimation(Player player, ZenveTix plugin, CaseDefinition caseDef, CaseRewardItem winner) {
        // The holder is what ties this inventory back to the plugin's case GUI handling. Its
        // "ANIMATING" type stays set until finishReward switches it to "COMPLETE".
        CaseGuiHolder holder = new CaseGuiHolder("ANIMATING", caseDef.getId(), 1);
        Inventory inv = Bukkit.createInventory(holder, 27, ChatColor.DARK_AQUA + "⚡ Unboxing: " + caseDef.getId());
        holder.setInventory(inv);

        ItemStack redTorch = new ItemStack(Material.REDSTONE_TORCH);
        ItemMeta torchMeta = redTorch.getItemMeta();
        if (torchMeta != null) {
            torchMeta.setDisplayName(ChatColor.RED + "⬇ WINNER ⬇");
            redTorch.setItemMeta(torchMeta);
        }

        ItemStack filler = border(Material.BLACK_STAINED_GLASS_PANE);
        for (int i = 0; i < 27; i++) inv.setItem(i, filler);
        inv.setItem(4, redTorch);
        inv.setItem(22, redTorch);
        player.openInventory(inv);

        List<CaseRewardItem> rewards = caseDef.getRewards();
        // Checked after the view is already open. With an empty reward list the view is closed and
        // no timer starts, so this path hands out nothing. The random index expressions below
        // would also fail on size zero.
        if (rewards.isEmpty()) {
            player.closeInventory();
            return;
        }

        // The strip holds 47 random fillers, then the winner at index 47, then 5 more fillers, for
        // 53 items. The tail exists so the 7-slot window never runs past the end. On the last
        // frame step is 44, so slots 10 to 16 show indices 44 to 50. Slot 13 shows 44 + 3 = 47,
        // the winner, directly between the torches in slots 4 and 22.
        List<ItemStack> spinningItems = new ArrayList<>();
        for (int i = 0; i < 47; i++) {
            spinningItems.add(rewards.get((int) (Math.random() * rewards.size())).getItem());
        }
        spinningItems.add(winner.getItem());
        for (int i = 0; i < 5; i++) {
            spinningItems.add(rewards.get((int) (Math.random() * rewards.size())).getItem());
        }

        // Runs every 2 ticks after a 2-tick delay. With maxSteps 45 the spin lasts about 90 ticks,
        // roughly 4.5 seconds at the normal 20 ticks per second.
        new BukkitRunnable() {
            int step = 0;
            int maxSteps = 45;

            @Override
            public void run() {
                // Abort path shared by every timed animation. If the player quit or the top
                // inventory is no longer this one, the winner is delivered right away and the
                // timer stops. The completion title and message are skipped, but the reward is not
                // lost.
                if (!player.isOnline() || !player.getOpenInventory().getTopInventory().equals(inv)) {
                    giveReward(player, winner);
                    cancel();
                    return;
                }

                // Each frame shifts the window one item to the left along the strip. The size
                // check only guards indices past the end, which the 53-item strip never reaches
                // within 45 steps.
                for (int i = 0; i < 7; i++) {
                    int spinIdx = step + i;
                    if (spinIdx < spinningItems.size()) {
                        inv.setItem(10 + i, spinningItems.get(spinIdx));
                    }
                }

                // Pitch rises by 0.01 per frame, from 1.2 on the first frame to 1.64 on the 45th.
                player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_PLING, 0.2f, 1.2f + (step * 0.01f));
                step++;

                // Because step is incremented before this check, the frame drawn with step 44 is
                // the last one. finishReward then runs, and cancel keeps the abort branch from
                // delivering a second copy on a later tick.
                if (step >= maxSteps) {
                    finishReward(player, plugin, inv, winner);
                    cancel();
                }
            }
        }.runTaskTimer(plugin, 2L, 2L);
    }

    // ----- 2. SPIRAL_REVEAL (Spiraling Slots) -----
    private static void runSpiralAnimation(Player player, ZenveTix plugin, CaseDefinition caseDef, CaseRewardItem winner) {
        CaseGuiHolder holder = new CaseGuiHolder("ANIMATING", caseDef.getId(), 1);
        Inventory inv = Bukkit.createInventory(holder, 27, ChatColor.DARK_PURPLE + "🌀 Spiral Unboxing...");
        holder.setInventory(inv);

        ItemStack filler = border(Material.PURPLE_STAINED_GLASS_PANE);
        for (int i = 0; i < 27; i++) inv.setItem(i, filler);
        player.openInventory(inv);

        // The slots walk the top row left to right, then slot 17 and the bottom row right to left,
        // then slot 9 and the middle row inward. The order skips 13 and places it last, so the
        // centre is left for the winner.
        int[] spiralSlots = {
            0, 1, 2, 3, 4, 5, 6, 7, 8,
            17, 26, 25, 24, 23, 22, 21, 20, 19, 18,
            9, 10, 11, 12, 14, 15, 16, 13
        };

        List<CaseRewardItem> rewards = caseDef.getRewards();

        new BukkitRunnable() {
            int index = 0;

            @Override
            public void run() {
                if (!player.isOnline() || !player.getOpenInventory().getTopInventory().equals(inv)) {
                    giveReward(player, winner);
                    cancel();
                    return;
                }

                // Indices 0 to 25 each place one random reward, one slot per run, across 26 runs;
                // pitch climbs from 1.0 to 2.0. On the 27th run index is 26, the centre slot's
                // position, and the winner goes there instead of a random item.
                if (index < spiralSlots.length - 1) {
                    int slot = spiralSlots[index];
                    CaseRewardItem randomReward = rewards.get((int) (Math.random() * rewards.size()));
                    inv.setItem(slot, randomReward.getItem());
                    player.playSound(player.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 0.2f, 1.0f + (index * 0.04f));
                    index++;
                } else {
                    inv.setItem(13, winner.getItem());
                    finishReward(player, plugin, inv, winner);
                    cancel();
                }
            }
        }.runTaskTimer(plugin, 2L, 2L);
    }

    // ----- 3. EXPLOSIVE_BURST (TNT Fuse) -----
    private static void runExplosiveAnimation(Player player, ZenveTix plugin, CaseDefinition caseDef, CaseRewardItem winner) {
        CaseGuiHolder holder = new CaseGuiHolder("ANIMATING", caseDef.getId(), 1);
        Inventory inv = Bukkit.createInventory(holder, 27, ChatColor.DARK_RED + "💣 Arming Explosion...");
        holder.setInventory(inv);
        player.openInventory(inv);

        new BukkitRunnable() {
            // Counts 3, 2, 1 at one run per second: the first run comes after 10 ticks, then one
            // every 20 ticks. The fourth run reveals the winner.
            int timer = 3;

            @Override
            public void run() {
                if (!player.isOnline() || !player.getOpenInventory().getTopInventory().equals(inv)) {
                    giveReward(player, winner);
                    cancel();
                    return;
                }

                if (timer > 0) {
                    // Background colour tracks the countdown: red at 3, orange at 2, yellow at 1.
                    ItemStack filler = border(timer == 3 ? Material.RED_STAINED_GLASS_PANE : timer == 2 ? Material.ORANGE_STAINED_GLASS_PANE : Material.YELLOW_STAINED_GLASS_PANE);
                    for (int i = 0; i < 27; i++) inv.setItem(i, filler);
                    
                    // The TNT stack size equals the seconds left, so the item's count shows 3, 2
                    // and then 1.
                    ItemStack tnt = new ItemStack(Material.TNT, timer);
                    ItemMeta meta = tnt.getItemMeta();
                    if (meta != null) {
                        meta.setDisplayName(ChatColor.RED + "Detonating in: " + timer + "s");
                        tnt.setItemMeta(meta);
                    }
                    inv.setItem(13, tnt);
                    player.playSound(player.getLocation(), Sound.ENTITY_TNT_PRIMED, 0.2f, 1.0f);
                    timer--;
                } else {
                    ItemStack green = border(Material.LIME_STAINED_GLASS_PANE);
                    for (int i = 0; i < 27; i++) inv.setItem(i, green);
                    inv.setItem(13, winner.getItem());
                    player.playSound(player.getLocation(), Sound.ENTITY_GENERIC_EXPLODE, 0.2f, 1.2f);
                    finishReward(player, plugin, inv, winner);
                    cancel();
                }
            }
        }.runTaskTimer(plugin, 10L, 20L);
    }

    // ----- 4. SHUFFLE_MYSTERY (Cups Shuffle) -----
    private static void runShuffleAnimation(Player player, ZenveTix plugin, CaseDefinition caseDef, CaseRewardItem winner) {
        CaseGuiHolder holder = new CaseGuiHolder("ANIMATING", caseDef.getId(), 1);
        Inventory inv = Bukkit.createInventory(holder, 27, ChatColor.GOLD + "🃏 Shuffling Mystery Items...");
        holder.setInventory(inv);

        ItemStack filler = border(Material.BLACK_STAINED_GLASS_PANE);
        for (int i = 0; i < 27; i++) inv.setItem(i, filler);

        player.openInventory(inv);

        // The three middle-row slots act as the cups; only slot 13 ends up holding the winner.
        int[] columnSlots = {11, 13, 15};
        List<CaseRewardItem> rewards = caseDef.getRewards();

        new BukkitRunnable() {
            int cycles = 0;

            @Override
            public void run() {
                if (!player.isOnline() || !player.getOpenInventory().getTopInventory().equals(inv)) {
                    giveReward(player, winner);
                    cancel();
                    return;
                }

                // Twelve reshuffles at 3-tick spacing, about 36 ticks, then the side cups are
                // blanked so only the centre item remains.
                if (cycles < 12) {
                    for (int slot : columnSlots) {
                        CaseRewardItem r = rewards.get((int) (Math.random() * rewards.size()));
                        inv.setItem(slot, r.getItem());
                    }
                    player.playSound(player.getLocation(), Sound.ITEM_ARMOR_EQUIP_GENERIC, 0.2f, 1.4f);
                    cycles++;
                } else {
                    inv.setItem(11, border(Material.GRAY_STAINED_GLASS_PANE));
                    inv.setItem(15, border(Material.GRAY_STAINED_GLASS_PANE));
                    inv.setItem(13, winner.getItem());
                    finishReward(player, plugin, inv, winner);
                    cancel();
                }
            }
        }.runTaskTimer(plugin, 2L, 3L);
    }

    // ----- 5. RAINBOW_BEACON (Color rainbow pulse) -----
    private static void runRainbowAnimation(Player player, ZenveTix plugin, CaseDefinition caseDef, CaseRewardItem winner) {
        CaseGuiHolder holder = new CaseGuiHolder("ANIMATING", caseDef.getId(), 1);
        Inventory inv = Bukkit.createInventory(holder, 27, ChatColor.AQUA + "✨ Rainbow Beacon Unboxing...");
        holder.setInventory(inv);
        player.openInventory(inv);

        // Seven colours. A slot's colour is (tick + slot) mod 7, so at tick 0 slot 0 is red and
        // slot 1 orange, and at tick 1 slot 0 turns orange. The pattern shifts one slot per frame.
        Material[] colors = {
            Material.RED_STAINED_GLASS_PANE, Material.ORANGE_STAINED_GLASS_PANE,
            Material.YELLOW_STAINED_GLASS_PANE, Material.LIME_STAINED_GLASS_PANE,
            Material.CYAN_STAINED_GLASS_PANE, Material.LIGHT_BLUE_STAINED_GLASS_PANE,
            Material.MAGENTA_STAINED_GLASS_PANE
        };

        new BukkitRunnable() {
            int tick = 0;

            @Override
            public void run() {
                if (!player.isOnline() || !player.getOpenInventory().getTopInventory().equals(inv)) {
                    giveReward(player, winner);
                    cancel();
                    return;
                }

                // Fourteen frames are exactly two full passes through the seven colours. Slot 13
                // is skipped so it keeps showing the beacon.
                if (tick < 14) {
                    for (int i = 0; i < 27; i++) {
                        if (i == 13) continue;
                        Material mat = colors[(tick + i) % colors.length];
                        inv.setItem(i, border(mat));
                    }
                    inv.setItem(13, new ItemStack(Material.BEACON));
                    player.playSound(player.getLocation(), Sound.BLOCK_BEACON_AMBIENT, 0.2f, 1.0f + (tick * 0.05f));
                    tick++;
                } else {
                    ItemStack gold = border(Material.YELLOW_STAINED_GLASS_PANE);
                    for (int i = 0; i < 27; i++) inv.setItem(i, gold);
                    inv.setItem(13, winner.getItem());
                    finishReward(player, plugin, inv, winner);
                    cancel();
                }
            }
        }.runTaskTimer(plugin, 2L, 2L);
    }

    // ----- 6. METEOR_DROP (Falling Magma items) -----
    private static void runMeteorDropAnimation(Player player, ZenveTix plugin, CaseDefinition caseDef, CaseRewardItem winner) {
        CaseGuiHolder holder = new CaseGuiHolder("ANIMATING", caseDef.getId(), 1);
        Inventory inv = Bukkit.createInventory(holder, 27, ChatColor.GOLD + "☄ Meteor Impact Descent...");
        holder.setInventory(inv);

        for (int i = 0; i < 27; i++) inv.setItem(i, border(Material.GRAY_STAINED_GLASS_PANE));
        player.openInventory(inv);

        new BukkitRunnable() {
            int row = 0;

            @Override
            public void run() {
                if (!player.isOnline() || !player.getOpenInventory().getTopInventory().equals(inv)) {
                    giveReward(player, winner);
                    cancel();
                    return;
                }

                // A four-state sequence down the centre column: a magma block at slot 4, a fire
                // charge at 13, a respawn anchor at 22, then the reveal. Each stage swaps its
                // predecessor's item for a coloured pane, which leaves a trail.
                if (row == 0) {
                    inv.setItem(4, new ItemStack(Material.MAGMA_BLOCK));
                    player.playSound(player.getLocation(), Sound.ENTITY_FIREWORK_ROCKET_LAUNCH, 0.2f, 0.6f);
                    row++;
                } else if (row == 1) {
                    inv.setItem(4, border(Material.ORANGE_STAINED_GLASS_PANE));
                    inv.setItem(13, new ItemStack(Material.FIRE_CHARGE));
                    player.playSound(player.getLocation(), Sound.ENTITY_BLAZE_SHOOT, 0.2f, 1.0f);
                    row++;
                } else if (row == 2) {
                    inv.setItem(13, border(Material.RED_STAINED_GLASS_PANE));
                    inv.setItem(22, new ItemStack(Material.RESPAWN_ANCHOR));
                    player.playSound(player.getLocation(), Sound.BLOCK_RESPAWN_ANCHOR_CHARGE, 0.2f, 1.2f);
                    row++;
                } else {
                    ItemStack gold = border(Material.YELLOW_STAINED_GLASS_PANE);
                    for (int i = 0; i < 27; i++) inv.setItem(i, gold);
                    inv.setItem(13, winner.getItem());
                    player.playSound(player.getLocation(), Sound.ENTITY_GENERIC_EXPLODE, 0.2f, 1.4f);
                    finishReward(player, plugin, inv, winner);
                    cancel();
                }
            }
        }.runTaskTimer(plugin, 4L, 8L);
    }

    // ----- 7. SLOT_MACHINE (3 Reels slot) -----
    private static void runSlotMachineAnimation(Player player, ZenveTix plugin, CaseDefinition caseDef, CaseRewardItem winner) {
        CaseGuiHolder holder = new CaseGuiHolder("ANIMATING", caseDef.getId(), 1);
        Inventory inv = Bukkit.createInventory(holder, 27, ChatColor.YELLOW + "🎰 Casino Slot Machine 🎰");
        holder.setInventory(inv);

        for (int i = 0; i < 27; i++) inv.setItem(i, border(Material.PURPLE_STAINED_GLASS_PANE));
        player.openInventory(inv);

        List<CaseRewardItem> rewards = caseDef.getRewards();
        // Each reel is one column, with one slot per row. Only the middle-row slots 11, 13 and 15
        // receive the winner when their reel stops.
        int[] reel1 = {2, 11, 20};
        int[] reel2 = {4, 13, 22};
        int[] reel3 = {6, 15, 24};

        new BukkitRunnable() {
            int step = 0;

            @Override
            public void run() {
                if (!player.isOnline() || !player.getOpenInventory().getTopInventory().equals(inv)) {
                    giveReward(player, winner);
                    cancel();
                    return;
                }

                // Phases by step: 0 to 19 spin all reels, 20 to 27 hold reel 1, 28 to 35 hold reel
                // 2, and 36 stops reel 3 and finishes. That is 37 runs at 2 ticks each. A stopped
                // reel's top and bottom slots keep whatever random items they last held.
                if (step < 20) { // Spin all
                    for (int slot : reel1) inv.setItem(slot, rewards.get((int) (Math.random() * rewards.size())).getItem());
                    for (int slot : reel2) inv.setItem(slot, rewards.get((int) (Math.random() * rewards.size())).getItem());
                    for (int slot : reel3) inv.setItem(slot, rewards.get((int) (Math.random() * rewards.size())).getItem());
                    player.playSound(player.getLocation(), Sound.BLOCK_DISPENSER_DISPENSE, 0.2f, 1.5f);
                } else if (step < 28) { // Stop reel 1
                    inv.setItem(11, winner.getItem());
                    for (int slot : reel2) inv.setItem(slot, rewards.get((int) (Math.random() * rewards.size())).getItem());
                    for (int slot : reel3) inv.setItem(slot, rewards.get((int) (Math.random() * rewards.size())).getItem());
                    player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_BELL, 0.2f, 1.2f);
                } else if (step < 36) { // Stop reel 2
                    inv.setItem(13, winner.getItem());
                    for (int slot : reel3) inv.setItem(slot, rewards.get((int) (Math.random() * rewards.size())).getItem());
                    player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_BELL, 0.2f, 1.5f);
                } else { // Stop reel 3
                    inv.setItem(15, winner.getItem());
                    // Every slot except the three winning ones becomes an emerald block. This
                    // frames a row that shows the winner three times.
                    for (int i = 0; i < 27; i++) {
                        if (i != 11 && i != 13 && i != 15) inv.setItem(i, border(Material.EMERALD_BLOCK));
                    }
                    finishReward(player, plugin, inv, winner);
                    cancel();
                }
                // Runs even on the finishing frame. cancel only prevents future runs, so the extra
                // increment has no effect.
                step++;
            }
        }.runTaskTimer(plugin, 2L, 2L);
    }

    // ----- 8. VORTEX_BLACKHOLE (Spiral pulling into center) -----
    private static void runVortexBlackholeAnimation(Player player, ZenveTix plugin, CaseDefinition caseDef, CaseRewardItem winner) {
        CaseGuiHolder holder = new CaseGuiHolder("ANIMATING", caseDef.getId(), 1);
        Inventory inv = Bukkit.createInventory(holder, 27, ChatColor.DARK_BLUE + "🌌 Blackhole Vortex Pull...");
        holder.setInventory(inv);

        for (int i = 0; i < 27; i++) inv.setItem(i, border(Material.BLACK_STAINED_GLASS_PANE));
        player.openInventory(inv);

        // These are the 20 edge slots of the grid. Middle-row slots 10 to 16 are never touched, so
        // they keep their black filler while slot 13 holds the ender pearl.
        int[] spiralSlots = {0, 1, 2, 3, 4, 5, 6, 7, 8, 17, 26, 25, 24, 23, 22, 21, 20, 19, 18, 9};
        List<CaseRewardItem> rewards = caseDef.getRewards();

        new BukkitRunnable() {
            int tick = 0;

            @Override
            public void run() {
                if (!player.isOnline() || !player.getOpenInventory().getTopInventory().equals(inv)) {
                    giveReward(player, winner);
                    cancel();
                    return;
                }

                if (tick < 15) {
                    for (int slot : spiralSlots) {
                        // Each edge slot independently shows a random reward about 40% of the time
                        // and a blue pane otherwise, which makes the ring flicker for 15 frames.
                        if (Math.random() < 0.4) {
                            CaseRewardItem r = rewards.get((int) (Math.random() * rewards.size()));
                            inv.setItem(slot, r.getItem());
                        } else {
                            inv.setItem(slot, border(Material.BLUE_STAINED_GLASS_PANE));
                        }
                    }
                    inv.setItem(13, new ItemStack(Material.ENDER_PEARL));
                    player.playSound(player.getLocation(), Sound.ENTITY_ENDERMAN_TELEPORT, 0.2f, 1.0f + (tick * 0.05f));
                    tick++;
                } else {
                    ItemStack aqua = border(Material.CYAN_STAINED_GLASS_PANE);
                    for (int i = 0; i < 27; i++) inv.setItem(i, aqua);
                    inv.setItem(13, winner.getItem());
                    player.playSound(player.getLocation(), Sound.BLOCK_CONDUIT_ACTIVATE, 0.2f, 1.0f);
                    finishReward(player, plugin, inv, winner);
                    cancel();
                }
            }
        }.runTaskTimer(plugin, 2L, 2L);
    }

    // ----- 9. RADAR_SCANNER (Sweeping scan line) -----
    private static void runRadarScannerAnimation(Player player, ZenveTix plugin, CaseDefinition caseDef, CaseRewardItem winner) {
        CaseGuiHolder holder = new CaseGuiHolder("ANIMATING", caseDef.getId(), 1);
        Inventory inv = Bukkit.createInventory(holder, 27, ChatColor.DARK_GREEN + "📡 Radar Scanner Sweep...");
        holder.setInventory(inv);

        for (int i = 0; i < 27; i++) inv.setItem(i, border(Material.BLACK_STAINED_GLASS_PANE));
        player.openInventory(inv);

        new BukkitRunnable() {
            int currentCol = 0;
            int cycles = 0;

            @Override
            public void run() {
                if (!player.isOnline() || !player.getOpenInventory().getTopInventory().equals(inv)) {
                    giveReward(player, winner);
                    cancel();
                    return;
                }

                // Three sweeps of nine columns make 27 frames. Each frame repaints the whole grid
                // so only one column is lit.
                if (cycles < 3) {
                    for (int row = 0; row < 3; row++) {
                        for (int col = 0; col < 9; col++) {
                            // Row-major slot index: for example, row 2, column 4 gives 2 * 9 + 4 =
                            // 22.
                            int absSlot = row * 9 + col;
                            if (col == currentCol) {
                                inv.setItem(absSlot, border(Material.LIME_STAINED_GLASS_PANE));
                            } else {
                                inv.setItem(absSlot, border(Material.BLACK_STAINED_GLASS_PANE));
                            }
                        }
                    }
                    player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_COW_BELL, 0.2f, 1.2f + (currentCol * 0.05f));
                    currentCol++;
                    // Wrapping from column 8 back to 0 is what counts a completed sweep.
                    if (currentCol >= 9) {
                        currentCol = 0;
                        cycles++;
                    }
                } else {
                    ItemStack green = border(Material.GREEN_STAINED_GLASS_PANE);
                    for (int i = 0; i < 27; i++) inv.setItem(i, green);
                    inv.setItem(13, winner.getItem());
                    finishReward(player, plugin, inv, winner);
                    cancel();
                }
            }
        }.runTaskTimer(plugin, 2L, 2L);
    }

    // ----- 10. LIGHTNING_FORGE (Thunder hammering) -----
    private static void runLightningForgeAnimation(Player player, ZenveTix plugin, CaseDefinition caseDef, CaseRewardItem winner) {
        CaseGuiHolder holder = new CaseGuiHolder("ANIMATING", caseDef.getId(), 1);
        Inventory inv = Bukkit.createInventory(holder, 27, ChatColor.GOLD + "⚡ Thunder Anvil Forge ⚡");
        holder.setInventory(inv);

        for (int i = 0; i < 27; i++) inv.setItem(i, border(Material.DARK_PRISMARINE));
        player.openInventory(inv);

        new BukkitRunnable() {
            int strikes = 0;

            @Override
            public void run() {
                if (!player.isOnline() || !player.getOpenInventory().getTopInventory().equals(inv)) {
                    giveReward(player, winner);
                    cancel();
                    return;
                }

                if (strikes < 5) {
                    // Even strikes flash yellow and odd strikes light blue across five strikes,
                    // with pitch 1.0 to 1.4, at 6-tick spacing after a 4-tick delay.
                    Material glow = strikes % 2 == 0 ? Material.YELLOW_STAINED_GLASS_PANE : Material.LIGHT_BLUE_STAINED_GLASS_PANE;
                    for (int i = 0; i < 27; i++) inv.setItem(i, border(glow));
                    inv.setItem(13, new ItemStack(Material.ANVIL));
                    player.playSound(player.getLocation(), Sound.BLOCK_ANVIL_USE, 0.2f, 1.0f + (strikes * 0.1f));
                    strikes++;
                } else {
                    ItemStack sea = border(Material.SEA_LANTERN);
                    for (int i = 0; i < 27; i++) inv.setItem(i, sea);
                    inv.setItem(13, winner.getItem());
                    player.playSound(player.getLocation(), Sound.ITEM_TRIDENT_THUNDER, 0.2f, 1.2f);
                    finishReward(player, plugin, inv, winner);
                    cancel();
                }
            }
        }.runTaskTimer(plugin, 4L, 6L);
    }

    // ----- 11. PYRAMID_ASCENT (Building pyramid row by row) -----
    private static void runPyramidAscentAnimation(Player player, ZenveTix plugin, CaseDefinition caseDef, CaseRewardItem winner) {
        CaseGuiHolder holder = new CaseGuiHolder("ANIMATING", caseDef.getId(), 1);
        Inventory inv = Bukkit.createInventory(holder, 27, ChatColor.GOLD + "▲ Pyramid Ascent Unboxing ▲");
        holder.setInventory(inv);

        for (int i = 0; i < 27; i++) inv.setItem(i, border(Material.BLACK_STAINED_GLASS_PANE));
        player.openInventory(inv);

        // The pyramid is built bottom-up: the full bottom row, then the seven middle slots 10 to
        // 16, then the single top slot 4. The winner only appears after all three layers.
        int[] row1 = {18, 19, 20, 21, 22, 23, 24, 25, 26};
        int[] row2 = {10, 11, 12, 13, 14, 15, 16};
        int[] row3 = {4};

        new BukkitRunnable() {
            int step = 0;

            @Override
            public void run() {
                if (!player.isOnline() || !player.getOpenInventory().getTopInventory().equals(inv)) {
                    giveReward(player, winner);
                    cancel();
                    return;
                }

                if (step == 0) {
                    for (int slot : row1) inv.setItem(slot, border(Material.SANDSTONE));
                    player.playSound(player.getLocation(), Sound.BLOCK_STONE_PLACE, 0.2f, 0.8f);
                    step++;
                } else if (step == 1) {
                    for (int slot : row2) inv.setItem(slot, border(Material.CUT_SANDSTONE));
                    player.playSound(player.getLocation(), Sound.BLOCK_STONE_PLACE, 0.2f, 1.2f);
                    step++;
                } else if (step == 2) {
                    for (int slot : row3) inv.setItem(slot, border(Material.GOLD_BLOCK));
                    player.playSound(player.getLocation(), Sound.BLOCK_BEACON_POWER_SELECT, 0.2f, 1.5f);
                    step++;
                } else {
                    ItemStack glow = border(Material.YELLOW_STAINED_GLASS_PANE);
                    for (int i = 0; i < 27; i++) inv.setItem(i, glow);
                    inv.setItem(13, winner.getItem());
                    finishReward(player, plugin, inv, winner);
                    cancel();
                }
            }
        }.runTaskTimer(plugin, 4L, 8L);
    }

    // ----- 12. MYSTERY_BOXES (Interactive selection of 1 of 5 chests!) -----
    private static void runInteractiveMysteryBoxes(Player player, ZenveTix plugin, CaseDefinition caseDef, CaseRewardItem winner) {
        // This holder carries everything the later click needs: the case, the predetermined
        // winner, the decoy rewards and the clickable slots. The "PICK_MYSTERY" type marks the
        // view as waiting for a choice rather than animating.
        CaseGuiHolder holder = new CaseGuiHolder("PICK_MYSTERY", caseDef.getId(), 1);
        holder.setCaseDef(caseDef);
        holder.setChosenWinner(winner);

        // Fill 4 random fake rewards for the lost options
        List<CaseRewardItem> otherRewards = new ArrayList<>();
        // Works on a shuffled copy so the case's own reward list keeps its order. Decoys are
        // rewards whose id differs from the winner's, ignoring case, capped at four.
        List<CaseRewardItem> allCaseRewards = new ArrayList<>(caseDef.getRewards());
        Collections.shuffle(allCaseRewards);
        for (CaseRewardItem r : allCaseRewards) {
            if (!r.getId().equalsIgnoreCase(winner.getId())) {
                otherRewards.add(r);
            }
            if (otherRewards.size() >= 4) break;
        }
        // Padding in case total case rewards are less than 5
        while (otherRewards.size() < 4 && !caseDef.getRewards().isEmpty()) {
            otherRewards.add(caseDef.getRewards().get((int) (Math.random() * caseDef.getRewards().size())));
        }

        holder.setOtherRewards(otherRewards);
        // All five boxes sit in the middle row, so each has a slot 9 above and 9 below for the
        // marker panes placed after the pick.
        int[] pickSlots = {11, 12, 13, 14, 15};
        holder.setPickSlots(pickSlots);

        // The holder's fields are filled before the inventory exists, so the click handler finds
        // them as soon as the view opens.
        Inventory inv = Bukkit.createInventory(holder, 27, ChatColor.GOLD + "🎁 Pick Your Mystery Box! 🎁");
        holder.setInventory(inv);

        ItemStack filler = border(Material.GRAY_STAINED_GLASS_PANE);
        for (int i = 0; i < 27; i++) inv.setItem(i, filler);

        // Every box looks identical; nothing in the inventory reveals where the winner is, because
        // it is chosen now and only placed on the clicked slot.
        for (int idx = 0; idx < pickSlots.length; idx++) {
            ItemStack chestItem = new ItemStack(Material.CHEST);
            ItemMeta meta = chestItem.getItemMeta();
            if (meta != null) {
                meta.setDisplayName(ChatColor.GOLD + "" + ChatColor.BOLD + "Mystery Box #" + (idx + 1));
                List<String> lore = new ArrayList<>();
                lore.add(ChatColor.YELLOW + "▶ Click to open this mystery box!");
                meta.setLore(lore);
                chestItem.setItemMeta(meta);
            }
            inv.setItem(pickSlots[idx], chestItem);
        }

        // No timer is started here. If the view is closed before a pick, nothing in this method
        // delivers the reward.
        player.openInventory(inv);
        player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_CHIME, 0.2f, 1.2f);
    }

    /**
     * The click handler calls this with the slot clicked. Whatever box is chosen, it shows the
     * predetermined winner; the outcome never depends on the slot. The decoys fill the remaining
     * boxes for show.
     */
    public static void handlePlayerPickMysteryBox(Player player, ZenveTix plugin, Inventory inv, CaseGuiHolder holder, int clickedSlot) {
        int[] pickSlots = holder.getPickSlots();
        CaseRewardItem winner = holder.getChosenWinner();
        List<CaseRewardItem> others = holder.getOtherRewards();
        holder.setGuiType("ANIMATING"); // picked: no second pick, and closing still reopens it

        // Highlight winner chest!
        inv.setItem(clickedSlot, winner.getItem());
        
        // Add arrows above and below it
        ItemStack arrowDown = new ItemStack(Material.LIME_STAINED_GLASS_PANE);
        ItemMeta dMeta = arrowDown.getItemMeta();
        if (dMeta != null) {
            dMeta.setDisplayName(ChatColor.GREEN + "⬇ YOUR CHOICE ⬇");
            arrowDown.setItemMeta(dMeta);
        }
        ItemStack arrowUp = new ItemStack(Material.LIME_STAINED_GLASS_PANE);
        ItemMeta uMeta = arrowUp.getItemMeta();
        if (uMeta != null) {
            uMeta.setDisplayName(ChatColor.GREEN + "⬆ YOUR CHOICE ⬆");
            arrowUp.setItemMeta(uMeta);
        }
        // Panes go one row above and one row below the chosen box. The bounds checks keep any slot
        // outside the middle row from indexing off the 27-slot grid.
        if (clickedSlot - 9 >= 0) inv.setItem(clickedSlot - 9, arrowDown);
        if (clickedSlot + 9 < 27) inv.setItem(clickedSlot + 9, arrowUp);

        // Reveal all other boxes with their items
        int rewardIdx = 0;
        // Decoys are assigned in slot order, skipping the clicked box. For example, clicking 13
        // puts decoys 0 to 3 at slots 11, 12, 14 and 15. With fewer decoys, the later boxes stay
        // as closed chests.
        for (int slot : pickSlots) {
            if (slot == clickedSlot) continue;
            if (rewardIdx < others.size()) {
                CaseRewardItem rew = others.get(rewardIdx);
                // The reward's item is cloned before its lore is edited, so the marker line is
                // added to a copy and not to the item object the reward returns.
                ItemStack revealed = rew.getItem().clone();
                ItemMeta m = revealed.getItemMeta();
                if (m != null) {
                    // The marker line is put first, ahead of any lore the reward item already has.
                    List<String> lore = m.hasLore() ? new ArrayList<>(m.getLore()) : new ArrayList<>();
                    lore.add(0, ChatColor.RED + "❌ MISSED / KAYBEDİLEN ÖDÜL");
                    m.setLore(lore);
                    revealed.setItemMeta(m);
                }
                inv.setItem(slot, revealed);
                
                // Mark it red
                if (slot - 9 >= 0) inv.setItem(slot - 9, border(Material.RED_STAINED_GLASS_PANE));
                if (slot + 9 < 27) inv.setItem(slot + 9, border(Material.RED_STAINED_GLASS_PANE));
                rewardIdx++;
            }
        }

        player.playSound(player.getLocation(), Sound.BLOCK_CHEST_OPEN, 0.2f, 1.2f);
        
        // Wait 2 seconds then complete
        new BukkitRunnable() {
            // Fires once, 40 ticks (about two seconds) after the pick. No online or open-view
            // check happens here; finishReward and giveReward deal with a closed view or an
            // offline player.
            @Override
            public void run() {
                finishReward(player, plugin, inv, winner);
            }
        }.runTaskLater(plugin, 40L);
    }

    // ----- 13. TWIN_DUEL (Duel of Two Slots slamming) -----
    private static void runTwinDuelAnimation(Player player, ZenveTix plugin, CaseDefinition caseDef, CaseRewardItem winner) {
        CaseGuiHolder holder = new CaseGuiHolder("ANIMATING", caseDef.getId(), 1);
        Inventory inv = Bukkit.createInventory(holder, 27, ChatColor.DARK_RED + "⚔ Twin Clash Duel ⚔");
        holder.setInventory(inv);

        for (int i = 0; i < 27; i++) inv.setItem(i, border(Material.BLACK_STAINED_GLASS_PANE));
        player.openInventory(inv);

        List<CaseRewardItem> rewards = caseDef.getRewards();
        new BukkitRunnable() {
            // Steps 0 to 3 move a pair of random items inward along the middle row: left slots 9,
            // 10, 11, 12 and right slots 17, 16, 15, 14. Slot 13 stays empty until the winner
            // lands there.
            int pos = 0; // 0 - 3

            @Override
            public void run() {
                if (!player.isOnline() || !player.getOpenInventory().getTopInventory().equals(inv)) {
                    giveReward(player, winner);
                    cancel();
                    return;
                }

                // Each approach frame first blacks out the whole grid, so only the current pair is
                // visible and the previous pair is wiped.
                if (pos < 4) {
                    for (int i = 0; i < 27; i++) inv.setItem(i, border(Material.BLACK_STAINED_GLASS_PANE));

                    // Left and right slots of the middle row move towards each other
                    int leftSlot = 9 + pos; 
                    int rightSlot = 17 - pos;
                    
                    CaseRewardItem leftRew = rewards.get((int) (Math.random() * rewards.size()));
                    CaseRewardItem rightRew = rewards.get((int) (Math.random() * rewards.size()));
                    
                    inv.setItem(leftSlot, leftRew.getItem());
                    inv.setItem(rightSlot, rightRew.getItem());
                    
                    player.playSound(player.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 0.2f, 1.0f + (pos * 0.2f));
                    pos++;
                } else {
                    ItemStack orange = border(Material.ORANGE_STAINED_GLASS_PANE);
                    for (int i = 0; i < 27; i++) inv.setItem(i, orange);
                    inv.setItem(13, winner.getItem());
                    player.playSound(player.getLocation(), Sound.ENTITY_LIGHTNING_BOLT_IMPACT, 0.2f, 1.2f);
                    finishReward(player, plugin, inv, winner);
                    cancel();
                }
            }
        }.runTaskTimer(plugin, 3L, 4L);
    }

    // ----- 14. CHAOS_MATRIX (Matrix Green Rain) -----
    private static void runChaosMatrixAnimation(Player player, ZenveTix plugin, CaseDefinition caseDef, CaseRewardItem winner) {
        CaseGuiHolder holder = new CaseGuiHolder("ANIMATING", caseDef.getId(), 1);
        Inventory inv = Bukkit.createInventory(holder, 27, ChatColor.GREEN + "👾 Matrix Digital Glitch 👾");
        holder.setInventory(inv);
        // The view opens empty. The first frame, 2 ticks later, is the first time any slot is
        // painted.
        player.openInventory(inv);

        new BukkitRunnable() {
            int frames = 0;

            @Override
            public void run() {
                if (!player.isOnline() || !player.getOpenInventory().getTopInventory().equals(inv)) {
                    giveReward(player, winner);
                    cancel();
                    return;
                }

                if (frames < 12) {
                    for (int i = 0; i < 27; i++) {
                        // Every slot picks lime or green independently each frame, with pitch
                        // randomised between 1.0 and 2.0, for 12 frames.
                        Material mat = Math.random() < 0.5 ? Material.LIME_STAINED_GLASS_PANE : Material.GREEN_STAINED_GLASS_PANE;
                        inv.setItem(i, border(mat));
                    }
                    player.playSound(player.getLocation(), Sound.BLOCK_LEVER_CLICK, 0.2f, (float) (1.0 + Math.random()));
                    frames++;
                } else {
                    ItemStack emerald = border(Material.EMERALD_BLOCK);
                    for (int i = 0; i < 27; i++) inv.setItem(i, emerald);
                    inv.setItem(13, winner.getItem());
                    finishReward(player, plugin, inv, winner);
                    cancel();
                }
            }
        }.runTaskTimer(plugin, 2L, 2L);
    }

    // ----- 15. HOLY_ASCENSION (Beams of heaven revealing block) -----
    private static void runHolyAscensionAnimation(Player player, ZenveTix plugin, CaseDefinition caseDef, CaseRewardItem winner) {
        CaseGuiHolder holder = new CaseGuiHolder("ANIMATING", caseDef.getId(), 1);
        Inventory inv = Bukkit.createInventory(holder, 27, ChatColor.AQUA + "🕊 Heavenly Holy Ascension 🕊");
        holder.setInventory(inv);

        for (int i = 0; i < 27; i++) inv.setItem(i, border(Material.WHITE_STAINED_GLASS_PANE));
        player.openInventory(inv);

        new BukkitRunnable() {
            int phase = 0;

            @Override
            public void run() {
                if (!player.isOnline() || !player.getOpenInventory().getTopInventory().equals(inv)) {
                    giveReward(player, winner);
                    cancel();
                    return;
                }

                // Unlike most styles, the winner is visible from the first frame: it appears in
                // bottom slot 22, moves up to the centre, and then the grid turns gold.
                if (phase == 0) {
                    inv.setItem(22, winner.getItem());
                    player.playSound(player.getLocation(), Sound.BLOCK_AMETHYST_BLOCK_CHIME, 0.2f, 0.8f);
                    phase++;
                } else if (phase == 1) {
                    inv.setItem(22, border(Material.LIGHT_BLUE_STAINED_GLASS_PANE));
                    inv.setItem(13, winner.getItem());
                    player.playSound(player.getLocation(), Sound.BLOCK_AMETHYST_BLOCK_CHIME, 0.2f, 1.2f);
                    phase++;
                } else {
                    ItemStack gold = border(Material.YELLOW_STAINED_GLASS_PANE);
                    for (int i = 0; i < 27; i++) inv.setItem(i, gold);
                    inv.setItem(13, winner.getItem());
                    player.playSound(player.getLocation(), Sound.BLOCK_BEACON_ACTIVATE, 0.2f, 1.4f);
                    finishReward(player, plugin, inv, winner);
                    cancel();
                }
            }
        }.runTaskTimer(plugin, 5L, 7L);
    }

    /**
     * Called exactly once per completed animation, and the callers cancel their timers right
     * after. It marks the holder "COMPLETE", announces the result, delivers the item, and
     * schedules the close.
     */
    private static void finishReward(Player player, ZenveTix plugin, Inventory inv, CaseRewardItem winner) {
        // The holder type changes only if this inventory really belongs to a CaseGuiHolder; for
        // any other holder the cast would throw.
        if (inv != null && inv.getHolder() instanceof CaseGuiHolder) {
            ((CaseGuiHolder) inv.getHolder()).setGuiType("COMPLETE");
        }
        player.playSound(player.getLocation(), Sound.UI_TOAST_CHALLENGE_COMPLETE, 0.2f, 1.0f);
        // The subtitle uses the custom display name with & colour codes translated. If that name
        // is empty, it uses the item's material enum name, such as DIAMOND. Timings are 10 ticks
        // fade-in, 50 ticks stay and 20 ticks fade-out.
        player.sendTitle(ChatColor.GOLD + "🎉 REWARD UNLOCKED! 🎉", ChatColor.YELLOW + (winner.getCustomDisplayName().isEmpty() ? winner.getItem().getType().name() : ChatColor.translateAlternateColorCodes('&', winner.getCustomDisplayName())), 10, 50, 20);
        
        player.sendMessage("");
        player.sendMessage(ChatColor.GREEN + "========================================");
        player.sendMessage(ChatColor.GOLD + "🎁 UNBOXING COMPLETE!");
        // The amount comes from the item's stack size, so a 3-diamond reward without a custom name
        // reads "3x DIAMOND".
        player.sendMessage(ChatColor.YELLOW + "You won: " + ChatColor.WHITE + winner.getItem().getAmount() + "x " + (winner.getCustomDisplayName().isEmpty() ? winner.getItem().getType().name() : ChatColor.translateAlternateColorCodes('&', winner.getCustomDisplayName())));
        player.sendMessage(ChatColor.GRAY + "Drop Chance: " + winner.getChancePercent() + "%");
        player.sendMessage(ChatColor.GREEN + "========================================");
        player.sendMessage("");

        // Delivery happens now, before the close, so the item is granted even if the close never
        // runs.
        giveReward(player, winner);

        // Close inventory cleanly after 2.5 seconds
        new BukkitRunnable() {
            @Override
            public void run() {
                // The close runs 50 ticks later, and only if this exact view is still on top. A
                // player who has already moved to another inventory is not forced out of it.
                if (player.isOnline() && player.getOpenInventory() != null && player.getOpenInventory().getTopInventory().equals(inv)) {
                    player.closeInventory();
                }
            }
        }.runTaskLater(plugin, 50L);
    }

    /**
     * Both completion and the abort branches end here. An offline player's item is queued; an
     * online player receives it directly, with any overflow dropped at their feet.
     */
    private static void giveReward(Player player, CaseRewardItem winner) {
        if (player == null) return;
        if (!player.isOnline()) {
            // Keep it until the player joins again (CaseListener.onPlayerJoin)
            CaseManager manager = ZenveTix.getInstance().getCaseManager();
            // Pending rewards are a per-player list keyed by UUID, created on first use. Several
            // rewards queued while offline accumulate instead of replacing each other. The save
            // right after writes the queue out immediately.
            manager.getPendingRewards().computeIfAbsent(player.getUniqueId(), id -> new ArrayList<>()).add(winner.getItem());
            manager.save();
            return;
        }
        
        // Give directly to player inventory
        Map<Integer, ItemStack> overflow = player.getInventory().addItem(winner.getItem());
        for (ItemStack leftover : overflow.values()) {
            player.getWorld().dropItemNaturally(player.getLocation(), leftover);
        }
    }
}
