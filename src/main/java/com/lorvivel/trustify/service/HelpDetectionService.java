/*
 * Credits players for helping newbies in two ways, each through TrustifyService.applyAction and
 * HelpfulActionDetectedEvent with a per-helper cooldown. Item giving remembers who dropped a
 * useful item and credits that player when a different, newbie player picks it up. Proximity runs
 * a repeating task that credits a non-newbie who stays within range of a newbie for the required
 * time. The same task warns each newbie, at most once per warning cooldown, about a nearby player
 * whose trust status carries the warning flag.
 */
package com.lorvivel.trustify.service;

import com.lorvivel.trustify.api.event.HelpfulActionDetectedEvent;
import com.lorvivel.trustify.config.ConfigService;
import com.lorvivel.trustify.config.MessageService;
import com.lorvivel.trustify.model.PlayerProfile;
import com.lorvivel.trustify.model.ScoreType;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public final class HelpDetectionService {
    private final JavaPlugin plugin;
    private final ConfigService config;
    private final MessageService messages;
    private final TrustifyService scores;
    private final StorageService storage;
    private final NewbieService newbies;
    private final CooldownService cooldowns;
    private final StatusRegistry statuses;
    private final PerformanceService performance;
    /**
     * Maps a dropped item entity's UUID to the UUID of the player who dropped it.
     */
    private final Map<UUID, UUID> droppedBy = new ConcurrentHashMap<>();
    /**
     * Maps the key "helperUuid:newbieUuid" to the millis when that pair was first seen in range.
     */
    private final Map<String, Long> proximitySessions = new ConcurrentHashMap<>();

    public HelpDetectionService(JavaPlugin plugin, ConfigService config, MessageService messages, TrustifyService scores,
                                StorageService storage, NewbieService newbies, CooldownService cooldowns,
                                StatusRegistry statuses, PerformanceService performance) {
        this.plugin = plugin;
        this.config = config;
        this.messages = messages;
        this.scores = scores;
        this.storage = storage;
        this.newbies = newbies;
        this.cooldowns = cooldowns;
        this.statuses = statuses;
        this.performance = performance;
    }

    public void rememberDrop(Item item, Player player) {
        if (!config.trustModule().getBoolean("help-detection.item-giving.enabled", true)) {
            return;
        }
        // Only materials that pass useful are remembered, so other drops can never earn credit.
        if (useful(item.getItemStack().getType())) {
            droppedBy.put(item.getUniqueId(), player.getUniqueId());
        }
    }

    public void handlePickup(Item item, Player picker) {
        // The entry is removed on every pickup, so each drop can credit at most once. A self
        // pickup, a non-newbie picker or an unrecorded item ends here.
        UUID giverUuid = droppedBy.remove(item.getUniqueId());
        if (giverUuid == null || giverUuid.equals(picker.getUniqueId()) || !newbies.isNewbie(picker)) {
            return;
        }
        // Bukkit.getPlayer returns null when the giver is offline, and then no credit is given.
        Player giver = Bukkit.getPlayer(giverUuid);
        long ms = config.actionCooldownSeconds("give-useful-item", 300L) * 1000L;
        if (giver == null || !cooldowns.ready(giverUuid, "give-useful-item", ms)) {
            return;
        }
        cooldowns.mark(giverUuid, "give-useful-item", ms);
        scores.applyAction(giver, "give-useful-item", "Gave useful item to newbie", true);
        Bukkit.getPluginManager().callEvent(new HelpfulActionDetectedEvent(giver, picker, "give-useful-item"));
    }

    public void startProximityTask() {
        if (!config.trustModule().getBoolean("help-detection.proximity.enabled", true)) {
            return;
        }
        // The interval is at least 10 seconds. The default of 15 becomes 300 ticks for both the
        // first delay and the period.
        long seconds = Math.max(10L, config.trustModule().getLong("help-detection.proximity.interval-seconds", 15L));
        Bukkit.getScheduler().runTaskTimer(plugin, this::checkProximity, seconds * 20L, seconds * 20L);
    }

    private void checkProximity() {
        long started = System.nanoTime();
        double radius = config.trustModule().getDouble("help-detection.proximity.radius", 8.0);
        // Squared distances are compared so no square root is needed: a radius of 8 compares
        // against 64.
        double radiusSquared = radius * radius;
        long requiredMs = config.trustModule().getLong("help-detection.proximity.required-seconds", 180L) * 1000L;
        for (Player newbie : Bukkit.getOnlinePlayers()) {
            if (!newbies.isNewbie(newbie)) {
                continue;
            }
            warnDangerousNearby(newbie, radiusSquared);
            for (Player helper : newbie.getWorld().getPlayers()) {
                String key = helper.getUniqueId() + ":" + newbie.getUniqueId();
                // Self, other newbies and anyone out of range are skipped, and their session is
                // dropped, which restarts the required time.
                if (helper.equals(newbie) || newbies.isNewbie(helper) || helper.getLocation().distanceSquared(newbie.getLocation()) > radiusSquared) {
                    proximitySessions.remove(key);
                    continue;
                }
                // A helper:newbie session starts when the pair is first seen in range. The stored
                // start time is kept until credit is given or the pair is seen apart.
                long now = System.currentTimeMillis();
                long sessionStart = proximitySessions.getOrDefault(key, now);
                proximitySessions.putIfAbsent(key, sessionStart);
                // With defaults (15-second checks, 180 seconds required), credit comes on the
                // first check at least 180 s after the start. If the helper is still on cooldown,
                // the session is kept and credit comes on a later check.
                long helpCooldown = config.actionCooldownSeconds("help-newbie", 600L) * 1000L;
                if (now - sessionStart >= requiredMs && cooldowns.ready(helper.getUniqueId(), "help-newbie", helpCooldown)) {
                    cooldowns.mark(helper.getUniqueId(), "help-newbie", helpCooldown);
                    proximitySessions.remove(key);
                    scores.applyAction(helper, "help-newbie", "Proximity help session with newbie", true);
                    Bukkit.getPluginManager().callEvent(new HelpfulActionDetectedEvent(helper, newbie, "help-newbie"));
                }
            }
        }
        // Converts nanoseconds to milliseconds as a fraction.
        performance.lastProximityMs((System.nanoTime() - started) / 1_000_000.0D);
    }

    private void warnDangerousNearby(Player newbie, double radiusSquared) {
        long warnMs = config.config().getLong("trust-warning.cooldown-seconds", 120L) * 1000L;
        if (!config.config().getBoolean("trust-warning.enabled", true) || !cooldowns.ready(newbie.getUniqueId(), "danger-warning", warnMs)) {
            return;
        }
        for (Player nearby : newbie.getWorld().getPlayers()) {
            if (nearby.equals(newbie) || nearby.getLocation().distanceSquared(newbie.getLocation()) > radiusSquared) {
                continue;
            }
            // Only profiles already in the cache are checked, so a nearby player whose profile is
            // not loaded never triggers the warning.
            PlayerProfile profile = storage.cached(nearby.getUniqueId());
            // The first flagged nearby player sends one message and starts the newbie's warning
            // cooldown; the other nearby players are not checked.
            if (profile != null && statuses.status(ScoreType.TRUST, profile.trust()).warning()) {
                cooldowns.mark(newbie.getUniqueId(), "danger-warning", warnMs);
                messages.send(newbie, "warning.dangerous-nearby", Map.of("%player%", nearby.getName()));
                return;
            }
        }
    }

    /**
     * The ignored list wins first. With useful-items-only off, every material not ignored counts.
     * Names are compared exactly to Material.name(), for example "BREAD".
     */
    private boolean useful(Material material) {
        List<String> ignored = config.trustModule().getStringList("help-detection.item-giving.ignored-materials");
        if (ignored.contains(material.name())) {
            return false;
        }
        if (!config.trustModule().getBoolean("help-detection.item-giving.useful-items-only", true)) {
            return true;
        }
        return config.trustModule().getStringList("help-detection.item-giving.useful-materials").contains(material.name());
    }
}
