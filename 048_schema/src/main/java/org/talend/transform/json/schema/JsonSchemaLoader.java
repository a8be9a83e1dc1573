/*
 * Builds a schema model from parsed raw input and its retrieval URI by handing both to a model
 * builder.
 */
package org.talend.transform.json.schema;

import java.net.URI;

import org.talend.transform.json.schema.model.JsonSchemaModel;

public class JsonSchemaLoader {

    private final JsonSchemaRefResolver _resolver;

    public JsonSchemaLoader(JsonSchemaRefResolver resolver) {
        _resolver = resolver;
    }

    public JsonSchemaModel load(URI retrievalURI, Object raw) {
    	// Each call makes a new builder; only the resolver is reused across loads.
    	JsonSchemaModelBuilder bldr = new JsonSchemaModelBuilder(_resolver);
    	return bldr.build(retrievalURI, raw);
    }
}
