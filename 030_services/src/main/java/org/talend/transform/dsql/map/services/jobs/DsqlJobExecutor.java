/*
 * Runs keyed background work as platform jobs and keeps at most one current job per key. schedule
 * cancels the key's current job, then either prepares and schedules a new one or, in no-schedule
 * mode, runs it at once on the caller's thread. A change listener sorts each result into done,
 * canceled or failed, updates the per-key outputs and forwards the result to an optional caller
 * listener. Platform cancels are deferred into a list and issued after the lock is released, and a
 * per-key scheduling rule keeps jobs for equal keys from running at the same time.
 */
package org.talend.transform.dsql.map.services.jobs;

import com.valtano.transform.runtime.monitor.StandardProgressMonitor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.Job;
import org.talend.transform.common.monitor.ProgressMonitor;

/**
 * Track jobs by key to ensure only a single {@link DsqlJob} is scheduled for
 * each key at a given time (when rescheduling a job for a given key, any
 * job previously scheduled for that key is canceled).
 */
public abstract class DsqlJobExecutor<I, O, E extends DsqlJobException> {
    
    private static final String UNKNOWN_ID = "unknown";

    /**
     * The listener detects failure by identity with this instance, not by its severity, which is
     * CANCEL.
     */
    public static final IStatus FAILED_STATUS = new Status(Status.CANCEL, UNKNOWN_ID, 2, "", null);

    /**
     * Once true, done events are ignored, so no caller listener hears about jobs that end after
     * dispose.
     */
    private boolean disposed = false;
    
    private boolean noSchedule;
    
    protected boolean isNoSchedule() {
        return noSchedule;
    }

    /**
     * Holds the current job per key. The entry is dropped when that job is canceled through this
     * executor, or when it finishes while still current.
     */
    private Map<Object, DsqlJob> lastScheduledJobs = new HashMap<>();
    
    /**
     * Holds the output of the last job per key that ended as done. It is removed on a cancel or
     * failure when no newer job holds the key.
     */
    private Map<Object, O> outputs = new HashMap<>();

    /**
     * Jobs flagged canceled under the lock; the job manager is told to cancel them once the lock is released (it may
     * first have this executor's listener told that earlier jobs are done, which takes the lock).
     */
    private List<Job> toCancel = new ArrayList<>();
    
    protected DsqlJobExecutor(boolean noSchedule) {
        this.noSchedule = noSchedule;
    }

    public void schedule(Object key, I input) {
        schedule(key, input, null);
    }

    /**
     * In no-schedule mode the job and every listener callback run before this method returns,
     * while this executor's lock is still held. Otherwise the platform cancel of the old job is
     * issued before the new job is scheduled.
     */
    public void schedule(Object key, I input, DsqlJobExecutorListener<I, O, E> listener) {
        DsqlJob job = null;
        synchronized (this) {
            cancelLastScheduledJob(key);
            if (isNoSchedule()) {
                runNoScheduleJob(key, input, listener);
            } else {
                job = scheduleJob(key, input, listener);
            }
        }
        // Outside the lock: the job manager may first have this executor's listener told that earlier jobs are done.
        cancelFlaggedJobs();
        if (job != null) {
            job.schedule();
        }
    }

    public void cancel(Object key) {
        synchronized (this) {
            cancelLastScheduledJob(key);
        }
        cancelFlaggedJobs();
    }

    /**
     * The list is swapped under the lock, so each caller cancels its own batch and jobs flagged
     * meanwhile go into the fresh list.
     */
    private void cancelFlaggedJobs() {
        List<Job> jobs;
        synchronized (this) {
            jobs = toCancel;
            toCancel = new ArrayList<>();
        }
        jobs.forEach(Job::cancel);
    }

    protected synchronized void cancelLastScheduledJob(Object key) {
        DsqlJob lastScheduledJob = lastScheduledJobs.get(key);
        cancelDsqlJob(key, lastScheduledJob);
    }

    /**
     * Acts only on a non-null, unflagged job whose key equals the given key. A non-cancelable job
     * keeps its flag false, but it is still sent to the job manager and dropped from the map.
     */
    protected synchronized void cancelDsqlJob(Object key, DsqlJob job) {
        if (job != null && key.equals(job.getKey())) {
            if (!job.isCanceled()) {
                job.setCanceled(true);
                toCancel.add(job);
                lastScheduledJobs.remove(key);
            }
        }
    }

    protected synchronized void cancelLastScheduledJobs() {
        // iterate over a copy, cancelDsqlJob removes entries from the map
        for (Map.Entry<Object, DsqlJob> entry : new HashMap<>(lastScheduledJobs).entrySet()) {
            cancelDsqlJob(entry.getKey(), entry.getValue());
        }
    }

    protected synchronized void clearLastScheduledJob(Object key) {
        lastScheduledJobs.remove(key);
    }

    protected synchronized void clearLastScheduledJobs() {
        lastScheduledJobs.clear();
    }

