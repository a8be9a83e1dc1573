/*
 * Keeps the tree of input contexts computed for DSQLMap elements and answers queries about which
 * contexts an element owns. Generation, update and deletion run as jobs on two executors keyed by
 * map element. Their callbacks link contexts into parent/child chains and record them in the inner
 * ContextRegistry. A job counter is raised on each schedule and lowered in each done, failed or
 * canceled callback, so isJobFree reports pending work. An element may own a chain of contexts:
 * the registry stores one of them, the first is found by walking up parents and the last by
 * walking down children held by the same element. Updates stash old and new contexts so a failed
 * job can be rolled back, and failed elements are flagged so a later update restarts from their
 * highest flagged ancestor.
 */
package org.talend.transform.dsql.map.editor.context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.talend.maplang.el.parser.Range;
import org.talend.transform.dsql.map.editor.Messages;
import org.talend.transform.dsql.map.editor.api.DsqlMapApi;
import org.talend.transform.dsql.map.editor.fragments.DsqlFragments;
import org.talend.transform.dsql.map.editor.fragments.FragmentErrors;
import org.talend.transform.dsql.map.editor.fragments.FragmentModel;
import org.talend.transform.dsql.map.editor.jobs.DeleteJobExecutor;
import org.talend.transform.dsql.map.editor.jobs.DsqlJobCounter;
import org.talend.transform.dsql.map.editor.jobs.DsqlJobException;
import org.talend.transform.dsql.map.editor.jobs.DsqlJobExecutor;
import org.talend.transform.dsql.map.editor.utils.AbstractDsqlErrorUpdater;
import org.talend.transform.dsql.map.editor.utils.DsqlMapUpdateNotifications;
import org.talend.transform.dsql.map.model.DSQLMap;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.model.DSQLMapModelUtils;

/**
 * Holds the input contexts of the DSQLMap elements.<br>
 *
 * Such contexts are generated, updated and deleted by scheduled jobs analyzing the map model.
 */
public class DsqlMapContextImpl extends AbstractDsqlErrorUpdater implements DsqlMapContext {
    /**
     * Used to build root contexts and to reach the map model and its fragments; set to null by
     * dispose.
     */
    private DsqlMapApi dsqlMapApi;

    /**
     * Owns the root context, the element-to-context entries and the regeneration flags; every
     * public method of the registry is synchronized on the registry object.
     */
    private ContextRegistry contextRegistry;

    /**
     * Runs the generation jobs scheduled by generateAllDsqlMapContexts and updateDsqlMapContext.
     */
    private DsqlMapContextGenExecutor dsqlMapCtxGenExecutor;

    /**
     * Runs the jobs scheduled by both deleteContexts overloads.
     */
    private DeleteJobExecutor dsqlMapCtxDelExecutor;

    /**
     * Per-key job count; each schedule below increments with the same key that its done, failed
     * and canceled callbacks decrement, so the count returns to zero only when every scheduled job
     * has ended.
     */
    private DsqlJobCounter jobCounter;

    public DsqlMapContextImpl(DsqlMapApi dsqlMapApi) {
        this(dsqlMapApi, false);
    }

    /**
     * The registry is created before the executors, and noSchedule is passed unchanged to both
     * executors.
     */
    public DsqlMapContextImpl(DsqlMapApi dsqlMapApi, boolean noSchedule) {
        this.dsqlMapApi = dsqlMapApi;
        this.contextRegistry = new ContextRegistry(dsqlMapApi);
        this.jobCounter = new DsqlJobCounter("DsqlMapContext");
        initDsqlMapCtxExecutors(noSchedule);
    }

    @Override
    public void clear() {
        // Both executors are cleared before the registry is rebuilt from the current map, which
        // leaves at most a root context and no element entries.
        dsqlMapCtxGenExecutor.clear();
        dsqlMapCtxDelExecutor.clear();
        reset(dsqlMapApi.getDsqlMap());
    }

    @Override
    public boolean isJobFree() {
        return jobCounter.isJobFree();
    }

    private void incrementJobCounter(Object key) {
        jobCounter.incrementJobCounter(key);
    }

    private void decrementJobCounter(Object key) {
        jobCounter.decrementJobCounter(key);
    }

    private void initDsqlMapCtxExecutors(boolean noSchedule) {
        dsqlMapCtxGenExecutor = new DsqlMapContextGenExecutor(noSchedule);
        dsqlMapCtxDelExecutor = new DeleteJobExecutor(Messages.getMessage("DsqlMapContext.deleteJobName"), noSchedule);
    }

    /**
     * When the map has no input element, no root is set here; ContextRegistry.getRootInputContext
     * then creates one lazily on first use.
     */
    protected void reset(DSQLMap dsqlMap) {
        contextRegistry.clear();
        DSQLMapElem inputMapElem = dsqlMap.getInputMapElem();
        if (inputMapElem != null) {
            contextRegistry.setRootInputContext(new InputRootContext(dsqlMapApi, inputMapElem));
        }
    }

