/*
 * Penalizes a killer in two cases and fires DangerousActionDetectedEvent for each: killing a
 * newbie (limited by a per-killer cooldown) and killing the same victim too often within a time
 * window. The kills map keys each killer:victim pair to the start time of its window and the
 * number of kills counted in it.
 */
package com.lorvivel.trustify.service;

import com.lorvivel.trustify.api.event.DangerousActionDetectedEvent;
import com.lorvivel.trustify.config.ConfigService;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public final class CombatAnalyzeService {
    private final ConfigService config;
    private final TrustifyService scores;
    private final NewbieService newbies;
    private final CooldownService cooldowns;
    private final Map<String, KillWindow> kills = new ConcurrentHashMap<>();

    public CombatAnalyzeService(ConfigService config, TrustifyService scores, NewbieService newbies, CooldownService cooldowns) {
        this.config = config;
        this.scores = scores;
        this.newbies = newbies;
        this.cooldowns = cooldowns;
    }

    public void handleKill(Player killer, Player victim) {
        if (!config.combatModule().getBoolean("enabled", true) || killer.hasPermission("trustify.combat.bypass")) {
            return;
        }
        if (config.combatModule().getStringList("ignored-worlds").contains(killer.getWorld().getName())) {
            return;
        }
        // The "kill-newbie" action cooldown defaults to 300 seconds, which is 300000 ms.
        long ms = config.actionCooldownSeconds("kill-newbie", 300L) * 1000L;
        // The cooldown is marked only after the penalty is applied. A cooled-down newbie kill
        // still goes on to the repeated-kill check below.
        if (newbies.isNewbie(victim) && cooldowns.ready(killer.getUniqueId(), "kill-newbie", ms)) {
            scores.applyAction(killer, "kill-newbie", "Killed a newbie");
            cooldowns.mark(killer.getUniqueId(), "kill-newbie", ms);
            Bukkit.getPluginManager().callEvent(new DangerousActionDetectedEvent(killer, "kill-newbie"));
        }
        String key = killer.getUniqueId() + ":" + victim.getUniqueId();
        long now = System.currentTimeMillis();
        // Minutes convert to ms, so the default of 20 gives 1200000 ms.
        long window = config.combatModule().getLong("same-target-window-minutes", 20L) * 60000L;
        // compute updates the pair atomically. A new window with count 1 starts when there is none
        // or the old one began more than window ms ago. Later kills do not move the start. With
        // max 2, the third kill within 20 minutes reaches count 3 and is penalized, and so is
        // every further kill in that window.
        KillWindow value = kills.compute(key, (ignored, old) -> old == null || now - old.startedAt > window ? new KillWindow(now, 1) : old.increment());
        if (value.count > config.combatModule().getInt("same-target-max-kills", 2)) {
            scores.applyAction(killer, "repeated-kill-same-player", "Repeated kill against same player");
            Bukkit.getPluginManager().callEvent(new DangerousActionDetectedEvent(killer, "repeated-kill-same-player"));
        }
    }

    /**
     * Immutable, so increment returns a copy that keeps the original start time.
     */
    private record KillWindow(long startedAt, int count) {
        private KillWindow increment() {
            return new KillWindow(startedAt, count + 1);
        }
    }
}
