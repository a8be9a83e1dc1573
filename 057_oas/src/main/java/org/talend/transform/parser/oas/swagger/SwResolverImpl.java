/*
 * Resolves a reference by its simple name against the component schemas of each document in list
 * order, and returns the first match. When no document has it, null is returned, and an
 * invalid-reference warning is added to the shared list if that same warning is not already there.
 */
package org.talend.transform.parser.oas.swagger;

import io.swagger.v3.core.util.RefUtils;
import io.swagger.v3.oas.models.OpenAPI;
import io.swagger.v3.oas.models.media.Schema;

import java.util.List;

public class SwResolverImpl implements SwResolver {

    private final List<OpenAPI> _openAPIs;

    private final List<String> _warnings;

    public SwResolverImpl(List<OpenAPI> openAPIs, List<String> warnings) {
        _openAPIs = openAPIs;
        _warnings = warnings;
    }

    @Override
    public Schema<?> resolve(String ref) {
        Schema<?> targetSchema = null;
        for (OpenAPI openAPI : _openAPIs) {
            targetSchema = resolve(ref, openAPI);
            if (targetSchema != null) {
                break;
            }
        }
        if (targetSchema == null) {
            String msg = Messages.getMessage("SwParser.InvalidReference", ref);
            // The message text itself is the duplicate check, so repeated lookups of the same
            // reference warn only once.
            if (!_warnings.contains(msg)) {
                _warnings.add(Messages.getMessage("SwParser.InvalidReference", ref));
            }
        }
        return targetSchema;
    }

    private Schema<?> resolve(String ref, OpenAPI openAPI) {
        if (openAPI.getComponents() == null || openAPI.getComponents().getSchemas() == null) {
            return null;
        }
        // Only the simple name is kept, for example "#/components/schemas/Pet" gives "Pet". The
        // rest of the reference does not choose the document; the first document in list order
        // that has the name wins.
        String name = (String) RefUtils.extractSimpleName(ref).getLeft();
        return openAPI.getComponents().getSchemas().get(name);
    }
}