    /**
     * Rebuilds every context from scratch: the registry is reset, then a single job walks the
     * model from the output element with the root context as parent, and each new context is
     * linked and registered as soon as the job reports it, so there is nothing to roll back.
     */
    @Override
    public void generateAllDsqlMapContexts(DSQLMap dsqlMap,
            DsqlMapUpdateNotifications.DsqlMapUpdateNotificationListener listener) {
        reset(dsqlMap);
        final DSQLMapElem outputMapElem = dsqlMap.getOutputMapElem();
        // The output element is both the counter key and the executor key, so the callbacks' key
        // argument matches this increment.
        incrementJobCounter(outputMapElem);
        dsqlMapCtxGenExecutor.schedule(outputMapElem,
                new DsqlMapContextGenExecutor.DsqlMapContextGenInput(dsqlMapApi, outputMapElem,
                        contextRegistry.getRootInputContext()) {
                    // Nothing to stash before checking an element, because reset has already
                    // emptied the registry.
                    @Override
                    public void startChecking(DSQLMapElem mapElem) {
                    }

                    @Override
                    public void onNewDsqlMapInputContext(DSQLMapElem mapElem, InputDsqlMapContext newInputContext,
                            InputDsqlMapContext parentInputContext) {
                        DsqlMapContextImpl.this.onNewDsqlMapInputContext(mapElem, newInputContext, parentInputContext);
                    }
                }, new DsqlJobExecutor.DsqlJobExecutorAdapter<DsqlMapContextGenExecutor.DsqlMapContextGenInput, DsqlMapContextGenExecutor.DsqlMapContextGenOutput, DsqlMapContextJobException>() {

                    @Override
                    public void onDsqlJobFailed(Object key, DsqlMapContextGenExecutor.DsqlMapContextGenInput input,
                            DsqlMapContextJobException e) {
                        // On failure the element in error gets its context exception, and the
                        // regeneration flag makes a later updateDsqlMapContext on it or a
                        // descendant restart from this element.
                        decrementJobCounter(key);
                        // A failed full generation registers the context error on the element in
                        // error and tags it to be regenerated on next update.
                        DSQLMapElem elemInError = e.getMapElem();
                        registerContextException(elemInError, e.getDsqlMapContextException());
                        contextRegistry.setNeedToBeRegenerated(elemInError, true);
                        listener.onDsqlMapUpdateNotificationEvent(DsqlMapUpdateNotifications.newEvent(DsqlMapUpdateNotifications.CONTEXTS_GENERATED_EVENT));
                    }

                    @Override
                    public void onDsqlJobDone(Object key, DsqlMapContextGenExecutor.DsqlMapContextGenOutput output) {
                        // Listeners get the same CONTEXTS_GENERATED_EVENT on success and failure;
                        // errors are reported separately through registerContextException.
                        decrementJobCounter(key);
                        listener.onDsqlMapUpdateNotificationEvent(DsqlMapUpdateNotifications.newEvent(DsqlMapUpdateNotifications.CONTEXTS_GENERATED_EVENT));
                    }

                    @Override
                    public void onDsqlJobCanceled(Object key) {
                        // Cancellation only releases the counter before the adapter's default
                        // handling; no event is sent to the listener.
                        decrementJobCounter(key);
                        super.onDsqlJobCanceled(key);
                    }
                });
    }

