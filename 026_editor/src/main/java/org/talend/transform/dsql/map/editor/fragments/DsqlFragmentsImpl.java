/*
 * Keeps one fragment model per DSQL map element. Each model holds the element's fragment text, its
 * parsed FragmentNode and any FragmentErrors, and the DSQL variables registry of the DsqlMapApi is
 * kept in step with the models. Generation, deletion and error-to-status conversion run as jobs on
 * three executors. Each scheduling method increments a shared job counter with its key before
 * scheduling, and the done, canceled and failed callbacks decrement it, so isJobFree tells whether
 * work is pending. Job callbacks write into the synchronized FragmentModels map, notify the
 * inherited error listeners and then may send the caller's listener an event, while
 * updateSingleFragmentModel parses on the calling thread with a shared parser.
 */
package org.talend.transform.dsql.map.editor.fragments;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.talend.maplang.el.interpreter.api.ExprLangContext;
import org.talend.maplang.el.interpreter.impl.CustomOperatorsImpl;
import org.talend.maplang.el.interpreter.impl.function.ExprLangFunctions;
import org.talend.maplang.fragment.parser.DsqlFragmentParser;
import org.talend.maplang.fragment.parser.FragmentParserException;
import org.talend.maplang.fragment.parser.Token;
import org.talend.maplang.fragment.parser.model.FragmentNode;
import org.talend.maplang.mql.interpreter.expr.MqlELNodeFactory;
import org.talend.transform.dsql.map.editor.Messages;
import org.talend.transform.dsql.map.editor.api.DsqlMapApi;
import org.talend.transform.dsql.map.editor.jobs.DeleteJobExecutor;
import org.talend.transform.dsql.map.editor.jobs.DsqlJobCounter;
import org.talend.transform.dsql.map.editor.jobs.DsqlJobException;
import org.talend.transform.dsql.map.editor.jobs.DsqlJobExecutor;
import org.talend.transform.dsql.map.editor.utils.AbstractDsqlErrorUpdater;
import org.talend.transform.dsql.map.editor.utils.DsqlMapEditorUtils;
import org.talend.transform.dsql.map.editor.utils.DsqlMapUpdateNotifications;
import org.talend.transform.dsql.map.editor.variables.DsqlVariableUtils;
import org.talend.transform.dsql.map.model.DSQLMap;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.runtime.common.CommonExecutionStatus;

/**
 * Service in charge of managing the DSQL fragments.
 *
 * <p>
 * This service is highly asynchronous !
 */
public class DsqlFragmentsImpl extends AbstractDsqlErrorUpdater implements DsqlFragments {
    /** Delegating API, useful to access Expression Language and DSQL variables */
    private DsqlMapApi dsqlMapApi;

    /** Generated fragment models (model = fragment + possible errors) */
    private FragmentModels fragmentModels;

    /** Generator in charge of creating the fragments asynchronously. */
    private DsqlFragGenExecutor dsqlFragGenExecutor;

    /** Deletion process in charge of clearing the fragments asynchronously. */
    private DeleteJobExecutor dsqlFragDelExecutor;

    /** Conversion process in charge of converting all fragment errors into status asynchronously. */
    private DsqlFragErrorsToStatusExecutor dsqlFragErrorsToStatusExecutor;

    /** Job counter tracking the jobs that are still running.*/
    private DsqlJobCounter jobCounter;

    /** DSQL Fragment Parser used to parse single fragments */
    private DsqlFragmentParser parser;

    /**
     * Constructor of this service.
     *
     * @param dsqlMapApi the DSQL Map API
     */
    public DsqlFragmentsImpl(DsqlMapApi dsqlMapApi) {
        // Passes false for noSchedule, so the executors keep their normal scheduling mode.
        this(dsqlMapApi, false);
    }

