/*
 * Keeps, for each map element, a fragment model holding its DSQL fragment text, the parsed
 * fragment node, root and nested virtual fragments, and parse errors, and answers queries about
 * them. Fragment generation, deletion and error-to-status conversion run as jobs on three
 * executors. The anonymous callbacks feed results back into the register methods, which update the
 * model store, variables and parameterized-expression call references, then notify error and
 * warning listeners. Each scheduled job increments a shared counter keyed by the map or element
 * and decrements it once when it finishes, is canceled or fails, so isJobFree reports whether any
 * job is still running. parseFragment is the only path that parses on the calling thread.
 */
package org.talend.transform.dsql.map.services.fragments;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.talend.maplang.el.interpreter.api.ExprLangContext;
import org.talend.maplang.el.interpreter.impl.CustomOperatorsImpl;
import org.talend.maplang.el.interpreter.impl.function.ExprLangFunctions;
import org.talend.maplang.fragment.parser.DsqlFragmentParser;
import org.talend.maplang.fragment.parser.FragmentParserException;
import org.talend.maplang.fragment.parser.Token;
import org.talend.maplang.fragment.parser.model.FragmentNode;
import org.talend.maplang.mql.interpreter.expr.MqlELNodeFactory;
import org.talend.transform.dsql.map.model.DSQLMap;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.model.DSQLMapModelUtils;
import org.talend.transform.dsql.map.services.DsqlMapServices;
import org.talend.transform.dsql.map.services.Messages;
import org.talend.transform.dsql.map.services.errors.AbstractDsqlErrorUpdater;
import org.talend.transform.dsql.map.services.fragments.virtual.NestedVirtualFragment;
import org.talend.transform.dsql.map.services.fragments.virtual.RootVirtualFragment;
import org.talend.transform.dsql.map.services.jobs.DeleteJobExecutor;
import org.talend.transform.dsql.map.services.jobs.DsqlJobCounter;
import org.talend.transform.dsql.map.services.jobs.DsqlJobException;
import org.talend.transform.dsql.map.services.jobs.DsqlJobExecutor;
import org.talend.transform.dsql.map.services.notifications.DsqlMapUpdateNotifications;
import org.talend.transform.dsql.map.services.utils.DsqlMapServicesUtils;
import org.talend.transform.dsql.map.services.variables.DsqlVariableUtils;
import org.talend.transform.runtime.common.CommonExecutionStatus;

/**
 * Extends the error updater, so the notifyErrorListeners and notifyWarningListeners calls made
 * after each model change go through its listener handling.
 */
public class DsqlFragmentsImpl extends AbstractDsqlErrorUpdater implements DsqlFragments {

    /**
     * Source of the expression-language context, variables and parameterized expressions. dispose
     * sets it to null, so no method that reaches it may be called after dispose.
     */
    private DsqlMapServices dsqlMapServices;

    /**
     * Per-element store of fragment models. A null result from get means the element has no model
     * yet, and most queries below treat that as no fragment, no node and no errors.
     */
    private FragmentModels fragmentModels;

    /**
     * Each of the three executors is built with the same noSchedule flag and is cleared in clear
     * and disposed in dispose.
     */
    private DsqlFragGenExecutor dsqlFragGenExecutor;
    private DeleteJobExecutor dsqlFragDelExecutor;
    private DsqlFragErrorsToStatusExecutor dsqlFragErrorsToStatusExecutor;

    /**
     * Raised by one for each scheduled job and lowered by one in the done, canceled and failed
     * callbacks, under the same key that was passed to schedule.
     */
    private DsqlJobCounter jobCounter;

    /**
     * Shared parser used only by parseFragment; getFragmentParser hands out separate instances
     * instead of this one.
     */
    private DsqlMapFragmentParser parser;

    /**
     * Same as the two-argument constructor with noSchedule set to false.
     */
    public DsqlFragmentsImpl(DsqlMapServices dsqlMapServices) {
        this(dsqlMapServices, false);
    }

    /**
     * The parser is built last because configureParser reads this.dsqlMapServices, which must
     * already be assigned.
     */
    public DsqlFragmentsImpl(DsqlMapServices dsqlMapServices, boolean noSchedule) {
        this.dsqlMapServices = dsqlMapServices;
        this.jobCounter = new DsqlJobCounter("DsqlFragments"); //$NON-NLS-1$
        this.dsqlFragGenExecutor = new DsqlFragGenExecutor(dsqlMapServices, noSchedule);
        this.dsqlFragDelExecutor = new DeleteJobExecutor(Messages.getMessage("DsqlFragments.deleteJobName"), noSchedule);
        this.dsqlFragErrorsToStatusExecutor = new DsqlFragErrorsToStatusExecutor(dsqlMapServices, noSchedule);
        this.fragmentModels = new FragmentModels();
        this.initDsqlFragmentParser(dsqlMapServices);
    }

    private void initDsqlFragmentParser(DsqlMapServices dsqlMapServices) {
        this.parser = new DsqlMapFragmentParser(dsqlMapServices);
        this.configureParser(this.parser);
    }

    /**
     * Installs the functions and custom operators of the services' expression-language context and
     * an MQL EL node factory. Both the shared parser and every parser from getFragmentParser go
     * through here, so all of them are configured the same way.
     */
    private void configureParser(DsqlFragmentParser parser) {
        ExprLangContext dselCtx = this.dsqlMapServices.getExprLangContext();
        parser.setDslFunctions(new ExprLangFunctions(dselCtx));
        parser.setCustomOperators(new CustomOperatorsImpl(dselCtx));
        parser.setELNodeFactory(new MqlELNodeFactory());
    }

