/*
 * Shows and edits the DSQL fragment of a DSQL map's output element as text, with a
 * parameterized-expression editor above it in a vertical sash. setup() builds the annotations,
 * content assist, clipboard and default preferences, and createControl() then builds the widgets,
 * so setup must run first. Text typed in the viewer goes through DsqlScriptEditListener to the map
 * operations. Executed operations come back through onDsqlOperationExecuted to updateScript, which
 * copies the fragment into the script and refreshes the viewer. Error listeners on the fragments,
 * context, mapping and variables services call updateAnnotations.
 */
package org.talend.transform.dsql.script.editor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.talend.maplang.el.interpreter.api.ExprLangContext;
import org.talend.transform.common.monitor.NullProgressMonitor;
import org.talend.transform.doc.viewer.DocContent;
import org.talend.transform.doc.viewer.DocContentModifyAdapter;
import org.talend.transform.doc.viewer.DocContentModifyListener;
import org.talend.transform.doc.viewer.DocSelection;
import org.talend.transform.doc.viewer.DocSourceViewerConfiguration;
import org.talend.transform.doc.viewer.DocViewer;
import org.talend.transform.doc.viewer.VerticalRulerConfigurer;
import org.talend.transform.dsql.editor.common.paramexprs.DsqlParamExprEditorConfig;
import org.talend.transform.dsql.map.dsqlgen.DsqlScriptGenConfig;
import org.talend.transform.dsql.map.dsqlgen.DsqlScriptGenerator;
import org.talend.transform.dsql.map.dsqlgen.GeneratedScript;
import org.talend.transform.dsql.map.model.DSQLMap;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.model.DSQLMapElemBase;
import org.talend.transform.dsql.map.services.DSLContextProvider;
import org.talend.transform.dsql.map.services.DsqlMapServicesImpl;
import org.talend.transform.dsql.map.services.content.DsqlContentAssistProposals;
import org.talend.transform.dsql.map.services.context.DsqlMapContext;
import org.talend.transform.dsql.map.services.errors.DsqlErrorUpdater;
import org.talend.transform.dsql.map.services.fragments.DsqlFragments;
import org.talend.transform.dsql.map.services.fragments.DsqlFragmentsImpl;
import org.talend.transform.dsql.map.services.fragments.FragmentLexerImpl;
import org.talend.transform.dsql.map.services.mapping.DsqlMapping;
import org.talend.transform.dsql.map.services.mapping.DsqlMappingImpl;
import org.talend.transform.dsql.map.services.operations.DsqlOperation;
import org.talend.transform.dsql.map.services.operations.OperationEventType;
import org.talend.transform.dsql.map.services.paramexprs.DsqlParameterizedExpressions;
import org.talend.transform.dsql.map.services.paramexprs.DsqlParameterizedExpressionsImpl;
import org.talend.transform.dsql.map.services.preferences.DsqlMapServicesPreferences;
import org.talend.transform.dsql.map.services.updates.ContentUpdateContext;
import org.talend.transform.dsql.map.services.updates.DsqlMapContentUpdater;
import org.talend.transform.dsql.map.services.updates.DsqlMapContentUpdaterImpl;
import org.talend.transform.dsql.map.services.variables.DsqlVariables;
import org.talend.transform.dsql.script.editor.annotations.DsqlScriptEditorAnnotations;
import org.talend.transform.dsql.script.editor.content.DsqlScriptEditorContentAssistProposals;
import org.talend.transform.dsql.script.editor.context.DsqlScriptEditorContext;
import org.talend.transform.dsql.script.editor.dnd.DsqlScriptEditorDnDConfig;
import org.talend.transform.dsql.script.editor.paramexprs.DsqlScriptParamExprEditor;
import org.talend.transform.dsql.script.editor.preferences.DsqlScriptEditorPreferences;
import org.talend.transform.dsql.script.editor.preferences.DsqlScriptEditorPreferencesImpl;
import org.talend.transform.dsql.script.editor.preferences.DsqlScriptServicesPreferences;
import org.talend.transform.dsql.script.editor.viewer.DsqlScriptEditorKeyBindingsConfigurer;
import org.talend.transform.dsql.script.editor.viewer.DsqlScriptEditorPopupMenu;
import org.talend.transform.dsql.script.editor.viewer.DsqlScriptEditorSourceViewerConfiguration;
import org.talend.transform.dsql.viewer.DsqlScript;
import org.talend.transform.dsql.viewer.SyncDsqlScript;
import org.talend.transform.dsql.viewer.ruler.DsqlExprVerticalRulerConfigurer;
import org.talend.transform.dsql.viewer.styles.DsqlViewerStyleProvider;
import org.talend.transform.runtime.common.CommonExecutionStatus;

