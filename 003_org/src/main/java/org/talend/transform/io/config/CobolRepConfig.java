package org.talend.transform.io.config;

import org.apache.avro.AvroRuntimeException;
import org.apache.avro.Schema;
import org.apache.avro.data.RecordBuilder;
import org.apache.avro.specific.AvroGenerated;
import org.apache.avro.specific.SpecificRecord;
import org.apache.avro.specific.SpecificRecordBase;
import org.apache.avro.specific.SpecificRecordBuilderBase;

/**
 * Avro specific record of nine nullable settings. The no-arg constructor leaves every field null.
 * Schema defaults are applied only through Builder.build().
 */
@AvroGenerated
public class CobolRepConfig extends RepConfigBase<CobolRepConfig> implements SpecificRecord {
    /**
     * Each field is a union of its type and null, with the non-null type first, because Avro
     * requires a union default to match the first branch. Here the defaults are "Cobol", "IBM037",
     * "BIG_ENDIAN", 1000 and false. The "avro.java.string" property makes strings read as
     * java.lang.String, which the String casts in put() rely on. The order of fields here fixes
     * the indexes 0 to 8 used by get, put and the builder flags.
     */
    public static final Schema SCHEMA$ = new Schema.Parser()
            .parse("{\"type\":\"record\",\"name\":\"CobolRepConfig\",\"namespace\":\"org.talend.transform.io.config\",\"fields\":[{\"name\":\"name\",\"type\":[{\"type\":\"string\",\"avro.java.string\":\"String\"},\"null\"],\"default\":\"Cobol\"},{\"name\":\"encoding\",\"type\":[{\"type\":\"string\",\"avro.java.string\":\"String\"},\"null\"],\"default\":\"IBM037\"},{\"name\":\"byteOrder\",\"type\":[{\"type\":\"string\",\"avro.java.string\":\"String\"},\"null\"],\"default\":\"BIG_ENDIAN\"},{\"name\":\"largeOccursErrorThreshold\",\"type\":[\"int\",\"null\"],\"default\":1000},{\"name\":\"padDecimalsOnReadWithLeadingZeroes\",\"type\":[\"boolean\",\"null\"],\"default\":false},{\"name\":\"allowSpacesForPackedDecimals\",\"type\":[\"boolean\",\"null\"],\"default\":false},{\"name\":\"allowAnyCharForDisplayDecimals\",\"type\":[\"boolean\",\"null\"],\"default\":false},{\"name\":\"allowAnyCharForZonedDecimals\",\"type\":[\"boolean\",\"null\"],\"default\":false},{\"name\":\"allowAnyCharForPackedDecimals\",\"type\":[\"boolean\",\"null\"],\"default\":false}]}");

    /**
     * Static access to the same schema instance that getSchema() returns.
     */
    public static Schema getClassSchema() {
        return SCHEMA$;
    }

    /**
     * Public fields are declared in schema order, which get and put mirror by index. The accessors
     * below are preferred.
     */
    @Deprecated
    public String name;
    @Deprecated
    public String encoding;
    @Deprecated
    public String byteOrder;
    /**
     * Boxed, so null is a legal value matching the null branch of the union. Unboxing it without a
     * check throws NullPointerException.
     */
    @Deprecated
    public Integer largeOccursErrorThreshold;
    /**
     * The five Boolean fields may also hold null, which is neither true nor false to callers.
     */
    @Deprecated
    public Boolean padDecimalsOnReadWithLeadingZeroes;
    @Deprecated
    public Boolean allowSpacesForPackedDecimals;
    @Deprecated
    public Boolean allowAnyCharForDisplayDecimals;
    @Deprecated
    public Boolean allowAnyCharForZonedDecimals;
    @Deprecated
    public Boolean allowAnyCharForPackedDecimals;

    /**
     * Default constructor. Note that this does not initialize fields to their default values from the schema. If that
     * is desired then one should use <code>newBuilder()</code>.
     */
    public CobolRepConfig() {
    }

