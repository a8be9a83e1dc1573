/*
 * Builds and owns the helper services used while editing one DSQL map, and wires them together:
 * setup creates each helper through an overridable factory method and hands it this object, so the
 * helpers reach each other through its getters. Every operation run through the operations object
 * calls back into onDsqlOperationExecuted. That method picks a refresh by update kind, updates
 * element paths and the content updater, then tells the model listeners. setup must run before any
 * other call, and dispose releases the helpers and drops the map. A subclass can swap any helper
 * by overriding its create method.
 */
package org.talend.transform.dsql.map.services;

import com.valtano.transform.struct.StructNode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.ListenerList;
import org.talend.maplang.el.interpreter.api.ExprLangContext;
import org.talend.maplang.mql.interpreter.MqlInterpreterContext;
import org.talend.maplang.mql.interpreter.annotation.DsqlAnnotationRegistry;
import org.talend.transform.dsql.map.model.DSQLMap;
import org.talend.transform.dsql.map.model.DSQLMap.Side;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.model.DSQLMapIdResolver;
import org.talend.transform.dsql.map.model.DSQLMapModelUtils;
import org.talend.transform.dsql.map.model.DSQLMapRef;
import org.talend.transform.dsql.map.services.content.DsqlCompletionProposalProvider;
import org.talend.transform.dsql.map.services.content.DsqlMapElemCompletionProposalProviderImpl;
import org.talend.transform.dsql.map.services.context.DsqlMapContext;
import org.talend.transform.dsql.map.services.context.DsqlMapContextImpl;
import org.talend.transform.dsql.viewer.DsqlScript;
import org.talend.transform.dsql.map.services.fragments.DsqlFragments;
import org.talend.transform.dsql.map.services.fragments.DsqlFragments.FragmentType;
import org.talend.transform.dsql.map.services.fragments.DsqlFragmentsImpl;
import org.talend.transform.dsql.map.services.fragments.FragmentLexerImpl;
import org.talend.transform.dsql.map.services.functions.DsqlFunctions;
import org.talend.transform.dsql.map.services.functions.DsqlFunctionsImpl;
import org.talend.transform.dsql.map.services.mapping.DsqlMapping;
import org.talend.transform.dsql.map.services.mapping.DsqlMappingImpl;
import org.talend.transform.dsql.map.services.model.DsqlMapElementRef;
import org.talend.transform.dsql.map.services.model.DsqlMapModelListener;
import org.talend.transform.dsql.map.services.notifications.DsqlMapUpdateNotifications.DsqlMapUpdateNotificationListener;
import org.talend.transform.dsql.map.services.operations.DsqlMapOperations;
import org.talend.transform.dsql.map.services.operations.DsqlOperation;
import org.talend.transform.dsql.map.services.operations.DsqlOperationHistory;
import org.talend.transform.dsql.map.services.operations.DsqlOperations;
import org.talend.transform.dsql.map.services.operations.DsqlOperationUpdatePolicy.UpdateKind;
import org.talend.transform.dsql.map.services.operations.DsqlOperations.DsqlOperationListener;
import org.talend.transform.dsql.map.services.operations.DsqlOperationsImpl;
import org.talend.transform.dsql.map.services.operations.LocalDsqlOperationHistory;
import org.talend.transform.dsql.map.services.operations.OperationEventType;
import org.talend.transform.dsql.map.services.paramexprs.DsqlParameterizedExpressions;
import org.talend.transform.dsql.map.services.paramexprs.DsqlParameterizedExpressionsImpl;
import org.talend.transform.dsql.map.services.paramexprs.operations.DsqlParamExprOperations;
import org.talend.transform.dsql.map.services.paramexprs.operations.ParameterizedExprOperation.ParamExprField;
import org.talend.transform.dsql.map.services.paths.DsqlMapElemPaths;
import org.talend.transform.dsql.map.services.paths.DsqlMapElemPathsImpl;
import org.talend.transform.dsql.map.services.preferences.DsqlMapServicesPreferences;
import org.talend.transform.dsql.map.services.preferences.DsqlMapServicesPreferencesImpl;
import org.talend.transform.dsql.map.services.symbols.DsqlEnumSymbols;
import org.talend.transform.dsql.map.services.symbols.DsqlEnumSymbolsImpl;
import org.talend.transform.dsql.map.services.updates.ContentUpdateContext;
import org.talend.transform.dsql.map.services.updates.DsqlMapContentUpdater;
import org.talend.transform.dsql.map.services.updates.DsqlMapContentUpdaterImpl;
import org.talend.transform.dsql.map.services.utils.DsqlMapServicesUtils;
import org.talend.transform.dsql.map.services.variables.DsqlVariables;
import org.talend.transform.dsql.map.services.variables.DsqlVariablesImpl;