public class DsqlScriptEditor extends DsqlMapServicesImpl {

	/**
	 * Static, so the fragment scripts of every editor instance synchronize on this one object,
	 * handed over in createFragmentScript.
	 */
	private static final Object DSQL_SCRIPT_LOCK = new Object();

	/**
	 * Used when no preferences are set: the parameterized-expression editor (the first sash child)
	 * gets 2 of 5 parts and the viewer gets 3 of 5.
	 */
	private static final int[] DEFAULT_SASHFORM_WEIGHTS = new int[] { 2, 3 };

	private Composite mainCompo;

	private SashForm sashForm;

	private DsqlScriptParamExprEditor paramExprEditor;

	private DocViewer dsqlViewer;

	private DocContentModifyListener scriptEditListener;

	private DsqlScriptEditorAnnotations annotations;

	private DsqlContentAssistProposals contentAssistProposals;

	private Clipboard clipboard;

	private DsqlScriptEditorPreferences editorPrefs;

	/**
	 * Holds the value last passed to setParamExprEditorVisible and is returned by
	 * isParamExprEditorVisible.
	 */
	private boolean paramExprEditorVisible;

	/**
	 * Passes readOnly through with a fixed false second flag.
	 */
	public DsqlScriptEditor(boolean readOnly) {
		super(readOnly, false);
	}

	/**
	 * Call this on the SWT UI thread, because Display.getCurrent() is null anywhere else. The
	 * annotations must exist before createControl, since createDsqlViewer builds the ruler and
	 * decorations from them.
	 */
	public void setup(DSQLMap dsqlMap) {
		super.setup(null, dsqlMap, null);

		annotations = new DsqlScriptEditorAnnotations(this);
		contentAssistProposals = new DsqlScriptEditorContentAssistProposals(this, getDsqlContentUpdater(), 500);
		clipboard = new Clipboard(Display.getCurrent());

		// Installs default preferences, which setEditorPrefs can replace later.
		setEditorPrefs(new DsqlScriptEditorPreferencesImpl());
	}

	public void setEditorPrefs(DsqlScriptEditorPreferences editorPrefs) {
		this.editorPrefs = editorPrefs;
	}

	/**
	 * Every preference read or write checks this first. With null preferences the sash weights
	 * fall back to {2, 3}, the editor starts hidden, and changes are not stored.
	 */
	protected boolean hasEditorPrefs() {
		if (editorPrefs != null) {
			return true;
		}
		return false;
	}

	public DsqlScriptEditorPreferences getEditorPrefs() {
		return editorPrefs;
	}

	/**
	 * Needs createControl to have run, since it refreshes paramExprEditor. The services state is
	 * cleared before updateScript, so the viewer and the expression editor are redrawn after the
	 * reset.
	 */
	public void clear() {
		getDsqlParameterizedExpressions().clear();
		getDsqlContentUpdater().clear();
		getDsqlOperationHistory().clear();
		getDsqlVariables().clearAll();
		getDsqlMapElemPaths().clear(getDsqlMap().getInputMapElem());
		getDsqlMapElemPaths().clear(getDsqlMap().getOutputMapElem());
		getDsqlEnumSymbols().clear();

		updateScript(null, true, true);
		paramExprEditor.refresh();
	}

	/**
	 * Generates the script for the whole map on each call, indenting with two spaces. It does not
	 * return the fragment being edited. The NullProgressMonitor means no progress is reported.
	 */
	public String getFullScript() {
		DsqlScriptGenConfig config = new DsqlScriptGenConfig(true, "  ", false, true, true);
		DsqlScriptGenerator generator = new DsqlScriptGenerator(config);
		GeneratedScript generatedScript = generator.generate(getDsqlMap(), false, new NullProgressMonitor());
		return generatedScript.getScript();
	}

	public DsqlScriptEditorAnnotations getAnnotations() {
		return annotations;
	}

	public DsqlContentAssistProposals getContentAssistProposals() {
		return contentAssistProposals;
	}

