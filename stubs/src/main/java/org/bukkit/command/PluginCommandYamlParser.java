// Stand-in for the Bukkit API: only the members Trustify calls, working in memory.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.bukkit.plugin.Plugin;

/** Builds the commands declared under plugin.yml's "commands" key. */
public class PluginCommandYamlParser {
    public static List<Command> parse(Plugin plugin) {
        List<Command> commands = new ArrayList<>();
        Map<String, Map<String, Object>> map = plugin.getDescription().getCommands();
        for (Map.Entry<String, Map<String, Object>> e : map.entrySet()) {
            if (e.getKey().contains(":")) continue;
            PluginCommand c = new PluginCommand(e.getKey(), plugin);
            Map<String, Object> d = e.getValue() == null ? Map.of() : e.getValue();
            if (d.get("usage") != null) c.setUsage(String.valueOf(d.get("usage")));
            if (d.get("permission") != null) c.setPermission(String.valueOf(d.get("permission")));
            commands.add(c);
        }
        return commands;
    }
}
