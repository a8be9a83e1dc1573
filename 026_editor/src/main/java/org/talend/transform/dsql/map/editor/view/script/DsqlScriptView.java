/*
 * Shows the DSQL script generated from the DSQL map of the linked editor in a read-only viewer,
 * with a status line, a toolbar and clipboard copy. createPartControl builds the widgets and the
 * script document, then starts listening to parts; linking an editor hands that editor to the
 * lexer, registers a DsqlScriptUpdater as its notification listener and calls update(). update()
 * weighs the editor's DsqlScriptViewInfo (status, last generated script, need to regenerate)
 * against the synchronization preference, then either starts generation through the updater or
 * shows the stored script and status. The last script and its status live in the editor's
 * DsqlScriptViewInfo, so each editor keeps its own, while label changes are posted to the display
 * thread.
 */
package org.talend.transform.dsql.map.editor.view.script;

import com.valtano.gui.eclipse.ThreadUtils;
import com.valtano.gui.eclipse.ToolbarBuilder;
import com.valtano.gui.eclipse.ToolbarContentProvider;
import com.valtano.gui.eclipse.UpdatableAction;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.text.presentation.IPresentationDamager;
import org.eclipse.jface.text.presentation.IPresentationRepairer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPartReference;
import org.talend.transform.common.ui.view.AbstractEditorView;
import org.talend.transform.doc.viewer.BigDocViewer;
import org.talend.transform.doc.viewer.BigDocViewerPresentationDamager;
import org.talend.transform.doc.viewer.BigDocViewerPresentationRepairer;
import org.talend.transform.doc.viewer.DefaultDocSourceViewerConfiguration;
import org.talend.transform.dsql.map.dsqlgen.DsqlScriptGenConfig;
import org.talend.transform.dsql.map.dsqlgen.GeneratedScript;
import org.talend.transform.dsql.map.dsqlgen.IDsqlMapInfoProvider;
import org.talend.transform.dsql.map.editor.DsqlMapEditorActivator;
import org.talend.transform.dsql.map.editor.DsqlMapEditorApi;
import org.talend.transform.dsql.map.editor.Messages;
import org.talend.transform.dsql.map.editor.dsqlviewer.DsqlVerticalRulerConfigurer;
import org.talend.transform.dsql.map.editor.dsqlviewer.DsqlViewerStyleProvider;
import org.talend.transform.dsql.map.editor.view.AbstractDsqlMapEditorView;
import org.talend.transform.dsql.map.model.DSQLMap;
import org.talend.transform.dsql.map.services.doc.DsqlLexerImpl;
import org.talend.transform.dsql.map.services.doc.DsqlScript;
import org.talend.transform.dsql.map.services.doc.ExtendedDsqlLexerImpl;
import org.talend.transform.dsql.map.services.fragments.DsqlFragments;
import org.talend.transform.dsql.map.services.fragments.DsqlMapServicesInfoProvider;

/**
 * Holds one document and one viewer for its whole life; only the linked editor, the lexer's map
 * services and the updater's info provider change when editors are linked and unlinked.
 */
public class DsqlScriptView extends AbstractDsqlMapEditorView{

	public static final String ID = "org.talend.transform.dsql.map.editor.view.script.DsqlScriptView"; //$NON-NLS-1$

	public static final String SCRIPT_UPDATED = Messages.getMessage("DsqlScriptView.scriptUpdated");//$NON-NLS-1$

	public static final String SCRIPT_OUTDATED = Messages.getMessage("DsqlScriptView.scriptOutdated");//$NON-NLS-1$

	public static final String SCRIPT_GEN_FAILED = Messages.getMessage("DsqlScriptView.scriptGenFailed");//$NON-NLS-1$

	public static final String SCRIPT_OUTDATED_TOOLTIP_WARN = Messages.getMessage("DsqlScriptView.scriptOutdated.tooltip.warn");//$NON-NLS-1$

	public static final Image IMAGE_VALID = DsqlMapEditorActivator.getImage("org.talend.transform.dsql.map.editor.images.ok"); //$NON-NLS-1$

