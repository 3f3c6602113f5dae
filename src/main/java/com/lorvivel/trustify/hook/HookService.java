package com.lorvivel.trustify.hook;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;

/**
 * Finds which of the plug-ins Trustify integrates with are enabled on this server.
 */
public final class HookService {
    private static final List<String> KNOWN = List.of("PlaceholderAPI");
    private final List<String> enabled = new ArrayList<>();

    public void detect() {
        enabled.clear();
        for (String name : KNOWN) {
            if (Bukkit.getPluginManager().isPluginEnabled(name)) {
                enabled.add(name);
            }
        }
    }

    public boolean has(String name) {
        return enabled.contains(name);
    }

    /**
     * The names found by the last detect, in the order they are checked.
     */
    public List<String> enabled() {
        return enabled;
    }
}
