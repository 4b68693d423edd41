// Part of the stand-in for the Minecraft server (see README): a command declared in plugin.yml: name, aliases, permission, usage.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;
import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public abstract class Command {
    private final String name;
    private List<String> aliases = new ArrayList<>();
    private String permission;
    private String permissionMessage;
    private String usage = "";

    protected Command(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public List<String> getAliases() {
        return aliases;
    }

    public Command setAliases(List<String> aliases) {
        this.aliases = new ArrayList<>(aliases);
        return this;
    }

    public void setPermission(String permission) {
        this.permission = permission;
    }

    public Command setPermissionMessage(String permissionMessage) {
        this.permissionMessage = permissionMessage;
        return this;
    }

    public String getUsage() {
        return usage;
    }

    public Command setUsage(String usage) {
        this.usage = usage == null ? "" : usage;
        return this;
    }

    public boolean testPermissionSilent(CommandSender target) {
        return permission == null || permission.isEmpty() || target.hasPermission(permission);
    }

    public boolean testPermission(CommandSender target) {
        if (testPermissionSilent(target)) {
            return true;
        }
        target.sendMessage(permissionMessage != null && !permissionMessage.isEmpty()
                ? permissionMessage.replace("<permission>", permission)
                : "§cI'm sorry, but you do not have permission to perform this command. "
                + "Please contact the server administrators if you believe that this is in error.");
        return false;
    }

    public abstract boolean execute(CommandSender sender, String label, String[] args);

    /** Default completion: names of online players starting with the last argument. */
    public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        List<String> names = new ArrayList<>();
        if (args.length == 0) {
            return names;
        }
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
