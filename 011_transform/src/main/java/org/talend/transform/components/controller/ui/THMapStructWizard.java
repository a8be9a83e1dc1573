/*
 * Builds and runs a three-page wizard that lets the user obtain a struct for a mapper component:
 * choose how to get it, pick an existing struct node, or use a generated one. runWizard creates
 * the wizard through buildWizard, opens it in a blocking scrolling dialog, and returns it so the
 * caller can read isCanceled, isGenerate and getStructNode after the dialog closes. The Finish
 * button depends only on a flag set through setCanFinish, and performFinish just accepts. Only the
 * input side is supported, so the output-side accessors throw IllegalStateException.
 */
package org.talend.transform.components.controller.ui;

import com.valtano.gui.eclipse.ScrollingWizardDialog;
import com.valtano.gui.wizard.NodePage;
import com.valtano.gui.wizard.PrevPageTrackingWizard;
import com.valtano.transform.editor.Editor;
import com.valtano.transform.editor.NewCustomStructWizard;
import com.valtano.transform.editor.NewStructWizard;
import com.valtano.transform.editor.StructSelectWizardPage;
import com.valtano.transform.importing.ImportWizard;
import com.valtano.transform.struct.StructNode;

import org.eclipse.core.resources.IFolder;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.talend.transform.component.thmap.MapperComponent;
import org.talend.transform.component.thmap.Messages;

/**
 * Wizard used to select a struct for THMap.
 */
public class THMapStructWizard extends PrevPageTrackingWizard implements ITHMapStructWizard {

    protected THMapStructSelectWizardPage _structWizardPage;

    protected NodePage _structSelectPage;

    protected GeneratedWizardPage _generatedPage;

    protected StructSelectWizardPage _createPage;

    private ImportWizard _importWizard;

    private NewStructWizard _manualWizard;

    private NewCustomStructWizard _customWizard;

    protected Editor _editor;

    protected StructNode _structNode;

    protected MapperComponent _mapperComponent;

    /**
     * Starts false, so Finish stays disabled until setCanFinish(true) is called.
     */
    boolean _canFinish;

    private String _side;

    private String _structPath;

    protected boolean _canceled;

    /**
     * Set only by buildWizard; addPages wraps it in the starting selection for the struct-select
     * page, so a wizard made directly through a constructor leaves it null.
     */
    private IFolder defaultStructFolder;

    /**
     * Binds the wizard to the editor returned by Editor.getEditor().
     */
    public THMapStructWizard() {
        this(Editor.getEditor());
    }

    public THMapStructWizard(Editor editor) {
        _editor = editor;
        setWindowTitle(Messages.THMapStructWizard_thMapWizardTitle);
        // The inherited selection starts as the editor's current selection and is replaced in
        // addPages by the default struct folder.
        _selection = _editor.getCurrentSelection();
        setForcePreviousAndNextButtons(true);
    }

    /**
     * Assigns the fields directly after construction; they must be set before addPages runs,
     * because addPages reads the folder and side.
     */
    public static THMapStructWizard buildWizard(IFolder strucFolder, String side, String structPath) {
        Editor editor = Editor.getEditor();
        THMapStructWizard wizard = new THMapStructWizard(editor);
        wizard._side = side;
        wizard._structPath = structPath;
        wizard.defaultStructFolder = strucFolder;
        return wizard;
    }

    public static THMapStructWizard runWizard(IFolder strucFolder, String side, String structPath) {
        Editor editor = Editor.getEditor();
        THMapStructWizard wizard = buildWizard(strucFolder, side, structPath);
        ScrollingWizardDialog dialog = new ScrollingWizardDialog(editor.getShell(), wizard);
        // Because the dialog blocks, open returns only after the user finishes or cancels, and the
        // returned wizard then holds the results; the dialog's own return code is not used.
        dialog.setBlockOnOpen(true);
        dialog.open();
        return wizard;
    }

    /**
     * Set the mapper component associated with this wizard
     */
    public void setMapperComponent(MapperComponent m) {
        _mapperComponent = m;
    }

