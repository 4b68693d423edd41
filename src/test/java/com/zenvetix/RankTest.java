/*
 * Covers player ranks and kits. A rank-up is granted only once the player's statistics meet its
 * requirements, and then pays a cash reward. Admins set any level from 1 to 15, and the rank name
 * leads chat. Kits are claimed from a menu, are limited by rank and cooldown, and get their items
 * from an admin's inventory. saved() reloads rank_data.yml on every call, so each check sees what
 * the plug-in last wrote, including across restart().
 */
package com.zenvetix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;

import org.bukkit.Material;
import org.bukkit.Statistic;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.junit.jupiter.api.Test;

class RankTest extends PluginTest {

    private YamlConfiguration saved() {
        return YamlConfiguration.loadConfiguration(data("rank_data.yml"));
    }

    @Test
    void aRankUpNeedsItsRequirementsAndPaysItsReward() {
        run("join alice op", "join bob", "alice /tgive bob 1000", "bob /ranks");
        // Bob has none of the Peasant statistics yet, so the rank-up attempt is refused.
        assertTrue(run("bob click 49").contains("You have not completed all requirements for Peasant yet!"));

        Player bob = plugin.getServer().getPlayer("bob");
        // PLAY_ONE_MINUTE counts ticks, so 72000 is one hour of play. Blocks placed are counted by
        // the title manager rather than by a server statistic, which is why they are raised there
        // 30 times.
        bob.incrementStatistic(Statistic.PLAY_ONE_MINUTE, 72000);
        bob.incrementStatistic(Statistic.WALK_ONE_CM, 50000);
        bob.incrementStatistic(Statistic.FISH_CAUGHT, 5);
        bob.incrementStatistic(Statistic.MINE_BLOCK, Material.STONE, 50);
        bob.incrementStatistic(Statistic.MOB_KILLS, 10);
        for (int i = 0; i < 30; i++) plugin.getTitleManager().incrementBlocksPlaced(bob.getUniqueId());

        // The menu is opened again so that it is built from the new statistics.
        run("bob /ranks");
        String out = run("bob click 12");
        assertTrue(out.contains("[broadcast] ✦ bob has achieved the rank of [Peasant]!"), out);
        assertTrue(out.contains("Cash Reward: +5,000 TL"), out);
        // Balance: 1000 given plus the 5000 reward.
        assertEquals(6000.0, plugin.getEconomyManager().getBalance(bob.getUniqueId()));
        assertEquals(2, saved().getInt("player_ranks." + bob.getUniqueId()));

        // A non-op's admin command must leave the level at 2.
        assertTrue(run("bob /ranks set bob 5").contains("You do not have permission to use admin rank commands."));
        assertEquals(2, plugin.getRankManager().getPlayerRankLevel(bob.getUniqueId()));
    }

    @Test
    void adminSetsRanksWithinBoundsAndChatShowsThePrefix() {
        run("join alice op", "join bob");
        // Levels outside 1..15 are refused before the player lookup runs.
        assertTrue(run("alice /ranks set bob 16").contains("Rank level must be between 1 and 15."));
        assertTrue(run("alice /ranks set nobody 3").contains("Player not found or offline."));
        assertTrue(run("alice /ranks set bob 15").contains("Set bob's rank to Monarch (Level 15)."));
        run("bob /ranks");
        // At level 15 there is no next rank to reach.
        assertTrue(run("bob click 49").contains("You have already achieved the maximum rank!"));
        assertTrue(run("bob chat hello").contains("[Monarch] <bob> hello"));
    }

    @Test
    void aShiftClickInTheOwnInventoryBelowTheRankMenuIsCancelled() {
        run("join bob", "bob give DIRT 5", "bob /ranks");
        // Raw slot 81 is past the menu's own slots and falls in bob's inventory. The event is
        // fired directly, so the test reads isCancelled() on the same object the listener handled.
        InventoryClickEvent shift = new InventoryClickEvent(plugin.getServer().getPlayer("bob").getOpenInventory(), 81,
                ClickType.SHIFT_LEFT);
        plugin.getServer().getPluginManager().callEvent(shift);
        assertTrue(shift.isCancelled());
    }

    @Test
    void aKitIsClaimedOnceAPerCooldownAndSetFromTheAdminInventory() {
        run("join alice op", "join bob", "bob /t kits");
        assertTrue(run("bob click 11").contains("You successfully claimed the Commoner Kit!"));
        Player bob = plugin.getServer().getPlayer("bob");
        assertTrue(bob.getInventory().contains(Material.LEATHER_HELMET, 1) && bob.getInventory().contains(Material.BREAD, 16));
        // The text is matched only up to "wait 2", the start of the remaining-time figure.
        assertTrue(run("bob click 11").contains("This kit is on cooldown! Please wait 2"));
        // The first claim gave 16 bread, so having no 17th shows that the refused second claim
        // gave nothing.
        assertFalse(bob.getInventory().contains(Material.BREAD, 17));

        run("alice give DIAMOND 3");
        // set copies the kit items from alice's inventory, which now holds the three diamonds.
        assertTrue(run("alice /t kit set commoner").contains("Kit 'commoner' items have been completely synchronised"));
        assertEquals(Material.DIAMOND, saved().getList("kits.commoner.items").stream().map(o -> ((org.bukkit.inventory.ItemStack) o).getType())
                .findFirst().orElse(null));
        run("join carol", "carol /t kits", "carol click 11");
        assertTrue(plugin.getServer().getPlayer("carol").getInventory().contains(Material.DIAMOND, 3));

        // The new vip kit gets the same three diamonds. Carol can claim it right after commoner,
        // so cooldowns are kept per kit, and she ends with 3 + 3 = 6.
        run("alice /t kit create vip 1", "alice /t kit set vip");
        assertTrue(run("carol /t kits").contains("slot 37: CHEST x1 'Vip Kit' [Required Rank: Level 1 (Commoner)"));
        assertTrue(run("carol click 37").contains("You successfully claimed the Vip Kit!"));
        assertTrue(plugin.getServer().getPlayer("carol").getInventory().contains(Material.DIAMOND, 6));
    }

    @Test
    void kitsAreLockedByRankAdminOnlyAndKeptOverARestart() throws IOException {
        run("join alice op", "join bob", "bob /t kits");
        // Bob is level 1, and the kit in slot 12 needs level 2.
        assertTrue(run("bob click 12").contains("You must reach Rank Level 2 (Peasant) to claim this kit!"));
        assertTrue(run("bob /t kit set commoner").contains("You do not have permission to set kit items."));
        assertTrue(run("bob /t kit create vip").contains("You do not have permission to create kits."));

        // Bob claims before the restart, and alice replaces the kit items with a single emerald
        // stack.
        run("bob click 11", "alice give EMERALD 2", "alice /t kit set commoner");
        restart();
        run("join bob", "bob /t kits");
        String out = run("bob click 11");
        // The cooldown survives the restart, so it must have been saved.
        assertTrue(out.contains("This kit is on cooldown!"), out);
        assertTrue(run("bob view").contains("'Commoner Kit' [Required Rank: Level 1 (Commoner) | Total Items: 1 items"));
    }
}