    /**
     * MODEL reads the element's own fragment text, and the three virtual kinds look in the model
     * store. Any other constant falls through to false, and a null type throws
     * NullPointerException from the enum switch.
     */
    @Override
    public boolean hasFragment(DSQLMapElem mapElem, FragmentType type) {
        switch (type) {
        case MODEL:
            return mapElem.hasDsqlFragment();
        case VIRTUAL:
        case VIRTUAL_ROOT:
        case VIRTUAL_NESTED:
            return this.fragmentModels.hasFragment(mapElem, type);
        }
        return false;
    }

    /**
     * An element with no stored model reports MODEL, because its only fragment can be the text
     * held on the element itself.
     */
    @Override
    public FragmentType getFragmentType(DSQLMapElem mapElem) {
        FragmentModel fragmentModel = this.fragmentModels.get(mapElem);
        return fragmentModel != null ? fragmentModel.getType() : FragmentType.MODEL;
    }

    /**
     * Mirrors hasFragment: element text for MODEL, store lookup for the virtual kinds, and null
     * for any other constant.
     */
    @Override
    public String getFragment(DSQLMapElem mapElem, FragmentType type) {
        switch (type) {
        case MODEL:
            return mapElem.getDsqlFragment();
        case VIRTUAL:
        case VIRTUAL_ROOT:
        case VIRTUAL_NESTED:
            return this.fragmentModels.getFragment(mapElem, type);
        }
        return null;
    }

    /**
     * True when the element has either a stored VIRTUAL fragment or its own model text.
     */
    @Override
    public boolean hasVirtualOrModelFragment(DSQLMapElem mapElem) {
        if (!this.fragmentModels.hasFragment(mapElem, FragmentType.VIRTUAL) && !mapElem.hasDsqlFragment()) {
            return false;
        }
        return true;
    }

    /**
     * A stored VIRTUAL fragment takes precedence over the element's text. The element text is
     * returned even when it is null, as long as no virtual fragment exists.
     */
    @Override
    public String getVirtualOrModelFragment(DSQLMapElem mapElem) {
        if (this.fragmentModels.hasFragment(mapElem, FragmentType.VIRTUAL)) {
            return this.fragmentModels.getFragment(mapElem, FragmentType.VIRTUAL);
        }
        return mapElem.getDsqlFragment();
    }

    /**
     * Reset dsql variables, dsql parameterized expressions and {@link #fragmentModels}
     */
    @Override
    public void clear() {
        // Unlike dispose, this keeps the executors and the services reference usable. It drops
        // only queued executor state, variables, call references and models.
        this.dsqlFragGenExecutor.clear();
        this.dsqlFragDelExecutor.clear();
        this.dsqlFragErrorsToStatusExecutor.clear();
        this.dsqlMapServices.getDsqlVariables().clearAll();
        this.dsqlMapServices.getDsqlParameterizedExpressions().clearAllMapElemParamExprCallRefs();
        this.fragmentModels.clear();
    }

    @Override
    public DsqlFragmentParser getFragmentParser() {
        // A fresh parser on each call means callers never share parser state with the instance
        // used by parseFragment.
        DsqlMapFragmentParser parser = new DsqlMapFragmentParser(this.dsqlMapServices);
        this.configureParser(parser);
        return parser;
    }

    @Override
    public boolean isJobFree() {
        return this.jobCounter.isJobFree();
    }

    private void incrementJobCounter(Object key) {
        this.jobCounter.incrementJobCounter(key);
    }

    private void decrementJobCounter(Object key) {
        this.jobCounter.decrementJobCounter(key);
    }