    /**
     * All-args constructor.
     */
    public CobolRepConfig(String name, String encoding, String byteOrder, Integer largeOccursErrorThreshold,
            Boolean padDecimalsOnReadWithLeadingZeroes, Boolean allowSpacesForPackedDecimals,
            Boolean allowAnyCharForDisplayDecimals, Boolean allowAnyCharForZonedDecimals,
            Boolean allowAnyCharForPackedDecimals) {
        // Stores the values as given, null included. No validation against the schema and no
        // defaults are applied, unlike Builder.build().
        this.name = name;
        this.encoding = encoding;
        this.byteOrder = byteOrder;
        this.largeOccursErrorThreshold = largeOccursErrorThreshold;
        this.padDecimalsOnReadWithLeadingZeroes = padDecimalsOnReadWithLeadingZeroes;
        this.allowSpacesForPackedDecimals = allowSpacesForPackedDecimals;
        this.allowAnyCharForDisplayDecimals = allowAnyCharForDisplayDecimals;
        this.allowAnyCharForZonedDecimals = allowAnyCharForZonedDecimals;
        this.allowAnyCharForPackedDecimals = allowAnyCharForPackedDecimals;
    }

    /**
     * Avro readers and writers use this schema to map field positions to the indexes of get and
     * put.
     */
    @Override
    public Schema getSchema() {
        return SCHEMA$;
    }

    @Override
    public org.talend.transform.schema.SchemaExternalConstants.Representation getRepresentation() {
        return org.talend.transform.schema.SchemaExternalConstants.Representation.COBOL;
    }

    // Used by DatumWriter. Applications should not call.
    @Override
    public Object get(int field$) {
        // Indexes 0 to 8 follow the schema field order. Adding or reordering a schema field means
        // updating this switch, put() and every fieldSetFlags index in the builder.
        switch (field$) {
        case 0:
            return name;
        case 1:
            return encoding;
        case 2:
            return byteOrder;
        case 3:
            return largeOccursErrorThreshold;
        case 4:
            return padDecimalsOnReadWithLeadingZeroes;
        case 5:
            return allowSpacesForPackedDecimals;
        case 6:
            return allowAnyCharForDisplayDecimals;
        case 7:
            return allowAnyCharForZonedDecimals;
        case 8:
            return allowAnyCharForPackedDecimals;
        default:
            // Any index outside 0 to 8 ends here.
            throw new AvroRuntimeException("Bad index");
        }
    }

    // Used by DatumReader. Applications should not call.
    @SuppressWarnings(value = "unchecked")
    @Override
    public void put(int field$, Object value$) {
        // The casts assume the value already matches the schema type. A value of another type
        // throws ClassCastException instead of being converted.
        switch (field$) {
        case 0:
            name = (String) value$;
            break;
        case 1:
            encoding = (String) value$;
            break;
        case 2:
            byteOrder = (String) value$;
            break;
        case 3:
            largeOccursErrorThreshold = (Integer) value$;
            break;
        case 4:
            padDecimalsOnReadWithLeadingZeroes = (Boolean) value$;
            break;
        case 5:
            allowSpacesForPackedDecimals = (Boolean) value$;
            break;
        case 6:
            allowAnyCharForDisplayDecimals = (Boolean) value$;
            break;
        case 7:
            allowAnyCharForZonedDecimals = (Boolean) value$;
            break;
        case 8:
            allowAnyCharForPackedDecimals = (Boolean) value$;
            break;
        default:
            throw new AvroRuntimeException("Bad index");
        }
    }

    /** Gets the value of the 'name' field. */
    public String getName() {
        return name;
    }

    /** Sets the value of the 'name' field. */
    public void setName(String value) {
        // Plain assignment. Unlike Builder.setName, there is no schema validation here.
        this.name = value;
    }

    /** Gets the value of the 'encoding' field. */
    public String getEncoding() {
        return encoding;
    }

    /** Sets the value of the 'encoding' field. */
    public void setEncoding(String value) {
        this.encoding = value;
    }

    /** Gets the value of the 'byteOrder' field. */
    public String getByteOrder() {
        return byteOrder;
    }

