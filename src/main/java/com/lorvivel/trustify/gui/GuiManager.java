/*
 * Builds and opens the plugin's chest-menu screens and sends clicks in them back to the action
 * handler. Each open method gathers its data, either from the storage cache or from a profile
 * future that then hops onto the main server thread. It fills a placeholder map, creates a
 * holder-owned inventory from the layout config and lays out configured items whose click actions
 * are stored on that holder. A click is looked up by slot and click type on the holder, and reopen
 * rebuilds a screen from the holder's type, target, data and page. Paged screens clamp the page
 * and map each list entry to one configured entry slot.
 */
package com.lorvivel.trustify.gui;

import com.lorvivel.trustify.config.ConfigService;
import com.lorvivel.trustify.config.MessageService;
import com.lorvivel.trustify.model.LeaderboardEntry;
import com.lorvivel.trustify.model.LeaderboardType;
import com.lorvivel.trustify.model.PerformanceSnapshot;
import com.lorvivel.trustify.model.PlayerProfile;
import com.lorvivel.trustify.model.RatingType;
import com.lorvivel.trustify.model.ScoreType;
import com.lorvivel.trustify.service.CooldownService;
import com.lorvivel.trustify.service.LeaderboardService;
import com.lorvivel.trustify.service.PerformanceService;
import com.lorvivel.trustify.service.RatingService;
import com.lorvivel.trustify.service.StatusRegistry;
import com.lorvivel.trustify.service.StorageService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Central entry point for all Trustify menus; the holder created for each screen carries the state
 * needed to rebuild it, so nothing per-viewer is kept here.
 */
public final class GuiManager {
    private final JavaPlugin plugin;
    private final ConfigService config;
    private final MessageService messages;
    private final StorageService storage;
    private final StatusRegistry statuses;
    private final LeaderboardService leaderboards;
    private final PerformanceService performance;
    private final CooldownService cooldowns;
    /**
     * Reads titles, sizes and item sections from the GUI layout; it is handed to the item builder,
     * so it must be built first in the constructor.
     */
    private final GuiConfigLoader loader;
    private final GuiItemBuilder itemBuilder;
    /**
     * Runs click actions; it receives this manager so actions can open or reopen screens.
     */
    private final GuiActionHandler actions;

    /**
     * The rating service is not stored here; it is only passed through to the action handler.
     */
    public GuiManager(JavaPlugin plugin, ConfigService config, MessageService messages, StorageService storage, StatusRegistry statuses, LeaderboardService leaderboards, PerformanceService performance, RatingService ratings, CooldownService cooldowns) {
        this.plugin = plugin;
        this.config = config;
        this.messages = messages;
        this.storage = storage;
        this.statuses = statuses;
        this.leaderboards = leaderboards;
        this.performance = performance;
        this.cooldowns = cooldowns;
        this.loader = new GuiConfigLoader(config);
        this.itemBuilder = new GuiItemBuilder(loader, messages);
        this.actions = new GuiActionHandler(this, messages, storage, leaderboards, ratings);
    }

    /**
     * Only the layout is reloaded; inventories that are already open keep the items and actions
     * they were built with until they are reopened.
     */
    public void reload() {
        loader.reload();
    }

    /**
     * Inventories owned by any other holder, and clicks by non-players, are ignored and left
     * uncancelled.
     */
    public void handleClick(InventoryClickEvent event) {
        if (!(event.getInventory().getHolder() instanceof TrustifyGuiHolder holder)) {
            return;
        }
        if (!(event.getWhoClicked() instanceof Player player)) {
            return;
        }
        // Cancelled before any action runs, so no item can be moved or taken out of a Trustify
        // menu.
        event.setCancelled(true);
        // Shift is tested first, so a shift plus right click counts as "shift-click"; these three
        // strings must match the click keys under each item's actions section.
        String clickType = event.isShiftClick() ? "shift-click" : event.isRightClick() ? "right-click" : "left-click";
        actions.handle(player, holder, holder.actions(event.getRawSlot(), clickType));
    }

    /**
     * Rebuilds the screen described by the holder, keeping its page and data; unknown types fall
     * back to the main menu.
     */
    public void reopen(Player player, TrustifyGuiHolder holder) {
        switch (holder.type()) {
            case "main-gui" -> openMain(player);
            case "profile-gui" -> openProfile(player, Bukkit.getOfflinePlayer(holder.targetUuid()));
            // Bukkit.getPlayer gives null for an offline target, which openRate reports as
            // player-not-found.
            case "rate-gui" -> openRate(player, Bukkit.getPlayer(holder.targetUuid()));
            // Both names rebuild the same confirm screen, with the rating type read back from the
            // holder data.
            case "rate-confirm-gui", "negative-rating-confirm-gui" -> openRateConfirm(player, holder.targetUuid(), RatingType.parse(holder.data()));
            case "rating-player-list-gui" -> openRatingPlayerList(player, holder.page());
            case "leaderboard-menu-gui" -> openLeaderboardMenu(player);
            case "leaderboard-list-gui" -> openLeaderboardList(player, LeaderboardType.parse(holder.data()), holder.page());
            case "status-info-gui", "status-guide-gui" -> openStatusInfo(player);
            case "rewards-menu-gui", "rewards-gui" -> openRewardsMenu(player);
            case "rewards-list-gui" -> openRewardsList(player, holder.data());
            case "help-menu-gui", "help-gui" -> openHelpMenu(player);
            case "help-category-gui" -> openHelpCategory(player, holder.data());
            case "admin-main-gui" -> openAdminMain(player);
            case "admin-stats-gui" -> openAdminStats(player);
            case "admin-player-list-gui" -> openAdminPlayerList(player, holder.page());
            case "admin-player-inspect-gui" -> openAdminInspect(player, holder.targetUuid());
            case "admin-performance-gui" -> openAdminPerformance(player);
            case "admin-modules-gui" -> openAdminModules(player);
            case "admin-logs-gui" -> openAdminLogs(player, holder.targetUuid(), holder.page());
            case "confirm-action-gui" -> openConfirmAction(player, holder.data());
            default -> openMain(player);
        }
    }

