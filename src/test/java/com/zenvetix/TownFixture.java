package com.zenvetix;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.configuration.file.YamlConfiguration;

/** A founded town for the town tests: alice (op) is mayor of Rivertown at chunk 0,0; bob and carol are online. */
abstract class TownFixture extends PluginTest {

    String found() {
        // alice is given 500 before /t new so she has money when founding; the joined output of
        // every step is returned.
        return run("join alice op", "join bob", "join carol", "alice /tgive alice 500", "alice /t new Rivertown");
    }

    String enter(String player) {
        return run("alice /t invite " + player, player + " /t accept");
    }

    Town town() {
        return plugin.getTownManager().getTown("Rivertown");
    }

    /** The town's section of data.yml as saved. */
    YamlConfiguration saved() {
        YamlConfiguration yaml = YamlConfiguration.loadConfiguration(data("data.yml"));
        // A missing town section gives null rather than an empty config, so a deleted town can be
        // checked with assertNull(saved()).
        return yaml.getConfigurationSection("towns.Rivertown") != null ? yaml : null;
    }

    /** The mayor's vote on a policy: Command Center panel, policy slot, then YES or NO (she is the only voter). */
    String vote(int panel, int policy, boolean yes) {
        return run("alice /t settings", "alice click " + panel, "alice click " + policy, "alice /t settings",
                "alice click 18", "alice click " + (yes ? 11 : 15));
    }

    /** The slot of the last printed menu item with this name. */
    static int slotOf(String out, String name) {
        Matcher m = Pattern.compile("slot (\\d+): \\S+ x\\d+ '" + Pattern.quote(name) + "'").matcher(out);
        int slot = -1;
        // Every match overwrites the last, so with several menus in one output the latest one
        // wins; -1 if the name never appears.
        while (m.find()) {
            slot = Integer.parseInt(m.group(1));
        }
        return slot;
    }
}
