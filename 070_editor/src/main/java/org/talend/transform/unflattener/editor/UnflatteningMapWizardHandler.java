package org.talend.transform.unflattener.editor;

import com.valtano.transform.editor.Editor;
import com.valtano.transform.editor.NewMapWizard;
import com.valtano.transform.editor.custommap.INewCustomMap;

/**
 * Implement interface to point class providing wizard for UnflatteningMap as contribution of new map menu entry in
 * Studio.
 */
public class UnflatteningMapWizardHandler implements INewCustomMap {

    @Override
    public NewMapWizard getNewCustomMapWizard(Editor editor) {
        // A new wizard is created on each call, bound to the given editor.
        return new NewUnflatteningMapWizard(editor);
    }

    @Override
    public String getId() {
        // Identifier of this new-map contribution; it names the NewUnflatteningMapWizard class.
        return "org.talend.transform.unflattener.editor.NewUnflatteningMapWizard"; //$NON-NLS-1$
    }

    @Override
    public String getName() {
        return Messages.getMessage("unflattener.wizard.MapTypeSelectPage_UnflatteningMap"); //$NON-NLS-1$
    }

    @Override
    public String getDescription() {
        return Messages.getMessage("unflattener.wizard.MapTypeSelectPage_UnflatteningMapText"); //$NON-NLS-1$
    }

    @Override
    public int getOrder() {
        // Position of this entry among the new-map types.
        return 4;
    }

    @Override
    public boolean isDefault() {
        // This entry is never the preselected map type.
        return false;
    }

}
