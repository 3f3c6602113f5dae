// Stand-in for the Bukkit API: only the members Trustify calls, working in memory.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;

/** The parsed plugin.yml: name, main, version and commands. */
public final class PluginDescriptionFile {
    private final String name, version, main;
    private final Map<String, Map<String, Object>> commands = new LinkedHashMap<>();

    public PluginDescriptionFile(String pluginName, String pluginVersion, String mainClass) { name = pluginName; version = pluginVersion; main = mainClass; }

    @SuppressWarnings("unchecked")
    public PluginDescriptionFile(InputStream stream) {
        Object loaded = new Yaml(new SafeConstructor(new LoaderOptions())).load(stream);
        // Bukkit throws InvalidDescriptionException instead, and also rejects names with
        // disallowed characters.
        if (!(loaded instanceof Map<?, ?> map) || map.get("name") == null || map.get("main") == null) throw new IllegalArgumentException("plugin.yml needs name and main");
        name = String.valueOf(map.get("name")).replace(' ', '_');
        main = String.valueOf(map.get("main"));
        // A missing version becomes the text null, whereas Bukkit rejects such a file.
        version = String.valueOf(map.get("version"));
        if (map.get("commands") instanceof Map<?, ?> c) c.forEach((k, v) -> commands.put(String.valueOf(k), v instanceof Map ? (Map<String, Object>) v : Map.of()));
    }

    public String getName() { return name; }
    public String getVersion() { return version; }
    public String getMain() { return main; }
    public Map<String, Map<String, Object>> getCommands() { return commands; }
}
