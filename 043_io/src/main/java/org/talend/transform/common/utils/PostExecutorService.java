package org.talend.transform.common.utils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Runs a task a short delay after it is posted, on one background thread. A task posted again under
 * the same key before its delay has passed replaces the waiting one, so a burst of events runs once.
 */
public class PostExecutorService {

    private static final Object NO_KEY = new Object();

    private final long delay;

    private final Map<Object, ScheduledFuture<?>> pending = new HashMap<>();

    private int running;

    private ScheduledExecutorService executor;

    public PostExecutorService() {
        this(200);
    }

    /**
     * @param delay the delay in milliseconds
     */
    public PostExecutorService(long delay) {
        this.delay = delay;
    }

    public void execute(Runnable task) {
        execute(NO_KEY, task);
    }

    public synchronized void execute(Object key, Runnable task) {
        if (executor == null) {
            executor = Executors.newSingleThreadScheduledExecutor(r -> {
                Thread thread = new Thread(r, "PostExecutorService");
                thread.setDaemon(true);
                return thread;
            });
        }
        ScheduledFuture<?> previous = pending.remove(key);
        if (previous != null) {
            previous.cancel(false);
        }
        // start() waits for this lock, so the task sees its own future once execute returns
        ScheduledFuture<?>[] self = new ScheduledFuture<?>[1];
        self[0] = executor.schedule(() -> {
            start(key, self[0]);
            try {
                task.run();
            } finally {
                end();
            }
        }, delay, TimeUnit.MILLISECONDS);
        pending.put(key, self[0]);
    }

    private synchronized void start(Object key, ScheduledFuture<?> future) {
        pending.remove(key, future);
        running++;
    }

    private synchronized void end() {
        running--;
    }

    /**
     * @return true when no task waits or runs
     */
    public synchronized boolean isFree() {
        return pending.isEmpty() && running == 0;
    }

    public synchronized void dispose() {
        pending.clear();
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
    }
}