    /**
     * Opens with empty data, so the data-driven screens get their defaults, for example the weekly
     * rewards category.
     */
    public void openByName(Player player, String guiName, UUID targetUuid) {
        openByName(player, guiName, targetUuid, "");
    }

    /**
     * Named opening from actions or commands; paged lists always start at page 1, and a null
     * target means the viewer themselves for the profile and rate screens.
     */
    public void openByName(Player player, String guiName, UUID targetUuid, String data) {
        switch (guiName) {
            case "main-gui" -> openMain(player);
            case "profile-gui" -> openProfile(player, Bukkit.getOfflinePlayer(targetUuid == null ? player.getUniqueId() : targetUuid));
            case "rate-gui" -> {
                // With a null target the viewer rates themselves, which openRate rejects with
                // target-self; an offline target opens nothing and sends no message.
                Player target = Bukkit.getPlayer(targetUuid == null ? player.getUniqueId() : targetUuid);
                if (target != null) {
                    openRate(player, target);
                }
            }
            case "rating-player-list-gui" -> openRatingPlayerList(player, 1);
            case "negative-rating-confirm-gui", "rate-confirm-gui" -> openRateConfirm(player, targetUuid, RatingType.parse(data));
            case "leaderboard-menu-gui" -> openLeaderboardMenu(player);
            case "leaderboard-list-gui" -> openLeaderboardList(player, LeaderboardType.parse(data), 1);
            case "status-info-gui", "status-guide-gui" -> openStatusInfo(player);
            case "rewards-menu-gui", "rewards-gui" -> openRewardsMenu(player);
            case "rewards-list-gui" -> openRewardsList(player, data);
            case "help-menu-gui", "help-gui" -> openHelpMenu(player);
            case "help-category-gui" -> openHelpCategory(player, data);
            case "admin-main-gui" -> openAdminMain(player);
            case "admin-stats-gui" -> openAdminStats(player);
            case "admin-player-list-gui" -> openAdminPlayerList(player, 1);
            case "admin-player-inspect-gui" -> openAdminInspect(player, targetUuid);
            case "admin-performance-gui" -> openAdminPerformance(player);
            case "admin-modules-gui" -> openAdminModules(player);
            case "admin-logs-gui" -> openAdminLogs(player, targetUuid, 1);
            default -> openMain(player);
        }
    }

    /**
     * The profile comes back as a future; the inventory is built inside runTask so it happens on
     * the main server thread, as Bukkit inventory calls require.
     */
    public void openMain(Player player) {
        storage.profile(player).thenAccept(profile -> Bukkit.getScheduler().runTask(plugin, () ->
                openStatic(player, "main-gui", new TrustifyGuiHolder("main-gui", player.getUniqueId(), "", 1, "main-gui"), profilePlaceholders(player, profile), player)));
    }

    public void openProfile(Player viewer, OfflinePlayer target) {
        storage.profile(target).thenAccept(profile -> Bukkit.getScheduler().runTask(plugin, () -> {
            // The holder stores the target's UUID, not the viewer's, so reopen and the back button
            // return to the same profile.
            TrustifyGuiHolder holder = new TrustifyGuiHolder("profile-gui", target.getUniqueId(), "", 1, "main-gui");
            openStatic(viewer, "profile-gui", holder, profilePlaceholders(viewer, profile), target);
        }));
    }

    /**
     * Rating needs an online target that is not the viewer; either failure only sends a message.
     */
    public void openRate(Player viewer, Player target) {
        if (target == null) {
            messages.send(viewer, "general.player-not-found");
            return;
        }
        if (viewer.getUniqueId().equals(target.getUniqueId())) {
            messages.send(viewer, "general.target-self");
            return;
        }
        Map<String, String> placeholders = basePlaceholders(viewer);
        placeholders.put("%player_name%", target.getName());
        placeholders.put("%target_uuid%", target.getUniqueId().toString());
        openStatic(viewer, "rate-gui", new TrustifyGuiHolder("rate-gui", target.getUniqueId(), "", 1, "profile-gui"), placeholders, target);
    }

    /**
     * Both rating types open the same negative-rating-confirm-gui layout; the type key is kept as
     * holder data so reopen can parse it back.
     */
    public void openRateConfirm(Player viewer, UUID targetUuid, RatingType type) {
        if (targetUuid == null || type == null) {
            return;
        }
        OfflinePlayer target = Bukkit.getOfflinePlayer(targetUuid);
        Map<String, String> placeholders = basePlaceholders(viewer);
        // An offline player never seen by the server can have a null name, shown as "Unknown".
        placeholders.put("%player_name%", target.getName() == null ? "Unknown" : target.getName());
        placeholders.put("%target_uuid%", targetUuid.toString());
        placeholders.put("%rating_type%", type.key());
        openStatic(viewer, "negative-rating-confirm-gui", new TrustifyGuiHolder("negative-rating-confirm-gui", targetUuid, type.key(), 1, "rate-gui"), placeholders, target);
    }

