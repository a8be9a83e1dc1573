/*
 * Wizard page offering radio options for how to provide the structure for one side of a map:
 * generate, use existing, or import, with generate left out in cMap mode. Each option records a
 * selection type and selects a wizard node. Generate and use existing select a node that returns
 * the enclosing wizard, while import selects a holder for a separate wizard. getNextPage follows
 * the selected node, either asking the enclosing wizard for its generated or structure selection
 * page, or starting the other wizard. createControl must run before the select methods, since it
 * builds the buttons and nodes they use.
 */
package org.talend.transform.components.controller.ui;

import com.valtano.gui.GuiUtils;
import com.valtano.gui.eclipse.IForbiddenPreviousPage;
import com.valtano.gui.wizard.IWizardImageHolder;
import com.valtano.transform.editor.Editor;
import com.valtano.transform.editor.GuiMessages;
import com.valtano.transform.editor.WizardHolder;

import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardNode;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardSelectionPage;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.talend.transform.component.thmap.Messages;
import org.talend.transform.views.wizard.MapperWizardImageHolder;

public class THMapStructSelectWizardPage extends WizardSelectionPage implements IForbiddenPreviousPage {
    /**
     * Null in cMap mode, because createControl does not build it then.
     */
    public Button _buttonGenerate;

    public Button _buttonUseExisting;

    /**
     * Last chosen option; within this class it is read only through isGenerate.
     */
    protected StructureSelectionType _type;

    protected Editor _editor;

    /**
     * Enclosing wizard, cast in createControl, so the wizard must implement ITHMapStructWizard.
     */
    protected ITHMapStructWizard _wizard;

    private Button buttonImport;

    private WizardHolder holderImport;

    /**
     * Node returning the enclosing wizard, shared by the generate and use-existing options.
     */
    private IWizardNode holderCommon;

    /**
     * Inserted into the page title as given and, lower-cased, into the page message.
     */
    private String side;

    private IWizardImageHolder wizardImageHolder;

    private boolean isCMap;

    public THMapStructSelectWizardPage(Editor editor, String side) {
        super("THMapStructWizard");
        _editor = editor;
        this.side = side;

        // The page is complete from the start and nothing here changes that; getNextPage alone
        // decides where Next leads.
        setPageComplete(true);
    }

    public THMapStructSelectWizardPage(Editor editor, String side, boolean isCMap) {
        this(editor, side);
        this.isCMap = isCMap;
    }

    @Override
    public void createControl(Composite parent) {
        _wizard = (ITHMapStructWizard) getWizard();

        Composite composite = new Composite(parent, SWT.NONE);
        // Six columns: the image panel and the option group both span all six.
        composite.setLayout(new GridLayout(6, false));
        composite.setLayoutData(new GridData(GridData.FILL_BOTH));
        
        if (wizardImageHolder != null) {
            wizardImageHolder.addCurrentPanel(composite, 6);
        }
        
        GridData gridData;

        gridData = new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false);

        gridData.horizontalSpan = 6;

        Composite group1 = new Composite(composite, SWT.NONE);
        group1.setLayout(new GridLayout());
        group1.setLayoutData(gridData);

        final Listener toggleListener = GuiUtils.getToggleButtonListener(group1);

        /* Shared by all option buttons */
        Listener listener = new Listener() {
            @Override
            public void handleEvent(Event event) {
                toggleListener.handleEvent(event);

                // Checks run in the order use existing, generate, import; the isCMap test keeps
                // the absent generate button from being read.
                if (_buttonUseExisting.getSelection()) {
                    selectUseExisting();
                } else if (!isCMap && _buttonGenerate.getSelection()) {
                    selectGenerate();
                } else if (buttonImport.getSelection()) {
                    selectImport();
                }
            }
        };

        if (!isCMap) {
            gridData = new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false);