    public MapperComponent getMapperComponent() {
        return _mapperComponent;
    }

    @Override
    public void addPages() {
        // Page choosing how the struct is obtained
        _structWizardPage = new THMapStructSelectWizardPage(_editor, getSide());
        addPage(_structWizardPage);

        // Replacing the selection here makes the node page open at the default struct folder
        // instead of the editor's selection.
        _selection = new StructuredSelection(defaultStructFolder);
        // Page selecting an existing struct, starting in the default struct folder
        _structSelectPage = new NodePage(_editor.getRuntime().getType(150), 64,
                _selection);
        _structSelectPage.setFilterReposType("Structures", false); //$NON-NLS-1$
        _structSelectPage.setTitle(Messages.THMapStructWizard_selectPageTitle);
        _structSelectPage.setSelection(_selection);
        addPage(_structSelectPage);

        // Page for a generated struct
        _generatedPage = new GeneratedWizardPage(_editor);
        addPage(_generatedPage);
    }

    /**
     * Ignores the pages' completion state and reports only the flag set through setCanFinish.
     */
    public boolean canFinish() {
        return _canFinish;
    }

    /**
     * In order for canFinish to work we have a callback from the page that's visible.
     */
    public boolean performFinish() {
        return true;
    }

    @Override
    public boolean performCancel() {
        // Records the cancel so callers of runWizard can tell it apart from a finish, since the
        // dialog's result is discarded.
        _canceled = true;
        return true;
    }

    public boolean isCanceled() {
        return _canceled;
    }

    @Override
    public boolean isGenerate() {
        // Delegates to the first page, so this is meaningful only after addPages has created it.
        return _structWizardPage.isGenerate();
    }

    public THMapStructSelectWizardPage getStructWizardPage() {
        return _structWizardPage;
    }

    @Override
    public StructNode getStructNode() {
        // Prefers the node picked on the select page; when nothing is picked, falls back to the
        // import wizard's node, and returns null if neither provides one.
        StructNode node = (StructNode) _structSelectPage.getSelectedNode();
        if (node == null && _importWizard != null) {
            node = (StructNode) _importWizard.getSelectedNode();
        }
        return node;
    }

    public ImportWizard getimportWizard() {
        return _importWizard;
    }

    public void setimportWizard(ImportWizard importWizard) {
        _importWizard = importWizard;
    }

    public NewStructWizard getmanualWizard() {
        return _manualWizard;
    }

    public void setmanualWizard(NewStructWizard manualWizard) {
        _manualWizard = manualWizard;
    }

    public NewCustomStructWizard getcustomWizard() {
        return _customWizard;
    }

    public void setcustomWizard(NewCustomStructWizard customWizard) {
        _customWizard = customWizard;
    }

    @Override
    public String getSide() {
        return _side;
    }

    @Override
    public String getStructurePath() {
        return _structPath;
    }

    @Override
    public void setCanFinish(boolean canFinish) {
        _canFinish = canFinish;
    }

    @Override
    public IWizardPage getGeneratedPage() {
        return _generatedPage;
    }

    @Override
    public IWizardPage getStructureSelectPage() {
        return _structSelectPage;
    }

    /**
     * Input and generic import-wizard accessors share the same field.
     */
    public ImportWizard getInputImportWizard() {
        return getimportWizard();
    }

    public void setInputImportWizard(ImportWizard importWIzard) {
        setimportWizard(importWIzard);
    }

    public ImportWizard getOutputImportWizard() {
        // The output side is not supported because isInput returns true.
        throw new IllegalStateException();
    }

    public void setOutputImportWizard(ImportWizard importWIzard) {
        throw new IllegalStateException();
    }

    public boolean isInput() {
        return true;
    }

    @Override
    public StructNode getInputStructureNode() {
        return getStructNode();
    }

    @Override
    public StructNode getOutputStructureNode() {
        throw new IllegalStateException();
    }

    /**
     * Reports the structure-selection feature as disabled for this wizard.
     */
    public boolean isStructureSelectionEnabled() {
        return false;
    }
}
