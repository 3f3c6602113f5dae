/*
 * Starts and stops the plugin. onEnable runs bootstrap, which builds every service in dependency
 * order, then publishes the API and binds commands, listeners and repeating tasks, plus a
 * placeholder expansion when PlaceholderAPI is present. The services share single ConfigService,
 * MessageService, StorageService and CooldownService instances passed in by constructor, so they
 * all see the same settings and caches. If any step throws, the error is logged and the plugin
 * disables itself. onDisable then tears down only what was created, in reverse order:
 * placeholders, API, storage, then the database.
 */
package com.lorvivel.trustify;

import com.lorvivel.trustify.api.TrustifyApiImpl;
import com.lorvivel.trustify.api.TrustifyProvider;
import com.lorvivel.trustify.command.AdminCommand;
import com.lorvivel.trustify.command.RateCommand;
import com.lorvivel.trustify.command.ScoreCommand;
import com.lorvivel.trustify.command.TopCommand;
import com.lorvivel.trustify.command.TrustifyCommand;
import com.lorvivel.trustify.config.ConfigService;
import com.lorvivel.trustify.config.MessageService;
import com.lorvivel.trustify.database.DatabaseManager;
import com.lorvivel.trustify.database.TrustifyRepository;
import com.lorvivel.trustify.gui.GuiManager;
import com.lorvivel.trustify.hook.HookService;
import com.lorvivel.trustify.listener.ChatListener;
import com.lorvivel.trustify.listener.CombatListener;
import com.lorvivel.trustify.listener.GuiListener;
import com.lorvivel.trustify.listener.HelpListener;
import com.lorvivel.trustify.listener.PlayerListener;
import com.lorvivel.trustify.model.ScoreType;
import com.lorvivel.trustify.placeholder.TrustifyPlaceholderExpansion;
import com.lorvivel.trustify.service.ChatScanService;
import com.lorvivel.trustify.service.CombatAnalyzeService;
import com.lorvivel.trustify.service.CooldownService;
import com.lorvivel.trustify.service.HelpDetectionService;
import com.lorvivel.trustify.service.LeaderboardService;
import com.lorvivel.trustify.service.NewbieService;
import com.lorvivel.trustify.service.PerformanceService;
import com.lorvivel.trustify.service.RatingService;
import com.lorvivel.trustify.service.RewardService;
import com.lorvivel.trustify.service.StatusRegistry;
import com.lorvivel.trustify.service.StorageService;
import com.lorvivel.trustify.service.TrustifyService;
import com.lorvivel.trustify.util.StartupConsole;

import java.sql.SQLException;
import java.util.Objects;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.java.JavaPlugin;

public final class TrustifyPlugin extends JavaPlugin {
   /**
    * Each field stays null until bootstrap reaches it, so after a failed start onDisable must
    * null-check every one it touches.
    */
   private ConfigService configService; private MessageService messageService; private DatabaseManager databaseManager; private TrustifyRepository repository; private StorageService storageService;
   private StatusRegistry statusRegistry; private TrustifyService trustifyService; private RatingService ratingService; private NewbieService newbieService; private CooldownService cooldownService;
   private LeaderboardService leaderboardService; private RewardService rewardService; private PerformanceService performanceService; private HelpDetectionService helpDetectionService; private HookService hookService; private GuiManager guiManager;
   private TrustifyPlaceholderExpansion placeholderExpansion;

   /**
    * Catching Exception rather than only SQLException also covers a missing command entry, whose
    * requireNonNull throws NullPointerException. disablePlugin then calls onDisable on the partly
    * built state.
    */
   @Override public void onEnable() {
      try { bootstrap(); } catch (Exception exception) { getLogger().log(Level.SEVERE, "Trustify failed to start", exception); Bukkit.getPluginManager().disablePlugin(this); }
   }

   /**
    * Teardown reverses startup: storage, whose repository was built on databaseManager, shuts down
    * before the database closes.
    */
   @Override public void onDisable() {
      if (placeholderExpansion != null) placeholderExpansion.unregister();
      TrustifyProvider.unregister();
      if (storageService != null) { storageService.shutdown(); StartupConsole.disable(getLogger(), storageService); }
      if (databaseManager != null) databaseManager.close();
   }