    /**
     * Regenerates the contexts of one element, and of everything the job visits below it, while
     * keeping enough state to undo the change. Old contexts are removed from the registry but stay
     * linked until the job ends, new ones are linked at once and collected, and the done or failed
     * callback decides which set survives.
     */
    @Override
    public void updateDsqlMapContext(DSQLMapElem mapElem,
            DsqlMapUpdateNotifications.DsqlMapUpdateNotificationListener listener) {
        // Returns the highest flagged ancestor, not the nearest. For example, with C under B under
        // A and both A and B flagged, the loop keeps overwriting its match while climbing, so A is
        // regenerated instead of C.
        final DSQLMapElem ancestor = contextRegistry.getAncestorToBeRegenerated(mapElem);
        final DSQLMapElem theMapElem = ancestor != null ? ancestor : mapElem;
        // The parent context and the old first direct context are captured before scheduling, so
        // the callbacks compare against the tree as it was before the job changed it.
        final InputDsqlMapContext currentParentInputContext = getParentInputContext(theMapElem);
        final InputDsqlMapContext currentDirectInputContext = getFirstDirectContext(theMapElem);
        // Filled by startChecking: each element the job checks, mapped to the old context taken
        // out of the registry.
        final Map<DSQLMapElem, InputDsqlMapContext> temporaryOldContexts = new HashMap<DSQLMapElem, InputDsqlMapContext>();
        // Filled by onNewDsqlMapInputContext: each new context, mapped to the element it was
        // generated for; keyed by context because one element may receive several.
        final Map<InputDsqlMapContext, DSQLMapElem> temporaryNewContexts = new HashMap<>();
        incrementJobCounter(theMapElem);
        dsqlMapCtxGenExecutor.schedule(theMapElem,
                new DsqlMapContextGenExecutor.DsqlMapContextGenInput(dsqlMapApi, theMapElem,
                        currentParentInputContext) {
                    @Override
                    public void startChecking(DSQLMapElem mapElem) {
                        // Detaches the old entry from the registry only, keeping its links, and
                        // clears any previous context error of the element.
                        onStartCheckingContext(mapElem, temporaryOldContexts);
                    }

                    @Override
                    public void onNewDsqlMapInputContext(DSQLMapElem mapElem, InputDsqlMapContext newInputContext,
                            InputDsqlMapContext parentInputContext) {
                        onUpdateDsqlMapInputContext(mapElem, newInputContext, parentInputContext,
                                currentParentInputContext, temporaryNewContexts);
                    }
                }, new DsqlJobExecutor.DsqlJobExecutorAdapter<DsqlMapContextGenExecutor.DsqlMapContextGenInput, DsqlMapContextGenExecutor.DsqlMapContextGenOutput, DsqlMapContextJobException>() {

                    @Override
                    public void onDsqlJobFailed(Object key, DsqlMapContextGenExecutor.DsqlMapContextGenInput input,
                            DsqlMapContextJobException e) {
                        // The failing element may be theMapElem itself or a descendant that the
                        // job reached later.
                        DSQLMapElem elemInError = e.getMapElem();
                        // notify exception
                        registerContextException(elemInError, e.getDsqlMapContextException());
                        // When the updated element itself fails, every new context is dropped and
                        // the old entries are re-registered. The old contexts were never unlinked,
                        // so the previous tree is restored unchanged.
                        if (elemInError == theMapElem) {
                            // delete the newly created context(s) (to generate), if the error is raised on the current
                            // element (changed/updated one)
                            for (InputDsqlMapContext newInputCtx : temporaryNewContexts.keySet()) {
                                // The parent is read from the new context itself, which was set by
                                // linkContexts in onUpdateDsqlMapInputContext.
                                unlinkContexts(newInputCtx, newInputCtx.getParent());
                            }
                            // restore the deleted context
                            contextRegistry.registerInputContexts(temporaryOldContexts);
                        } else {
                            // the error is raised on one of the descendants: keep the new context(s) of the other
                            // elements and restore the old context of the element in error
                            final Map<DSQLMapElem, InputDsqlMapContext> keptNewContexts = new HashMap<>();
                            // Contexts of elements other than the failing one are kept, collected
                            // by holder; several new contexts of one holder collapse into a single
                            // entry here.
                            for (InputDsqlMapContext newInputCtx : temporaryNewContexts.keySet()) {
                                if (newInputCtx.getContextHolder() == elemInError) {
                                    // delete the newly created context associated with elemInError
                                    unlinkContexts(newInputCtx, newInputCtx.getParent());
                                } else {
                                    // Kept contexts are grouped by holder; the registry entry for
                                    // each holder is resolved later by walking up to its first
                                    // direct context.
                                    keptNewContexts.put(newInputCtx.getContextHolder(), newInputCtx);
                                }
                            }
                            for (Map.Entry<DSQLMapElem, InputDsqlMapContext> keptCtxEntry : keptNewContexts.entrySet()) {
                                // Registers the topmost context of the holder's chain, which is
                                // the form getFirstDirectContext and getDirectInputContext start
                                // from.
                                InputDsqlMapContext firstDirectCtx = contextRegistry.getFirstDirectContext(
                                        keptCtxEntry.getKey(), keptCtxEntry.getValue());
                                contextRegistry.registerInputContext(keptCtxEntry.getKey(), firstDirectCtx);
                            }
                            // Every old context is detached from its parent, because successful
                            // elements now use their new contexts; only the failing element's old
                            // context is linked back in.
                            for (Map.Entry<DSQLMapElem, InputDsqlMapContext> oldCtxEntry : temporaryOldContexts.entrySet()) {
                                DSQLMapElem oldCtxHolder = oldCtxEntry.getKey();
                                InputDsqlMapContext oldCtx = oldCtxEntry.getValue();
                                // remove the link between oldCtx and its parent
                                unlinkContexts(oldCtx, oldCtx.getParent());
                                // The parent is resolved again at this point, so the restored
                                // context attaches under whatever context the ancestors now own
                                // after the kept new contexts were registered.
                                if (oldCtxHolder == elemInError) {
                                    // restore the deleted one
                                    InputDsqlMapContext parentCtx = contextRegistry
                                            .getParentInputContext(oldCtxHolder);
                                    linkContexts(oldCtx, parentCtx);
                                    contextRegistry.registerInputContext(oldCtxHolder, oldCtx);
                                }
                            }
                        }
                        // need to be regenerated
                        contextRegistry.setNeedToBeRegenerated(theMapElem, true);
                        // The counter is lowered only after the rollback, so isJobFree stays false
                        // while the registry is being repaired.
                        decrementJobCounter(key);
                        listener.onDsqlMapUpdateNotificationEvent(DsqlMapUpdateNotifications.newEvent(DsqlMapUpdateNotifications.CONTEXT_GEN_FAILED_EVENT));
                    }

                    @Override
                    public void onDsqlJobDone(Object key, DsqlMapContextGenExecutor.DsqlMapContextGenOutput output) {
                        // Success case: the old contexts are detached from the pre-update parent
                        // so that only the new ones remain under it.
                        if (currentDirectInputContext == null) {
                            // no direct context exist before, we have to unlink children of parent's context which are
                            // not newly created
                            final List<InputDsqlMapContext> children = currentParentInputContext.getChildren();
                            final List<InputDsqlMapContext> childrenToUnlink = new ArrayList<>();
                            for (InputDsqlMapContext childCtx : children) {
                                if (temporaryNewContexts.containsKey(childCtx)) {
                                    continue;
                                }
                                DSQLMapElem childCtxHolder = childCtx.getContextHolder();
                                // Only children whose holder passes DSQLMapModelUtils.isAncestor
                                // with theMapElem are removed, so contexts of unrelated siblings
                                // under the same parent survive.
                                if (DSQLMapModelUtils.isAncestor(theMapElem, childCtxHolder)) {
                                    childrenToUnlink.add(childCtx);
                                }
                            }
                            // Children are unlinked in a second loop because unlinkContexts
                            // removes them from the parent's children list while the first loop
                            // iterates it.
                            for (InputDsqlMapContext childCtx : childrenToUnlink) {
                                unlinkContexts(childCtx, currentParentInputContext);
                            }
                        } else {
                            // Unlinking the old first direct context detaches the whole old chain
                            // at once, since the old contexts below it hang from it.
                            unlinkContexts(currentDirectInputContext, currentParentInputContext);
                        }
                        // make sure that the first direct input context is registered
                        for (Map.Entry<InputDsqlMapContext, DSQLMapElem> entry : temporaryNewContexts.entrySet()) {
                            InputDsqlMapContext newInputCtx = entry.getKey();
                            DSQLMapElem mapElem = entry.getValue();
                            // Elements already registered by the job are left as they are; for the
                            // others the entry becomes the topmost context of their chain, found
                            // by walking up from the new context.
                            if (!contextRegistry.hasInputContext(mapElem)) {
                                newInputCtx = contextRegistry.getFirstDirectContext(mapElem, newInputCtx);
                                contextRegistry.registerInputContext(mapElem, newInputCtx);
                            }
                        }
                        decrementJobCounter(key);
                        listener.onDsqlMapUpdateNotificationEvent(DsqlMapUpdateNotifications.newEvent(DsqlMapUpdateNotifications.CONTEXT_GEN_OK_EVENT));
                    }

                    @Override
                    public void onDsqlJobCanceled(Object key) {
                        decrementJobCounter(key);
                        super.onDsqlJobCanceled(key);
                    }
                });
    }

