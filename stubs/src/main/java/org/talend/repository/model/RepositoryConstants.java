// Stand-in for the host studio's RepositoryConstants (org.talend.repository.model): the patterns item names must match.
package org.talend.repository.model;

import org.talend.core.model.repository.ERepositoryObjectType;

public final class RepositoryConstants {

    public static final String CODE_ITEM_PATTERN = "^[a-zA-Z]+[a-zA-Z0-9\\_]*$"; //$NON-NLS-1$

    public static final String METADATA_NAME_PATTERN = "^[a-zA-Z_\\u0080-\\uFFFF]+[a-zA-Z0-9\\.\\-_\\u0080-\\uFFFF ]*$"; //$NON-NLS-1$

    private RepositoryConstants() {
    }

    public static String getPattern(ERepositoryObjectType type) {
        return type == ERepositoryObjectType.PROCESS || type == ERepositoryObjectType.JOBLET ? CODE_ITEM_PATTERN
                : METADATA_NAME_PATTERN;
    }
}
