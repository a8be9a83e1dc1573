/*
 * Keeps the tree of input contexts attached to DSQL map elements and rebuilds it through
 * background jobs. Full generation resets the registry and schedules one job from the output
 * element. Partial update regenerates one subtree: it stashes the old contexts and collects the
 * new ones in per-call maps, then commits them on success or restores the old ones on failure.
 * Deletion runs on a separate executor. Every schedule increments the job counter keyed by the
 * scheduled element, and every done, failed or canceled callback decrements it, so isJobFree
 * reflects pending work. The inner registry holds the element-to-context map, the root context and
 * the set of elements flagged for regeneration.
 */
package org.talend.transform.dsql.map.services.context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.talend.maplang.el.parser.Range;
import org.talend.transform.dsql.map.model.DSQLMap;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.model.DSQLMapModelUtils;
import org.talend.transform.dsql.map.services.DsqlMapServices;
import org.talend.transform.dsql.map.services.Messages;
import org.talend.transform.dsql.map.services.errors.AbstractDsqlErrorUpdater;
import org.talend.transform.dsql.map.services.fragments.DsqlFragments;
import org.talend.transform.dsql.map.services.fragments.FragmentErrors;
import org.talend.transform.dsql.map.services.fragments.FragmentModel;
import org.talend.transform.dsql.map.services.fragments.virtual.NestedVirtualFragment;
import org.talend.transform.dsql.map.services.fragments.virtual.VirtualFragmentUtils;
import org.talend.transform.dsql.map.services.jobs.DeleteJobExecutor;
import org.talend.transform.dsql.map.services.jobs.DsqlJobCounter;
import org.talend.transform.dsql.map.services.jobs.DsqlJobException;
import org.talend.transform.dsql.map.services.jobs.DsqlJobExecutor;
import org.talend.transform.dsql.map.services.notifications.DsqlMapUpdateNotifications;

/**
 * Extends the error updater so that context failures can be stored on fragment errors and pushed
 * to error listeners through notifyErrorListeners.
 */
public class DsqlMapContextImpl extends AbstractDsqlErrorUpdater implements DsqlMapContext {

    /**
     * dispose sets this to null, so methods that read it, such as clear or reset, must not run
     * after dispose.
     */
    private DsqlMapServices dsqlMapServices;

    /**
     * Owns the element-to-context registrations, the lazily built root input context and the
     * regeneration flags; every other method reads and writes contexts through it.
     */
    private DsqlMapContextRegistry contextRegistry;

    /**
     * Runs the generation jobs for generateAllDsqlMapContexts and updateDsqlMapContext, keyed by
     * the map element they start from.
     */
    private DsqlMapContextGenExecutor dsqlMapCtxGenExecutor;

    /**
     * Runs the deletion jobs for both deleteContexts overloads.
     */
    private DeleteJobExecutor dsqlMapCtxDelExecutor;

    /**
     * The key passed to increment is the same element given to schedule, and the callbacks receive
     * it back as key, so each increment is matched by one decrement.
     */
    private DsqlJobCounter jobCounter;

    public DsqlMapContextImpl(DsqlMapServices dsqlMapServices) {
        this(dsqlMapServices, false);
    }

    /**
     * noSchedule is passed unchanged to both executors when they are built.
     */
    public DsqlMapContextImpl(DsqlMapServices dsqlMapServices, boolean noSchedule) {
        this.dsqlMapServices = dsqlMapServices;
        contextRegistry = new DsqlMapContextRegistry(dsqlMapServices);
        jobCounter = new DsqlJobCounter("DsqlMapContext"); //$NON-NLS-1$
        initDsqlMapCtxExecutors(noSchedule);
    }

    @Override
    public void clear() {
        // Both executors are cleared before the registry is rebuilt from the current map by reset.
        dsqlMapCtxGenExecutor.clear();
        dsqlMapCtxDelExecutor.clear();
        reset(dsqlMapServices.getDsqlMap());
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.talend.transform.dsql.map.services.context.DsqlMapContext#isJobFree()
     */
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
        dsqlMapCtxDelExecutor = new DeleteJobExecutor(Messages.getMessage("DsqlMapContext.deleteJobName"), noSchedule); //$NON-NLS-1$
    }

