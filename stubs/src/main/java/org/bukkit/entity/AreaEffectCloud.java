// Part of the stand-in for the Minecraft server (see README): a lingering potion cloud; its effects reach the living entities inside it.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.List;
import org.bukkit.Location;
import org.bukkit.potion.PotionEffect;

public class AreaEffectCloud extends Entity {
    private float radius = 3.0f;
    /**
     * Only stored; nothing counts it down, while a server's cloud vanishes at its end.
     */
    private int duration = 600;
    private final List<PotionEffect> effects = new ArrayList<>();

    public AreaEffectCloud(EntityType type, Location location) {
        super(type, location);
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    /**
     * Adds the effect to the cloud and, as the stand-in does not tick entities, gives it at once to the living
     * entities standing within the radius.
     */
    public boolean addCustomEffect(PotionEffect effect, boolean overwrite) {
        effects.removeIf(e -> overwrite && e.getType() == effect.getType());
        if (effects.stream().anyMatch(e -> e.getType() == effect.getType())) {
            return false;
        }
        effects.add(effect);
        Location center = getLocation();
        for (Entity e : getNearbyEntities(radius, 2, radius)) {
            Location l = e.getLocation();
            double dx = l.getX() - center.getX();
            double dz = l.getZ() - center.getZ();
            if (e instanceof LivingEntity living && dx * dx + dz * dz <= radius * radius) {
                living.addPotionEffect(effect);
            }
        }
        return true;
    }
}
