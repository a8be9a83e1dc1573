/*
 * Wizard that creates an unflattening map. The user picks a flat input structure, names an output
 * structure, and then shapes the hierarchy on an editor page. All pages share one
 * UnflattenerContext. handlePageChanging copies the chosen structure into it and loads the input
 * schema into the editor page on entry. On finish, the wizard builds an UnflattenerProcess from
 * the output page settings. A forked, cancelable progress run then creates the output structure
 * and fills the map from the unflattener's output schema and model. Finish is offered only on the
 * editor page, and only once every page reports complete.
 */
package org.talend.transform.unflattener.editor;

import com.valtano.transform.editor.Editor;
import com.valtano.transform.editor.NewTransformMapWizard;
import com.valtano.transform.runtime.RuntimeEngineInternal;
import com.valtano.transform.runtime.monitor.StandardProgressMonitor;
import com.valtano.transform.struct.StructNode;

import java.lang.reflect.InvocationTargetException;

import org.apache.avro.Schema;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.PageChangingEvent;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.wizard.IWizardPage;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.talend.transform.common.monitor.ProgressMonitor;
import org.talend.transform.schema.SchemaExternalConstants;
import org.talend.transform.unflattener.UnflattenerException;

public class NewUnflatteningMapWizard extends NewTransformMapWizard {
    /** Wizard Extension ID */
    public static final String UNFLATTENING_MAP_WIZARD_ID = "org.talend.transform.unflattener.editor.NewUnflatteningMapWizard";
    
    private static final Logger log = LoggerFactory.getLogger(NewUnflatteningMapWizard.class);

    /**
     * The suffix to use when creating a default name for the unflattener output
     * structure.
     */
    private static final String HIERARCHY_SUFFIX = "hierarchy";
    
    /**
     * The unflattener context shared with the wizard pages
     */
    private UnflattenerContext unflattenerContext;

    /**
     * Created in addUnflattenerEditorPage; handlePageChanging and canFinish compare pages to it by
     * identity.
     */
    private UnflattenerEditorPage unflattenerEditorPage;

    /**
     * Constructor for NewUnflatteningMapWizard.
     * 
     * @param editor
     *            the editor
     */
    public NewUnflatteningMapWizard(Editor editor) {
        super(editor);
        unflattenerContext = new UnflattenerContext();
    }

    public String getId() {
        return UNFLATTENING_MAP_WIZARD_ID;
    }
    