    /** Sets the value of the 'byteOrder' field. */
    public void setByteOrder(String value) {
        this.byteOrder = value;
    }

    /** Gets the value of the 'largeOccursErrorThreshold' field. */
    public Integer getLargeOccursErrorThreshold() {
        // May be null after the no-arg constructor, or when null was passed in.
        return largeOccursErrorThreshold;
    }

    /** Sets the value of the 'largeOccursErrorThreshold' field. */
    public void setLargeOccursErrorThreshold(Integer value) {
        // Any Integer is accepted, including null, zero and negative values. No range is enforced
        // here.
        this.largeOccursErrorThreshold = value;
    }

    /** Gets the value of the 'padDecimalsOnReadWithLeadingZeroes' field. */
    public Boolean getPadDecimalsOnReadWithLeadingZeroes() {
        return padDecimalsOnReadWithLeadingZeroes;
    }

    /** Sets the value of the 'padDecimalsOnReadWithLeadingZeroes' field. */
    public void setPadDecimalsOnReadWithLeadingZeroes(Boolean value) {
        this.padDecimalsOnReadWithLeadingZeroes = value;
    }

    /** Gets the value of the 'allowSpacesForPackedDecimals' field. */
    public Boolean getAllowSpacesForPackedDecimals() {
        return allowSpacesForPackedDecimals;
    }

    /** Sets the value of the 'allowSpacesForPackedDecimals' field. */
    public void setAllowSpacesForPackedDecimals(Boolean value) {
        this.allowSpacesForPackedDecimals = value;
    }

    /** Gets the value of the 'allowAnyCharForDisplayDecimals' field. */
    public Boolean getAllowAnyCharForDisplayDecimals() {
        return allowAnyCharForDisplayDecimals;
    }

    /** Sets the value of the 'allowAnyCharForDisplayDecimals' field. */
    public void setAllowAnyCharForDisplayDecimals(Boolean value) {
        this.allowAnyCharForDisplayDecimals = value;
    }

    /** Gets the value of the 'allowAnyCharForZonedDecimals' field. */
    public Boolean getAllowAnyCharForZonedDecimals() {
        return allowAnyCharForZonedDecimals;
    }

    /** Sets the value of the 'allowAnyCharForZonedDecimals' field. */
    public void setAllowAnyCharForZonedDecimals(Boolean value) {
        this.allowAnyCharForZonedDecimals = value;
    }

    /** Gets the value of the 'allowAnyCharForPackedDecimals' field. */
    public Boolean getAllowAnyCharForPackedDecimals() {
        return allowAnyCharForPackedDecimals;
    }

    /** Sets the value of the 'allowAnyCharForPackedDecimals' field. */
    public void setAllowAnyCharForPackedDecimals(Boolean value) {
        this.allowAnyCharForPackedDecimals = value;
    }

    /** Creates a new CobolRepConfig RecordBuilder. */
    public static Builder newBuilder() {
        // No field starts marked as set, so build() fills every field from the schema defaults.
        return new Builder();
    }

    /** Creates a new CobolRepConfig RecordBuilder by copying an existing Builder. */
    public static Builder newBuilder(Builder other) {
        // Field values are copied, so later changes to the new builder do not affect the source.
        return new Builder(other);
    }

    /** Creates a new CobolRepConfig RecordBuilder by copying an existing CobolRepConfig instance. */
    public static Builder newBuilder(CobolRepConfig other) {
        return new Builder(other);
    }

    /** RecordBuilder for CobolRepConfig instances. */
    public static class Builder extends SpecificRecordBuilderBase<CobolRepConfig> implements RecordBuilder<CobolRepConfig> {

        /**
         * A null here is ambiguous on its own. fieldSetFlags tells whether it was set explicitly
         * or is still unset.
         */
        private String name;
        private String encoding;
        private String byteOrder;
        private Integer largeOccursErrorThreshold;
        private Boolean padDecimalsOnReadWithLeadingZeroes;
        private Boolean allowSpacesForPackedDecimals;
        private Boolean allowAnyCharForDisplayDecimals;
        private Boolean allowAnyCharForZonedDecimals;
        private Boolean allowAnyCharForPackedDecimals;

