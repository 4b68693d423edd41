/*
 * Wraps a living entity as a raid boss. It sets the entity's max health, keeps a name tag with
 * current HP and a ten-slot bar, and runs a mana-driven skill cycle. Callers step it along:
 * tickManaAndAmbientParticles regenerates mana and plays faction particles, and prepareSkillCast
 * picks a ready skill and pays for it. tickSkillCharge then advances the charge and reports when
 * it is complete. After that, executeSkill applies the effect to nearby players and clears the
 * charge, or cancelSkill clears it with no effect. chargingSkill and chargeProgressSeconds are the
 * state shared across these calls.
 */
package com.zenvetix.raid;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.Vector;

public class RaidBoss {
    private final LivingEntity entity;
    private final String bossName;
    private double maxHealth;
    private final RaidFaction faction;

    /**
     * Mana stays between 0 and 100 and starts full. It regenerates 5 per tick call, while skills
     * cost 25 to 40.
     */
    private int maxMana = 100;
    private int currentMana = 100;
    /**
     * Set once from the faction at construction, so the boss only ever picks from its faction's 3
     * or 4 skills.
     */
    private final List<BossSkillType> availableSkills;
    /**
     * A null value means the boss is idle. A non-null value blocks prepareSkillCast and lets
     * tickSkillCharge and executeSkill act.
     */
    private BossSkillType chargingSkill = null;
    private int chargeProgressSeconds = 0;
    /**
     * Holds the System.currentTimeMillis value at which each skill was last selected. A skill that
     * is absent reads as 0, so it is off cooldown from the start.
     */
    private final Map<BossSkillType, Long> skillCooldowns = new HashMap<>();

    public RaidBoss(LivingEntity entity, String bossName, double maxHealth, RaidFaction faction) {
        this.entity = entity;
        this.bossName = bossName;
        this.maxHealth = maxHealth;
        this.faction = faction;
        this.availableSkills = BossSkillType.getSkillsForFaction(faction);

        // The base max health is raised before setHealth so the requested value fits under the
        // maximum. If the attribute is missing, the entity keeps its default maximum.
        AttributeInstance maxHealthAttr = entity.getAttribute(Attribute.GENERIC_MAX_HEALTH);
        if (maxHealthAttr != null) maxHealthAttr.setBaseValue(maxHealth);
        entity.setHealth(maxHealth);
        entity.setCustomNameVisible(true);
        // Building the tag here means it shows from spawn, before the first damage update.
        updateHologramName();
    }

    public LivingEntity getEntity() { return entity; }
    public String getBossName() { return bossName; }
    public double getMaxHealth() { return maxHealth; }
    public int getCurrentMana() { return currentMana; }
    public int getMaxMana() { return maxMana; }
    public BossSkillType getChargingSkill() { return chargingSkill; }
    public int getChargeProgressSeconds() { return chargeProgressSeconds; }

    /**
     * Yaratığın kafası üzerindeki canavar isim etiketini canlı olarak günceller.
     */
    public void updateHologramName() {
        if (entity == null || entity.isDead()) return;
        double hp = Math.max(0, entity.getHealth());
        // The result is truncated to an int. For example, 345 of 500 HP gives 69.
        int percentage = (int) ((hp / maxHealth) * 100);

        String barColor = ChatColor.GREEN.toString();
        String healthBar = getHealthBarString(percentage);

        // With those numbers the tag reads BOSS name [345/500 HP] followed by the bar. HP is cast
        // to int, so fractional health is dropped.
        entity.setCustomName(
                ChatColor.DARK_RED + "" + ChatColor.BOLD + "BOSS " +
                        ChatColor.RED + bossName +
                        ChatColor.GRAY + " [" +
                        barColor + (int) hp +
                        ChatColor.GRAY + "/" + ChatColor.RED + (int) maxHealth + " HP] " +
                        healthBar
        );
    }

    private String getHealthBarString(int percent) {
        // Integer division fills one slot per full 10 percent: 69 gives 6 red slots, 100 gives 10,
        // and anything below 10 gives none.
        int bars = percent / 10;
        StringBuilder sb = new StringBuilder(ChatColor.DARK_GRAY + "[");
        for (int i = 0; i < 10; i++) {
            // The total is always 10 slots; the ones past the filled count are drawn in gray.
            if (i < bars) sb.append(ChatColor.RED).append("|");
            else sb.append(ChatColor.GRAY).append("|");
        }
        sb.append(ChatColor.DARK_GRAY).append("]");
        return sb.toString();
    }

