/*
 * Coordinates the editing services for one DSQL map. setup stores the project and map and creates
 * each service through protected factory methods, and most of those services get this object so
 * they can reach one another through its getters. When a map operation runs, the registered
 * listener builds a ContentUpdateContext and picks element-path and content-updater calls based on
 * the update kind. After those calls, every model listener is told about the change. setup must be
 * called before initContent or any other member, and dispose afterwards releases the services and
 * drops the map and its contexts.
 */
package org.talend.transform.dsql.map.editor.api;

import com.valtano.transform.struct.StructNode;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.ListenerList;
import org.talend.maplang.el.interpreter.api.ExprLangContext;
import org.talend.maplang.mql.interpreter.MqlInterpreterContext;
import org.talend.transform.dsql.map.editor.DSLContextProvider;
import org.talend.transform.dsql.map.editor.DsqlMapModelListener;
import org.talend.transform.dsql.map.editor.content.ContentUpdateContext;
import org.talend.transform.dsql.map.editor.content.DsqlCompletionProposalProvider;
import org.talend.transform.dsql.map.editor.content.DsqlCompletionProposalProviderImpl;
import org.talend.transform.dsql.map.editor.content.DsqlEnumSymbols;
import org.talend.transform.dsql.map.editor.content.DsqlEnumSymbolsImpl;
import org.talend.transform.dsql.map.editor.content.DsqlMapEditorContentUpdater;
import org.talend.transform.dsql.map.editor.content.DsqlMapEditorContentUpdaterImpl;
import org.talend.transform.dsql.map.editor.content.DsqlMapElemPaths;
import org.talend.transform.dsql.map.editor.content.DsqlMapElemPathsImpl;
import org.talend.transform.dsql.map.editor.context.DsqlMapContext;
import org.talend.transform.dsql.map.editor.context.DsqlMapContextImpl;
import org.talend.transform.dsql.map.editor.dsqlviewer.DsqlScript;
import org.talend.transform.dsql.map.editor.fragments.DsqlFragments;
import org.talend.transform.dsql.map.editor.fragments.DsqlFragmentsImpl;
import org.talend.transform.dsql.map.editor.fragments.FragmentLexerImpl;
import org.talend.transform.dsql.map.editor.functions.DsqlFunctions;
import org.talend.transform.dsql.map.editor.functions.DsqlFunctionsImpl;
import org.talend.transform.dsql.map.editor.mapping.DsqlMapping;
import org.talend.transform.dsql.map.editor.mapping.DsqlMappingImpl;
import org.talend.transform.dsql.map.editor.operations.DsqlOperation;
import org.talend.transform.dsql.map.editor.operations.DsqlOperations;
import org.talend.transform.dsql.map.editor.operations.DsqlOperations.DsqlOperationListener;
import org.talend.transform.dsql.map.editor.operations.DsqlOperationsImpl;
import org.talend.transform.dsql.map.editor.operations.LocalDsqlOperationHistory;
import org.talend.transform.dsql.map.editor.operations.OperationEventType;
import org.talend.transform.dsql.map.editor.preferences.DsqlMapApiPreferences;
import org.talend.transform.dsql.map.editor.preferences.DsqlMapApiPreferencesImpl;
import org.talend.transform.dsql.map.editor.treemapper.DsqlMapElementRef;
import org.talend.transform.dsql.map.editor.utils.DsqlMapEditorUtils;
import org.talend.transform.dsql.map.editor.utils.DsqlMapUpdateNotifications.DsqlMapUpdateNotificationListener;
import org.talend.transform.dsql.map.editor.variables.DsqlVariables;
import org.talend.transform.dsql.map.editor.variables.DsqlVariablesImpl;
import org.talend.transform.dsql.map.model.DSQLMap;
import org.talend.transform.dsql.map.model.DSQLMap.Side;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.model.DSQLMapIdResolver;
import org.talend.transform.dsql.map.model.DSQLMapModelUtils;
import org.talend.transform.dsql.map.model.DSQLMapRef;