	@Override
	protected DsqlParameterizedExpressions createDsqlParameterizedExpressions() {
		return new DsqlParameterizedExpressionsImpl(this);
	}

	/**
	 * Both error and warning updates redraw the annotations. New execution statuses are ignored.
	 */
	@Override
	protected DsqlFragments createDsqlFragments() {
		DsqlFragments dsqlFragments = new DsqlFragmentsImpl(this);
		dsqlFragments.addDsqlErrorListener(new DsqlErrorUpdater.DsqlErrorAdapter() {

			@Override
			public void onErrorUpdated(DSQLMapElem mapElem) {
				updateAnnotations();
			}

			@Override
			public void onWarningUpdated(DSQLMapElem mapElem) {
				updateAnnotations();
			}

			@Override
			public void onNewExecutionStatus(CommonExecutionStatus executionStatus) {
			}
		});
		return dsqlFragments;
	}

	/**
	 * Only error updates redraw the annotations here, not warnings.
	 */
	@Override
	protected DsqlMapContext createDsqlMapContext() {
		DsqlScriptEditorContext dsqlEditorContext = new DsqlScriptEditorContext(this);
		dsqlEditorContext.addDsqlErrorListener(new DsqlErrorUpdater.DsqlErrorAdapter() {

			@Override
			public void onErrorUpdated(DSQLMapElem mapElem) {
				updateAnnotations();
			}

		});
		return dsqlEditorContext;
	}

	/**
	 * As with the context, only error updates trigger updateAnnotations.
	 */
	@Override
	protected DsqlMapping createDsqlMapping() {
		DsqlMapping dsqlMapping = new DsqlMappingImpl(this);
		dsqlMapping.addDsqlErrorListener(new DsqlErrorUpdater.DsqlErrorAdapter() {

			@Override
			public void onErrorUpdated(DSQLMapElem mapElem) {
				updateAnnotations();
			}

		});
		return dsqlMapping;
	}

	@Override
	protected DsqlMapContentUpdater createContentUpdater() {
		return new DsqlMapContentUpdaterImpl(this, false);
	}

	/**
	 * Keeps the superclass variables service and adds an annotation refresh on error updates.
	 */
	@Override
	protected DsqlVariables createDsqlVariables() {
		DsqlVariables dsqlVariables = super.createDsqlVariables();
		dsqlVariables.addDsqlErrorListener(new DsqlErrorUpdater.DsqlErrorAdapter() {

			@Override
			public void onErrorUpdated(DSQLMapElem mapElem) {
				updateAnnotations();
			}

		});
		return dsqlVariables;
	}

	@Override
	protected DsqlMapServicesPreferences createPreferences() {
		return new DsqlScriptServicesPreferences(this);
	}

	/**
	 * Sets scriptEditListener as a side effect, so every text change in this script reaches the
	 * map operations.
	 */
	@Override
	protected DsqlScript createFragmentScript() {
		SyncDsqlScript script = new SyncDsqlScript();
		script.setLockObject(DSQL_SCRIPT_LOCK);
		script.setLexer(new FragmentLexerImpl(this, FragmentLexerImpl.Mode.FRAGMENT_PARSER));
		scriptEditListener = new DsqlScriptEditListener();
		script.addDocContentModifyListener(scriptEditListener);
		return script;
	}

	/**
	 * Forwards each text change to modifyFragment on the output element, but only when that
	 * element is a DSQLMapElemBase. Edits to other element types are dropped. Typing "x" at offset
	 * 10 arrives as start 10, replaceLength 0, newText "x".
	 */
	private class DsqlScriptEditListener extends DocContentModifyAdapter {

		@Override
		public void modified(DocContent dsqlScript, int start, int replaceLength, String newText) {
			DSQLMapElem editedMapElem = getEditedMapElem();
			if(editedMapElem instanceof DSQLMapElemBase) {
				getDsqlMapOperations().modifyFragment(editedMapElem, start, replaceLength, newText);
			}
		}

	}

	/**
	 * Hides the list toolbar, the name and description editors and the margin, leaving the
	 * expression editing area.
	 */
	protected DsqlParamExprEditorConfig getDsqlParamExprEditorConfig() {
		DsqlParamExprEditorConfig config = new DsqlParamExprEditorConfig();
		config.setWithParamExprListToolbar(false);
		config.setWithNameTextEditor(false);
		config.setWithDescriptionTextEditor(false);
		config.setWithMargin(false);
		return config;
	}

