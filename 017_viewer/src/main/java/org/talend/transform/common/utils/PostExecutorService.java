package org.talend.transform.common.utils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Runs tasks on a background thread after a delay. A task posted under a key replaces the task of
 * that key still waiting, so a burst of posts (viewport moves, key strokes) runs only the last one.
 */
public class PostExecutorService {

    private static final Object NO_KEY = new Object();

    private final long delay;

    private final ScheduledExecutorService executor;

    private final Map<Object, ScheduledFuture<?>> pending = new HashMap<>();

    private int running;

    public PostExecutorService() {
        this(100);
    }

    /**
     * @param delay the delay in milliseconds before a posted task runs
     */
    public PostExecutorService(long delay) {
        this.delay = delay;
        this.executor = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread thread = new Thread(r, "PostExecutorService"); //$NON-NLS-1$
            thread.setDaemon(true);
            return thread;
        });
    }

    public void execute(Runnable task) {
        execute(NO_KEY, task);
    }

    public synchronized void execute(Object key, Runnable task) {
        if (executor.isShutdown()) {
            return;
        }
        ScheduledFuture<?> previous = pending.remove(key);
        if (previous != null) {
            previous.cancel(false);
        }
        ScheduledFuture<?>[] self = new ScheduledFuture<?>[1];
        self[0] = executor.schedule(() -> {
            synchronized (this) {
                if (pending.get(key) != self[0]) {
                    return;
                }
                pending.remove(key);
                running++;
            }
            try {
                task.run();
            } finally {
                synchronized (this) {
                    running--;
                }
            }
        }, delay, TimeUnit.MILLISECONDS);
        pending.put(key, self[0]);
    }

    /**
     * @return true when no task waits or runs
     */
    public synchronized boolean isFree() {
        return pending.isEmpty() && running == 0;
    }

    public synchronized void dispose() {
        pending.clear();
        executor.shutdownNow();
    }
}