	public static final Image IMAGE_WARN = DsqlMapEditorActivator.getImage("org.talend.transform.dsql.map.editor.images.warn"); //$NON-NLS-1$

	public static final Image IMAGE_ERROR = DsqlMapEditorActivator.getImage("org.talend.transform.dsql.map.editor.images.error1"); //$NON-NLS-1$

	/**
	 * Three spaces, passed as the string argument of the DsqlScriptGenConfig built in
	 * initPreferences.
	 */
	private static final String TAB = "   "; //$NON-NLS-1$

	private DsqlScriptGenConfig scriptGenConfig;

	private ClearDsqlScriptAction clearAction;

	private RefreshDsqlScriptAction refreshAction;

	private Clipboard clipboard;

	private Composite composite;

	private BigDocViewer dsqlViewer;

	private DsqlLexerImpl lexer;

	private DsqlScript dsqlScript;

	private Label scriptStatusTextLabel;

	private Label scriptStatusImageLabel;

	private ToolBarManager toolbarMgr;

	private DsqlScriptViewPreferences preferences;

	private DsqlScriptUpdater scriptUpdater;

	/**
	 * Set only when the viewer configuration asks for its default repairer; setGeneratedScript and
	 * dispose reset it, so it must exist before either runs.
	 */
	private BigDocViewerPresentationRepairer presentationRepairer;

	public DsqlScriptView() {
	}

	@Override
	public String getId() {
		return ID;
	}

	public DsqlScriptGenConfig getScriptGenConfig() {
		return scriptGenConfig;
	}

	@Override
	public void createPartControl(Composite parent) {
		// Created on the current display and released in dispose.
		clipboard = new Clipboard(Display.getCurrent());
		composite = new Composite(parent, SWT.NONE);

		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		composite.setLayout(layout);

		Composite topCompo = new Composite(composite, SWT.NONE);
		// Two equal columns: the status labels on the left, the toolbar on the right.
		GridLayout topLayout = new GridLayout(2, true);
		GridData data = new GridData(SWT.FILL, SWT.FILL, false, false);
		data.heightHint = 30;
		topCompo.setLayoutData(data);
		topCompo.setLayout(topLayout);
		
		// Must precede initToolBar, which reads the synchronization preference to enable the clear
		// and refresh actions.
		initPreferences();

		initScriptStatusLabals(topCompo);

		// The script comes first: the copy action of the toolbar asks whether there is one.
		dsqlScript = createDsqlScript();

		initToolBar(topCompo);

		dsqlViewer = createDsqlViewer(composite);
		dsqlViewer.getControl().setLayoutData(new GridData(GridData.FILL_BOTH));
		dsqlViewer.setInput(dsqlScript);

		// configure key bindings
		new DsqlScriptViewerKeyBindingsConfigurer(dsqlViewer, this).configure();

		// start to listen to parts
		initPartListener();

		// Comes last: linkEditor hands the lexer to the editor and update() fills the script and
		// labels, all of which are built above.
		checkAutomaticLink();
	}

	protected void initPreferences() {
		preferences = new DsqlScriptViewPreferences(this);
		// The parameterized-expression flag is loaded from the saved preferences, so the option
		// survives a reopened view.
		scriptGenConfig = new DsqlScriptGenConfig(true, TAB, false);
		scriptGenConfig.setGenerateParameterizedExpressions(
				preferences.getGenParamExprPreferences());
	}
	

	protected DsqlScript createDsqlScript() {
		// Looked up each time it is asked, so the offsets always come from the currently linked
		// editor's last generated script; null when no editor is linked or no script was stored
		// yet.
		ScriptDocTokens.RefOffsetsProvider refOffsetsProvider = new ScriptDocTokens.RefOffsetsProvider() {
			@Override
			public int[] getRefOffsets() {
				if (isLinkedToDsqlMapEditor()) {
					DsqlScriptViewInfo dsqlScriptViewInfo =
							getDsqlMapEditorApi().getDsqlScriptViewInfo();
					if (dsqlScriptViewInfo.hasLastGeneratedScript()) {
						GeneratedScript lastGeneratedScript = dsqlScriptViewInfo.getLastGeneratedScript();
						return lastGeneratedScript.getRefOffsets();
					}
				}
				return null;
			}
		};
		DsqlScript script = new DsqlScript(new ScriptDocTokens(refOffsetsProvider));
		// Kept as a field so linkEditor and unlinkEditor can set and clear its map services.
		lexer = new ExtendedDsqlLexerImpl();
		script.setLexer(lexer);

		return script;
	}

