package com.zenvetix;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.UUID;
import java.util.regex.Pattern;

import org.bukkit.Material;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import com.zenvetix.calendar.CalendarTimeSlotType;

import standin.Host;

/** Starts the stand-in server with the plug-in as built (plugin.yml from target/classes) and drives it by console lines. */
abstract class PluginTest {

    @TempDir
    Path root;

    Host host;
    ZenveTix plugin;

    @BeforeEach
    void startServer() throws IOException {
        // The plug-in and its plugin.yml load from target/classes, so the project must be built
        // first. The listener ignores each printed line because tests read output from run.
        host = new Host(root.toFile(), new File("target/classes"), line -> { });
        plugin = (ZenveTix) host.getPlugin();
    }

    @AfterEach
    void stopServer() {
        // Some tests stop the host themselves to read saved files, so it is stopped here only if
        // still running.
        if (!host.isStopped()) host.stop();
    }

    /** Runs each console line and returns all they printed. */
    String run(String... lines) {
        StringBuilder out = new StringBuilder();
        for (String line : lines) {
            // The newline keeps the output of consecutive lines apart.
            out.append(host.run(line)).append('\n');
        }
        return out.toString();
    }

    File data(String name) {
        return new File(plugin.getDataFolder(), name);
    }

    UUID id(String name) {
        return plugin.getServer().getOfflinePlayer(name).getUniqueId();
    }

    double balance(String name) {
        return plugin.getEconomyManager().getBalance(id(name));
    }

    Material at(int x, int y, int z) {
        return plugin.getServer().getWorlds().get(0).getBlockAt(x, y, z).getType();
    }

    /** How often the text occurs in the output. */
    static int count(String out, String part) {
        // Pattern.quote makes brackets literal, and limit -1 keeps trailing empty parts, so a
        // match at the very end still counts. For example, "a[x]b[x]" split on "[x]" gives 3
        // parts, a count of 2.
        return out.split(Pattern.quote(part), -1).length - 1;
    }

    /** Every hour, so that the clock passing an hour mid-test changes nothing. */
    void setEveryHour(CalendarTimeSlotType type) {
        for (int hour = 0; hour < 24; hour++) plugin.getCalendarManager().setSlotForHour(hour, type);
    }

    /** Stops the server and starts it again on the same folder, as a restart does. */
    void restart() throws IOException {
        // The same temp folder is reused, so saved files survive. host and plugin are replaced, so
        // references taken earlier point at the stopped instance.
        host.stop();
        startServer();
    }
}
