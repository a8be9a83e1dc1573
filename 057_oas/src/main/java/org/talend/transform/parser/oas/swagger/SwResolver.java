/*
 * Looks up the schema that a reference string points to.
 */
package org.talend.transform.parser.oas.swagger;

import io.swagger.v3.oas.models.media.Schema;

public interface SwResolver {
    public Schema<?> resolve(String ref);
}
