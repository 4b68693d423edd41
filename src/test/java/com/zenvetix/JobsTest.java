/*
 * Exercises the jobs system, where block breaks, crafts, brewing and right-clicks with tools grant
 * XP, levels, abilities and perks. Results are checked through chat output, block states and the
 * job manager's per-player data. Tests set levels directly in the map that levels() returns, which
 * skips the XP grind, and then act through run commands. One test stops the host and reads
 * jobs.yml back.
 */
package com.zenvetix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

import com.zenvetix.JobManager.JobType;

class JobsTest extends PluginTest {

    /**
     * Returns the player's live level map, so a put here takes effect for the very next command.
     */
    private Map<JobType, Integer> levels(String name) {
        return plugin.getJobManager().getPlayerData(id(name)).levels;
    }

    @Test
    void minedOreGivesXpAndALevelUpAnAbilityFiresForItsItemAndTheMainMerchantsCaravanWarpsAndIsSaved() {
        run("join bob");
        levels("bob").put(JobType.FARMER, 10);
        levels("bob").put(JobType.MERCHANT, 20);
        // The message names both the required main-job level and the player's own, which are both
        // 20 here.
        assertTrue(run("bob /job caravan set").contains("requires Merchant Level 20 as your main job. (Your level: 20)"));

        // Breaking two ancient debris blocks carries bob to Miner level 2, with 50 of the next 200
        // XP. The job menu's slot 10 shows the same figures.
        String out = run("setblock ANCIENT_DEBRIS 5 63 5", "setblock ANCIENT_DEBRIS 6 63 5",
                "bob break 5 63 5", "bob break 6 63 5", "bob /job", "bob click 10");
        assertTrue(out.contains("[bob] [Jobs] ⛏ Miner level up! Level 2 / 60"), out);
        assertTrue(out.contains("Level: 2 / 60 | XP: 50 / 200 XP"), out);

        // With Farmer at 10, right-clicking a wooden hoe fires Wave of Abundance. The caravan is
        // set where bob stands, at 0,65,0. Using it after a teleport to 300,65,-40 returns him to
        // the block centre, 0.5,65,0.5.
        out = run("bob close", "bob give WOODEN_HOE", "bob right", "bob /job caravan set", "bob tp 300 65 -40",
                "bob /job caravan", "bob where");
        assertTrue(out.contains("Wave of Abundance spread!"), out);
        assertTrue(out.contains("[bob] [Caravan] Your caravan warp has been set at 0, 65, 0 (world)."), out);
        assertTrue(out.contains("[bob] [Caravan] You travelled to your caravan warp."), out);
        assertTrue(out.contains("[server] bob is at world 0.5 65.0 0.5"), out);

        // jobs.yml is read only after the host stops, so the checks cover what was written by
        // then: 50 Miner XP, MERCHANT as main job and a caravan at height 65.
        host.stop();
        YamlConfiguration saved = YamlConfiguration.loadConfiguration(data("jobs.yml"));
        String key = id("bob").toString();
        assertEquals(50, saved.getInt("players." + key + ".xp.MINER"));
        assertEquals("MERCHANT", saved.getString("players." + key + ".main"));
        assertEquals(65, saved.getLocation("caravans." + key).getBlockY());
    }

    @Test
    void eachAbilityGoesToTheJobOfTheItemInHandAndWaitsForItsCooldown() {
        run("join bob");
        for (JobType type : JobType.values()) levels("bob").put(type, 10);
        String out = run("bob give FISHING_ROD", "bob right", "bob right");
        assertTrue(out.contains("[bob] [Ability] Fisherman active ability (6 sec) activated!"), out);
        assertTrue(out.contains("[bob] [Ability] Fisherman active ability is not ready yet!"), out);
        assertTrue(run("bob hand 1", "bob give IRON_SWORD", "bob right")
                .contains("[bob] [Ability] Hunter active ability (5 sec) activated!"));
        assertTrue(run("bob hand 2", "bob give CAMPFIRE", "bob right").contains("You spread Gourmet Energy!"));
        assertTrue(run("bob hand 3", "bob give IRON_CHESTPLATE", "bob right").contains("durability has been restored!"));
        assertTrue(run("bob hand 4", "bob give BRICKS", "bob right")
                .contains("[bob] [Ability] Builder active ability (6 sec) activated!"));
        run("join carol");
        // At level 1 carol gets no ability, so no output line may be tagged with her name.
        assertFalse(run("carol give IRON_PICKAXE", "carol right").contains("[carol]"), "level 1 has no ability");
    }

    @Test
    void blacksmithCraftPerksLandOnTheCraftedItemAndNatureLoverPlantsAfterTheBreak() {
        run("join bob");
        levels("bob").put(JobType.BLACKSMITH, 30);
        boolean quality = false;
        boolean hammer = false;
        // The perks fire at random, so up to 100 crafts are tried until both have shown. Clearing
        // the inventory first puts each new chestplate in slot 0, where the hammer's Protection
        // level 2 is checked.
        for (int i = 0; i < 100 && !(quality && hammer); i++) {
            plugin.getServer().getPlayer("bob").getInventory().clear();
            String out = run("bob craft DIAMOND_CHESTPLATE");
            if (out.contains("in excellent quality")) {
                quality = true;
                assertTrue(out.contains("Quality: Excellent (+20% Durability)"), out);
            }
            if (out.contains("extra protection to the armor")) {
                hammer = true;
                assertTrue(plugin.getServer().getPlayer("bob").getInventory().getItem(0).getItemMeta()
                        .getEnchants().get(org.bukkit.enchantments.Enchantment.PROTECTION_ENVIRONMENTAL) == 2, out);
            }
        }
        assertTrue(quality && hammer, "perks never fired");

        levels("bob").put(JobType.LUMBERJACK, 20);
        plugin.getServer().getPlayer("bob").getInventory().clear();
        // At Lumberjack 20, with a sapling in the inventory, a sapling stands where the log was
        // broken one tick after the break.
        run("setblock OAK_LOG 3 65 3", "bob give IRON_AXE", "bob give OAK_SAPLING", "bob break 3 65 3", "tick");
        assertEquals(org.bukkit.Material.OAK_SAPLING, at(3, 65, 3), "Nature Lover plants the sapling after the break");
    }