    /**
     * Drops every registration, the root context and all regeneration flags. If the map has no
     * input element, the root stays null here and getRootInputContext builds one lazily on first
     * request.
     */
    protected void reset(DSQLMap dsqlMap) {
        contextRegistry.clear();
        DSQLMapElem inputMapElem = dsqlMap.getInputMapElem();
        if (inputMapElem != null) {
            // set a new input root context
            contextRegistry.setRootInputContext(createInputRootContext(dsqlMapServices, inputMapElem));
        }
    }

    @Override
    public void generateAllDsqlMapContexts(DSQLMap dsqlMap,
            final DsqlMapUpdateNotifications.DsqlMapUpdateNotificationListener listener) {
        // A full generation always starts from an empty registry, so no old context survives it.
        reset(dsqlMap);
        DSQLMapElem outputMapElem = dsqlMap.getOutputMapElem();
        incrementJobCounter(outputMapElem);
        // Generation walks from the output element, with the root input context as the parent of
        // the first contexts it creates.
        dsqlMapCtxGenExecutor.schedule(outputMapElem, new DsqlMapContextGenExecutor.DsqlMapContextGenInput(dsqlMapServices, outputMapElem,
                contextRegistry.getRootInputContext()) {

            // Created only when the generator reports a virtual element. While it is unfinished,
            // new contexts go to it instead of the registry.
            private VirtualInputContextProvider virtualInputContextProvider;

            @Override
            public void startGenerating(DSQLMapElem mapElem) {
            }

            @Override
            public VirtualInputContextProvider startGeneratingVirtual(DSQLMapElem mapElem) {
                virtualInputContextProvider = new VirtualInputContextProvider(DsqlMapContextImpl.this.dsqlMapServices, mapElem);
                return virtualInputContextProvider;
            }

            @Override
            public void onNewDsqlMapInputContext(DSQLMapElem mapElem, InputDsqlMapContext newInputContext,
                    InputDsqlMapContext parentInputContext) {
                // Contexts produced inside a virtual element are collected by the provider; all
                // others are linked and registered at once.
                if (virtualInputContextProvider != null && !virtualInputContextProvider.isFinished()) {
                    virtualInputContextProvider.onNewDsqlMapInputContext(mapElem, newInputContext, parentInputContext);
                } else {
                    DsqlMapContextImpl.this.onNewDsqlMapInputContext(mapElem, newInputContext, parentInputContext);
                }
            }

            @Override
            public void finishGenerating(DSQLMapElem mapElem) {
                // When the provider has finished, its contexts are registered together under its
                // holder element.
                if (virtualInputContextProvider != null && virtualInputContextProvider.isFinished()) {
                    onNewDsqlMapInputContexts(virtualInputContextProvider);
                }
            }
        }, new DsqlJobExecutor.DsqlJobExecutorAdapter<DsqlMapContextGenExecutor.DsqlMapContextGenInput, DsqlMapContextGenExecutor.DsqlMapContextGenOutput, DsqlMapContextJobException>() {

            @Override
            public void onDsqlJobFailed(Object key, DsqlMapContextGenExecutor.DsqlMapContextGenInput input, DsqlMapContextJobException e) {
                // Job consumed
                decrementJobCounter(key);

                // A failed full generation registers the context error on the element in error
                // and tags it to be regenerated on next update.
                DSQLMapElem elemInError = e.getMapElem();
                // The error is recorded on the element reported by the exception, which may be any
                // element reached during the walk, not only the output element.
                registerContextException(elemInError, e.getDsqlMapContextException());
                // The flag makes a later updateDsqlMapContext on this element or any descendant
                // start from here, through getAncestorToBeRegenerated.
                contextRegistry.setNeedToBeRegenerated(elemInError, true);

                // A failed full generation still sends CONTEXTS_GENERATED_EVENT, the same event as
                // success.
                listener.onDsqlMapUpdateNotificationEvent(DsqlMapUpdateNotifications
                        .newEvent(DsqlMapUpdateNotifications.CONTEXTS_GENERATED_EVENT));
            }

            @Override
            public void onDsqlJobDone(Object key, DsqlMapContextGenExecutor.DsqlMapContextGenOutput output) {
                // Job consumed
                decrementJobCounter(key);

                listener.onDsqlMapUpdateNotificationEvent(DsqlMapUpdateNotifications
                        .newEvent(DsqlMapUpdateNotifications.CONTEXTS_GENERATED_EVENT));
            }

            @Override
            public void onDsqlJobCanceled(Object key) {
                // Job consumed
                decrementJobCounter(key);

                // After decrementing, the adapter's default cancel handling runs.
                super.onDsqlJobCanceled(key);
            };
        });

    }

