// Stand-in for the Bukkit API: only the members Trustify calls, working in memory.
package org.bukkit.plugin;

import java.io.File;
import java.util.logging.Logger;
import org.bukkit.Server;
import org.bukkit.command.TabExecutor;

public interface Plugin extends TabExecutor {
    String getName();
    PluginDescriptionFile getDescription();
    File getDataFolder();
    Logger getLogger();
    Server getServer();
    boolean isEnabled();
    void saveResource(String resourcePath, boolean replace);
    void onEnable();
    void onDisable();
}