    /**
     * The job is registered before it is scheduled, so a cancel that arrives in between still
     * finds it. With priority SHORT and one rule per key, jobs for equal keys run one at a time.
     */
    protected synchronized DsqlJob scheduleJob(Object key, I input, DsqlJobExecutorListener<I, O, E> listener) {
        DsqlJob job = createDsqlJob(key, input);
        lastScheduledJobs.put(key, job);
        DsqlJobExecutor<I, O, E>.DsqlJobListener jobListener = new DsqlJobListener(this, listener);
        job.addJobChangeListener(jobListener);
        job.setPriority(Job.SHORT);
        job.setRule(new DsqlMutexRule(key));
        return job;
    }
    
    /**
     * Runs the job directly with a monitor that is never canceled, so the status is OK unless
     * doRun threw a DsqlJobException. A synthetic event then feeds the normal done handling, which
     * removes the map entry again.
     */
    protected void runNoScheduleJob(Object key, I input, DsqlJobExecutorListener<I, O, E> listener) {
        DsqlJob job = createDsqlJob(key, input);
        lastScheduledJobs.put(key, job);
        DsqlJobExecutor<I, O, E>.DsqlJobListener jobListener = new DsqlJobListener(this, listener);
        IStatus status = job.run(new NullProgressMonitor());
        IJobChangeEvent event = new NoScheduleJobChangeEvent(job, status);
        jobListener.done(event);
    }

    protected abstract DsqlJob createDsqlJob(Object key, I input);

    /**
     * The output is stored even when a newer job holds the key, so getOutput may return this older
     * result while that newer job is pending. The map entry is cleared only if it still points to
     * this job.
     */
    protected void dsqlJobDone(DsqlJob job,
            DsqlJobExecutor.DsqlJobExecutorListener<I, O, E> listener) {
        Object key = job.getKey();
        O output = job.getOutput();
        synchronized (this) {
            outputs.put(key, output);
            if (lastScheduledJobs.get(key) == job) {
                clearLastScheduledJob(key);
            }
        }
        if (listener != null) {
            listener.onDsqlJobDone(key, output);
        }
    }

    /**
     * Output and entry are cleared only when no newer job holds the key. For example, cancel(key)
     * has already removed the entry, so current is null here and the key's previous output is
     * dropped too.
     */
    protected void dsqlJobCanceled(DsqlJob job,
            DsqlJobExecutor.DsqlJobExecutorListener<I, O, E> listener) {
        Object key = job.getKey();
        synchronized (this) {
            DsqlJob current = lastScheduledJobs.get(key);
            if (current == null || current == job) {
                outputs.remove(key);
                clearLastScheduledJob(key);
            }
        }
        if (listener != null) {
            listener.onDsqlJobCanceled(key);
        }
    }

    /**
     * Follows the same rule as a cancel, and the listener also receives the input and the stored
     * exception.
     */
    protected void dsqlJobFailed(DsqlJob job,
            DsqlJobExecutor.DsqlJobExecutorListener<I, O, E> listener) {
        Object key = job.getKey();
        synchronized (this) {
            DsqlJob current = lastScheduledJobs.get(key);
            if (current == null || current == job) {
                outputs.remove(key);
                clearLastScheduledJob(key);
            }
        }
        if (listener != null) {
            listener.onDsqlJobFailed(key, job.getInput(), job.getException());
        }
    }

    /**
     * Returns null when no output is stored for the key, for example before its first job is done
     * or after the current job is canceled or fails.
     */
    public synchronized O getOutput(Object key) {
        return outputs.get(key);
    }
    
    protected synchronized boolean isDisposed() {
        return disposed;
    }
    
    public void clear() {
        synchronized (this) {
            cancelLastScheduledJobs();
            clearLastScheduledJobs();
            outputs.clear();
        }
        cancelFlaggedJobs();
    }

    /**
     * disposed is set before clear, so the done events caused by its cancels are ignored.
     */
    public void dispose() {
        synchronized (this) {
            disposed = true;
        }
        clear();
    }

    /**
     * Keeps its own canceled flag alongside the platform's cancellation state. The listener checks
     * this flag first, so a job flagged by the executor reports as canceled even if it completed
     * normally.
     */
    public abstract class DsqlJob extends Job {

        private Object key;
        private I input;
        private O output;
        private E dsqlJobException;
        private boolean canceled = false;
        private boolean cancelable = true;

        protected DsqlJob(String name, Object key, I input) {
            super(name);
            this.key = key;
            this.input = input;
        }
        
        protected DsqlJob(String name, Object key, I input, boolean cancelable) {
            this(name, key, input);
            this.cancelable = cancelable;
        }

        public Object getKey() {
            return key;
        }

        /*
         * (non-Javadoc)
         * 
         * @see org.eclipse.core.runtime.jobs.InternalJob#run(org.eclipse.core.runtime.IProgressMonitor)
         */

