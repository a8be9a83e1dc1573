/*
 * Builds the fragment editing area: a horizontal sash holding a model fragment viewer on the
 * editor's shared DsqlScript and a virtual fragment viewer on a separate script with its own
 * lexer. createControl must run first, because update, updateVirtualFragment, setEnabled and
 * dispose all use the viewers and scripts it creates. update loads the selected map element's
 * fragment text and annotations, and decides whether the model viewer is editable and whether its
 * colors are muted. It also shows the virtual pane only when the element has a virtual fragment.
 * The pane is hidden by maximizing the model viewer in the sash.
 */
package org.talend.transform.dsql.map.editor.fragments;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.talend.transform.doc.viewer.DocSelection;
import org.talend.transform.doc.viewer.DocSourceViewerConfiguration;
import org.talend.transform.doc.viewer.DocViewer;
import org.talend.transform.doc.viewer.VerticalRulerConfigurer;
import org.talend.transform.dsql.map.editor.DsqlMapEditorApi;
import org.talend.transform.dsql.map.editor.dsqlviewer.DsqlExprVerticalRulerConfigurer;
import org.talend.transform.dsql.map.editor.dsqlviewer.DsqlMapEditorSourceViewerConfiguration;
import org.talend.transform.dsql.map.editor.dsqlviewer.DsqlViewerPopupMenu;
import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.services.doc.DsqlScript;
import org.talend.transform.dsql.map.services.fragments.DsqlFragments.FragmentType;
import org.talend.transform.dsql.map.services.fragments.FragmentLexerImpl;
import org.talend.transform.dsql.map.services.fragments.virtual.VirtualFragmentUtils;

public class FragmentEditor {

    private DsqlMapEditorApi editor;

    private Composite composite;

    private SashForm sashForm;

    private DocViewer modelFragViewer;

    private DocViewer virtualFragViewer;

    // separate Dsql script for the virtual fragment viewer
    private DsqlScript virtualFragScript;

    /**
     * Kept so update can switch muted colors on and off; the cast below holds because
     * createDocViewer installs a FragmentEditorStyleProvider.
     */
    private FragmentEditorStyleProvider modelFragmentStyleProvider;

    /**
     * Created lazily on first use and shared by both viewers; dispose frees it only if it exists.
     */
    private Cursor notEditableCursor;

    public FragmentEditor(DsqlMapEditorApi editor) {
        this.editor = editor;
    }

    public DocViewer getDsqlViewer() {
        return modelFragViewer;
    }

    public Control createControl(Composite parent) {
        composite = new Composite(parent, SWT.NONE);
        composite.setLayout(new GridLayout());

        sashForm = new SashForm(composite, SWT.HORIZONTAL);
        sashForm.setLayoutData(new GridData(GridData.FILL_BOTH));

        modelFragViewer = createModelFragmentViewer(sashForm);
        modelFragViewer.getControl().setLayoutData(new GridData(GridData.FILL_BOTH));
        // The model viewer shows the editor's own script, so writing that script in update changes
        // what this viewer displays.
        modelFragViewer.setInput(editor.getDsqlScript());

        editor.getDsqlMapElemAnnotations(FragmentType.MODEL).setupSourceViewerDecorationSupport(modelFragViewer.getViewer());

        modelFragmentStyleProvider = (FragmentEditorStyleProvider) modelFragViewer.getStyleProvider();

        virtualFragScript = new DsqlScript();
        // The lexer must be set before the script is handed to the viewer below.
        virtualFragScript.setLexer(new FragmentLexerImpl(editor));

        virtualFragViewer = createVirtualFragmentViewer(sashForm);
        virtualFragViewer.getControl().setLayoutData(new GridData(GridData.FILL_BOTH));
        virtualFragViewer.setInput(virtualFragScript);

        editor.getDsqlMapElemAnnotations(FragmentType.VIRTUAL).setupSourceViewerDecorationSupport(virtualFragViewer.getViewer());
        // Equal weights only matter once the virtual pane is shown; until then the model viewer is
        // maximized.
        sashForm.setWeights(new int[] { 1, 1 });

        setVirtualViewerVisible(false);
        return composite;
    }