    @Override
    public void updateDsqlMapContext(DSQLMapElem mapElem,
            final DsqlMapUpdateNotifications.DsqlMapUpdateNotificationListener listener) {
        // Climbs to the topmost flagged ancestor. For example, updating C whose parent B and
        // grandparent A both failed earlier returns A, so the whole subtree under A is
        // regenerated.
        DSQLMapElem ancestor = contextRegistry.getAncestorToBeRegenerated(mapElem);
        // With no flagged ancestor, only the requested element is regenerated.
        final DSQLMapElem theMapElem = ancestor != null ? ancestor : mapElem;

        // Both contexts are captured before the job runs, so the commit and rollback callbacks
        // work from the state before the update.
        final InputDsqlMapContext currentParentInputContext = getParentInputContext(theMapElem);
        final InputDsqlMapContext currentDirectInputContext = getFirstDirectContext(theMapElem);

        // temporary old contexts
        final Map<DSQLMapElem, InputDsqlMapContext> temporaryOldContexts = new HashMap<DSQLMapElem, InputDsqlMapContext>();

        // temporary new contexts
        final Map<InputDsqlMapContext, DSQLMapElem> temporaryNewContexts = new HashMap<InputDsqlMapContext, DSQLMapElem>();

        incrementJobCounter(theMapElem);
        dsqlMapCtxGenExecutor.schedule(theMapElem, new DsqlMapContextGenExecutor.DsqlMapContextGenInput(dsqlMapServices, theMapElem,
                currentParentInputContext) {

            private VirtualInputContextProvider virtualInputContextProvider;

            @Override
            public void startGenerating(DSQLMapElem mapElem) {
                // Each element reached by the walk loses its registration and context error before
                // its new contexts are built.
                onStartGeneratingContext(mapElem, temporaryOldContexts);
            }

            @Override
            public VirtualInputContextProvider startGeneratingVirtual(DSQLMapElem mapElem) {
                onStartGeneratingContext(mapElem, temporaryOldContexts);
                virtualInputContextProvider = new VirtualInputContextProvider(DsqlMapContextImpl.this.dsqlMapServices, mapElem);
                // The provider writes its virtual contexts into the same map, so commit and
                // rollback treat them like the others.
                virtualInputContextProvider.setTemporaryNewContexts(temporaryNewContexts);
                return virtualInputContextProvider;
            }

            @Override
            public void onNewDsqlMapInputContext(DSQLMapElem mapElem, InputDsqlMapContext newInputContext,
                    InputDsqlMapContext parentInputContext) {
                if (virtualInputContextProvider != null && !virtualInputContextProvider.isFinished()) {
                    virtualInputContextProvider.onNewDsqlMapInputContext(mapElem, newInputContext, parentInputContext);
                } else {
                    // Unlike full generation, new contexts are only linked here; registration
                    // waits until onDsqlJobDone.
                    DsqlMapContextImpl.this.onUpdateDsqlMapInputContext(mapElem, newInputContext, parentInputContext,
                            currentParentInputContext, temporaryNewContexts);
                }
            }

            @Override
            public void finishGenerating(DSQLMapElem mapElem) {
                if (virtualInputContextProvider != null && virtualInputContextProvider.isFinished()) {
                    onUpdateDsqlMapInputContexts(virtualInputContextProvider, temporaryNewContexts);
                }
            }
        }, new DsqlJobExecutor.DsqlJobExecutorAdapter<DsqlMapContextGenExecutor.DsqlMapContextGenInput, DsqlMapContextGenExecutor.DsqlMapContextGenOutput, DsqlMapContextJobException>() {

            @Override
            public void onDsqlJobFailed(Object key, DsqlMapContextGenExecutor.DsqlMapContextGenInput input, DsqlMapContextJobException e) {
                DSQLMapElem elemInError = e.getMapElem();

                // register exception
                registerContextException(elemInError, e.getDsqlMapContextException());

                // When the update root itself failed, every new context is detached and the
                // stashed old contexts are registered again. They were never unlinked, so the old
                // tree is whole again.
                if (elemInError == theMapElem) {
                    // on re-link old input contexts
                    for (InputDsqlMapContext newInputCtx : temporaryNewContexts.keySet()) {
                        // Detaching a new context also cuts its descendants off from the tree,
                        // because they hang below it.
                        unlinkContexts(newInputCtx, newInputCtx.getParent());
                    }
                    contextRegistry.registerInputContexts(temporaryOldContexts);
                } else {
                    // 0- un-register all the new contexts gathered
                    // 1- re-link old input contexts
                    // 2- erase new input contexts (should be only the ones created by failed map elem)
                    Map<DSQLMapElem, InputDsqlMapContext> keptNewContexts = new HashMap<DSQLMapElem, InputDsqlMapContext>();
                    // A descendant failed: only the contexts held by the failing element are
                    // discarded, and those of elements that generated correctly are kept.
                    for (InputDsqlMapContext newInputCtx : temporaryNewContexts.keySet()) {
                        if (newInputCtx.getContextHolder() == elemInError) {
                            // unlink (need to erase childen context)
                            unlinkContexts(newInputCtx, newInputCtx.getParent());
                        } else {
                            // If a holder has several new contexts, only one of them is kept in
                            // this map; the next loop walks from it to the holder's first context.
                            keptNewContexts.put(newInputCtx.getContextHolder(), newInputCtx);
                        }
                    }

                    // register only the first one for each kept input context
                    for (Map.Entry<DSQLMapElem, InputDsqlMapContext> keptCtxEntry : keptNewContexts.entrySet()) {
                        // The two-argument lookup walks from the given context to the holder's
                        // first direct context, which is the one the registry stores.
                        InputDsqlMapContext firstDirectCtx = contextRegistry.getFirstDirectContext(keptCtxEntry.getKey(),
                                keptCtxEntry.getValue());
                        contextRegistry.registerInputContext(keptCtxEntry.getKey(), firstDirectCtx);
                    }

                    // link old ctx with new parents
                    for (Map.Entry<DSQLMapElem, InputDsqlMapContext> oldCtxEntry : temporaryOldContexts.entrySet()) {
                        DSQLMapElem oldCtxHolder = oldCtxEntry.getKey();
                        InputDsqlMapContext oldCtx = oldCtxEntry.getValue();
                        // Each old context is detached from its old parent. Only the failing
                        // element's old context is attached again, under whatever parent the
                        // registry now gives that element.
                        unlinkContexts(oldCtx, oldCtx.getParent());
                        if (oldCtxHolder == elemInError) {
                            InputDsqlMapContext parentCtx = contextRegistry.getParentInputContext(oldCtxHolder);
                            linkContexts(oldCtx, parentCtx);
                            // re-register (because has only been removed and not erased)
                            contextRegistry.registerInputContext(oldCtxHolder, oldCtx);
                        }
                    }
                }

                // Tag map elem as not generated on error : will be regenerated on next update
                contextRegistry.setNeedToBeRegenerated(theMapElem, true);

                // Job consumed
                decrementJobCounter(key);

                // Unlike full generation, a failed update sends a distinct
                // CONTEXT_GEN_FAILED_EVENT.
                listener.onDsqlMapUpdateNotificationEvent(DsqlMapUpdateNotifications
                        .newEvent(DsqlMapUpdateNotifications.CONTEXT_GEN_FAILED_EVENT));
            }

            @Override
            public void onDsqlJobDone(Object key, DsqlMapContextGenExecutor.DsqlMapContextGenOutput output) {
                // remove old contexts
                if (currentDirectInputContext == null) {
                    List<InputDsqlMapContext> children = currentParentInputContext.getChildren();
                    // Removal is deferred to a second loop because unlinkContexts removes entries
                    // from the same children list being iterated.
                    List<InputDsqlMapContext> childrenToUnlink = new ArrayList<InputDsqlMapContext>();
                    for (InputDsqlMapContext childCtx : children) {
                        if (temporaryNewContexts.containsKey(childCtx)) {
                            // not an old child
                            continue;
                        }
                        DSQLMapElem childCtxHolder = childCtx.getContextHolder();
                        if (DSQLMapModelUtils.isAncestor(theMapElem, childCtxHolder)) {
                            childrenToUnlink.add(childCtx);
                        }
                    }
                    for (InputDsqlMapContext childCtx : childrenToUnlink) {
                        unlinkContexts(childCtx, currentParentInputContext);
                    }
                } else {
                    // Otherwise only the root's old first direct context is detached from the
                    // captured parent, which also detaches everything below it.
                    unlinkContexts(currentDirectInputContext, currentParentInputContext);
                }

                // add new ones : register only the first one for map elems without input context
                for (Map.Entry<InputDsqlMapContext, DSQLMapElem> entry : temporaryNewContexts.entrySet()) {
                    InputDsqlMapContext newInputCtx = entry.getKey();
                    DSQLMapElem mapElem = entry.getValue();
                    if (!contextRegistry.hasInputContext(mapElem)) {
                        newInputCtx = contextRegistry.getFirstDirectContext(mapElem, newInputCtx);
                        contextRegistry.registerInputContext(mapElem, newInputCtx);
                    }
                }

                // Job consumed
                decrementJobCounter(key);

                listener.onDsqlMapUpdateNotificationEvent(DsqlMapUpdateNotifications
                        .newEvent(DsqlMapUpdateNotifications.CONTEXT_GEN_OK_EVENT));
            }

            @Override
            public void onDsqlJobCanceled(Object key) {
                // Job consumed
                decrementJobCounter(key);

                super.onDsqlJobCanceled(key);
            };
        });
    }