    /**
     * Rebuilds every fragment of the map in a single job rooted at the map's output element.
     * Variables, call references and models are wiped first so the results start from an empty
     * store. Generated nodes, root virtual fragments, errors and partial results are routed to the
     * matching register methods.
     */
    @Override
    public void generateAllFragments(final DSQLMap dsqlMap,
            final DsqlMapUpdateNotifications.DsqlMapUpdateNotificationListener listener) {
        this.dsqlMapServices.getDsqlVariables().clearAll();
        this.dsqlMapServices.getDsqlParameterizedExpressions().clearAllMapElemParamExprCallRefs();
        this.fragmentModels.clear();
        // Counted before scheduling so that the decrement in whichever terminal callback runs
        // always has a matching increment under the map key.
        this.incrementJobCounter(dsqlMap);
        // Request fragments generation
        this.dsqlFragGenExecutor.schedule(dsqlMap,
                new DsqlFragGenExecutor.DsqlFragGenInput(dsqlMap, dsqlMap.getOutputMapElem()) {

                    @Override
                    public boolean isGenerateAllFragments() {
                        return true;
                    }

                    @Override
                    public boolean handleFragmentError() {
                        // Returns true here, and onFragmentError below stores the errors.
                        // updateFragmentModel returns false and leaves that callback empty.
                        return true;
                    }

                    @Override
                    public void onFragmentGenOk(DSQLMapElem mapElem, FragmentNode fragmentNode) {
                        registerFragmentNode(mapElem, fragmentNode);
                    }

                    @Override
                    public void onFragmentGenOk(DSQLMapElem mapElem, FragmentNode fragmentNode,
                            RootVirtualFragment virtualFragment) {
                        registerRootVirtualFragment(mapElem, fragmentNode, virtualFragment);
                    }

                    @Override
                    public void onFragmentError(DSQLMapElem mapElem, DsqlFragmentJobException fragGenException) {
                        // The job exception carries the parser exception. That exception becomes
                        // the element's MODEL errors, replacing any stored node and root virtual
                        // fragment.
                        FragmentErrors fragmentErrors = new FragmentErrors(mapElem, fragGenException.getFragmentParserException());
                        registerFragmentErrors(mapElem, fragmentErrors);
                    }

                    @Override
                    public void onFragmentPartialGen(DSQLMapElem mapElem, FragmentNode fragmentNode, FragmentParserException fragParserException) {
                        FragmentErrors fragmentErrors = new FragmentErrors(mapElem, fragParserException);
                        registerPartialFragment(mapElem, fragmentNode, fragmentErrors);
                    }
                }, new DsqlJobExecutor.DsqlJobExecutorAdapter<DsqlFragGenExecutor.DsqlFragGenInput, DsqlFragGenExecutor.DsqlFragGenOutput, DsqlFragmentJobException>() {
                    @Override
                    public void onDsqlJobDone(Object key, DsqlFragGenExecutor.DsqlFragGenOutput output) {
                        decrementJobCounter(key);
                        // Only a completed job sends FRAGMENTS_GENERATED_EVENT to the listener.
                        // Cancellation and failure just release the counter and defer to the
                        // adapter's default handling.
                        listener.onDsqlMapUpdateNotificationEvent(DsqlMapUpdateNotifications.newEvent(DsqlMapUpdateNotifications.FRAGMENTS_GENERATED_EVENT));
                    }

                    @Override
                    public void onDsqlJobCanceled(Object key) {
                        decrementJobCounter(key);
                        super.onDsqlJobCanceled(key);
                    }

                    @Override
                    public void onDsqlJobFailed(Object key, DsqlFragGenExecutor.DsqlFragGenInput input, DsqlFragmentJobException e) {
                        decrementJobCounter(key);
                        super.onDsqlJobFailed(key, input, e);
                    }
                });
    }

    /**
     * Store fragment errors
     */
    protected void registerFragmentErrors(DSQLMapElem mapElem, FragmentErrors fragmentError) {
        FragmentModel fragmentModel = this.fragmentModels.get(mapElem);
        if (fragmentModel == null) {
            // A new model is seeded with the element's current text so that later comparisons in
            // needToUpdateFragmentModel have something to match against.
            fragmentModel = new FragmentModel(mapElem.getDsqlFragment(), fragmentError);
            this.fragmentModels.register(mapElem, fragmentModel);
        } else {
            // clear previous model fragment related data
            fragmentModel.clearModelFragment();
            fragmentModel.clearRootVirtualFragment();
            // update model fragment
            fragmentModel.setModelFragment(mapElem.getDsqlFragment());
            fragmentModel.setFragmentErrors(fragmentError, FragmentType.MODEL);
        }
        // notify error listeners
        this.notifyErrorListeners(mapElem);
        this.notifyWarningListeners(mapElem);
    }

    /**
     * Store fragment node and register dsql variables if needed
     */
    protected void registerFragmentNode(DSQLMapElem mapElem, FragmentNode fragmentNode) {
        FragmentModel fragmentModel = this.fragmentModels.get(mapElem);
        if (fragmentModel == null) {
            fragmentModel = new FragmentModel(mapElem.getDsqlFragment(), fragmentNode);
            this.fragmentModels.register(mapElem, fragmentModel);
        } else {
            // clear previous model fragment related data
            fragmentModel.clearModelFragment();
            fragmentModel.clearRootVirtualFragment();
            // update model fragment
            fragmentModel.setModelFragment(mapElem.getDsqlFragment());
            fragmentModel.setModelFragmentNode(fragmentNode);
        }
        // register dsql variables if needed
        this.registerVariablesIfNeeded(mapElem, fragmentModel, FragmentType.MODEL);
        // register parameterized expression calls if needed
        this.registerParamExprCallRefs(mapElem, fragmentModel);
        this.notifyWarningListeners(mapElem);
    }

    /**
     * Like registerFragmentNode, but also stores the root virtual fragment. Variables are
     * registered from the VIRTUAL_ROOT node, while call references still come from the MODEL node.
     */
    protected void registerRootVirtualFragment(DSQLMapElem mapElem, FragmentNode fragmentNode, RootVirtualFragment rootVirtualFragment) {
        FragmentModel fragmentModel = this.fragmentModels.get(mapElem);
        if (fragmentModel == null) {
            fragmentModel = new FragmentModel(mapElem.getDsqlFragment(), fragmentNode, rootVirtualFragment);
            this.fragmentModels.register(mapElem, fragmentModel);
        } else {
            // clear previous model fragment related data
            fragmentModel.clearModelFragment();
            fragmentModel.clearRootVirtualFragment();
            // update model fragment
            fragmentModel.setModelFragment(mapElem.getDsqlFragment());
            fragmentModel.setModelFragmentNode(fragmentNode);
            fragmentModel.setRootVirtualFragment(rootVirtualFragment);
        }
        // register dsql variables if needed
        this.registerVariablesIfNeeded(mapElem, fragmentModel, FragmentType.VIRTUAL_ROOT);
        // register parameterized expression calls if needed
        this.registerParamExprCallRefs(mapElem, fragmentModel);
        this.notifyWarningListeners(mapElem);
    }