    /**
     * Lists online players the viewer can see, excluding the viewer, sorted by name without regard
     * to case.
     */
    public void openRatingPlayerList(Player player, int page) {
        List<Player> players = new ArrayList<>();
        for (Player target : Bukkit.getOnlinePlayers()) {
            if (!target.getUniqueId().equals(player.getUniqueId()) && player.canSee(target)) {
                players.add(target);
            }
        }
        players.sort(Comparator.comparing(Player::getName, String.CASE_INSENSITIVE_ORDER));
        List<Integer> slots = loader.layout().getIntegerList("rating-player-list-gui.entry-slots");
        // The page size is the number of configured entry slots, so entry i on a page goes into
        // slot i of that list; it is kept at least 1.
        int pageSize = Math.max(1, slots.size());
        int pageCount = PaginatedGui.pageCount(players.size(), pageSize);
        // Clamps the request into 1..pageCount, for example page 5 of 3 becomes 3 and page 0
        // becomes 1; if pageCount is 0 the result is still 1.
        int safePage = Math.max(1, Math.min(page, pageCount));
        Map<String, String> placeholders = basePlaceholders(player);
        placeholders.put("%page%", String.valueOf(safePage));
        // Next is capped at the last page and previous at page 1, so on page 3 of 3 both buttons
        // point at pages 3 and 2.
        placeholders.put("%next_page%", String.valueOf(Math.min(pageCount, safePage + 1)));
        placeholders.put("%previous_page%", String.valueOf(Math.max(1, safePage - 1)));
        TrustifyGuiHolder holder = new TrustifyGuiHolder("rating-player-list-gui", player.getUniqueId(), "", safePage, "main-gui");
        Inventory inventory = createInventory(player, "rating-player-list-gui", holder, placeholders);
        // Converts hours to milliseconds, for example 24 h is 86,400,000 ms; the rating module key
        // wins, then rating.cooldown-hours, then 24.
        long configuredCooldown = config.ratingModule().getLong("cooldown-hours-per-target", config.config().getLong("rating.cooldown-hours", 24L)) * 60L * 60L * 1000L;
        List<Player> pageEntries = PaginatedGui.page(players, safePage, pageSize);
        for (int i = 0; i < pageEntries.size(); i++) {
            Player target = pageEntries.get(i);
            // Only the cache is read so this loop never waits on storage; an uncached player gets
            // base placeholders, so their score and status placeholders stay unfilled.
            PlayerProfile cached = storage.cached(target.getUniqueId());
            // Each call builds the admin statistics over every cached profile again, so this work
            // grows with entries times cached profiles.
            Map<String, String> p = cached == null ? basePlaceholders(player) : profilePlaceholders(player, cached);
            p.put("%player_name%", target.getName());
            p.put("%target_uuid%", target.getUniqueId().toString());
            p.put("%page%", String.valueOf(safePage));
            String key = "rate:" + target.getUniqueId();
            // The bypass permission forces a zero remaining time, so every target shows "Ready"
            // and the normal entry item.
            long remaining = player.hasPermission("trustify.bypass.cooldown") ? 0L : cooldowns.remaining(player.getUniqueId(), key);
            p.put("%cooldown%", remaining > 0L ? cooldowns.remainingText(player.getUniqueId(), key) : "Ready");
            // The cooldown item needs both time left and a configured cooldown above zero, so
            // setting the hours to 0 always shows the normal entry item.
            String itemPath = remaining > 0L && configuredCooldown > 0L ? "rating-player-list-gui.cooldown-item" : "rating-player-list-gui.entry-item";
            setConfiguredItem(inventory, holder, itemPath, slots.get(i), p, target);
        }
        // Static items are placed after the entries, so a static item configured on an entry slot
        // replaces that entry.
        addItems(player, inventory, holder, "rating-player-list-gui.items", placeholders, player);
        player.openInventory(inventory);
    }

    public void openLeaderboardMenu(Player player) {
        openStatic(player, "leaderboard-menu-gui", new TrustifyGuiHolder("leaderboard-menu-gui", player.getUniqueId(), "", 1, "main-gui"), basePlaceholders(player));
    }

