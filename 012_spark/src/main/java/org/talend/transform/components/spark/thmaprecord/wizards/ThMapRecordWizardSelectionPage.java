/*
 * Lets the user decide, for one connection direction, whether its map record structure is
 * generated or picked from existing structures, and whether it is wrapped. Each of the four
 * combinations can be backed by a SelectionWizardNode holding a nested StructOptionWizard, whose
 * pages are added lazily the first time getNextPage enters it. The radio buttons and the wrapper
 * checkbox write into the shared MapCreationSparkComponentConfiguration and choose the selected
 * node. When a nested wizard runs out of pages, control returns to the outer wizard's page after
 * this one. createControl must run before pageChanged or handleSelection, because both read the
 * buttons it builds.
 */
package org.talend.transform.components.spark.thmaprecord.wizards;

import com.valtano.base.BaseNode;
import com.valtano.gui.wizard.IPageValidator;
import com.valtano.gui.wizard.IWizardImageHolder;
import com.valtano.gui.wizard.PrevPageTrackingWizard;
import com.valtano.transform.importing.IPageNavigator;
import com.valtano.transform.struct.StructNode;

import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.IPageChangedListener;
import org.eclipse.jface.dialogs.PageChangedEvent;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardNode;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardSelectionPage;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.talend.core.model.process.IConnection;
import org.talend.transform.components.ConnectionType;
import org.talend.transform.components.spark.Messages;
import org.talend.transform.components.spark.common.model.MapCreationSparkComponentConfiguration;
import org.talend.transform.components.utils.ComponentUtils;