    @Override
    public void deleteContexts(final DSQLMapElem mapElem,
            final DsqlMapUpdateNotifications.DsqlMapUpdateNotificationListener listener) {
        incrementJobCounter(mapElem);
        // The delete callback only touches the registry; the executor decides when it runs.
        dsqlMapCtxDelExecutor.schedule(mapElem, new DeleteJobExecutor.DeleteJobInput(mapElem) {

            @Override
            protected void delete(DSQLMapElem mapElem) {
                contextRegistry.deleteInputContexts(mapElem);
            }
        }, new DsqlJobExecutor.DsqlJobExecutorAdapter<DeleteJobExecutor.DeleteJobInput, DeleteJobExecutor.DeleteJobOutput, DsqlJobException>() {

            // Only a successful deletion sends CONTEXTS_DELETED_EVENT. Cancel and failure just
            // release the counter and defer to the adapter's defaults.
            @Override
            public void onDsqlJobDone(Object key, DeleteJobExecutor.DeleteJobOutput output) {
                // Job consumed
                decrementJobCounter(key);

                listener.onDsqlMapUpdateNotificationEvent(DsqlMapUpdateNotifications
                        .newEvent(DsqlMapUpdateNotifications.CONTEXTS_DELETED_EVENT));
            }

            @Override
            public void onDsqlJobCanceled(Object key) {
                // Job consumed
                decrementJobCounter(key);

                super.onDsqlJobCanceled(key);
            };

            @Override
            public void onDsqlJobFailed(Object key, DeleteJobExecutor.DeleteJobInput input, DsqlJobException e) {
                // Job consumed
                decrementJobCounter(key);

                super.onDsqlJobFailed(key, input, e);
            }
        });
    }

