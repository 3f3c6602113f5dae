/*
 * Logs the plugin's startup and shutdown banners. enable reads its switches and values from the
 * config service and the list of enabled hooks. disable reports the counts that the storage
 * service kept from its last flush, so it shows only what a flush before the call recorded.
 */
package com.lorvivel.trustify.util;

import com.lorvivel.trustify.config.ConfigService;
import com.lorvivel.trustify.hook.HookService;
import com.lorvivel.trustify.service.StorageService;

import java.util.StringJoiner;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.plugin.PluginDescriptionFile;

public final class StartupConsole {
    /**
     * Static helpers only, so the class cannot be instantiated.
     */
    private StartupConsole() {}

    public static void enable(Logger logger, PluginDescriptionFile description, ConfigService config, HookService hooks) {
        // Returns before any output when disabled; an absent key counts as true, as does
        // startup.show-ascii below.
        if (!config.config().getBoolean("startup.enabled", true)) return;
        if (config.config().getBoolean("startup.show-ascii", true)) {
            logger.info("======================================================");
            logger.info(" _____               _   _  __       ");
            logger.info("|_   _| __ _   _ ___| |_(_)/ _|_   _ ");
            logger.info("  | || '__| | | / __| __| | |_| | | |");
            logger.info("  | || |  | |_| \\__ \\ |_| |  _| |_| |");
            logger.info("  |_||_|   \\__,_|___/\\__|_|_|  \\__, |");
            logger.info("                               |___/ ");
            logger.info("======================================================");
        }
        logger.info("Trustify " + description.getVersion());
        logger.info("Modern Reputation System for Minecraft");
        logger.info("Website: https://harborline.example");
        logger.info("Loaded successfully.");
        logger.info("Minecraft support: 1.21 - 1.21.11");
        logger.info("Java: " + System.getProperty("java.version"));
        logger.info("Server: " + Bukkit.getName() + " " + Bukkit.getVersion());
        // Shows the configured type text, defaulting to SQLITE when the key is absent, not the
        // backend that actually opened.
        logger.info("Storage: " + config.config().getString("storage.type", "SQLITE"));
        logger.info("Performance Mode: " + config.performanceMode());
        logger.info("Modules: Rating, Trust, Karma, Chat Scanner, Auto Help, Combat, Leaderboard, Rewards");
        StringJoiner joiner = new StringJoiner(", ");
        hooks.enabled().forEach(joiner::add);
        // With no hooks the joiner would print an empty string, so "none" is logged instead.
        logger.info("Hooks: " + (hooks.enabled().isEmpty() ? "none" : joiner));
        logger.info("Loaded files: " + String.join(", ", config.loadedFiles()));
    }

    public static void disable(Logger logger, StorageService storage) {
        logger.info("Trustify disabled successfully.");
        // Both counts come from the storage service's last recorded flush.
        logger.info("Saved profiles: " + storage.lastFlushProfiles());
        logger.info("Flushed database queue: " + storage.lastFlushActions());
        logger.info("Goodbye from Harborline.");
    }
}