    /**
     * Constructor of this service.
     *
     * @param dsqlMapApi the DSQL Map API
     * @param noSchedule passed to the executors to work without scheduling
     */
    public DsqlFragmentsImpl(DsqlMapApi dsqlMapApi, boolean noSchedule) {
        // The API must be set before initDsqlFragmentParser runs, because configureParser reads
        // the expression language context from it; moving this assignment later would cause a
        // NullPointerException.
        this.dsqlMapApi = dsqlMapApi;
        this.jobCounter = new DsqlJobCounter("DsqlFragments");
        this.dsqlFragGenExecutor = new DsqlFragGenExecutor(dsqlMapApi, noSchedule);
        this.dsqlFragDelExecutor = new DeleteJobExecutor(Messages.getMessage("DsqlFragments.deleteJobName"), noSchedule);
        // Unlike the other two executors, this one receives only the API and no noSchedule flag.
        this.dsqlFragErrorsToStatusExecutor = new DsqlFragErrorsToStatusExecutor(dsqlMapApi);
        this.fragmentModels = new FragmentModels();
        initDsqlFragmentParser();
    }

    /**
     * Creates and configures the parser used to parse single fragments.
     */
    private void initDsqlFragmentParser() {
        // This instance is shared by every parseFragment call, while getFragmentParser hands out
        // separate instances.
        this.parser = new DsqlFragmentParser();
        configureParser(parser);
    }

    /**
     * Wires functions and custom operators built from the same ExprLangContext, plus an MQL node
     * factory, so the shared parser and those from getFragmentParser accept the same expression
     * language.
     */
    private void configureParser(DsqlFragmentParser parser) {
        ExprLangContext dselCtx = dsqlMapApi.getExprLangContext();
        parser.setDslFunctions(new ExprLangFunctions(dselCtx));
        parser.setCustomOperators(new CustomOperatorsImpl(dselCtx));
        parser.setELNodeFactory(new MqlELNodeFactory());
    }

    @Override
    public void clear() {
        // Clears the three executors, then every registered DSQL variable, then all fragment
        // models.
        dsqlFragGenExecutor.clear();
        dsqlFragDelExecutor.clear();
        dsqlFragErrorsToStatusExecutor.clear();
        dsqlMapApi.getDsqlVariables().clearAll();
        fragmentModels.clear();
    }

    @Override
    public DsqlFragmentParser getFragmentParser() {
        // Builds a new, configured parser on each call instead of returning the shared field, so a
        // caller's tokenizing and parsing never touches the instance parseFragment uses.
        DsqlFragmentParser parser =  new DsqlFragmentParser();
        configureParser(parser);
        return parser;
    }

    @Override
    public boolean isJobFree() {
        // Reflects the increments made before each schedule call and the decrements made in the
        // job callbacks of this class.
        return jobCounter.isJobFree();
    }

    /**
     * @see DsqlJobCounter#incrementJobCounter
     */
    private void incrementJobCounter(Object key) {
        jobCounter.incrementJobCounter(key);
    }

    /**
     * @see DsqlJobCounter#decrementJobCounter
     */
    private void decrementJobCounter(Object key) {
        jobCounter.decrementJobCounter(key);
    }

