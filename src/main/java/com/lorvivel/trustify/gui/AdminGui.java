/*
 * Forwards a request to open the admin dashboard to the shared GuiManager.
 */
package com.lorvivel.trustify.gui;

import org.bukkit.entity.Player;

public final class AdminGui {
    private final GuiManager gui;

    public AdminGui(GuiManager gui) {
        this.gui = gui;
    }

    public void openDashboard(Player player) {
        gui.openAdminMain(player);
    }
}
