// Stand-in for the host's core editor: the node of a wizard selection page that runs an import wizard of structures
package com.valtano.transform.editor;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardNode;
import org.eclipse.swt.graphics.Point;

import com.valtano.gui.wizard.IWizardImageHolder;
import com.valtano.transform.importing.ImportWizard;
import com.valtano.transform.importing.IPageNavigator;

public class WizardHolder implements IWizardNode {

    private final IWizard _enclosingWizard;

    private final IWizardImageHolder _wizardImageHolder;

    private ImportWizard _wizard;

    private boolean _useEnclosingWizardImage;

    public WizardHolder(Editor editor, int kind, INewStructSelectWizard enclosingWizard, Object context,
            IWizardImageHolder wizardImageHolder) {
        _enclosingWizard = enclosingWizard;
        _wizardImageHolder = wizardImageHolder;
    }

    public void setUseEnclosingWizardImage(boolean useEnclosingWizardImage) {
        _useEnclosingWizardImage = useEnclosingWizardImage;
    }

    @Override
    public IWizard getWizard() {
        if (_wizard == null) {
            _wizard = new ImportWizard(true);
            _wizard.setWizardImageHolder(_wizardImageHolder);
            if (_enclosingWizard instanceof IPageNavigator) {
                _wizard.setPageNavigator((IPageNavigator) _enclosingWizard);
            }
            if (_useEnclosingWizardImage && _enclosingWizard.getDefaultPageImage() != null) {
                _wizard.setDefaultPageImageDescriptor(
                        org.eclipse.jface.resource.ImageDescriptor.createFromImage(_enclosingWizard.getDefaultPageImage()));
            }
        }
        return _wizard;
    }

    @Override
    public boolean isContentCreated() {
        return _wizard != null;
    }

    @Override
    public Point getExtent() {
        return new Point(-1, -1);
    }

    @Override
    public void dispose() {
        if (_wizard != null) {
            _wizard.dispose();
        }
    }
}
