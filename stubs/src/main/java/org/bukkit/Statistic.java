// Part of the stand-in for the Minecraft server (see README): the player statistics the plug-in reads.
package org.bukkit;

public enum Statistic {
    ANIMALS_BRED, FISH_CAUGHT, ITEM_ENCHANTED, KILL_ENTITY, MINE_BLOCK, MOB_KILLS, PLAY_ONE_MINUTE, SPRINT_ONE_CM,
    WALK_ONE_CM
}