    /**
     * Rebuilds every fragment of the map in one job keyed by the whole DSQLMap, starting from its
     * output map element; completion sends FRAGMENTS_GENERATED_EVENT, while cancel and failure
     * send no event.
     */
    @Override
    public void generateAllFragments(DSQLMap dsqlMap,
            DsqlMapUpdateNotifications.DsqlMapUpdateNotificationListener listener) {
        // Variables and models are wiped before scheduling so nothing from an earlier generation
        // survives; the input callbacks below refill them element by element.
        dsqlMapApi.getDsqlVariables().clearAll();
        fragmentModels.clear();
        // Start counter
        incrementJobCounter(dsqlMap);
        // Schedule Job
        dsqlFragGenExecutor.schedule(
                dsqlMap,
                new DsqlFragGenExecutor.DsqlFragGenInput(dsqlMap, dsqlMap.getOutputMapElem()) {
                    // Returning true marks this input as a full generation, unlike the two update
                    // methods, which return false.
                    @Override
                    public boolean isGenerateAllFragments() {
                        return true;
                    }

                    @Override
                    public void onFragmentGenOk(DSQLMapElem mapElem, FragmentNode fragmentNode) {
                        registerFragmentNode(mapElem, fragmentNode);
                    }

                    // Returning true goes with the onFragmentError below, which records errors per
                    // element; updateFragmentModel returns false, leaves onFragmentError empty and
                    // records errors in its onDsqlJobFailed instead.
                    @Override
                    public boolean handleFragmentError() {
                        return true;
                    }

                    @Override
                    public void onFragmentError(DSQLMapElem mapElem, DsqlFragmentJobException fragGenException) {
                        FragmentErrors fragmentErrors =  new FragmentErrors(mapElem, fragGenException.getFragmentParserException());
                        registerFragmentErrors(mapElem, fragmentErrors);
                    }

                    // A partial result stores both the node built so far and the parser errors on
                    // the same model, and its variables are registered from that partial node.
                    @Override
                    public void onFragmentPartialGen(DSQLMapElem mapElem, FragmentNode fragmentNode,
                            FragmentParserException fragParserException) {
                        FragmentErrors fragmentErrors =  new FragmentErrors(mapElem, fragParserException);
                        registerPartialFragment(mapElem, fragmentNode, fragmentErrors);

                    }
                },
                new DsqlJobExecutor.DsqlJobExecutorAdapter<DsqlFragGenExecutor.DsqlFragGenInput, DsqlFragGenExecutor.DsqlFragGenOutput, DsqlFragmentJobException>() {
                    @Override
                    public void onDsqlJobDone(Object key, DsqlFragGenExecutor.DsqlFragGenOutput output) {
                        // The counter is released before the listener fires, so a listener that
                        // calls isJobFree already sees this job as finished.
                        decrementJobCounter(key);
                        listener.onDsqlMapUpdateNotificationEvent(DsqlMapUpdateNotifications.newEvent(DsqlMapUpdateNotifications.FRAGMENTS_GENERATED_EVENT));
                    }

                    @Override
                    public void onDsqlJobCanceled(Object key) {
                        // Cancellation only releases the counter and defers to the adapter; the
                        // caller's listener gets no event.
                        decrementJobCounter(key);
                        super.onDsqlJobCanceled(key);
                    }

                    @Override
                    public void onDsqlJobFailed(Object key, DsqlFragGenExecutor.DsqlFragGenInput input,
                            DsqlFragmentJobException e) {
                        // On failure the counter is released and the adapter's handling runs; no
                        // errors are recorded here and no event is sent.
                        decrementJobCounter(key);
                        super.onDsqlJobFailed(key, input, e);
                    }
                });
    }

    /**
     * Records errors for an element: a new model takes the element's current fragment text, while
     * an existing one loses its node so it never shows an outdated node beside fresh errors. Error
     * listeners are then told about this element, and the variables registry is left as it was.
     */
    protected void registerFragmentErrors(DSQLMapElem mapElem, FragmentErrors fragmentError) {
        FragmentModel fragmentModel = fragmentModels.get(mapElem);
        if (fragmentModel == null) {
            fragmentModel = new FragmentModel(mapElem.getDsqlFragment(), fragmentError);
            fragmentModels.register(mapElem, fragmentModel);
        } else {
            fragmentModel.setFragmentNode(null);
            fragmentModel.setFragmentErrors(fragmentError);
        }
        notifyErrorListeners(mapElem);
    }

    /**
     * Records a successful parse: an existing model gets the new node and its errors are dropped,
     * then variables are registered from the node. An existing model keeps the fragment text it
     * was created with, and error listeners are not notified here.
     */
    protected void registerFragmentNode(DSQLMapElem mapElem, FragmentNode fragmentNode) {
        FragmentModel fragmentModel = fragmentModels.get(mapElem);
        if (fragmentModel == null) {
            fragmentModel = new FragmentModel(mapElem.getDsqlFragment(), fragmentNode);
            fragmentModels.register(mapElem, fragmentModel);
        } else {
            fragmentModel.setFragmentNode(fragmentNode);
            fragmentModel.setFragmentErrors(null);
        }
        registerVariablesIfNeeded(mapElem, fragmentModel);
    }

    /**
     * Records a partial parse, where a node and errors coexist; the model is created with text
     * only and both fields are then set, so one path serves new and existing models. Variables
     * come from the partial node, then error listeners are notified.
     */
    protected void registerPartialFragment(DSQLMapElem mapElem, FragmentNode fragmentNode, FragmentErrors fragmentError) {
        FragmentModel fragmentModel = fragmentModels.get(mapElem);
        if (fragmentModel == null) {
            fragmentModel = new FragmentModel(mapElem.getDsqlFragment());
            fragmentModels.register(mapElem, fragmentModel);
        }
        fragmentModel.setFragmentNode(fragmentNode);
        fragmentModel.setFragmentErrors(fragmentError);
        registerVariablesIfNeeded(mapElem, fragmentModel);
        notifyErrorListeners(mapElem);
   }

