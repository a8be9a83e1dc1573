// Stand-in for the host studio's CreatingItemDisplayBean (org.talend.repository.ui.creating).
package org.talend.repository.ui.creating;

public class CreatingItemDisplayBean {
}
