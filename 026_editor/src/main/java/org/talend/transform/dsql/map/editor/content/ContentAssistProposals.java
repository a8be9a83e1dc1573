/*
 * Triggers the source viewer's content-assist proposals, either at once or after waiting for the
 * content updater to become free. When the updater is busy, a one-thread scheduler re-checks it
 * every delay milliseconds, at most twice per request, and hands the proposal operation to the SWT
 * display thread once it is free. The attempt counter is touched by both the caller and the
 * scheduler thread, so its accessors are synchronized; dispose stops the scheduler and blocks runs
 * already queued.
 */
package org.talend.transform.dsql.map.editor.content;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.swt.widgets.Display;
import org.talend.transform.dsql.map.editor.DsqlMapEditorApi;

public class ContentAssistProposals {

    // The single thread pool is just used in this class
    private final ScheduledExecutorService executor = Executors.newScheduledThreadPool(1);

    private DsqlMapEditorApi editor;

    private DsqlMapEditorContentUpdater contentUpdater;

    /**
     * Number of scheduled checks made for the current busy request; each new busy request sets it
     * back to zero.
     */
    private int counter = 0;

    private static final int LIMIT = 2;

    public static final int DEFAULT_DELAY = 200;

    private int delay;

    private boolean disposed = false;

    public ContentAssistProposals(DsqlMapEditorApi editor, DsqlMapEditorContentUpdater contentUpdater, int delay) {
        this.editor = editor;
        this.contentUpdater = contentUpdater;
        this.delay = delay;
    }

    public boolean canDoContentAssist() {
        return editor.getDsqlViewer().getViewer().
                canDoOperation(SourceViewer.CONTENTASSIST_PROPOSALS);
    }

    public void doContentAssist() {
        if(contentUpdater.isFree()) {
            runContentAssist();
        } else {
            // A new request restarts the attempt count, and a retry chain still pending from an
            // earlier request reads the same counter.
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
        // Stops runs that were queued on the display thread before dispose from touching the
        // released editor.
        if (!disposed) {
            editor.getDsqlViewer().getViewer().
                    doOperation(SourceViewer.CONTENTASSIST_PROPOSALS);
        }
    }

    private void runWithDelay(Runnable runnable) {
        incrementCounter();
        executor.schedule(
                () -> {
                    if (contentUpdater.isFree()) {
                        // Proposals work on SWT widgets, so they run on the display thread rather
                        // than on the scheduler thread.
                        Display.getDefault().asyncExec(runnable);
                    } else {
                        // With LIMIT 2, the first schedule sets the counter to 1, a busy check
                        // reschedules and sets it to 2, and a second busy check gives up, so a
                        // request waits at most about two delays.
                        if (getCounter() < LIMIT) {
                            runWithDelay(runnable);
                        }
                    }
                },
                getDelay(),
                TimeUnit.MILLISECONDS);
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
        editor = null;
    }

}