    /**
     * Yaratığın mana değerini yeniler ve fraksiyona özel ortam efektlerini tetikler.
     */
    public void tickManaAndAmbientParticles() {
        // A dead or missing entity neither regenerates mana nor emits particles.
        if (entity == null || entity.isDead()) return;

        // Her çağrıda 5 birim mana yenilemesi yapılır
        if (currentMana < maxMana) {
            // The result is capped at the maximum, so 97 plus 5 gives 100, not 102.
            currentMana = Math.min(maxMana, currentMana + 5);
        }

        // Fraksiyona özel karizmatik ortam efektleri
        Location loc = entity.getLocation().add(0, 1.2, 0);
        switch (faction) {
            case PIGLIN: // Lav benzeri kıvılcımlar & Ateş efekti
                loc.getWorld().spawnParticle(Particle.FLAME, loc, 6, 0.5, 0.8, 0.5, 0.02);
                loc.getWorld().spawnParticle(Particle.LAVA, loc, 2, 0.4, 0.5, 0.4, 0.01);
                break;
            case UNDEAD: // Mavi ruh ateşi & duman efektleri
                loc.getWorld().spawnParticle(Particle.SOUL_FIRE_FLAME, loc, 6, 0.5, 0.8, 0.5, 0.02);
                loc.getWorld().spawnParticle(Particle.SMOKE_LARGE, loc, 3, 0.4, 0.6, 0.4, 0.01);
                break;
            case SPIDER: // Koyu mürekkepler & portal parçacıkları
                loc.getWorld().spawnParticle(Particle.SQUID_INK, loc, 8, 0.6, 0.8, 0.6, 0.03);
                loc.getWorld().spawnParticle(Particle.PORTAL, loc, 5, 0.5, 0.6, 0.5, 0.05);
                break;
            case PILLAGER: // Öfke bulutları & rünler
            default:
                loc.getWorld().spawnParticle(Particle.VILLAGER_ANGRY, loc, 3, 0.5, 0.8, 0.5, 0.01);
                loc.getWorld().spawnParticle(Particle.ENCHANTMENT_TABLE, loc, 8, 0.5, 0.8, 0.5, 0.05);
                break;
        }
    }

    /**
     * Mevcut mana değerine ve bekleme süresine bakarak rastgele bir yetenek şarjını başlatır.
     */
    public boolean prepareSkillCast(List<Player> players) {
        // Only one charge can run at a time, so this returns false while a skill is still
        // charging.
        if (chargingSkill != null || entity == null || entity.isDead()) return false;

        long now = System.currentTimeMillis();
        List<BossSkillType> ready = new ArrayList<>();

        for (BossSkillType skill : availableSkills) {
            // A skill never cast reads 0, so now minus 0 passes the 10-second check at once.
            long lastCastTime = skillCooldowns.getOrDefault(skill, 0L);
            // Mana yetiyor mu ve en az 10 saniyelik standart bir bekleme süresi geçmiş mi?
            if (currentMana >= skill.getManaCost() && (now - lastCastTime) >= 10000) {
                ready.add(skill);
            }
        }

        // When no skill qualifies, the method returns false without touching mana or cooldowns.
        if (ready.isEmpty()) return false;

        // Listeden rastgele bir yetenek seçiyoruz
        chargingSkill = ready.get((int) (Math.random() * ready.size()));
        // Mana is spent and the cooldown stamped when the skill is selected, not when it executes.
        // A cancelled charge therefore still costs mana and still starts the 10-second wait.
        currentMana -= chargingSkill.getManaCost();
        skillCooldowns.put(chargingSkill, now);
        chargeProgressSeconds = 0;

        return true;
    }

    /**
     * Yeteneğin şarj sürecini ilerletir ve parçacıkları dalgalandırır.
     */
    public boolean tickSkillCharge() {
        if (chargingSkill == null || entity == null || entity.isDead()) return false;

        // The counter grows by one per call. With a charge length of 5, the fifth call returns
        // true, and later calls keep returning true until executeSkill or cancelSkill clears the
        // charge.
        chargeProgressSeconds++;
        Location loc = entity.getLocation().add(0, 1, 0);

        // Şarj edilen yeteneğin özel savurma parçacıkları
        loc.getWorld().spawnParticle(chargingSkill.getChargingParticle(), loc, 25, 0.8, 1.2, 0.8, 0.05);

        if (chargeProgressSeconds >= chargingSkill.getChargeSeconds()) {
            return true;
        }
        return false;
    }