    @Override
    public void deleteContexts(final DSQLMapElem mapElem, final List<DSQLMapElem> mapElements,
            final DsqlMapUpdateNotifications.DsqlMapUpdateNotificationListener listener) {
        incrementJobCounter(mapElem);
        // Same flow as the single-element overload, but the job input also carries the list of
        // elements.
        dsqlMapCtxDelExecutor.schedule(mapElem, new DeleteJobExecutor.DeleteJobInput(mapElem, mapElements) {

            @Override
            protected void delete(DSQLMapElem mapElem) {
                contextRegistry.deleteInputContexts(mapElem);
            }
        }, new DsqlJobExecutor.DsqlJobExecutorAdapter<DeleteJobExecutor.DeleteJobInput, DeleteJobExecutor.DeleteJobOutput, DsqlJobException>() {

            @Override
            public void onDsqlJobDone(Object key, DeleteJobExecutor.DeleteJobOutput output) {
                // Job consumed
                decrementJobCounter(key);

                listener.onDsqlMapUpdateNotificationEvent(DsqlMapUpdateNotifications
                        .newEvent(DsqlMapUpdateNotifications.CONTEXTS_DELETED_EVENT));
            }

            @Override
            public void onDsqlJobCanceled(Object key) {
                // Job consumed
                decrementJobCounter(key);

                super.onDsqlJobCanceled(key);
            };

            @Override
            public void onDsqlJobFailed(Object key, DeleteJobExecutor.DeleteJobInput input, DsqlJobException e) {
                // Job consumed
                decrementJobCounter(key);

                super.onDsqlJobFailed(key, input, e);
            }
        });
    }