    /**
     * Passes the model's current node, which may be partial, to the variables registry for this
     * element; no check is made before the call.
     */
    protected void registerVariablesIfNeeded(DSQLMapElem mapElem, FragmentModel fragmentModel) {
        dsqlMapApi.getDsqlVariables().registerVariables(mapElem, fragmentModel.getFragmentNode());
    }

    /**
     * Registers, in token order, each token that DsqlVariableUtils recognizes as a variable
     * reference; other tokens are skipped and an empty list registers nothing.
     */
    protected void registerVariableReferences(DSQLMapElem mapElem, List<Token> tokens) {
        for (Token token : tokens) {
            if (DsqlVariableUtils.isVariableReference(token)) {
                dsqlMapApi.getDsqlVariables().registerVariableReference(mapElem, token);
            }
        }
    }

    /**
     * Compares the element's current text with its model to decide whether the model is stale.
     * True when the text is blank but a model exists, when the text is set but there is no model
     * or the model has no text, or when the two texts differ under exact equality; for example
     * "a+b" against a model holding "a + b" gives true. Blank text with no model, or identical
     * text, gives false.
     */
    @Override
    public boolean needToUpdateFragmentModel(DSQLMapElem mapElem) {
        String fragment = mapElem.getDsqlFragment();
        FragmentModel fragmentModel = fragmentModels.get(mapElem);
        boolean fragmentDefined = isFragmentDefined(fragment);
        if (!fragmentDefined && fragmentModel != null
                || fragmentDefined && fragmentModel == null
                || (fragmentDefined && fragmentModel != null && fragmentModel.getFragment() == null)
                || (fragmentDefined && fragmentModel != null && fragmentModel.getFragment() != null
                        && !fragmentsAreEqual(fragment, fragmentModel.getFragment(), true))) {
            return true;
        }
        return false;
   }

    /**
     * Removes the element's model and its variables, then notifies error listeners so they can
     * drop what they hold for it; updateSingleFragmentModel and both delete jobs go through here.
     */
    @Override
    public void clearFragmentModel(DSQLMapElem mapElem) {
        fragmentModels.remove(mapElem);
        dsqlMapApi.getDsqlVariables().clear(mapElem);
        notifyErrorListeners(mapElem);
    }

    /**
     * Null, empty and whitespace-only text such as "   " all count as undefined.
     */
    protected boolean isFragmentDefined(String fragment) {
        if (fragment != null && !fragment.trim().isEmpty()) {
            return true;
        }
        return false;
    }

    /**
     * Strict mode is exact String.equals, so spacing changes count as differences; otherwise both
     * texts go through DsqlMapEditorUtils.normalizeSpace and are trimmed before comparing.
     * fragment1 must be non-null in either mode.
     */
    private boolean fragmentsAreEqual(String fragment1, String fragment2, boolean strict) {
        if (strict) {
            return fragment1.equals(fragment2);
        } else {
            String frag1 = DsqlMapEditorUtils.normalizeSpace(fragment1) ;
            String frag2 = DsqlMapEditorUtils.normalizeSpace(fragment2);
            return frag1.trim().equals(frag2.trim());
        }
    }

    /**
     * Runs synchronously on the calling thread with no job and no counter change; the old model
     * and variables go first, so a blank fragment leaves the element with no model at all.
     */
    @Override
    public void updateSingleFragmentModel(DSQLMapElem mapElem) {
        clearFragmentModel(mapElem);
        parseFragment(mapElem);
    }