        /** Creates a new Builder */
        private Builder() {
            // The schema supplies the field list and defaults used by validate and build.
            super(CobolRepConfig.SCHEMA$);
        }

        /** Creates a Builder by copying an existing Builder */
        private Builder(Builder other) {
            // The base copy takes the source builder's schema and data model. Each field is then
            // copied individually below.
            super(other);
            // A value is copied only if the field schema accepts it. A copied field is marked as
            // set, so build() keeps it rather than falling back to the default.
            if (isValidValue(fields()[0], other.name)) {
                this.name = data().deepCopy(fields()[0].schema(), other.name);
                fieldSetFlags()[0] = true;
            }
            if (isValidValue(fields()[1], other.encoding)) {
                this.encoding = data().deepCopy(fields()[1].schema(), other.encoding);
                fieldSetFlags()[1] = true;
            }
            if (isValidValue(fields()[2], other.byteOrder)) {
                this.byteOrder = data().deepCopy(fields()[2].schema(), other.byteOrder);
                fieldSetFlags()[2] = true;
            }
            if (isValidValue(fields()[3], other.largeOccursErrorThreshold)) {
                this.largeOccursErrorThreshold = data().deepCopy(fields()[3].schema(), other.largeOccursErrorThreshold);
                fieldSetFlags()[3] = true;
            }
            if (isValidValue(fields()[4], other.padDecimalsOnReadWithLeadingZeroes)) {
                this.padDecimalsOnReadWithLeadingZeroes = data().deepCopy(fields()[4].schema(),
                        other.padDecimalsOnReadWithLeadingZeroes);
                fieldSetFlags()[4] = true;
            }
            if (isValidValue(fields()[5], other.allowSpacesForPackedDecimals)) {
                this.allowSpacesForPackedDecimals = data().deepCopy(fields()[5].schema(),
                        other.allowSpacesForPackedDecimals);
                fieldSetFlags()[5] = true;
            }
            if (isValidValue(fields()[6], other.allowAnyCharForDisplayDecimals)) {
                this.allowAnyCharForDisplayDecimals = data().deepCopy(fields()[6].schema(),
                        other.allowAnyCharForDisplayDecimals);
                fieldSetFlags()[6] = true;
            }
            if (isValidValue(fields()[7], other.allowAnyCharForZonedDecimals)) {
                this.allowAnyCharForZonedDecimals = data().deepCopy(fields()[7].schema(),
                        other.allowAnyCharForZonedDecimals);
                fieldSetFlags()[7] = true;
            }
            if (isValidValue(fields()[8], other.allowAnyCharForPackedDecimals)) {
                this.allowAnyCharForPackedDecimals = data().deepCopy(fields()[8].schema(),
                        other.allowAnyCharForPackedDecimals);
                fieldSetFlags()[8] = true;
            }
        }