    @Test
    void farmerXpCountsRipeCropsAndBerryBushesAndChefAndAlchemistXpOnlyTheStandsOwnSlots() {
        // The wheat is placed at age 0 and never grown, while the beetroots are grown three times
        // to their last age, 3. The 16 Farmer XP therefore comes from the berry bush and the ripe
        // beetroots.
        run("join bob", "setblock FARMLAND 3 64 3", "setblock WHEAT 3 65 3", "bob break 3 65 3",
                "setblock SWEET_BERRY_BUSH 4 65 3", "bob break 4 65 3", "setblock BEETROOTS 3 65 3", "grow 3 65 3",
                "grow 3 65 3", "grow 3 65 3",
                "bob break 3 65 3");
        assertEquals(16, plugin.getJobManager().getPlayerData(id("bob")).xp.get(JobType.FARMER));

        // hotbar slots 0-2 (raw slots 30-32 under the furnace, 32-34 under the stand) hold a potion, dirt and bread
        run("setblock FURNACE 6 65 6", "setblock BREWING_STAND 7 65 6", "bob give POTION", "bob give DIRT", "bob give BREAD",
                "bob right 6 65 6", "bob click 32", "bob close", "bob right 7 65 6", "bob click 32 shift_left", "brew 7 65 6",
                "bob click 0");
        // Clicking the bread in the furnace view earns no Chef XP, while the potion brewed in the
        // stand and taken out earns 15 Alchemist XP.
        assertEquals(0, plugin.getJobManager().getPlayerData(id("bob")).xp.get(JobType.CHEF));
        assertEquals(15, plugin.getJobManager().getPlayerData(id("bob")).xp.get(JobType.ALCHEMIST));
        run("bob click 32 shift_left", "bob click 0");
        assertEquals(15, plugin.getJobManager().getPlayerData(id("bob")).xp.get(JobType.ALCHEMIST), "the potion put back was not brewed");
    }

    /**
     * Reads a crop's growth age in the first world; the cast throws if the block has no age.
     */
    private int age(int x, int y, int z) {
        return ((org.bukkit.block.data.Ageable) plugin.getServer().getWorlds().get(0).getBlockAt(x, y, z).getBlockData()).getAge();
    }

    @Test
    void theHoeAbilityLeavesAnotherTownsCropsAndPlainIronCraftsGiveNoBlacksmithXp() {
        // alice founds Rivertown where she joined. Its claim holds the wheat at 3,65,3 but not the
        // wheat at 40,65,40, which lies in chunk 2,2.
        run("join alice op", "join bob", "join carol", "alice /tgive alice 500", "alice /t new Rivertown");
        levels("bob").put(JobType.FARMER, 10);
        levels("carol").put(JobType.FARMER, 10);
        run("setblock FARMLAND 3 64 3", "setblock WHEAT 3 65 3", "setblock FARMLAND 40 64 40", "setblock WHEAT 40 65 40",
                "bob give WOODEN_HOE", "bob right 3 65 3", "carol give WOODEN_HOE", "carol right 40 65 40");
        // bob's hoe ability leaves Rivertown's wheat at age 0, while carol's hoe grows the wild
        // wheat to age 1.
        assertEquals(0, age(3, 65, 3), "Rivertown's wheat");
        assertEquals(1, age(40, 65, 40), "wild wheat");

        // The block and the nine ingots only repack iron, so all 20 Blacksmith XP must come from
        // the pickaxe.
        run("bob craft IRON_BLOCK", "bob craft IRON_INGOT 9", "bob craft IRON_PICKAXE");
        assertEquals(20, plugin.getJobManager().getPlayerData(id("bob")).xp.get(JobType.BLACKSMITH));
    }

    @Test
    void aPickaxeFellsNoTreeAndTheLevel50DrillDigsDeeperIntoTheWall() {
        run("join bob");
        levels("bob").put(JobType.LUMBERJACK, 20);
        // Both trees are two logs tall. Only the break made with the axe should clear the upper
        // log.
        run("setblock OAK_LOG 3 65 3", "setblock OAK_LOG 3 66 3", "setblock OAK_LOG 5 65 5", "setblock OAK_LOG 5 66 5",
                "bob give IRON_PICKAXE", "bob break 3 65 3", "bob hand 1", "bob give IRON_AXE", "bob break 5 65 5");
        assertEquals(org.bukkit.Material.OAK_LOG, at(3, 66, 3), "the pickaxe fells no tree");
        assertEquals(org.bukkit.Material.AIR, at(5, 66, 5), "the axe fells it");

        // bob faces south (+z) from a hole in the stone; the drill's second layer lies behind the block he breaks
        levels("bob").put(JobType.MINER, 50);
        // Miner is set to 50 and the right-click readies the drill. Breaking 0,61,1 must also
        // clear 0,61,2, while 1,61,0 beside the hole stays stone.
        run("bob hand 0", "bob tp 0.5 61 0.5 world 0", "setblock AIR 0 61 0", "setblock AIR 0 62 0", "bob right",
                "bob break 0 61 1");
        assertEquals(org.bukkit.Material.AIR, at(0, 61, 2));
        assertEquals(org.bukkit.Material.STONE, at(1, 61, 0));
    }
}
