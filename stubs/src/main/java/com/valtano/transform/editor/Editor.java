// Stand-in for the host's core editor: the host editor of the running workbench (its runtime, shell, pages and messages)
package com.valtano.transform.editor;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.navigator.CommonNavigator;
import org.eclipse.ui.part.FileEditorInput;

import com.valtano.base.AppRuntimeImpl;
import com.valtano.base.BaseMainNode;
import com.valtano.base.BaseNode;
import com.valtano.base.DependencyManager;
import com.valtano.base.editor.EditorIdProvider;
import com.valtano.gui.GuiAppEditor;
import com.valtano.transform.EditorApi;
import com.valtano.transform.runtime.RuntimeEngineInternal;

public class Editor {

    public static final String NAVIGATOR_ID = "com.valtano.transform.editor.navigator";

    public static final String EDITOR_ID_PROVIDER_POINT_ID = "com.valtano.base.editorIdProvider";

    private static Editor _editor;

    private final RuntimeEngineInternal _runtime;

    private final EditorApi _editorApi;

    private final EditorPrefs _editorPrefs = new EditorPrefs();

    private final DependencyManager _dependencyManager;

    private BaseMainNode _currentMainNode;

    protected Editor(RuntimeEngineInternal runtime) {
        _runtime = runtime;
        _editorApi = new EditorApi(this);
        _dependencyManager = new DependencyManager(runtime);
        runtime.setEditor(this);
    }

    public static synchronized Editor getOrCreateEditor() {
        if (_editor == null) {
            _editor = new GuiAppEditor(AppRuntimeImpl.getDefault());
        }
        return _editor;
    }

    public static Editor getEditor() {
        return getOrCreateEditor();
    }

    public EditorApi getEditorApi() {
        return _editorApi;
    }

    public EditorApi getAppEditorApi() {
        return _editorApi;
    }

    public RuntimeEngineInternal getRuntime() {
        return _runtime;
    }

    public RuntimeEngineInternal getRuntimeEngine() {
        return _runtime;
    }

    public DependencyManager getDependencyManager() {
        return _dependencyManager;
    }

    public EditorPrefs getEditorPrefs() {
        return _editorPrefs;
    }

    public boolean isRunning() {
        return PlatformUI.isWorkbenchRunning();
    }

    public IWorkbench getWorkbench() {
        return isRunning() ? PlatformUI.getWorkbench() : null;
    }

    public IWorkbenchPage getWorkbenchPage() {
        IWorkbench workbench = getWorkbench();
        IWorkbenchWindow window = workbench == null ? null : workbench.getActiveWorkbenchWindow();
        return window == null ? null : window.getActivePage();
    }

    public Shell getShell() {
        IWorkbench workbench = getWorkbench();
        IWorkbenchWindow window = workbench == null ? null : workbench.getActiveWorkbenchWindow();
        return window != null ? window.getShell() : Display.getDefault().getActiveShell();
    }

    public CommonNavigator getNavigator() {
        IWorkbenchPage page = getWorkbenchPage();
        return page == null ? null : (CommonNavigator) page.findView(NAVIGATOR_ID);
    }

    public IStructuredSelection getCurrentSelection() {
        IWorkbenchPage page = getWorkbenchPage();
        ISelection selection = page == null ? null : page.getSelection();
        return selection instanceof IStructuredSelection ? (IStructuredSelection) selection : StructuredSelection.EMPTY;
    }

    public BaseMainNode getCurrentMainNode() {
        return _currentMainNode;
    }

    public void setCurrentMainNode(BaseMainNode node) {
        _currentMainNode = node;
    }

    public void setCurrentMainNode(BaseMainNode node, int options) {
        setCurrentMainNode(node);
    }

    /**
     * Opens the editor of the node's file in the workbench.
     */
    public void openMainNode(BaseMainNode node) {
        openFile(node.getResource());
        setCurrentMainNode(node);
    }

