/*
 * Decides which files in a resource delta count for the repository viewer: sample-data and report
 * files by their folder type, any other file only when its extension is "properties".
 */
package org.talend.transform.views.utils;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceDelta;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.repository.viewer.content.VisitResourceHelper;

public class TransformVisitResourceHelper extends VisitResourceHelper {

    public TransformVisitResourceHelper(IResourceDelta srcDelta) {
        super(srcDelta);
    }

    @Override
    protected boolean isValidFileResource(IResource res) {
        ERepositoryObjectType type = TransformResourceUtil.getType(res);
        // getType returns null for one-segment paths and .gitkeep files, so these fall through to
        // the extension check.
        if (TransformResourceUtil.isSampleFileResource(type)) {
            return true;
        }
        return "properties".equals(res.getFileExtension()); //$NON-NLS-1$
    }

}
