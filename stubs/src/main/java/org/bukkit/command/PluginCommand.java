// Stand-in for the Bukkit API: only the members Trustify calls, working in memory.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public final class PluginCommand extends Command {
    private final Plugin owner;
    private CommandExecutor executor;
    private TabCompleter completer;

    protected PluginCommand(String name, Plugin owner) {
        super(name);
        this.owner = owner;
    }

    public Plugin getPlugin() { return owner; }
    public void setExecutor(CommandExecutor executor) { this.executor = executor; }
    public void setTabCompleter(TabCompleter completer) { this.completer = completer; }

    @Override
    public boolean execute(CommandSender sender, String label, String[] args) {
        if (!owner.isEnabled()) throw new IllegalStateException("Cannot execute command '" + label + "' in plugin " + owner.getName() + " - plugin is disabled.");
        if (!testPermission(sender)) return true;
        // Exceptions from the executor escape unwrapped here, where Bukkit wraps them in
        // CommandException. With no executor set, this line throws NullPointerException, where
        // Bukkit uses the owning plug-in instead.
        boolean ok = executor.onCommand(sender, this, label, args);
        if (!ok && !getUsage().isEmpty()) for (String line : getUsage().replace("<command>", label).split("\n")) sender.sendMessage(line);
        return ok;
    }

    /** Asks the tab completer, then the executor if it completes too; null falls back to visible online player names. */
    @Override
    public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        List<String> result = null;
        if (completer != null) result = completer.onTabComplete(sender, this, alias, args);
        if (result == null && executor instanceof TabCompleter t) result = t.onTabComplete(sender, this, alias, args);
        if (result != null) return result;
        String last = args.length == 0 ? "" : args[args.length - 1].toLowerCase(Locale.ROOT);
        // Unlike Bukkit, which sorts these names case-insensitively, they stay in online-player
        // order.
        List<String> names = new ArrayList<>();
        for (Player p : Bukkit.getOnlinePlayers()) {
            if ((!(sender instanceof Player s) || s.canSee(p)) && p.getName().toLowerCase(Locale.ROOT).startsWith(last)) names.add(p.getName());
        }
        return names;
    }
}