    /**
     * Shows one page of the chosen leaderboard; the type key is kept as holder data so reopen and
     * paging stay on the same board.
     */
    public void openLeaderboardList(Player player, LeaderboardType type, int page) {
        List<LeaderboardEntry> entries = leaderboards.entries(type);
        List<Integer> slots = loader.layout().getIntegerList("leaderboard-list-gui.entry-slots");
        int pageSize = Math.max(1, slots.size());
        int pageCount = PaginatedGui.pageCount(entries.size(), pageSize);
        int safePage = Math.max(1, Math.min(page, pageCount));
        Map<String, String> placeholders = basePlaceholders(player);
        placeholders.put("%type%", type.key());
        placeholders.put("%page%", String.valueOf(safePage));
        placeholders.put("%next_page%", String.valueOf(Math.min(pageCount, safePage + 1)));
        placeholders.put("%previous_page%", String.valueOf(Math.max(1, safePage - 1)));
        TrustifyGuiHolder holder = new TrustifyGuiHolder("leaderboard-list-gui", player.getUniqueId(), type.key(), safePage, "leaderboard-menu-gui");
        Inventory inventory = createInventory(player, "leaderboard-list-gui", holder, placeholders);
        List<LeaderboardEntry> pageEntries = PaginatedGui.page(entries, safePage, pageSize);
        for (int i = 0; i < pageEntries.size(); i++) {
            LeaderboardEntry entry = pageEntries.get(i);
            // Starts from a copy of the page map, so entry keys never leak into the static items
            // placed later.
            Map<String, String> p = new HashMap<>(placeholders);
            p.put("%player_name%", entry.name());
            p.put("%target_uuid%", entry.uuid().toString());
            p.put("%rank%", String.valueOf(entry.position()));
            p.put("%position%", String.valueOf(entry.position()));
            p.put("%score%", format(entry.score()));
            p.put("%status%", entry.status());
            PlayerProfile cached = storage.cached(entry.uuid());
            // The average comes only from cached profiles, so an uncached entry shows "0.0".
            p.put("%rating_average%", cached == null ? "0.0" : format(cached.ratingAverage()));
            // The item is chosen by leaderboard position, not by slot index, so only positions 1
            // to 3 get the podium items whatever page they appear on.
            String path = switch (entry.position()) {
                case 1 -> "leaderboard-list-gui.top1-item";
                case 2 -> "leaderboard-list-gui.top2-item";
                case 3 -> "leaderboard-list-gui.top3-item";
                default -> "leaderboard-list-gui.entry-item";
            };
            setConfiguredItem(inventory, holder, path, slots.get(i), p, Bukkit.getOfflinePlayer(entry.uuid()));
        }
        addItems(player, inventory, holder, "leaderboard-list-gui.items", placeholders, null);
        player.openInventory(inventory);
    }

    public void openStatusInfo(Player player) {
        // Both status screen names open the status-guide-gui layout.
        openStatic(player, "status-guide-gui", new TrustifyGuiHolder("status-guide-gui", player.getUniqueId(), "", 1, "main-gui"), basePlaceholders(player));
    }

    public void openRewards(Player player) {
        openRewardsMenu(player);
    }

    public void openRewardsMenu(Player player) {
        // Rewards need the viewer's own profile, loaded as a future and shown on the main thread.
        storage.profile(player).thenAccept(profile -> Bukkit.getScheduler().runTask(plugin, () ->
                openStatic(player, "rewards-menu-gui", new TrustifyGuiHolder("rewards-menu-gui", player.getUniqueId(), "", 1, "main-gui"), profilePlaceholders(player, profile), player)));
    }

    public void openRewardsList(Player player, String category) {
        storage.profile(player).thenAccept(profile -> Bukkit.getScheduler().runTask(plugin, () -> {
            Map<String, String> placeholders = profilePlaceholders(player, profile);
            // A blank category falls back to weekly; the cleaned text, for example "weekly_top" as
            // "weekly top", is also stored as holder data, and cleaning it again on reopen changes
            // nothing.
            placeholders.put("%category%", cleanCategory(category, "weekly"));
            openStatic(player, "rewards-list-gui", new TrustifyGuiHolder("rewards-list-gui", player.getUniqueId(), placeholders.get("%category%"), 1, "rewards-menu-gui"), placeholders, player);
        }));
    }

    public void openHelp(Player player) {
        openHelpMenu(player);
    }

    public void openHelpMenu(Player player) {
        openStatic(player, "help-menu-gui", new TrustifyGuiHolder("help-menu-gui", player.getUniqueId(), "", 1, "main-gui"), basePlaceholders(player));
    }

    /**
     * Same category handling as rewards, with "player" as the default.
     */
    public void openHelpCategory(Player player, String category) {
        Map<String, String> placeholders = basePlaceholders(player);
        placeholders.put("%category%", cleanCategory(category, "player"));
        openStatic(player, "help-category-gui", new TrustifyGuiHolder("help-category-gui", player.getUniqueId(), placeholders.get("%category%"), 1, "help-menu-gui"), placeholders);
    }

    /**
     * Every admin screen first checks the permission configured under the screen's own layout key;
     * a blank one lets everyone in.
     */
    public void openAdminMain(Player player) {
        if (!checkPermission(player, "admin-main-gui")) {
            return;
        }
        openStatic(player, "admin-main-gui", new TrustifyGuiHolder("admin-main-gui", player.getUniqueId(), "", 1, "main-gui"), adminPlaceholders(player));
    }

    public void openAdminStats(Player player) {
        if (!checkPermission(player, "admin-stats-gui")) {
            return;
        }
        openStatic(player, "admin-stats-gui", new TrustifyGuiHolder("admin-stats-gui", player.getUniqueId(), "", 1, "admin-main-gui"), adminPlaceholders(player));
    }

    public void openAdminPerformance(Player player) {
        if (!checkPermission(player, "admin-performance-gui")) {
            return;
        }
        openStatic(player, "admin-performance-gui", new TrustifyGuiHolder("admin-performance-gui", player.getUniqueId(), "", 1, "admin-main-gui"), adminPlaceholders(player));
    }

    public void openAdminModules(Player player) {
        if (!checkPermission(player, "admin-modules-gui")) {
            return;
        }
        openStatic(player, "admin-modules-gui", new TrustifyGuiHolder("admin-modules-gui", player.getUniqueId(), "", 1, "admin-main-gui"), adminPlaceholders(player));
    }