	/**
	 * The children are added in order: expression editor first, viewer second. The sash weights
	 * follow that order.
	 */
	public Control createControl(Composite parent) {
		mainCompo = new Composite(parent, SWT.NONE);
		mainCompo.setBackground(parent.getBackground());
		GridLayout layout = new GridLayout();
		mainCompo.setLayout(layout);

		sashForm = new SashForm(mainCompo, SWT.VERTICAL);
		sashForm.setBackground(mainCompo.getBackground());
		sashForm.setLayoutData(new GridData(GridData.FILL_BOTH | GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL));

		paramExprEditor = new DsqlScriptParamExprEditor(this);
		paramExprEditor.setConfig(getDsqlParamExprEditorConfig());
		paramExprEditor.init();
		paramExprEditor.createControl(sashForm);
		paramExprEditor.getControl().setLayoutData(
				new GridData(GridData.FILL_BOTH | GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL));

		dsqlViewer = createDsqlViewer(sashForm);
		dsqlViewer.getControl().setLayoutData(
				new GridData(GridData.FILL_BOTH | GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL));

		DsqlScriptEditorPopupMenu popupMenu = createPopupMenu();
		popupMenu.init(dsqlViewer);

		// The viewer shows the services' DSQL script, the same document that updateScript writes
		// into.
		dsqlViewer.setInput(getDsqlScript());

		new DsqlScriptEditorDnDConfig(this).configure(dsqlViewer);
		setupDsqlViewerKeyBindings(dsqlViewer);

		// This runs after both children exist. SashForm rejects a weights array whose length
		// differs from the child count, so stored weights must have two entries.
		sashForm.setWeights(getSashFormWeights());

		// Saves the current weights each time the expression editor's control is resized, which
		// includes dragging the sash.
		paramExprEditor.getControl().addListener(SWT.Resize, new Listener() {

			@Override
			public void handleEvent(Event event) {
				if (hasEditorPrefs()) {
					getEditorPrefs().setDsqlScriptEditorWeights(sashForm.getWeights());
				}
			}

		});

		// Restores visibility from the preferences. setParamExprEditorVisible also writes the
		// value back to them.
		paramExprEditorVisible = getParamExprEditorVisibleInitialState();
		setParamExprEditorVisible(paramExprEditorVisible);

		paramExprEditor.setDsqlMapServices(this);
		// Runs last because initContent ends in updateScript, which needs dsqlViewer.
		initContent();

		return mainCompo;
	}

	protected DsqlScriptEditorPopupMenu createPopupMenu() {
		return new DsqlScriptEditorPopupMenu(this);
	}

	protected int[] getSashFormWeights() {
		return hasEditorPrefs() ? getEditorPrefs().getDsqlScriptEditorWeights() : DEFAULT_SASHFORM_WEIGHTS;
	}

	protected boolean getParamExprEditorVisibleInitialState() {
		return hasEditorPrefs() ? getEditorPrefs().isParamExprEditorVisible() : false;
	}

	/**
	 * Requires createControl to have run. Hiding maximizes the viewer so it fills the sash, and a
	 * null maximized control shows both panes again.
	 */
	public void setParamExprEditorVisible(boolean visible) {
		paramExprEditorVisible = visible;
		if (visible) {
			sashForm.setMaximizedControl(null);
		} else {
			sashForm.setMaximizedControl(dsqlViewer.getControl());
		}

		if (hasEditorPrefs()) {
			getEditorPrefs().setParamExprEditorVisible(visible);
		}
	}

	public boolean isParamExprEditorVisible() {
		return paramExprEditorVisible;
	}

	protected void setupDsqlViewerKeyBindings(DocViewer dsqlViewer) {
		new DsqlScriptEditorKeyBindingsConfigurer(this, dsqlViewer).configure();
	}

	public DocViewer getDsqlViewer() {
		return dsqlViewer;
	}

