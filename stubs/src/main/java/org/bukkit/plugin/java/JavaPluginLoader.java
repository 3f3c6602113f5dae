// Stand-in for the Bukkit API: the class name is real, but its static methods are the stand-in server's own.
package org.bukkit.plugin.java;

import java.io.File;
import java.util.logging.Logger;
import org.bukkit.Server;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

/** Used by the stand-in server to construct, enable and disable JavaPlugins. */
public final class JavaPluginLoader {
    record Context(Server server, PluginDescriptionFile description, File dataFolder, ClassLoader loader, Logger logger) {}

    static final ThreadLocal<Context> LOADING = new ThreadLocal<>();

    private JavaPluginLoader() {}

    public static JavaPlugin load(ClassLoader loader, Server server, PluginDescriptionFile description, File dataFolder, Logger logger) throws ReflectiveOperationException {
        Class<? extends JavaPlugin> main = Class.forName(description.getMain(), true, loader).asSubclass(JavaPlugin.class);
        LOADING.set(new Context(server, description, dataFolder, loader, logger));
        try {
            return main.getDeclaredConstructor().newInstance();
        } finally {
            LOADING.remove();
        }
    }

    public static void enablePlugin(Plugin plugin) { ((JavaPlugin) plugin).setEnabled(true); }

    public static void disablePlugin(Plugin plugin) { ((JavaPlugin) plugin).setEnabled(false); }
}
