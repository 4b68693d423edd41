// Part of the stand-in for the Minecraft server (see README): a command declared in plugin.yml: name and usage.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;
import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public abstract class Command {
    private final String name;
    private String usage = "";

    protected Command(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getUsage() {
        return usage;
    }

    public void setUsage(String usage) {
        this.usage = usage;
    }

    public abstract boolean execute(CommandSender sender, String label, String[] args);

    /** Default completion: names of online players starting with the last argument. */
    public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        List<String> names = new ArrayList<>();
        String last = args[args.length - 1].toLowerCase();
        for (Player p : Bukkit.getServer().getOnlinePlayers()) {
            if (p.getName().toLowerCase().startsWith(last)) {
                names.add(p.getName());
            }
        }
        names.sort(String.CASE_INSENSITIVE_ORDER);
        return names;
    }
}
