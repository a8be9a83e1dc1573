package org.talend.transform.parser.xsd;

import org.apache.ws.commons.schema.XmlSchema;
import org.apache.ws.commons.schema.XmlSchemaCollection;

/**
 * Process a schema collection in several passes if needed.
 */
public abstract class AbstractXsdSchemaHandler {

    private final XmlSchemaCollection _schemaCollection;

    /**
     * setUp and all processing run inside this constructor, before subclass constructors and field
     * initializers. Subclass state must therefore be created in setUp, and field initializers
     * would overwrite what processing filled in.
     */
    public AbstractXsdSchemaHandler(final XmlSchemaCollection schemaCollection) {
        _schemaCollection = schemaCollection;
        setUp();
        // process
        processSchemaCollection();
    }

    private void processSchemaCollection() {
        for (final XmlSchema schema : _schemaCollection.getXmlSchemas()) {
            processSchema(schema);
        }
    }

    /**
     * Process one schema of the schema collection. The collection can contains multiple schema if there are includes or a wsdl resource registered as a schema collection.
     *
     * @param schema
     */
    public abstract void processSchema(XmlSchema schema);

    /**
     * Initialize the class.
     */
    public abstract void setUp();

    /**
     * @return the schemaCollection
     */
    public XmlSchemaCollection getSchemaCollection() {
        return _schemaCollection;
    }
}