        /** Creates a Builder by copying an existing CobolRepConfig instance */
        private Builder(CobolRepConfig other) {
            super(CobolRepConfig.SCHEMA$);
            // Every field is nullable, so a null in the source record passes this check and is
            // marked as set. After build() it stays null instead of becoming "Cobol".
            if (isValidValue(fields()[0], other.name)) {
                this.name = data().deepCopy(fields()[0].schema(), other.name);
                fieldSetFlags()[0] = true;
            }
            if (isValidValue(fields()[1], other.encoding)) {
                this.encoding = data().deepCopy(fields()[1].schema(), other.encoding);
                fieldSetFlags()[1] = true;
            }
            if (isValidValue(fields()[2], other.byteOrder)) {
                this.byteOrder = data().deepCopy(fields()[2].schema(), other.byteOrder);
                fieldSetFlags()[2] = true;
            }
            if (isValidValue(fields()[3], other.largeOccursErrorThreshold)) {
                this.largeOccursErrorThreshold = data().deepCopy(fields()[3].schema(), other.largeOccursErrorThreshold);
                fieldSetFlags()[3] = true;
            }
            if (isValidValue(fields()[4], other.padDecimalsOnReadWithLeadingZeroes)) {
                this.padDecimalsOnReadWithLeadingZeroes = data().deepCopy(fields()[4].schema(),
                        other.padDecimalsOnReadWithLeadingZeroes);
                fieldSetFlags()[4] = true;
            }
            if (isValidValue(fields()[5], other.allowSpacesForPackedDecimals)) {
                this.allowSpacesForPackedDecimals = data().deepCopy(fields()[5].schema(),
                        other.allowSpacesForPackedDecimals);
                fieldSetFlags()[5] = true;
            }
            if (isValidValue(fields()[6], other.allowAnyCharForDisplayDecimals)) {
                this.allowAnyCharForDisplayDecimals = data().deepCopy(fields()[6].schema(),
                        other.allowAnyCharForDisplayDecimals);
                fieldSetFlags()[6] = true;
            }
            if (isValidValue(fields()[7], other.allowAnyCharForZonedDecimals)) {
                this.allowAnyCharForZonedDecimals = data().deepCopy(fields()[7].schema(),
                        other.allowAnyCharForZonedDecimals);
                fieldSetFlags()[7] = true;
            }
            if (isValidValue(fields()[8], other.allowAnyCharForPackedDecimals)) {
                this.allowAnyCharForPackedDecimals = data().deepCopy(fields()[8].schema(),
                        other.allowAnyCharForPackedDecimals);
                fieldSetFlags()[8] = true;
            }
        }

        /** Gets the value of the 'name' field */
        public String getName() {
            return name;
        }

        /** Sets the value of the 'name' field */
        public Builder setName(String value) {
            // validate throws AvroRuntimeException for a value the field schema rejects; null
            // passes because the field is nullable. Setting null marks the field as set, so
            // build() yields null, not "Cobol".
            validate(fields()[0], value);
            this.name = value;
            fieldSetFlags()[0] = true;
            return this;
        }

        /** Checks whether the 'name' field has been set */
        public boolean hasName() {
            // Reports the set flag, not whether the value is non-null. It returns true after
            // setName(null).
            return fieldSetFlags()[0];
        }

        /** Clears the value of the 'name' field */
        public Builder clearName() {
            // Unlike setName(null), clearing unsets the flag, so build() restores the default
            // "Cobol".
            name = null;
            fieldSetFlags()[0] = false;
            return this;
        }

        /** Gets the value of the 'encoding' field */
        public String getEncoding() {
            return encoding;
        }

        /** Sets the value of the 'encoding' field */
        public Builder setEncoding(String value) {
            validate(fields()[1], value);
            this.encoding = value;
            fieldSetFlags()[1] = true;
            return this;
        }

        /** Checks whether the 'encoding' field has been set */
        public boolean hasEncoding() {
            return fieldSetFlags()[1];
        }

        /** Clears the value of the 'encoding' field */
        public Builder clearEncoding() {
            // After clearing, build() gives the schema default "IBM037".
            encoding = null;
            fieldSetFlags()[1] = false;
            return this;
        }

        /** Gets the value of the 'byteOrder' field */
        public String getByteOrder() {
            return byteOrder;
        }

        /** Sets the value of the 'byteOrder' field */
        public Builder setByteOrder(String value) {
            validate(fields()[2], value);
            this.byteOrder = value;
            fieldSetFlags()[2] = true;
            return this;
        }

        /** Checks whether the 'byteOrder' field has been set */
        public boolean hasByteOrder() {
            return fieldSetFlags()[2];
        }

        /** Clears the value of the 'byteOrder' field */
        public Builder clearByteOrder() {
            // After clearing, build() gives the schema default "BIG_ENDIAN".
            byteOrder = null;
            fieldSetFlags()[2] = false;
            return this;
        }

        /** Gets the value of the 'largeOccursErrorThreshold' field */
        public Integer getLargeOccursErrorThreshold() {
            return largeOccursErrorThreshold;
        }

