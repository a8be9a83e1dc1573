// Stand-in for the host studio's CreatingItemDisplayGroup (org.talend.repository.ui.creating).
package org.talend.repository.ui.creating;

public enum CreatingItemDisplayGroup {
}