    /**
     * Merges cached profiles with online players missing from the cache, so every online player
     * appears even before their profile loads.
     */
    public void openAdminPlayerList(Player player, int page) {
        if (!checkPermission(player, "admin-player-list-gui")) {
            return;
        }
        List<PlayerProfile> profiles = new ArrayList<>(storage.cachedProfiles());
        for (Player online : Bukkit.getOnlinePlayers()) {
            // A linear scan of the list for each online player; the work grows with online times
            // cached players.
            if (profiles.stream().noneMatch(existing -> existing.uuid().equals(online.getUniqueId()))) {
                // A temporary profile with the configured default scores and the current time; it
                // exists only in this list and is not stored.
                profiles.add(new PlayerProfile(online.getUniqueId(), online.getName(), System.currentTimeMillis(), config.defaultScore("trustify"), config.defaultScore("trust"), config.defaultScore("karma")));
            }
        }
        profiles.sort(Comparator.comparing(PlayerProfile::name, String.CASE_INSENSITIVE_ORDER));
        List<Integer> slots = loader.layout().getIntegerList("admin-player-list-gui.entry-slots");
        int pageSize = Math.max(1, slots.size());
        int pageCount = PaginatedGui.pageCount(profiles.size(), pageSize);
        int safePage = Math.max(1, Math.min(page, pageCount));
        Map<String, String> placeholders = adminPlaceholders(player);
        placeholders.put("%page%", String.valueOf(safePage));
        placeholders.put("%next_page%", String.valueOf(Math.min(pageCount, safePage + 1)));
        placeholders.put("%previous_page%", String.valueOf(Math.max(1, safePage - 1)));
        TrustifyGuiHolder holder = new TrustifyGuiHolder("admin-player-list-gui", player.getUniqueId(), "", safePage, "admin-main-gui");
        Inventory inventory = createInventory(player, "admin-player-list-gui", holder, placeholders);
        List<PlayerProfile> pageEntries = PaginatedGui.page(profiles, safePage, pageSize);
        for (int i = 0; i < pageEntries.size(); i++) {
            PlayerProfile profile = pageEntries.get(i);
            // Each entry gets that profile's placeholders, then a fresh copy of the admin totals,
            // then the clamped page number.
            Map<String, String> p = profilePlaceholders(player, profile);
            p.putAll(adminPlaceholders(player));
            p.put("%page%", String.valueOf(safePage));
            setConfiguredItem(inventory, holder, "admin-player-list-gui.entry-item", slots.get(i), p, Bukkit.getOfflinePlayer(profile.uuid()));
        }
        addItems(player, inventory, holder, "admin-player-list-gui.items", placeholders, player);
        player.openInventory(inventory);
    }

    /**
     * Loads the target's full profile, not just the cache, then builds the screen on the main
     * thread; the back button leads to the player list.
     */
    public void openAdminInspect(Player player, UUID targetUuid) {
        if (!checkPermission(player, "admin-player-inspect-gui")) {
            return;
        }
        if (targetUuid == null) {
            messages.send(player, "general.player-not-found");
            return;
        }
        storage.profile(Bukkit.getOfflinePlayer(targetUuid)).thenAccept(profile -> Bukkit.getScheduler().runTask(plugin, () -> {
            Map<String, String> placeholders = profilePlaceholders(player, profile);
            placeholders.putAll(adminPlaceholders(player));
            openStatic(player, "admin-player-inspect-gui", new TrustifyGuiHolder("admin-player-inspect-gui", targetUuid, "", 1, "admin-player-list-gui"), placeholders, Bukkit.getOfflinePlayer(targetUuid));
        }));
    }

    /**
     * With a target, up to 100 recent log lines are loaded asynchronously; without one, lines are
     * built from the profile cache so the same layout can still be shown.
     */
    public void openAdminLogs(Player player, UUID targetUuid, int page) {
        if (!checkPermission(player, "admin-logs-gui")) {
            return;
        }
        if (targetUuid != null) {
            storage.recentLogs(targetUuid, 100).thenAccept(recentLines ->
                    Bukkit.getScheduler().runTask(plugin, () -> openAdminLogsLoaded(player, targetUuid, page, recentLines)));
            return;
        }
        // These lines follow the "action source amount text" shape the log reader expects, so each
        // shows action "profile-cache" and a "+" sign from the amount "0".
        List<String> lines = storage.cachedProfiles().stream().limit(100L).map(profile ->
                "profile-cache TRUSTIFY 0 Cached profile for " + profile.name()).toList();
        openAdminLogsLoaded(player, null, page, lines);
    }

    /**
     * No permission check is made here; the action id is kept as holder data so the confirm
     * buttons can see it.
     */
    public void openConfirmAction(Player player, String actionId) {
        Map<String, String> placeholders = adminPlaceholders(player);
        placeholders.put("%action_id%", actionId);
        // Hyphens become spaces for display, so "reload-config" reads "reload config"; a null id
        // shows "Action".
        placeholders.put("%action_name%", actionId == null ? "Action" : actionId.replace('-', ' '));
        openStatic(player, "confirm-action-gui", new TrustifyGuiHolder("confirm-action-gui", player.getUniqueId(), actionId, 1, "admin-main-gui"), placeholders);
    }

