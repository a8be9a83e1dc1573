// Stand-in for the host studio's IComponent (org.talend.core.model.components): a component of the palette.
package org.talend.core.model.components;

import org.eclipse.jface.resource.ImageDescriptor;
import org.talend.core.model.process.IProcess;

public interface IComponent {

    String getName();

    /** The palette the component belongs to, e.g. "DI" (ComponentCategory names). */
    String getPaletteType();

    /** The job a joblet component stands for; null for other components. */
    IProcess getProcess();

    ImageDescriptor getIcon32();

    /** The plug-in that gives the component's own editor and data, or null. */
    String getPluginExtension();
}
