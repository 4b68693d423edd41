/*
 * Lists the four raid factions. Each has a display name, a subtitle, a pool of ordinary mob types,
 * a boss entity type and a difficulty multiplier. getRandomFaction picks one uniformly at random.
 * BossSkillType and RaidBoss switch on these constants to choose skill pools and ambient
 * particles.
 */
package com.zenvetix.raid;

import java.util.Arrays;
import java.util.List;

import org.bukkit.entity.EntityType;

public enum RaidFaction {
    PILLAGER("Pillager Clan", "Brotherhood Banner", Arrays.asList(EntityType.PILLAGER, EntityType.VINDICATOR, EntityType.EVOKER, EntityType.WITCH), EntityType.RAVAGER, 1.0),
    SPIDER("Dark Web Colony", "Poisonous Spider Swarm", Arrays.asList(EntityType.SPIDER, EntityType.CAVE_SPIDER), EntityType.GIANT, 0.85),
    UNDEAD("Cursed Undead Gang", "Dark Cemetery Guards", Arrays.asList(EntityType.ZOMBIE, EntityType.SKELETON, EntityType.STRAY, EntityType.HUSK), EntityType.WITHER_SKELETON, 1.15),
    PIGLIN("Nether Legion", "Crimson Hell Warriors", Arrays.asList(EntityType.PIGLIN, EntityType.ZOMBIFIED_PIGLIN, EntityType.BLAZE), EntityType.PIGLIN_BRUTE, 1.3);

    private final String displayName;
    private final String subtitle;
    private final List<EntityType> mobTypes;
    private final EntityType bossType;
    /**
     * The multipliers are not in declaration order: SPIDER 0.85, PILLAGER 1.0, UNDEAD 1.15, PIGLIN
     * 1.3.
     */
    private final double difficultyMultiplier;

    RaidFaction(String displayName, String subtitle, List<EntityType> mobTypes, EntityType bossType, double difficultyMultiplier) {
        this.displayName = displayName;
        this.subtitle = subtitle;
        this.mobTypes = mobTypes;
        this.bossType = bossType;
        this.difficultyMultiplier = difficultyMultiplier;
    }

    public String getDisplayName() { return displayName; }
    public String getSubtitle() { return subtitle; }
    public List<EntityType> getMobTypes() { return mobTypes; }
    public EntityType getBossType() { return bossType; }
    public double getDifficultyMultiplier() { return difficultyMultiplier; }

    public static RaidFaction getRandomFaction() {
        RaidFaction[] values = RaidFaction.values();
        // Math.random times 4, truncated, gives an index from 0 to 3. For example, 0.6 times 4 is
        // 2.4, which truncates to 2 and selects UNDEAD.
        return values[(int) (Math.random() * values.length)];
    }
}