   /**
    * Order matters here. Config must load before any service reads it, the database must be open
    * before the repository is built on it, and storage must exist before every service that takes
    * it. An SQLException from opening the database propagates up to onEnable.
    */
   private void bootstrap() throws SQLException {
      configService = new ConfigService(this); configService.load(); messageService = new MessageService(configService); statusRegistry = new StatusRegistry(configService); statusRegistry.reload();
      databaseManager = new DatabaseManager(this, configService); databaseManager.open(); repository = new TrustifyRepository(databaseManager, configService); storageService = new StorageService(this, configService, repository);
      cooldownService = new CooldownService(); newbieService = new NewbieService(configService); leaderboardService = new LeaderboardService(this, configService, repository, statusRegistry); performanceService = new PerformanceService(configService, storageService, leaderboardService);
      // TrustifyService receives the reward service through a setter after construction rather
      // than through its constructor.
      rewardService = new RewardService(configService); trustifyService = new TrustifyService(this, configService, storageService, statusRegistry); trustifyService.rewardService(rewardService);
      ratingService = new RatingService(this, configService, messageService, storageService, trustifyService, cooldownService); guiManager = new GuiManager(this, configService, messageService, storageService, statusRegistry, leaderboardService, performanceService, ratingService, cooldownService);
      // Hooks are detected here so that registerPlaceholders can later ask whether PlaceholderAPI
      // is present.
      helpDetectionService = new HelpDetectionService(this, configService, messageService, trustifyService, storageService, newbieService, cooldownService, statusRegistry, performanceService); hookService = new HookService(); hookService.detect();
      registerApi(); registerCommands(); registerListeners(); registerTasks(); registerPlaceholders();
      StartupConsole.enable(getLogger(), getDescription(), configService, hookService);
   }

   private void registerApi() { TrustifyProvider.register(new TrustifyApiImpl(storageService, trustifyService)); }

   private void registerCommands() {
      // getCommand returns null for a command not declared in plugin.yml, so requireNonNull fails
      // the startup rather than leaving the command unbound. The trustify and rep commands get
      // separate but identically built executors.
      Objects.requireNonNull(getCommand("trustify")).setExecutor(new TrustifyCommand(messageService, guiManager)); Objects.requireNonNull(getCommand("rep")).setExecutor(new TrustifyCommand(messageService, guiManager));
      Objects.requireNonNull(getCommand("rate")).setExecutor(new RateCommand(messageService, guiManager, ratingService)); Objects.requireNonNull(getCommand("top")).setExecutor(new TopCommand(messageService, guiManager, leaderboardService));
      // One ScoreCommand class serves both trust and karma, told apart only by the ScoreType
      // passed in.
      Objects.requireNonNull(getCommand("trust")).setExecutor(new ScoreCommand(this, messageService, storageService, statusRegistry, ScoreType.TRUST)); Objects.requireNonNull(getCommand("karma")).setExecutor(new ScoreCommand(this, messageService, storageService, statusRegistry, ScoreType.KARMA));
      AdminCommand admin = new AdminCommand(this, configService, messageService, storageService, trustifyService, statusRegistry, leaderboardService, performanceService, cooldownService, guiManager);
      // A single AdminCommand instance acts as both executor and tab completer.
      Objects.requireNonNull(getCommand("trustifyadmin")).setExecutor(admin); Objects.requireNonNull(getCommand("trustifyadmin")).setTabCompleter(admin);
   }

   private void registerListeners() {
      // The chat and combat services are created only here and are reachable only through their
      // listeners.
      ChatScanService chatScanner = new ChatScanService(this, configService, trustifyService, cooldownService, performanceService); CombatAnalyzeService combat = new CombatAnalyzeService(configService, trustifyService, newbieService, cooldownService);
      Bukkit.getPluginManager().registerEvents(new PlayerListener(storageService), this); Bukkit.getPluginManager().registerEvents(new ChatListener(chatScanner), this); Bukkit.getPluginManager().registerEvents(new CombatListener(combat), this);
      Bukkit.getPluginManager().registerEvents(new HelpListener(helpDetectionService), this); Bukkit.getPluginManager().registerEvents(new GuiListener(guiManager), this);
   }

   /**
    * Cleanup runs every max(300, configured seconds) times 20 ticks, and the first run comes after
    * one full period. The default of 600 gives 12000 ticks, while a configured 60 is raised to
    * 300, or 6000 ticks.
    */
   private void registerTasks() { storageService.startTasks(); leaderboardService.start(); helpDetectionService.startProximityTask(); long cleanup = Math.max(300, configService.config().getLong("performance.cache-cleanup-seconds", 600)) * 20L; Bukkit.getScheduler().runTaskTimer(this, cooldownService::cleanup, cleanup, cleanup); }

   /**
    * Without PlaceholderAPI the expansion field stays null, which onDisable checks before
    * unregistering.
    */
   private void registerPlaceholders() { if (hookService.has("PlaceholderAPI")) { placeholderExpansion = new TrustifyPlaceholderExpansion(configService, storageService, statusRegistry, leaderboardService); placeholderExpansion.register(); } }
}
