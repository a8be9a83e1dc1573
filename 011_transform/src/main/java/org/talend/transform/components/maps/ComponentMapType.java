package org.talend.transform.components.maps;

import org.talend.transform.components.Messages;

/**
 * The kinds of map a job component can create. The first constant is the one the creation wizards
 * select by default, the same one a new configuration starts with.
 */
public enum ComponentMapType {

    DSQL_MAP(Messages.ComponentMapType_dsqlMap_name, Messages.ComponentMapType_dsqlMap_description),

    STANDARD_MAP(Messages.ComponentMapType_stdMap_name, Messages.ComponentMapType_stdMap_description);

    private final String label;

    private final String description;

    ComponentMapType(String label, String description) {
        this.label = label;
        this.description = description;
    }

    public String getLabel() {
        return label;
    }

    public String getDescription() {
        return description;
    }
}
