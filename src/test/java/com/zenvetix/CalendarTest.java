package com.zenvetix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.Calendar;
import java.util.List;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

class CalendarTest extends PluginTest {

    private static final List<String> CYCLE = List.of("SAFE_TIME", "RAID_WINDOW", "WAR_HOURS", "NORMAL_PVP");
    private static final int[] SLOTS = {10, 11, 12, 13, 14, 15, 16, 19, 20, 21, 22, 23, 24, 25, 28, 29, 30, 31, 32, 33, 34, 37, 38, 39};

    private final int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);

    private String savedType() {
        return YamlConfiguration.loadConfiguration(data("calendar.yml")).getString("schedule.hour_" + hour);
    }

    /** Clicks the current hour in the admin grid until it is saved as the given type. */
    private void cycleCurrentHourTo(String type) {
        for (int i = 0; i < 4 && !type.equals(savedType()); i++) {
            String before = savedType();
            run("alice click " + SLOTS[hour]);
            assertEquals(CYCLE.get((CYCLE.indexOf(before) + 1) % 4), savedType());
        }
    }

    @Test
    void anHourTypeCyclesAndIsSavedAndSafeHoursStopPvp() {
        run("join alice op", "join bob", "alice /t calendar");
        cycleCurrentHourTo("SAFE_TIME");
        assertTrue(run("alice view").contains("Status: Safe Time"));

        String out = run("bob attack alice");
        assertTrue(out.contains("[bob]") && out.contains("Safe Time"), out);
        assertFalse(out.contains("bob hit"), out);
        assertEquals(20.0, plugin.getServer().getPlayer("alice").getHealth());
    }

    @Test
    void onlyAdminsEditTheCalendarAndTheScheduleSurvivesARestart() throws IOException {
        assertTrue(run("join bob", "bob /t calendar").contains("You do not have permission to manage the calendar!"));

        run("join alice op", "alice /t calendar");
        cycleCurrentHourTo("NORMAL_PVP");
        assertTrue(run("bob attack alice").contains("bob hit"));
        cycleCurrentHourTo("WAR_HOURS");

        restart();
        assertTrue(plugin.getCalendarManager().isWarHours());
        assertTrue(run("tick 100").contains("server period is now: War Hours"));
    }
}
