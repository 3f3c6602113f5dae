/*
 * Changes a player's three scores and reports each change. add loads the profile, then apply runs
 * as a main-thread task: it sets the new score within the configured bounds, counts the action,
 * fires the event for the score type, queues an action log, checks milestones and then checks the
 * status. set applies a value directly on the caller's thread, with the event and status handling
 * but no log, action count or milestone check. applyAction turns one configured action into three
 * add calls, one per score type.
 */
package com.lorvivel.trustify.service;

import com.lorvivel.trustify.api.event.KarmaChangeEvent;
import com.lorvivel.trustify.api.event.PlayerStatusChangeEvent;
import com.lorvivel.trustify.api.event.TrustChangeEvent;
import com.lorvivel.trustify.api.event.TrustifyChangeEvent;
import com.lorvivel.trustify.config.ConfigService;
import com.lorvivel.trustify.model.ActionLog;
import com.lorvivel.trustify.model.PlayerProfile;
import com.lorvivel.trustify.model.ScoreType;

import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/** Applies score changes and fires the matching change events and rewards. */
public final class TrustifyService {
    private final JavaPlugin plugin; private final ConfigService config; private final StorageService storage; private final StatusRegistry statuses;
    /**
     * Set after construction through rewardService; while null, milestone and status rewards are
     * skipped.
     */
    private RewardService rewards;

    public TrustifyService(JavaPlugin plugin, ConfigService config, StorageService storage, StatusRegistry statuses){ this.plugin=plugin; this.config=config; this.storage=storage; this.statuses=statuses; }
    public void rewardService(RewardService rewards){this.rewards=rewards;}
    public CompletableFuture<PlayerProfile> profile(UUID uuid, String name){return storage.profile(uuid,name);}
    /**
     * exceptionally is attached after thenAccept, so it logs a failed profile load as well as a
     * failure to schedule the task.
     */
    public void add(UUID uuid, String name, ScoreType type, double amount, String action, String reason, Location location){ storage.profile(uuid,name).thenAccept(p -> Bukkit.getScheduler().runTask(plugin,()->apply(p,type,amount,action,reason,location))).exceptionally(e->{ plugin.getLogger().log(Level.WARNING,"Failed to load profile for "+uuid,e); return null; }); }
    public void set(PlayerProfile p, ScoreType type, double value, String reason){ double before=score(p,type); String oldStatus=statuses.status(type,before).id(); p.setScore(type,value,config.minScore(type.key()),config.maxScore(type.key())); fire(type,p.uuid(),before,score(p,type),reason); statusChange(p,type,oldStatus); }
    public double score(PlayerProfile p, ScoreType type){return switch(type){case TRUSTIFY->p.trustify(); case TRUST->p.trust(); case KARMA->p.karma();};}

    public void applyAction(Player player, String actionKey, String reason){ applyAction(player, actionKey, reason, false); }
    /**
     * The newbie counter is raised as soon as the profile is available, separately from the three
     * adds. Each add has its own lookup and task, so each score type gets its own event, log entry
     * and status check.
     */
    public void applyAction(Player player, String actionKey, String reason, boolean helpedNewbie){ if(helpedNewbie) storage.profile(player).thenAccept(PlayerProfile::incrementHelpedNewbies); add(player.getUniqueId(),player.getName(),ScoreType.TRUSTIFY,config.actionPoint(actionKey,"trustify"),actionKey,reason,player.getLocation()); add(player.getUniqueId(),player.getName(),ScoreType.TRUST,config.actionPoint(actionKey,"trust"),actionKey,reason,player.getLocation()); add(player.getUniqueId(),player.getName(),ScoreType.KARMA,config.actionPoint(actionKey,"karma"),actionKey,reason,player.getLocation()); }

    private void apply(PlayerProfile p, ScoreType type, double amount, String action, String reason, Location location){
        // The score is read back after setScore, so the event reports the stored value under the
        // configured bounds. An amount of zero counts as a positive action.
        double before=score(p,type); String oldStatus=statuses.status(type,before).id(); p.setScore(type,before+amount,config.minScore(type.key()),config.maxScore(type.key())); p.countAction(amount>=0);
        // A missing location is logged with no world and coordinates 0, and a location without a
        // world is logged with no world name.
        fire(type,p.uuid(),before,score(p,type),reason); storage.queueAction(new ActionLog(p.uuid(),null,action,type,amount,reason,location==null||location.getWorld()==null?null:location.getWorld().getName(),location==null?0:location.getX(),location==null?0:location.getY(),location==null?0:location.getZ(),System.currentTimeMillis()));
        // Milestones are checked before the status change is handled.
        if(rewards!=null)rewards.checkMilestone(p,type); statusChange(p,type,oldStatus);
    }
    /**
     * The status reward check runs even when the status is unchanged; in that case
     * checkStatusReward returns at once.
     */
    private void statusChange(PlayerProfile p, ScoreType type, String oldStatus){ String newStatus=statuses.status(type,score(p,type)).id(); if(!oldStatus.equals(newStatus)) Bukkit.getPluginManager().callEvent(new PlayerStatusChangeEvent(p.uuid(),type,oldStatus,newStatus)); if(rewards!=null) rewards.checkStatusReward(p,type,oldStatus,newStatus); }
    /**
     * Arrow cases do not fall through, so exactly one event fires for each score type.
     */
    private void fire(ScoreType type, UUID uuid, double before, double after, String reason){ switch(type){case TRUSTIFY->Bukkit.getPluginManager().callEvent(new TrustifyChangeEvent(uuid,before,after,reason)); case TRUST->Bukkit.getPluginManager().callEvent(new TrustChangeEvent(uuid,before,after,reason)); case KARMA->Bukkit.getPluginManager().callEvent(new KarmaChangeEvent(uuid,before,after,reason));} }
}