    /**
     * Store nested virtual fragment
     */
    @Override
    public void registerNestedVirtualFragment(DSQLMapElem mapElem, NestedVirtualFragment nestedVirtualFragment) {
        FragmentModel fragmentModel = this.fragmentModels.get(mapElem);
        if (fragmentModel == null) {
            // no fragment model and no nested virtual fragment yet
            fragmentModel = new FragmentModel(nestedVirtualFragment);
            this.fragmentModels.register(mapElem, fragmentModel);
        } else {
            // update nested virtual fragment
            fragmentModel.setNestedVirtualFragment(nestedVirtualFragment);
        }
        // A dummy nested fragment is stored so the element counts as having one, but it
        // contributes no variables.
        if (!nestedVirtualFragment.isDummy()) {
            // register dsql variables if needed
            this.registerVariablesIfNeeded(mapElem, fragmentModel, FragmentType.VIRTUAL_NESTED);
        }
    }

    /**
     * Store fragment parts and fragment errors.<br>
     * A partial fragment grammar generation occurred.
     */
    protected void registerPartialFragment(DSQLMapElem mapElem, FragmentNode fragmentNode, FragmentErrors fragmentError) {
        FragmentModel fragmentModel = this.fragmentModels.get(mapElem);
        if (fragmentModel == null) {
            fragmentModel = new FragmentModel(mapElem.getDsqlFragment());
            this.fragmentModels.register(mapElem, fragmentModel);
        }
        // set model fragment node and errors
        fragmentModel.setModelFragmentNode(fragmentNode);
        // Setting errors alongside the node makes isFree treat the element as not free, since a
        // MODEL node and MODEL errors both exist.
        fragmentModel.setFragmentErrors(fragmentError, FragmentType.MODEL);
        // register dsql variables if needed
        this.registerVariablesIfNeeded(mapElem, fragmentModel, FragmentType.MODEL);
        // register parameterized expression calls if needed
        this.registerParamExprCallRefs(mapElem, fragmentModel);
        // notify error listeners
        this.notifyErrorListeners(mapElem);
    }

    /**
     * Always reads the MODEL node, whichever kind of fragment triggered the registration.
     */
    protected void registerParamExprCallRefs(DSQLMapElem mapElem, FragmentModel fragmentModel) {
        this.dsqlMapServices.getDsqlParameterizedExpressions()
                .registerParamExprCallRefs(mapElem, fragmentModel.getFragmentNode(FragmentType.MODEL));
    }

    /**
     * Register dsql variables of the fragment node of the given type.
     */
    protected void registerVariablesIfNeeded(DSQLMapElem mapElem, FragmentModel fragmentModel, FragmentType type) {
        this.dsqlMapServices.getDsqlVariables().registerVariables(mapElem, fragmentModel.getFragmentNode(type), type);
    }

    /**
     * Register tokens that represent variable references.
     */
    protected void registerVariableReferences(DSQLMapElem mapElem, List<Token> tokens, FragmentType type) {
        // from tokens, get variable references and registers them
        for (Token token : tokens) {
            if (DsqlVariableUtils.isVariableReference(token)) {
                this.dsqlMapServices.getDsqlVariables().registerVariableReference(mapElem, token, type);
            }
        }
    }

    /**
     * True when the element text and the stored MODEL fragment disagree. For example, text "a"
     * with no model returns true; null or blank text with an existing model returns true; blank
     * text with no model returns false. With text "a " and a stored "a", the strict comparison
     * returns true, so any whitespace change forces an update.
     */
    @Override
    public boolean needToUpdateFragmentModel(DSQLMapElem mapElem) {
        String fragment = mapElem.getDsqlFragment();
        FragmentModel fragmentModel = this.fragmentModels.get(mapElem);
        boolean fragmentDefined = this.isFragmentDefined(fragment);
        if ((!fragmentDefined && fragmentModel != null)
                // fragment defined for the first time
                || (fragmentDefined && fragmentModel == null)
                // or for subsequent updates...
                || (fragmentDefined && fragmentModel != null && fragmentModel.getFragment(FragmentType.MODEL) == null)
                // check if new fragment and old fragment are different
                || (fragmentDefined && fragmentModel != null && fragmentModel.getFragment(FragmentType.MODEL) != null
                        && !this.fragmentsAreEqual(fragment, fragmentModel.getFragment(FragmentType.MODEL), true))) {
            return true;
        }

        return false;
    }

    /**
     * Resets the model to the element's current text but keeps it registered, then drops the
     * element's variables and call references and tells error listeners. The return value is null
     * unless the element held a complex root virtual fragment and no nested virtual fragment of
     * its own. In that case descendants' nested virtual fragments were derived from it and are
     * cleared, and the list of cleared descendants is returned.
     */
    @Override
    public List<DSQLMapElem> clearFragmentModel(DSQLMapElem mapElem) {
        FragmentModel model = this.fragmentModels.get(mapElem);
        List<DSQLMapElem> cleanedChildren = null;

        if (model != null) {
            // Evaluated before reset, because reset removes the root virtual fragment this check
            // inspects.
            if (model.hasVirtualFragment(FragmentType.VIRTUAL_ROOT) //
                    && model.getRootVirtualFragment().isComplex() //
                    && !model.hasVirtualFragment(FragmentType.VIRTUAL_NESTED)) {
                // root virtual fragment eligible, no nested fragments: clear children nested fragments
                cleanedChildren = new ArrayList<>();
            }
            model.reset(mapElem.getDsqlFragment());
        }
        // remove all variables that have current fragment as variable scope
        this.dsqlMapServices.getDsqlVariables().clear(mapElem);
        this.dsqlMapServices.getDsqlParameterizedExpressions().clearParamExprCallRefs(mapElem);
        // notify error listeners
        this.notifyErrorListeners(mapElem);
        if (cleanedChildren != null) {
            this.clearNestedVirtualFragments(mapElem, cleanedChildren);
        }
        return cleanedChildren;
    }

