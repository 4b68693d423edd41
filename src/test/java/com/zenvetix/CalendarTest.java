/*
 * Calendar tests click the hour editor and check each new icon and the value saved in
 * calendar.yml. They also check that safe hours stop player damage, that only admins can edit, and
 * that a war-hours schedule survives a restart and is announced on a tick.
 */
package com.zenvetix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.List;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

import com.zenvetix.calendar.CalendarTimeSlotType;

class CalendarTest extends PluginTest {

    /**
     * The two lists run in parallel: WOOL.get(i) is the icon for CYCLE.get(i).
     */
    private static final List<String> CYCLE = List.of("SAFE_TIME", "RAID_WINDOW", "WAR_HOURS", "NORMAL_PVP");
    private static final List<String> WOOL = List.of("GREEN_WOOL", "ORANGE_WOOL", "RED_WOOL", "LIGHT_BLUE_WOOL");

    @Test
    void anHourTypeCyclesAndIsSavedAndSafeHoursStopPvp() {
        run("join alice op", "join bob", "alice /t calendar");
        // Slot 10 edits hour 0, which starts at SAFE_TIME. Click i moves it to index i % 4, so the
        // fourth click wraps back to green wool and SAFE_TIME.
        for (int i = 1; i <= 4; i++) {
            String out = run("alice click 10");
            assertTrue(out.contains("slot 10: " + WOOL.get(i % 4) + " x1"), out);
            String saved = YamlConfiguration.loadConfiguration(data("calendar.yml")).getString("schedule.hour_0");
            assertEquals(CYCLE.get(i % 4), saved);
        }

        setEveryHour(CalendarTimeSlotType.SAFE_TIME);
        String out = run("bob attack alice");
        assertTrue(out.contains("[bob]") && out.contains("Safe Time"), out);
        assertFalse(out.contains("bob hit"), out);
        // Full health of 20.0 shows bob's attack did no damage.
        assertEquals(20.0, plugin.getServer().getPlayer("alice").getHealth());
    }

    @Test
    void onlyAdminsEditTheCalendarAndTheScheduleSurvivesARestart() throws IOException {
        assertTrue(run("join bob", "bob /t calendar").contains("You do not have permission to manage the calendar!"));

        run("join alice op");
        setEveryHour(CalendarTimeSlotType.NORMAL_PVP);
        assertTrue(run("bob attack alice").contains("bob hit"));
        setEveryHour(CalendarTimeSlotType.WAR_HOURS);

        restart();
        assertTrue(plugin.getCalendarManager().isWarHours());
        // Running 100 ticks must announce war hours as the current period.
        assertTrue(run("tick 100").contains("server period is now: War Hours"));
    }
}
