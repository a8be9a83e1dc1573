package org.talend.transform.json.schema.model;

import java.util.List;
import java.util.Objects;

/**
 * Not a core Json Schema Model.
 * Generated from Json Schema combination: allOf, anyOf and oneOf
 *
 */
public class JsonSchemaCombined extends JsonSchemaModelBase<JsonSchemaCombined> {

    /**
     * Each constant carries the JSON Schema keyword it was built from.
     */
    public enum CombinationType {

        ALLOF("allOf"),
        ANYOF("anyOf"),
        ONEOF("oneOf");

        private final String _label;

        CombinationType(String label) {
            _label = label;
        }

        @Override
        public String toString() {
            // Returns the keyword ("allOf"), not the constant name ("ALLOF").
            return _label;
        }

    }

    /**
     * This schema is not from a combination. If it is not {@code null} all schema in _schemas are
     * in an allOf semantic context. Otherwise, this is the context (allOf, oneOf or anyOf) of
     * combined schema contained in 'schemas'
     */
    private JsonSchemaModel _commonSchema;

    /**
     * List of combined schema
     */
    private List<JsonSchemaModel> _schemas;

    /**
     * 'allOf', 'oneOf' or 'anyOf'
     */
    private CombinationType _combinationType = CombinationType.ANYOF;

    public JsonSchemaModel getCommonSchema() {
        return _commonSchema;
    }

    public JsonSchemaCombined setCommonSchema(JsonSchemaModel commonSchema) {
        this._commonSchema = commonSchema;
        return self();
    }

    public List<JsonSchemaModel> getSchemas() {
        return _schemas;
    }

    public JsonSchemaCombined setSchemas(List<JsonSchemaModel> schemas) {
        _schemas = schemas;
        return self();
    }

    public CombinationType getCombinationType() {
        return _combinationType;
    }

    /**
     * Despite its name, this sets _combinationType.
     */
    public JsonSchemaCombined setUnionType(CombinationType unionType) {
        _combinationType = unionType;
        return self();
    }

    @Override
    public JsonSchemaCombined self() {
        return this;
    }

    @Override
    public void accept(JsonSchemaModelVisitor v) {
        v.visit(this);
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        // The enum hash is identity-based, so this value is only stable within one JVM run.
        result = prime * result + Objects.hash(_combinationType, _commonSchema, _schemas);
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!super.equals(obj)) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        JsonSchemaCombined other = (JsonSchemaCombined) obj;
        // Enum constants are singletons, so == is enough for the type.
        if (_combinationType == other._combinationType
                && Objects.equals(_commonSchema, other._commonSchema)
                && Objects.equals(_schemas, other._schemas)) {
            return true;
        }
        return false;
    }
}
