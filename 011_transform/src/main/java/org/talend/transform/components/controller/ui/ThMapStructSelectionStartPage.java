/*
 * Builds the first page of a structure wizard for one map connection. It offers radio options to
 * pick an existing structure, auto-generate one or import one, plus a wrapper checkbox when the
 * map is not a cMap. createControl builds only the options its flags allow and pairs each with a
 * wizard node whose sub-wizard supplies the following pages; choosing an option sets the page's
 * selected node, and getNextPage opens that node's wizard. The sub-wizards and the import wizard
 * call back through the IPageNavigator methods, so after their last page control returns to the
 * parent wizard's page after this one. Choices go into the shared
 * MapCreationComponentConfiguration, keyed by connection type and name.
 */
package org.talend.transform.components.controller.ui;

import com.valtano.base.BaseNode;
import com.valtano.gui.wizard.IPageValidator;
import com.valtano.gui.wizard.IWizardImageHolder;
import com.valtano.gui.wizard.PrevPageTrackingWizard;
import com.valtano.transform.editor.Editor;
import com.valtano.transform.importing.IPageNavigator;
import com.valtano.transform.importing.ImportWizard;
import com.valtano.transform.struct.StructNode;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.IPageChangedListener;
import org.eclipse.jface.dialogs.PageChangedEvent;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardNode;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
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
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.talend.core.model.process.IConnection;
import org.talend.transform.component.thmap.MapCreationComponentConfiguration;
import org.talend.transform.component.thmap.Messages;
import org.talend.transform.components.ConnectionType;
import org.talend.transform.components.utils.ComponentUtils;
import org.talend.transform.views.wizard.MapperWizardImageHolder;

/**
 * Works as a WizardSelectionPage, so the parent wizard moves into the selected node's wizard. As
 * IPageNavigator it is the return point for those sub-wizards, and as IPageChangedListener it
 * picks a default option when it is shown with no node selected.
 */
