/*
 * Debug-view panel that shows a DSQL script document in an editable viewer, under a toolbar of
 * toggles and commands. The view stores five flags itself and mirrors each onto a
 * DsqlMapTestViewOperationListener. It creates that listener per editor and registers it on the
 * editor's map operations, its parameter-expression operations and the right tree viewer's
 * selection; the listener writes into the shared DocContent. createControl must run before
 * setEditor, because the listener is built with docContent, which is null until then. Changing
 * editors drops the old listener and builds a new one seeded from the stored flags, so toggles
 * survive the switch.
 */
package org.talend.transform.dsql.map.editor.view.debug.test;

import com.valtano.gui.eclipse.ToolbarBuilder;
import com.valtano.gui.eclipse.ToolbarContentProvider;

import org.eclipse.jface.action.Separator;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.talend.transform.doc.viewer.DefaultDocLexer;
import org.talend.transform.doc.viewer.DefaultDocSourceViewerConfiguration;
import org.talend.transform.doc.viewer.DefaultDocStyleProvider;
import org.talend.transform.doc.viewer.DefaultVerticalRulerConfigurer;
import org.talend.transform.doc.viewer.DocContent;
import org.talend.transform.doc.viewer.DocSourceViewerConfiguration;
import org.talend.transform.doc.viewer.DocStyleProvider;
import org.talend.transform.doc.viewer.DocViewer;
import org.talend.transform.doc.viewer.VerticalRulerConfigurer;
import org.talend.transform.dsql.map.editor.DsqlMapEditorApi;
import org.talend.transform.dsql.map.editor.view.debug.DsqlMapDebugView;
import org.talend.transform.treemapper.TreeMapper;

public class DsqlMapTestView implements DsqlMapDebugView {

    private DsqlMapEditorApi editor;

    private Composite composite;
    private DocViewer docViewer;
    private DocContent docContent;
    /**
     * Null while no editor is set; each setter below forwards its flag to the listener only when
     * one exists.
     */
    private DsqlMapTestViewOperationListener operationListener;
    /**
     * All flags start false and live here, not in the listener, so they outlive each listener and
     * seed the next one in addOperationListener.
     */
    private boolean listenerActivated;
    private boolean checkFragments;
    private boolean checkVirtualFragments;
    private boolean checkMappings;
    private boolean checkErrors;
    /**
     * Created in createControl for the current display and disposed in dispose.
     */
    private Clipboard clipboard;

    @Override
    public String getTitle () {
        return "Test";
    }