public class DsqlMapServicesImpl implements DsqlMapServices {

    private IProject project;

    private DSQLMap dsqlMap;

    private DsqlScript dsqlScript;

    private DsqlParameterizedExpressions parameterizedExpressions;

    private DsqlFragments fragments;

    private DsqlMapContext context;

    private DsqlMapping mapping;

    private DsqlMapContentUpdater contentUpdater;

    private DsqlOperationsImpl operations;

    private DsqlOperationHistory operationHistory;

    private DsqlVariables variables;

    private DsqlFunctions functions;

    private DsqlMapElemPaths mapElemPaths;

    private ExprLangContext exprLangContext;

    private MqlInterpreterContext dsqlInterpreterContext;

    private DsqlEnumSymbols dsqlEnumSymbols;

    private DsqlMapServicesPreferences preferences;

    private DsqlCompletionProposalProvider<DSQLMapElem> completionProposalProvider;

    /**
     * Model listeners are held here, while update notification listeners are held by the content
     * updater. The Eclipse ListenerList keeps one entry when the same listener is added twice.
     */
    private ListenerList<DsqlMapModelListener> listeners = new ListenerList<>();

    /**
     * Set only by the constructors; the no-argument constructor leaves it false.
     */
    protected boolean readOnly;

    /**
     * Defaults to true; only the two-argument constructor can turn it off.
     */
    private boolean virtualFragmentEnabled = true;

    /**
     * Kept as the given reference and replaced wholesale by setInputSampleFiles.
     */
    private Map<String, IFile> inputSampleFiles;

    public DsqlMapServicesImpl() {
    }

    public DsqlMapServicesImpl(boolean readonly) {
        this.readOnly = readonly;
    }

    public DsqlMapServicesImpl(boolean readonly, boolean virtualFragmentEnabled) {
        this.readOnly = readonly;
        this.virtualFragmentEnabled = virtualFragmentEnabled;
    }

    @Override
    public void setup(IProject project, DSQLMap dsqlMap, Map<String, IFile> inputSampleFiles) {
        this.project = project;
        this.dsqlMap = dsqlMap;
        this.inputSampleFiles = inputSampleFiles;
        // The interpreter context on the next line is built from this expression context, so this
        // assignment must come first. Each helper below is created with this object, and fields
        // assigned after it are still null while its factory method runs.
        this.exprLangContext = createExprLangContext();
        this.dsqlInterpreterContext = DSLContextProvider.getDsqlContext(this.exprLangContext);
        this.parameterizedExpressions = createDsqlParameterizedExpressions();
        this.fragments = createDsqlFragments();
        this.context = createDsqlMapContext();
        this.mapping = createDsqlMapping();
        this.operations = createDsqlOperations();
        this.variables = createDsqlVariables();
        this.functions = createDsqlFunctions();
        this.mapElemPaths = createDsqlMapElemPaths();
        this.dsqlEnumSymbols = createDsqlEnumSymbols();
        this.contentUpdater = createContentUpdater();
        this.dsqlScript = createFragmentScript();
        this.preferences = createPreferences();
        this.completionProposalProvider = createCompletionProposalProvider();
    }

    @Override
    public void initContent() {
        // Rebuilds the content from the whole map. Needs setup to have run, since contentUpdater
        // is only assigned there.
        contentUpdater.update(dsqlMap);
    }

    protected ExprLangContext createExprLangContext() {
        return DSLContextProvider.getDselContext();
    }

    protected DsqlParameterizedExpressions createDsqlParameterizedExpressions() {
        return new DsqlParameterizedExpressionsImpl(this, true);
    }

    protected DsqlFragments createDsqlFragments() {
        return new DsqlFragmentsImpl(this, true);
    }

    protected DsqlMapContext createDsqlMapContext() {
        return new DsqlMapContextImpl(this, true);
    }

    protected DsqlMapping createDsqlMapping() {
        return new DsqlMappingImpl(this, true);
    }

    protected DsqlMapContentUpdater createContentUpdater() {
        return new DsqlMapContentUpdaterImpl(this, true);
    }

