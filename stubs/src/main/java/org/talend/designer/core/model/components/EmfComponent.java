// Stand-in for the host studio's EmfComponent (org.talend.designer.core.model.components): a component described
// by a plug-in's component files.
package org.talend.designer.core.model.components;

import org.eclipse.jface.resource.ImageDescriptor;
import org.talend.core.model.components.IComponent;
import org.talend.core.model.process.IProcess;

/**
 * Keeps name, palette type and bundle as given; the bundle doubles as plug-in extension,
 * getProcess is null, and an unset icon gives the missing image.
 */
public class EmfComponent implements IComponent {

    private final String name;

    private final String paletteType;

    private final String sourceBundleName;

    private ImageDescriptor icon32;

    public EmfComponent(String name, String paletteType, String sourceBundleName) {
        this.name = name;
        this.paletteType = paletteType;
        this.sourceBundleName = sourceBundleName;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getPaletteType() {
        return paletteType;
    }

    /** The plug-in that brings the component. */
    public String getSourceBundleName() {
        return sourceBundleName;
    }

    @Override
    public IProcess getProcess() {
        return null;
    }

    @Override
    public ImageDescriptor getIcon32() {
        return icon32 != null ? icon32 : ImageDescriptor.getMissingImageDescriptor();
    }

    public void setIcon32(ImageDescriptor icon32) {
        this.icon32 = icon32;
    }

    @Override
    public String getPluginExtension() {
        return sourceBundleName;
    }
}