            this._buttonGenerate = new Button(group1, SWT.RADIO);
            _buttonGenerate.setLayoutData(gridData);
            _buttonGenerate.setText(Messages.THMapStructSelectWizardPage_genBtnText);
            _buttonGenerate.addListener(SWT.Selection, listener);
        }

        gridData = new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false);

        this._buttonUseExisting = new Button(group1, SWT.RADIO);
        _buttonUseExisting.setLayoutData(gridData);
        _buttonUseExisting.setText(Messages.THMapStructSelectWizardPage_btnUseExistingText);
        _buttonUseExisting.addListener(SWT.Selection, listener);

        this.buttonImport = new Button(group1, SWT.RADIO);
        gridData = new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false);

        buttonImport.setLayoutData(gridData);
        buttonImport.setText(GuiMessages.StructSelectWizardPage_ImportStruct);
        buttonImport.addListener(SWT.Selection, listener);

        this.holderImport = new WizardHolder(_editor, 1, this._wizard, null, wizardImageHolder);
        holderImport.setUseEnclosingWizardImage(true);

        // Its isContentCreated result is never used, because getNextPage handles this node before
        // reaching that check; the extent is a fixed (-1, -1).
        this.holderCommon = new IWizardNode() {

            @Override
            public boolean isContentCreated() {
                return false;
            }

            @Override
            public org.eclipse.jface.wizard.IWizard getWizard() {
                return _wizard;
            }

            @Override
            public Point getExtent() {
                // Take a wild guess - no idea how to compute this
                return new Point(-1, -1);
            }

            @Override
            public void dispose() {
            }
        };


        // The default choice must come after holderCommon is assigned, or the selected node would
        // be null.
        if (!isCMap) {
            selectGenerate();
        } else {
            selectUseExisting();
        }

        setControl(composite);

        String title = NLS.bind(isCMap ? Messages.THMapStructSelectWizardPage_cMapTitle_A
                : Messages.THMapStructSelectWizardPage_thMapTitle_A, side);
        setTitle(title);
        
        setMessage(NLS.bind(Messages.THMapStructSelectWizardPage_pageMessage, side.toLowerCase()), IMessageProvider.INFORMATION);
    }

    boolean isGenerate() {
        if (_type == StructureSelectionType.GENERATE) {
            return true;
        }

        return false;
    }

    @Override
    public IWizardPage getNextPage() {
        // With no selected node there is no next page, so Next stays disabled.
        if (getSelectedNode() == null) {
            return null;
        }

        boolean isCreated = getSelectedNode().isContentCreated();

        // For a THMapWizard, finishing is allowed only when this page is its output structure
        // page; any other wizard may always finish. The next page is then the generated page or
        // the structure selection page, depending on the option.
        if (getSelectedNode() == this.holderCommon) {
            if (_wizard instanceof THMapWizard) {
                // For THMap
                _wizard.setCanFinish(((THMapWizard) _wizard).getOutputStructWizardPage() == this);
            } else {
                // All others are always good to finish
                _wizard.setCanFinish(true);
            }

            if (isGenerate()) {
                return this._wizard.getGeneratedPage();
            }

            return this._wizard.getStructureSelectPage();
        }

        IWizard wizard = this.getSelectedNode().getWizard();

        // A node without a wizard is cleared from the selection, leaving no next page.
        if (wizard == null) {
            this.setSelectedNode(null);
            return null;
        }

        // Pages are added to the other wizard only while its node reports that content was not yet
        // created, so they are not added again.
        if (!isCreated) {
            wizard.addPages();
        }

        return wizard.getStartingPage();
    }

    /**
     * Requires the generate button, which exists only outside cMap mode.
     */
    public void selectGenerate() {
        _buttonGenerate.setSelection(true);
        _type = StructureSelectionType.GENERATE;
        this.setSelectedNode(this.holderCommon);
    }

    public void selectUseExisting() {
        _buttonUseExisting.setSelection(true);
        _type = StructureSelectionType.EXISTING;
        this.setSelectedNode(this.holderCommon);
    }

    /**
     * Selects the import holder, so getNextPage moves into that holder's wizard instead of the
     * enclosing one.
     */
    public void selectImport() {
        _type = StructureSelectionType.IMPORT;
        buttonImport.setSelection(true);
        this.setSelectedNode(this.holderImport);
    }

    public void setWizardImageHolder(MapperWizardImageHolder wizardImageHolder) {
        this.wizardImageHolder = wizardImageHolder;
    }
}