	protected BigDocViewer createDsqlViewer(Composite parent) {
		BigDocViewer dsqlViewer = new BigDocViewer();
		DsqlViewerStyleProvider styleProvider = new DsqlViewerStyleProvider();
		// Swaps in the BigDocViewer damager and repairer, and keeps the repairer so a new script
		// can start from a reset presentation.
		dsqlViewer.setConfiguration(
				new DefaultDocSourceViewerConfiguration(styleProvider) {
					@Override
					protected IPresentationDamager getDefaultPresentationDamager() {
						return new BigDocViewerPresentationDamager();
					}
					@Override
					protected IPresentationRepairer getDefaultPresentationRepairer() {
						presentationRepairer =
								new BigDocViewerPresentationRepairer(getStyleProvider());
						return presentationRepairer;
					}
				});
		dsqlViewer.setVerticalRulerConfigurer(new DsqlVerticalRulerConfigurer(true));
		dsqlViewer.setStyleProvider(styleProvider);
		
		// Read-only: the text is only ever replaced as a whole by setGeneratedScript.
		dsqlViewer.setEditable(false);
		dsqlViewer.createControl(parent, SWT.BORDER |
				SWT.V_SCROLL | SWT.H_SCROLL);

		return dsqlViewer;
	}

	@Override
	protected AbstractEditorView.EditorViewPartListener getEditorViewPartListener() {
		return new AbstractEditorView.EditorViewPartListener() {
			@Override
			public void partVisible(IWorkbenchPartReference partRef) {
				if (partRef.getPart(false) instanceof DsqlScriptView) {
					// update() returns early while the view is hidden, so becoming visible is
					// where a pending regeneration or status is caught up.
					update();
				}
			}

			@Override
			public void partClosed(IWorkbenchPartReference partRef) {
				// Only this view's own closing clears it and detaches the updater;
				// super.partClosed still runs for every part.
				if (partRef.getPart(false) instanceof DsqlScriptView &&
						getDsqlMapEditorApi() != null) {
					// clears the view
					clear();
					// removes the script updater as notification listener
					getDsqlMapEditorApi().removeNotificationListener
					(scriptUpdater.getDsqlMapEditorNotificationListener());
				}
				super.partClosed(partRef);
			}
		};
	}

	@Override
	protected void linkEditor(IEditorPart editor) {
		super.linkEditor(editor);
		DsqlMapEditorApi dsqlMapEditor = getDsqlMapEditorApi();
		if (dsqlMapEditor != null) {

			lexer.setDsqlMapServices(dsqlMapEditor);

			// Created once and reused across links; each link only swaps its info provider and
			// listener registration.
			if (scriptUpdater == null) {
				scriptUpdater = new DsqlScriptUpdater(this);
			}

			scriptUpdater.setDsqlMapInfoProvider(getDsqlMapInfoProvider());

			dsqlMapEditor.addNotificationListener(
					scriptUpdater.getDsqlMapEditorNotificationListener());

			// Brings the view up to date with the newly linked editor at once.
			update();

		}
	}

	@Override
	protected void unlinkEditor(boolean onDispose) {
		DsqlMapEditorApi dsqlMapEditor = getDsqlMapEditorApi();
		// Undoes linkEditor in reverse; scriptUpdater exists here because linkEditor created it
		// whenever an editor was present.
		if (dsqlMapEditor != null) {
			lexer.setDsqlMapServices(null);
			clear();
			scriptUpdater.setDsqlMapInfoProvider(null);
			dsqlMapEditor.removeNotificationListener(
					scriptUpdater.getDsqlMapEditorNotificationListener());
		}
		super.unlinkEditor(onDispose);
	}