/**
 * Every service comes from a protected create method, so a subclass can swap in its own
 * implementation without changing setup.
 */
public class DsqlMapApiImpl implements DsqlMapApi {

	private IProject project;
	private DSQLMap dsqlMap;
	private DsqlScript dsqlScript;
	private DsqlFragments fragments;
	private DsqlMapContext context;
	private DsqlMapping mapping;
	private DsqlMapEditorContentUpdater contentUpdater;
	private DsqlOperations operations;
	private DsqlVariables variables;
	private DsqlFunctions functions;
	private DsqlMapElemPaths mapElemPaths;
	private ExprLangContext exprLangContext;
	private MqlInterpreterContext dsqlInterpreterContext;
	private DsqlEnumSymbols dsqlEnumSymbols;
	private DsqlMapApiPreferences preferences;
	private DsqlCompletionProposalProvider completionProposalProvider;
	/**
	 * Set only by the boolean constructor and returned by isReadOnly; nothing else in this class
	 * reads it, and the no-arg constructor leaves it false.
	 */
	protected boolean readOnly;

	// List of dsqlmap model listeners.
	private ListenerList<DsqlMapModelListener> listeners = new ListenerList<>();

	/**
	 * Leaves every service field null until setup is called.
	 */
	public DsqlMapApiImpl() {
	}

	/**
	 * Creates the API, optionally in readonly mode.
	 * 
	 * @param readonly <code>true</code> to setup the API in readonly mode and
	 *                 <code>false</code> otherwise.
	 */
	public DsqlMapApiImpl(boolean readonly) {
		this.readOnly = readonly;
	}

	@Override
	public void setup(IProject project, DSQLMap dsqlMap) {
		this.project = project;
		this.dsqlMap = dsqlMap;
		// The interpreter context is built from the expression-language context, so this line has
		// to come first.
		this.exprLangContext = DSLContextProvider.getDselContext();
		this.dsqlInterpreterContext = DSLContextProvider.getDsqlContext(this.exprLangContext);
		// Creation order matters: createDsqlScript reads getDsqlFunctions, so functions must be
		// created before the script. Any getter for a service not yet created still returns null
		// during this sequence.
		this.fragments = createDsqlFragments();
		this.context = createDsqlMapContext();
		this.mapping = createDsqlMapping();
		this.operations = createDsqlOperations();
		this.variables = createDsqlVariables();
		this.functions = createDsqlFunctions();
		this.mapElemPaths = createDsqlMapElemPaths();
		this.dsqlEnumSymbols = createDsqlEnumSymbols();
		this.contentUpdater = createContentUpdater();
		this.dsqlScript = createDsqlScript();
		this.preferences = createPeferences();
		this.completionProposalProvider = createCompletionProposalProvider();
	}

	@Override
	public void initContent() {
		// Fills the editor content from the whole map; the content updater is assigned only in
		// setup, so setup must run first.
		this.contentUpdater.update(dsqlMap);
	}