    /**
     * Schedules removal of an element's contexts on the delete executor, keyed and counted by the
     * element; the job calls back delete, which unlinks the element's chain from the tree.
     */
    @Override
    public void deleteContexts(DSQLMapElem mapElem,
            DsqlMapUpdateNotifications.DsqlMapUpdateNotificationListener listener) {
        incrementJobCounter(mapElem);
        dsqlMapCtxDelExecutor.schedule(mapElem, new DeleteJobExecutor.DeleteJobInput(mapElem) {
            @Override
            protected void delete(DSQLMapElem mapElem) {
                // Runs inside the delete job; see ContextRegistry.deleteInputContexts for how the
                // chain is unlinked.
                contextRegistry.deleteInputContexts(mapElem);
            }
        }, new DsqlJobExecutor.DsqlJobExecutorAdapter<DeleteJobExecutor.DeleteJobInput, DeleteJobExecutor.DeleteJobOutput, DsqlJobException>() {

            @Override
            public void onDsqlJobDone(Object key, DeleteJobExecutor.DeleteJobOutput output) {
                decrementJobCounter(key);
                listener.onDsqlMapUpdateNotificationEvent(DsqlMapUpdateNotifications.newEvent(DsqlMapUpdateNotifications.CONTEXTS_DELETED_EVENT));
            }

            @Override
            public void onDsqlJobCanceled(Object key) {
                decrementJobCounter(key);
                super.onDsqlJobCanceled(key);
            }

            @Override
            public void onDsqlJobFailed(Object key, DeleteJobExecutor.DeleteJobInput input, DsqlJobException e) {
                // Failures only release the counter before default handling; no event reaches the
                // listener and no context error is registered.
                decrementJobCounter(key);
                super.onDsqlJobFailed(key, input, e);
            }

        });
    }

    /**
     * Same flow as the single-element overload, except that the element list is handed to
     * DeleteJobInput; the counter and executor key is still mapElem.
     */
    @Override
    public void deleteContexts(DSQLMapElem mapElem, final List<DSQLMapElem> mapElements,
            DsqlMapUpdateNotifications.DsqlMapUpdateNotificationListener listener) {
        incrementJobCounter(mapElem);
        dsqlMapCtxDelExecutor.schedule(mapElem, new DeleteJobExecutor.DeleteJobInput(mapElem, mapElements) {

            @Override
            protected void delete(DSQLMapElem mapElem) {
                contextRegistry.deleteInputContexts(mapElem);
            }
        }, new DsqlJobExecutor.DsqlJobExecutorAdapter<DeleteJobExecutor.DeleteJobInput, DeleteJobExecutor.DeleteJobOutput, DsqlJobException>() {

            @Override
            public void onDsqlJobDone(Object key, DeleteJobExecutor.DeleteJobOutput output) {
                decrementJobCounter(key);
                listener.onDsqlMapUpdateNotificationEvent(DsqlMapUpdateNotifications.newEvent(DsqlMapUpdateNotifications.CONTEXTS_DELETED_EVENT));
            }

            @Override
            public void onDsqlJobCanceled(Object key) {
                decrementJobCounter(key);
                super.onDsqlJobCanceled(key);
            }

            @Override
            public void onDsqlJobFailed(Object key, DeleteJobExecutor.DeleteJobInput input, DsqlJobException e) {
                decrementJobCounter(key);
                super.onDsqlJobFailed(key, input, e);
            }

        });
    }

    /**
     * Register the generated DSQLMap context exception for the given map element.
     *
     * @param mapElem
     * @param contextException
     */
    protected void registerContextException(DSQLMapElem mapElem, DsqlMapContextException contextException) {
        // The exception is stored only when the element has a fragment model, creating its
        // FragmentErrors on first use, but error listeners are notified in every case.
        DsqlFragments fragments = dsqlMapApi.getDsqlFragments();
        if (fragments.hasFragmentModel(mapElem)) {
            FragmentModel fragmentModel = fragments.getFragmentModel(mapElem);
            FragmentErrors fragmentErrors = fragmentModel.getFragmentErrors();
            if (fragmentErrors == null) {
                fragmentErrors = new FragmentErrors(mapElem);
                fragmentModel.setFragmentErrors(fragmentErrors);
            }
            fragmentErrors.setContextException(contextException);
        }
        notifyErrorListeners(mapElem);
    }

