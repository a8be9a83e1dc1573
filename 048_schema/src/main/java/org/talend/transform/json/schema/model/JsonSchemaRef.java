package org.talend.transform.json.schema.model;

import java.net.URI;
import java.util.Objects;

/**
 * A "$ref" node. The URI is absolute, resolved against the base of the schema that holds it; the
 * referenced model is bound by JsonSchemaRefResolver once every schema it may name is loaded.
 */
public class JsonSchemaRef extends JsonSchemaModelBase<JsonSchemaRef> {

    private URI _refURI;

    private JsonSchemaModel _refed;

    public URI getRefURI() {
        return _refURI;
    }

    public JsonSchemaRef setRefURI(URI refURI) {
        _refURI = refURI;
        return self();
    }

    /**
     * Null until the reference is resolved.
     */
    public JsonSchemaModel getRefed() {
        return _refed;
    }

    public JsonSchemaRef setRefed(JsonSchemaModel refed) {
        _refed = refed;
        return self();
    }

    @Override
    public JsonSchemaRef self() {
        return this;
    }

    @Override
    public void accept(JsonSchemaModelVisitor v) {
        v.visit(this);
    }

    /**
     * The referenced model is left out: it may hold this reference again (a recursive schema).
     */
    @Override
    public int hashCode() {
        return 31 * super.hashCode() + Objects.hashCode(_refURI);
    }

    @Override
    public boolean equals(Object obj) {
        return super.equals(obj) && Objects.equals(_refURI, ((JsonSchemaRef) obj)._refURI);
    }
}
