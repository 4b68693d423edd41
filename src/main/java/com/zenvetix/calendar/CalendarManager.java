/*
 * Holds which slot type applies to each of the 24 hours, persisted in calendar.yml under
 * schedule.hour_0 to hour_23, and announces hour changes. The constructor loads the file, or
 * writes defaults when it is missing, and starts a one-minute timer. That timer broadcasts the new
 * period whenever the clock hour changes. During war hours it also moves every war still in
 * preparation into its siege. Queries use the server's local clock hour.
 */
package com.zenvetix.calendar;

import com.zenvetix.ZenveTix;
import com.zenvetix.war.TownWar;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.ChatColor;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.scheduler.BukkitRunnable;

public class CalendarManager {

    private final ZenveTix plugin;
    private final File configFile;
    private FileConfiguration config;

    /**
     * Maps hours 0–23 to a type; any hour absent from the map reads as NORMAL_PVP.
     */
    private final Map<Integer, CalendarTimeSlotType> hourSlots = new HashMap<>();

    public CalendarManager(ZenveTix plugin) {
        this.plugin = plugin;
        this.configFile = new File(plugin.getDataFolder(), "calendar.yml");
        load();
        startScheduler();
    }

    public void load() {
        // Clearing first makes load a full reload when called again.
        hourSlots.clear();
        if (!configFile.exists()) {
            // Defaults exist only in memory until the save just below writes them.
            setupDefaults();
            save();
            return;
        }
        config = YamlConfiguration.loadConfiguration(configFile);
        
        for (int h = 0; h < 24; h++) {
            // Values are parsed as enum names via valueOf. A missing key's default "NORMAL" and
            // any unknown name both fall back to NORMAL_PVP through the catch.
            String slotName = config.getString("schedule.hour_" + h, "NORMAL");
            CalendarTimeSlotType type;
            try {
                type = CalendarTimeSlotType.valueOf(slotName);
            } catch (Exception e) {
                type = CalendarTimeSlotType.NORMAL_PVP;
            }
            hourSlots.put(h, type);
        }
    }

    public void save() {
        if (config == null) {
            config = new YamlConfiguration();
        }
        for (int h = 0; h < 24; h++) {
            CalendarTimeSlotType type = hourSlots.getOrDefault(h, CalendarTimeSlotType.NORMAL_PVP);
            config.set("schedule.hour_" + h, type.name());
        }
        try {
            config.save(configFile);
        } catch (IOException e) {
            plugin.getLogger().severe("Could not save calendar.yml: " + e.getMessage());
        }
    }

    private void setupDefaults() {
        config = new YamlConfiguration();
        for (int h = 0; h < 24; h++) {
            // The checks are ordered so each hour gets one type: 0–7 safe, 14–17 raid, 18–21 war,
            // and 8–13 and 22–23 normal.
            if (h >= 0 && h < 8) {
                // Midnight to 8 AM is safe
                hourSlots.put(h, CalendarTimeSlotType.SAFE_TIME);
            } else if (h >= 18 && h < 22) {
                // 6 PM to 10 PM is war hours
                hourSlots.put(h, CalendarTimeSlotType.WAR_HOURS);
            } else if (h >= 14 && h < 18) {
                // 2 PM to 6 PM is raid window
                hourSlots.put(h, CalendarTimeSlotType.RAID_WINDOW);
            } else {
                hourSlots.put(h, CalendarTimeSlotType.NORMAL_PVP);
            }
        }
    }

    public CalendarTimeSlotType getSlotForHour(int hour) {
        return hourSlots.getOrDefault(hour, CalendarTimeSlotType.NORMAL_PVP);
    }

    /**
     * Writes the whole file on every change.
     */
    public void setSlotForHour(int hour, CalendarTimeSlotType type) {
        hourSlots.put(hour, type);
        save();
    }

    public CalendarTimeSlotType getCurrentSlot() {
        Calendar cal = Calendar.getInstance();
        int currentHour = cal.get(Calendar.HOUR_OF_DAY);
        return getSlotForHour(currentHour);
    }

    public boolean isSafeTime() {
        return getCurrentSlot() == CalendarTimeSlotType.SAFE_TIME;
    }

    public boolean isWarHours() {
        return getCurrentSlot() == CalendarTimeSlotType.WAR_HOURS;
    }

    public boolean isRaidWindow() {
        return getCurrentSlot() == CalendarTimeSlotType.RAID_WINDOW;
    }

    private void startScheduler() {
        // Run every minute to broadcast hour changes
        new BukkitRunnable() {
            // Starts at -1 so the first run always broadcasts the current period.
            private int lastHour = -1;
            @Override
            public void run() {
                Calendar cal = Calendar.getInstance();
                int hour = cal.get(Calendar.HOUR_OF_DAY);
                if (hour != lastHour) {
                    lastHour = hour;
                    CalendarTimeSlotType type = getSlotForHour(hour);
                    plugin.getServer().broadcastMessage(ChatColor.GOLD + "[DAILY CALENDAR] " + 
                            ChatColor.YELLOW + "Time " + String.format("%02d:00", hour) + 
                            " server period is now: " + ChatColor.AQUA + type.getDisplayName());
                }
                // Checked on every run, not only on an hour change, so a war entering preparation
                // during war hours starts its siege within about a minute.
                if (isWarHours()) {
                    for (TownWar war : plugin.getWarManager().getActiveWars().values()) {
                        if (war.getStage() == TownWar.WarStage.PREPARATION) war.startSiege();
                    }
                }
            }
        }.runTaskTimer(plugin, 100L, 1200L);
    }

    /**
     * Returns the live map; changes made through it are not written until save is called.
     */
    public Map<Integer, CalendarTimeSlotType> getHourSlots() {
        return hourSlots;
    }
}
