// Part of the stand-in for the Minecraft server (see README): the potion effect kinds the plug-in gives (1.20 names).
package org.bukkit.potion;

public final class PotionEffectType {
    public static final PotionEffectType SPEED = new PotionEffectType("SPEED");
    public static final PotionEffectType SLOW = new PotionEffectType("SLOW");
    public static final PotionEffectType FAST_DIGGING = new PotionEffectType("FAST_DIGGING");
    public static final PotionEffectType INCREASE_DAMAGE = new PotionEffectType("INCREASE_DAMAGE");
    public static final PotionEffectType REGENERATION = new PotionEffectType("REGENERATION");
    public static final PotionEffectType POISON = new PotionEffectType("POISON");
    public static final PotionEffectType WITHER = new PotionEffectType("WITHER");
    public static final PotionEffectType BLINDNESS = new PotionEffectType("BLINDNESS");
    public static final PotionEffectType DARKNESS = new PotionEffectType("DARKNESS");

    private final String name;

    private PotionEffectType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