    protected void setVirtualViewerVisible(boolean visible) {
        if (visible) {
            // Clearing the maximized control shows both panes side by side again.
            sashForm.setMaximizedControl(null);
        } else {
            sashForm.setMaximizedControl(modelFragViewer.getControl());
        }
    }

    protected DocViewer createModelFragmentViewer(Composite parent) {
        DocViewer dsqlViewer = createDocViewer(parent, FragmentType.MODEL);
        dsqlViewer.setEditable(false);
        // Only the model viewer gets the context menu; the virtual viewer has none.
        DsqlViewerPopupMenu dsqlViewerPopupMenu = new DsqlViewerPopupMenu(editor);
        dsqlViewerPopupMenu.init(dsqlViewer);
        return dsqlViewer;
    }

    protected DocViewer createVirtualFragmentViewer(Composite parent) {
        DocViewer virtualFragViewer = createDocViewer(parent, FragmentType.VIRTUAL);
        virtualFragViewer.setEditable(false);
        updateCursor(virtualFragViewer, false);
        return virtualFragViewer;
    }

    /**
     * The first device passed in is the one used; later calls return the same cursor whatever
     * device they pass.
     */
    protected Cursor getNotEditableCursor(Device device) {
        if (notEditableCursor == null) {
            notEditableCursor = new Cursor(device, SWT.CURSOR_NO);
        }
        return notEditableCursor;
    }

    protected void updateCursor(DocViewer docViewer, boolean editable) {
        // A null cursor gives back the text widget's default cursor.
        Cursor cursor = editable ? null : getNotEditableCursor(docViewer.getControl().getDisplay());
        docViewer.getViewer().getTextWidget().setCursor(cursor);
    }

