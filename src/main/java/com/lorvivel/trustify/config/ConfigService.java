/*
 * Copies each bundled YAML resource into the plugin data folder when it is missing, then parses
 * the files into separate FileConfiguration fields that the getters hand out. load() must run
 * before any getter or score helper, because every field stays null until then. reload() repeats
 * the whole sequence and replaces each field with a freshly parsed object. The message file is
 * chosen from settings.language, and the score and action helpers read typed values with built-in
 * defaults, so absent keys still yield numbers. After parsing, the trust module's proximity
 * interval is checked and raised in memory if it is too low.
 */
package com.lorvivel.trustify.config;

import java.io.File;
import java.util.List;
import java.util.Locale;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public final class ConfigService {
    /**
     * Resource paths relative to the data folder. load() copies each one, and loadedFiles()
     * returns this same list.
     */
    private static final List<String> FILES = List.of(
        "config.yml",
        "layout.yml",
        "status.yml",
        "rewards.yml",
        "permissions.yml",
        "integrations.yml",
        "modules/chat.yml",
        "modules/rating.yml",
        "modules/trust.yml",
        "modules/newbie.yml",
        "modules/combat.yml",
        "messages/english.yml",
        "messages/indonesia.yml"
    );

    private final JavaPlugin plugin;
    private FileConfiguration config;
    private FileConfiguration messages;
    private FileConfiguration layout;
    private FileConfiguration status;
    private FileConfiguration rewards;
    private FileConfiguration integrations;
    private FileConfiguration chatModule;
    private FileConfiguration ratingModule;
    private FileConfiguration trustModule;
    private FileConfiguration newbieModule;
    private FileConfiguration combatModule;

    public ConfigService(JavaPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Each resource is copied with replace=false and only when the target is absent, so edited
     * files survive every load. The language file is checked on disk after copying. For example,
     * "Indonesia" becomes messages/indonesia.yml, while "french" has no file and falls back to
     * messages/english.yml.
     */
    public void load() {
        for (String file : FILES) {
            File target = new File(plugin.getDataFolder(), file);
            if (!target.exists()) {
                plugin.saveResource(file, false);
            }
        }
        // mkdirs also creates the data folder if needed, and does nothing when the directory
        // already exists.
        new File(plugin.getDataFolder(), "data/backups").mkdirs();
        config = load("config.yml");
        // Lowercasing with Locale.ROOT keeps locale-specific case rules from changing the file
        // name that is built from this value.
        String language = config.getString("settings.language", "english").toLowerCase(Locale.ROOT);
        String messagePath = "messages/" + language + ".yml";
        if (!new File(plugin.getDataFolder(), messagePath).exists()) {
            messagePath = "messages/english.yml";
        }
        messages = load(messagePath);
        layout = load("layout.yml");
        status = load("status.yml");
        rewards = load("rewards.yml");
        integrations = load("integrations.yml");
        chatModule = load("modules/chat.yml");
        ratingModule = load("modules/rating.yml");
        trustModule = load("modules/trust.yml");
        newbieModule = load("modules/newbie.yml");
        combatModule = load("modules/combat.yml");
        // Runs last because it reads trustModule, which is only assigned on the line before.
        validateIntervals();
    }

    public void reload() {
        load();
    }

    public FileConfiguration config() {
        return config;
    }

    public FileConfiguration messages() {
        return messages;
    }

    public FileConfiguration layout() {
        return layout;
    }

    public FileConfiguration status() {
        return status;
    }

    public FileConfiguration rewards() {
        return rewards;
    }

    public FileConfiguration integrations() {
        return integrations;
    }

    public FileConfiguration chatModule() {
        return chatModule;
    }

    public FileConfiguration ratingModule() {
        return ratingModule;
    }

    public FileConfiguration trustModule() {
        return trustModule;
    }

    public FileConfiguration newbieModule() {
        return newbieModule;
    }

    public FileConfiguration combatModule() {
        return combatModule;
    }

    /**
     * The list comes from List.of and is unmodifiable, so callers cannot change it.
     */
    public List<String> loadedFiles() {
        return FILES;
    }

    public boolean useMiniMessage() {
        return config.getBoolean("settings.use-minimessage", true);
    }

    public String performanceMode() {
        return config.getString("performance.mode", "BALANCED").toUpperCase(Locale.ROOT);
    }

    /**
     * With no configured key, "trust" starts at 50.0 and every other key at 0.0. The 50 matches
     * the trust column default in the players table.
     */
    public double defaultScore(String key) {
        double fallback = key.equals("trust") ? 50.0D : 0.0D;
        return config.getDouble("score.default." + key, fallback);
    }

    public double minScore(String key) {
        // The path is built as score.limits.<key>-min. "karma" defaults to -100 and every other
        // key to 0. maxScore below defaults to 100 for all keys.
        return config.getDouble("score.limits." + key + "-min", key.equals("karma") ? -100.0D : 0.0D);
    }

    public double maxScore(String key) {
        return config.getDouble("score.limits." + key + "-max", 100.0D);
    }

    /**
     * Reads action-points.<action>.<score> from the trust module. For example, actionPoint("help",
     * "trust") reads action-points.help.trust and yields 0.0 when it is absent.
     */
    public double actionPoint(String actionKey, String scoreKey) {
        return trustModule.getDouble("action-points." + actionKey + "." + scoreKey, 0.0D);
    }

    public long actionCooldownSeconds(String actionKey, long fallback) {
        return trustModule.getLong("action-points." + actionKey + ".cooldown-seconds", fallback);
    }

    /**
     * The path is relative to the data folder. Bukkit's loadConfiguration returns an empty
     * configuration for a missing or unparsable file instead of throwing, so the getters then fall
     * back to their defaults.
     */
    private FileConfiguration load(String name) {
        return YamlConfiguration.loadConfiguration(new File(plugin.getDataFolder(), name));
    }

    /**
     * The value is only changed in memory and the file on disk keeps the low value, so the warning
     * repeats on each load. For example, 5 becomes 10; an absent key reads as 15 and passes.
     */
    private void validateIntervals() {
        int proximity = trustModule.getInt("help-detection.proximity.interval-seconds", 15);
        if (proximity < 10) {
            trustModule.set("help-detection.proximity.interval-seconds", 10);
            plugin.getLogger().warning("[Trustify] proximity interval too low (" + proximity + "s). Raised to 10s for performance safety.");
        }
    }
}
