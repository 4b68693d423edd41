// Part of the stand-in for the Minecraft server (see README): the base of all events.
package org.bukkit.event;

public abstract class Event {
    public String getEventName() {
        return getClass().getSimpleName();
    }
}