    /**
     * The context of the input root (an editor whose input has no structure gives its own).
     */
    protected InputDsqlMapContext createInputRootContext(DsqlMapServices dsqlMapServices, DSQLMapElem inputMapElem) {
        // Also called by the registry whenever it has to rebuild the root context lazily.
        return new InputRootContext(dsqlMapServices, inputMapElem);
    }

    /**
     * Stores the failure on the fragment errors of the element's current fragment type, creating
     * them if absent. Listeners are notified even when the element has no fragment model and
     * nothing was stored.
     */
    protected void registerContextException(DSQLMapElem mapElem, DsqlMapContextException contextException) {
        DsqlFragments fragments = dsqlMapServices.getDsqlFragments();
        if (fragments.hasFragmentModel(mapElem)) {
            FragmentModel fragmentModel = fragments.getFragmentModel(mapElem);
            DsqlFragments.FragmentType type = fragmentModel.getType();
            FragmentErrors fragmentErrors = fragmentModel.getFragmentErrors(type);
            if (fragmentErrors == null) {
                fragmentErrors = new FragmentErrors(mapElem);
                fragmentModel.setFragmentErrors(fragmentErrors, type);
            }
            fragmentErrors.setContextException(contextException);
        }
        notifyErrorListeners(mapElem);
    }

    protected void onNewDsqlMapInputContext(DSQLMapElem mapElem, InputDsqlMapContext newInputContext,
            InputDsqlMapContext parentInputContext) {
        // Full generation links and registers in one step, so a context may be registered more
        // than once for the same element. Which one the registry keeps is decided in
        // ContextRegistry.
        linkContexts(newInputContext, parentInputContext);
        contextRegistry.registerInputContext(mapElem, newInputContext);
    }

    /**
     * Every virtual context is registered under the single holder element of the provider.
     */
    protected void onNewDsqlMapInputContexts(VirtualInputContextProvider virtualInputContextProvider) {
        if (virtualInputContextProvider.hasVirtualInputContexts()) {
            for (InputDsqlMapContext inputContext : virtualInputContextProvider.getVirtualInputContexts()) {
                contextRegistry.registerInputContext(virtualInputContextProvider.getHolder(), inputContext);
            }
        }
    }

    protected void onStartGeneratingContext(DSQLMapElem mapElem,
            Map<DSQLMapElem, InputDsqlMapContext> temporaryOldContexts) {
        // remove old associate context in map elem map
        InputDsqlMapContext inputContext = contextRegistry.removeInputContext(mapElem);
        if (inputContext != null) {
            // Elements with no previous context leave no entry, so a rollback has nothing to
            // restore for them.
            temporaryOldContexts.put(mapElem, inputContext);
        }
        clearContextErrorIfNeeded(mapElem);
    }

    /**
     * Checks nested virtual, root virtual and model fragment errors in turn, clearing the context
     * error of each type present.
     */
    protected void clearContextErrorIfNeeded(DSQLMapElem mapElem) {
        if (dsqlMapServices.getDsqlFragments().hasFragmentErrors(mapElem, DsqlFragments.FragmentType.VIRTUAL_NESTED)) {
            clearContextErrorIfNeeded(mapElem, DsqlFragments.FragmentType.VIRTUAL_NESTED);
        }
        if (dsqlMapServices.getDsqlFragments().hasFragmentErrors(mapElem, DsqlFragments.FragmentType.VIRTUAL_ROOT)) {
            clearContextErrorIfNeeded(mapElem, DsqlFragments.FragmentType.VIRTUAL_ROOT);
        }
        if (dsqlMapServices.getDsqlFragments().hasFragmentErrors(mapElem, DsqlFragments.FragmentType.MODEL)) {
            clearContextErrorIfNeeded(mapElem, DsqlFragments.FragmentType.MODEL);
        }
    }

    protected void clearContextErrorIfNeeded(DSQLMapElem mapElem, DsqlFragments.FragmentType type) {
        FragmentErrors fragmentErrors = dsqlMapServices.getDsqlFragments().getFragmentErrors(mapElem, type);
        // Listeners are notified only when a context error was actually cleared, not for every
        // element reached.
        if (fragmentErrors != null && fragmentErrors.hasContextException()) {
            fragmentErrors.setContextException(null);
            // notify listener to clean previous error
            notifyErrorListeners(mapElem);
        }
    }