    protected DocViewer createDocViewer(Composite parent, FragmentType type) {
        DocViewer docViewer = new DocViewer();

        // The same provider instance goes into both the source viewer configuration and the
        // viewer, so both see the same disabled state.
        FragmentEditorStyleProvider styleProvider = new FragmentEditorStyleProvider(type);

        DocSourceViewerConfiguration sourceViewerConfiguration =
                new DsqlMapEditorSourceViewerConfiguration(editor, type, styleProvider);
        docViewer.setConfiguration(sourceViewerConfiguration);

        VerticalRulerConfigurer verticalRulerConfigurer =
                new DsqlExprVerticalRulerConfigurer(editor.getDsqlMapElemAnnotations(type), true);
        docViewer.setVerticalRulerConfigurer(verticalRulerConfigurer);

        docViewer.setStyleProvider(styleProvider);

        docViewer.createControl(parent, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
        return docViewer;
    }

    public void updateVirtualFragment(DSQLMapElem mapElem) {
        // Same handling as the virtual branch of update; a null element or one without a virtual
        // fragment empties and hides the pane.
        if ((mapElem != null) && editor.getDsqlFragments().hasFragment(mapElem, FragmentType.VIRTUAL)) {
            virtualFragScript.setScript(editor.getDsqlFragments().getFragment(mapElem, FragmentType.VIRTUAL));
            editor.getDsqlMapElemAnnotations(FragmentType.VIRTUAL).updateAnnotations(mapElem);
            setVirtualViewerVisible(true);
        } else {
            virtualFragScript.setScript(""); //$NON-NLS-1$
            editor.getDsqlMapElemAnnotations(FragmentType.VIRTUAL).clearAllAnnotations();
            setVirtualViewerVisible(false);
        }
    }

    /**
     * A read-only editor makes the model viewer non-editable whatever the fragment rules say.
     */
    protected boolean isModelFragViewerEditable(DSQLMapElem mapElem) {
        if (!editor.isReadOnly()) {
            return isFragmentEditable(mapElem);
        }
        return false;
    }

    protected boolean isFragmentEditable(DSQLMapElem mapElem) {
        // A fragment with a virtual fragment is editable unless it is also virtual nested. Without
        // one, using parameterized expressions makes it non-editable when an ancestor has a
        // virtual root complex fragment; otherwise it is editable.
        if (editor.getDsqlFragments().hasFragment(mapElem, FragmentType.VIRTUAL)) {
            // check if it's a virtual nested fragment
            return !editor.getDsqlFragments().hasFragment(mapElem, FragmentType.VIRTUAL_NESTED);
        } else if (editor.getDsqlParameterizedExpressions().hasUsedParameterizedExpressions()) {
            return !VirtualFragmentUtils.hasAncestorWithVirtualRootComplexFragment(editor, mapElem);
        }
        return true;
    }

    protected boolean isFragViewerStyleDisabled(DSQLMapElem mapElem) {
        // Muted styling ignores read-only mode, so a read-only editor still shows an editable
        // fragment in full colors.
        return !isFragmentEditable(mapElem);
    }

    public void update(DSQLMapElem mapElem, DocSelection docSelection, boolean refresh, boolean focus) {
        if (mapElem == null) {
            // With no element, both scripts and both annotation sets are emptied, and the model
            // viewer is left non-editable but not muted.
            editor.getDsqlMapElemAnnotations(FragmentType.MODEL).clearAllAnnotations();
            editor.getDsqlMapElemAnnotations(FragmentType.VIRTUAL).clearAllAnnotations();
            editor.getDsqlScript().setScript(""); //$NON-NLS-1$
            virtualFragScript.setScript(""); //$NON-NLS-1$
            modelFragViewer.setEditable(false);
            modelFragmentStyleProvider.setDisabled(false);
            setVirtualViewerVisible(false);
        } else {
            String dsqlFragment = mapElem.getDsqlFragment();
            // A null fragment shows an empty script with no annotations instead of leaving the
            // previous element's text.
            if (dsqlFragment != null) {
                editor.getDsqlScript().setScript(dsqlFragment);
                editor.getDsqlMapElemAnnotations(FragmentType.MODEL).updateAnnotations(mapElem);
            } else {
                editor.getDsqlScript().setScript(""); //$NON-NLS-1$
                editor.getDsqlMapElemAnnotations(FragmentType.MODEL).clearAllAnnotations();
            }
            boolean modelFragEditable = isModelFragViewerEditable(mapElem);
            modelFragmentStyleProvider.setDisabled(isFragViewerStyleDisabled(mapElem));
            modelFragViewer.setEditable(modelFragEditable);
            // Non-editable viewers show the "no" cursor, editable ones the default cursor.
            updateCursor(modelFragViewer, modelFragEditable);

            // show virtual fragment in composite (if any)
            if (editor.getDsqlFragments().hasFragment(mapElem, FragmentType.VIRTUAL)) {
                virtualFragScript.setScript(editor.getDsqlFragments().getFragment(mapElem, FragmentType.VIRTUAL));
                editor.getDsqlMapElemAnnotations(FragmentType.VIRTUAL).updateAnnotations(mapElem);
                setVirtualViewerVisible(true);
            } else {
                virtualFragScript.setScript(""); //$NON-NLS-1$
                editor.getDsqlMapElemAnnotations(FragmentType.VIRTUAL).clearAllAnnotations();
                setVirtualViewerVisible(false);
            }
        }

        // refresh flow fragment
        if (refresh || docSelection != null) {
            modelFragViewer.refreshAndSelect(docSelection);
        }

        // Focus is skipped for a non-editable viewer, even when asked for.
        if (focus && modelFragViewer.isEditable()) {
            // set focus in flow fragment viewer
            modelFragViewer.setFocus();
        }
    }

    /**
     * Only the model viewer's widget state is reported; setEnabled keeps both viewers in step.
     */
    public boolean isEnabled() {
        return modelFragViewer.getViewer().getTextWidget().isEnabled();
    }

    public void setEnabled(boolean enabled) {
        setEnabled(modelFragViewer, enabled);
        setEnabled(virtualFragViewer, enabled);
    }

    protected void setEnabled(DocViewer viewer, boolean enabled) {
        // backup editable mode
        boolean editable = viewer.isEditable();

        // to have a enabled viewer, we should enable editing mode first
        viewer.setEditable(true);
        // Only the text widget is enabled or disabled; the editable flag is put back right after.
        viewer.getViewer().getTextWidget().setEnabled(enabled);

        // reset to editable value
        viewer.setEditable(editable);
    }

    public void dispose() {
        if (notEditableCursor != null) {
            notEditableCursor.dispose();
        }

        // The viewers are disposed after the cursor; both exist only if createControl ran.
        modelFragViewer.dispose();
        virtualFragViewer.dispose();
    }
}
