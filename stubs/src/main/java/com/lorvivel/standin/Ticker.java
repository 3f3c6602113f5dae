// Stand-in server for Trustify's tests: the scheduler, a 20 ticks/second server thread plus an async worker pool.
package com.lorvivel.standin;

import java.util.*;
import java.util.concurrent.*;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.*;

final class Ticker implements BukkitScheduler {
    private static final long TICK = 50_000_000L, QUIET = 300_000_000L, MAX_WAIT = 30_000_000_000L;

    private final Core core;
    private final Thread thread;
    final ExecutorService pool;
    private final BlockingQueue<Runnable> jobs = new LinkedBlockingQueue<>();
    private final List<Task> tasks = new ArrayList<>();
    private final AtomicInteger ids = new AtomicInteger(), pending = new AtomicInteger();
    private volatile boolean running = true;
    private volatile long lastActivity = System.nanoTime();
    private long tick;

    Ticker(Core core) {
        this.core = core;
        AtomicInteger n = new AtomicInteger();
        pool = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 30, TimeUnit.SECONDS, new SynchronousQueue<>(), r -> {
            Thread t = new Thread(r, "Standin Async Worker #" + n.incrementAndGet());
            t.setDaemon(true);
            return t;
        });
        thread = new Thread(this::loop, "Server thread");
        thread.setDaemon(true);
        thread.start();
    }

    boolean isServerThread() { return Thread.currentThread() == thread; }

    void activity() { lastActivity = System.nanoTime(); }

    private void loop() {
        long start = System.nanoTime();
        while (running) {
            long due = start + (tick + 1) * TICK;
            try {
                for (Runnable job; (job = jobs.poll(Math.max(0, due - System.nanoTime()), TimeUnit.NANOSECONDS)) != null; ) job.run();
            } catch (InterruptedException e) {
                continue;
            }
            if (System.nanoTime() - due > 20 * TICK) start = System.nanoTime() - tick * TICK; // too far behind: skip ticks
            List<Task> now = new ArrayList<>();
            synchronized (tasks) {
                tick++;
                for (Iterator<Task> it = tasks.iterator(); it.hasNext(); ) {
                    Task t = it.next();
                    if (t.cancelled) it.remove();
                    else if (t.next <= tick) {
                        now.add(t);
                        if (t.period > 0) t.next = tick + t.period; else it.remove();
                    }
                }
            }
            for (Task t : now) if (t.sync) t.run(); else pool.execute(t::run);
        }
    }

    /** Runs the job on the server thread (directly when already on it) and waits for its result. */
    <T> T call(Callable<T> job) throws Exception {
        if (isServerThread()) return job.call();
        if (!running) throw new IllegalStateException("The server is stopped");
        FutureTask<T> f = new FutureTask<>(job);
        jobs.add(() -> { f.run(); activity(); });
        try {
            return f.get();
        } catch (ExecutionException e) {
            throw e.getCause() instanceof Exception x ? x : new RuntimeException(e.getCause());
        }
    }

    /**
     * Waits until no one-shot task is pending or queued and for a quiet while nothing was printed and no other thread
     * was seen running a plug-in's code, such as a plug-in's own database thread (30 s at most).
     */
    void awaitIdle() {
        long end = System.nanoTime() + MAX_WAIT;
        while (running && System.nanoTime() < end) {
            if (pluginCodeRunning()) activity();
            else if (pending.get() == 0 && jobs.isEmpty() && System.nanoTime() - lastActivity >= QUIET) return;
            try { Thread.sleep(10); } catch (InterruptedException e) { Thread.currentThread().interrupt(); return; }
        }
    }

    private boolean pluginCodeRunning() {
        List<String> packages = core.plugins.stream().map(p -> p.getClass().getPackageName() + ".").toList();
        for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            if (e.getKey() == Thread.currentThread()) continue;
            for (StackTraceElement frame : e.getValue()) for (String p : packages) if (frame.getClassName().startsWith(p)) return true;
        }
        return false;
    }

    void shutdown() {
        running = false;
        try {
            thread.join(5000);
            pool.shutdown();
            if (!pool.awaitTermination(5, TimeUnit.SECONDS)) pool.shutdownNow();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private Task schedule(Plugin plugin, Runnable r, boolean sync, long delay, long period) {
        if (plugin == null || r == null) throw new IllegalArgumentException("Plugin and task cannot be null");
        // A disabled plug-in gets IllegalStateException here, where Bukkit's scheduler throws
        // IllegalPluginAccessException.
        if (!plugin.isEnabled()) throw new IllegalStateException("Plugin attempted to register task while disabled");
        Task t = new Task(plugin, r, sync, period);
        if (period <= 0) {
            pending.incrementAndGet();
            activity();
        }
        // An async task with no delay and no period starts at once on the pool, not on the next
        // tick as in Bukkit's scheduler. cancelTasks cannot reach such a task, because it never
        // enters the task list.
        if (!sync && delay <= 0 && period <= 0) {
            pool.execute(t::run);
        } else synchronized (tasks) {
            t.next = tick + Math.max(1, delay);
            tasks.add(t);
        }
        return t;
    }

    @Override public BukkitTask runTask(Plugin p, Runnable r) { return schedule(p, r, true, 0, 0); }
    @Override public BukkitTask runTaskTimer(Plugin p, Runnable r, long delay, long period) { return schedule(p, r, true, delay, Math.max(1, period)); }
    @Override public BukkitTask runTaskAsynchronously(Plugin p, Runnable r) { return schedule(p, r, false, 0, 0); }
    @Override public BukkitTask runTaskTimerAsynchronously(Plugin p, Runnable r, long delay, long period) { return schedule(p, r, false, delay, Math.max(1, period)); }

    @Override public void cancelTasks(Plugin plugin) {
        synchronized (tasks) {
            for (Task t : tasks) if (t.owner == plugin) t.cancel();
        }
    }

    private final class Task implements BukkitTask {
        final int id = ids.incrementAndGet();
        final Plugin owner;
        final Runnable body;
        final boolean sync;
        final long period;
        long next;
        volatile boolean cancelled;
        private boolean done;

        Task(Plugin owner, Runnable body, boolean sync, long period) { this.owner = owner; this.body = body; this.sync = sync; this.period = period; }

        void run() {
            try {
                if (!cancelled) body.run();
            } catch (Throwable e) {
                core.serverLog.log(Level.WARNING, "Task #" + id + " for " + owner + " generated an exception", e);
            } finally {
                if (period <= 0) finish();
            }
        }

        private synchronized void finish() {
            if (!done) pending.decrementAndGet();
            done = true;
            activity();
        }

        @Override public void cancel() { cancelled = true; if (period <= 0) finish(); }
    }
}