    protected DsqlOperationsImpl createDsqlOperations() {
        // The history is stored as a side effect here so that getDsqlOperationHistory returns the
        // same history the operations object writes to.
        operationHistory = createDsqlOperationHistory();
        DsqlOperationsImpl dsqlOperations = new DsqlOperationsImpl(this, operationHistory);
        // Registers the callback that routes every executed operation into
        // onDsqlOperationExecuted.
        initDsqlOperationsListener(dsqlOperations);
        return dsqlOperations;
    }

    protected DsqlOperationHistory createDsqlOperationHistory() {
        return new LocalDsqlOperationHistory();
    }

    protected void initDsqlOperationsListener(DsqlMapOperations dsqlOperations) {
        dsqlOperations.addOperationListener(new DsqlOperationListener() {

            @Override
            public void onOperationExecuted(DsqlOperation operation, OperationEventType eventType) {
                onDsqlOperationExecuted(operation, eventType);
            }

        });
    }

    protected void onDsqlOperationExecuted(DsqlOperation operation, OperationEventType eventType) {
        // Listeners hear of the model change only after the content refresh, and for every update
        // kind, including the ones the switch ignores.
        ContentUpdateContext updateContext = new ContentUpdateContext(this, operation, eventType);
        updateOnOperationExecuted(updateContext);
        notifyDsqlMapModelListeners(getDsqlMap());
    }

    protected void updateOnOperationExecuted(ContentUpdateContext updateContext) {
        // Kinds not listed here refresh nothing, but the caller still notifies model listeners.
        switch (updateContext.getUpdateKind()) {
        case CREATE_MAP_ELEM:
            // The created elements get their paths before the content is updated.
            updateDsqlMapElemPathsOnCreatedElements(updateContext);
            updateContentOnOperationExecuted(updateContext);
            break;
        case UPDATE_MAP_ELEM:
            updateContentOnOperationExecuted(updateContext);
            break;
        case DELETE_MAP_ELEM:
            deleteContentOnOperationExecuted(updateContext);
            break;
        case UPDATE_MAP_STRUCT:
            updateDsqlMapStructOnOperationExecuted(updateContext);
            break;
        case UPDATE_ROOT_MAP_ELEM:
            updateDsqlMapRootOnOperationExecuted(updateContext);
            break;
        case CREATE_PARAM_EXPR:
            updateOnParamExprCreated(updateContext);
            break;
        case UPDATE_PARAM_EXPR:
            updateOnParamExprOperationExecuted(updateContext);
            break;
        case DELETE_PARAM_EXPR:
            updateOnParamExprDeleted(updateContext);
            break;
        default:
            break;
        }
    }

    // CREATE PARAM EXPR
    protected void updateOnParamExprCreated(ContentUpdateContext updateContext) {
        contentUpdater.updateOnParamExprCreated(updateContext);

    }

    // DELETE PARAM EXPR
    protected void updateOnParamExprDeleted(ContentUpdateContext updateContext) {

        // A single name is wrapped in a one-element array so the loop below serves both the single
        // and the multi case.
        String deletedParamExprNames[] = null;
        if (updateContext.isMultiParamExprs()) {
            deletedParamExprNames = updateContext.getUpdatedParamExprNames();
        } else {
            deletedParamExprNames = new String[1];
            deletedParamExprNames[0] = updateContext.getUpdatedParamExprName();
        }

        for (String deletedParamExprName : deletedParamExprNames) {
            contentUpdater.deleteParamExpr(dsqlMap, deletedParamExprName);
        }

        // After the deletion, the refresh is chosen in order. Parameterized expressions marked as
        // updated are refreshed first. Failing that, the content is updated when map elements are
        // involved. Otherwise a no-change event is emitted, so notification listeners still hear
        // back.
        if (updateContext.hasUpdatedParamExprNames(UpdateKind.UPDATE_PARAM_EXPR)) {
            contentUpdater.updateParamExprs(updateContext);
        } else {
            if (updateContext.hasDSQLMapElem() || updateContext.isMultiDsqlMapElem()) {
                contentUpdater.update(updateContext);
            } else {
                contentUpdater.emitUpdateNoChangeEvent();
            }
        }
    }

