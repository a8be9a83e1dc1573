/*
 * Runs content assist at once when no content update is pending. Otherwise it defers the assist on
 * a single-thread scheduler that rechecks the update state every delay milliseconds. Once the
 * update has finished, the assist is posted to the SWT UI thread. Subclasses supply both the
 * update check and the assist itself.
 */
package org.talend.transform.dsql.map.services.content;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.eclipse.swt.widgets.Display;

public abstract class AbstractDsqlContentAssistProposals implements DsqlContentAssistProposals {

    /**
     * A single scheduler thread runs every delayed check, so checks never overlap; dispose shuts
     * it down.
     */
    private final ScheduledExecutorService executor = java.util.concurrent.Executors.newScheduledThreadPool(1);
    /**
     * Counts the delayed checks made for the latest request. It is touched from both the calling
     * thread and the scheduler thread, hence the synchronized accessors.
     */
    private int counter = 0;
    private static final int LIMIT = 2;
    public static final int DEFAULT_DELAY = 200;
    private int delay;
    private boolean disposed = false;

    public AbstractDsqlContentAssistProposals(int delay) {
        this.delay = delay;
    }

    protected abstract boolean isContentUpdateInProgress();

    @Override
    public void doContentAssist() {
        if (!isContentUpdateInProgress()) {
            // No pending content update job
            runContentAssist();
        }
        else {
            // Restarting the count gives a new request its own LIMIT checks.
            resetCounter();
            runWithDelay(new Runnable() {

                @Override
                public void run() {
                    runContentAssist();
                }
            });
        }
    }

    private void runContentAssist() {
        // The flag is read when the assist actually runs, so a task already posted to the UI
        // thread does nothing after dispose.
        if (!disposed) {
            doRunContentAssist();
        }
    }

    protected abstract void doRunContentAssist();

    // Reschedules the runnable while a content update is in progress, at most LIMIT times
    private void runWithDelay(final Runnable runnable) {
        // With LIMIT 2 and DEFAULT_DELAY, the first check (count 1) may reschedule once. If the
        // update is still running at the second check (count 2, 400 ms in), the request is dropped
        // without running.
        incrementCounter();
        executor.schedule(() -> {
            if (!isContentUpdateInProgress()) {
                // No content update in progress anymore: run in the UI thread
                Display.getDefault().asyncExec(runnable);
            }
            else if (getCounter() < LIMIT) {
                runWithDelay(runnable);
            }
        }, getDelay(), TimeUnit.MILLISECONDS);
    }

    private synchronized void resetCounter() {
        counter = 0;
    }

    private synchronized void incrementCounter() {
        counter++;
    }

    private synchronized int getCounter() {
        return counter;
    }

    private int getDelay() {
        return delay;
    }

    @Override
    public void dispose() {
        disposed = true;
        // Besides cancelling checks not yet fired, this makes the flag stop any runnable that is
        // still queued on the UI thread.
        executor.shutdownNow();
    }
}
