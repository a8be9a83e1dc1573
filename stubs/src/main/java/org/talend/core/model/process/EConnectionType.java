// Stand-in for the host studio's EConnectionType (org.talend.core.model.process): the kinds of links, each with
// its categories (1 main, 2 data, 4 flow, 8 execution).
package org.talend.core.model.process;

public enum EConnectionType {
    FLOW_MAIN(1 | 2 | 4),
    FLOW_MERGE(1 | 2 | 4),
    FLOW_REF(2 | 4),
    ON_SUBJOB_OK(8),
    RUN_IF(8);

    private final int categories;

    EConnectionType(int categories) {
        this.categories = categories;
    }

    public boolean hasConnectionCategory(int category) {
        return (categories & category) != 0;
    }

    public String getName() {
        return name();
    }
}