    /**
     * Public entry that clears descendants unconditionally and discards the list of cleared
     * elements.
     */
    @Override
    public void clearNestedVirtualFragments(DSQLMapElem mapElem) {
        this.clearNestedVirtualFragments(mapElem, new ArrayList<DSQLMapElem>());
    }

    /**
     * Walks every descendant depth-first, treating unrolled split children as ordinary children. A
     * descendant's own nested virtual fragment is cleared together with its variables and call
     * references, and it is appended to cleanedChildren. The walk continues below elements that
     * had nothing to clear.
     */
    protected void clearNestedVirtualFragments(DSQLMapElem mapElem, List<DSQLMapElem> cleanedChildren) {
        FragmentModel model;
        if (DSQLMapModelUtils.hasChildren(mapElem)) {
            List<DSQLMapElem> children = DSQLMapModelUtils.getChildrenWithUnrolledSplits(mapElem);
            for (DSQLMapElem child : children) {
                model = this.fragmentModels.get(child);
                if (model != null && model.hasVirtualFragment(FragmentType.VIRTUAL_NESTED)) {
                    model.clearVirtualFragment(FragmentType.VIRTUAL_NESTED);
                    // reset variables for which the map element is a variable scope
                    this.dsqlMapServices.getDsqlVariables().clear(child);
                    this.dsqlMapServices.getDsqlParameterizedExpressions().clearParamExprCallRefs(child);
                    // notify error listeners for child
                    this.notifyErrorListeners(child);
                    cleanedChildren.add(child);
                }
                // recursively on children's children
                this.clearNestedVirtualFragments(child, cleanedChildren);
            }
        }
    }

    /**
     * Null, empty and whitespace-only text such as "   " all count as undefined.
     */
    protected boolean isFragmentDefined(String fragment) {
        if (fragment == null || fragment.trim().isEmpty()) {
            return false;
        }
        return true;
    }

    /**
     * In strict mode the strings must match exactly, and fragment1 must not be null. Otherwise
     * both are passed through normalizeSpace and trimmed before comparing.
     */
    private boolean fragmentsAreEqual(String fragment1, String fragment2, boolean strict) {
        if (strict) {
            return fragment1.equals(fragment2);
        }
        String frag1 = DsqlMapServicesUtils.normalizeSpace(fragment1);
        String frag2 = DsqlMapServicesUtils.normalizeSpace(fragment2);
        return frag1.trim().equals(frag2.trim());
    }

    /**
     * Synchronous counterpart of updateFragmentModel: no job is scheduled and the job counter is
     * untouched. The clear step removes old variables and references before the re-parse registers
     * new ones.
     */
    @Override
    public void updateSingleFragmentModel(DSQLMapElem mapElem) {
        this.clearFragmentModel(mapElem);
        this.parseFragment(mapElem);
    }

    /**
     * parse a fragment
     */
    protected void parseFragment(DSQLMapElem mapElem) {
        final String dsqlFragment = mapElem.getDsqlFragment();
        if (dsqlFragment == null || dsqlFragment.trim().isEmpty()) {
            return;
        }
        FragmentNode fragmentNode = null;
        List<Token> tokens = null;
        try {
            tokens = this.parser.tokenize(dsqlFragment);
            fragmentNode = this.parser.parse(dsqlFragment);
            this.registerFragmentNode(mapElem, fragmentNode);
        } catch (FragmentParserException e) {
            FragmentErrors fragmentErrors = new FragmentErrors(mapElem, e);
            this.registerFragmentErrors(mapElem, fragmentErrors);
        } finally {
            // tokens stays null only if tokenize itself threw, in which case no references are
            // registered.
            if (tokens != null) {
                this.registerVariableReferences(mapElem, tokens, FragmentType.MODEL);
            }
        }
    }