    /**
     * Register the newInputContext given the DSQLMap element and its parent input context.
     *
     * @param mapElem the element for which the new context was generated
     * @param newInputContext
     * @param parentInputContext
     */
    protected void onNewDsqlMapInputContext(DSQLMapElem mapElem, InputDsqlMapContext newInputContext,
            InputDsqlMapContext parentInputContext) {
        // Links before registering, so the registered context already has its parent when a query
        // walks up from it.
        linkContexts(newInputContext, parentInputContext);
        contextRegistry.registerInputContext(mapElem, newInputContext);
    }

    /**
     * Extract the old input context (without changing its link) given the DSQLMap element which is being checked.
     *
     * @param mapElem
     * @param temporaryOldContexts
     */
    protected void onStartCheckingContext(DSQLMapElem mapElem,
            Map<DSQLMapElem, InputDsqlMapContext> temporaryOldContexts) {
        // The removed entry is stashed so a failed update can re-register it; its links are
        // untouched and removeInputContext also drops the element's regeneration flag.
        InputDsqlMapContext inputContext = contextRegistry.removeInputContext(mapElem);
        if (inputContext != null) {
            temporaryOldContexts.put(mapElem, inputContext);
        }
        clearContextErrorIfNeeded(mapElem);
    }

    /**
     * Clear the context error registered for the given DSQLMap element.
     *
     * @param mapElem
     */
    protected void clearContextErrorIfNeeded(DSQLMapElem mapElem) {
        // Error listeners are notified only when a context exception was actually present and
        // cleared, not on every checked element.
        if (dsqlMapApi.getDsqlFragments().hasFragmentErrors(mapElem)) {
            FragmentErrors fragmentErrors = dsqlMapApi.getDsqlFragments().getFragmentErrors(mapElem);
            if (fragmentErrors.hasContextException()) {
                fragmentErrors.setContextException(null);
                notifyErrorListeners(mapElem);
            }
        }
    }

    /**
     * Event method called when a new context was generated and can be used to manipulate
     * temporary/temporaryNewContexts data
     *
     * @param mapElem
     * @param newInputContext
     * @param parentInputContext
     * @param initialParentInputContext
     * @param temporaryNewContexts
     */
    protected synchronized void onUpdateDsqlMapInputContext(DSQLMapElem mapElem, InputDsqlMapContext newInputContext,
            InputDsqlMapContext parentInputContext, InputDsqlMapContext initialParentInputContext,
            Map<InputDsqlMapContext, DSQLMapElem> temporaryNewContexts) {
        // Synchronized on this instance, so calls that add to the shared temporaryNewContexts map
        // are serialized; the new context is linked at once but not registered until the job ends.
        linkContexts(newInputContext, parentInputContext);
        temporaryNewContexts.put(newInputContext, mapElem);
    }

    /**
     * Set the parent of the child context as well as the child of its parent.
     *
     * @param child
     * @param parent
     */
    protected void linkContexts(InputDsqlMapContext child, InputDsqlMapContext parent) {
        ((AbstractInputDsqlMapContext) child).setParent(parent);
        ((AbstractInputDsqlMapContext) parent).addChild(child);
    }

    /**
     * Remove the parent of the child context and this context from the children of its parent.<br>
     *
     * The parent of the child context and the children of this parent are still existed but no links between them.
     *
     * @param child
     * @param parent
     */
    protected void unlinkContexts(InputDsqlMapContext child, InputDsqlMapContext parent) {
        ((AbstractInputDsqlMapContext) child).setParent(null);
        ((AbstractInputDsqlMapContext) parent).removeChild(child);
    }

    @Override
    public InputDsqlMapContext getRootInputContext() {
        return contextRegistry.getRootInputContext();
    }

    @Override
    public InputDsqlMapContext getFirstDirectContext(DSQLMapElem mapElem) {
        return contextRegistry.getFirstDirectContext(mapElem);
    }

    @Override
    public InputDsqlMapContext getLastDirectContext(DSQLMapElem mapElem) {
        return contextRegistry.getLastDirectContext(mapElem);
    }

    @Override
    public InputDsqlMapContext getParentInputContext(DSQLMapElem mapElem) {
        return contextRegistry.getParentInputContext(mapElem);
    }

    @Override
    public boolean hasDirectInputContext(DSQLMapElem mapElem) {
        return contextRegistry.hasInputContext(mapElem);
    }

    @Override
    public boolean isFirstDirectInputContext(DSQLMapElem mapElem, InputDsqlMapContext inputContext) {
        // Identity comparison: true only when inputContext is the very object at the top of the
        // element's chain.
        if (getFirstDirectContext(mapElem) == inputContext) {
            return true;
        }
        return false;
    }

    @Override
    public boolean isLastDirectInputContext(DSQLMapElem mapElem, InputDsqlMapContext inputContext) {
        // Identity comparison against the bottom of the chain reached through getChildWithHolder.
        if (getLastDirectContext(mapElem) == inputContext) {
            return true;
        }
        return false;
    }

    @Override
    public boolean isDirectInputContext(DSQLMapElem mapElem, InputDsqlMapContext inputContext) {
        return contextRegistry.isDirectInputContext(mapElem, inputContext);
    }

