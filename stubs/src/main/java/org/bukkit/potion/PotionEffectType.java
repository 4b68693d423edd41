// Part of the stand-in for the Minecraft server (see README): the potion effect kinds the plug-in gives (1.20 names).
package org.bukkit.potion;

public final class PotionEffectType {
    public static final PotionEffectType SPEED = new PotionEffectType();
    public static final PotionEffectType SLOW = new PotionEffectType();
    public static final PotionEffectType FAST_DIGGING = new PotionEffectType();
    public static final PotionEffectType INCREASE_DAMAGE = new PotionEffectType();
    public static final PotionEffectType REGENERATION = new PotionEffectType();
    public static final PotionEffectType POISON = new PotionEffectType();
    public static final PotionEffectType WITHER = new PotionEffectType();
    public static final PotionEffectType BLINDNESS = new PotionEffectType();
    public static final PotionEffectType DARKNESS = new PotionEffectType();

    private PotionEffectType() {
    }
}
