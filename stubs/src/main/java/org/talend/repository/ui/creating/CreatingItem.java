// Stand-in for the host studio's CreatingItem (org.talend.repository.ui.creating).
package org.talend.repository.ui.creating;

public class CreatingItem {
}
