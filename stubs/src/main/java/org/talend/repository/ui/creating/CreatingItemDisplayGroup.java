// Stand-in for the host studio's CreatingItemDisplayGroup (org.talend.repository.ui.creating): the groups of
// entries in a section of the "create" menu.
package org.talend.repository.ui.creating;

public enum CreatingItemDisplayGroup {
    Design,
    Metadata
}