        /** Sets the value of the 'largeOccursErrorThreshold' field */
        public Builder setLargeOccursErrorThreshold(Integer value) {
            // No range check is applied beyond the type, so 0 or a negative Integer is stored as
            // given.
            validate(fields()[3], value);
            this.largeOccursErrorThreshold = value;
            fieldSetFlags()[3] = true;
            return this;
        }

        /** Checks whether the 'largeOccursErrorThreshold' field has been set */
        public boolean hasLargeOccursErrorThreshold() {
            return fieldSetFlags()[3];
        }

        /** Clears the value of the 'largeOccursErrorThreshold' field */
        public Builder clearLargeOccursErrorThreshold() {
            // After clearing, build() gives the schema default 1000.
            largeOccursErrorThreshold = null;
            fieldSetFlags()[3] = false;
            return this;
        }

        /** Gets the value of the 'padDecimalsOnReadWithLeadingZeroes' field */
        public Boolean getPadDecimalsOnReadWithLeadingZeroes() {
            return padDecimalsOnReadWithLeadingZeroes;
        }

        /** Sets the value of the 'padDecimalsOnReadWithLeadingZeroes' field */
        public Builder setPadDecimalsOnReadWithLeadingZeroes(Boolean value) {
            // An explicit Boolean.FALSE and a cleared field both build to false. Only the explicit
            // value makes hasPadDecimalsOnReadWithLeadingZeroes() return true.
            validate(fields()[4], value);
            this.padDecimalsOnReadWithLeadingZeroes = value;
            fieldSetFlags()[4] = true;
            return this;
        }

        /** Checks whether the 'padDecimalsOnReadWithLeadingZeroes' field has been set */
        public boolean hasPadDecimalsOnReadWithLeadingZeroes() {
            return fieldSetFlags()[4];
        }

        /** Clears the value of the 'padDecimalsOnReadWithLeadingZeroes' field */
        public Builder clearPadDecimalsOnReadWithLeadingZeroes() {
            // Clearing returns this field to its schema default false at build time. The same
            // holds for the other four Boolean fields.
            padDecimalsOnReadWithLeadingZeroes = null;
            fieldSetFlags()[4] = false;
            return this;
        }

        /** Gets the value of the 'allowSpacesForPackedDecimals' field */
        public Boolean getAllowSpacesForPackedDecimals() {
            return allowSpacesForPackedDecimals;
        }

        /** Sets the value of the 'allowSpacesForPackedDecimals' field */
        public Builder setAllowSpacesForPackedDecimals(Boolean value) {
            validate(fields()[5], value);
            this.allowSpacesForPackedDecimals = value;
            fieldSetFlags()[5] = true;
            return this;
        }

        /** Checks whether the 'allowSpacesForPackedDecimals' field has been set */
        public boolean hasAllowSpacesForPackedDecimals() {
            return fieldSetFlags()[5];
        }

        /** Clears the value of the 'allowSpacesForPackedDecimals' field */
        public Builder clearAllowSpacesForPackedDecimals() {
            allowSpacesForPackedDecimals = null;
            fieldSetFlags()[5] = false;
            return this;
        }

        /** Gets the value of the 'allowAnyCharForDisplayDecimals' field */
        public Boolean getAllowAnyCharForDisplayDecimals() {
            return allowAnyCharForDisplayDecimals;
        }

        /** Sets the value of the 'allowAnyCharForDisplayDecimals' field */
        public Builder setAllowAnyCharForDisplayDecimals(Boolean value) {
            validate(fields()[6], value);
            this.allowAnyCharForDisplayDecimals = value;
            fieldSetFlags()[6] = true;
            return this;
        }

        /** Checks whether the 'allowAnyCharForDisplayDecimals' field has been set */
        public boolean hasAllowAnyCharForDisplayDecimals() {
            return fieldSetFlags()[6];
        }

        /** Clears the value of the 'allowAnyCharForDisplayDecimals' field */
        public Builder clearAllowAnyCharForDisplayDecimals() {
            allowAnyCharForDisplayDecimals = null;
            fieldSetFlags()[6] = false;
            return this;
        }

