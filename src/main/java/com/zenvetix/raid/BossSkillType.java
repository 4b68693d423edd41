/*
 * Defines the fixed catalogue of boss abilities. Each constant carries a display name, a mana
 * cost, a charge length, a particle shown while charging and a particle shown at cast time.
 * getSkillsForFaction groups the constants into one pool per RaidFaction. RaidBoss draws a skill
 * from that pool, pays its mana cost, counts charge ticks up to getChargeSeconds and then plays
 * the cast particle.
 */
package com.zenvetix.raid;

import java.util.Arrays;
import java.util.List;

import org.bukkit.Particle;

public enum BossSkillType {
    // Pillagers Clan (3 Adet)
    KEMIK_KIRAN("Crushing Horn Attack", 30, 5, Particle.CRIT, Particle.EXPLOSION_LARGE),
    SAVURMA_KÜKREMESI("Fierce Roar", 35, 5, Particle.VILLAGER_ANGRY, Particle.SONIC_BOOM),
    ZEHIRLI_TUZAK("Pillager Poison", 25, 5, Particle.SLIME, Particle.SQUID_INK),

    // Dark Web Spiders (4 Adet)
    DEV_BASILIS("Giant Suppression", 40, 5, Particle.DAMAGE_INDICATOR, Particle.SWEEP_ATTACK),
    ZEHIRLI_AG_BULUTU("Poisonous Spider Web", 30, 5, Particle.SNOWFLAKE, Particle.SQUID_INK),
    KOR_ETEN_DEHSET("Dark Decay", 35, 5, Particle.SMOKE_NORMAL, Particle.SQUID_INK),
    LANETLI_SIÇRAMA("Giant Leap", 30, 5, Particle.CAMPFIRE_COSY_SMOKE, Particle.EXPLOSION_HUGE),

    // Cursed Undead Gang (3 Adet)
    WITHER_KAZIGI("Wither War Cry", 35, 5, Particle.SOUL_FIRE_FLAME, Particle.SOUL),
    KARA_RUH_SIS("Dark Soul Mist", 30, 5, Particle.SQUID_INK, Particle.DRAGON_BREATH),
    ISKELET_FIRTINASI("Bone Hurricane", 40, 5, Particle.SWEEP_ATTACK, Particle.SONIC_BOOM),

    // Nether Legion (4 Adet)
    KIZIL_BALTA_DARBESI("Crimson Hell Strike", 35, 5, Particle.FLAME, Particle.LAVA),
    LAV_PÜSKÜRMESI("Nether Lava Burst", 30, 5, Particle.LAVA, Particle.EXPLOSION_HUGE),
    CEHENNEM_HÜCUMU("Hell Charge", 40, 5, Particle.FLAME, Particle.CAMPFIRE_SIGNAL_SMOKE),
    VARSIL_OEV("Golden Rage", 30, 5, Particle.TOTEM, Particle.FLASH);

    private final String displayName;
    private final int manaCost;
    private final int chargeSeconds;
    private final Particle chargingParticle;
    private final Particle castParticle;

    /**
     * The two particles play at different moments: RaidBoss.tickSkillCharge spawns the charging
     * particle on every charge tick, and executeSkill spawns the cast particle once when the skill
     * fires.
     */
    BossSkillType(String displayName, int manaCost, int chargeSeconds, Particle chargingParticle, Particle castParticle) {
        this.displayName = displayName;
        this.manaCost = manaCost;
        this.chargeSeconds = chargeSeconds;
        this.chargingParticle = chargingParticle;
        this.castParticle = castParticle;
    }

    public String getDisplayName() { return displayName; }
    public int getManaCost() { return manaCost; }
    public int getChargeSeconds() { return chargeSeconds; }
    public Particle getChargingParticle() { return chargingParticle; }
    public Particle getCastParticle() { return castParticle; }

    /**
     * Fraksiyona göre o bossa kilitlenen özel yetenek havuzunu döner.
     */
    public static List<BossSkillType> getSkillsForFaction(RaidFaction faction) {
        // A null faction makes this enum switch throw NullPointerException.
        switch (faction) {
            case PILLAGER:
                return Arrays.asList(KEMIK_KIRAN, SAVURMA_KÜKREMESI, ZEHIRLI_TUZAK);
            case SPIDER:
                return Arrays.asList(DEV_BASILIS, ZEHIRLI_AG_BULUTU, KOR_ETEN_DEHSET, LANETLI_SIÇRAMA);
            case UNDEAD:
                return Arrays.asList(WITHER_KAZIGI, KARA_RUH_SIS, ISKELET_FIRTINASI);
            // PIGLIN shares the default branch, so any faction that is not matched above receives
            // the Nether pool.
            case PIGLIN:
            default:
                return Arrays.asList(KIZIL_BALTA_DARBESI, LAV_PÜSKÜRMESI, CEHENNEM_HÜCUMU, VARSIL_OEV);
        }
    }
}
