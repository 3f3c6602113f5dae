/*
 * Forwards requests for the leaderboard menu, or for a leaderboard list of a given type and page,
 * to GuiManager.
 */
package com.lorvivel.trustify.gui;

import com.lorvivel.trustify.model.LeaderboardType;

import org.bukkit.entity.Player;

public final class LeaderboardGui {
    private final GuiManager gui;

    public LeaderboardGui(GuiManager gui) {
        this.gui = gui;
    }

    public void openMenu(Player player) {
        gui.openLeaderboardMenu(player);
    }

    public void openList(Player player, LeaderboardType type, int page) {
        gui.openLeaderboardList(player, type, page);
    }
}
