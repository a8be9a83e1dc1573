package org.talend.transform.flattener.api;

import java.util.ArrayList;
import java.util.List;

import org.apache.avro.Schema;

/**
 * this class holds the result of the flattening, in case of a single output configuration, the {@link FlattenerResult} will hold
 * only one output schema and multiple schemas for a multi-output configuration.
 */
public class FlattenerResult {
    /** holds the output schema in case single output configuration */
    private Schema outputSchema = null;

    /** holds a list of schema in case of multi output configuration */
    private List<Schema> outputSchemas = new ArrayList<>();

    /**
     * returns true if the output is a multi schema
     * 
     * @return true if the output is a multi schema
     */
    public boolean isMultiOutput() {
        // Inferred only from the missing single schema: a result with no schemas at all also
        // reports multi output, and outputSchemas is not looked at.
        if (outputSchema == null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * returns the output schema
     * 
     * @return the output schema in a single output case
     */
    public Schema getOutputSchema() {
        return outputSchema;
    }

    /**
     * returns the output schemas
     * 
     * @return the output schemas in a multi-output case
     */
    public List<Schema> getOutputSchemas() {
        // Returns the internal list itself, so a caller's changes alter this result.
        return outputSchemas;
    }

    /**
     * set the outputSchema for a single-output configuration
     * 
     * @param outputSchema
     */
    protected void setOutputSchema(Schema outputSchema) {
        // Protected, so results are filled from this package, as FlattenerImpl does.
        this.outputSchema = outputSchema;
    }

    /**
     * add a new schema in case of a multi-output configuration
     * 
     * @param schema
     */
    protected void addOutputSchemas(Schema schema) {
        this.outputSchemas.add(schema);
    }

    /**
     * returns the number of output schemas
     * 
     * @return the outputSchemas size
     */
    public int outputSchemasSize() {
        return outputSchemas.size();
    }
}