    // UPDATE PARAM EXPR
    protected void updateOnParamExprOperationExecuted(ContentUpdateContext updateContext) {
        String paramExprName = updateContext.getUpdatedParamExprName();
        // Nothing runs without a single updated name, even when the context holds several
        // expressions.
        if (paramExprName != null) {
            // The rename runs before any refresh, so the map uses the new name when the expression
            // model is updated.
            if (updateContext.isFieldUpdated(ParamExprField.NAME)) {
                contentUpdater.renameParamExpr(dsqlMap, updateContext.getOldFieldValue(ParamExprField.NAME),
                        updateContext.getNewFieldValue(ParamExprField.NAME));
            }
            // At most one refresh runs. An expression model update wins over a plain content
            // update, and the content update runs only when the context asks for it.
            if (updateContext.needUpdateParamExprModelAfterParamExprChange()) {
                if (updateContext.isMultiParamExprs()) {
                    contentUpdater.updateParamExprs(updateContext);
                } else {
                    contentUpdater.updateParamExpr(updateContext);
                }
            } else {
                if (updateContext.needUpdateAfterParamExprChange()) {
                    contentUpdater.update(updateContext);
                }
            }
        }
    }

    protected void updateDsqlMapStructOnOperationExecuted(ContentUpdateContext updateContext) {
        // A structure change resets the side's paths and notifies listeners, then refreshes
        // content with structureChanged set to true.
        DSQLMap dsqlMap = updateContext.getDsqlMap();
        Side side = updateContext.getUpdateSide();
        notifyOnDsqlMapStructureChanged(dsqlMap, side, updateContext.getStructureNode());
        updateContentAfterRootMapElementChange(updateContext, dsqlMap, side, true);
    }

    /**
     * Chooses the content refresh after a side's root or structure changed. With no root on that
     * side, the whole map is updated if an output root exists; otherwise the content is cleared.
     * For example, with the input root removed and the output root still set, update(dsqlMap)
     * runs, and with both gone, clear() runs. With a root present, the map is updated only when
     * the context asks for it.
     */
    protected void updateContentAfterRootMapElementChange(ContentUpdateContext updateContext, DSQLMap dsqlMap,
            Side side, boolean structureChanged) {
        DSQLMapElem rootMapElem = DsqlMapServicesUtils.getDsqlMapElemRoot(dsqlMap, side);
        DSQLMapElem outputRootElem = dsqlMap.getOutputMapElem();
        if (rootMapElem == null) {
            if (outputRootElem != null) {
                contentUpdater.update(dsqlMap);
            } else {
                contentUpdater.clear();
            }
        } else {
            // The structureChanged flag picks which of the context's two checks decides the
            // update.
            if (structureChanged ? updateContext.needUpdatAfterStructureChanged()
                    : updateContext.needUpdatAfterRootMapElementChanged()) {
                contentUpdater.update(dsqlMap);
            }
        }
    }

    /**
     * A root map element was set: the paths of its side are computed again, the listeners are told,
     * and the content is updated as after a structure change, when the operation asks for it.
     */
    protected void updateDsqlMapRootOnOperationExecuted(ContentUpdateContext updateContext) {
        DSQLMap dsqlMap = updateContext.getDsqlMap();
        Side side = updateContext.getUpdateSide();
        mapElemPaths.reset(dsqlMap, side);
        DSQLMapElem rootMapElem = DsqlMapServicesUtils.getDsqlMapElemRoot(dsqlMap, side);
        // The root is read after the paths are reset, and listeners get it even when it is null.
        listeners.forEach(l -> l.onRootMapElementChanged(dsqlMap, side, rootMapElem));
        updateContentAfterRootMapElementChange(updateContext, dsqlMap, side, false);
    }

    protected void notifyOnDsqlMapStructureChanged(DSQLMap dsqlMap, Side side, StructNode structNode) {
        // Paths are reset even without a node, but listeners are told of an added structure only
        // when a node is given.
        mapElemPaths.reset(dsqlMap, side);
        if (structNode != null) {
            notifyDsqlMapModelListeners(dsqlMap, side, structNode);
        }
    }

    protected void updateDsqlMapElemPathsOnCreatedElements(ContentUpdateContext updateContext) {
        // For a batch, the side is taken from the first element that yields one and reused for the
        // rest. The lookup repeats only while it keeps returning null.
        if (updateContext.isMultiDsqlMapElem()) {
            List<DSQLMapElem> mapElements = updateContext.getMapElements();
            Side side = null;
            for (DSQLMapElem mapElem : mapElements) {
                if (side == null) {
                    side = DSQLMapModelUtils.getDsqlMapSide(this.getDsqlMap(), mapElem);
                }
                this.getDsqlMapElemPaths().updateAfterCreate(mapElem, side);
            }
        } else {
            DSQLMapElem mapElem = updateContext.getDSQLMapElem();
            this.getDsqlMapElemPaths().updateAfterCreate(mapElem, DSQLMapModelUtils.getDsqlMapSide(this.getDsqlMap(), mapElem));
        }
    }