	private void initScriptStatusLabals(Composite parent) {
		Composite labelCompo = new Composite(parent, SWT.NONE);
		labelCompo.setLayout(new GridLayout(2, false));
		labelCompo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

		scriptStatusImageLabel = new Label(labelCompo, SWT.NONE);
		scriptStatusImageLabel.setLayoutData(
				new GridData(SWT.BEGINNING, SWT.FILL, false, false));

		scriptStatusTextLabel = new Label(labelCompo, SWT.NONE);
		// Bold copy of the label's first font; a font created here must be released, hence the
		// dispose listener on the label.
		FontData fontData = scriptStatusTextLabel.getFont().getFontData()[0];
		final Font scriptStateFont = new Font(Display.getDefault(),
				new FontData(fontData.getName(), fontData.getHeight(), SWT.BOLD));
		scriptStatusTextLabel.setFont(scriptStateFont);
		scriptStatusTextLabel.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				scriptStateFont.dispose();
			}
		});
		scriptStatusTextLabel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
	}

	private void initToolBar(Composite parent) {
		clearAction = new ClearDsqlScriptAction(this);
		refreshAction = new RefreshDsqlScriptAction(this);
		// Clear and refresh are only useful when the script does not follow the map automatically.
		enableClearAndRefreshActions(!isDsqlMapSynchronized());

		Composite toolbarCompo = new Composite(parent, SWT.NONE);
		toolbarCompo.setLayout(new GridLayout());
		toolbarCompo.setLayoutData(new GridData(GridData.END, SWT.FILL, true, false));

		// The builder calls back into fillToolbar to populate the manager it creates.
		ToolbarBuilder toolbarBuilder = new ToolbarBuilder(new ToolbarContentProvider() {
			@Override
			public void fillToolBar(ToolBarManager toolbarManager) {
				DsqlScriptView.this.fillToolbar(toolbarManager);
			}
		}, SWT.DEFAULT);

		toolbarMgr =
				toolbarBuilder.createToolBarManager(toolbarCompo);
	}

	private void fillToolbar(ToolBarManager toolbarManager) {

		toolbarManager.add(new GenerateParamExprAction(this));

		toolbarManager.add(new Separator());

		toolbarManager.add(new SynchronizeDsqlScriptAction(this));
		toolbarManager.add(new Separator());

	    toolbarManager.add(refreshAction);
	    toolbarManager.add(clearAction);

	    toolbarManager.add(new CopyScriptToClipboardAction(this));
	}

	private void enableClearAndRefreshActions(boolean enable) {
		clearAction.setEnabled(enable);
		refreshAction.setEnabled(enable);
	}

	protected void copyScriptToClipboard() {
		// A null or blank script leaves the clipboard as it is.
		if (hasDsqlScript()) {
			TextTransfer textTransfer = TextTransfer.getInstance();
			clipboard.setContents(
					new Object[] { dsqlScript.get() }, 
					new Transfer[] { textTransfer });
		}
	}

	public void refreshToolbar() {
		// toolbarMgr is null until initToolBar has run.
		if (toolbarMgr != null) {
			UpdatableAction.updateActions(toolbarMgr);
		}
	}

	@Override
	public void refresh() {
		update();
	}

	public void refresh(boolean force) {
		// A forced refresh skips update()'s decision and the visibility check, and asks for errors
		// to be shown.
		if(force) {
			DSQLMap dsqlMap = getCurrentDsqlMap();
			if (dsqlMap != null) {
				update(dsqlMap, true);
			}
		}else {
			update();
		}
	}

	protected void showError(DsqlScriptJobException genException) {
		IStatus theStatus = null;
		// With a cause, the dialog gets a MultiStatus whose child carries the cause's message,
		// shown as details; otherwise a single status holds the exception.
		if (genException.getCause() != null) {
			MultiStatus multiStatus = new MultiStatus("org.talend.transform.dsql.map.editor", IStatus.ERROR, //$NON-NLS-1$
					genException.getMessage(), genException);
			Status status = new Status(IStatus.ERROR, "org.talend.transform.dsql.map.editor", //$NON-NLS-1$
					genException.getCause().getMessage());
			multiStatus.add(status);
			theStatus = multiStatus;
		} else {
			theStatus = new Status(IStatus.ERROR, "org.talend.transform.dsql.map.editor", genException.getMessage(), //$NON-NLS-1$
					genException);
		}
		ErrorDialog.openError(getSite().getShell(),
				Messages.getMessage("DsqlScriptView.errorDialog.title"), //$NON-NLS-1$
				Messages.getMessage("DsqlScriptView.errorDialog.label"), //$NON-NLS-1$
				theStatus);
	}

	/**
	 * Updates the DSQL script view by checking current DsqlMap 'dirty' state
	 * along with the DSQL script state ({@link DsqlScriptViewInfo}).
	 * <p>
	 * If the actual <em>/current</em> DsqlMap has not been changed,
	 * then checks if the last generated script ({@link GeneratedScript})
	 * needs to be regenerated or not,
	 * in order to set it in the DSQL script view or not.
	 * <p>
	 * If the actual <em>/current</em> DsqlMap has been changed and the
	 * <em>synchronize DSQL script view</em> option is <code>true</code>,
	 * then the DSQL script (<i>generation</i>) view job is launched.
	 * Otherwise, if the <em>synchronize DSQL script view</em> option is
	 * <code>false</code>, the last generated script is shown and marked
	 * as out of date.
	 * <p>
	 * Warning: this method do not need to be called directly, unless you know
	 * what you want to do.
	 */
	protected void update() {
		// Hidden views do no work; partVisible calls back here when the view is shown.
		if (!isVisible()) {
			return;
		}
		DSQLMap dsqlMap = getCurrentDsqlMap();
		if (dsqlMap != null) {
			// Generation runs on the very first pass (no status and no stored script) whatever the
			// option says, or when synchronized and the map changed or nothing is stored. Example:
			// synchronization off and map changed falls to the else branch and yields
			// OUT_OF_DATE_WARN over the old script.
			if (isFirstScriptGeneration() ||
					(isDsqlMapSynchronized() &&
							(needToBeRegenerated() ||
							!hasLastGeneratedScript()))) {
				//update the script if the DsqlScriptView is visible.
				update(dsqlMap, false);
			} else {
				// An empty viewer, for instance after clear(), is refilled from the script stored
				// in the editor.
				if (!hasDsqlScript()) {
					setLastGeneratedScriptToScriptView();
				}
				if (!isDsqlMapSynchronized() && needToBeRegenerated()) {
					updateScriptStatus(
							DsqlScriptViewInfo.DsqlScriptStatus.OUT_OF_DATE_WARN,
							SCRIPT_OUTDATED_TOOLTIP_WARN);
				} else {
					// Shows the stored status and tooltip as they are, without storing them again.
					DsqlScriptViewInfo scriptViewInfo =
							getDsqlMapEditorApi().getDsqlScriptViewInfo();
					updateScriptStatusLabels(
							scriptViewInfo.getStatus(),
							scriptViewInfo.getTooltip());
				}
			}
		}
	}

	protected void update(DSQLMap dsqlMap, boolean showError) {
		DsqlMapEditorApi editor = getDsqlMapEditorApi();
		DsqlFragments dsqlFragments = editor.getDsqlFragments();

		// No fragments means nothing to generate: EMPTY and status NONE are stored, and the viewer
		// and clipboard are emptied only if text was showing.
		if (!dsqlFragments.hasFragmentsInFragmentModels()) {
			//now view is visible but there is no component in DsqlMap
			setLastGeneratedScript(GeneratedScript.EMPTY);
			updateScriptStatus(DsqlScriptViewInfo.DsqlScriptStatus.NONE, "");
			if (hasDsqlScript()) {
				//but there was a previous script, so we empty it.
				setGeneratedScript(GeneratedScript.EMPTY);
				clearClipboard();
			}
			return;
		}
		
		// Generation itself is left to the updater, which receives the showError flag.
		scriptUpdater.update(showError);
	}

	protected void setGeneratedScript(final GeneratedScript generatedScript) {
		ThreadUtils.runSyncOrAsync(new Runnable() {
			@Override
			public void run() {
				// Presentation state from the previous text is dropped before the new text
				// arrives.
				presentationRepairer.reset();
				// When unlinked the text stays as is, yet the toolbar and action states are still
				// refreshed.
				if (isLinkedToDsqlMapEditor()) {
					dsqlScript.setScript(generatedScript.getScript());
				}
				// The copy action follows the script; clear and refresh stay with the synchronization option.
				refreshToolbar();
				enableClearAndRefreshActions(!isDsqlMapSynchronized());
			}
		});
	}

	protected void updateScriptStatus(DsqlScriptViewInfo.DsqlScriptStatus scriptStatus,
			String tooltip) {
		// Stores first, so a status that the hidden-view check keeps off the labels is still
		// restored by a later update().
		setLastGeneratedScriptStatus(scriptStatus, tooltip);
		updateScriptStatusLabels(scriptStatus, tooltip);
	}

	protected void setLastGeneratedScriptStatus(DsqlScriptViewInfo.DsqlScriptStatus status,
			String tooltip) {
		DsqlScriptViewInfo scriptViewInfo =
				getDsqlMapEditorApi().getDsqlScriptViewInfo();
		scriptViewInfo.setStatus(status);
		scriptViewInfo.setTooltip(tooltip);
	}

	private void updateScriptStatusLabels(
			final DsqlScriptViewInfo.DsqlScriptStatus scriptStatus,
			final String tooltip) {

		// Hidden views keep their labels; the status is already stored for later.
		if (!isVisible()) {
			return;
		}

		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				// The labels may have been disposed between scheduling and running.
				if (scriptStatusImageLabel.isDisposed() ||
						scriptStatusTextLabel.isDisposed()) {
					return;
				}
				String message = null;
				Image image = null;
				// Both out-of-date cases share the message and differ only by image; NONE and any
				// other status blank both labels.
				switch (scriptStatus) {
					case UP_TO_DATE:
						message = SCRIPT_UPDATED;
						image = IMAGE_VALID;
						break;
					case OUT_OF_DATE_WARN:
						message = SCRIPT_OUTDATED;
						image = IMAGE_WARN;
						break;
					case OUT_OF_DATE_ERROR:
						message = SCRIPT_OUTDATED;
						image = IMAGE_ERROR;
						break;
					case SCRIPT_GEN_FAILED_ERROR:
						message = SCRIPT_GEN_FAILED;
						image = IMAGE_ERROR;
						break;
					default:
						message = ""; //$NON-NLS-1$
						image = null;
						break;
				}
				scriptStatusImageLabel.setImage(image);
				scriptStatusTextLabel.setText(message);
				scriptStatusTextLabel.setToolTipText(tooltip);
				// Re-layout because the message and image change the labels' sizes.
				scriptStatusTextLabel.getParent().layout();
			}
		});
	}

	public boolean isVisible() {
		return getSite().getPage().isPartVisible(this);
	}

	public DsqlScriptViewPreferences getPreferences() {
		return preferences;
	}

	public boolean isDsqlMapSynchronized() {
		return preferences.getScriptSynchroPreference();
	}

	/**
	 * Turning synchronization on refreshes at once; turning it off leaves the shown script and
	 * only enables clear and refresh.
	 */
	public void setDsqlMapSynchronized(boolean dsqlMapSynchronized) {
		getPreferences().setScriptSynchroPreference(dsqlMapSynchronized);
		if (isDsqlMapSynchronized()) {
			refresh();
		}
		enableClearAndRefreshActions(!isDsqlMapSynchronized());
	}

	public boolean isGenerateParameterizedExpressions() {
		return scriptGenConfig.isGenerateParameterizedExpressions();
	}

	public void setGenerateParameterizedExpressions(boolean generate) {
		getPreferences().setGenParamExprPreference(generate);
		scriptGenConfig.setGenerateParameterizedExpressions(generate);
		// Counts the option change as a model change in the editor's DsqlScriptViewInfo, ahead of
		// any refresh.
		getDsqlMapEditorApi().getDsqlScriptViewInfo()
				.incrementModelChangedCounter();

		if (isDsqlMapSynchronized()) {
			refresh();
		}
	}

	protected DsqlScriptViewInfo.DsqlScriptStatus getDsqlScriptStatusError() {
		// With a stored script the old text stays shown, so the error is OUT_OF_DATE_ERROR; with
		// none, generation simply failed.
		return hasLastGeneratedScript() ? DsqlScriptViewInfo.DsqlScriptStatus.OUT_OF_DATE_ERROR :
				DsqlScriptViewInfo.DsqlScriptStatus.SCRIPT_GEN_FAILED_ERROR;
	}

	public boolean hasDsqlScript() {
		// Whitespace-only text counts as no script, for both copying and clearing.
		if (dsqlScript.get() == null ||
				dsqlScript.get().trim().isEmpty()) {
			return false;
		}
		return true;
	}

	private boolean needToBeRegenerated() {
		DsqlMapEditorApi editor = getDsqlMapEditorApi();
		return editor.getDsqlScriptViewInfo().needToBeRegenerated();
	}

	protected void setLastGeneratedScript(GeneratedScript generatedScript) {
		DsqlMapEditorApi editor = getDsqlMapEditorApi();
		editor.getDsqlScriptViewInfo().setLastGeneratedScript(generatedScript);
	}

	private boolean hasLastGeneratedScript() {
		DsqlScriptViewInfo currentScriptViewInfo = getDsqlMapEditorApi().getDsqlScriptViewInfo();
		// A missing view info is treated as having no stored script.
		return currentScriptViewInfo != null ? currentScriptViewInfo.hasLastGeneratedScript() : false;
	}

	private boolean isFirstScriptGeneration() {
		 // True only while the editor has neither a status nor a stored script, i.e. before any
		 // generation result.
		 if (!getDsqlMapEditorApi().getDsqlScriptViewInfo().hasStatus() &&
				 !hasLastGeneratedScript()) {
			 return true;
		 }
		return false;
	}

	protected void setLastGeneratedScriptToScriptView() {
		if (hasLastGeneratedScript()) {
			setGeneratedScript(getDsqlMapEditorApi().getDsqlScriptViewInfo().getLastGeneratedScript());
		}
	}

	protected IDsqlMapInfoProvider getDsqlMapInfoProvider() {
		return new DsqlMapServicesInfoProvider(getDsqlMapEditorApi());
	}

	private void clearStateLabels() {
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				if (scriptStatusImageLabel.isDisposed() ||
						scriptStatusTextLabel.isDisposed()) {
					return;
				}
				scriptStatusImageLabel.setImage(null);
				scriptStatusTextLabel.setText(""); //$NON-NLS-1$
				scriptStatusTextLabel.getParent().layout();
			}
		});
	}

	private void clearClipboard() {
		// Checked before scheduling and again inside, since disposal can happen in between.
		if (clipboard.isDisposed()) {
			return;
		}
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				if (clipboard.isDisposed()) {
					return;
				}
				clipboard.clearContents();
			}
		});
	}

	public void clear() {
		// Stops the updater's work before the viewer, labels and clipboard are emptied.
		scriptUpdater.clear();
		setGeneratedScript(GeneratedScript.EMPTY);
		clearStateLabels();
		clearClipboard();
	}

	@Override
	public void setFocus() {
		dsqlViewer.setFocus();
	}

	@Override
	public void dispose() {
		// Resets the repairer, then detaches the updater from the editor before disposing it, so
		// no notification reaches a disposed updater.
		presentationRepairer.reset();
        DsqlMapEditorApi editor = getDsqlMapEditorApi();
        if (editor != null) {
            editor.removeNotificationListener(scriptUpdater.getDsqlMapEditorNotificationListener());
        }
		if (scriptUpdater != null) {
			scriptUpdater.dispose();
		}
		clipboard.dispose();
		toolbarMgr.dispose();
		dsqlViewer.dispose();
		super.dispose();
	}

}
