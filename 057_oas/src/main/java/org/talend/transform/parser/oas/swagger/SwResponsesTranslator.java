/*
 * Turns one Swagger response into a data-model type and hands it to the shared SwTranslator, which
 * also supplies the resolver and model factory. A referenced response becomes a reference type to
 * its resolved model. A response without a schema yields null. Any other response has its schema
 * translated under a name built from the HTTP method and status code.
 */
package org.talend.transform.parser.oas.swagger;

import io.swagger.models.Model;
import io.swagger.models.RefResponse;
import io.swagger.models.Response;

import org.talend.transform.parser.model.ModelFactory;
import org.talend.transform.parser.model.ModelType;

public class SwResponsesTranslator {

    private final SwTranslator _translator;

    public SwResponsesTranslator(final SwTranslator translator) {
        _translator = translator;
    }

    public void translate(final String httpMethodName, final String httpCode, final Response swResp,
            final SubFolderSupplier respsFolderSupplier) {
        // For method "get" and code "200" the name is "get_200", which names the translated type.
        final String opStatusName = httpMethodName + "_" + httpCode;
        final ModelType<?> dmType = this.translate(opStatusName, swResp);
        _translator.addStructureIfNeeded(dmType, respsFolderSupplier);
    }

    private ModelType<?> translate(final String swName, final Response swResp) {
        if (swResp instanceof RefResponse) {
            final Model targetModel = this.getResolver().resolve((RefResponse) swResp);
            return _translator.aDmRefType(swName, targetModel);
        } else if (swResp.getResponseSchema() == null) {
            return null;
        } else {
            return _translator.translate(swName, swResp.getResponseSchema());
        }
    }

    public SwResolver getResolver() {
        return _translator.getResolver();
    }

    public ModelFactory getDmFactory() {
        return _translator.getDmFactory();
    }
}
