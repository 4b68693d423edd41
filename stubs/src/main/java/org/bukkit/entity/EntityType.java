// Part of the stand-in for the Minecraft server (see README): the entity kinds (1.20 names), each with its class and max health.
package org.bukkit.entity;

import java.util.function.BiFunction;
import org.bukkit.Location;

/**
 * Several kinds share one class here (MUSHROOM_COW uses Cow, PIG and RABBIT use Animals, most
 * hostile mobs use Monster), where Bukkit gives each its own interface; maxHealth and factory have
 * no Bukkit counterpart.
 */
public enum EntityType {
    PLAYER(Player.class, null, 20),
    DROPPED_ITEM(Item.class, Item::new, 0),
    ARROW(Projectile.class, Projectile::new, 0),
    AREA_EFFECT_CLOUD(AreaEffectCloud.class, AreaEffectCloud::new, 0),
    BLOCK_DISPLAY(BlockDisplay.class, BlockDisplay::new, 0),
    ITEM_DISPLAY(ItemDisplay.class, ItemDisplay::new, 0),
    CHICKEN(Chicken.class, Chicken::new, 4),
    COW(Cow.class, Cow::new, 10),
    MUSHROOM_COW(Cow.class, Cow::new, 10),
    PIG(Animals.class, Animals::new, 10),
    RABBIT(Animals.class, Animals::new, 3),
    SHEEP(Sheep.class, Sheep::new, 8),
    BLAZE(Monster.class, Monster::new, 20),
    CAVE_SPIDER(Monster.class, Monster::new, 12),
    CREEPER(Monster.class, Monster::new, 20),
    ENDERMAN(Enderman.class, Enderman::new, 40),
    EVOKER(Monster.class, Monster::new, 24),
    GIANT(Monster.class, Monster::new, 100),
    HUSK(Monster.class, Monster::new, 20),
    PIGLIN(Monster.class, Monster::new, 16),
    PIGLIN_BRUTE(PiglinBrute.class, PiglinBrute::new, 50),
    PILLAGER(Monster.class, Monster::new, 24),
    RAVAGER(Monster.class, Monster::new, 100),
    SKELETON(Monster.class, Monster::new, 20),
    SPIDER(Monster.class, Monster::new, 16),
    STRAY(Monster.class, Monster::new, 20),
    VINDICATOR(Monster.class, Monster::new, 24),
    WITCH(Monster.class, Monster::new, 26),
    WITHER_SKELETON(Monster.class, Monster::new, 20),
    ZOMBIE(Monster.class, Monster::new, 20),
    ZOMBIFIED_PIGLIN(Monster.class, Monster::new, 20);

    private final Class<? extends Entity> entityClass;
    final BiFunction<EntityType, Location, Entity> factory;
    final double maxHealth;

    EntityType(Class<? extends Entity> entityClass, BiFunction<EntityType, Location, Entity> factory, double maxHealth) {
        this.entityClass = entityClass;
        this.factory = factory;
        this.maxHealth = maxHealth;
    }

    public Class<? extends Entity> getEntityClass() {
        return entityClass;
    }
}