	protected DsqlMapEditorContentUpdater getContentUpdater() {
		return this.contentUpdater;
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

	protected DsqlMapEditorContentUpdater createContentUpdater() {
		return new DsqlMapEditorContentUpdaterImpl(this, true);
	}

	protected DsqlOperations createDsqlOperations() {
		// Each API instance gets a fresh LocalDsqlOperationHistory of its own rather than a shared
		// one.
		DsqlOperations dsqlOperations = new DsqlOperationsImpl(this, new LocalDsqlOperationHistory());
		// The listener is attached before the operations object is handed back, so the first
		// executed operation already reaches onDsqlOperationExecuted.
		initDsqlOperationsListener(dsqlOperations);
		return dsqlOperations;
	}

	/**
	 * Override this method to add custom behaviour on operation execution.
	 * 
	 * @param dsqlOperations Map operations.
	 */
	protected void initDsqlOperationsListener(DsqlOperations dsqlOperations) {
		dsqlOperations.addOperationListener(new DsqlOperationListener() {

			@Override
			public void onOperationExecuted(DsqlOperation operation, OperationEventType eventType) {
				// Delegates to an overridable method so subclasses can change the reaction without
				// replacing the listener.
				onDsqlOperationExecuted(operation, eventType);
			}
		});
	}

	/**
	 * Called once after the execution of a map update operation.
	 * 
	 * @param operation The executed operation.
	 * @param eventType The type of the operation execution.
	 */
	protected void onDsqlOperationExecuted(DsqlOperation operation, OperationEventType eventType) {
		ContentUpdateContext updateContext = new ContentUpdateContext(this, operation, eventType);

		// Content and element paths are updated before model listeners are notified, so listeners
		// see the map after the update. Listeners are notified even when the update kind is NONE.
		updateOnOperationExecuted(updateContext);

		// Notify listeners.
		notifyDsqlMapModelListeners(getDsqlMap());
	}

	protected void updateOnOperationExecuted(ContentUpdateContext updateContext) {
		// For CREATE_MAP_ELEM the element paths are recorded before the content update runs.
		// DELETE removes content only, and UPDATE_MAP_STRUCT goes through the structure path,
		// which resets paths for the whole side.
		switch (updateContext.getUpdateKind()) {
		case CREATE_MAP_ELEM:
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
		case NONE:
		default:
			break;
		}
	}

	protected void updateDsqlMapStructOnOperationExecuted(ContentUpdateContext updateContext) {
		DSQLMap dsqlMap = updateContext.getDsqlMap();
		Side side = updateContext.getUpdateSide();

		// Notify listeners.
		notifyOnDsqlMapStructureChanged(dsqlMap, side, updateContext.getStructureNode());

		// Update content.
		updateContentAfterStructureChange(updateContext, dsqlMap, side);

	}

	protected void updateContentAfterStructureChange(ContentUpdateContext updateContext, DSQLMap dsqlMap, Side side) {
		// The root of the changed side decides the case. With no root and an output root present,
		// content is rebuilt from the output root. With no root and no output root, content is
		// cleared. With a root present, content is rebuilt from the output root only when the
		// context flags the output root as updated.
		DSQLMapElem rootMapElem = DsqlMapEditorUtils.getDsqlMapElemRoot(dsqlMap, side);
		DSQLMapElem outputRootElem = dsqlMap.getOutputMapElem();

		if (rootMapElem == null) {
			if (outputRootElem != null) {
				contentUpdater.update(dsqlMap, outputRootElem, true, false, null);
			}

			// No input / no output
			if (outputRootElem == null) {
				contentUpdater.clear();
			}
		} else {
			// With a root present and no output-root update, nothing is refreshed here.
			if (updateContext.isOuputRootElemUpdated()) {
				contentUpdater.update(dsqlMap, outputRootElem, true, false, null);
			}
		}
	}

	protected void notifyOnDsqlMapStructureChanged(DSQLMap dsqlMap, Side side, StructNode structNode) {
		// Reset the dsqlmapelempaths from the dsqlmap elements.
		mapElemPaths.reset(dsqlMap, side);

		// Notify listeners.
		if (structNode != null) {
			// onStructureAdded is sent only when a structure node came with the update.
			notifyDsqlMapModelListeners(dsqlMap, side, structNode);
		}
	}

	protected void updateDsqlMapElemPathsOnCreatedElements(ContentUpdateContext updateContext) {

		// For a multi-element create, the side is worked out from the first element that yields a
		// non-null side and reused for the rest, so all elements are taken to share one side. An
		// empty list does nothing.
		if (updateContext.isMultiDsqlMapElem()) {
			List<DSQLMapElem> mapElements = updateContext.getMapElements();
			Side side = null;
			for (DSQLMapElem mapElem : mapElements) {
				if (side == null) {
					side = DsqlMapEditorUtils.getDsqlMapSide(getDsqlMap(), mapElem);
				}
				getDsqlMapElemPaths().updateAfterCreate(mapElem, side);
			}
		} else {
			DSQLMapElem mapElem = updateContext.getDSQLMapElem();
			this.getDsqlMapElemPaths().updateAfterCreate(mapElem,
					DsqlMapEditorUtils.getDsqlMapSide(getDsqlMap(), mapElem));
		}
	}

	protected void updateContentOnOperationExecuted(ContentUpdateContext updateContext) {
		contentUpdater.update(updateContext);
	}

	protected void deleteContentOnOperationExecuted(ContentUpdateContext updateContext) {
		if (updateContext.isMultiDsqlMapElem()) {
			// A multi-element delete passes both the context's single element and the full element
			// list to the updater.
			contentUpdater.delete(updateContext.getDSQLMapElem(), updateContext.getMapElements());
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

	protected DsqlMapApiPreferences createPeferences() {
		return new DsqlMapApiPreferencesImpl();
	}

	protected DsqlCompletionProposalProvider createCompletionProposalProvider() {
		return new DsqlCompletionProposalProviderImpl(this, true);
	}

	protected DsqlScript createDsqlScript() {
		DsqlScript script = new DsqlScript();
		// The lexer gets the functions service, which is why functions are created before the
		// script in setup.
		script.setLexer(new FragmentLexerImpl(this.getDsqlFunctions()));
		return script;
	}

	@Override
	public void updateDsqlScript(DSQLMapElem mapElem) {
		// A null element or a reference element clears the script to the empty string instead of
		// showing a fragment.
		if (mapElem == null || DsqlMapEditorUtils.isMapElemRef(mapElem)) {
			this.dsqlScript.setScript("");
		} else {
			String dsqlFragment = mapElem.getDsqlFragment();
			if (dsqlFragment != null) {
				this.dsqlScript.setScript(dsqlFragment);
			} else {
				// An element with no fragment also clears the script rather than leaving the
				// previous one shown.
				this.dsqlScript.setScript("");
			}
		}
	}

	@Override
	public IProject getProject() {
		return this.project;
	}

	@Override
	public DSQLMap getDsqlMap() {
		return this.dsqlMap;
	}

	@Override
	public DSQLMapIdResolver getDsqlMapIdResolver() {
		// The map itself is returned as the id resolver.
		return this.dsqlMap;
	}

	@Override
	public DsqlScript getDsqlScript() {
		return this.dsqlScript;
	}

	@Override
	public DsqlOperations getDsqlOperations() {
		return this.operations;
	}

	@Override
	public DsqlFragments getDsqlFragments() {
		return this.fragments;
	}

	@Override
	public DsqlMapContext getDsqlMapContext() {
		return this.context;
	}

	@Override
	public DsqlMapping getDsqlMapping() {
		return this.mapping;
	}

	@Override
	public DsqlVariables getDsqlVariables() {
		return this.variables;
	}

	@Override
	public DsqlFunctions getDsqlFunctions() {
		return this.functions;
	}

	@Override
	public DsqlMapElemPaths getDsqlMapElemPaths() {
		return this.mapElemPaths;
	}

	@Override
	public DsqlEnumSymbols getDsqlEnumSymbols() {
		return this.dsqlEnumSymbols;
	}

	@Override
	public ExprLangContext getExprLangContext() {
		return this.exprLangContext;
	}

	@Override
	public MqlInterpreterContext getDsqlInterpreterContext() {
		return dsqlInterpreterContext;
	}

	@Override
	public DsqlMapApiPreferences getPreferences() {
		return this.preferences;
	}

	@Override
	public DsqlCompletionProposalProvider getCompletionProposalProvider() {
		return this.completionProposalProvider;
	}

	@Override
	public DSQLMapElem expand(DSQLMapElem mapElem, Side side) {
		// An existing DsqlMapElementRef is reused, while a plain DSQLMapRef gets a new wrapper on
		// every call, so its expanded state is not kept between calls. Any other element type
		// gives null.
		DsqlMapElementRef mapElementRef = null;
		if (mapElem instanceof DsqlMapElementRef) {
			mapElementRef = (DsqlMapElementRef) mapElem;
		} else if (mapElem instanceof DSQLMapRef) {
			DSQLMapRef mapElemRef = (DSQLMapRef) mapElem;
			mapElementRef = new DsqlMapElementRef(mapElemRef);
		}

		if (mapElementRef != null) {
			// Expansion runs at most once per wrapper; later calls on the same wrapper return the
			// stored result.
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
		// With no parent, the method returns an empty list.
		DSQLMapElem parent = DSQLMapModelUtils.getParent(mapElem);

		if (null != parent) {
			// Children are taken with splits unrolled, so sibling order follows that flattened
			// list.
			List<DSQLMapElem> children = DSQLMapModelUtils.getChildrenWithUnrolledSplits(parent);

			populateSiblings(siblings, children, mapElem, before);
		}
		return siblings;
	}

	protected void populateSiblings(List<DSQLMapElem> siblings, List<DSQLMapElem> children, DSQLMapElem mapElem,
			boolean before) {
		// Children are matched by identity, not equals. For children [a, b, c, d] and mapElem c,
		// before=true adds a and b and stops when c is found, giving [a, b]. before=false skips a
		// and b, marks c found without adding it, then adds d, giving [d]. If mapElem is not among
		// the children, before=true returns all of them and before=false returns none.
		boolean found = false;
		for (Object child : children) {
			if (child == mapElem) {
				found = true;
			}
			if (before && !found || !before && found) {
				if (child != mapElem) {
					siblings.add((DSQLMapElem) child);
				}
			}
			// Once the element is found, nothing after it can qualify in before mode, so the loop
			// stops early.
			if (before && found) {
				break;
			}
		}
	}

	@Override
	public void addNotificationListener(DsqlMapUpdateNotificationListener listener) {
		// Notification listeners are held by the content updater, so they can only be added after
		// setup has created it.
		this.contentUpdater.addNotificationListener(listener);
	}

	@Override
	public void removeNotificationListener(DsqlMapUpdateNotificationListener listener) {
		this.contentUpdater.removeNotificationListener(listener);
	}

	@Override
	public void addDsqlMapModelListener(DsqlMapModelListener listener) {
		// These listeners belong to this API and are notified both after operations and after
		// structure changes.
		this.listeners.add(listener);
	}

	@Override
	public void removeDsqlMapModelListener(DsqlMapModelListener listener) {
		this.listeners.remove(listener);
	}

	protected void notifyDsqlMapModelListeners(DSQLMap dsqlMap) {
		// Called after each executed operation, whatever its update kind.
		this.listeners.forEach(l -> l.onDsqlMapModelChanged(dsqlMap));
	}

	protected void notifyDsqlMapModelListeners(DSQLMap dsqlMap, Side side, StructNode inputStruct) {
		// Called only from the structure-change path, and only when a structure node is present.
		this.listeners.forEach(l -> l.onStructureAdded(dsqlMap, side, inputStruct));
	}

	public void dispose() {
		// Disposes the services created in setup. After dispose, getDsqlMap, getExprLangContext
		// and getDsqlInterpreterContext return null.
		this.fragments.dispose();
		this.context.dispose();
		this.mapping.dispose();
		this.contentUpdater.dispose();
		this.operations.dispose();
		this.variables.dispose();
		this.functions.dispose();
		this.mapElemPaths.dispose();
		this.dsqlEnumSymbols.dispose();
		this.preferences.dispose();
		this.exprLangContext = null;
		this.dsqlInterpreterContext = null;
		this.dsqlMap = null;

	}

	@Override
	public boolean isReadOnly() {
		// Reflects only the flag passed to the boolean constructor.
		return this.readOnly;
	}

}