    protected void updateContentOnOperationExecuted(ContentUpdateContext updateContext) {
        contentUpdater.update(updateContext);
    }

    protected void deleteContentOnOperationExecuted(ContentUpdateContext updateContext) {
        if (updateContext.isMultiDsqlMapElem()) {
            // A batch delete passes the base element along with the deleted elements. A single
            // delete passes just the element.
            contentUpdater.delete(updateContext.getBaseMapElem(), updateContext.getMapElements());
        } else {
            contentUpdater.delete(updateContext.getDSQLMapElem());
        }
    }

    protected DsqlVariables createDsqlVariables() {
        return new DsqlVariablesImpl(this);
    }

    protected DsqlFunctions createDsqlFunctions() {
        return new DsqlFunctionsImpl(this);
    }

    protected DsqlMapElemPaths createDsqlMapElemPaths() {
        return new DsqlMapElemPathsImpl(this);
    }

    protected DsqlEnumSymbols createDsqlEnumSymbols() {
        return new DsqlEnumSymbolsImpl();
    }

    protected DsqlMapServicesPreferences createPreferences() {
        return new DsqlMapServicesPreferencesImpl();
    }

    protected DsqlCompletionProposalProvider<DSQLMapElem> createCompletionProposalProvider() {
        return new DsqlMapElemCompletionProposalProviderImpl(this);
    }

    protected DsqlScript createFragmentScript() {
        DsqlScript script = new DsqlScript();
        // The lexer is bound to this services object, so tokenizing the script can draw on the
        // map's helpers.
        script.setLexer(new FragmentLexerImpl(this));
        return script;
    }

    @Override
    public void updateDsqlScript(DSQLMapElem mapElem) {
        // The script shows the MODEL fragment of the given element. A null element, a reference
        // element, or an element with no fragment sets an empty script, so text from a previously
        // shown element never lingers.
        if (mapElem != null && !DsqlMapServicesUtils.isMapElemRef(mapElem)) {
            String dsqlFragment = getDsqlFragments().getFragment(mapElem, FragmentType.MODEL);
            if (dsqlFragment != null) {
                dsqlScript.setScript(dsqlFragment);
            } else {
                dsqlScript.setScript("");
            }
        } else {
            dsqlScript.setScript("");
        }
    }

    @Override
    public IProject getProject() {
        return project;
    }

    @Override
    public DSQLMap getDsqlMap() {
        return dsqlMap;
    }

    @Override
    public DSQLMapIdResolver getDsqlMapIdResolver() {
        // The map itself serves as the id resolver.
        return dsqlMap;
    }

    @Override
    public DsqlScript getDsqlScript() {
        return dsqlScript;
    }

    @Override
    public DsqlMapOperations getDsqlMapOperations() {
        // The same operations object is returned here and by the two getters below, each time
        // under a different interface.
        return operations;
    }

    @Override
    public DsqlOperations getDsqlOperations() {
        return operations;
    }

    @Override
    public DsqlOperationHistory getDsqlOperationHistory() {
        return operationHistory;
    }

    @Override
    public DsqlParamExprOperations getDsqlParamExprOperations() {
        return operations;
    }

    @Override
    public DsqlMapContentUpdater getDsqlContentUpdater() {
        return contentUpdater;
    }

    @Override
    public DsqlParameterizedExpressions getDsqlParameterizedExpressions() {
        return parameterizedExpressions;
    }

    @Override
    public DsqlFragments getDsqlFragments() {
        return fragments;
    }

    @Override
    public DsqlMapContext getDsqlMapContext() {
        return context;
    }

    @Override
    public DsqlMapping getDsqlMapping() {
        return mapping;
    }

    @Override
    public DsqlVariables getDsqlVariables() {
        return variables;
    }

    @Override
    public DsqlFunctions getDsqlFunctions() {
        return functions;
    }

    @Override
    public DsqlMapElemPaths getDsqlMapElemPaths() {
        return mapElemPaths;
    }

    @Override
    public DsqlEnumSymbols getDsqlEnumSymbols() {
        return dsqlEnumSymbols;
    }

    @Override
    public ExprLangContext getExprLangContext() {
        return exprLangContext;
    }

    @Override
    public MqlInterpreterContext getDsqlInterpreterContext() {
        return dsqlInterpreterContext;
    }

    @Override
    public DsqlAnnotationRegistry getDsqlAnnotationRegistry() {
        // Delegates to the interpreter context, which is assigned in setup and set to null by
        // dispose.
        return dsqlInterpreterContext.getDsqlAnnotationRegistry();
    }

