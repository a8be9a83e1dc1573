// Stand-in for the host studio's CreatingItemUtil (org.talend.repository.ui.creating).
package org.talend.repository.ui.creating;

public class CreatingItemUtil {
}
