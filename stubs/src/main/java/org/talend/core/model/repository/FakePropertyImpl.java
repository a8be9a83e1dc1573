// Stand-in for the host studio's FakePropertyImpl (org.talend.core.model.repository): a property of a file that
// is not stored in the repository, known by its path.
package org.talend.core.model.repository;

import org.eclipse.core.runtime.IPath;
import org.talend.core.model.properties.impl.PropertyImpl;

public class FakePropertyImpl extends PropertyImpl {

    private IPath itemPath;

    public FakePropertyImpl() {
        super();
    }

    public IPath getItemPath() {
        return itemPath;
    }

    public void setItemPath(IPath itemPath) {
        this.itemPath = itemPath;
    }
}
