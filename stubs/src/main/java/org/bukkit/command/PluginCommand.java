// Part of the stand-in for the Minecraft server (see README): a plug-in's command, run by the executor and completed by the tab completer it sets.
package org.bukkit.command;

import java.util.List;
import org.bukkit.plugin.Plugin;

public class PluginCommand extends Command {
    private final Plugin owner;
    private CommandExecutor executor;
    private TabCompleter completer;

    public PluginCommand(String name, Plugin owner) {
        super(name);
        this.owner = owner;
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    public void setTabCompleter(TabCompleter completer) {
        this.completer = completer;
    }

    @Override
    public boolean execute(CommandSender sender, String label, String[] args) {
        // A disabled owner gives true silently and no permission is tested, where Bukkit's
        // PluginCommand tests permission and throws a CommandException.
        if (!owner.isEnabled()) {
            return true;
        }
        boolean ok = executor != null && executor.onCommand(sender, this, label, args);
        if (!ok && !getUsage().isEmpty()) {
            for (String line : getUsage().replace("<command>", label).split("\n")) {
                sender.sendMessage(line);
            }
        }
        return ok;
    }

    @Override
    public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        List<String> result = completer == null ? null : completer.onTabComplete(sender, this, alias, args);
        return result == null ? super.tabComplete(sender, alias, args) : result;
    }
}