    /**
     * Regenerates one element's fragment as a job keyed by the element itself. With
     * handleFragmentError false and an empty onFragmentError, generation errors arrive through
     * onDsqlJobFailed below. That callback stores them and sends FRAGMENT_GEN_FAILED_EVENT instead
     * of deferring to the adapter's default.
     */
    @Override
    public void updateFragmentModel(final DSQLMap dsqlMap, final DSQLMapElem mapElem,
            final DsqlMapUpdateNotifications.DsqlMapUpdateNotificationListener listener) {
        this.incrementJobCounter(mapElem);
        this.dsqlFragGenExecutor.schedule(mapElem, new DsqlFragGenExecutor.DsqlFragGenInput(dsqlMap, mapElem) {

            @Override
            public boolean isGenerateAllFragments() {
                return false;
            }

            @Override
            public boolean handleFragmentError() {
                return false;
            }

            @Override
            public void onFragmentGenOk(DSQLMapElem mapElem, FragmentNode fragmentNode) {
                registerFragmentNode(mapElem, fragmentNode);
            }

            @Override
            public void onFragmentGenOk(DSQLMapElem mapElem, FragmentNode fragmentNode,
                    RootVirtualFragment virtualFragment) {
                registerRootVirtualFragment(mapElem, fragmentNode, virtualFragment);
            }

            @Override
            public void onFragmentError(DSQLMapElem mapElem, DsqlFragmentJobException fragGenException) {
            }

            @Override
            public void onFragmentPartialGen(DSQLMapElem mapElem, FragmentNode fragmentNode, FragmentParserException fragParserException) {
                FragmentErrors fragmentErrors = new FragmentErrors(mapElem, fragParserException);
                registerPartialFragment(mapElem, fragmentNode, fragmentErrors);
            }
        }, new DsqlJobExecutor.DsqlJobExecutorAdapter<DsqlFragGenExecutor.DsqlFragGenInput, DsqlFragGenExecutor.DsqlFragGenOutput, DsqlFragmentJobException>() {

            @Override
            public void onDsqlJobFailed(Object key, DsqlFragGenExecutor.DsqlFragGenInput input, DsqlFragmentJobException e) {
                // The cast holds because this job was scheduled with the map element as its key.
                DSQLMapElem mapElem = (DSQLMapElem) key;
                FragmentErrors fragmentError = new FragmentErrors(mapElem, e.getFragmentParserException());
                registerFragmentErrors(mapElem, fragmentError);
                // The counter is released only after the errors are stored, so isJobFree stays
                // false until the failure is recorded.
                decrementJobCounter(key);
                listener.onDsqlMapUpdateNotificationEvent(DsqlMapUpdateNotifications.newEvent(DsqlMapUpdateNotifications.FRAGMENT_GEN_FAILED_EVENT));
            }

            @Override
            public void onDsqlJobDone(Object key, DsqlFragGenExecutor.DsqlFragGenOutput output) {
                decrementJobCounter(key);
                listener.onDsqlMapUpdateNotificationEvent(DsqlMapUpdateNotifications.newEvent(DsqlMapUpdateNotifications.FRAGMENT_GEN_OK_EVENT));
            }

            @Override
            public void onDsqlJobCanceled(Object key) {
                decrementJobCounter(key);
                super.onDsqlJobCanceled(key);
            }
        });
    }

    /**
     * Regenerates a given list of elements in one job keyed by mapElem. Errors are handled per
     * element through onFragmentError, as in generateAllFragments, and a completed job sends the
     * same FRAGMENTS_GENERATED_EVENT.
     */
    @Override
    public void updateFragmentModels(final DSQLMap dsqlMap, final DSQLMapElem mapElem, List<DSQLMapElem> mapElements,
            final DsqlMapUpdateNotifications.DsqlMapUpdateNotificationListener listener) {
        this.incrementJobCounter(mapElem);
        this.dsqlFragGenExecutor.schedule(mapElem,
                new DsqlFragGenExecutor.DsqlFragGenInput(dsqlMap, mapElem, mapElements) {

                    @Override
                    public boolean isGenerateAllFragments() {
                        return false;
                    }

                    @Override
                    public boolean handleFragmentError() {
                        return true;
                    }

                    @Override
                    public void onFragmentGenOk(DSQLMapElem mapElem, FragmentNode fragmentNode) {
                        registerFragmentNode(mapElem, fragmentNode);
                    }

                    @Override
                    public void onFragmentGenOk(DSQLMapElem mapElem, FragmentNode fragmentNode,
                            RootVirtualFragment virtualFragment) {
                        registerRootVirtualFragment(mapElem, fragmentNode, virtualFragment);
                    }

                    @Override
                    public void onFragmentError(DSQLMapElem mapElem, DsqlFragmentJobException fragGenException) {
                        FragmentErrors fragmentErrors = new FragmentErrors(mapElem, fragGenException.getFragmentParserException());
                        registerFragmentErrors(mapElem, fragmentErrors);
                    }

                    @Override
                    public void onFragmentPartialGen(DSQLMapElem mapElem, FragmentNode fragmentNode,
                            FragmentParserException fragParserException) {
                        FragmentErrors fragmentErrors = new FragmentErrors(mapElem, fragParserException);
                        registerPartialFragment(mapElem, fragmentNode, fragmentErrors);
                    }
                }, new DsqlJobExecutor.DsqlJobExecutorAdapter<DsqlFragGenExecutor.DsqlFragGenInput, DsqlFragGenExecutor.DsqlFragGenOutput, DsqlFragmentJobException>() {
                    @Override
                    public void onDsqlJobDone(Object key, DsqlFragGenExecutor.DsqlFragGenOutput output) {
                        decrementJobCounter(key);
                        listener.onDsqlMapUpdateNotificationEvent(DsqlMapUpdateNotifications.newEvent(DsqlMapUpdateNotifications.FRAGMENTS_GENERATED_EVENT));
                    }

                    @Override
                    public void onDsqlJobCanceled(Object key) {
                        decrementJobCounter(key);
                        super.onDsqlJobCanceled(key);
                    }

                    @Override
                    public void onDsqlJobFailed(Object key, DsqlFragGenExecutor.DsqlFragGenInput input, DsqlFragmentJobException e) {
                        decrementJobCounter(key);
                        super.onDsqlJobFailed(key, input, e);
                    }
                });

    }

