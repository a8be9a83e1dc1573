package org.talend.transform.components.spark.common.model.fields;

/**
 * Checked exception meaning a mapped field name is absent from the named structure.
 */
public class FieldNotFoundException extends Exception {
    private static final long serialVersionUID = 1L;

    /**
     * <p>
     * Creates new instance of this exception.
     * </p>
     * 
     * @param structName structure name
     * @param mappedFieldName mapped field name
     */
    public FieldNotFoundException(final String structName, final String mappedFieldName) {
        super("Field " + mappedFieldName + " does not exists in Structure : " + structName);
    }
}
