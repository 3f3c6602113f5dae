/*
 * Runs one player's rating of another in two stages. rate, on the caller's thread, checks the
 * module switch, self-rating, the per-target cooldown and the rater's playtime, then marks the
 * cooldown. It loads the rater's profile and then the target's, and hands both to submit as a
 * main-thread task. submit checks the rater's trust, picks a weight, updates the target's profile
 * and scores, stores the record, fires the event and messages both players.
 */
package com.lorvivel.trustify.service;

import com.lorvivel.trustify.api.event.PlayerRatedEvent;
import com.lorvivel.trustify.config.ConfigService;
import com.lorvivel.trustify.config.MessageService;
import com.lorvivel.trustify.model.PlayerProfile;
import com.lorvivel.trustify.model.RatingRecord;
import com.lorvivel.trustify.model.RatingType;

import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Statistic;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/** Cooldown-protected community rating system. */
public final class RatingService {
    private final JavaPlugin plugin; private final ConfigService config; private final MessageService messages;
    private final StorageService storage; private final TrustifyService scores; private final CooldownService cooldowns;

    public RatingService(JavaPlugin plugin, ConfigService config, MessageService messages, StorageService storage, TrustifyService scores, CooldownService cooldowns){
        this.plugin=plugin;this.config=config;this.messages=messages;this.storage=storage;this.scores=scores;this.cooldowns=cooldowns;
    }

    public void rate(Player rater, Player target, RatingType type){
        // The module setting wins, the main config's rating.enabled is the fallback, and the
        // default is on.
        if(!config.ratingModule().getBoolean("enabled", config.config().getBoolean("rating.enabled", true))) return;
        if(rater.getUniqueId().equals(target.getUniqueId())){ messages.send(rater,"general.target-self"); return; }
        // The key holds the target's UUID and the cooldown is checked under the rater's UUID, so
        // each rater waits separately for each target.
        String key = "rate:"+target.getUniqueId();
        // Hours are turned into milliseconds, so the default 24 gives 24×3,600,000 = 86,400,000
        // ms.
        long cooldown = config.ratingModule().getLong("cooldown-hours-per-target", config.config().getLong("rating.cooldown-hours",24))* 60L*60L*1000L;
        if(!rater.hasPermission("trustify.bypass.cooldown") && !cooldowns.ready(rater.getUniqueId(), key, cooldown)){ messages.send(rater,"rating.already-rated"); return; }
        // The statistic counts ticks, so dividing by 20 and then 60 gives whole minutes: 72,000
        // ticks is 3,600 s, which is 60 minutes.
        int playMinutes=rater.getStatistic(Statistic.PLAY_ONE_MINUTE)/20/60;
        if(!rater.hasPermission("trustify.bypass.cooldown") && playMinutes < config.ratingModule().getInt("minimum-playtime-minutes-to-rate", config.config().getInt("rating.minimum-playtime-minutes",60))){ messages.send(rater,"rating.not-enough-playtime"); return; }
        // The cooldown is marked before the profiles load, and submit clears it again if the
        // rater's trust is too low, so a rejected rater can try again.
        cooldowns.mark(rater.getUniqueId(), key, cooldown);
        // runTask moves submit back onto the server thread, because it fires events and messages
        // players.
        storage.profile(rater).thenAccept(raterProfile -> storage.profile(target).thenAccept(targetProfile -> Bukkit.getScheduler().runTask(plugin, () -> submit(rater,target,raterProfile,targetProfile,type))));
    }

    private void submit(Player rater, Player target, PlayerProfile raterProfile, PlayerProfile targetProfile, RatingType type){
        double minTrust=config.ratingModule().getDouble("minimum-trust-to-rate", config.config().getDouble("rating.minimum-trust",25));
        // The same bypass permission that skips the cooldown and playtime checks also skips the
        // trust minimum.
        if(raterProfile.trust() < minTrust && !rater.hasPermission("trustify.bypass.cooldown")){ cooldowns.clear(rater.getUniqueId(),"rate:"+target.getUniqueId()); messages.send(rater,"rating.low-trust"); return; }
        // With the default minimum trust of 25, the low-trust weight (0.4) is reached only by
        // players with the bypass permission. For example, trust 50 falls between the two bounds
        // and gets the default weight of 1.
        double weight = raterProfile.trust()>=80 ? config.ratingModule().getDouble("weight.trusted-player",1.5) : raterProfile.trust()<25 ? config.ratingModule().getDouble("weight.low-trust-player",.4) : config.ratingModule().getDouble("weight.default",1);
        // The target's profile gets a fixed 5.0 for positive types and 1.0 for the others. The
        // weight goes only into the stored record and the event.
        targetProfile.applyRating(type.positive()?5.0:1.0, type.positive());
        storage.saveRating(new RatingRecord(rater.getUniqueId(), target.getUniqueId(), type, weight, null, System.currentTimeMillis()));
        // Score points come from the positive-rating or negative-rating action entry, applied to
        // the target through the normal action path.
        scores.applyAction(target, type.positive()?"positive-rating":"negative-rating", "Community rating: "+type.key());
        Bukkit.getPluginManager().callEvent(new PlayerRatedEvent(rater.getUniqueId(), target.getUniqueId(), type, weight));
        messages.send(rater,"rating.success", Map.of("%player%",target.getName(),"%rating_type%",type.key(),"%type%",type.key()));
        messages.send(target,"rating.received", Map.of("%player%",rater.getName(),"%rating_type%",type.key(),"%type%",type.key()));
    }
}
