// Stand-in for the host studio's ICreatingItem (org.talend.repository.ui.creating).
package org.talend.repository.ui.creating;

public interface ICreatingItem {
}