    @Override
    public List<InputDsqlMapContext> getAllDirectInputContexts(DSQLMapElem mapElem) {
        return contextRegistry.getAllDirectInputContext(mapElem);
    }

    @Override
    public InputDsqlMapContext getDirectInputContext(DSQLMapElem mapElem, int index) {
        return contextRegistry.getDirectInputContext(mapElem, index);
    }

    @Override
    public int getDirectInputContextIndex(DSQLMapElem mapElem, InputDsqlMapContext inputContext) {
        // Walks the chain by index from 0 until the registry returns null. For example, with a
        // chain c0 to c1 to c2, passing c2 returns 2 after three lookups, and passing a context
        // outside the chain returns -1.
        if (contextRegistry.hasInputContext(mapElem)) {
            int index = 0;
            InputDsqlMapContext context = contextRegistry.getDirectInputContext(mapElem, index);
            while (context != null) {
                if (context == inputContext) {
                    return index;
                }
                index++;
                context = contextRegistry.getDirectInputContext(mapElem, index);
            }
            return -1;
        }
        return -1;
    }

    @Override
    public boolean hasParallelDirectInputContext(DSQLMapElem mapElem) {
        // Looks for branching below the element's parent context, counting only children held by
        // mapElem.
        if (hasDirectInputContext(mapElem)) {
            final InputDsqlMapContext parentContext = getParentInputContext(mapElem);
            return hasParallelInputContextInDecsendants(parentContext, mapElem);
        }
        return false;
    }

    /**
     * Descends while exactly one child is held by mapElem and reports true at the first level with
     * two or more. For example, parent with one child that has two children returns true, and a
     * plain chain ending with no child returns false.
     */
    private boolean hasParallelInputContextInDecsendants(InputDsqlMapContext inputContext, DSQLMapElem mapElem) {
        int size = inputContext.getChildren(mapElem).size();
        if (size == 1) {
            return hasParallelInputContextInDecsendants(inputContext.getChildren(mapElem).get(0), mapElem);
        } else if (size > 1) {
            return true;
        }
        return false;
    }

    /**
     * The search starts at currentIndex -1 so that index 0 means the children of the parent
     * context, index 1 their children, and so on down the element's chain.
     */
    @Override
    public InputDsqlMapContext getDirectInputContext(DSQLMapElem mapElem, final int index, final Range range) {
        final InputDsqlMapContext parentInputContext = getParentInputContext(mapElem);
        return getDirectInputContext(mapElem, parentInputContext, -1, index, range);
    }

    /**
     * Depth-first search for the first context, in child-list order, at depth targetIndex that
     * contains the start of range. Branches with no children held by mapElem are skipped before
     * recursing, and a null result from a branch moves on to the next sibling.
     */
    protected InputDsqlMapContext getDirectInputContext(DSQLMapElem mapElem, InputDsqlMapContext parentInputContext,
            int currentIndex, final int targetIndex, Range range) {
        InputDsqlMapContext inputContext = null;
        final List<InputDsqlMapContext> childrenContexts = parentInputContext.getChildren(mapElem);
        outer: for (InputDsqlMapContext childCtx : childrenContexts) {
            // At the target depth the range test decides; above it, the search descends one level
            // with currentIndex increased by one.
            if (targetIndex == currentIndex + 1) {
                if (isRangeInsideContextScope(childCtx, range)) {
                    inputContext = childCtx;
                } else {
                    continue;
                }
            } else {
                if (!childCtx.hasChildren(mapElem)) {
                    continue;
                }
                inputContext = getDirectInputContext(mapElem, childCtx, currentIndex + 1, targetIndex, range);
                if (inputContext == null) {
                    continue;
                }
            }
            break outer;
        }
        return inputContext;
    }

    /**
     * The begin of range must lie within the scope, end exclusive. For example, with scope 10 to
     * 20, a range starting at 15 matches and one starting at 20 does not; without a valid scope
     * end, any start at or after 10 matches, and a missing begin on either side never matches.
     */
    protected boolean isRangeInsideContextScope(InputDsqlMapContext inputContext, Range range) {
        Range scope = inputContext.getScope();
        if (hasValidBeginLocation(scope) && hasValidBeginLocation(range)) {
            if (hasValidEndLocation(scope)) {
                if ((scope.getBeginLocation().compareTo(range.getBeginLocation()) <= 0)
                        && (scope.getEndLocation().compareTo(range.getBeginLocation()) > 0)) {
                    return true;
                }
            } else {
                if (scope.getBeginLocation().compareTo(range.getBeginLocation()) <= 0) {
                    return true;
                }
            }
        }
        return false;
    }

    protected boolean hasValidBeginLocation(Range range) {
        // A range counts only if it is non-null and has a begin location that reports itself
        // valid.
        if (range != null && range.hasBeginLocation() && range.getBeginLocation().isValid()) {
            return true;
        }
        return false;
    }

