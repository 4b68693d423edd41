/*
 * Tests title missions. A finished mission is claimed from the titles menu and pays its reward
 * once, and its title then leads chat. Clicking a claimed title again switches it off or on
 * without paying again, unfinished missions are refused, and progress comes from play. Active
 * titles, counters and claimed missions are all saved to title_data.yml.
 */
package com.zenvetix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

class TitlesTest extends PluginTest {

    @Test
    void completedMissionIsClaimedWithItsRewardAndItsTitleLeadsChat() {
        // 175000 TL completes Treasurer, and the final balance of 175100 shows a reward of 100.
        String out = run("join alice op", "alice /tgive alice 175000", "alice /t titles", "alice click 40",
                "alice chat hello", "alice /tbal");
        assertTrue(out.contains("slot 40: GOLD_BLOCK x1 'Treasurer' [[COMPLETED]"), out);
        assertTrue(out.contains("[alice] Treasurer mission rewards claimed:"), out);
        assertTrue(out.contains("[alice] + Title: [RICH]"), out);
        assertTrue(out.contains("slot 40: ENCHANTED_BOOK x1 'Treasurer' [[ACTIVE TITLE]"), out);
        assertTrue(out.contains("[RICH] <alice> hello"), out);
        assertTrue(out.contains("[alice] Your Balance: 175100.00 TL"), out);
    }

    @Test
    void claimedTitleTogglesWithoutPayingAgainUnfinishedOnesRefuseAndProgressComesFromPlay() {
        run("join bob", "bob give STONE 3", "bob place 1 65 1", "bob place 2 65 1");
        plugin.getJobManager().getPlayerData(id("bob")).levels
                .put(JobManager.JobType.MINER, 8);
        // Slot 41 is clicked three times: first it claims and pays, then it switches the title
        // off, then it switches it back on. The single 100 TL balance shows that only the first
        // click paid.
        String out = run("bob /t titles", "bob click 43", "bob click 41", "bob click 41", "bob chat hi", "bob click 41",
                "bob /tbal", "bob click 11");
        assertTrue(out.contains("'Architect' [[LOCKED] | ────────────────── | Requirement: | • Blocks placed: 10000 | • Current: 2 / 10000"), out);
        assertTrue(out.contains("[bob] You haven't completed this mission yet!"), out);
        assertTrue(out.contains("[bob] Job Caravan mission rewards claimed:"), out);
        assertTrue(out.contains("[bob] Title deactivated."), out);
        assertTrue(out.contains("<bob> hi") && !out.contains("[EXPERT] <bob> hi"), out);
        assertTrue(out.contains("[bob] Your new active title is: [EXPERT]"), out);
        assertTrue(out.contains("[bob] Your Balance: 100.00 TL"), out);
        assertTrue(out.contains("== ✦ Title Tier: Adventurer (T2) ✦ ==") && out.contains("Highest job level reached: 16"), out);

        host.stop();
        YamlConfiguration saved = YamlConfiguration.loadConfiguration(data("title_data.yml"));
        String key = id("bob").toString();
        // stripColor removes the chat colour codes stored with the title.
        assertEquals("[EXPERT]", org.bukkit.ChatColor.stripColor(saved.getString("active_titles." + key)));
        assertEquals(2, saved.getInt("custom_stats." + key + ".placed_blocks"));
        assertTrue(saved.getStringList("claimed_missions." + key).contains("T1_M19"));
    }
}