    /**
     * Opens the file in the workbench, in the editor that a plug-in's provider gives it, else the one registered for it.
     */
    public void openFile(IFile file) {
        IWorkbenchPage page = getWorkbenchPage();
        if (page != null && file != null) {
            try {
                String editorId = getEditorId(file);
                if (editorId != null) {
                    IDE.openEditor(page, file, editorId);
                } else {
                    IDE.openEditor(page, file);
                }
            } catch (PartInitException e) {
                showError(e);
            }
        }
    }

    /**
     * The editor id that a plug-in's provider (com.valtano.base.editorIdProvider) gives the file, else null.
     */
    private static String getEditorId(IFile file) {
        IExtensionRegistry registry = RegistryFactory.getRegistry();
        if (registry != null) {
            for (IConfigurationElement element : registry.getConfigurationElementsFor(EDITOR_ID_PROVIDER_POINT_ID)) {
                try {
                    String editorId = ((EditorIdProvider) element.createExecutableExtension("class")).getEditorId(file);
                    if (editorId != null) {
                        return editorId;
                    }
                } catch (CoreException e) {
                    // a provider that cannot be created is left out
                }
            }
        }
        return null;
    }

    /**
     * Opens the editor of the file, or of the structure of the element.
     */
    public void showNode(IFile file, int options) {
        BaseMainNode node = _runtime.findMainNode(file);
        if (node != null) {
            openMainNode(node);
        }
    }

    public void showNode(BaseNode node, int options) {
        BaseMainNode mainNode = node.getMainNode();
        if (mainNode != null) {
            openMainNode(mainNode);
        }
    }

    private IEditorPart findEditor(IFile file) {
        IWorkbenchPage page = getWorkbenchPage();
        return page == null || file == null ? null : page.findEditor(new FileEditorInput(file));
    }

    public boolean isOpen(BaseMainNode node) {
        return findEditor(node.getResource()) != null;
    }

    public boolean isEditorOpenedAndDirty(IFile file) {
        IEditorPart editor = findEditor(file);
        return editor != null && editor.isDirty();
    }

    public void closeMainNode(BaseMainNode node, boolean save) {
        IEditorPart editor = findEditor(node.getResource());
        if (editor != null) {
            editor.getSite().getPage().closeEditor(editor, save);
        }
    }

    public void showError(String message) {
        showError("Error", message, 0);
    }

    public void showError(Throwable e) {
        showError(e.getMessage());
    }

    public void showError(String message, Throwable e) {
        showError(message + (e == null || e.getMessage() == null ? "" : ": " + e.getMessage()));
    }

    public void showError(String title, String message, int options) {
        Shell shell = isRunning() ? getShell() : null;
        if (shell != null) {
            MessageDialog.openError(shell, title, message);
        } else {
            System.err.println(title + ": " + message);
        }
    }

    public void showInfo(String title, String message) {
        Shell shell = isRunning() ? getShell() : null;
        if (shell != null) {
            MessageDialog.openInformation(shell, title, message);
        }
    }

    /**
     * Asks the user; true without a workbench.
     */
    public boolean showQuestion(String title, String message) {
        Shell shell = isRunning() ? getShell() : null;
        return shell == null || MessageDialog.openQuestion(shell, title, message);
    }

    public void showHelpContext(String contextId) {
        IWorkbench workbench = getWorkbench();
        if (workbench != null) {
            workbench.getHelpSystem().displayHelp(contextId);
        }
    }

    /**
     * Shows an execution status of the engine under a title, as an error message.
     */
    public void showResultsDialog(String title, Object executionStatus) {
        showError(title, String.valueOf(executionStatus), 0);
    }

    /**
     * Shows an execution status of the engine in the results view.
     */
    public void showResultsView(Object executionStatus) {
        IWorkbenchPage page = getWorkbenchPage();
        if (page != null) {
            try {
                page.showView("com.valtano.transform.resultsView");
            } catch (PartInitException e) {
                showError(e);
            }
        }
    }
}