    /**
     * Yetenek şarjı tamamlandığında büyük hasarı, patlamayı ve oyuncu iticiliğini tetikler.
     */
    public void executeSkill(List<Player> players) {
        // If nothing is charging or the entity is gone, no effect is applied and the charge state
        // is left as it is.
        if (chargingSkill == null || entity == null || entity.isDead()) return;

        Location center = entity.getLocation();
        center.getWorld().spawnParticle(chargingSkill.getCastParticle(), center.clone().add(0, 1, 0), 60, 1.5, 1.5, 1.5, 0.1);

        // Yetenek Etki Algoritmaları
        switch (chargingSkill) {
            case KEMIK_KIRAN:
            case DEV_BASILIS:
            case KIZIL_BALTA_DARBESI:
                // Yüksek fırlatma (knockback) + 7 Kalp (14.0 hasar) doğrudan hasar
                center.getWorld().playSound(center, Sound.ENTITY_RAVAGER_ATTACK, 2f, 0.8f);
                for (Player p : players) {
                    if (p.getLocation().distance(center) <= 12.0) {
                        // This takes the horizontal direction from the boss to the player, scales
                        // it to 1.8 and overwrites Y with 0.8. For example, a player standing 3
                        // blocks east gets a velocity of (1.8, 0.8, 0).
                        p.setVelocity(p.getLocation().toVector().subtract(center.toVector()).normalize().multiply(1.8).setY(0.8));
                        // Passing the boss entity as the source attributes the damage to the boss.
                        p.damage(14.0, entity);
                        p.sendMessage(ChatColor.RED + "⚡ Boss's " + ChatColor.BOLD + chargingSkill.getDisplayName() + ChatColor.RED + " knocked you back!");
                    }
                }
                break;

            case ZEHIRLI_TUZAK:
            case ZEHIRLI_AG_BULUTU:
            case KARA_RUH_SIS:
                // Yüksek zehirlenme etkisi + Wither hasarı
                center.getWorld().playSound(center, Sound.ENTITY_WITCH_THROW, 2f, 1.0f);
                for (Player p : players) {
                    if (p.getLocation().distance(center) <= 12.0) {
                        // Durations are in ticks at 20 per second, so 8 times 20 is 160 ticks. An
                        // amplifier of 1 means level II.
                        p.addPotionEffect(new PotionEffect(PotionEffectType.POISON, 8 * 20, 1)); // 8 Saniye Zehir 2
                        p.addPotionEffect(new PotionEffect(PotionEffectType.WITHER, 5 * 20, 0)); // 5 Saniye Wither 1
                        p.sendMessage(ChatColor.GREEN + "☣ Boss cast " + ChatColor.BOLD + chargingSkill.getDisplayName() + ChatColor.GREEN + " around!");
                    }
                }
                break;

            case SAVURMA_KÜKREMESI:
            case KOR_ETEN_DEHSET:
            case WITHER_KAZIGI:
                // Görme engeli (Blindness) + Karanlık etkisi (Darkness)
                center.getWorld().playSound(center, Sound.ENTITY_ENDER_DRAGON_GROWL, 2f, 1.2f);
                for (Player p : players) {
                    if (p.getLocation().distance(center) <= 15.0) {
                        // 120 ticks of blindness and darkness applied together, both at level I.
                        p.addPotionEffect(new PotionEffect(PotionEffectType.BLINDNESS, 6 * 20, 0));
                        p.addPotionEffect(new PotionEffect(PotionEffectType.DARKNESS, 6 * 20, 0));
                        p.sendMessage(ChatColor.DARK_PURPLE + "👁 Boss's " + ChatColor.BOLD + chargingSkill.getDisplayName() + ChatColor.DARK_PURPLE + " blinded you!");
                    }
                }
                break;

            case LANETLI_SIÇRAMA:
            case ISKELET_FIRTINASI:
            case CEHENNEM_HÜCUMU:
                // Devasa patlama sesi + Havaya fırlatma
                center.getWorld().playSound(center, Sound.ENTITY_GENERIC_EXPLODE, 2f, 1.0f);
                for (Player p : players) {
                    if (p.getLocation().distance(center) <= 12.0) {
                        // This replaces the player's velocity rather than adding to it, so any
                        // horizontal motion is cancelled and the player is launched straight up.
                        p.setVelocity(new Vector(0, 1.5, 0)); // Havaya sektir
                        p.damage(12.0, entity);
                        p.sendMessage(ChatColor.GOLD + "💥 Boss's " + ChatColor.BOLD + chargingSkill.getDisplayName() + ChatColor.GOLD + " blew you up!");
                    }
                }
                break;

            case LAV_PÜSKÜRMESI:
            case VARSIL_OEV:
                // Ateşleme (Fire)
                center.getWorld().playSound(center, Sound.ENTITY_BLAZE_SHOOT, 2f, 0.8f);
                for (Player p : players) {
                    if (p.getLocation().distance(center) <= 12.0) {
                        // 140 ticks of burning is applied on top of the 9.0 direct damage.
                        p.setFireTicks(7 * 20); // 7 Saniye Yanma
                        p.damage(9.0, entity);
                        p.sendMessage(ChatColor.GOLD + "🔥 Boss set the surroundings on fire with " + ChatColor.BOLD + chargingSkill.getDisplayName() + ChatColor.GOLD + "!");
                    }
                }
                break;
        }

        // Şarjı sıfırla
        chargingSkill = null;
        chargeProgressSeconds = 0;
    }

    /**
     * Şarj edilen yeteneği iptal eder.
     */
    public void cancelSkill() {
        // Mana and the cooldown stamp set in prepareSkillCast are not restored.
        chargingSkill = null;
        chargeProgressSeconds = 0;
    }
}