    public UnflattenerContext getUnflattenerContext() {
        return unflattenerContext;
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.wizard.IWizard#addPages()
     */
    @Override
    public void addPages() {
        super.addPages();
        // When the superclass has already added a structure selection page, this wizard adds none
        // of its own pages.
        if (getSelectStructPage() != null)
            return;
        addInputStructPage(Messages.getMessage("unflattener.wizard.SelectInputStructure_Title"),
                Messages.getMessage("unflattener.wizard.SelectInputStructure_Description"));
        addOutputStructPage(Messages.getMessage("unflattener.wizard.SelectOutputStructure_Title"),
                Messages.getMessage("unflattener.wizard.SelectOutputStructure_Description"));
        addUnflattenerEditorPage();
    }
    
    private void addUnflattenerEditorPage() {
        unflattenerEditorPage = new UnflattenerEditorPage(unflattenerContext);
        addPage(unflattenerEditorPage);
    }

    public void handlePageChanging(PageChangingEvent event) {
        Object currentPage = event.getCurrentPage();
        Object targetPage = event.getTargetPage();
        boolean ok = true;
        // Leaving the input page for the output page records the selection and suggests a name: an
        // input structure named "orders" gives "orders_hierarchy".
        if (currentPage == getSelectStructPage() && targetPage == getOutputStructPage()) {
            StructNode selectedStructure = (StructNode) getSelectStructPage().getSelectedNode();
            unflattenerContext.setSelectedStructure(selectedStructure);
            // Create a suggested name for the new output structure
            String inputStructName = selectedStructure.getName();
            getOutputStructPage().setNodeName(inputStructName + "_" + HIERARCHY_SUFFIX);
        }
        // On entering the editor page, the schema is reloaded only when no structure is loaded yet
        // or the selection changed (compared by identity). Going back and forward again with the
        // same structure keeps the edits.
        if (currentPage == getOutputStructPage() && targetPage == unflattenerEditorPage) {
            unflattenerContext.clearError();
            StructNode struct = unflattenerContext.getInputStructure();
            if (struct == null || struct != unflattenerContext.getSelectedStructure()) {
                // The page is cleared before loading so that nodes from the previously loaded
                // structure do not remain.
                unflattenerEditorPage.clear();
                ok = setInputSchema(unflattenerContext.getSelectedStructure());
            }
            // inputStructure keeps only a structure that loaded without error; on failure it is
            // set to null, so the next entry to the page tries again.
            if (ok && !unflattenerContext.hasError()) {
                unflattenerContext.setInputStructure(unflattenerContext.getSelectedStructure());
            } else {
                unflattenerContext.setInputStructure(null);
            }
        }
        // Setting false vetoes the page change and keeps the user on the output page; here that
        // happens only when the input structure has no root element.
        event.doit = ok;
    }
    
    /**
     * Returns false only for a structure without a root element. When the editor page rejects the
     * schema as not flat, the error message is stored in the context and true is still returned,
     * so the caller checks hasError as well.
     */
    private boolean setInputSchema(StructNode inputStruct) {
        if (inputStruct.getRootElem() == null) {
            unflattenerContext.setErrorMessage(Messages.getMessage("unflattener.wizard.UnflattenerEditorPage_EmptyInputStructure"));
            return false;
        }
        Schema inputSchema = getSchema(inputStruct);
        try {
            unflattenerEditorPage.setInputSchema(inputSchema);
        } catch (UnflattenerException e) {
            unflattenerContext.setErrorMessage(Messages
                    .getMessage("unflattener.wizard.UnflattenerEditorPage_InputStructNotFlat"));
        }
        return true;
    }

    @Override
    public boolean canFinish() {
        // Finish is never offered from any page except the editor page, even when all pages are
        // complete.
        IWizardPage currentPage = getContainer().getCurrentPage();
        if (currentPage != unflattenerEditorPage) {
            return false;
        }

        for (int i = 0; i < pages.size(); i++) {
            if (!((IWizardPage) pages.get(i)).isPageComplete()) {
                return false;
            }
        }

        return true;
    }

    protected boolean performFinishSubclass() {
        // A one-element array lets the anonymous runnable pass its result back out.
        final boolean[] result = { true };
        final UnflattenerProcess unflattenerProcess = initUnflattenerProcess();
        
        try {
            getContainer().run(true, // Fork it so that the UI continues.
                    true, // Cancelable.
                    new IRunnableWithProgress() {
                        @Override
                        public void run(IProgressMonitor mainMonitor) throws InvocationTargetException, InterruptedException {
                            ProgressMonitor monitor = StandardProgressMonitor.convert(mainMonitor);
                            try {
                                // The monitor is given four units of work and the same monitor is
                                // passed to both process calls.
                                monitor.beginTask("", 4); //$NON-NLS-1$
                                unflattenerProcess.createOutputStructure(unflattenerContext.getUnflattener().getOutputSchema(),
                                        unflattenerContext.getOutputStructureName(), monitor);
                                // The map is populated only if creating the output structure was
                                // not canceled. The created node is saved and released from the
                                // runtime engine first.
                                if (!monitor.isCanceled()) {
                                    _createdNode.uiSave();
                                    _editor.getRuntimeEngine().forgetMainNode(_createdNode);
                                    unflattenerProcess.populateUnflatteningMap(_createdNode.getName(), _action.getPath().toString(),
                                            unflattenerContext.getInputStructure(), unflattenerContext.getOutputStructureName(),
                                            unflattenerContext.getUnflattener().getOutputModel(), monitor);
                                }
                            } finally {
                                // A cancellation at any point makes the finish report failure,
                                // even if some work already completed.
                                if (monitor.isCanceled()) {
                                    result[0] = false;
                                }
                                monitor.done();
                            }
                        }
                    });
        } catch (InvocationTargetException | InterruptedException e) {
            log.error(e.getMessage(), e);
            // Restores the thread's interrupt flag that catching InterruptedException cleared.
            if (e instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
            result[0] = false;
        }
        return result[0]; // true for success
    }
    
    /**
     * Must run before the forked runnable, because it stores the output structure name in the
     * context, which the runnable reads.
     */
    private UnflattenerProcess initUnflattenerProcess() {
        
        IProject project = _action.getProject();
        RuntimeEngineInternal runtime = _editor.getRuntimeEngine();
        UnflattenerProcess unflattenerProcess = new UnflattenerProcess(unflattenerContext, runtime, project, _cAction);
        
        String outputStructName = getOutputStructPage().getResource();
        unflattenerContext.setOutputStructureName(outputStructName); 
        
        IPath outputStructFolderPath = getOutputStructPage().getContainerFullPath();
        unflattenerProcess
                .setOutputFolderPath(getOutputFolderPath(outputStructFolderPath.toString(), project.getName()));
        // The new output structure is always written in the JSON representation.
        unflattenerProcess.setOutputRepresentation(SchemaExternalConstants.Representation.JSON);
        return unflattenerProcess;
    }
}
