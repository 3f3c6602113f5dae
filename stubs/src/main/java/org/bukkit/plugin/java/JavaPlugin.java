// Stand-in for the Bukkit API: only the members Trustify calls, working in memory.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Locale;
import java.util.logging.Logger;
import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

/** The server injects itself, the description, data folder, class loader and logger while it constructs the plug-in. */
public abstract class JavaPlugin implements Plugin {
    private final Server server;
    private final PluginDescriptionFile description;
    private final File dataFolder;
    private final ClassLoader loader;
    private final Logger logger;
    private volatile boolean enabled;

    public JavaPlugin() {
        JavaPluginLoader.Context c = JavaPluginLoader.LOADING.get();
        if (c == null) throw new IllegalStateException("JavaPlugin requires the server to load it");
        server = c.server(); description = c.description(); dataFolder = c.dataFolder(); loader = c.loader(); logger = c.logger();
    }

    @Override public final String getName() { return description.getName(); }
    @Override public final PluginDescriptionFile getDescription() { return description; }
    @Override public final File getDataFolder() { return dataFolder; }
    @Override public final Logger getLogger() { return logger; }
    @Override public final boolean isEnabled() { return enabled; }

    protected final void setEnabled(boolean enabled) {
        if (this.enabled == enabled) return;
        this.enabled = enabled;
        if (enabled) onEnable(); else onDisable();
    }

    /** Only commands this plug-in declared in plugin.yml; null otherwise. */
    public PluginCommand getCommand(String name) {
        // Only the bare lower-cased name is tried; Bukkit also tries the plug-in-name-prefixed
        // form before giving null.
        PluginCommand c = server.getPluginCommand(name.toLowerCase(Locale.ROOT));
        return c != null && c.getPlugin() == this ? c : null;
    }

    public InputStream getResource(String filename) {
        URL url = loader instanceof URLClassLoader u ? u.findResource(filename) : loader.getResource(filename);
        try {
            URLConnection connection = url == null ? null : url.openConnection();
            if (connection != null) connection.setUseCaches(false);
            return connection == null ? null : connection.getInputStream();
        } catch (IOException e) {
            return null;
        }
    }

    @Override public void saveResource(String resourcePath, boolean replace) {
        if (resourcePath == null || resourcePath.isEmpty()) throw new IllegalArgumentException("ResourcePath cannot be null or empty");
        resourcePath = resourcePath.replace('\\', '/');
        File out = new File(dataFolder, resourcePath);
        try (InputStream in = getResource(resourcePath)) {
            if (in == null) throw new IllegalArgumentException("The embedded resource '" + resourcePath + "' cannot be found in " + getName());
            if (out.exists() && !replace) {
                logger.warning("Could not save " + out.getName() + " to " + out + " because " + out.getName() + " already exists.");
                return;
            }
            out.getParentFile().mkdirs();
            Files.copy(in, out.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            // Bukkit logs a severe message and returns here instead of throwing.
            throw new UncheckedIOException("Could not save " + out.getName() + " to " + out, e);
        }
    }

    @Override public void onEnable() {}
    @Override public void onDisable() {}
    @Override public String toString() { return description.getName() + " v" + description.getVersion(); }
}