    /**
     * Runs clearFragmentModel for the element as a delete job keyed by the element. Any list of
     * cleared descendants returned by that call is discarded, and FRAGMENTS_DELETED_EVENT is sent
     * only when the job completes.
     */
    @Override
    public void deleteFragments(final DSQLMapElem mapElem,
            final DsqlMapUpdateNotifications.DsqlMapUpdateNotificationListener listener) {
        this.incrementJobCounter(mapElem);
        this.dsqlFragDelExecutor.schedule(mapElem, new DeleteJobExecutor.DeleteJobInput(mapElem) {

            @Override
            protected void delete(DSQLMapElem mapElem) {
                clearFragmentModel(mapElem);
            }

        }, new DsqlJobExecutor.DsqlJobExecutorAdapter<DeleteJobExecutor.DeleteJobInput, DeleteJobExecutor.DeleteJobOutput, DsqlJobException>() {
            @Override
            public void onDsqlJobDone(Object key, DeleteJobExecutor.DeleteJobOutput output) {
                decrementJobCounter(key);
                listener.onDsqlMapUpdateNotificationEvent(DsqlMapUpdateNotifications.newEvent(DsqlMapUpdateNotifications.FRAGMENTS_DELETED_EVENT));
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
     * Same as the single-element deleteFragments, but the delete job input also carries the given
     * elements. The counter stays keyed by mapElem alone.
     */
    @Override
    public void deleteFragments(final DSQLMapElem mapElem, final List<DSQLMapElem> mapElements,
            final DsqlMapUpdateNotifications.DsqlMapUpdateNotificationListener listener) {
        this.incrementJobCounter(mapElem);
        this.dsqlFragDelExecutor.schedule(mapElem, new DeleteJobExecutor.DeleteJobInput(mapElem, mapElements) {

            @Override
            protected void delete(DSQLMapElem mapElem) {
                clearFragmentModel(mapElem);
            }

        }, new DsqlJobExecutor.DsqlJobExecutorAdapter<DeleteJobExecutor.DeleteJobInput, DeleteJobExecutor.DeleteJobOutput, DsqlJobException>() {
            @Override
            public void onDsqlJobDone(Object key, DeleteJobExecutor.DeleteJobOutput output) {
                decrementJobCounter(key);
                listener.onDsqlMapUpdateNotificationEvent(DsqlMapUpdateNotifications.newEvent(DsqlMapUpdateNotifications.FRAGMENTS_DELETED_EVENT));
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
     * Free means the element has no fragment that constrains virtual code. Examples: no model or
     * blank MODEL text gives true. A MODEL node of type NONE gives true even if errors exist. Any
     * other node, or errors with no node, gives false. Stored text that is not parsed yet gives
     * true.
     */
    @Override
    public boolean isFree(DSQLMapElem mapElem) {
        FragmentModel fragmentModel = this.getFragmentModel(mapElem);
        if (fragmentModel == null || fragmentModel.getFragment(FragmentType.MODEL) == null
                || fragmentModel.getFragment(FragmentType.MODEL).trim().isEmpty()) {
            // no fragment
            return true;
        }

        if (fragmentModel.hasFragmentNode(FragmentType.MODEL) || fragmentModel.hasFragmentErrors(FragmentType.MODEL)) {
            if (fragmentModel.hasFragmentNode(FragmentType.MODEL)
                    && fragmentModel.getFragmentNode(FragmentType.MODEL).getType() == FragmentNode.Type.NONE) {
                // model does not allow virtual code: fragment is free
                return true;
            } else {
                // there's a fragment with errors or one that allows virtual code
                return false;
            }
        }
        // not parsed yet? -> free
        return true;
    }

    @Override
    public boolean hasFragmentModels() {
        return !this.fragmentModels.isEmpty();
    }

    @Override
    public int getFragmentModelsSize() {
        return this.fragmentModels.getFragmentModelsSize();
    }

    @Override
    public boolean hasFragmentsInFragmentModels() {
        // Short-circuits to false on an empty store before asking the store whether any model
        // holds a fragment.
        return this.hasFragmentModels() ? this.fragmentModels.hasFragments() : false;
    }

    @Override
    public boolean hasFragmentModel(DSQLMapElem mapElem) {
        return this.hasFragmentModel(mapElem, false);
    }

    /**
     * With checkContent false, any registered model counts, including one reset to empty. With
     * true, the model must also report content.
     */
    @Override
    public boolean hasFragmentModel(DSQLMapElem mapElem, boolean checkContent) {
        if (this.fragmentModels.get(mapElem) != null && (!checkContent || this.fragmentModels.get(mapElem).hasContent())) {
            return true;
        }
        return false;
    }

    @Override
    public FragmentModel getFragmentModel(DSQLMapElem mapElem) {
        return this.fragmentModels.get(mapElem);
    }

    /**
     * A model created here holds only the element's current text, without a node, errors or
     * virtual fragments.
     */
    @Override
    public FragmentModel getOrCreateFragmentModel(DSQLMapElem mapElem) {
        FragmentModel fragmentModel = this.fragmentModels.get(mapElem);
        if (fragmentModel == null) {
            fragmentModel = new FragmentModel(mapElem.getDsqlFragment());
            this.fragmentModels.register(mapElem, fragmentModel);
        }

        return fragmentModel;
    }

    @Override
    public boolean hasFragmentNode(DSQLMapElem mapElem, FragmentType type) {
        FragmentModel fragmentModel = this.fragmentModels.get(mapElem);

        return fragmentModel != null && fragmentModel.hasFragmentNode(type);
    }

    @Override
    public FragmentNode getFragmentNode(DSQLMapElem mapElem, FragmentType type) {
        FragmentModel fragmentModel = this.fragmentModels.get(mapElem);
        return fragmentModel != null ? fragmentModel.getFragmentNode(type) : null;
    }

    @Override
    public boolean hasVirtualOrModelFragmentNode(DSQLMapElem mapElem) {
        return this.hasFragmentNode(mapElem, FragmentType.VIRTUAL) || this.hasFragmentNode(mapElem, FragmentType.MODEL);
    }

    /**
     * Prefers the VIRTUAL node and falls back to the MODEL node, returning null when neither
     * exists.
     */
    @Override
    public FragmentNode getVirtualOrModelFragmentNode(DSQLMapElem mapElem) {
        if (this.hasFragmentNode(mapElem, FragmentType.VIRTUAL)) {
            return this.getFragmentNode(mapElem, FragmentType.VIRTUAL);
        }
        if (this.hasFragmentNode(mapElem, FragmentType.MODEL)) {
            return this.getFragmentNode(mapElem, FragmentType.MODEL);
        }
        return null;
    }

    /**
     * Checks errors of any fragment type, whereas the overload below checks one type.
     */
    @Override
    public boolean hasFragmentErrors(DSQLMapElem mapElem) {
        FragmentModel fragmentModel = this.fragmentModels.get(mapElem);
        if (fragmentModel != null && fragmentModel.hasFragmentErrors()) {
            return true;
        }
        return false;
    }

    /**
     * Counts warnings as well as errors, so it can be true when hasFragmentErrors is false.
     */
    @Override
    public boolean hasFragmentIssues(DSQLMapElem mapElem) {
        FragmentModel fragmentModel = this.fragmentModels.get(mapElem);
        return fragmentModel != null && (fragmentModel.hasFragmentErrors() || fragmentModel.hasFragmentWarnings());
    }

    @Override
    public boolean hasFragmentErrors(DSQLMapElem mapElem, FragmentType type) {
        FragmentModel fragmentModel = this.fragmentModels.get(mapElem);
        if (fragmentModel != null && fragmentModel.hasFragmentErrors(type)) {
            return true;
        }
        return false;
    }

    @Override
    public FragmentErrors getFragmentErrors(DSQLMapElem mapElem, FragmentType type) {
        FragmentModel fragmentModel = this.fragmentModels.get(mapElem);
        return fragmentModel != null ? fragmentModel.getFragmentErrors(type) : null;
    }

    @Override
    public boolean hasUnknownFunctionErrors(String unknownFunction) {
        return this.fragmentModels.hasUnknownFunctionErrors(unknownFunction);
    }

    @Override
    public List<DSQLMapElem> getUnknownFunctionErrorHolders(String unknownFunction) {
        return this.fragmentModels.getUnknownFunctionErrorHolders(unknownFunction);
    }

    @Override
    public boolean hasExternalJavaCalls() {
        return this.fragmentModels.hasExternalJavaCalls();
    }

    @Override
    public List<FragmentErrors> getAllFragmentErrors() {
        return this.fragmentModels == null ? Collections.<FragmentErrors> emptyList() : this.fragmentModels.getAllFragmentErrors();
    }

    /**
     * Converts all stored fragment errors into an execution status as a job keyed by the map. The
     * status is pushed to error listeners before the caller's listener receives
     * ERRORS_TO_STATUS_CONVERTED_EVENT.
     */
    @Override
    public void convertAllFragErrorsToStatus(final DSQLMap dsqlMap,
            final DsqlMapUpdateNotifications.DsqlMapUpdateNotificationListener listener) {
        this.incrementJobCounter(dsqlMap);
        // Convert fragment errors to status asynchronously
        this.dsqlFragErrorsToStatusExecutor.schedule(dsqlMap,
                new DsqlFragErrorsToStatusExecutor.Input(dsqlMap) {
                }, new DsqlJobExecutor.DsqlJobExecutorAdapter<DsqlFragErrorsToStatusExecutor.Input, DsqlFragErrorsToStatusExecutor.Output, DsqlFragErrorsToStatusException>() {
                    @Override
                    public void onDsqlJobDone(Object key, DsqlFragErrorsToStatusExecutor.Output output) {
                        decrementJobCounter(key);
                        // notify error listeners with generated error status
                        notifyErrorListeners((CommonExecutionStatus) output.getExecutionStatus());
                        listener.onDsqlMapUpdateNotificationEvent(DsqlMapUpdateNotifications.newEvent(DsqlMapUpdateNotifications.ERRORS_TO_STATUS_CONVERTED_EVENT));
                    }

                    @Override
                    public void onDsqlJobCanceled(Object key) {
                        decrementJobCounter(key);
                        super.onDsqlJobCanceled(key);
                    }

                    @Override
                    public void onDsqlJobFailed(Object key, DsqlFragErrorsToStatusExecutor.Input input, DsqlFragErrorsToStatusException e) {
                        decrementJobCounter(key);
                        super.onDsqlJobFailed(key, input, e);
                    }
                });
    }

    /**
     * The job counter is not reset, so jobs whose callbacks never run stay counted in isJobFree.
     */
    @Override
    public void dispose() {
        // Generation, deletion and errors-to-status executors are disposed before the models are dropped.
        this.dsqlFragGenExecutor.dispose();
        this.dsqlFragDelExecutor.dispose();
        this.dsqlFragErrorsToStatusExecutor.dispose();
        // Models are cleared but the store stays allocated, so store-only queries still answer as
        // empty after dispose.
        this.fragmentModels.clear();
        this.dsqlMapServices = null;
    }
}
