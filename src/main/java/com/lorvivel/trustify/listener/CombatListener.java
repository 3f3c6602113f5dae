/*
 * Passes each player death that was caused by a different player to
 * CombatAnalyzeService.handleKill as a killer and victim pair.
 */
package com.lorvivel.trustify.listener;

import com.lorvivel.trustify.service.CombatAnalyzeService;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;

public final class CombatListener implements Listener {
    private final CombatAnalyzeService combat;

    public CombatListener(CombatAnalyzeService combat) {
        this.combat = combat;
    }

    /**
     * Only deaths by another player's hand reach the combat rules.
     */
    @EventHandler
    public void onDeath(PlayerDeathEvent event) {
        Player victim = event.getEntity();
        // getKiller is null when no player caused the death, for example a fall or a mob.
        Player killer = victim.getKiller();
        // Self-kills are excluded by UUID, so the combat rules never see a player as his own
        // killer.
        if (killer != null && !killer.getUniqueId().equals(victim.getUniqueId())) {
            combat.handleKill(killer, victim);
        }
    }
}
