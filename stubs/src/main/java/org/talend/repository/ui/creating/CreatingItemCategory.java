// Stand-in for the host studio's CreatingItemCategory (org.talend.repository.ui.creating).
package org.talend.repository.ui.creating;

public enum CreatingItemCategory {
}
