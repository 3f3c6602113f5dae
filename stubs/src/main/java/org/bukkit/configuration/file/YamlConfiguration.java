// Stand-in for the Bukkit API: only the members Trustify calls, working in memory.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.bukkit.Bukkit;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;

public class YamlConfiguration extends FileConfiguration {
    /** Replaces the contents with the parsed YAML; throws IllegalArgumentException for broken YAML or a non-map top level. */
    @Override public void loadFromString(String contents) {
        Object root;
        try {
            root = new Yaml(new SafeConstructor(new LoaderOptions())).load(contents);
        } catch (RuntimeException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
        if (root != null && !(root instanceof Map)) throw new IllegalArgumentException("Top level is not a Map.");
        map.clear();
        if (root != null) for (Map.Entry<?, ?> e : ((Map<?, ?>) root).entrySet()) {
            if (e.getValue() != null) map.put(String.valueOf(e.getKey()), wrap(e.getValue()));
        }
    }

    /** A missing file loads empty; a broken one is logged and loads empty. */
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        if (!file.isFile()) return config;
        try {
            config.loadFromString(Files.readString(file.toPath(), StandardCharsets.UTF_8));
        } catch (IOException | RuntimeException e) {
            Logger log = Bukkit.getServer() == null ? Logger.getLogger("Minecraft") : Bukkit.getLogger();
            log.log(Level.SEVERE, "Cannot load " + file, e);
        }
        return config;
    }
}