    /**
     * Synchronized on this instance because both the job callbacks and the virtual provider write
     * to the same HashMap. initialParentInputContext is not used here.
     */
    protected synchronized void onUpdateDsqlMapInputContext(DSQLMapElem mapElem, InputDsqlMapContext newInputContext,
            InputDsqlMapContext parentInputContext, InputDsqlMapContext initialParentInputContext,
            Map<InputDsqlMapContext, DSQLMapElem> temporaryNewContexts) {
        // link new
        linkContexts(newInputContext, parentInputContext);
        temporaryNewContexts.put(newInputContext, mapElem);
    }

    /**
     * All virtual contexts are recorded under the provider's holder and committed or rolled back
     * with the other new contexts.
     */
    protected synchronized void onUpdateDsqlMapInputContexts(VirtualInputContextProvider virtualInputContextProvider,
            Map<InputDsqlMapContext, DSQLMapElem> temporaryNewContexts) {
        if (virtualInputContextProvider.hasVirtualInputContexts()) {
            for (InputDsqlMapContext inputContext : virtualInputContextProvider.getVirtualInputContexts()) {
                temporaryNewContexts.put(inputContext, virtualInputContextProvider.getHolder());
            }
        }
    }

    /**
     * Sets both sides of the link. Both arguments must be AbstractInputDsqlMapContext, or the
     * casts throw ClassCastException.
     */
    protected void linkContexts(InputDsqlMapContext child, InputDsqlMapContext parent) {
        ((AbstractInputDsqlMapContext) child).setParent(parent);
        ((AbstractInputDsqlMapContext) parent).addChild(child);
    }

    /**
     * Clears the child's parent and removes it from the parent's children. Anything below the
     * child stays attached to it.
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
        // Compares by identity, so an equal but distinct context does not count as first.
        if (getFirstDirectContext(mapElem) == inputContext) {
            return true;
        }
        return false;
    }

    @Override
    public boolean isLastDirectInputContext(DSQLMapElem mapElem, InputDsqlMapContext inputContext) {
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

    /**
     * Probes indexes from 0 until the registry returns null. For example, with contexts c0, c1 and
     * c2, looking up c1 returns 1, and an absent context returns -1 after index 3 yields null.
     */
    @Override
    public int getDirectInputContextIndex(DSQLMapElem mapElem, InputDsqlMapContext inputContext) {
        if (contextRegistry.hasInputContext(mapElem)) {
            int index = 0;
            for (InputDsqlMapContext context = contextRegistry.getDirectInputContext(mapElem, index); context != null; context = contextRegistry
                    .getDirectInputContext(mapElem, index)) {
                if (context == inputContext) {
                    return index;
                }
                index++;
            }
            return -1;
        }
        return -1;
    }

    @Override
    public boolean hasParallelDirectInputContext(DSQLMapElem mapElem) {
        // Only an element with its own context is checked; the search for parallel contexts starts
        // at its parent context.
        if (hasDirectInputContext(mapElem)) {
            InputDsqlMapContext parentContext = getParentInputContext(mapElem);
            return InputContextUtils.hasParallelInputContextInDecsendants(parentContext, mapElem);
        }
        return false;
    }

    @Override
    public InputDsqlMapContext getDirectInputContext(DSQLMapElem mapElem, int index, Range range) {
        // The range picks the context among the element's siblings under the parent context; the
        // selection is done by InputContextUtils.
        InputDsqlMapContext parentInputContext = getParentInputContext(mapElem);
        return InputContextUtils.getDirectInputContext(mapElem, parentInputContext, index, range);
    }

    @Override
    public InputDsqlMapContext getVirtualInputContext(DSQLMapElem mapElem, Range range) {
        // Resolution goes through the ancestor returned by this helper, not the element itself.
        // Without such an ancestor the result is null.
        DSQLMapElem rootVirtualHolder = VirtualFragmentUtils.getAncestorWithVirtualComplexRootFragment(dsqlMapServices,
                mapElem);
        if (rootVirtualHolder != null) {
            // The nested virtual fragment is read from the requested element's fragment model,
            // while lookups below use the holder.
            NestedVirtualFragment nestedVirtualFragment = dsqlMapServices.getDsqlFragments().getFragmentModel(mapElem)
                    .getNestedVirtualFragment();
            Range rootRange = nestedVirtualFragment.getRootRange(range);
            if (rootRange != null && hasDirectInputContext(rootVirtualHolder)) {
                InputDsqlMapContext parentInputContext = getParentInputContext(rootVirtualHolder);
                return InputContextUtils.getVirtualInputContext(rootVirtualHolder, parentInputContext, rootRange);
            } else {
                // With no mapped root range, or no context on the holder, the holder's parent
                // context is returned instead.
                return getParentInputContext(rootVirtualHolder);
            }
        }
        return null;
    }