        /** Gets the value of the 'allowAnyCharForZonedDecimals' field */
        public Boolean getAllowAnyCharForZonedDecimals() {
            return allowAnyCharForZonedDecimals;
        }

        /** Sets the value of the 'allowAnyCharForZonedDecimals' field */
        public Builder setAllowAnyCharForZonedDecimals(Boolean value) {
            validate(fields()[7], value);
            this.allowAnyCharForZonedDecimals = value;
            fieldSetFlags()[7] = true;
            return this;
        }

        /** Checks whether the 'allowAnyCharForZonedDecimals' field has been set */
        public boolean hasAllowAnyCharForZonedDecimals() {
            return fieldSetFlags()[7];
        }

        /** Clears the value of the 'allowAnyCharForZonedDecimals' field */
        public Builder clearAllowAnyCharForZonedDecimals() {
            allowAnyCharForZonedDecimals = null;
            fieldSetFlags()[7] = false;
            return this;
        }

        /** Gets the value of the 'allowAnyCharForPackedDecimals' field */
        public Boolean getAllowAnyCharForPackedDecimals() {
            return allowAnyCharForPackedDecimals;
        }

        /** Sets the value of the 'allowAnyCharForPackedDecimals' field */
        public Builder setAllowAnyCharForPackedDecimals(Boolean value) {
            validate(fields()[8], value);
            this.allowAnyCharForPackedDecimals = value;
            fieldSetFlags()[8] = true;
            return this;
        }

        /** Checks whether the 'allowAnyCharForPackedDecimals' field has been set */
        public boolean hasAllowAnyCharForPackedDecimals() {
            return fieldSetFlags()[8];
        }

        /** Clears the value of the 'allowAnyCharForPackedDecimals' field */
        public Builder clearAllowAnyCharForPackedDecimals() {
            allowAnyCharForPackedDecimals = null;
            fieldSetFlags()[8] = false;
            return this;
        }

        @Override
        public CobolRepConfig build() {
            try {
                // Each field comes from the builder when its flag is set, otherwise from the
                // schema default. For example,
                // newBuilder().setLargeOccursErrorThreshold(50).build() gives threshold 50, name
                // "Cobol", encoding "IBM037", byteOrder "BIG_ENDIAN" and all five Boolean fields
                // false.
                CobolRepConfig record = new CobolRepConfig();
                // defaultValue reads the field's default from the schema. The cast must match the
                // field's Java type.
                record.name = fieldSetFlags()[0] ? this.name : (String) defaultValue(fields()[0]);
                record.encoding = fieldSetFlags()[1] ? this.encoding : (String) defaultValue(fields()[1]);
                record.byteOrder = fieldSetFlags()[2] ? this.byteOrder : (String) defaultValue(fields()[2]);
                record.largeOccursErrorThreshold = fieldSetFlags()[3] ? this.largeOccursErrorThreshold
                        : (Integer) defaultValue(fields()[3]);
                record.padDecimalsOnReadWithLeadingZeroes = fieldSetFlags()[4] ? this.padDecimalsOnReadWithLeadingZeroes
                        : (Boolean) defaultValue(fields()[4]);
                record.allowSpacesForPackedDecimals = fieldSetFlags()[5] ? this.allowSpacesForPackedDecimals
                        : (Boolean) defaultValue(fields()[5]);
                record.allowAnyCharForDisplayDecimals = fieldSetFlags()[6] ? this.allowAnyCharForDisplayDecimals
                        : (Boolean) defaultValue(fields()[6]);
                record.allowAnyCharForZonedDecimals = fieldSetFlags()[7] ? this.allowAnyCharForZonedDecimals
                        : (Boolean) defaultValue(fields()[7]);
                record.allowAnyCharForPackedDecimals = fieldSetFlags()[8] ? this.allowAnyCharForPackedDecimals
                        : (Boolean) defaultValue(fields()[8]);
                return record;
            } catch (Exception e) {
                throw new AvroRuntimeException(e);
            }
        }
    }
}
