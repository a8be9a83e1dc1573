/*
 * Tells the component framework where this plugin's components live, as a file system folder
 * inside the bundle and as a bundle-relative path. Both methods branch on getFolderName the same
 * way, so their results name the same folder.
 */
package org.talend.transform.components;

import java.io.File;
import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.talend.core.model.components.AbstractComponentsProvider;
import org.talend.core.model.components.ComponentUtilities;

public class ComponentsProvider extends AbstractComponentsProvider {

    @Override
    protected File getExternalComponentsLocation() {
        final URL url = FileLocator.find(ComponentPlugin.getDefault().getBundle(), new Path("components"), null); //$NON-NLS-1$
        try {
            final URL fileUrl = FileLocator.toFileURL(url);
            File file = new File(fileUrl.getPath());
            // Any folder name other than components resolves to components/ext/ plus
            // ComponentUtilities.getExtFolder of that name.
            if (!"components".equals(getFolderName())) { //$NON-NLS-1$
                IPath path = new Path("ext").append(ComponentUtilities.getExtFolder(getFolderName())); //$NON-NLS-1$ 
                file = new File(file, path.toOSString());
            }
            return file;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only when resolving the folder threw; the stack trace is printed and callers get
        // null.
        return null;
    }

    @Override
    public String getComponentsLocation() {
        // For example, the folder name components yields "components".
        IPath path = new Path("components"); //$NON-NLS-1$
        if (!"components".equals(getFolderName())) { //$NON-NLS-1$
            path = path.append("ext").append(ComponentUtilities.getExtFolder(getFolderName())); //$NON-NLS-1$ 
        }
        return path.toString();
    }

}