    /**
     * Shared by both log sources; a null target UUID in the holder makes reopen and paging show
     * the cache view again.
     */
    private void openAdminLogsLoaded(Player player, UUID targetUuid, int page, List<String> logs) {
        List<Integer> slots = loader.layout().getIntegerList("admin-logs-gui.entry-slots");
        int pageSize = Math.max(1, slots.size());
        int pageCount = PaginatedGui.pageCount(logs.size(), pageSize);
        int safePage = Math.max(1, Math.min(page, pageCount));
        Map<String, String> placeholders = adminPlaceholders(player);
        placeholders.put("%page%", String.valueOf(safePage));
        placeholders.put("%next_page%", String.valueOf(Math.min(pageCount, safePage + 1)));
        placeholders.put("%previous_page%", String.valueOf(Math.max(1, safePage - 1)));
        TrustifyGuiHolder holder = new TrustifyGuiHolder("admin-logs-gui", targetUuid, "", safePage, "admin-main-gui");
        Inventory inventory = createInventory(player, "admin-logs-gui", holder, placeholders);
        List<String> pageLogs = PaginatedGui.page(logs, safePage, pageSize);
        for (int i = 0; i < pageLogs.size(); i++) {
            Map<String, String> p = new HashMap<>(placeholders);
            String line = pageLogs.get(i);
            // Each log line is read by position: the first space-separated word becomes the
            // action, and the whole line is the reason. The sign is taken from the amount, the
            // third word.
            p.put("%log_action%", first(line, "Action"));
            // The player name comes from the offline player and can be null for a never-seen UUID.
            p.put("%log_player%", targetUuid == null ? "Cache" : Bukkit.getOfflinePlayer(targetUuid).getName());
            String[] words = line.split(" ");
            // Splitting on single spaces means a line starting with a space moves the amount to a
            // later word; a line with fewer than three words shows "+".
            p.put("%log_score_change%", words.length > 2 && words[2].startsWith("-") ? "-" : "+");
            p.put("%log_reason%", line);
            p.put("%log_world%", "cached");
            p.put("%log_time%", "recent");
            setConfiguredItem(inventory, holder, "admin-logs-gui.entry-item", slots.get(i), p, null);
        }
        // Filters are placed before the general items, so a general item on the same slot wins.
        addItems(player, inventory, holder, "admin-logs-gui.filters", placeholders, null);
        addItems(player, inventory, holder, "admin-logs-gui.items", placeholders, null);
        player.openInventory(inventory);
    }

    private void openStatic(Player player, String guiName, TrustifyGuiHolder holder, Map<String, String> placeholders) {
        openStatic(player, guiName, holder, placeholders, player);
    }

    /**
     * Simple screens are the background, then every allowed item from "<gui>.items"; the owner is
     * the player whose data the item builder uses for each item.
     */
    private void openStatic(Player player, String guiName, TrustifyGuiHolder holder, Map<String, String> placeholders, OfflinePlayer owner) {
        Inventory inventory = createInventory(player, guiName, holder, placeholders);
        addItems(player, inventory, holder, guiName + ".items", placeholders, owner);
        player.openInventory(inventory);
    }

    /**
     * The title is rendered as plain text with the same placeholders as the items; the size
     * defaults to 54 slots when the layout gives none.
     */
    private Inventory createInventory(Player player, String guiName, TrustifyGuiHolder holder, Map<String, String> placeholders) {
        String title = messages.renderPlain(loader.title(guiName, guiName), placeholders);
        Inventory inventory = Bukkit.createInventory(holder, loader.size(guiName, 54), title);
        // The background fills every slot first, so any slot no item is placed in still shows the
        // background.
        if (loader.layout().getBoolean("global.background.enabled", true)) {
            ItemStack background = itemBuilder.background(placeholders);
            for (int i = 0; i < inventory.getSize(); i++) {
                inventory.setItem(i, background);
            }
        }
        return inventory;
    }

    /**
     * Items without a section, or failing the visibility checks, are skipped; a missing slot gives
     * -1, which setConfiguredItem ignores.
     */
    private void addItems(Player viewer, Inventory inventory, TrustifyGuiHolder holder, String path, Map<String, String> placeholders, OfflinePlayer owner) {
        ConfigurationSection items = loader.section(path);
        if (items == null) {
            return;
        }
        for (String key : items.getKeys(false)) {
            ConfigurationSection section = items.getConfigurationSection(key);
            if (section == null || !allowed(viewer, section, placeholders)) {
                continue;
            }
            setConfiguredItem(inventory, holder, path + "." + key, section.getInt("slot", -1), placeholders, owner);
        }
    }

    /**
     * Slots outside the inventory are dropped quietly, so a bad layout value does not throw.
     */
    private void setConfiguredItem(Inventory inventory, TrustifyGuiHolder holder, String path, int slot, Map<String, String> placeholders, OfflinePlayer owner) {
        if (slot < 0 || slot >= inventory.getSize()) {
            return;
        }
        ConfigurationSection section = loader.section(path);
        if (section == null) {
            return;
        }
        inventory.setItem(slot, itemBuilder.build(section, placeholders, owner));
        ConfigurationSection actions = section.getConfigurationSection("actions");
        if (actions != null) {
            // Each key under actions is a click name; its commands get placeholders filled now, so
            // the holder stores concrete values such as the entry's UUID in place of
            // %target_uuid%.
            for (String click : actions.getKeys(false)) {
                holder.setActions(slot, click, actions.getStringList(click).stream().map(action -> renderAction(action, placeholders)).toList());
            }
        }
    }

