/*
 * Starts the plug-in, checks that each main command answers without an unknown-command or error
 * line, then stops the server and checks that each data file exists and that balances.yml holds
 * bob's UUID.
 */
package com.zenvetix;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

class StartStopTest extends PluginTest {

    @Test
    void enableAnswersEveryCommandAndDisableWritesTheDataFiles() {
        // bob gets 75 TL so that balances.yml has an entry for him to find after the stop.
        String out = run("join alice op", "join bob", "alice /tgive bob 75", "bob /tbal", "alice /t help", "bob /ranks",
                "bob /ah", "bob /order", "bob /job", "bob /tplot", "bob /tmarket", "bob /ttop");
        assertTrue(out.contains("[bob] Your Balance: 75.00 TL"), out);
        assertTrue(out.contains("ZenveTix Help Menu"), out);
        assertTrue(out.contains("[bob] == "), out);
        assertTrue(!out.contains("Unknown command") && !out.contains("error"), out);

        host.stop();
        for (String file : new String[]{"config.yml", "balances.yml", "data.yml", "shops.yml", "auctions.yml", "orders.yml",
                "jobs.yml", "title_data.yml", "town_missions.yml", "plots.yml", "rank_data.yml", "case_data.yml", "town_skills.yml"}) {
            assertTrue(data(file).isFile(), file + " not written");
        }
        String bob = id("bob").toString();
        assertTrue(YamlConfiguration.loadConfiguration(data("balances.yml")).saveToString().contains(bob));
    }
}
