/*
 * Serves player profiles from a cache, loading misses on a single daemon storage thread that also
 * handles rating inserts and log queries, so that work runs one task at a time. Score changes mark
 * profiles dirty, and action logs wait in a queue. flushNow writes a batch of each, from a Bukkit
 * async timer or through flushAsync on the storage thread. shutdown stops new writes, then repeats
 * flushing on the storage thread until nothing is left or a pass writes nothing, waiting up to ten
 * seconds.
 */
package com.lorvivel.trustify.service;

import com.lorvivel.trustify.config.ConfigService;
import com.lorvivel.trustify.database.TrustifyRepository;
import com.lorvivel.trustify.model.ActionLog;
import com.lorvivel.trustify.model.PlayerProfile;
import com.lorvivel.trustify.model.RatingRecord;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.plugin.java.JavaPlugin;

public final class StorageService {
    private final JavaPlugin plugin; private final ConfigService config; private final TrustifyRepository repository;
    private final ProfileCache cache=new ProfileCache();
    private final ExecutorService executor=Executors.newSingleThreadExecutor(r->{Thread t=new Thread(r,"Trustify-Storage");t.setDaemon(true);return t;});
    private final ConcurrentLinkedQueue<ActionLog> actions=new ConcurrentLinkedQueue<>();
    private volatile boolean accepting=true; private volatile int lastFlushProfiles, lastFlushActions;
    public StorageService(JavaPlugin p, ConfigService c, TrustifyRepository r){plugin=p;config=c;repository=r;}

    public CompletableFuture<PlayerProfile> profile(UUID uuid, String name){
        // A cache hit returns an already-completed future, so callbacks added with thenAccept run
        // at once on the calling thread.
        PlayerProfile cached=cache.get(uuid); if(cached!=null){ if(name!=null&&!name.isBlank())cached.name(name); return CompletableFuture.completedFuture(cached); }
        // The cache is checked again on the storage thread. Two loads for the same UUID queued
        // before either finishes then share one profile, because the second runs after the first's
        // put. A SQLException completes the future exceptionally.
        return CompletableFuture.supplyAsync(() -> { try { PlayerProfile c=cache.get(uuid); if(c!=null) return c; PlayerProfile p=repository.loadProfile(uuid,name==null?"Unknown":name); cache.put(p); return p; } catch(SQLException e){throw new CompletionException(e);} }, executor);
    }
    public CompletableFuture<PlayerProfile> profile(OfflinePlayer player){ return profile(player.getUniqueId(), player.getName()==null?"Unknown":player.getName()); }
    public PlayerProfile cached(UUID uuid){ return cache.get(uuid); }
    public Collection<PlayerProfile> cachedProfiles(){ return cache.all(); }
    /**
     * Logs are dropped once shutdown has begun or when admin logs are off.
     */
    public void queueAction(ActionLog action){ if(accepting && config.config().getBoolean("admin-logs.enabled",true)) actions.add(action); }
    /**
     * A failed insert is logged and not retried.
     */
    public void saveRating(RatingRecord r){ if(accepting) CompletableFuture.runAsync(() -> { try{repository.insertRating(r);}catch(SQLException e){plugin.getLogger().log(Level.WARNING,"Failed to save rating",e);} }, executor); }
    /**
     * A failed query is logged and yields an empty list.
     */
    public CompletableFuture<List<String>> recentLogs(UUID uuid, int limit){ return CompletableFuture.supplyAsync(() -> { try{return repository.recentLogs(uuid,limit);}catch(SQLException e){plugin.getLogger().log(Level.WARNING,"Failed to load logs",e);return List.of();} }, executor); }

    public CompletableFuture<Void> flushAsync(){ return CompletableFuture.runAsync(this::flushNow, executor); }
    public void flushNow(){
        // Only the first batch-size profiles are saved per pass: with 600 dirty and the default
        // 250, one pass writes 250 and leaves the rest for the next.
        List<PlayerProfile> dirty=new ArrayList<>(cache.dirty()); int batch=config.config().getInt("performance.batch-size",250);
        // The last-flush counts change only when a write succeeds, which is why flushAll zeroes
        // them before each pass.
        if(!dirty.isEmpty()) try{ repository.saveProfiles(dirty.stream().limit(batch).toList()); lastFlushProfiles=Math.min(dirty.size(),batch);}catch(SQLException e){plugin.getLogger().log(Level.WARNING,"Failed to save profiles",e);} 
        // poll can still return null if another thread empties the queue between the check and the
        // poll.
        List<ActionLog> logs=new ArrayList<>(); int limit=config.config().getInt("performance.max-database-writes-per-flush",500); while(!actions.isEmpty() && logs.size()<limit){ ActionLog a=actions.poll(); if(a!=null) logs.add(a); }
        if(!logs.isEmpty()) try{repository.insertActions(logs); lastFlushActions=logs.size();}catch(SQLException e){plugin.getLogger().log(Level.WARNING,"Failed to save action logs",e);} 
    }
    /**
     * The interval is at least 60 seconds; the default 300 gives 6,000 ticks between runs, and the
     * first run comes one interval after start.
     */
    public void startTasks(){ long seconds=Math.max(60,config.config().getLong("performance.autosave-seconds",300)); long ticks=seconds*20; Bukkit.getScheduler().runTaskTimerAsynchronously(plugin,this::flushNow,ticks,ticks); }
    /**
     * exceptionally swallows the timeout, so join returns after ten seconds even if flushing is
     * still running. The daemon thread does not keep the JVM alive.
     */
    public void shutdown(){ accepting=false; CompletableFuture.runAsync(this::flushAll, executor).orTimeout(10,TimeUnit.SECONDS).exceptionally(e->null).join(); executor.shutdown(); }
    /** Flushes until nothing is dirty or queued, or a pass writes nothing; the last-flush counts then hold the totals. */
    private void flushAll(){ int profiles=0, logs=0; do { lastFlushProfiles=lastFlushActions=0; flushNow(); profiles+=lastFlushProfiles; logs+=lastFlushActions; } while((lastFlushProfiles>0||lastFlushActions>0) && (cache.dirtySize()>0||!actions.isEmpty())); lastFlushProfiles=profiles; lastFlushActions=logs; }
    public int cachedCount(){return cache.size();} public int dirtyCount(){return cache.dirtySize();} public int pendingActions(){return actions.size();} public int lastFlushProfiles(){return lastFlushProfiles;} public int lastFlushActions(){return lastFlushActions;}
}
