// Stand-in for the host studio's ResourcesManager (org.talend.repository.items.importexport.manager): the files of
// an import source (folder or archive).
package org.talend.repository.items.importexport.manager;

import java.io.IOException;
import java.io.InputStream;
import java.util.Set;

import org.eclipse.core.runtime.IPath;

import org.talend.repository.items.importexport.handlers.model.ImportItem;

public abstract class ResourcesManager {

    public abstract Set<IPath> getPaths();

    public abstract InputStream getStream(IPath path, ImportItem importItem) throws IOException;
}