	/**
	 * One style provider is shared by the source viewer configuration and the viewer. Decoration
	 * support is set up only after createControl, because it needs the inner viewer.
	 */
	protected DocViewer createDsqlViewer(Composite parent) {
		DocViewer docViewer = new DocViewer();
		DsqlViewerStyleProvider styleProvider = new DsqlViewerStyleProvider();
		DocSourceViewerConfiguration sourceViewerConfiguration = new DsqlScriptEditorSourceViewerConfiguration(this,
				styleProvider);
		docViewer.setConfiguration(sourceViewerConfiguration);
		VerticalRulerConfigurer verticalRulerConfigurer = new DsqlExprVerticalRulerConfigurer(annotations, true);
		docViewer.setVerticalRulerConfigurer(verticalRulerConfigurer);
		docViewer.setStyleProvider(styleProvider);
		docViewer.createControl(parent, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		annotations.setupSourceViewerDecorationSupport(docViewer.getViewer());
		return docViewer;
	}

	public Control getControl() {
		return mainCompo;
	}

	public void setFocus() {
		dsqlViewer.setFocus();
	}

	/**
	 * After the superclass init, the script is redrawn with a refresh and, if the viewer is
	 * editable, takes the keyboard focus.
	 */
	@Override
	public void initContent() {
		super.initContent();
		updateScript(null, true, true);
	}

	@Override
	protected ExprLangContext createExprLangContext() {
		return DSLContextProvider.getDselContext();
	}

	/**
	 * Model listeners are notified before the content update. A focus request wins over a plain
	 * refresh and selects the given range without taking the keyboard focus. If the context asks
	 * for neither, the text is not redrawn.
	 */
	@Override
	protected void onDsqlOperationExecuted(DsqlOperation operation, OperationEventType eventType) {
		ContentUpdateContext updateContext = new ContentUpdateContext(this, operation, eventType);
		notifyDsqlMapModelListeners(getDsqlMap());
		updateOnOperationExecuted(updateContext);
		if (updateContext.needFocus()) {
			DocSelection focusSelection = updateContext.getFocusSelection();
			updateScript(focusSelection, true, false);
		} else if (updateContext.needRefresh()) {
			updateScript(null, true, false);
		}
	}

	public void refresh() {
		refresh(false);
	}

	/**
	 * Passing true runs the content updater over the whole map before redrawing. Passing false
	 * only redraws the current fragment.
	 */
	public void refresh(boolean regenerateAll) {
		if(regenerateAll) {
			regenerateAll();
		} else {
			updateScript(null, true, false);
		}
	}

	protected void regenerateAll() {
		getDsqlContentUpdater().update(getDsqlMap());
		updateScript(null, true, false);
	}

	/**
	 * A null fragment shows empty text and clears all annotations. The viewer refreshes when
	 * refresh is true or a selection is given, so updateScript(sel, false, false) still refreshes
	 * and selects. Focus is taken only if asked for and the viewer is editable.
	 */
	public void updateScript(DocSelection docSelection, boolean refresh, boolean focus) {
		DSQLMapElem mapElem = getEditedMapElem();
		String dsqlFragment = mapElem.getDsqlFragment();
		if (dsqlFragment != null) {
			getDsqlScript().setScript(dsqlFragment);
			annotations.updateAnnotations(mapElem);
		} else {
			getDsqlScript().setScript("");
			annotations.clearAllAnnotations();
		}
		if (refresh || docSelection != null) {
			dsqlViewer.refreshAndSelect(docSelection);
		}
		if (focus && dsqlViewer.isEditable()) {
			dsqlViewer.setFocus();
		}
	}

	/**
	 * Redraws the annotations only while the edited element has a MODEL fragment, and clears them
	 * otherwise.
	 */
	protected void updateAnnotations() {
		if (getDsqlFragments().hasFragment(getEditedMapElem(), DsqlFragments.FragmentType.MODEL)) {
			annotations.updateAnnotations(getEditedMapElem());
		} else {
			annotations.clearAllAnnotations();
		}
	}

	/**
	 * The edited element is always the output map element, and the input element is never shown
	 * here.
	 */
	public DSQLMapElem getEditedMapElem() {
		return getDsqlMap().getOutputMapElem();
	}

	public Clipboard getClipboard() {
		return clipboard;
	}

	/** True once disposed (or before setup). */
	public boolean isDisposed() {
		return clipboard == null || clipboard.isDisposed();
	}

	/**
	 * Releases the editor's own resources before the superclass disposes the services.
	 */
	@Override
	public void dispose() {
		contentAssistProposals.dispose();
		annotations.dispose();
		clipboard.dispose();
		super.dispose();
	}

}
