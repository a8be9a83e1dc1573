package org.talend.transform.views.dsql.controller.context;

import org.talend.maplang.el.interpreter.api.ExprValueType;

/**
 * Represents a context or global variable.
 *
 */
public class ContextVariable implements Comparable<ContextVariable> {
    /**
     * Instances sort by name only (see compareTo). equals is not overridden, so two variables with
     * the same name compare as 0 but are not equal.
     */
    private String name;
    private Type type;
    private Object value;
    private String valueAsString;

    /**
     * Supported types of context or global variable.
     *
     */
    public enum Type {
        /** Type for boolean. */
        BOOLEAN("id_Boolean", ExprValueType.BOOLEAN, "Boolean"), //$NON-NLS-1$ //$NON-NLS-2$
        /** Type for character. */
        CHARACTER("id_Character", ExprValueType.STRING, "String"), //$NON-NLS-1$ //$NON-NLS-2$
        /** Type for date. */
        DATE("id_Date", ExprValueType.DATE, "Date"), //$NON-NLS-1$ //$NON-NLS-2$
        /** Type for double. */
        DOUBLE("id_Double", ExprValueType.DOUBLE, "Double"), //$NON-NLS-1$ //$NON-NLS-2$
        /** Type for float. */
        FLOAT("id_Float", ExprValueType.FLOAT, "Float"), //$NON-NLS-1$ //$NON-NLS-2$
        /** Type for integer. */
        INTEGER("id_Integer", ExprValueType.INTEGER, "Integer"), //$NON-NLS-1$ //$NON-NLS-2$
        /** Type for long. */
        LONG("id_Long", ExprValueType.LONG, "Long"), //$NON-NLS-1$ //$NON-NLS-2$
        /** Type for short. */
        SHORT("id_Short", ExprValueType.INTEGER, "Integer"), //$NON-NLS-1$ //$NON-NLS-2$
        /** Type for string. */
        STRING("id_String", ExprValueType.STRING, "String"), //$NON-NLS-1$ //$NON-NLS-2$
        /** Type for big decimal. */
        BIGDECIMAL("id_BigDecimal", ExprValueType.BIGDECIMAL, "BigDecimal"); //$NON-NLS-1$ //$NON-NLS-2$

        /**
         * Mappings are not one-to-one. SHORT uses the INTEGER DSQL type and the "Integer" label,
         * and CHARACTER uses STRING and "String".
         */
        private String studioId;
        private ExprValueType dsqlType;
        private String dsqlLabel;

        private Type(String studioId, ExprValueType dsqlType, String dsqlLabel) {
            this.studioId = studioId;
            this.dsqlType = dsqlType;
            this.dsqlLabel = dsqlLabel;
        }

        /**
         * Return field studioId.
         *
         * @return the field value.
         */
        public String getStudioId() {
            return studioId;
        }

        /**
         * Return field dsqlType.
         *
         * @return the field value.
         */
        public ExprValueType getDsqlType() {
            return dsqlType;
        }

        /**
         * Return field dsqlLabel.
         *
         * @return the field value.
         */
        public String getDsqlLabel() {
            return dsqlLabel;
        }

        /**
         * Returns the type enumeration matching with the given string from studio, if it exists.
         *
         * @param studioType type from studio
         * @return the type enumeration if it exists ; null otherwise
         */
        public static Type getType(String studioType) {
            // Matching on the studio id is exact and case-sensitive. An unknown or null id returns
            // null.
            for (Type type : values()) {
                if (type.getStudioId().equals(studioType)) {
                    return type;
                }
            }
            return null;
        }
    }

    /**
     * Constructor with needed fields.
     *
     * @param name
     * @param type
     * @param value
     * @param valueAsString
     */
    public ContextVariable(String name, Type type, Object value, String valueAsString) {
        this.name = name;
        this.type = type;
        this.value = value;
        // valueAsString is stored as given and never derived from value, so the two can disagree.
        this.valueAsString = valueAsString;
    }

    /**
     * Return field name.
     *
     * @return the field value.
     */
    public String getName() {
        return name;
    }

    /**
     * Checks if a type is defined.
     *
     * @return true if a type is defined.
     */
    public boolean hasType() {
        if (type != null) {
            return true;
        }
        return false;
    }

    /**
     * Defines the type of the variable.
     *
     * @param type
     */
    public void setType(Type type) {
        this.type = type;
    }

    /**
     * Return field type.
     *
     * @return the field value.
     */
    public Type getType() {
        return type;
    }

    /**
     * Return field type.
     *
     * @return the field value as a string.
     */
    public String getTypeAsString() {
        // Throws NullPointerException when no type is set; check hasType() first.
        return type.getDsqlLabel();
    }

    /**
     * Checks if this variable is a string.
     *
     * @return true is this variable is a string.
     */
    public boolean isString() {
        // Only STRING counts, so CHARACTER returns false even though its DSQL type is STRING.
        if (type == Type.STRING) {
            return true;
        }
        return false;
    }

    /**
     * Return field value.
     *
     * @return the field value.
     */
    public Object getValue() {
        return value;
    }

    /**
     * Return field valueAsString.
     *
     * @return the field value as a string.
     */
    public String getValueAsString() {
        return valueAsString;
    }

    @Override
    public int compareTo(ContextVariable cv) {
        // Throws NullPointerException if either name is null.
        return name.compareTo(cv.getName());
    }

}
