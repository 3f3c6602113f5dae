// Stand-in for the Bukkit API: only the members Trustify calls, working in memory.
package org.bukkit.plugin;

import java.io.File;
import java.util.logging.Logger;

public interface Plugin {
    String getName();
    PluginDescriptionFile getDescription();
    File getDataFolder();
    Logger getLogger();
    boolean isEnabled();
    void saveResource(String resourcePath, boolean replace);
    void onEnable();
    void onDisable();
}