	@Override
	public void createControl(Composite parent) {

        // Display.getCurrent gives the calling thread's display, so createControl has to run on
        // the UI thread.
        clipboard = new Clipboard(Display.getCurrent());

        composite = new Composite(parent, SWT.NONE);
        composite.setLayout(new GridLayout());

        Composite toolbarCompo = new Composite(composite, SWT.NONE);
        toolbarCompo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        toolbarCompo.setLayout(new GridLayout());
        // The content provider calls back into fillToolbar, so a subclass overriding fillToolbar
        // changes the toolbar contents.
        ToolbarBuilder toolbarBuilder = new ToolbarBuilder(new ToolbarContentProvider() {
            @Override
            public void fillToolBar(ToolBarManager toolbarManager) {
                DsqlMapTestView.this.fillToolbar (toolbarManager);
            }
        }, SWT.DEFAULT);
        toolbarBuilder.createToolBarManager(toolbarCompo);

        docViewer = new DocViewer();

        DocStyleProvider styleProvider = new DefaultDocStyleProvider();
        DocSourceViewerConfiguration sourceViewerConfig = new DefaultDocSourceViewerConfiguration(styleProvider);
        docViewer.setConfiguration(sourceViewerConfig);

        VerticalRulerConfigurer verticalRulerConfigurer = new DefaultVerticalRulerConfigurer(true);
        docViewer.setVerticalRulerConfigurer(verticalRulerConfigurer);

        // The same style provider instance is given to both the source viewer configuration and
        // the viewer.
        docViewer.setStyleProvider(styleProvider);
        // Editable, so text written by the listener can be changed in place, and copy takes
        // whatever the document holds at that moment.
        docViewer.setEditable(true);
        Control viewerCtrl = docViewer.createControl(composite, SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
        viewerCtrl.setLayoutData(new GridData(GridData.FILL_BOTH));

        // The single document shared with every listener created later; it is never replaced, so
        // listeners for successive editors all write into it.
        docContent = new DocContent();
        docContent.setLexer(new DefaultDocLexer());
        docViewer.setInput(docContent);
    }

    /**
     * Insertion order is toolbar order: five check-box toggles, the generate command, a separator,
     * then clear and copy. Each toggle reads the view's current flag for its initial check mark.
     */
    protected void fillToolbar (ToolBarManager manager) {
        manager.add(new SetOperationListenerActivatedAction(this));
        manager.add(new SetCheckFragmentsAction(this));
        manager.add(new SetCheckVirtualFragmentsAction(this));
        manager.add(new SetCheckMappingAction(this));
        manager.add(new SetCheckErrorsAction(this));
        manager.add(new GenAndCheckScriptAction(this));
        manager.add(new Separator());
        manager.add(new ClearTestAction(this));
        manager.add(new CopyTestAction(this));
    }

    public boolean isListenerActivated () {
        return listenerActivated;
    }

    public void setListenerActivated(boolean listenerActivated) {
        this.listenerActivated = listenerActivated;
        // Before any editor is set this only stores the flag; addOperationListener applies it when
        // a listener is created.
        if (operationListener != null) {
            operationListener.setActivated(listenerActivated);
        }
    }

    public boolean isCheckFragments() {
        return checkFragments;
    }

    public void setCheckFragments(boolean checkFragments) {
        this.checkFragments = checkFragments;
        if (operationListener != null) {
            operationListener.setCheckFragments(checkFragments);
        }
    }

    public boolean isCheckVirtualFragments() {
        return checkVirtualFragments;
    }

    public void setCheckVirtualFragments(boolean checkVirtualFragments) {
        this.checkVirtualFragments = checkVirtualFragments;
        if (operationListener != null) {
            operationListener.setCheckVirtualFrags(checkVirtualFragments);
        }
    }

    public boolean isCheckMappings() {
        return checkMappings;
    }

    public void setCheckMappings(boolean checkMappings) {
        this.checkMappings = checkMappings;
        if (operationListener != null) {
            operationListener.setCheckMappings(checkMappings);
        }
    }

    public boolean isCheckErrors() {
        return checkErrors;
    }

    public void setCheckErrors(boolean checkErrors) {
        this.checkErrors = checkErrors;
        if (operationListener != null) {
            operationListener.setCheckErrors(checkErrors);
        }
    }

    @Override
    public Control getControl() {
        return composite;
    }

    @Override
    public void setFocus() {
        composite.setFocus();
    }

    @Override
    public void setEditor(DsqlMapEditorApi editor) {
        // The old editor is detached first, so one listener never receives events from two
        // editors; passing null just detaches.
        if (this.editor != null) {
            removeOperationListener(this.editor);
        }
        if (editor != null) {
            addOperationListener(editor);
        }
        // Assigned last because removeOperationListener is handed the previous editor explicitly.
        this.editor = editor;
    }

    /**
     * Unregisters the listener from the same four sources addOperationListener used, then drops
     * it; does nothing if no listener exists.
     */
    protected void removeOperationListener (DsqlMapEditorApi editor) {
        if (operationListener != null) {
            editor.getDsqlMapOperations().removeOperationListener(operationListener);
            editor.getDsqlMapOperations().removeDsqlMapOperationListener(operationListener);
            editor.getDsqlParamExprOperations().removeDsqlParamExprOperationListener(operationListener);
            editor.getTreeMapper().getTreeViewer(TreeMapper.Side.RIGHT).removeSelectionChangedListener(operationListener);
            operationListener = null;
        }
    }

    protected void addOperationListener (DsqlMapEditorApi editor) {
        // The flags are copied in before registration, so the listener's first events already see
        // the current settings.
        operationListener = new DsqlMapTestViewOperationListener(editor, docContent);
        operationListener.setActivated(isListenerActivated());
        operationListener.setCheckFragments(isCheckFragments());
        operationListener.setCheckVirtualFrags(isCheckVirtualFragments());
        operationListener.setCheckMappings(isCheckMappings());
        operationListener.setCheckErrors(isCheckErrors());
        // The listener is registered four times, as operation, map-operation, parameter-expression
        // and right-tree selection listener; removeOperationListener must undo exactly this list.
        editor.getDsqlMapOperations().addOperationListener(operationListener);
        editor.getDsqlMapOperations().addDsqlMapOperationListener(operationListener);
        editor.getDsqlParamExprOperations().addDsqlParamExprOperationListener(operationListener);
        editor.getTreeMapper().getTreeViewer(TreeMapper.Side.RIGHT).addSelectionChangedListener(operationListener);
    }

    public void copyToClipboard () {
        // Blank text is not copied, which leaves the clipboard's previous contents in place.
        if (hasTestScript()) {
            TextTransfer textTransfer = TextTransfer.getInstance();
            // Places the full document text on the clipboard as plain text.
            clipboard.setContents(new Object[]{ docContent.get () }, new Transfer[]{ textTransfer });
        }
    }

    public boolean hasTestScript () {
        // Example: text of two spaces and a newline trims to empty and gives false; text "a b"
        // gives true.
        if (( docContent.get() != null) && !docContent.get().trim().isEmpty()) {
            return true;
        } else {
            return false;
        }
    }

    public void genAndCheckDsqlScript() {
        // Without an editor there is no listener, so the command does nothing.
        if (operationListener != null) {
            operationListener.genDsqlScriptAndCheck();
        }
    }

    /**
     * Does nothing; the document is filled by the listener, not by refresh.
     */
    @Override
    public void refresh() {
    }

    @Override
    public void clear() {
        // Clears only the text, not the flags or the listener registration.
        docContent.set("");
    }

    @Override
    public void dispose() {
        // Detaching before dropping the editor stops the listener from writing into the document
        // after the view closes.
        if (editor != null) {
            removeOperationListener(editor);
            editor = null;
        }
        // The clipboard holds a native resource and must be disposed; this assumes createControl
        // ran, since the clipboard is created there.
        clipboard.dispose();
    }
}