    /**
     * Plain text replacement of each key in map order; a null action becomes empty and a null
     * value replaces its key with nothing.
     */
    private String renderAction(String action, Map<String, String> placeholders) {
        String output = action == null ? "" : action;
        for (Map.Entry<String, String> entry : placeholders.entrySet()) {
            output = output.replace(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
        }
        return output;
    }

    /**
     * All four checks must pass: the required permission, a permission the viewer must lack, an
     * is-self match and a trust-status match.
     */
    private boolean allowed(Player viewer, ConfigurationSection section, Map<String, String> placeholders) {
        String permission = section.getString("permission", "");
        if (!permission.isBlank() && !viewer.hasPermission(permission)) {
            return false;
        }
        String missingPermission = section.getString("permission-missing", "");
        // Hides the item when the viewer does have this permission, for example to show an item
        // only to players without a rank.
        if (!missingPermission.isBlank() && viewer.hasPermission(missingPermission)) {
            return false;
        }
        if (section.contains("self-condition")) {
            boolean expected = section.getBoolean("self-condition");
            // A missing %is_self% counts as false, so "self-condition: true" then hides the item.
            boolean actual = Boolean.parseBoolean(placeholders.getOrDefault("%is_self%", "false"));
            if (expected != actual) {
                return false;
            }
        }
        String status = section.getString("status-condition", "");
        // Screens built from base placeholders have no status id, so any non-blank status
        // condition hides the item there; the match ignores case.
        return status.isBlank() || status.equalsIgnoreCase(placeholders.getOrDefault("%trustify_trust_status_id%", ""));
    }

    /**
     * Sends the no-permission message itself, so callers only need to return on false.
     */
    private boolean checkPermission(Player player, String guiName) {
        String permission = loader.layout().getString(guiName + ".permission", "");
        if (permission.isBlank() || player.hasPermission(permission)) {
            return true;
        }
        messages.send(player, "general.no-permission");
        return false;
    }

    /**
     * Defaults treat the viewer as the target, with page 1 and is-self true; callers override
     * these keys for other targets and pages.
     */
    private Map<String, String> basePlaceholders(Player player) {
        Map<String, String> p = new HashMap<>();
        p.put("%viewer_name%", player.getName());
        p.put("%viewer_uuid%", player.getUniqueId().toString());
        p.put("%player_name%", player.getName());
        p.put("%target_uuid%", player.getUniqueId().toString());
        p.put("%page%", "1");
        p.put("%next_page%", "2");
        p.put("%previous_page%", "1");
        p.put("%is_self%", "true");
        p.put("%category%", "");
        // Every base map also carries the admin totals, so each call scans all cached profiles and
        // takes a performance snapshot.
        p.putAll(adminPlaceholders(player));
        return p;
    }

    /**
     * Builds the base map, then points every target key at the given profile and adds its scores,
     * statuses and ranks.
     */
    private Map<String, String> profilePlaceholders(Player viewer, PlayerProfile profile) {
        Map<String, String> p = basePlaceholders(viewer);
        p.put("%player_name%", profile.name());
        p.put("%target_uuid%", profile.uuid().toString());
        // Compares UUIDs, so the viewer's own profile gives "true" and any other gives "false".
        p.put("%is_self%", String.valueOf(viewer.getUniqueId().equals(profile.uuid())));
        p.put("%trustify_score%", format(profile.trustify()));
        p.put("%trustify_status%", statuses.status(ScoreType.TRUSTIFY, profile.trustify()).display());
        p.put("%trustify_status_id%", statuses.status(ScoreType.TRUSTIFY, profile.trustify()).id());
        p.put("%trustify_rank%", rank(LeaderboardType.TRUSTIFY, profile.uuid()));
        p.put("%trustify_trust_score%", format(profile.trust()));
        p.put("%trustify_trust_status%", statuses.status(ScoreType.TRUST, profile.trust()).display());
        p.put("%trustify_trust_status_id%", statuses.status(ScoreType.TRUST, profile.trust()).id());
        p.put("%trustify_karma_score%", format(profile.karma()));
        p.put("%trustify_karma_status%", statuses.status(ScoreType.KARMA, profile.karma()).display());
        p.put("%trustify_rating_average%", format(profile.ratingAverage()));
        p.put("%trustify_rating_count%", String.valueOf(profile.ratingCount()));
        p.put("%trustify_helped_newbies%", String.valueOf(profile.helpedNewbies()));
        p.put("%positive_actions%", String.valueOf(profile.positiveActions()));
        p.put("%negative_actions%", String.valueOf(profile.negativeActions()));
        // Ties count as positive, for example 3 negative against 3 positive gives "Positive".
        p.put("%behavior_summary%", profile.negativeActions() > profile.positiveActions() ? "Needs improvement" : "Positive");
        // The caution text depends on whether the trust status is flagged as a warning.
        p.put("%safety_summary%", statuses.status(ScoreType.TRUST, profile.trust()).warning() ? "Use caution" : "Looks safe");
        p.put("%last_rating_date%", "Not tracked");
        p.put("%recent_helpful_activity%", profile.helpedNewbies() > 0 ? "Recently helpful" : "No recent help");
        p.put("%combat_warnings%", "cached");
        p.put("%chat_warnings%", "cached");
        p.put("%suspicious_activity%", String.valueOf(profile.negativeActions()));
        p.put("%first_seen%", date(profile.firstSeen()));
        p.put("%last_seen%", date(profile.lastSeen()));
        p.put("%weekly_progress%", rank(LeaderboardType.TRUSTIFY, profile.uuid()));
        p.put("%weekly_status%", "View leaderboard");
        // Reward states use fixed thresholds: trust at least 80 and trustify at least 50 give
        // "Available".
        p.put("%status_reward_state%", profile.trust() >= 80 ? "Available" : "Locked");
        p.put("%milestone_status%", profile.trustify() >= 50 ? "Available" : "Locked");
        p.put("%helpful_status%", profile.helpedNewbies() > 0 ? "Progressing" : "Locked");
        return p;
    }

    /**
     * Underscores and hyphens both become spaces, for example "staff-tools" becomes "staff tools".
     */
    private String cleanCategory(String category, String fallback) {
        if (category == null || category.isBlank()) {
            return fallback;
        }
        return category.replace('_', ' ').replace('-', ' ');
    }

    /**
     * Server-wide totals over the profiles cached right now, not over all stored players, plus the
     * performance snapshot and module switches.
     */
    private Map<String, String> adminPlaceholders(Player player) {
        Map<String, String> p = new HashMap<>();
        Collection<PlayerProfile> profiles = storage.cachedProfiles();
        int cached = profiles.size();
        int positive = profiles.stream().mapToInt(PlayerProfile::positiveActions).sum();
        int negative = profiles.stream().mapToInt(PlayerProfile::negativeActions).sum();
        // An empty cache gives 0 for both averages through orElse, not NaN.
        double avgTrust = profiles.stream().mapToDouble(PlayerProfile::trust).average().orElse(0);
        double avgRep = profiles.stream().mapToDouble(PlayerProfile::trustify).average().orElse(0);
        // Trust bands: at most 14 is dangerous, 15 to 34 suspicious and at least 80 trusted, so
        // the three counts can add up to fewer than all cached profiles.
        long dangerous = profiles.stream().filter(profile -> profile.trust() <= 14).count();
        long suspicious = profiles.stream().filter(profile -> profile.trust() >= 15 && profile.trust() <= 34).count();
        long trusted = profiles.stream().filter(profile -> profile.trust() >= 80).count();
        PerformanceSnapshot snapshot = performance.snapshot();
        p.put("%cached_profiles%", String.valueOf(cached));
        p.put("%online_tracked%", String.valueOf(Bukkit.getOnlinePlayers().size()));
        p.put("%total_ratings%", String.valueOf(profiles.stream().mapToInt(PlayerProfile::ratingCount).sum()));
        p.put("%total_positive_actions%", String.valueOf(positive));
        p.put("%total_negative_actions%", String.valueOf(negative));
        p.put("%total_helpful_actions%", String.valueOf(profiles.stream().mapToInt(PlayerProfile::helpedNewbies).sum()));
        p.put("%average_trust%", format(avgTrust));
        p.put("%average_reputation%", format(avgRep));
        p.put("%dangerous_players%", String.valueOf(dangerous));
        p.put("%suspicious_players%", String.valueOf(suspicious));
        p.put("%trusted_players%", String.valueOf(trusted));
        p.put("%database_type%", config.config().getString("storage.type", "SQLITE"));
        p.put("%pending_database_writes%", String.valueOf(snapshot.pendingActions()));
        // Negative ages are shown as 0.
        p.put("%leaderboard_age%", String.valueOf(Math.max(0L, snapshot.leaderboardAgeSeconds())));
        p.put("%performance_mode%", snapshot.mode());
        p.put("%last_autosave%", "async");
        p.put("%last_save_duration%", "async");
        p.put("%chat_average_ms%", format(snapshot.averageChatScanMs()));
        p.put("%proximity_ms%", format(snapshot.lastProximityMs()));
        // Under 1000 pending writes shows "Healthy", so 999 is Healthy and 1000 is Busy.
        p.put("%memory_safe_status%", snapshot.pendingActions() < 1000 ? "Healthy" : "Busy");
        // A missing "enabled" key counts as enabled for every module.
        p.put("%module_chat%", enabled(config.chatModule().getBoolean("enabled", true)));
        p.put("%module_rating%", enabled(config.ratingModule().getBoolean("enabled", true)));
        p.put("%module_trust%", enabled(config.trustModule().getBoolean("enabled", true)));
        p.put("%module_newbie%", enabled(config.newbieModule().getBoolean("enabled", true)));
        p.put("%module_combat%", enabled(config.combatModule().getBoolean("enabled", true)));
        p.put("%module_rewards%", enabled(config.rewards().getBoolean("enabled", true)));
        p.put("%module_leaderboards%", enabled(config.config().getBoolean("leaderboard.enabled", true)));
        p.put("%hook_placeholderapi%", Bukkit.getPluginManager().isPluginEnabled("PlaceholderAPI") ? "Hooked" : "Missing");
        return p;
    }

    /**
     * A negative rank from the leaderboard service means not ranked and is shown as "-".
     */
    private String rank(LeaderboardType type, UUID uuid) {
        int rank = leaderboards.rank(type, uuid);
        return rank < 0 ? "-" : String.valueOf(rank);
    }

    /**
     * Returns the text before the first space, for example "profile-cache" from a cache line; a
     * null or blank line gives the fallback.
     */
    private String first(String line, String fallback) {
        if (line == null || line.isBlank()) {
            return fallback;
        }
        String[] parts = line.split(" ");
        return parts.length == 0 ? fallback : parts[0];
    }

    private String enabled(boolean value) {
        return value ? "Enabled" : "Disabled";
    }

    /**
     * Zero or negative times show "Unknown"; a new formatter per call avoids sharing
     * SimpleDateFormat, which is not thread-safe, and the JVM's default time zone is used.
     */
    private String date(long millis) {
        if (millis <= 0L) {
            return "Unknown";
        }
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(millis);
    }

    /**
     * Always one decimal with a dot as separator, for example 72.46 becomes "72.5" and 7 becomes
     * "7.0".
     */
    private String format(double value) {
        return String.format(Locale.US, "%.1f", value);
    }
}
