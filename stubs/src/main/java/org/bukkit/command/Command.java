// Stand-in for the Bukkit API: only the members Trustify calls, working in memory.
package org.bukkit.command;

import java.util.List;

public abstract class Command {
    private final String name;
    /**
     * Starts empty here, unlike Bukkit's Command, whose usage defaults to a slash followed by the
     * command name.
     */
    private String usage = "";
    private String permission;

    protected Command(String name) { this.name = name; }

    public String getName() { return name; }
    public String getUsage() { return usage; }
    public Command setUsage(String usage) { this.usage = usage == null ? "" : usage; return this; }
    public void setPermission(String permission) { this.permission = permission; }

    /** Checks the command's permission, telling the sender when it is missing. */
    public boolean testPermission(CommandSender sender) {
        if (testPermissionSilent(sender)) return true;
        // The stub always sends this fixed text, whereas Bukkit's Command sends the command's own
        // permission message when one has been set.
        sender.sendMessage("I'm sorry, but you do not have permission to perform this command. Please contact the server administrators if you believe that this is in error.");
        return false;
    }

    public boolean testPermissionSilent(CommandSender sender) {
        if (permission == null || permission.isEmpty()) return true;
        for (String p : permission.split(";")) if (sender.hasPermission(p)) return true;
        return false;
    }

    public abstract boolean execute(CommandSender sender, String label, String[] args);

    public abstract List<String> tabComplete(CommandSender sender, String alias, String[] args);
}