    @Override
    public boolean isVirtualFragmentEnabled() {
        return virtualFragmentEnabled;
    }

    @Override
    public DsqlMapServicesPreferences getPreferences() {
        return preferences;
    }

    @Override
    public DsqlCompletionProposalProvider<DSQLMapElem> getCompletionProposalProvider() {
        return completionProposalProvider;
    }

    @Override
    public DSQLMapElem expand(DSQLMapElem mapElem, Side side) {
        DsqlMapElementRef mapElementRef = null;
        if (mapElem instanceof DsqlMapElementRef) {
            mapElementRef = (DsqlMapElementRef) mapElem;
            // DsqlMapElementRef works as mapElement and mapElementRef
        } else if (mapElem instanceof DSQLMapRef) {
            DSQLMapRef mapElemRef = (DSQLMapRef) mapElem;
            mapElementRef = new DsqlMapElementRef(mapElemRef);
        }

        if (mapElementRef != null) {
            if (!mapElementRef.isExpanded()) {
                mapElementRef.expand(this, side);
            }
            return mapElementRef.getExpandedMapElemRef();
        }
        return null;
    }

    @Override
    public List<DSQLMapElem> getSiblings(DSQLMapElem mapElem, boolean before) {
        List<DSQLMapElem> siblings = new ArrayList<DSQLMapElem>();
        DSQLMapElem parent = DSQLMapModelUtils.getParent(mapElem);
        if (parent != null) {
            List<DSQLMapElem> children = DSQLMapModelUtils.getChildrenWithUnrolledSplits(parent);
            populateSiblings(siblings, children, mapElem, before);
        }
        return siblings;
    }

    /**
     * Matches the element by identity and appends to siblings. With children [a, b, c, d] and
     * element c, before = true gives [a, b] and stops at c, while before = false gives [d]. If the
     * element is not among the children, before = true gives every child and before = false gives
     * none.
     */
    protected void populateSiblings(List<DSQLMapElem> siblings, List<DSQLMapElem> children, DSQLMapElem mapElem, boolean before) {
        boolean found = false;
        for (Object child : children) {
            if (child == mapElem) {
                found = true;
            }
            // In the after case, the element itself is skipped once found, and every later child
            // is added.
            if ((before && !found) || (!before && found && child != mapElem)) {
                siblings.add((DSQLMapElem) child);
            }
            if (before && found) {
                break;
            }
        }
    }

    @Override
    public void addNotificationListener(DsqlMapUpdateNotificationListener listener) {
        // Notification listeners are handed to the content updater, not kept in the listener list
        // of this object.
        contentUpdater.addNotificationListener(listener);
    }

    @Override
    public void removeNotificationListener(DsqlMapUpdateNotificationListener listener) {
        contentUpdater.removeNotificationListener(listener);
    }

    @Override
    public void addDsqlMapModelListener(DsqlMapModelListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeDsqlMapModelListener(DsqlMapModelListener listener) {
        listeners.remove(listener);
    }

    protected void notifyDsqlMapModelListeners(DSQLMap dsqlMap) {
        // Tells listeners the model changed. This runs after every executed operation.
        listeners.forEach(l -> l.onDsqlMapModelChanged(dsqlMap));
    }

    protected void notifyDsqlMapModelListeners(DSQLMap dsqlMap, Side side, StructNode inputStruct) {
        // Tells listeners a structure node was added on the given side.
        listeners.forEach(l -> l.onStructureAdded(dsqlMap, side, inputStruct));
    }

    /**
     * Free resources
     */
    public void dispose() {
        // Disposes the helpers one by one, then drops both contexts and the map, so getDsqlMap and
        // getExprLangContext return null afterwards.
        parameterizedExpressions.dispose();
        fragments.dispose();
        context.dispose();
        mapping.dispose();
        contentUpdater.dispose();
        operations.dispose();
        variables.dispose();
        functions.dispose();
        mapElemPaths.dispose();
        dsqlEnumSymbols.dispose();
        preferences.dispose();
        exprLangContext = null;
        dsqlInterpreterContext = null;
        dsqlMap = null;
    }

    @Override
    public boolean isReadOnly() {
        return readOnly;
    }

    @Override
    public Map<String, IFile> getInputSampleFiles() {
        return inputSampleFiles;
    }

    @Override
    public void setInputSampleFiles(Map<String, IFile> inputSampleFiles) {
        this.inputSampleFiles = inputSampleFiles;
    }

}
