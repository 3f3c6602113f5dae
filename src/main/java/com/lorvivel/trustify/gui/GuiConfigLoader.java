/*
 * Reads menu settings from the layout file that ConfigService holds, falling back to the given
 * defaults. reload refreshes the whole ConfigService, so later reads see the new layout.
 */
package com.lorvivel.trustify.gui;

import com.lorvivel.trustify.config.ConfigService;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;

public final class GuiConfigLoader {
    private final ConfigService config;

    public GuiConfigLoader(ConfigService config) {
        this.config = config;
    }

    public void reload() {
        config.reload();
    }

    public FileConfiguration layout() {
        return config.layout();
    }

    public ConfigurationSection section(String path) {
        return layout().getConfigurationSection(path);
    }

    public String title(String gui, String fallback) {
        return layout().getString(gui + ".title", fallback);
    }

    public int size(String gui, int fallback) {
        int size = layout().getInt(gui + ".size", fallback);
        // Sizes below one row give the fallback, which is not rounded or capped.
        if (size < 9) {
            return fallback;
        }
        // Rounds up to whole rows of 9 and caps at 54. For example, 10 becomes 18 and 60 becomes
        // 54.
        return Math.min(54, ((size + 8) / 9) * 9);
    }
}
