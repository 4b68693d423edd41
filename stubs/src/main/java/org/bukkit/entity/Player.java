// Part of the stand-in for the Minecraft server (see README): a player (messages, permissions, menus, statistics, exp, food).
package org.bukkit.entity;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.Sound;
import org.bukkit.Statistic;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.Sign;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Vector;

public class Player extends HumanEntity implements CommandSender, OfflinePlayer {
    private static final BlockFace[] FACING = {BlockFace.SOUTH, BlockFace.WEST, BlockFace.NORTH, BlockFace.EAST};

    private final Server server;
    private boolean op;
    private final Map<String, Integer> statistics = new HashMap<>();
    private int level;
    private float exp;
    private int totalExperience;
    private int foodLevel = 20;
    private boolean sneaking;
    private Sign openSign;

    public Player(Server server, String name, UUID id) {
        super(server, EntityType.PLAYER, id, name);
        this.server = server;
    }

    // --- permissions and chat ---

    public void setOp(boolean op) {
        this.op = op;
    }

    @Override
    public boolean hasPermission(String permission) {
        return op;
    }

    /** Prints each line as {@code [name] text}, colour codes stripped. */
    @Override
    public void sendMessage(String message) {
        for (String line : String.valueOf(message).split("\n", -1)) {
            server.print("[" + getName() + "] " + ChatColor.stripColor(line));
        }
    }

    public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        server.print("[" + getName() + "] (title) " + strip(title) + " | " + strip(subtitle));
    }

    private static String strip(String text) {
        return text == null ? "" : ChatColor.stripColor(text);
    }

    public void playSound(Location location, Sound sound, float volume, float pitch) {
        // no sound device in the stand-in
    }

    @Override
    public boolean isOnline() {
        return server.getOnlinePlayers().contains(this);
    }

    @Override
    public boolean isValid() {
        return isOnline() && !isDead();
    }

    // --- menus and signs ---

    /** Opens the menu and prints its title and non-empty slots. */
    @Override
    public InventoryView openInventory(Inventory inventory) {
        InventoryView view = super.openInventory(inventory);
        printInventory(inventory);
        return view;
    }

    /** Internal: prints {@code [name] == title ==} and one line per non-empty slot. */
    public void printInventory(Inventory inventory) {
        server.print("[" + getName() + "] == " + strip(inventory.getTitle()) + " ==");
        for (int i = 0; i < inventory.getSize(); i++) {
            ItemStack item = inventory.getItem(i);
            if (item != null) {
                server.print("[" + getName() + "]   slot " + i + ": " + item);
            }
        }
    }

    /** Opens the sign editor on the sign (printed with its current lines); null forgets the open sign. */
    public void openSign(Sign sign) {
        openSign = sign;
        if (sign != null) {
            server.print("[" + getName() + "] (sign editor) " + strip(sign.getLine(0)) + " | " + strip(sign.getLine(1))
                    + " | " + strip(sign.getLine(2)) + " | " + strip(sign.getLine(3)));
        }
    }

    /** Internal: the sign whose editor is open, or null. */
    public Sign getOpenSign() {
        return openSign;
    }

    // --- statistics ---

    public int getStatistic(Statistic statistic) {
        return statistics.getOrDefault(statistic.name(), 0);
    }

    public int getStatistic(Statistic statistic, Material material) {
        return statistics.getOrDefault(statistic.name() + ":" + material.name(), 0);
    }

    public int getStatistic(Statistic statistic, EntityType entityType) {
        return statistics.getOrDefault(statistic.name() + ":" + entityType.name(), 0);
    }

    public void incrementStatistic(Statistic statistic, int amount) {
        statistics.merge(statistic.name(), amount, Integer::sum);
    }

    public void incrementStatistic(Statistic statistic, Material material, int amount) {
        statistics.merge(statistic.name() + ":" + material.name(), amount, Integer::sum);
    }

    public void incrementStatistic(Statistic statistic, EntityType entityType, int amount) {
        statistics.merge(statistic.name() + ":" + entityType.name(), amount, Integer::sum);
    }

    // --- experience and food ---

    /** Adds experience points, levelling up as the game does. */
    public void giveExp(int amount) {
        exp += (float) amount / getExpToLevel();
        totalExperience = Math.max(0, totalExperience + amount);
        while (exp >= 1.0f) {
            exp = (exp - 1.0f) * getExpToLevel();
            level++;
            exp /= getExpToLevel();
        }
    }

    /** Points needed to go from the current level to the next. */
    public int getExpToLevel() {
        return level >= 30 ? 112 + (level - 30) * 9 : level >= 15 ? 37 + (level - 15) * 5 : 7 + level * 2;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setExp(float exp) {
        this.exp = exp;
    }

    public void setTotalExperience(int totalExperience) {
        this.totalExperience = totalExperience;
    }

    public int getFoodLevel() {
        return foodLevel;
    }

    public void setFoodLevel(int foodLevel) {
        this.foodLevel = foodLevel;
    }

    // --- movement and looking ---

    public boolean isSneaking() {
        return sneaking;
    }

    public void setSneaking(boolean sneaking) {
        this.sneaking = sneaking;
    }

    /** The horizontal direction the player looks towards (from the yaw). */
    public BlockFace getFacing() {
        return FACING[(int) Math.floor(getLocation().getYaw() / 90.0 + 0.5) & 3];
    }

    /** The first non-air block along the line of sight within the distance, or null. */
    public Block getTargetBlockExact(int maxDistance) {
        Location eye = getLocation().add(0, sneaking ? 1.27 : 1.62, 0);
        Vector dir = eye.getDirection();
        for (double d = 0; d <= maxDistance; d += 0.05) {
            Block block = getWorld().getBlockAt((int) Math.floor(eye.getX() + dir.getX() * d),
                    (int) Math.floor(eye.getY() + dir.getY() * d), (int) Math.floor(eye.getZ() + dir.getZ() * d));
            if (!block.getType().isAir()) {
                return block;
            }
        }
        return null;
    }
}
