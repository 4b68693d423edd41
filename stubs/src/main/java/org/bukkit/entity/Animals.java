// Part of the stand-in for the Minecraft server (see README): a farm animal (age: negative = baby; love mode ticks).
package org.bukkit.entity;

import org.bukkit.Location;

public class Animals extends LivingEntity {
    private int age;
    private int loveModeTicks;

    public Animals(EntityType type, Location location) {
        super(type, location);
    }

    public void setAge(int age) {
        this.age = age;
    }

    public boolean isAdult() {
        return age >= 0;
    }

    /** An adult that is not waiting out a breeding cooldown (age 0). */
    public boolean canBreed() {
        return age == 0;
    }

    public void setLoveModeTicks(int ticks) {
        this.loveModeTicks = ticks;
    }
}