public class ThMapRecordWizardSelectionPage extends WizardSelectionPage implements IPageNavigator,
		IPageChangedListener {

	private IWizardImageHolder wizardImageHolder;
	/**
	 * Shared with every nested page built below, which receive this same instance; the selection
	 * handlers write the structure and the wrap flag into it.
	 */
	MapCreationSparkComponentConfiguration config;
	IConnection correspondingConnection;
	ConnectionType connectionType;
	private boolean allowAutoGeneration;
	private boolean allowSelectExisting;
	private boolean showWrapperOption;
	/**
	 * The unwrapped nodes are always built in createControl; the wrapped ones only when their
	 * option is allowed, otherwise they stay null.
	 */
	private IWizardNode generateNode, wrapGenerateNode;
	private IWizardNode existingStructNode, wrapExistingStructNode;

	private Button btnGenerate;
	private Button btnSelectExisting;
	private Button createWrapperStruct;
	IStructuredSelection defaultSelection;
	private boolean allowWrapperForExisting;
	private Group wrapperGroup;

	/**
	 * pCorrespondingConnection must be non-null, because its name is read for the page message and
	 * later for the group label.
	 */
	protected ThMapRecordWizardSelectionPage(ConnectionType pType,
			MapCreationSparkComponentConfiguration pConfig,
			IConnection pCorrespondingConnection, boolean pShowAutoGeneration, boolean pShowSelectExisting, boolean pShowWrapperStructForPayloadOpt,
			IStructuredSelection defaultSelection) {
		super("thMapRecordWizardSelectionPage");
		
		setTitle(NLS.bind(Messages.ThMapRecordWizardSelectionPage_title
				, pType.toTitleString()));
		
		setMessage(NLS.bind(Messages.ThMapRecordWizardSelectionPage_description
				,pCorrespondingConnection.getName(), pType.toString().toLowerCase())
				, IMessageProvider.INFORMATION);
		// This value is overwritten in createControl, which leaves the page incomplete until
		// pageChanged applies a default choice.
		setPageComplete(true);
		connectionType = pType;
		config = pConfig;
		correspondingConnection = pCorrespondingConnection;
		allowAutoGeneration = pShowAutoGeneration;
		allowSelectExisting = pShowSelectExisting;
		showWrapperOption = pShowWrapperStructForPayloadOpt;
		this.defaultSelection = defaultSelection;
		// Wrapping an existing structure is offered for every connection type except IN;
		// handleSelection uses this to disable the wrapper group on the EXISTING path.
		allowWrapperForExisting = !ConnectionType.IN.equals(connectionType);
	}

	public IConnection getCorrespondingConnection() {
		return correspondingConnection;
	}

	public void setWizardImageHolder(IWizardImageHolder wizardImageHolder) {
		this.wizardImageHolder = wizardImageHolder;
	}

	@Override
	public void createControl(Composite parent) {
		// Both groups span all six columns, so this count must match the span handed to the image
		// holder panel.
		int pageNumCols = 6;
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(pageNumCols, false));
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		if (wizardImageHolder != null)
			wizardImageHolder.addCurrentPanel(composite, pageNumCols);

		// Radio buttons fire an event on the button being deselected as well as the one being
		// selected. Acting only on the selected one makes handleSelection run once per change,
		// using the StructSelection stored in the button's data.
		SelectionListener btnSelectListener = new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				Object source = e.getSource();
					
					if (source instanceof Button) {
						Button button = (Button) source;
						boolean selected = button.getSelection();
						if (selected) {
							
							StructSelection type = (StructSelection) button.getData();
							handleSelection(type);
						}
					}
			}

		};

		Group selectionGroup = new Group(composite, SWT.NONE);
		selectionGroup
				.setText(NLS
						.bind(Messages.ThMapRecordWizardSelectionPage_createOption_lbl
								,correspondingConnection.getName()));
		GridData gridData = new GridData(GridData.FILL, GridData.BEGINNING, true, false);
		gridData.horizontalSpan = pageNumCols;
		selectionGroup.setLayout(new GridLayout());
		selectionGroup.setLayoutData(gridData);

		btnSelectExisting = new Button(selectionGroup, SWT.RADIO);
		btnSelectExisting.setText(Messages.ThMapRecordWizardSelectionPage_selectExistingOption);
		btnSelectExisting.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, true, false));
		btnSelectExisting.setData(StructSelection.EXISTING);
		btnSelectExisting.addSelectionListener(btnSelectListener);
		btnSelectExisting.setEnabled(allowSelectExisting);
		if (!allowSelectExisting)
			selectionGroup
					.setToolTipText(Messages.ThMapRecordWizardSelectionPage_disableSelExisting_tooltip);

		// Building a node does not add the nested wizard's pages; getNextPage adds them when the
		// node is first entered. getWizard() must already return the outer wizard here, because
		// its window title is read.
		existingStructNode = new SelectionWizardNode(getExistingStructWizard(false));

		btnGenerate = new Button(selectionGroup, SWT.RADIO);
		btnGenerate.setText(Messages.ThMapRecordWizardSelectionPage_btnGenerate_txt);

		btnGenerate.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, true, false));
		btnGenerate.setData(StructSelection.GENERATE);
		btnGenerate.addSelectionListener(btnSelectListener);
		btnGenerate.setEnabled(allowAutoGeneration);

		generateNode = new SelectionWizardNode(getGenerateWizard(false));


		wrapperGroup = new Group(composite, SWT.NONE);
		wrapperGroup.setLayout(new GridLayout());
		GridData wrapperGrpGd = new GridData(GridData.FILL, GridData.BEGINNING, true, true);
		wrapperGrpGd.horizontalSpan = pageNumCols;
		wrapperGrpGd.verticalIndent = 5;
		wrapperGroup.setLayoutData(wrapperGrpGd);
		createWrapperStruct = new Button(wrapperGroup, SWT.CHECK);
		createWrapperStruct.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, true, false));
		createWrapperStruct.setText(
				NLS.bind(Messages.ThMapRecordWizardSelectionPage_multiTypeConnections_lbl, connectionType));
		// Toggling the checkbox records the wrap flag in config and swaps the selected node to the
		// wrapped or unwrapped variant of whichever radio is active.
		createWrapperStruct.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				boolean useWrapper = createWrapperStruct.getSelection();
				config.setWrapSingleStructure(connectionType, useWrapper);
				setSelectedNode(getCurrentWizardNode(useWrapper));
			}

		});
		// The checkbox starts checked when config already holds more than one structure for this
		// connection type.
		createWrapperStruct.setSelection(config.getConnectionStructures(connectionType).size() > 1);
		createWrapperStruct.setEnabled(showWrapperOption);

		Label descriptionLbl = new Label(wrapperGroup, SWT.WRAP);
		descriptionLbl.setText(
				NLS.bind(Messages.ThMapRecordWizardSelectionPage_wrapPayloadStruct_lbl
						, connectionType));
		GridData gd = new GridData(GridData.FILL, GridData.BEGINNING, true, false);
		descriptionLbl.setLayoutData(gd);
		descriptionLbl.setEnabled(showWrapperOption);

		if (allowAutoGeneration)
			wrapGenerateNode = new SelectionWizardNode(getGenerateWizard(true));
		if (allowSelectExisting)
			wrapExistingStructNode = new SelectionWizardNode(getExistingStructWizard(true));

		setControl(composite);
		// The page stays incomplete until pageChanged picks a default and marks it complete.
		setPageComplete(false);

	}

	/**
	 * Reads only the existing radio; any other state falls to the generate pair. The result is
	 * null for a wrapped variant whose option was not allowed.
	 */
	protected IWizardNode getCurrentWizardNode(boolean useWrapper) {
		boolean isSelectExisting = btnSelectExisting.getSelection();
		if (isSelectExisting)
			return useWrapper ? wrapExistingStructNode : existingStructNode;
		
		return useWrapper ? wrapGenerateNode : generateNode;
	}

	/**
	 * The node is first set to the unwrapped variant; when the wrapper option is shown, a second
	 * setSelectedNode overrides it according to the wrap flag.
	 */
	protected void handleSelection(StructSelection selection) {
		switch (selection) {
		case GENERATE:
			
			config.setConnectionStruct(connectionType, correspondingConnection, null);
			setSelectedNode(generateNode);
			if (showWrapperOption) {
				enableWrapperGroup(true);
				// The flag is re-read from config rather than from the checkbox, so the checkbox
				// is brought back in line with the stored value.
				boolean useWrapper = config.isWrapSingleStructure(connectionType);
				createWrapperStruct.setSelection(useWrapper);
				config.setWrapSingleStructure(connectionType, useWrapper);
				setSelectedNode(useWrapper ? wrapGenerateNode : generateNode	);
			}
			break;

		case EXISTING:
			
			setSelectedNode(existingStructNode);
			if (showWrapperOption) {
				enableWrapperGroup(allowWrapperForExisting);
				// For an IN connection, wrapping is forced off and written back to config,
				// whatever the checkbox shows.
				boolean useWrapper = allowWrapperForExisting ? createWrapperStruct.getSelection() : false;
				config.setWrapSingleStructure(connectionType, useWrapper);
				setSelectedNode(useWrapper ? wrapExistingStructNode : existingStructNode);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * A null tooltip clears the explanation when the group is enabled; every child control follows
	 * the same state.
	 */
	private void enableWrapperGroup(boolean enable) {
		wrapperGroup.setToolTipText(enable ? null
				: NLS.bind(
						Messages.ThMapRecordWizardSelectionPage_wrapOptionDisabled_tooltip
						, connectionType));
		for (Control ctrl : wrapperGroup.getChildren())
			ctrl.setEnabled(enable);
	}

	/**
	 * Runs when the user presses Next on this page. It enters the selected nested wizard, adding
	 * its pages only if isContentCreated reports none yet. If the node has no wizard, or the
	 * nested wizard has no starting page, the outer wizard's next page is returned. For example,
	 * generate without the wrapper option adds no pages, so Next goes straight past this step.
	 */
	@Override
	public IWizardPage getNextPage() {
		IWizardNode selectedNode = getSelectedNode();
		if (selectedNode == null)
			return null;
		
		IWizard wizard = selectedNode.getWizard();
		if (wizard == null) {
			// Clearing the selection means a later pageChanged on this page will apply a default
			// choice again.
			setSelectedNode(null);
			return getWizard().getNextPage(this);
		}
		boolean isCreated = selectedNode.isContentCreated();
		if (!isCreated)
			wizard.addPages();

		IWizardPage startingPage = wizard.getStartingPage();
		if (startingPage != null) {
			return startingPage;
		}
		return getWizard().getNextPage(this);
	}

	/**
	 * Nested wizards call this when their own pages run out, returning to the outer sequence after
	 * this page.
	 */
	public IWizardPage getNextPage(IWizard previousWizard) {
		return getWizard().getNextPage(this);
	}
	
	/**
	 * Accepts only a StructNode whose main node root is non-null; any other node, including null,
	 * fails with the page error message.
	 */
	static IPageValidator getEmptyStructureValidator(){
		return new IPageValidator() {
			
			@Override
			public boolean validate(BaseNode selectedNode) {
				if (selectedNode instanceof StructNode){
					StructNode structNode = (StructNode) selectedNode;
					if (structNode.getMainNodeRoot() != null)
					return true;
				}
				return false;
			}
			
			@Override
			public String getErrorMessage() {
				return Messages.ThMapRecordWizardSelectionPage_err;
			}
		};
	}

	/**
	 * isContentCreated reports true once the nested wizard holds at least one page. getNextPage
	 * relies on this to avoid adding pages twice.
	 */
	private class SelectionWizardNode implements IWizardNode {

		private IWizard nodeWizard;

		public SelectionWizardNode(IWizard pWizard) {
			nodeWizard = pWizard;
		}

		@Override
		public void dispose() {
			if (nodeWizard != null)
				nodeWizard.dispose();
		}

		@Override
		public Point getExtent() {
			return new Point(-1, -1);
		}

		@Override
		public IWizard getWizard() {
			return nodeWizard;
		}

		@Override
		public boolean isContentCreated() {
			if (nodeWizard.getPageCount() > 0)
				return true;

			return false;
		}

	}

	/**
	 * The generate path has no selection page, only the summary page, and only when the wrapper
	 * option is shown. Without it, addPages adds nothing, and every call finds no content.
	 */
	protected IWizard getGenerateWizard(final boolean useWrapper) {
		final String title = getWizard().getWindowTitle();
		return new StructOptionWizard(title) {

			@Override
			public void addPages() {
				if (!showWrapperOption) {
					return;
				}
				ThMapRecordWizardSelectionPage.this.addSummaryPage(this
						, useWrapper, StructSelection.GENERATE);
			}

		};
	}


	/**
	 * The existing path always starts with a structure selection page guarded by the empty
	 * structure validator, followed by the summary page when the wrapper option is shown.
	 */
	protected IWizard getExistingStructWizard(final boolean isWrapper) {
		final String title = getWizard().getWindowTitle();
		return new StructOptionWizard(title) {

			@Override
			public void addPages() {
				ThMapRecordStructSelectionPage existingStructPage = new ThMapRecordStructSelectionPage(
						connectionType,
						correspondingConnection,
						config,
						defaultSelection,
						wizardImageHolder);
				existingStructPage.setValidator(getEmptyStructureValidator());
				addPage(existingStructPage);
				if (showWrapperOption)
					ThMapRecordWizardSelectionPage.this.addSummaryPage(this, isWrapper, StructSelection.EXISTING);
			}

		};
	}

	/**
	 * A wrapped choice ends on the creation end page. An unwrapped one ends on the selection end
	 * page, which is marked complete up front so it never blocks finishing.
	 */
	void addSummaryPage(StructOptionWizard wizard, boolean isWrapper
			, StructSelection structSelectionType) {
		if (isWrapper)
			wizard.addPage(new ThMapRecordStructCreationEndPage(connectionType
					, config
					, wizardImageHolder));
		else{
			ThMapRecordStructSelectionEndPage selectedStruct = 
					new ThMapRecordStructSelectionEndPage(config, connectionType
					, correspondingConnection, wizardImageHolder, structSelectionType);
			selectedStruct.setPageComplete(true);
			wizard.addPage(selectedStruct);
		}
	}

	public boolean performCancel() {
		return getWizard().performCancel();
	}

	@Override
	public void pageChanged(PageChangedEvent evt) {
		Object selectedPage = evt.getSelectedPage();

		if (selectedPage == this && getSelectedNode() == null) {
			// Schema based connections default to generation, others to an existing structure
			StructSelection defaultOption = 
					ComponentUtils.isSchemaBasedConnection(correspondingConnection) ? StructSelection.GENERATE :
						StructSelection.EXISTING;
			selectDefault(defaultOption);
			setPageComplete(true);
			getWizard().getContainer().updateButtons();
		}
	}

	/**
	 * Setting a radio's selection in code raises no selection event in SWT, so handleSelection is
	 * called directly. The GENERATE default also disables the existing option, so the user cannot
	 * switch to it afterwards.
	 */
	private void selectDefault(StructSelection defaultOption) {

		switch (defaultOption) {
		case GENERATE:
			btnGenerate.setSelection(true);
			btnSelectExisting.setEnabled(false);

			break;

		case EXISTING:
			btnSelectExisting.setSelection(true);
			break;
		default:
			break;
		}
		handleSelection(defaultOption);

	}

	
	/**
	 * Each subclass supplies only addPages; navigation falls back to the outer wizard when the
	 * nested pages run out. Cancel is forwarded to the outer wizard, and finish simply returns
	 * true.
	 */
	private abstract class StructOptionWizard extends PrevPageTrackingWizard {

		public StructOptionWizard(String title) {
			setWindowTitle(title);
		}

		@Override
		public abstract void addPages();

		@Override
		public boolean canFinish() {
			// Finishing is allowed only when the outer wizard has no page after this selection
			// page and the page now showing is complete.
			if (ThMapRecordWizardSelectionPage.this.getNextPage(this) == null
					&& getContainer().getCurrentPage().isPageComplete())
				return true;

			return false;
		}
		
		@Override
		public IWizardPage getNextPage(IWizardPage page) {
			IWizardPage next = super.getNextPage(page);
			if (next == null)
				return ThMapRecordWizardSelectionPage.this.getNextPage(this);
			
			return next;
		}

		@Override
		public boolean performFinish() {
			return true;
		}

		@Override
		public boolean performCancel() {
			return ThMapRecordWizardSelectionPage.this.performCancel();
		}
	}

}
