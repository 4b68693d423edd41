// Part of the stand-in for the Minecraft server (see README): an entity with health, attributes, potion effects and equipment.
package org.bukkit.entity;

import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class LivingEntity extends Entity {
    private final Map<Attribute, AttributeInstance> attributes = new EnumMap<>(Attribute.class);
    private final Map<PotionEffectType, PotionEffect> effects = new LinkedHashMap<>();
    private final EntityEquipment equipment = new EntityEquipment();
    private double health;
    private Player killer;

    public LivingEntity(EntityType type, Location location) {
        super(type, location);
        initHealth();
    }

    protected LivingEntity(Server server, EntityType type, UUID uniqueId, Location location) {
        super(server, type, uniqueId, location);
        initHealth();
    }

    private void initHealth() {
        getAttribute(Attribute.GENERIC_MAX_HEALTH).setBaseValue(getType().maxHealth);
        health = getType().maxHealth;
    }

    public AttributeInstance getAttribute(Attribute attribute) {
        return attributes.computeIfAbsent(attribute, a -> new AttributeInstance(a.getDefaultValue()));
    }

    private double getMaxHealth() {
        return getAttribute(Attribute.GENERIC_MAX_HEALTH).getValue();
    }

    public double getHealth() {
        return Math.min(health, getMaxHealth());
    }

    /** Sets the health (0 to max health); at 0 the entity dies. */
    public void setHealth(double health) {
        if (health < 0 || health > getMaxHealth()) {
            throw new IllegalArgumentException("Health must be between 0 and " + getMaxHealth() + "(" + health + ")");
        }
        this.health = health;
        if (health == 0) {
            die();
        }
    }

    public void damage(double amount) {
        damage(amount, null);
    }

    /** Lowers the health; a player source becomes the killer. */
    public void damage(double amount, Entity source) {
        if (isDead()) {
            return;
        }
        if (source instanceof Player p) {
            killer = p;
        }
        health = Math.max(0, getHealth() - amount);
        if (health == 0) {
            die();
        }
    }

    /** A dead mob leaves its world; a dead player stays until the server respawns it (the host does that). */
    private void die() {
        if (!(this instanceof HumanEntity)) {
            remove();
        }
    }

    @Override
    public boolean isDead() {
        return super.isDead() || health <= 0;
    }

    /** The player who last damaged this entity, or null. */
    public Player getKiller() {
        return killer;
    }

    /** Adds the effect unless one of the type that is stronger, or as strong and longer, is already active. */
    public boolean addPotionEffect(PotionEffect effect) {
        PotionEffect old = effects.get(effect.getType());
        if (old == null || effect.getAmplifier() > old.getAmplifier()
                || (effect.getAmplifier() == old.getAmplifier() && effect.getDuration() > old.getDuration())) {
            effects.put(effect.getType(), effect);
        }
        return true;
    }

    public EntityEquipment getEquipment() {
        return equipment;
    }
}
