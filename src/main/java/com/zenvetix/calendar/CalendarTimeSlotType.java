/*
 * Lists the four calendar period types, each with a display name shown in the GUI and broadcasts,
 * and a short code.
 */
package com.zenvetix.calendar;

public enum CalendarTimeSlotType {
    SAFE_TIME("Safe Time (PvP & Attacks Disabled)", "SAFE"),
    RAID_WINDOW("Raid Window (PvE Mob Raids)", "RAID"),
    WAR_HOURS("War Hours (Town Sieges)", "WAR"),
    NORMAL_PVP("Normal PvP Time", "NORMAL");

    private final String displayName;
    /**
     * calendar.yml stores and parses name(), not this code.
     */
    private final String code;

    CalendarTimeSlotType(String displayName, String code) {
        this.displayName = displayName;
        this.code = code;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getCode() {
        return code;
    }
}