    @Override
    public boolean needToBeRegenerated(DSQLMapElem mapElem) {
        return contextRegistry.needToBeRegenerated(mapElem);
    }

    @Override
    public void dispose() {
        // Executors are disposed before the registry is cleared, and the services reference is
        // nulled last.
        dsqlMapCtxGenExecutor.dispose();
        dsqlMapCtxDelExecutor.dispose();
        contextRegistry.clear();
        dsqlMapServices = null;
    }

    /**
     * Non-static so it can call the outer createInputRootContext and unlinkContexts. Its methods
     * are synchronized on the registry, separately from the outer instance's lock.
     */
    private class DsqlMapContextRegistry extends ContextRegistry {

        private DsqlMapServices dsqlMapServices;

        /**
         * Null after clear until set by reset or built by getRootInputContext.
         */
        private InputDsqlMapContext rootInputContext;

        /**
         * Elements whose last generation failed. Entries are dropped when their context is
         * removed, and all of them are dropped on clear.
         */
        private Set<DSQLMapElem> needToBeRegenerated;

        public DsqlMapContextRegistry(DsqlMapServices dsqlMapServices) {
            this.dsqlMapServices = dsqlMapServices;
            this.needToBeRegenerated = new HashSet<DSQLMapElem>();
        }

        /**
         * Builds the root when it is null, even if the map has no input element. It rebuilds the
         * root when the current one lacks a root element and the map now has an input element;
         * otherwise it keeps the current one.
         */
        public synchronized InputDsqlMapContext getRootInputContext() {
            if (rootInputContext == null) {
                rootInputContext = createInputRootContext(dsqlMapServices, dsqlMapServices.getDsqlMap().getInputMapElem());
            } else if (!rootInputContext.hasContextRootElem()) {
                if (dsqlMapServices.getDsqlMap().getInputMapElem() != null) {
                    rootInputContext = createInputRootContext(dsqlMapServices, dsqlMapServices.getDsqlMap().getInputMapElem());
                }
            }
            return rootInputContext;
        }

        public synchronized void setRootInputContext(InputDsqlMapContext rootInputContext) {
            this.rootInputContext = rootInputContext;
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
         * Does not stop at the first flagged parent: it keeps climbing and returns the highest
         * flagged ancestor, or null if none is flagged.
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
         * Lookups in ContextRegistry that find no mapped context fall back to the root input
         * context.
         */
        @Override
        protected synchronized InputDsqlMapContext getDefaultInputContext() {
            return getRootInputContext();
        }

        @Override
        public synchronized InputDsqlMapContext removeInputContext(DSQLMapElem mapElem) {
            // Removing an element's context also removes its regeneration flag, so startGenerating
            // clears stale failures.
            needToBeRegenerated.remove(mapElem);
            return super.removeInputContext(mapElem);
        }

        /**
         * Starts from the element's last direct context and climbs parent links, detaching each
         * context while its holder is the element. For example, with contexts c0 then c1 under
         * parent P, it unlinks c1 from c0, then c0 from P, and stops at P.
         */
        public synchronized void deleteInputContexts(DSQLMapElem mapElem) {
            InputDsqlMapContext inputDsqlMapContext = mapElemToInputContexts.get(mapElem);
            if (inputDsqlMapContext != null) {
                InputDsqlMapContext inputContext = getLastDirectContext(mapElem, inputDsqlMapContext);
                while (inputContext != null && inputContext.getContextHolder() == mapElem) {
                    InputDsqlMapContext parentContext = inputContext.getParent();
                    if (parentContext != null) {
                        DsqlMapContextImpl.this.unlinkContexts(inputContext, parentContext);
                        inputContext = parentContext;
                    } else {
                        // no parent left to climb to
                        break;
                    }
                }
            }
        }

        @Override
        public synchronized void clear() {
            // The base registrations are cleared first, then the root and the regeneration flags.
            super.clear();
            rootInputContext = null;
            needToBeRegenerated.clear();
        }
    }
}