    protected boolean hasValidEndLocation(Range range) {
        // Same test as hasValidBeginLocation, applied to the end location.
        if (range != null && range.hasEndLocation() && range.getEndLocation().isValid()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean needToBeRegenerated(DSQLMapElem mapElem) {
        return contextRegistry.needToBeRegenerated(mapElem);
    }

    @Override
    public void dispose() {
        // Executors are disposed before the registry is cleared, and dsqlMapApi is nulled last;
        // calls that use dsqlMapApi directly, such as clear, are not meant to follow this.
        dsqlMapCtxGenExecutor.dispose();
        dsqlMapCtxDelExecutor.dispose();
        contextRegistry.clear();
        dsqlMapApi = null;
    }

    /**
     * Stores one entry per element, which is one context of its chain, plus the root context and
     * the set of elements flagged for regeneration. Unlinking from it calls the outer
     * unlinkContexts.
     */
    private class ContextRegistry {
        private DsqlMapApi DsqlMapApi;

        private InputDsqlMapContext rootInputContext;

        private Map<DSQLMapElem, InputDsqlMapContext> mapElemToInputContexts;

        private Set<DSQLMapElem> needToBeRegenerated;

        public ContextRegistry(DsqlMapApi dsqlMapApi) {
            this.DsqlMapApi = dsqlMapApi;
            mapElemToInputContexts = new HashMap<DSQLMapElem, InputDsqlMapContext>();
            needToBeRegenerated = new HashSet<DSQLMapElem>();
        }

        /**
         * Creates the root lazily. It also replaces a root that has no context root element once
         * the map has an input element, so a map whose input appears after reset still gets a
         * usable root.
         */
        public synchronized InputDsqlMapContext getRootInputContext() {
            if (rootInputContext == null) {
                rootInputContext = new InputRootContext(DsqlMapApi, DsqlMapApi.getDsqlMap().getInputMapElem());
            } else if (!rootInputContext.hasContextRootElem()) {
                if (DsqlMapApi.getDsqlMap().getInputMapElem() != null) {
                    rootInputContext = new InputRootContext(DsqlMapApi, DsqlMapApi.getDsqlMap().getInputMapElem());
                }
            }
            return rootInputContext;
        }

        public synchronized void setRootInputContext(InputDsqlMapContext rootInputContext) {
            this.rootInputContext = rootInputContext;
        }

        public synchronized boolean hasInputContext(DSQLMapElem mapElem) {
            if (mapElemToInputContexts.get(mapElem) != null) {
                return true;
            }
            return false;
        }

        public synchronized void registerInputContext(DSQLMapElem mapElem, InputDsqlMapContext inputContext) {
            mapElemToInputContexts.put(mapElem, inputContext);
        }

        public synchronized void registerInputContexts(Map<DSQLMapElem, InputDsqlMapContext> contexts) {
            for (Map.Entry<DSQLMapElem, InputDsqlMapContext> entry : contexts.entrySet()) {
                mapElemToInputContexts.put(entry.getKey(), entry.getValue());
            }
        }

        public synchronized void setNeedToBeRegenerated(DSQLMapElem mapElem, boolean regenerate) {
            if (regenerate) {
                needToBeRegenerated.add(mapElem);
            } else {
                needToBeRegenerated.remove(mapElem);
            }
        }

        public synchronized boolean needToBeRegenerated(DSQLMapElem mapElem) {
            return needToBeRegenerated.contains(mapElem);
        }

        /**
         * Clear all attributes: rootInputContext, mapElemToInputContexts and needToBeRegenerated
         */
        public synchronized void clear() {
            rootInputContext = null;
            mapElemToInputContexts.clear();
            needToBeRegenerated.clear();
        }

        /**
         * Climbs the whole ancestor chain without stopping at the first match, so the result is
         * the flagged ancestor nearest the top, or null when none is flagged.
         */
        public synchronized DSQLMapElem getAncestorToBeRegenerated(DSQLMapElem mapElem) {
            DSQLMapElem ancestor = null;
            DSQLMapElem parent = DSQLMapModelUtils.getParent(mapElem);
            while (parent != null) {
                if (needToBeRegenerated.contains(parent)) {
                    ancestor = parent;
                }
                parent = DSQLMapModelUtils.getParent(parent);
            }
            return ancestor;
        }

        /**
         * Climbs from the element's parent to the first ancestor with a registry entry, checking
         * the topmost ancestor too. For example, with C under B under A and only A registered, the
         * last context of A's chain is returned; with nothing registered, the root is returned.
         */
        public synchronized InputDsqlMapContext getParentInputContext(DSQLMapElem mapElem) {
            DSQLMapElem parent = DSQLMapModelUtils.getParent(mapElem);
            InputDsqlMapContext inputContext = mapElemToInputContexts.get(parent);
            while (inputContext == null && parent != null && DSQLMapModelUtils.getParent(parent) != null) {
                parent = DSQLMapModelUtils.getParent(parent);
                inputContext = mapElemToInputContexts.get(parent);
            }
            return inputContext == null ? getRootInputContext() : getLastDirectContext(parent, inputContext);
        }

        public synchronized InputDsqlMapContext getFirstDirectContext(DSQLMapElem mapElem) {
            return getFirstDirectContext(mapElem, mapElemToInputContexts);
        }

        private InputDsqlMapContext getFirstDirectContext(DSQLMapElem mapElem,
                Map<DSQLMapElem, InputDsqlMapContext> contextMap) {
            return getFirstDirectContext(mapElem, contextMap.get(mapElem));
        }

        /**
         * Climbs parents while the holder is mapElem and returns the topmost one; returns null
         * when the given context is null or belongs to another element.
         */
        public synchronized InputDsqlMapContext getFirstDirectContext(DSQLMapElem mapElem,
                InputDsqlMapContext inputDsqlMapContext) {
            InputDsqlMapContext firstContext = null;
            InputDsqlMapContext inputContext = inputDsqlMapContext;
            if (inputContext != null) {
                while (inputContext != null && inputContext.getContextHolder() == mapElem) {
                    firstContext = inputContext;
                    inputContext = inputContext.getParent();
                }
            }
            return firstContext;
        }

        public synchronized InputDsqlMapContext getLastDirectContext(DSQLMapElem mapElem) {
            return getLastDirectContext(mapElem, mapElemToInputContexts);
        }

        private InputDsqlMapContext getLastDirectContext(DSQLMapElem mapElem,
                Map<DSQLMapElem, InputDsqlMapContext> contextMap) {
            return getLastDirectContext(mapElem, contextMap.get(mapElem));
        }

        /**
         * Descends one held child at a time through getChildWithHolder, so when the chain branches
         * only the branch it picks is followed.
         */
        private InputDsqlMapContext getLastDirectContext(DSQLMapElem mapElem, InputDsqlMapContext inputDsqlMapContext) {
            InputDsqlMapContext lastContext = null;
            InputDsqlMapContext inputContext = inputDsqlMapContext;
            if (inputContext != null) {
                while (inputContext != null && inputContext.getContextHolder() == mapElem) {
                    lastContext = inputContext;
                    inputContext = getChildWithHolder(inputContext, mapElem);
                }
            }
            return lastContext;
        }

        private InputDsqlMapContext getChildWithHolder(InputDsqlMapContext inputContext, DSQLMapElem mapElem) {
            return ((AbstractInputDsqlMapContext) inputContext).getChildWithHolder(mapElem);
        }

        /**
         * Follows index single-child steps from the first context; returns null when the chain is
         * shorter than index, and a negative index also ends in null because the counter never
         * matches it.
         */
        public synchronized InputDsqlMapContext getDirectInputContext(DSQLMapElem mapElem, int index) {
            InputDsqlMapContext inputContext = getFirstDirectContext(mapElem);
            int ctxIndex = 0;
            while (ctxIndex != index && inputContext != null) {
                inputContext = getChildWithHolder(inputContext, mapElem);
                ctxIndex++;
            }
            if (inputContext != null) {
                return inputContext;
            }
            return null;
        }

        /**
         * Unlike getDirectInputContext, this visits every branch, because
         * populateAllDirectInputContext uses getChildrenWithHolder.
         */
        public synchronized List<InputDsqlMapContext> getAllDirectInputContext(DSQLMapElem mapElem) {
            List<InputDsqlMapContext> contexts = new ArrayList<>();
            InputDsqlMapContext inputContext = getFirstDirectContext(mapElem);
            if (inputContext != null) {
                populateAllDirectInputContext(contexts, inputContext, mapElem);
            }
            return contexts;
        }

        private void populateAllDirectInputContext(List<InputDsqlMapContext> contexts,
                InputDsqlMapContext inputContext, DSQLMapElem mapElem) {
            // Pre-order: a context is added before its children, so the first context is always at
            // position 0.
            contexts.add(inputContext);
            List<InputDsqlMapContext> children = ((AbstractInputDsqlMapContext) inputContext)
                    .getChildrenWithHolder(mapElem);
            for (InputDsqlMapContext child : children) {
                populateAllDirectInputContext(contexts, child, mapElem);
            }
        }

        /**
         * Checks the first context and then each step down the single-child chain, so contexts on
         * parallel branches are not recognised here.
         */
        public synchronized boolean isDirectInputContext(DSQLMapElem mapElem, InputDsqlMapContext inputContext) {
            if (hasInputContext(mapElem)) {
                InputDsqlMapContext context = getFirstDirectContext(mapElem);
                if (context == inputContext) {
                    return true;
                }
                while (context != null) {
                    context = getChildWithHolder(context, mapElem);
                    if (context == inputContext) {
                        return true;
                    }
                }
            }
            return false;
        }

        /**
         * Remove all the direct context of the given mapElem from this registry but do not remove the links between the
         * context and its parent/children
         * <P>
         * Also this method remove the needToBeRegenerated flag of the given map element
         *
         * @param mapElem
         * @return the first direct context of the given mapElem
         */
        public synchronized InputDsqlMapContext removeInputContext(DSQLMapElem mapElem) {
            // The entry is removed only when it resolves to a first direct context, but the
            // regeneration flag is dropped in every case.
            InputDsqlMapContext inputContext = getFirstDirectContext(mapElem);
            if (inputContext != null) {
                mapElemToInputContexts.remove(mapElem);
            }
            needToBeRegenerated.remove(mapElem);
            return inputContext;
        }

        /**
         * Remove the links between all the direct contexts of the given mapElem and their parents, starting from the
         * last direct context
         *
         * @param mapElem
         */
        public synchronized void deleteInputContexts(DSQLMapElem mapElem) {
            // Starts at the last context of the chain and unlinks upward, stopping at the first
            // context whose holder differs or at a context without parent; that stopping context
            // stays linked to its other children.
            InputDsqlMapContext inputDsqlMapContext = mapElemToInputContexts.get(mapElem);
            if (inputDsqlMapContext != null) {
                InputDsqlMapContext inputContext = getLastDirectContext(mapElem, inputDsqlMapContext);
                while (inputContext != null && inputContext.getContextHolder() == mapElem) {
                    InputDsqlMapContext parentContext = inputContext.getParent();
                    if (parentContext != null) {
                        unlinkContexts(inputContext, parentContext);
                        inputContext = parentContext;
                    } else {
                        break;
                    }
                }
            }
        }
    }
}
