/*
 * Offers two confirmation screens that pass straight to GuiManager: one confirms a rating of a
 * given type for a target player, the other confirms a named action.
 */
package com.lorvivel.trustify.gui;

import com.lorvivel.trustify.model.RatingType;

import java.util.UUID;

import org.bukkit.entity.Player;

public final class ConfirmGui {
    private final GuiManager gui;

    public ConfirmGui(GuiManager gui) {
        this.gui = gui;
    }

    public void openNegativeRating(Player viewer, UUID targetUuid, RatingType type) {
        gui.openRateConfirm(viewer, targetUuid, type);
    }

    public void openAction(Player viewer, String action) {
        gui.openConfirmAction(viewer, action);
    }
}
