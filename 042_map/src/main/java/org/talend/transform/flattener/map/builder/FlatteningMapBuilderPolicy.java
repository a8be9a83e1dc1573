/*
 * Decides per column whether the builder attaches a value expression.
 */
package org.talend.transform.flattener.map.builder;

import org.talend.transform.flattener.schema.Column;

public interface FlatteningMapBuilderPolicy {

    boolean generateMappingExpressions(Column column);
}
