// Stand-in for the host studio's ICreatingItemProvider (org.talend.repository.ui.creating).
package org.talend.repository.ui.creating;

public interface ICreatingItemProvider {
}
