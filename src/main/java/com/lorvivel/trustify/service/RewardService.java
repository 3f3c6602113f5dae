/*
 * Runs console commands from the rewards config when a profile reaches a score milestone or moves
 * between statuses. checkMilestone compares the profile's score of the given type with each
 * milestone of that type. A runtime set of player-and-milestone keys, held only in memory, lets
 * each milestone fire once per player for the life of this instance. checkStatusReward runs enter
 * and leave commands for the statuses involved in a change. Both replace %player% before
 * dispatching.
 */
package com.lorvivel.trustify.service;

import com.lorvivel.trustify.config.ConfigService;
import com.lorvivel.trustify.model.PlayerProfile;
import com.lorvivel.trustify.model.ScoreType;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.configuration.ConfigurationSection;

public final class RewardService {
    private final ConfigService config;
    private final Set<String> grantedRuntime = new HashSet<>();
    public RewardService(ConfigService config){ this.config=config; }

    public void checkMilestone(PlayerProfile profile, ScoreType type){
        // Both the global switch and the milestone switch must be on.
        if(!config.rewards().getBoolean("enabled", true) || !config.rewards().getBoolean("milestone-rewards.enabled", true)) return;
        ConfigurationSection section = config.rewards().getConfigurationSection("milestone-rewards.milestones");
        if(section==null) return;
        for(String key : section.getKeys(false)){
            String path = "milestone-rewards.milestones."+key+".";
            // Matches the enum name without regard to case, so an entry with no type ("") never
            // matches.
            if(!type.name().equalsIgnoreCase(config.rewards().getString(path+"type",""))) continue;
            double current=switch(type){case TRUSTIFY->profile.trustify(); case TRUST->profile.trust(); case KARMA->profile.karma();};
            // A milestone with no value reads as 0.0, so it fires for any score of zero or more.
            double threshold=config.rewards().getDouble(path+"value");
            // The threshold is tested first, so a key is only recorded once it is reached. add
            // returns false for a key such as "<uuid>:first", which stops repeats.
            if(current >= threshold && grantedRuntime.add(profile.uuid()+":"+key)) dispatch(profile, config.rewards().getStringList(path+"commands"));
        }
    }

    public void checkStatusReward(PlayerProfile profile, ScoreType type, String oldStatus, String newStatus){
        // Status rewards obey only the global switch, not a section-level one.
        if(oldStatus.equals(newStatus) || !config.rewards().getBoolean("enabled", true)) return;
        ConfigurationSection section = config.rewards().getConfigurationSection("status-rewards");
        if(section==null) return;
        for(String key : section.getKeys(false)){
            String path = "status-rewards."+key+".";
            String status = config.rewards().getString(path+"status-id","");
            // One status entry can match the new status and another the old one, so a single
            // change can run both enter and leave commands.
            if(status.equalsIgnoreCase(newStatus)) dispatch(profile, config.rewards().getStringList(path+"commands-on-enter"));
            if(status.equalsIgnoreCase(oldStatus)) dispatch(profile, config.rewards().getStringList(path+"commands-on-leave"));
        }
    }

    private void dispatch(PlayerProfile profile, List<String> commands){
        // Uses the server's known name for the UUID and falls back to the name stored in the
        // profile when the server has none.
        String name = Bukkit.getOfflinePlayer(profile.uuid()).getName();
        for(String command : commands) Bukkit.dispatchCommand(Bukkit.getConsoleSender(), command.replace("%player%", name==null?profile.name():name));
    }
}