        @Override
        protected IStatus run(IProgressMonitor monitor) {
            // Only a DsqlJobException becomes a failure; otherwise the monitor chooses between
            // CANCEL and OK, and output is kept either way.
            ProgressMonitor progressMonitor = StandardProgressMonitor.convert(monitor);
            try {
                output = doRun(input, progressMonitor);
            } catch (DsqlJobException e) {
                setException((E) e);
                return FAILED_STATUS;
            }
            return progressMonitor.isCanceled() ? Status.CANCEL_STATUS : Status.OK_STATUS;
        }

        protected abstract O doRun(I input, ProgressMonitor monitor);

        public synchronized boolean isCanceled() {
            return canceled;
        }

        /**
         * Has no effect on a non-cancelable job, so its flag stays false.
         */
        public synchronized void setCanceled(boolean canceled) {
            if (cancelable) {
                this.canceled = canceled;
            }
        }

        public synchronized boolean isCancelable() {
            return cancelable;
        }

        public synchronized I getInput() {
            return input;
        }

        public synchronized O getOutput() {
            return output;
        }
        
        public synchronized boolean hasException() {
            if (dsqlJobException != null) {
                return true;
            } else {
                return false;
            }
        }
        
        protected synchronized void setException(E dsqlJobException) {
            this.dsqlJobException = dsqlJobException;
        }
        
        public synchronized E getException() {
            return dsqlJobException;
        }
    }

    private class DsqlJobListener implements IJobChangeListener {

        private DsqlJobExecutor<I, O, E> executor;
        private DsqlJobExecutor.DsqlJobExecutorListener<I, O, E> listener;

        public DsqlJobListener(DsqlJobExecutor<I, O, E> executor,
                DsqlJobExecutor.DsqlJobExecutorListener<I, O, E> listener) {
            this.executor = executor;
            this.listener = listener;
        }

        @Override
        public void aboutToRun(IJobChangeEvent event) {
        }

        @Override
        public void awake(IJobChangeEvent event) {
        }

        @Override
        public void done(IJobChangeEvent event) {
            DsqlJob job = (DsqlJob) event.getJob();
            IStatus status = event.getResult();
            if (!executor.isDisposed()) {
                if (job.isCanceled()) {
                    executor.dsqlJobCanceled(job, listener);
                } else {
                    // Worked cases: OK gives done; FAILED_STATUS gives failed; CANCEL_STATUS on a
                    // cancelable job gives canceled; any status other than FAILED_STATUS on a
                    // non-cancelable job gives done, with whatever output it produced.
                    if (status == Status.OK_STATUS || (!job.isCancelable() && status != FAILED_STATUS)) {
                        executor.dsqlJobDone(job, listener);
                    } else {
                        if (status == FAILED_STATUS) {
                            executor.dsqlJobFailed(job, listener);
                        } else {
                            executor.dsqlJobCanceled(job, listener);
                        }
                    }
                }
            }
        }

        @Override
        public void running(IJobChangeEvent event) {
        }

        @Override
        public void scheduled(IJobChangeEvent event) {
        }

        @Override
        public void sleeping(IJobChangeEvent event) {
        }
    }

    public static interface DsqlJobExecutorListener<I, O, E> {

        public void onDsqlJobDone(Object key, O output);

        public void onDsqlJobCanceled(Object key);

        public void onDsqlJobFailed(Object key, I input, E e);

    }

    public static class DsqlJobExecutorAdapter<I, O, E> implements DsqlJobExecutor.DsqlJobExecutorListener<I, O, E> {

        @Override
        public void onDsqlJobDone(Object key, O output) {
        }

        @Override
        public void onDsqlJobCanceled(Object key) {
        }

        @Override
        public void onDsqlJobFailed(Object key, I input, E e) {
        }
    }

    /**
     * Two rules conflict, and contain each other, exactly when their keys are equal, so the job
     * manager runs at most one job per key at a time. Rules of other types neither conflict nor
     * are contained.
     */
    private static class DsqlMutexRule implements ISchedulingRule {

        private Object jobKey;

        public DsqlMutexRule(Object jobKey) {
            this.jobKey = jobKey;
        }

        public Object getJobKey() {
            return jobKey;
        }

        @Override
        public boolean contains(ISchedulingRule rule) {
            if (rule instanceof DsqlMutexRule) {
                if (((DsqlMutexRule) rule).getJobKey().equals(jobKey)) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public boolean isConflicting(ISchedulingRule rule) {
            if (rule instanceof DsqlMutexRule) {
                if (((DsqlMutexRule) rule).getJobKey().equals(jobKey)) {
                    return true;
                }
            }
            return false;
        }
    }
    
    /**
     * Passed to the listener for a job run without scheduling; the done handler reads only getJob
     * and getResult.
     */
    private static class NoScheduleJobChangeEvent implements IJobChangeEvent {

        private Job job;
        private IStatus result;

        public NoScheduleJobChangeEvent(Job job, IStatus result) {
            this.job = job;
            this.result = result;
        }
        
        @Override
        public long getDelay() {
            return -1;
        }

        @Override
        public Job getJob() {
            return job;
        }

        @Override
        public IStatus getResult() {
            return result;
        }

        @Override
        public IStatus getJobGroupResult() {
            return null;
        }
        
    }

}
