// Stand-in for the host studio's CreatingItemCategory (org.talend.repository.ui.creating): the sections of the
// "create" menu.
package org.talend.repository.ui.creating;

public enum CreatingItemCategory {
    DATA_INTEGRATION,
    DATA_MAPPING
}
