/*
 * Forwards a request for one player to view another player's profile to GuiManager.
 */
package com.lorvivel.trustify.gui;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

public final class PlayerProfileGui {
    private final GuiManager gui;

    public PlayerProfileGui(GuiManager gui) {
        this.gui = gui;
    }

    public void open(Player viewer, OfflinePlayer target) {
        gui.openProfile(viewer, target);
    }
}
