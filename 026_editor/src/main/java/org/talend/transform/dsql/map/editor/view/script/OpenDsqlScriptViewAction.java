/*
 * Action that opens the DSQL script view and gives it focus. It supplies the view id, focus flag
 * and image to OpenDsqlMapEditorView; the editor part can be passed in or, with the no-arg
 * constructor, left null and set later, as the toolbar contributor does just before each run.
 */
package org.talend.transform.dsql.map.editor.view.script;

import org.eclipse.jface.resource.ImageDescriptor;
import org.talend.transform.dsql.map.editor.DsqlMapEditorActivator;
import org.talend.transform.dsql.map.editor.DsqlMapEditorPart;
import org.talend.transform.dsql.map.editor.Messages;
import org.talend.transform.dsql.map.editor.view.OpenDsqlMapEditorView;

/**
 * This class is an action used to open the {@link DsqlScriptView} in the UI.
 */
public class OpenDsqlScriptViewAction extends OpenDsqlMapEditorView {

    private static final String LABEL = Messages.getMessage("DsqlScriptView.label");

    public OpenDsqlScriptViewAction() {
        // No editor part yet; the caller must set one before run.
        super(LABEL, null);
    }

    public OpenDsqlScriptViewAction(DsqlMapEditorPart editorPart) {
        super(LABEL, editorPart);
    }

    @Override
    protected String getViewId() {
        // Must equal the id under which the script view is registered, or the view cannot be
        // opened.
        return "org.talend.transform.dsql.map.editor.view.script.DsqlScriptView";
    }

    @Override
    protected boolean giveFocus() {
        // The opened view also receives focus.
        return true;
    }

    @Override
    public ImageDescriptor getImageDescriptor() {
        return DsqlMapEditorActivator.getImageDescriptor("org.talend.transform.dsql.map.editor.images.script.open");
    }

}
