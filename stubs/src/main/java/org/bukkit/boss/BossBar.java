// Part of the stand-in for the Minecraft server (see README): a boss bar (title, progress, players, visibility); nothing is drawn.
package org.bukkit.boss;

import java.util.ArrayList;
import java.util.List;
import org.bukkit.entity.Player;

/**
 * A class with a public constructor, unlike Bukkit's BossBar interface from Bukkit.createBossBar;
 * title, progress and visibility are only stored.
 */
public class BossBar {
    private final List<Player> players = new ArrayList<>();
    private final BarColor color;
    private final BarStyle style;
    private String title;
    private double progress = 1.0;
    private boolean visible = true;

    public BossBar(String title, BarColor color, BarStyle style) {
        this.title = title;
        this.color = color;
        this.style = style;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setProgress(double progress) {
        if (progress < 0.0 || progress > 1.0) {
            throw new IllegalArgumentException("Progress must be between 0.0 and 1.0 (" + progress + ")");
        }
        this.progress = progress;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void addPlayer(Player player) {
        if (!players.contains(player)) {
            players.add(player);
        }
    }

    public void removePlayer(Player player) {
        players.remove(player);
    }

    public void removeAll() {
        players.clear();
    }

    public List<Player> getPlayers() {
        return new ArrayList<>(players);
    }
}