public class ThMapStructSelectionStartPage extends WizardSelectionPage implements
                IPageNavigator, IPageChangedListener {

    protected StructureSelectionType _type;

    protected Editor editor;

    IWizardImageHolder wizardImageHolder;

    /**
     * Set only by the full constructor; when true, the generate option and the whole wrapper group
     * are left out and the wrapper option is forced off.
     */
    private boolean isCMap;

    /**
     * Shared configuration. This page reads connections and structures from it and writes the
     * chosen structure and the wrap flag to it, per connection type.
     */
    MapCreationComponentConfiguration config;

    /**
     * Connection name; together with type it keys the structure stored in config and fills the
     * page's labels.
     */
    String correspondingConnection;

    ConnectionType type;

    // ================START generation wizard nodes variables

    private boolean allowWrapperStructureOption;

    /**
     * Each allow flag decides whether createControl builds the matching radio button and its
     * nodes; for structure selection it only decides whether the always-built existing button is
     * selected and enabled.
     */
    private boolean allowAutoGeneration;

    private boolean allowStructSelection;

    private boolean allowStructImport;

    /**
     * Wrapped nodes exist only when the wrapper option is allowed, and the unwrapped generate node
     * and the import node only when their option is built. Any of them may stay null, so
     * setSelectedNode can receive null.
     */
    private IWizardNode generateNode;

    private IWizardNode generateUnwrappedNode;

    private IWizardNode structureSelectionNode;

    private IWizardNode structureSelectionUnwrappedNode;

    private IWizardNode importNode;

    // ================END generation wizard nodes variables

    /**
     * The option buttons of this page, keyed by the selection type they stand for
     */
    private Map<StructureSelectionType, Button> selectionOptionBtns = new HashMap<StructureSelectionType, Button>();

    /**
     * Initial selection handed to the import wizard's init and to the existing-structure selection
     * page.
     */
    IStructuredSelection defaultSelection;

    public ThMapStructSelectionStartPage(final Editor pEditor, String pConnectionName, ConnectionType pConnectionType,
                    MapCreationComponentConfiguration pConfig) {

        super("THMapStructWizard");
        this.editor = pEditor;
        this.config = pConfig;
        this.correspondingConnection = pConnectionName;
        this.type = pConnectionType;

        allowWrapperStructureOption = false;
        // isCMap is still false here, since only the other constructor sets it after this call, so
        // this title always uses the thMap text; the full constructor binds the title again.
        String title = NLS.bind(
                        isCMap ? Messages.THMapStructSelectWizardPage_cMapTitle_A
                                        : Messages.THMapStructSelectWizardPage_thMapTitle_A, type
                                        .toTitleString());

        setTitle(title);
        setMessage(NLS.bind(Messages.ThMapStructSelectionStartPage_description, correspondingConnection, type), IMessageProvider.INFORMATION);
    }

    public ThMapStructSelectionStartPage(final Editor editor, final String pConnectionName,
                    final ConnectionType pConnectionType, MapCreationComponentConfiguration pConfig,
                    boolean pIsCMap, boolean pShowWrapperStructureOption, boolean pAllowAutoGeneration,
                    boolean pAllowStructSelection, boolean pAllowStructImport) {
        this(editor, pConnectionName, pConnectionType, pConfig);
        this.isCMap = pIsCMap;
        setTitle(NLS.bind(isCMap ? Messages.THMapStructSelectWizardPage_cMapTitle_A
                        : Messages.THMapStructSelectWizardPage_thMapTitle_A, type.toTitleString()));
        // A cMap never offers the wrapper option, whatever the caller asked for.
        this.allowWrapperStructureOption = this.isCMap ? false : pShowWrapperStructureOption;
        this.allowAutoGeneration = pAllowAutoGeneration;
        this.allowStructSelection = pAllowStructSelection;
        this.allowStructImport = pAllowStructImport;
        // The page itself holds no input to validate, so it is marked complete from the start.
        setPageComplete(true);
    }


    @Override
    public void createControl(Composite parent) {
        // Both groups span all pageNumCols columns, the same count handed to the image holder.
        final int pageNumCols = 6;
        int defaultGrpHorizontalIndent = 0;
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(new GridLayout(pageNumCols, false));
        composite.setLayoutData(new GridData(GridData.FILL_BOTH));
        if (wizardImageHolder != null) {
            wizardImageHolder.addCurrentPanel(composite, pageNumCols);
        }

        GridData gridData;

        Group selectionGroup = new Group(composite, SWT.NONE);
        selectionGroup.setLayout(new GridLayout());
        selectionGroup.setText(NLS.bind(Messages.ThMapStructSelectionStartPage_creationOption_lbl,
                        correspondingConnection));
        gridData = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
        gridData.horizontalIndent = defaultGrpHorizontalIndent;
        gridData.horizontalSpan = pageNumCols;
        selectionGroup.setLayoutData(gridData);

        // One listener is shared by every radio button; it passes the button to
        // handleSelection(Button), which maps it back to its option.
        SelectionListener selectionListener = new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                Object source = e.getSource();
                if (source instanceof Button)
                    handleSelection((Button) source);
            }
        };

        final int defaultIndention = 2;
        // ========== Existing structure selection
        gridData = new GridData(SWT.BEGINNING, SWT.BEGINNING, true, false);
        gridData.verticalIndent = defaultIndention;
        Button buttonUseExisting = new Button(selectionGroup, SWT.RADIO);
        buttonUseExisting.setLayoutData(gridData);
        buttonUseExisting.setText(Messages.THMapStructSelectWizardPage_btnUseExistingText);
        buttonUseExisting.addSelectionListener(selectionListener);
        // The existing option is always built, but it is selected and enabled only when structure
        // selection is allowed; its unwrapped node is created regardless, so it is never null
        // after createControl.
        buttonUseExisting.setSelection(allowStructSelection);
        buttonUseExisting.setEnabled(allowStructSelection);
        selectionOptionBtns.put(StructureSelectionType.EXISTING, buttonUseExisting);
        if(allowStructSelection) {
            buttonUseExisting.setToolTipText(Messages.ThMapStructSelectionStartPage_disableSelExisting_tooltip);
        }
        structureSelectionUnwrappedNode = new THMapStructSelectionWizardNode(getStructSelectionNodeWizard(false));

        // ======== Auto generate
        if (!isCMap && allowAutoGeneration) {
            // Generate appears only for non-cMap maps that allow auto generation.
            gridData = new GridData(SWT.BEGINNING, SWT.BEGINNING, true, false);
            gridData.verticalIndent = defaultIndention;
            Button buttonGenerate = new Button(selectionGroup, SWT.RADIO);
            buttonGenerate.setLayoutData(gridData);
            buttonGenerate.setText(Messages.THMapStructSelectWizardPage_genBtnText);
            buttonGenerate.addSelectionListener(selectionListener);
            selectionOptionBtns.put(StructureSelectionType.GENERATE, buttonGenerate);
            generateUnwrappedNode = new THMapStructSelectionWizardNode(getGenerateWizard(false));
        }

        // ======= Import schema
        if (allowStructImport) {
            // The import node wraps the single, lazily created import wizard, so picking import
            // again reuses its state.
            Button buttonImport = new Button(selectionGroup, SWT.RADIO);
            gridData = new GridData(SWT.BEGINNING, SWT.BEGINNING, true, false);
            gridData.verticalIndent = defaultIndention;
            buttonImport.setLayoutData(gridData);
            buttonImport.setText(Messages.ThMapStructSelectionStartPage_import_btn);
            buttonImport.addSelectionListener(selectionListener);
            selectionOptionBtns.put(StructureSelectionType.IMPORT, buttonImport);
            importNode = new THMapStructSelectionWizardNode(getImportWizard());
        }

        // ======== Wrapper structure option
        if (!isCMap) {
            // The wrapper group is built for every non-cMap map, but it is only enabled when the
            // wrapper option is allowed.
            Group wrapperGrp = new Group(composite, SWT.NONE);
            wrapperGrp.setLayout(new GridLayout());
            gridData = new GridData(SWT.FILL, SWT.BEGINNING, true, true);
            gridData.horizontalSpan = pageNumCols;
            gridData.verticalIndent = 5;
            gridData.horizontalIndent = defaultGrpHorizontalIndent;
            wrapperGrp.setLayoutData(gridData);


            final Button createStructWrapper = new Button(wrapperGrp, SWT.CHECK);
            createStructWrapper.setSelection(false);
            createStructWrapper.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false, 1, 1));
            createStructWrapper.setText(NLS.bind(
                            Messages.ThMapStructSelectionStartPage_wrapperStruct_optioin, type));
            // Toggling the checkbox stores the wrap flag in config and swaps the selected node for
            // the wrapped or unwrapped variant of the current option.
            createStructWrapper.addSelectionListener(new SelectionAdapter() {

                @Override
                public void widgetSelected(SelectionEvent e) {
                    boolean useWrapper = createStructWrapper.getSelection();
                    ThMapStructSelectionStartPage.this.config.setWrapSingleStructure(type, useWrapper);
                    setCurrentWizardNode(useWrapper);
                }
            });
            // Starts checked when config already holds more than one structure for this connection
            // type: two structures give true, one gives false.
            createStructWrapper.setSelection(config.getConnectionStructures(type).size() > 1);
            // Disabled, like its description, when the wrapper option is not allowed, so the user
            // cannot reach setCurrentWizardNode asking for wrapped nodes that were never built.
            createStructWrapper.setEnabled(allowWrapperStructureOption);

            Label descriptionLbl = new Label(wrapperGrp, SWT.WRAP);
            descriptionLbl.setText(NLS.bind(Messages.ThMapStructSelectionStartPage_wrapperStruct_desc, type));
            descriptionLbl.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, true, false));
            descriptionLbl.setEnabled(allowWrapperStructureOption);

            // ======= Wrapper structure option nodes
            if (allowWrapperStructureOption) {
                // Wrapped nodes are built only here. Each gets its own sub-wizard instance, whose
                // pages end with the multi-structure summary page.
                if (allowAutoGeneration) {
                    generateNode = new THMapStructSelectionWizardNode(getGenerateWizard(true));
                }
                if (allowStructSelection) {
                    structureSelectionNode = new THMapStructSelectionWizardNode(getStructSelectionNodeWizard(true));
                }
            }
        }

        setControl(composite);
    }

    /**
     * Returns a fresh sub-wizard for the generate option. It has no page of its own, only the
     * summary page when the wrapper option is allowed; with no pages, getNextPage finds no
     * starting page and goes straight to the parent wizard's next page.
     */
    protected IWizard getGenerateWizard(final boolean isWrapped) {
        return new ThMapStructSelectionNodeWizard(getWizard(), this) {

            @Override
            public void addPages() {
                if (allowWrapperStructureOption) {
                    createSingleConnectionSummaryPage(this, isWrapped, true);
                }
            }
        };
    }
    /**
     * Picks the node for whichever radio button is selected, using the wrapped or unwrapped
     * variant as useWrapper says; import has one node either way. With no button selected it falls
     * back to generateNode, which may be null. Example: existing selected and useWrapper true
     * gives structureSelectionNode.
     */
    protected void setCurrentWizardNode(boolean useWrapper) {
        IWizardNode currentWizardNode = generateNode;
        for (Map.Entry<StructureSelectionType, Button> optionBtn : selectionOptionBtns.entrySet()) {
            StructureSelectionType key = optionBtn.getKey();
            Button button = optionBtn.getValue();
            if (button.getSelection()) {
                switch (key) {
                    case EXISTING:
                        currentWizardNode = useWrapper ? structureSelectionNode : structureSelectionUnwrappedNode;
                        break;
                    case GENERATE:
                        currentWizardNode = useWrapper ? generateNode : generateUnwrappedNode;
                        break;
                    case IMPORT:
                        currentWizardNode = importNode;
                        break;
                    default:
                        break;
                }
            }
        }
        setSelectedNode(currentWizardNode);
    }
    /**
     * Adds the closing summary page to the given sub-wizard: the multi-structure page for wrapped
     * flows, otherwise the single-structure page, told whether the structure was generated.
     */
    protected void createSingleConnectionSummaryPage(ThMapStructSelectionNodeWizard wizard, boolean isWrapped,
                                                   boolean isGenerated) {
        WizardPage outputGeneratedPage = isWrapped ? new ThMapMultiStructCreationEndPage(type, config, wizardImageHolder)
                        : new ThMapSingleStructCreationEndPage(type, config, wizardImageHolder, isGenerated);
        outputGeneratedPage.setPageComplete(true);
        wizard.addPage(outputGeneratedPage);
    }
    /**
     * Sub-wizard for the existing option: a structure selection page whose validator accepts only
     * a StructNode with a main root, followed by the summary page when the wrapper option is
     * allowed.
     */
    protected IWizard getStructSelectionNodeWizard(final boolean isWrapped){
        return new ThMapStructSelectionNodeWizard(getWizard(), this) {
            @Override
            public void addPages() {
                final ThMapStructSelectionPage inputStructSelectPage = new ThMapStructSelectionPage(
                                editor, correspondingConnection, type, config, _selection);
                inputStructSelectPage.setWizardImageHolder(wizardImageHolder);
                inputStructSelectPage.setValidator(getEmptyStructureValidator());
                inputStructSelectPage.setSelection(defaultSelection);
                addPage(inputStructSelectPage);
                if (allowWrapperStructureOption) {
                    createSingleConnectionSummaryPage(this, isWrapped, false);
                }
            }

        };
    }

    // Created lazily by getImportWizard()
    private ImportWizard importWizard;

    /**
     * Builds the import wizard once and returns the same instance afterwards. It borrows the
     * parent wizard's default image and title, so this page must already belong to a wizard.
     * Registering this page as navigator lets the import wizard hand control back through
     * getNextPage(IWizard).
     */
    public ImportWizard getImportWizard() {
        if (importWizard == null) {
            importWizard = new ImportWizard(true);

            ImageDescriptor imageDescriptor = ImageDescriptor
                            .createFromImage(getWizard().getDefaultPageImage());

            importWizard.setDefaultPageImageDescriptor(imageDescriptor);
            importWizard.setWizardImageHolder(wizardImageHolder);
            importWizard.addImportSelectPage();
            importWizard.setPageNavigator(this);
            importWizard.setWindowTitle(getWizard().getWindowTitle());
            // Initialised with the default selection and image holder as they are now, so both
            // setters must be called before createControl for the import wizard to see them.
            importWizard.init(Editor.getEditor().getWorkbench(), defaultSelection);
        }

        return importWizard;
    }

    /**
     * Returns the starting page of the selected node's wizard, adding its pages first if needed.
     */
    @Override
    public IWizardPage getNextPage() {
        // With no node selected there is no next page.
        IWizardNode selectedNode = getSelectedNode();
        if (selectedNode == null)
            return null;

        // A node without a wizard is dropped, and the parent wizard's own page order is used
        // instead.
        IWizard nextWizard = selectedNode.getWizard();
        if (nextWizard == null) {
            setSelectedNode(null);
            return getWizard().getNextPage(this);
        }

        // Pages are added only once, judged by the node wizard's page count. A wizard that adds
        // none, such as the unwrapped generate wizard, runs addPages again on each call and then
        // falls back to the parent.
        boolean isCreated = selectedNode.isContentCreated();
        if (!isCreated)
            nextWizard.addPages();

        IWizardPage startingPage = nextWizard.getStartingPage();
        if (startingPage != null)
            return startingPage;

        return getWizard().getNextPage(this);
    }

    protected void handleSelection(Button source) {
        // Radio buttons also fire an event for the button that loses its selection; only the newly
        // selected one is handled.
        if (!source.getSelection())
            return;
        // Search selected option
        for (Map.Entry<StructureSelectionType, Button> entrySet : selectionOptionBtns
                        .entrySet()) {
            if (entrySet.getValue().equals(source)) {
                handleSelection(entrySet.getKey());
                break;
            }
        }
    }

    /**
     * Sets the selected node for the option. Wrapped variants are used only when the wrapper
     * option is allowed and config has wrapping on for this type; for example, an allowed wrapper
     * with the flag off still gives structureSelectionUnwrappedNode for existing.
     */
    public void handleSelection(final StructureSelectionType option) {
        boolean useWrapperNode = this.allowWrapperStructureOption ? config.isWrapSingleStructure(type) : false;

        switch (option) {
            case IMPORT:
                setSelectedNode(importNode);
                break;
            case EXISTING:
                setSelectedNode(
                                useWrapperNode ? structureSelectionNode : structureSelectionUnwrappedNode);
                break;
            case GENERATE:

                // clear any structure previously set for this connection
                config.setConnectionStruct(type, correspondingConnection, null);
                setSelectedNode(
                                useWrapperNode ? generateNode : generateUnwrappedNode);
                break;
            default:
                break;
        }
    }

    /**
     * Sub-wizard pages read this field when their pages are added, but the import wizard copies it
     * when built in createControl.
     */
    public void setWizardImageHolder(MapperWizardImageHolder wizardImageHolder) {
        this.wizardImageHolder = wizardImageHolder;
    }

    public void setDefaultSelection(IStructuredSelection pSelection) {
        this.defaultSelection = pSelection;
    }

    // ===========interface IPageNavigator BOF============

    public IWizardPage getNextPage(IWizard previousWizard) {

        // Records any structure chosen in the import wizard, then moves on to the parent wizard's
        // page that follows this one.
        handleNodeWizardSelection(previousWizard);

        return getWizard().getNextPage(this);
    }

    /**
     * Acts only when the returning wizard is the import wizard. A selected node that is not a
     * StructNode, including null, leaves config unchanged.
     */
    private void handleNodeWizardSelection(IWizard previousWizard) {
        BaseNode selectedNode = null;
        if (previousWizard == importWizard) {
            selectedNode = importWizard.getSelectedNode();
            // Registers the new selected (and possibly imported) standard model
            if (selectedNode instanceof StructNode) {
                config.setConnectionStruct(type, correspondingConnection,
                                (StructNode) selectedNode);
            }
        }
    }

    /**
     * Cancelling defers to the parent wizard's own cancel.
     */
    public boolean performCancel() {
        return getWizard().performCancel();
    }


    /**
     *
     * @return IPageValidator that validates on existance on root node
     */
    static IPageValidator getEmptyStructureValidator() {
        // Passes only a StructNode whose main node root is set; any other node, or null, fails and
        // shows the structure element error.
        return new IPageValidator() {

            @Override
            public boolean validate(BaseNode selectedNode) {
                if (selectedNode instanceof StructNode) {
                    StructNode structNode = ((StructNode) selectedNode);
                    if (structNode.getMainNodeRoot() != null) {
                        return true;
                    }
                }
                return false;
            }
            @Override
            public String getErrorMessage() {
                return Messages.THMapWizard_structElement_err;
            }
        };

    }

    @Override
    public void pageChanged(final PageChangedEvent evt) {
        // Runs only when this page becomes current and no node is selected yet, so a choice the
        // user made earlier is not overwritten.
        final Object selectedPage = evt.getSelectedPage();
        if (selectedPage == this) {

            if (getSelectedNode() == null) {
                IConnection connection = correspondingConnection == null ? null : config.getConnection(
                                type, correspondingConnection);

                // Schema-based connections on a thMap default to generation; all others default to
                // picking an existing structure. A null connection name gives a null connection
                // here.
                StructureSelectionType defaultOption = (!isCMap && ComponentUtils
                                .isSchemaBasedConnection(connection)) ? StructureSelectionType.GENERATE
                                : StructureSelectionType.EXISTING;
                Button defaultSelected = this.selectionOptionBtns.get(defaultOption);
                // Generate may not have been built, e.g. for a schema-based connection when auto
                // generation is off; then the always-built existing button is used.
                if (defaultSelected == null) {
                    defaultOption = StructureSelectionType.EXISTING;
                    defaultSelected = this.selectionOptionBtns.get(defaultOption);
                }
                // Selects the default button and clears the others. Setting the selection from
                // code fires no SWT selection event, hence the explicit handleSelection call.
                for (Button btn : this.selectionOptionBtns.values()) {
                    btn.setSelection(btn == defaultSelected);
                }

                handleSelection(defaultOption);
                
                setPageComplete(true);
                // Refreshes the wizard buttons now that a node is selected.
                getWizard().getContainer().updateButtons();
            }
        }
    }

    // ===============INNER CLASSES

    //base node wizard iface
    private class THMapStructSelectionWizardNode implements IWizardNode {

        /**
         * Sub-wizard this node hands out; disposing the node disposes it.
         */
        private IWizard nodeWizard;


        public THMapStructSelectionWizardNode(IWizard pWizard) {
            this.nodeWizard = pWizard;

        }

        @Override
        public void dispose() {
            if (nodeWizard != null) {
                nodeWizard.dispose();
            }
        }

        @Override
        public Point getExtent() {
            // (-1, -1) reports the wizard's extent as unknown.
            return new Point(-1, -1);
        }

        @Override
        public IWizard getWizard() {

            return nodeWizard;
        }

        @Override
        public boolean isContentCreated() {
            // If the wizard has pages, consider that they are already created
            if (nodeWizard.getPageCount() > 0) {
                return true;
            }

            return false;
        }



    }

    /**
     * Base for the option sub-wizards. Each subclass supplies addPages, while moving past the last
     * page, enabling Finish and cancelling all defer to the start page and the parent wizard.
     */
    private abstract class ThMapStructSelectionNodeWizard extends PrevPageTrackingWizard {

        private IWizard parentWizard;

        /**
         * The start page acting as navigator; its getNextPage(IWizard) returns the parent wizard's
         * page after the start page.
         */
        private IPageNavigator startingPage;

        public ThMapStructSelectionNodeWizard(final IWizard pParentWizard,
                        final IPageNavigator pStartingPage) {
            super();
            this.parentWizard = pParentWizard;
            this.startingPage = pStartingPage;
            setWindowTitle(pParentWizard.getWindowTitle());
        }

        @Override
        public abstract void addPages();

        /**
         * Asks the navigator with this wizard as the previous one. For a wizard other than the
         * import wizard this only looks up the parent's next page and writes nothing to config.
         */
        @Override
        public boolean canFinish() {
            // Finish is only possible when the starting page has no next page
            // (getNextPage returns null)
            if (startingPage.getNextPage(this) == null)
                return true;

            return false;
        }

        @Override
        public IWizardPage getNextPage(IWizardPage page) {
            // Next page inside the sub-wizard; after its last page, continue
            // with the starting page's navigator
            IWizardPage next = super.getNextPage(page);
            if (next == null) {
                return startingPage.getNextPage(this);
            }
            return next;
        }

        /**
         * Finishing takes no action of its own and always succeeds.
         */
        public boolean performFinish() {
            return true;
        }

        @Override
        public boolean performCancel() {
            return parentWizard.performCancel();
        }
    }
}
