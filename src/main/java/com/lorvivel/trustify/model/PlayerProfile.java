/*
 * A mutable in-memory copy of one player's three scores, rating statistics, action counters and
 * timestamps. It carries a dirty flag that marks which profiles have changed since they were last
 * loaded or cleared. Field reads and writes go through synchronized methods, while the dirty flag
 * is volatile so it can be read and cleared without the lock. Every changing method except hydrate
 * and clearDirty marks the profile dirty and stamps updatedAt. hydrate loads stored values and
 * leaves the profile clean.
 */
package com.lorvivel.trustify.model;

import java.util.UUID;

public final class PlayerProfile {
    private final UUID uuid;
    private String name;
    private double trustify;
    private double trust;
    private double karma;
    private double ratingAverage;
    private int ratingCount;
    private int helpedNewbies;
    private int positiveActions;
    private int negativeActions;
    private long firstSeen;
    private long lastSeen;
    private long createdAt;
    private long updatedAt;
    /**
     * Volatile so that dirty() and clearDirty(), which are not synchronized, see the latest value
     * across threads.
     */
    private volatile boolean dirty;

    public PlayerProfile(UUID uuid, String name, long now, double defaultTrustify, double defaultTrust, double defaultKarma) {
        this.uuid = uuid;
        this.name = name;
        this.trustify = defaultTrustify;
        this.trust = defaultTrust;
        this.karma = defaultKarma;
        this.firstSeen = now;
        this.lastSeen = now;
        this.createdAt = now;
        this.updatedAt = now;
        // A new profile starts dirty so that it counts as changed before anything else happens to
        // it.
        this.dirty = true;
    }

    public UUID uuid() {
        return uuid;
    }

    public synchronized String name() {
        return name;
    }

    public synchronized double trustify() {
        return trustify;
    }

    public synchronized double trust() {
        return trust;
    }

    public synchronized double karma() {
        return karma;
    }

    public synchronized double ratingAverage() {
        return ratingAverage;
    }

    public synchronized int ratingCount() {
        return ratingCount;
    }

    public synchronized int helpedNewbies() {
        return helpedNewbies;
    }

    public synchronized int positiveActions() {
        return positiveActions;
    }

    public synchronized int negativeActions() {
        return negativeActions;
    }

    public synchronized long firstSeen() {
        return firstSeen;
    }

    public synchronized long lastSeen() {
        return lastSeen;
    }

    public synchronized long createdAt() {
        return createdAt;
    }

    public synchronized long updatedAt() {
        return updatedAt;
    }

    public synchronized void name(String name) {
        this.name = name;
        markDirty();
    }

    /**
     * Overwrites every stored statistic and timestamp at once, leaving uuid and name as they are.
     * It clears dirty instead of marking it, because the values were supplied from outside rather
     * than changed here.
     */
    public synchronized void hydrate(double trustify, double trust, double karma, double ratingAverage, int ratingCount, int helpedNewbies, int positiveActions, int negativeActions, long firstSeen, long lastSeen, long createdAt, long updatedAt) {
        this.trustify = trustify;
        this.trust = trust;
        this.karma = karma;
        this.ratingAverage = ratingAverage;
        this.ratingCount = ratingCount;
        this.helpedNewbies = helpedNewbies;
        this.positiveActions = positiveActions;
        this.negativeActions = negativeActions;
        this.firstSeen = firstSeen;
        this.lastSeen = lastSeen;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
        this.dirty = false;
    }

    public synchronized void setScore(ScoreType type, double value, double min, double max) {
        // Clamps the value into [min, max] before storing it. For example, a value of 120 with min
        // 0 and max 100 stores 100. If min is greater than max, min wins.
        double clamped = Math.max(min, Math.min(max, value));
        switch (type) {
            case TRUSTIFY -> trustify = clamped;
            case TRUST -> trust = clamped;
            case KARMA -> karma = clamped;
        }
        markDirty();
    }

    public synchronized void applyRating(double numericRating, boolean positive) {
        // Keeps a running mean. For example, an average of 4.0 over 3 ratings plus a new rating of
        // 5 gives (4.0*3+5)/4 = 4.25. Math.max keeps the divisor at least 1.
        ratingAverage = ((ratingAverage * ratingCount) + numericRating) / Math.max(1, ratingCount + 1);
        ratingCount++;
        // Every rating also counts as one positive or negative action, and that call marks the
        // profile dirty.
        countAction(positive);
    }

    public synchronized void incrementHelpedNewbies() {
        helpedNewbies++;
        // Helping a newbie also counts as a positive action.
        positiveActions++;
        markDirty();
    }

    public synchronized void countAction(boolean positive) {
        if (positive) {
            positiveActions++;
        } else {
            negativeActions++;
        }
        markDirty();
    }

    public synchronized void touch(String latestName) {
        this.name = latestName;
        // lastSeen is taken from the wall clock at call time, not from a caller-supplied value.
        this.lastSeen = System.currentTimeMillis();
        markDirty();
    }

    public boolean dirty() {
        return dirty;
    }

    /**
     * Resets only the flag; updatedAt keeps its last value.
     */
    public void clearDirty() {
        this.dirty = false;
    }

    /**
     * Not synchronized itself. When it is called from this class's synchronized methods, the lock
     * is already held.
     */
    public void markDirty() {
        this.updatedAt = System.currentTimeMillis();
        this.dirty = true;
    }
}
