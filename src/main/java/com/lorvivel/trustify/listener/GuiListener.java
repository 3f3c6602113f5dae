/*
 * Forwards every inventory click to GuiManager.handleClick, which decides what the click means.
 */
package com.lorvivel.trustify.listener;

import com.lorvivel.trustify.gui.GuiManager;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;

public final class GuiListener implements Listener {
    private final GuiManager gui;

    public GuiListener(GuiManager gui) {
        this.gui = gui;
    }

    /**
     * GuiManager ignores inventories that are not Trustify screens.
     */
    @EventHandler
    public void onClick(InventoryClickEvent event) {
        gui.handleClick(event);
    }
}
