package org.talend.transform.dsql.map.editor.content;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.eclipse.swt.widgets.Display;

/**
 * Abstract component to run the Content Assist in the editor.
 *
 */
public abstract class AbstractDsqlContentAssistProposals implements DsqlContentAssistProposals {

    /**
     * A single thread runs the delayed checks. The runnable it finally releases is passed to the
     * UI thread through asyncExec.
     */
    private final ScheduledExecutorService executor = Executors.newScheduledThreadPool(1);
    private int counter = 0;
    /**
     * This caps how many times the update state is checked before the request is dropped.
     */
    private static final int LIMIT = 2;
    /**
     * The delay is in milliseconds.
     */
    public static final int DEFAULT_DELAY = 200;
    private int delay;
    private boolean disposed = false;

    /**
     * Constructor.
     *
     * @param delay
     *            the delay before retrying to get the content assist proposals if the content update is in progress.
     */
    public AbstractDsqlContentAssistProposals(int delay) {
        this.delay = delay;
    }

    /**
     * Returns true if the content update is in progress.<br>
     * The update can be independent from the content assist as so the content assist should be delayed to get all
     * current proposals.
     *
     * @return true if the content update is in progress.
     */
    protected abstract boolean isContentUpdateInProgress();

    @Override
    public void doContentAssist() {
        if (!isContentUpdateInProgress()) {
            runContentAssist();
        } else {
            // A new request restarts the retry count. That count is shared with any retry still
            // pending from an earlier request.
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
        // Checked when the assist actually runs, so a dispose() that comes after scheduling still
        // stops a delayed run.
        if (!disposed) {
            doRunContentAssist();
        }
    }

    /**
     * Runs the proper content assist.
     */
    protected abstract void doRunContentAssist();

    private void runWithDelay(Runnable runnable) {
        // With LIMIT 2, the state is checked after one delay and again after two, for example at
        // 200 ms and 400 ms. If an update is still in progress at the second check, nothing runs
        // and nothing is reported.
        incrementCounter();
        executor.schedule(() -> {
            if (!isContentUpdateInProgress()) {
                // The viewer operation must run on the UI thread, not on the executor thread.
                Display.getDefault().asyncExec(runnable);
            } else {
                if (getCounter() < LIMIT) { // retry a limited number of times
                    runWithDelay(runnable);
                }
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

    public void dispose() {
        disposed = true;
        executor.shutdownNow();
    }

}