    protected void parseFragment(DSQLMapElem mapElem) {
        String dsqlFragment = mapElem.getDsqlFragment();
        // Blank text returns before any parsing; after the clear in updateSingleFragmentModel the
        // element then has no model.
        if (dsqlFragment == null || dsqlFragment.trim().isEmpty()) {
            return;
        }
        FragmentNode fragmentNode = null;
        List<Token> tokens = null;
        try {
            // Tokenizing runs first and on its own, so tokens exist even when parse then throws;
            // if tokenize itself throws, tokens stay null and no references are registered.
            tokens = parser.tokenize(dsqlFragment);
            fragmentNode = parser.parse(dsqlFragment);
            registerFragmentNode(mapElem, fragmentNode);
        } catch (FragmentParserException e) {
            // Only FragmentParserException is caught; other exceptions propagate, though the
            // finally block still runs.
            FragmentErrors fragmentErrors =  new FragmentErrors(mapElem, e);
            registerFragmentErrors(mapElem, fragmentErrors);
        } finally {
            // References are registered from the tokens whether parsing succeeded or failed, so
            // the references of a fragment with a syntax error are still known to the registry.
            if (tokens != null) {
                registerVariableReferences(mapElem, tokens);
            }
        }
    }

    /**
     * Regenerates one element's fragment in a job keyed by that element. Success sends
     * FRAGMENT_GEN_OK_EVENT, failure records the errors and sends FRAGMENT_GEN_FAILED_EVENT, and
     * cancel sends no event.
     */
    @Override
    public void updateFragmentModel(DSQLMap dsqlMap, DSQLMapElem mapElem,
            DsqlMapUpdateNotifications.DsqlMapUpdateNotificationListener listener) {
        // Start counter
        incrementJobCounter(mapElem);
        // Schedule Job
        dsqlFragGenExecutor.schedule(
                mapElem,
                new DsqlFragGenExecutor.DsqlFragGenInput(dsqlMap, mapElem) {
                    @Override
                    public boolean isGenerateAllFragments() {
                        return false;
                    }

                    @Override
                    public void onFragmentGenOk(DSQLMapElem mapElem, FragmentNode fragmentNode) {
                        registerFragmentNode(mapElem, fragmentNode);
                    }

                    // Returning false goes with the empty onFragmentError below; errors of this
                    // job are recorded in onDsqlJobFailed instead.
                    @Override
                    public boolean handleFragmentError() {
                        return false;
                    }

                    @Override
                    public void onFragmentError(DSQLMapElem mapElem, DsqlFragmentJobException fragGenException) {
                    }

                    @Override
                    public void onFragmentPartialGen(DSQLMapElem mapElem, FragmentNode fragmentNode,
                            FragmentParserException fragParserException) {
                        FragmentErrors fragmentErrors =  new FragmentErrors(mapElem, fragParserException);
                        registerPartialFragment(mapElem, fragmentNode, fragmentErrors);
                    }

                },
                // Executor Listener
                new DsqlJobExecutor.DsqlJobExecutorAdapter<DsqlFragGenExecutor.DsqlFragGenInput, DsqlFragGenExecutor.DsqlFragGenOutput, DsqlFragmentJobException>() {
                    @Override
                    public void onDsqlJobFailed(Object key, DsqlFragGenExecutor.DsqlFragGenInput input,
                            DsqlFragmentJobException e) {
                        // The cast holds because this job is scheduled with mapElem as its key.
                        DSQLMapElem mapElem = (DSQLMapElem) key;
                        // Register fragment warnings and errors
                        FragmentErrors fragmentError =  new FragmentErrors(mapElem, e.getFragmentParserException());
                        registerFragmentErrors(mapElem, fragmentError);
                        // Stop counter
                        decrementJobCounter(key);
                        // Errors are stored and the counter released before the listener hears of
                        // the failure; the adapter's own failure handling is not called here.
                        listener.onDsqlMapUpdateNotificationEvent(DsqlMapUpdateNotifications.newEvent(DsqlMapUpdateNotifications.FRAGMENT_GEN_FAILED_EVENT));
                    }

                    @Override
                    public void onDsqlJobDone(Object key, DsqlFragGenExecutor.DsqlFragGenOutput output) {
                        // Stop counter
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
     * Same flow as updateFragmentModel, but the input also carries mapElements, and errors are
     * recorded per element through onFragmentError. Completion sends FRAGMENTS_GENERATED_EVENT
     * like generateAllFragments; failure and cancel send no event.
     */
    @Override
    public void updateFragmentModels(DSQLMap dsqlMap, DSQLMapElem mapElem, List<DSQLMapElem> mapElements,
            DsqlMapUpdateNotifications.DsqlMapUpdateNotificationListener listener) {
        // Start counter
        incrementJobCounter(mapElem);
        // Schedule Job
        dsqlFragGenExecutor.schedule(
                mapElem,
                new DsqlFragGenExecutor.DsqlFragGenInput(dsqlMap, mapElem, mapElements) {
                    @Override
                    public boolean isGenerateAllFragments() {
                        return false;
                    }

                    @Override
                    public void onFragmentGenOk(DSQLMapElem mapElem, FragmentNode fragmentNode) {
                        registerFragmentNode(mapElem, fragmentNode);
                    }

                    @Override
                    public boolean handleFragmentError() {
                        return true;
                    }

                    @Override
                    public void onFragmentError(DSQLMapElem mapElem, DsqlFragmentJobException fragGenException) {
                        FragmentErrors fragmentErrors =  new FragmentErrors(mapElem, fragGenException.getFragmentParserException());
                        registerFragmentErrors(mapElem, fragmentErrors);
                    }

                    @Override
                    public void onFragmentPartialGen(DSQLMapElem mapElem, FragmentNode fragmentNode,
                            FragmentParserException fragParserException) {
                        FragmentErrors fragmentErrors =  new FragmentErrors(mapElem, fragParserException);
                        registerPartialFragment(mapElem, fragmentNode, fragmentErrors);
                    }

                },
                new DsqlJobExecutor.DsqlJobExecutorAdapter<DsqlFragGenExecutor.DsqlFragGenInput, DsqlFragGenExecutor.DsqlFragGenOutput, DsqlFragmentJobException>() {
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
                    public void onDsqlJobFailed(Object key, DsqlFragGenExecutor.DsqlFragGenInput input,
                            DsqlFragmentJobException e) {
                        decrementJobCounter(key);
                        super.onDsqlJobFailed(key, input, e);
                    }
                });
    }

    /**
     * Clears models in a delete job keyed by mapElem; the delete override clears whichever element
     * it receives through clearFragmentModel, so variables go too and error listeners are
     * notified. Completion sends FRAGMENTS_DELETED_EVENT.
     */
    @Override
    public void deleteFragments(DSQLMapElem mapElem,
            DsqlMapUpdateNotifications.DsqlMapUpdateNotificationListener listener) {
        // Start counter
        incrementJobCounter(mapElem);
        // Schedule Delete Job
        dsqlFragDelExecutor.schedule(
                mapElem,
                new DeleteJobExecutor.DeleteJobInput(mapElem) {
                    @Override
                    protected void delete(DSQLMapElem mapElem) {
                        clearFragmentModel(mapElem);
                    }
                },
                new DsqlJobExecutor.DsqlJobExecutorAdapter<DeleteJobExecutor.DeleteJobInput, DeleteJobExecutor.DeleteJobOutput, DsqlJobException>() {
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
     * Same flow as the single-element variant, with mapElements added to the delete input; the
     * counter key is still only mapElem, so one increment and one decrement cover the whole list.
     */
    @Override
    public void deleteFragments(DSQLMapElem mapElem, List<DSQLMapElem> mapElements,
            DsqlMapUpdateNotifications.DsqlMapUpdateNotificationListener listener) {
        // Start counter
        incrementJobCounter(mapElem);
        // Schedule Delete Job
        dsqlFragDelExecutor.schedule(
                mapElem,
                new DeleteJobExecutor.DeleteJobInput(mapElem, mapElements) {
                    @Override
                    protected void delete(DSQLMapElem mapElem) {
                        clearFragmentModel(mapElem);
                    }
                },
                new DsqlJobExecutor.DsqlJobExecutorAdapter<DeleteJobExecutor.DeleteJobInput, DeleteJobExecutor.DeleteJobOutput, DsqlJobException>() {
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
     * An element is free when it holds nothing meaningful: no model, null or blank text, neither
     * node nor errors, or a node of type NONE. A model with errors and no node is not free, while
     * a model whose node is NONE counts as free even if it also holds errors.
     */
    @Override
    public boolean isFree(DSQLMapElem mapElem) {
        FragmentModel fragmentModel = getFragmentModel(mapElem);
        if (fragmentModel == null
                || fragmentModel.getFragment() == null
                || fragmentModel.getFragment().trim().isEmpty()
                || (!fragmentModel.hasFragmentNode() && !fragmentModel.hasFragmentErrors())
                || (fragmentModel.hasFragmentNode() && fragmentModel.getFragmentNode().getType() == FragmentNode.Type.NONE)) {
            return true;
        }
        return false;
    }

    @Override
    public boolean hasFragmentModels() {
        return !fragmentModels.isEmpty();
    }

    @Override
    public int getFragmentModelsSize() {
        return fragmentModels.getFragmentModelsSize();
    }

    /**
     * Skips the scan when the map is empty; otherwise true only if some model holds non-blank
     * text.
     */
    @Override
    public boolean hasFragmentsInFragmentModels() {
        return hasFragmentModels() ? fragmentModels.hasFragments() : false;
    }

    @Override
    public boolean hasFragmentModel(DSQLMapElem mapElem) {
        return hasFragmentModel(mapElem, false);
    }

    /**
     * With checkContent false any registered model counts, even an empty one from
     * getOrCreateFragmentModel; with true the model must also report hasContent.
     */
    @Override
    public boolean hasFragmentModel(DSQLMapElem mapElem, boolean checkContent) {
        if (fragmentModels.get(mapElem) != null && (!checkContent || fragmentModels.get(mapElem).hasContent())) {
            return true;
        }
        return false;
    }

    @Override
    public FragmentModel getFragmentModel(DSQLMapElem mapElem) {
        return fragmentModels.get(mapElem);
    }

    /**
     * A model created here holds only the element's current text, with no node or errors, so
     * isFree reports the element as free until a parse fills it.
     */
    @Override
    public FragmentModel getOrCreateFragmentModel(DSQLMapElem mapElem) {
        FragmentModel fragmentModel = fragmentModels.get(mapElem);
        if (fragmentModel == null) {
            fragmentModel = new FragmentModel(mapElem.getDsqlFragment());
            fragmentModels.register(mapElem, fragmentModel);
        }
        return fragmentModel;
    }

    @Override
    public boolean hasFragmentNode(DSQLMapElem mapElem) {
        FragmentModel fragmentModel = fragmentModels.get(mapElem);
        if (fragmentModel != null && fragmentModel.hasFragmentNode()) {
            return true;
        }
        return false;
    }

    @Override
    public FragmentNode getFragmentNode(DSQLMapElem mapElem) {
        FragmentModel fragmentModel = fragmentModels.get(mapElem);
        return fragmentModel != null ? fragmentModel.getFragmentNode() : null;
    }

    @Override
    public boolean hasFragmentErrors(DSQLMapElem mapElem) {
        FragmentModel fragmentModel = fragmentModels.get(mapElem);
        if (fragmentModel != null && fragmentModel.hasFragmentErrors()) {
            return true;
        }
        return false;
    }

    @Override
    public FragmentErrors getFragmentErrors(DSQLMapElem mapElem) {
        FragmentModel fragmentModel = fragmentModels.get(mapElem);
        return fragmentModel != null ? fragmentModel.getFragmentErrors() : null;
    }

    /**
     * True when any model reports external Java calls, checked in one locked pass.
     */
    @Override
    public boolean hasExternalJavaCalls() {
        return fragmentModels.hasExternalJavaCalls();
    }

    /**
     * Returns a new list built in one locked pass over the models; its order follows HashMap
     * iteration, not the order of map elements.
     */
    @Override
    public List<FragmentErrors> getAllFragmentErrors() {
        return fragmentModels == null ? Collections.emptyList() : fragmentModels.getAllFragmentErrors();
    }

    /**
     * Converts all recorded fragment errors into one execution status in a job keyed by the whole
     * map.
     */
    @Override
    public void convertAllFragErrorsToStatus(DSQLMap dsqlMap,
            DsqlMapUpdateNotifications.DsqlMapUpdateNotificationListener listener) {
        // Start counter
        incrementJobCounter(dsqlMap);
        // Schedule Job
        dsqlFragErrorsToStatusExecutor.schedule(
                dsqlMap,
                new DsqlFragErrorsToStatusExecutor.Input(dsqlMap) {
                 },
                new DsqlJobExecutor.DsqlJobExecutorAdapter<DsqlFragErrorsToStatusExecutor.Input, DsqlFragErrorsToStatusExecutor.Output, DsqlFragErrorsToStatusException>() {
                    @Override
                    public void onDsqlJobDone(Object key, org.talend.transform.dsql.map.editor.fragments.DsqlFragErrorsToStatusExecutor.Output output) {
                        decrementJobCounter(key);
                        // Error listeners receive the converted status before the caller's
                        // listener gets ERRORS_TO_STATUS_CONVERTED_EVENT; the cast requires the
                        // output status to be a CommonExecutionStatus, or this callback throws
                        // ClassCastException.
                        notifyErrorListeners((CommonExecutionStatus) output.getExecutionStatus());
                        listener.onDsqlMapUpdateNotificationEvent(DsqlMapUpdateNotifications.newEvent(DsqlMapUpdateNotifications.ERRORS_TO_STATUS_CONVERTED_EVENT));
                    }

                    @Override
                    public void onDsqlJobCanceled(Object key) {
                        decrementJobCounter(key);
                        super.onDsqlJobCanceled(key);
                    }

                    @Override
                    public void onDsqlJobFailed(Object key, org.talend.transform.dsql.map.editor.fragments.DsqlFragErrorsToStatusExecutor.Input input, DsqlFragErrorsToStatusException e) {
                        decrementJobCounter(key);
                        super.onDsqlJobFailed(key, input, e);
                    }
                });
    }

    /**
     * Disposes the three executors and clears the models, but leaves the variables registry as it
     * is. With dsqlMapApi set to null, later calls that reach it, such as clear,
     * getFragmentParser, clearFragmentModel or a successful parse, throw NullPointerException, so
     * dispose must be the last call.
     */
    @Override
    public void dispose() {
        dsqlFragGenExecutor.dispose();
        dsqlFragDelExecutor.dispose();
        dsqlFragErrorsToStatusExecutor.dispose();
        fragmentModels.clear();
        dsqlMapApi = null;
    }

    /**
     * DSQL fragment models
     *
     * (ensure thread safety)
     */
    private static class FragmentModels {
        /**
         * Keys match by DSQLMapElem equals and hashCode; every method below is synchronized on
         * this object, so each single call is atomic with respect to the others.
         */
        private Map<DSQLMapElem, FragmentModel> fragmentModels;

        private FragmentModels() {
            this.fragmentModels = new HashMap<>();
        }

        public synchronized void clear() {
            fragmentModels.clear();
        }

        public synchronized void register(DSQLMapElem mapElem, FragmentModel fragmentModel) {
            // Replaces any earlier model registered for the same element.
            fragmentModels.put(mapElem, fragmentModel);  // NOSONAR
        }

        public synchronized void remove(DSQLMapElem mapElem) {
            fragmentModels.remove(mapElem);
        }

        /**
         * Returns null for an element with no model, which the outer class treats as absent.
         */
        public synchronized FragmentModel get(DSQLMapElem mapElem) {
            return fragmentModels.get(mapElem);  // NOSONAR
        }

        public synchronized boolean isEmpty() {
            return fragmentModels.isEmpty();
        }

        /**
         * False for an empty map; stops at the first model that reports external Java calls.
         */
        public synchronized boolean hasExternalJavaCalls() {
            return fragmentModels.values().stream().anyMatch(FragmentModel::hasExternalJavaCalls);
        }

        public synchronized List<FragmentErrors> getAllFragmentErrors() {
            // Errors are taken only from models that report hasFragmentErrors, and the list is
            // collected while the lock is held.
            return fragmentModels.entrySet()
                 .stream()
                 .filter((e) -> e.getValue().hasFragmentErrors())
                 .map((e) -> e.getValue().getFragmentErrors())
                 .collect(Collectors.toList());
        }

        /**
         * Whitespace-only text does not count as a fragment.
         */
        public synchronized boolean hasFragments() {
            return fragmentModels.entrySet().stream().anyMatch(e -> e.getValue().getFragment() != null && !e.getValue().getFragment().trim().isEmpty());
        }

        /**
         * Counts every model, including empty ones created by getOrCreateFragmentModel.
         */
        public synchronized int getFragmentModelsSize() {
            return fragmentModels.size();
        }
    }


}
