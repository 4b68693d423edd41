// Part of the stand-in for the Minecraft server (see README): the particles the plug-in shows, and dust options.
package org.bukkit;

public enum Particle {
    BLOCK_CRACK, CAMPFIRE_COSY_SMOKE, CAMPFIRE_SIGNAL_SMOKE, CHERRY_LEAVES, CLOUD, CRIT, DAMAGE_INDICATOR,
    DRAGON_BREATH, ELECTRIC_SPARK, ENCHANTMENT_TABLE, END_ROD, EXPLOSION_HUGE, EXPLOSION_LARGE, FIREWORKS_SPARK,
    FLAME, FLASH, HEART, LAVA, NAUTILUS, PORTAL, REDSTONE, SCULK_SOUL, SLIME, SMOKE_LARGE, SMOKE_NORMAL, SNOWFLAKE,
    SNOW_SHOVEL, SONIC_BOOM, SOUL, SOUL_FIRE_FLAME, SPELL_WITCH, SQUID_INK, SWEEP_ATTACK, TOTEM, VILLAGER_ANGRY,
    VILLAGER_HAPPY, WATER_BUBBLE, WATER_SPLASH;

    public static class DustOptions {
        private final Color color;
        private final float size;

        public DustOptions(Color color, float size) {
            this.color = color;
            this.size = size;
        }
    }
}
