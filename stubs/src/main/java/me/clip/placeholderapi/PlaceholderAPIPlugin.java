// Stand-in for PlaceholderAPI: only the members Trustify calls, working in memory.
package me.clip.placeholderapi;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import me.clip.placeholderapi.expansion.PlaceholderExpansion;
import org.bukkit.plugin.java.JavaPlugin;

/** The "PlaceholderAPI" plug-in the stand-in server always runs; it keeps the registered expansions by identifier. */
public final class PlaceholderAPIPlugin extends JavaPlugin {
    private static volatile PlaceholderAPIPlugin instance;
    private final Map<String, PlaceholderExpansion> expansions = new ConcurrentHashMap<>();

    public static PlaceholderAPIPlugin getInstance() { return instance; }

    @Override public void onEnable() { instance = this; }

    @Override public void onDisable() {
        expansions.clear();
        if (instance == this) instance = null;
    }

    public PlaceholderExpansion getExpansion(String identifier) { return expansions.get(identifier.toLowerCase(Locale.ROOT)); }

    public boolean register(PlaceholderExpansion e) {
        if (!isEnabled()) return false;
        expansions.put(e.getIdentifier().toLowerCase(Locale.ROOT), e);
        return true;
    }

    public void unregister(PlaceholderExpansion e) { expansions.remove(e.getIdentifier().toLowerCase(Locale.ROOT), e); }
}
