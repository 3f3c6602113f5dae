/*
 * Carries out the action strings attached to a clicked menu slot. Each string first has its
 * placeholders filled in from the menu's TrustifyGuiHolder, then its leading tag picks the step to
 * take. Most steps reopen or switch menus through GuiManager, using the holder's target, data,
 * page and back values to rebuild the context. Rating tags check the target and rating type before
 * calling RatingService. Storage, leaderboard and message tags call their services directly.
 */
package com.lorvivel.trustify.gui;

import com.lorvivel.trustify.config.MessageService;
import com.lorvivel.trustify.model.LeaderboardType;
import com.lorvivel.trustify.model.RatingType;
import com.lorvivel.trustify.service.LeaderboardService;
import com.lorvivel.trustify.service.RatingService;
import com.lorvivel.trustify.service.StorageService;

import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public final class GuiActionHandler {
    private final GuiManager gui;
    private final MessageService messages;
    private final StorageService storage;
    private final LeaderboardService leaderboards;
    private final RatingService ratings;

    public GuiActionHandler(
            GuiManager gui,
            MessageService messages,
            StorageService storage,
            LeaderboardService leaderboards,
            RatingService ratings
    ) {
        this.gui = gui;
        this.messages = messages;
        this.storage = storage;
        this.leaderboards = leaderboards;
        this.ratings = ratings;
    }

    /**
     * Runs the actions in list order. Actions after a "[close]" still run, so "[close]" followed
     * by "[message] x" closes the menu and then sends x.
     */
    public void handle(Player player, TrustifyGuiHolder holder, List<String> actions) {
        for (String raw : actions) {
            // A null entry becomes an empty string, which matches no tag and is skipped.
            String action = replace(raw, holder);
            if (action.equals("[close]")) {
                player.closeInventory();
            } else if (action.equals("[back]")) {
                gui.openByName(player, holder.back(), holder.targetUuid());
            } else if (action.equals("[refresh]")) {
                gui.reopen(player, holder);
            } else if (action.startsWith("[page]")) {
                // Any page action ending in "next" moves forward; anything else moves back without
                // going below 1. For example, "[page] previous" on page 1 reopens page 1.
                int page = action.endsWith("next") ? holder.page() + 1 : Math.max(1, holder.page() - 1);
                // Only these four menu types can page; on any other type a page action does
                // nothing.
                if (holder.type().equals("rating-player-list-gui")) {
                    gui.openRatingPlayerList(player, page);
                } else if (holder.type().equals("leaderboard-list-gui")) {
                    gui.openLeaderboardList(player, LeaderboardType.parse(holder.data()), page);
                } else if (holder.type().equals("admin-player-list-gui")) {
                    gui.openAdminPlayerList(player, page);
                } else if (holder.type().equals("admin-logs-gui")) {
                    gui.openAdminLogs(player, holder.targetUuid(), page);
                }
            } else if (action.startsWith("[gui]")) {
                openGui(player, action.substring("[gui]".length()).trim(), holder);
            } else if (action.startsWith("[leaderboard]")) {
                String type = action.substring("[leaderboard]".length()).trim();
                // The key "helpful" is parsed as "trustify"; every other key is passed through
                // unchanged.
                gui.openLeaderboardList(player, LeaderboardType.parse(type.equals("helpful") ? "trustify" : type), 1);
            } else if (action.startsWith("[rate]")) {
                submitRating(player, holder.targetUuid(), action.substring("[rate]".length()).trim());
            } else if (action.startsWith("[confirm-rate]")) {
                gui.openRateConfirm(player, holder.targetUuid(), RatingType.parse(action.substring("[confirm-rate]".length()).trim()));
            } else if (action.startsWith("[rate-confirm]")) {
                submitRating(player, holder.targetUuid(), action.substring("[rate-confirm]".length()).trim());
            } else if (action.startsWith("[confirm-action-run]")) {
                runConfirmed(player, action.substring("[confirm-action-run]".length()).trim());
            } else if (action.startsWith("[confirm-action]")) {
                gui.openConfirmAction(player, action.substring("[confirm-action]".length()).trim());
            } else if (action.equals("[leaderboard-refresh]")) {
                leaderboards.updateAsync();
                gui.reopen(player, holder);
            } else if (action.equals("[storage-save]")) {
                storage.flushAsync();
                gui.reopen(player, holder);
            } else if (action.equals("[cooldown-message]")) {
                messages.send(player, "rating.already-rated");
            } else if (action.startsWith("[message]")) {
                messages.send(player, action.substring("[message]".length()).trim());
            }
        }
    }

    private void openGui(Player player, String payload, TrustifyGuiHolder holder) {
        // The payload is "name" or "name:arg". If arg parses as a UUID it becomes the new target
        // and data is cleared. If not, the holder's target is kept and arg becomes the data. For
        // example, "leaderboard-list-gui:kills" keeps the target and sets the data to "kills". Any
        // text after a second colon is ignored.
        String[] parts = payload.split(":");
        String guiName = parts[0];
        UUID target = holder.targetUuid();
        String data = holder.data();
        if (parts.length > 1) {
            try {
                target = UUID.fromString(parts[1]);
                data = "";
            } catch (IllegalArgumentException ignored) {
                target = holder.targetUuid();
                data = parts[1];
            }
        }
        gui.openByName(player, guiName, target, data);
    }

    private void submitRating(Player player, UUID targetUuid, String ratingKey) {
        // With no target in the holder, the click does nothing and no message is sent.
        if (targetUuid == null) {
            return;
        }
        Player target = Bukkit.getPlayer(targetUuid);
        RatingType type = RatingType.parse(ratingKey);
        // The target must be online. An unknown rating key gets the same not-found message.
        if (target == null || type == null) {
            messages.send(player, "general.player-not-found");
            return;
        }
        if (player.getUniqueId().equals(target.getUniqueId())) {
            messages.send(player, "general.target-self");
            return;
        }
        ratings.rate(player, target, type);
        // The menu closes only after a rating is actually submitted.
        player.closeInventory();
    }

    private void runConfirmed(Player player, String action) {
        // Matching ignores case. Any other action name does nothing.
        if (action.equalsIgnoreCase("reload")) {
            player.performCommand("trustifyadmin reload");
        } else if (action.equalsIgnoreCase("force-save")) {
            storage.flushAsync();
            messages.send(player, "admin.saved");
        }
    }

    private String replace(String input, TrustifyGuiHolder holder) {
        if (input == null) {
            return "";
        }
        String output = input;
        if (holder.targetUuid() != null) {
            output = output.replace("%target_uuid%", holder.targetUuid().toString());
        }
        // Both placeholders take the holder's data string, so one menu can fill either one. The
        // target placeholder is left as written when there is no target.
        output = output.replace("%rating_type%", holder.data());
        output = output.replace("%action_id%", holder.data());
        return output;
    }
}
