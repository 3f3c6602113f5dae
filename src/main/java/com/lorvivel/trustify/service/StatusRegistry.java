/*
 * Loads status bands for each score type from the status config and returns the first band whose
 * matches accepts a score. reload must run before status gives real results; until then every
 * lookup falls back to an UNKNOWN definition. Bands are tried in the order getKeys returns them,
 * so where bands overlap the earlier entry wins.
 */
package com.lorvivel.trustify.service;

import com.lorvivel.trustify.config.ConfigService;
import com.lorvivel.trustify.model.ScoreType;
import com.lorvivel.trustify.model.StatusDefinition;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;

public final class StatusRegistry {
    private final ConfigService config;
    private final Map<ScoreType, List<StatusDefinition>> statuses = new EnumMap<>(ScoreType.class);
    public StatusRegistry(ConfigService config){this.config=config;}
    /**
     * Clears the map first, so bands removed from the config disappear on reload.
     */
    public void reload(){ statuses.clear(); statuses.put(ScoreType.TRUSTIFY, load("trustify-status")); statuses.put(ScoreType.TRUST, load("trust-status")); statuses.put(ScoreType.KARMA, load("karma-status")); }
    /**
     * A score that matches no band, or a type with no list, gets a fresh UNKNOWN definition.
     */
    public StatusDefinition status(ScoreType type, double score){ return statuses.getOrDefault(type, List.of()).stream().filter(s->s.matches(score)).findFirst().orElse(new StatusDefinition("UNKNOWN","<gray>Unknown","?","#9E9E9E",-99999.0,99999.0,false)); }
    /**
     * An entry's id defaults to its key in upper case and its display to the key. A missing min or
     * max reads as 0.0.
     */
    private List<StatusDefinition> load(String path){ ConfigurationSection section=config.status().getConfigurationSection(path); List<StatusDefinition> out=new ArrayList<>(); if(section==null)return out; for(String key:section.getKeys(false)){String p=path+"."+key+".";out.add(new StatusDefinition(config.status().getString(p+"id",key.toUpperCase()),config.status().getString(p+"display",key),config.status().getString(p+"icon",""),config.status().getString(p+"color","#FFFFFF"),config.status().getDouble(p+"min"),config.status().getDouble(p+"max"),config.status().getBoolean(p+"warning",false)));} return out; }
}
