package org.talend.transform.io.config;

import org.apache.avro.AvroRuntimeException;
import org.apache.avro.Schema;
import org.apache.avro.data.RecordBuilder;
import org.apache.avro.specific.AvroGenerated;
import org.apache.avro.specific.SpecificRecord;
import org.apache.avro.specific.SpecificRecordBase;
import org.apache.avro.specific.SpecificRecordBuilderBase;

/**
 * Avro specific record. The schema in SCHEMA$, the positional switches in get and put, and the
 * builder's array indexes must agree field by field.
 */
@AvroGenerated
public class FlatRepConfig extends SpecificRecordBase implements SpecificRecord {

    /**
     * Field order in this schema fixes the positional index used throughout the class. encoding is
     * 0 and padOccurs is 16, and get, put, fields() and fieldSetFlags() all depend on that
     * numbering. Reordering, inserting or removing a field means renumbering every switch case and
     * array index below. Each field is a union with null. Where the default is not null, the
     * non-null branch comes first, because an Avro default must match the first branch of its
     * union. That is why userSpecifiedNewLine and outputDelimiterToUse, whose default is null,
     * list null first. The avro.java.string property makes strings decode as java.lang.String
     * rather than Utf8, and the String casts in put and build rely on that.
     */
    public final static Schema SCHEMA$
            = new Schema.Parser().parse("{\"type\":\"record\",\"name\":\"FlatRepConfig\",\"namespace\":\"org.talend.transform.io.config\",\"fields\":[{\"name\":\"encoding\",\"type\":[{\"type\":\"string\",\"avro.java.string\":\"String\"},\"null\"],\"default\":\"UTF-8\"},{\"name\":\"byteOrder\",\"type\":[{\"type\":\"string\",\"avro.java.string\":\"String\"},\"null\"],\"default\":\"BIG_ENDIAN\"},{\"name\":\"binaryPhysicalEncoding\",\"type\":[\"boolean\",\"null\"],\"default\":false},{\"name\":\"numRowsSkip\",\"type\":[\"int\",\"null\"],\"default\":0},{\"name\":\"binaryEncodeDecimals\",\"type\":[\"boolean\",\"null\"],\"default\":false},{\"name\":\"ignoreAmbiguousInitTerms\",\"type\":[\"boolean\",\"null\"],\"default\":false},{\"name\":\"userSpecifiedNewLine\",\"type\":[\"null\",{\"type\":\"string\",\"avro.java.string\":\"String\"}],\"default\":null},{\"name\":\"newLineType\",\"type\":[{\"type\":\"enum\",\"name\":\"NewLineType\",\"symbols\":[\"PLATFORM\",\"SPECIFIED\",\"WINDOWS\",\"UNIX\",\"MAC\"]},\"null\"],\"default\":\"PLATFORM\"},{\"name\":\"positional\",\"type\":[\"boolean\",\"null\"],\"default\":false},{\"name\":\"truncatable\",\"type\":[\"boolean\",\"null\"],\"default\":false},{\"name\":\"outputAsDelimited\",\"type\":[\"boolean\",\"null\"],\"default\":false},{\"name\":\"outputDelimiter\",\"type\":[{\"type\":\"string\",\"avro.java.string\":\"String\"},\"null\"],\"default\":\",\"},{\"name\":\"outputDelimiterToUse\",\"type\":[\"null\",{\"type\":\"string\",\"avro.java.string\":\"String\"}],\"default\":null},{\"name\":\"padOutputAsDelimited\",\"type\":[\"boolean\",\"null\"],\"default\":false},{\"name\":\"outputDelimitedHeader\",\"type\":[\"boolean\",\"null\"],\"default\":false},{\"name\":\"outputDelimitedHeaderUsePathNames\",\"type\":[\"boolean\",\"null\"],\"default\":false},{\"name\":\"padOccurs\",\"type\":[\"boolean\",\"null\"],\"default\":false}]}");

    /**
     * Gives access to the schema without an instance. It is the same object getSchema returns.
     */
    public static Schema getClassSchema() {
        return SCHEMA$;
    }

    /**
     * Direct access to these public fields draws a deprecation warning. The getters and setters
     * below read and write the same fields without any checks, and any field may hold null.
     */
    @Deprecated
    public java.lang.String encoding;
    @Deprecated
    public java.lang.String byteOrder;
    @Deprecated
    public java.lang.Boolean binaryPhysicalEncoding;
    @Deprecated
    public java.lang.Integer numRowsSkip;
    @Deprecated
    public java.lang.Boolean binaryEncodeDecimals;
    @Deprecated
    public java.lang.Boolean ignoreAmbiguousInitTerms;
    @Deprecated
    public java.lang.String userSpecifiedNewLine;
    @Deprecated
    public NewLineType newLineType;
    @Deprecated
    public java.lang.Boolean positional;
    @Deprecated
    public java.lang.Boolean truncatable;
    @Deprecated
    public java.lang.Boolean outputAsDelimited;
    @Deprecated
    public java.lang.String outputDelimiter;
    @Deprecated
    public java.lang.String outputDelimiterToUse;
    @Deprecated
    public java.lang.Boolean padOutputAsDelimited;
    @Deprecated
    public java.lang.Boolean outputDelimitedHeader;
    @Deprecated
    public java.lang.Boolean outputDelimitedHeaderUsePathNames;
    @Deprecated
    public java.lang.Boolean padOccurs;

    /**
     * Leaves every field null. Schema defaults are applied only by Builder.build, so a record made
     * here reads null for encoding, numRowsSkip, newLineType and the rest, not "UTF-8", 0 or
     * PLATFORM.
     */
    public FlatRepConfig() {
    }

    /**
     * Stores each argument exactly as passed, null included, with no validation and no defaults.
     * Arguments are positional and must follow the schema field order, so swapping two same-typed
     * Booleans compiles but fills the wrong fields.
     */
    public FlatRepConfig(java.lang.String encoding, java.lang.String byteOrder, java.lang.Boolean binaryPhysicalEncoding, java.lang.Integer numRowsSkip, java.lang.Boolean binaryEncodeDecimals, java.lang.Boolean ignoreAmbiguousInitTerms, java.lang.String userSpecifiedNewLine, NewLineType newLineType, java.lang.Boolean positional, java.lang.Boolean truncatable, java.lang.Boolean outputAsDelimited, java.lang.String outputDelimiter, java.lang.String outputDelimiterToUse, java.lang.Boolean padOutputAsDelimited, java.lang.Boolean outputDelimitedHeader, java.lang.Boolean outputDelimitedHeaderUsePathNames, java.lang.Boolean padOccurs) {
        this.encoding = encoding;
        this.byteOrder = byteOrder;
        this.binaryPhysicalEncoding = binaryPhysicalEncoding;
        this.numRowsSkip = numRowsSkip;
        this.binaryEncodeDecimals = binaryEncodeDecimals;
        this.ignoreAmbiguousInitTerms = ignoreAmbiguousInitTerms;
        this.userSpecifiedNewLine = userSpecifiedNewLine;
        this.newLineType = newLineType;
        this.positional = positional;
        this.truncatable = truncatable;
        this.outputAsDelimited = outputAsDelimited;
        this.outputDelimiter = outputDelimiter;
        this.outputDelimiterToUse = outputDelimiterToUse;
        this.padOutputAsDelimited = padOutputAsDelimited;
        this.outputDelimitedHeader = outputDelimitedHeader;
        this.outputDelimitedHeaderUsePathNames = outputDelimitedHeaderUsePathNames;
        this.padOccurs = padOccurs;
    }

    /**
     * Returns the same shared SCHEMA$ instance as getClassSchema, for callers that hold only a
     * record.
     */
    public org.apache.avro.Schema getSchema() {
        return SCHEMA$;
    }

    /**
     * Positional read keyed by the schema field order. Case n must return the field at position n
     * in SCHEMA$, and any index outside 0..16 throws AvroRuntimeException. The returned value may
     * be null for any field.
     */
    public Object get(int field$) {
        switch (field$) {
        case 0:
            return encoding;
        case 1:
            return byteOrder;
        case 2:
            return binaryPhysicalEncoding;
        case 3:
            return numRowsSkip;
        case 4:
            return binaryEncodeDecimals;
        case 5:
            return ignoreAmbiguousInitTerms;
        case 6:
            return userSpecifiedNewLine;
        case 7:
            return newLineType;
        case 8:
            return positional;
        case 9:
            return truncatable;
        case 10:
            return outputAsDelimited;
        case 11:
            return outputDelimiter;
        case 12:
            return outputDelimiterToUse;
        case 13:
            return padOutputAsDelimited;
        case 14:
            return outputDelimitedHeader;
        case 15:
            return outputDelimitedHeaderUsePathNames;
        case 16:
            return padOccurs;
        default:
            throw new AvroRuntimeException("Bad index");
        }
    }

    /**
     * Positional write keyed by the schema field order. The value is cast without any other check,
     * so a value of the wrong Java type throws ClassCastException and leaves the field unchanged.
     * A Utf8 passed for a string field fails the String cast. Null is accepted at every index, and
     * any index outside 0..16 throws AvroRuntimeException.
     */
    public void put(int field$, Object value$) {
        switch (field$) {
        case 0:
            encoding = (java.lang.String) value$;
            break;
        case 1:
            byteOrder = (java.lang.String) value$;
            break;
        case 2:
            binaryPhysicalEncoding = (java.lang.Boolean) value$;
            break;
        case 3:
            numRowsSkip = (java.lang.Integer) value$;
            break;
        case 4:
            binaryEncodeDecimals = (java.lang.Boolean) value$;
            break;
        case 5:
            ignoreAmbiguousInitTerms = (java.lang.Boolean) value$;
            break;
        case 6:
            userSpecifiedNewLine = (java.lang.String) value$;
            break;
        case 7:
            newLineType = (NewLineType) value$;
            break;
        case 8:
            positional = (java.lang.Boolean) value$;
            break;
        case 9:
            truncatable = (java.lang.Boolean) value$;
            break;
        case 10:
            outputAsDelimited = (java.lang.Boolean) value$;
            break;
        case 11:
            outputDelimiter = (java.lang.String) value$;
            break;
        case 12:
            outputDelimiterToUse = (java.lang.String) value$;
            break;
        case 13:
            padOutputAsDelimited = (java.lang.Boolean) value$;
            break;
        case 14:
            outputDelimitedHeader = (java.lang.Boolean) value$;
            break;
        case 15:
            outputDelimitedHeaderUsePathNames = (java.lang.Boolean) value$;
            break;
        case 16:
            padOccurs = (java.lang.Boolean) value$;
            break;
        default:
            throw new AvroRuntimeException("Bad index");
        }
    }

    public java.lang.String getEncoding() {
        return encoding;
    }

    /**
     * Like every setter on the record itself, this assigns without validating against the schema
     * and tracks no set-flag. Null is accepted even for fields whose schema default is not null.
     */
    public void setEncoding(java.lang.String value) {
        this.encoding = value;
    }

    public java.lang.String getByteOrder() {
        return byteOrder;
    }

    public void setByteOrder(java.lang.String value) {
        this.byteOrder = value;
    }

    public java.lang.Boolean getBinaryPhysicalEncoding() {
        return binaryPhysicalEncoding;
    }

    public void setBinaryPhysicalEncoding(java.lang.Boolean value) {
        this.binaryPhysicalEncoding = value;
    }

    /**
     * May return null on a record made with the no-arg or all-args constructor. Unboxing the
     * result to int then throws NullPointerException.
     */
    public java.lang.Integer getNumRowsSkip() {
        return numRowsSkip;
    }

    public void setNumRowsSkip(java.lang.Integer value) {
        this.numRowsSkip = value;
    }

    public java.lang.Boolean getBinaryEncodeDecimals() {
        return binaryEncodeDecimals;
    }

    public void setBinaryEncodeDecimals(java.lang.Boolean value) {
        this.binaryEncodeDecimals = value;
    }

    public java.lang.Boolean getIgnoreAmbiguousInitTerms() {
        return ignoreAmbiguousInitTerms;
    }

    public void setIgnoreAmbiguousInitTerms(java.lang.Boolean value) {
        this.ignoreAmbiguousInitTerms = value;
    }

    public java.lang.String getUserSpecifiedNewLine() {
        return userSpecifiedNewLine;
    }

    public void setUserSpecifiedNewLine(java.lang.String value) {
        this.userSpecifiedNewLine = value;
    }

    /**
     * Null unless set. The default PLATFORM is filled in only when the record comes from
     * Builder.build.
     */
    public NewLineType getNewLineType() {
        return newLineType;
    }

    public void setNewLineType(NewLineType value) {
        this.newLineType = value;
    }

    public java.lang.Boolean getPositional() {
        return positional;
    }

    public void setPositional(java.lang.Boolean value) {
        this.positional = value;
    }

    public java.lang.Boolean getTruncatable() {
        return truncatable;
    }

    public void setTruncatable(java.lang.Boolean value) {
        this.truncatable = value;
    }

    public java.lang.Boolean getOutputAsDelimited() {
        return outputAsDelimited;
    }

    public void setOutputAsDelimited(java.lang.Boolean value) {
        this.outputAsDelimited = value;
    }

    public java.lang.String getOutputDelimiter() {
        return outputDelimiter;
    }

    public void setOutputDelimiter(java.lang.String value) {
        this.outputDelimiter = value;
    }

    public java.lang.String getOutputDelimiterToUse() {
        return outputDelimiterToUse;
    }

    public void setOutputDelimiterToUse(java.lang.String value) {
        this.outputDelimiterToUse = value;
    }

    public java.lang.Boolean getPadOutputAsDelimited() {
        return padOutputAsDelimited;
    }

    public void setPadOutputAsDelimited(java.lang.Boolean value) {
        this.padOutputAsDelimited = value;
    }

    public java.lang.Boolean getOutputDelimitedHeader() {
        return outputDelimitedHeader;
    }

    public void setOutputDelimitedHeader(java.lang.Boolean value) {
        this.outputDelimitedHeader = value;
    }

    public java.lang.Boolean getOutputDelimitedHeaderUsePathNames() {
        return outputDelimitedHeaderUsePathNames;
    }

    public void setOutputDelimitedHeaderUsePathNames(java.lang.Boolean value) {
        this.outputDelimitedHeaderUsePathNames = value;
    }

    public java.lang.Boolean getPadOccurs() {
        return padOccurs;
    }

    public void setPadOccurs(java.lang.Boolean value) {
        this.padOccurs = value;
    }

    /**
     * Creates a new FlatRepConfig RecordBuilder.
     * @return A new FlatRepConfig RecordBuilder
     */
    public static org.talend.transform.io.config.FlatRepConfig.Builder newBuilder() {
        // Returns a builder with every field unset. Building it at once gives a record holding
        // only schema defaults.
        return new org.talend.transform.io.config.FlatRepConfig.Builder();
    }

    /**
     * Creates a new FlatRepConfig RecordBuilder by copying an existing Builder.
     * @param other The existing builder to copy.
     * @return A new FlatRepConfig RecordBuilder
     */
    public static org.talend.transform.io.config.FlatRepConfig.Builder newBuilder(org.talend.transform.io.config.FlatRepConfig.Builder other) {
        // The new builder starts from the state of other. Fields that pass isValidValue are marked
        // set, so their values, null included, survive build in place of defaults.
        return new org.talend.transform.io.config.FlatRepConfig.Builder(other);
    }

    /**
     * Creates a new FlatRepConfig RecordBuilder by copying an existing FlatRepConfig instance.
     * @param other The existing instance to copy.
     * @return A new FlatRepConfig RecordBuilder
     */
    public static org.talend.transform.io.config.FlatRepConfig.Builder newBuilder(org.talend.transform.io.config.FlatRepConfig other) {
        // Fields of other that pass isValidValue are marked set. The rest stay unset and receive
        // schema defaults on build.
        return new org.talend.transform.io.config.FlatRepConfig.Builder(other);
    }

    /**
     * RecordBuilder for FlatRepConfig instances.
     */
    public static class Builder extends SpecificRecordBuilderBase<FlatRepConfig>
            implements RecordBuilder<FlatRepConfig> {

        /**
         * The builder keeps its own values. A null here is ambiguous on its own, and the matching
         * fieldSetFlags entry tells an explicit null from a field never set.
         */
        private java.lang.String encoding;
        private java.lang.String byteOrder;
        private java.lang.Boolean binaryPhysicalEncoding;
        private java.lang.Integer numRowsSkip;
        private java.lang.Boolean binaryEncodeDecimals;
        private java.lang.Boolean ignoreAmbiguousInitTerms;
        private java.lang.String userSpecifiedNewLine;
        private NewLineType newLineType;
        private java.lang.Boolean positional;
        private java.lang.Boolean truncatable;
        private java.lang.Boolean outputAsDelimited;
        private java.lang.String outputDelimiter;
        private java.lang.String outputDelimiterToUse;
        private java.lang.Boolean padOutputAsDelimited;
        private java.lang.Boolean outputDelimitedHeader;
        private java.lang.Boolean outputDelimitedHeaderUsePathNames;
        private java.lang.Boolean padOccurs;

        /** Creates a new Builder */
        private Builder() {
            // Every flag starts false, so a fresh builder yields all schema defaults on build.
            super(SCHEMA$);
        }

        /**
         * Creates a Builder by copying an existing Builder.
         * @param other The existing Builder to copy.
         */
        private Builder(org.talend.transform.io.config.FlatRepConfig.Builder other) {
            // Starts from the other builder's state before re-checking each field. Every field
            // that passes isValidValue is marked set, so build keeps the copied value, null
            // included, instead of falling back to the schema default. The source builder is not
            // modified.
            super(other);
            // Each field goes through the same check, copy and flag step. The index passed to
            // fields() and fieldSetFlags() must be the schema position of the field being copied,
            // 0 here for encoding.
            if (isValidValue(fields()[0], other.encoding)) {
                this.encoding = data().deepCopy(fields()[0].schema(), other.encoding);
                fieldSetFlags()[0] = true;
            }
            if (isValidValue(fields()[1], other.byteOrder)) {
                this.byteOrder = data().deepCopy(fields()[1].schema(), other.byteOrder);
                fieldSetFlags()[1] = true;
            }
            if (isValidValue(fields()[2], other.binaryPhysicalEncoding)) {
                this.binaryPhysicalEncoding = data().deepCopy(fields()[2].schema(), other.binaryPhysicalEncoding);
                fieldSetFlags()[2] = true;
            }
            if (isValidValue(fields()[3], other.numRowsSkip)) {
                this.numRowsSkip = data().deepCopy(fields()[3].schema(), other.numRowsSkip);
                fieldSetFlags()[3] = true;
            }
            if (isValidValue(fields()[4], other.binaryEncodeDecimals)) {
                this.binaryEncodeDecimals = data().deepCopy(fields()[4].schema(), other.binaryEncodeDecimals);
                fieldSetFlags()[4] = true;
            }
            if (isValidValue(fields()[5], other.ignoreAmbiguousInitTerms)) {
                this.ignoreAmbiguousInitTerms = data().deepCopy(fields()[5].schema(), other.ignoreAmbiguousInitTerms);
                fieldSetFlags()[5] = true;
            }
            if (isValidValue(fields()[6], other.userSpecifiedNewLine)) {
                this.userSpecifiedNewLine = data().deepCopy(fields()[6].schema(), other.userSpecifiedNewLine);
                fieldSetFlags()[6] = true;
            }
            if (isValidValue(fields()[7], other.newLineType)) {
                this.newLineType = data().deepCopy(fields()[7].schema(), other.newLineType);
                fieldSetFlags()[7] = true;
            }
            if (isValidValue(fields()[8], other.positional)) {
                this.positional = data().deepCopy(fields()[8].schema(), other.positional);
                fieldSetFlags()[8] = true;
            }
            if (isValidValue(fields()[9], other.truncatable)) {
                this.truncatable = data().deepCopy(fields()[9].schema(), other.truncatable);
                fieldSetFlags()[9] = true;
            }
            if (isValidValue(fields()[10], other.outputAsDelimited)) {
                this.outputAsDelimited = data().deepCopy(fields()[10].schema(), other.outputAsDelimited);
                fieldSetFlags()[10] = true;
            }
            if (isValidValue(fields()[11], other.outputDelimiter)) {
                this.outputDelimiter = data().deepCopy(fields()[11].schema(), other.outputDelimiter);
                fieldSetFlags()[11] = true;
            }
            if (isValidValue(fields()[12], other.outputDelimiterToUse)) {
                this.outputDelimiterToUse = data().deepCopy(fields()[12].schema(), other.outputDelimiterToUse);
                fieldSetFlags()[12] = true;
            }
            if (isValidValue(fields()[13], other.padOutputAsDelimited)) {
                this.padOutputAsDelimited = data().deepCopy(fields()[13].schema(), other.padOutputAsDelimited);
                fieldSetFlags()[13] = true;
            }
            if (isValidValue(fields()[14], other.outputDelimitedHeader)) {
                this.outputDelimitedHeader = data().deepCopy(fields()[14].schema(), other.outputDelimitedHeader);
                fieldSetFlags()[14] = true;
            }
            if (isValidValue(fields()[15], other.outputDelimitedHeaderUsePathNames)) {
                this.outputDelimitedHeaderUsePathNames = data().deepCopy(fields()[15].schema(), other.outputDelimitedHeaderUsePathNames);
                fieldSetFlags()[15] = true;
            }
            if (isValidValue(fields()[16], other.padOccurs)) {
                this.padOccurs = data().deepCopy(fields()[16].schema(), other.padOccurs);
                fieldSetFlags()[16] = true;
            }
        }

        /**
         * Creates a Builder by copying an existing FlatRepConfig instance
         * @param other The existing instance to copy.
         */
        private Builder(org.talend.transform.io.config.FlatRepConfig other) {
            // Starts with every flag false. Only fields of the source record that pass
            // isValidValue become set. A field that fails stays unset, and build later supplies
            // its schema default.
            super(SCHEMA$);
            if (isValidValue(fields()[0], other.encoding)) {
                this.encoding = data().deepCopy(fields()[0].schema(), other.encoding);
                fieldSetFlags()[0] = true;
            }
            if (isValidValue(fields()[1], other.byteOrder)) {
                this.byteOrder = data().deepCopy(fields()[1].schema(), other.byteOrder);
                fieldSetFlags()[1] = true;
            }
            if (isValidValue(fields()[2], other.binaryPhysicalEncoding)) {
                this.binaryPhysicalEncoding = data().deepCopy(fields()[2].schema(), other.binaryPhysicalEncoding);
                fieldSetFlags()[2] = true;
            }
            if (isValidValue(fields()[3], other.numRowsSkip)) {
                this.numRowsSkip = data().deepCopy(fields()[3].schema(), other.numRowsSkip);
                fieldSetFlags()[3] = true;
            }
            if (isValidValue(fields()[4], other.binaryEncodeDecimals)) {
                this.binaryEncodeDecimals = data().deepCopy(fields()[4].schema(), other.binaryEncodeDecimals);
                fieldSetFlags()[4] = true;
            }
            if (isValidValue(fields()[5], other.ignoreAmbiguousInitTerms)) {
                this.ignoreAmbiguousInitTerms = data().deepCopy(fields()[5].schema(), other.ignoreAmbiguousInitTerms);
                fieldSetFlags()[5] = true;
            }
            if (isValidValue(fields()[6], other.userSpecifiedNewLine)) {
                this.userSpecifiedNewLine = data().deepCopy(fields()[6].schema(), other.userSpecifiedNewLine);
                fieldSetFlags()[6] = true;
            }
            if (isValidValue(fields()[7], other.newLineType)) {
                this.newLineType = data().deepCopy(fields()[7].schema(), other.newLineType);
                fieldSetFlags()[7] = true;
            }
            if (isValidValue(fields()[8], other.positional)) {
                this.positional = data().deepCopy(fields()[8].schema(), other.positional);
                fieldSetFlags()[8] = true;
            }
            if (isValidValue(fields()[9], other.truncatable)) {
                this.truncatable = data().deepCopy(fields()[9].schema(), other.truncatable);
                fieldSetFlags()[9] = true;
            }
            if (isValidValue(fields()[10], other.outputAsDelimited)) {
                this.outputAsDelimited = data().deepCopy(fields()[10].schema(), other.outputAsDelimited);
                fieldSetFlags()[10] = true;
            }
            if (isValidValue(fields()[11], other.outputDelimiter)) {
                this.outputDelimiter = data().deepCopy(fields()[11].schema(), other.outputDelimiter);
                fieldSetFlags()[11] = true;
            }
            if (isValidValue(fields()[12], other.outputDelimiterToUse)) {
                this.outputDelimiterToUse = data().deepCopy(fields()[12].schema(), other.outputDelimiterToUse);
                fieldSetFlags()[12] = true;
            }
            if (isValidValue(fields()[13], other.padOutputAsDelimited)) {
                this.padOutputAsDelimited = data().deepCopy(fields()[13].schema(), other.padOutputAsDelimited);
                fieldSetFlags()[13] = true;
            }
            if (isValidValue(fields()[14], other.outputDelimitedHeader)) {
                this.outputDelimitedHeader = data().deepCopy(fields()[14].schema(), other.outputDelimitedHeader);
                fieldSetFlags()[14] = true;
            }
            if (isValidValue(fields()[15], other.outputDelimitedHeaderUsePathNames)) {
                this.outputDelimitedHeaderUsePathNames = data().deepCopy(fields()[15].schema(), other.outputDelimitedHeaderUsePathNames);
                fieldSetFlags()[15] = true;
            }
            if (isValidValue(fields()[16], other.padOccurs)) {
                this.padOccurs = data().deepCopy(fields()[16].schema(), other.padOccurs);
                fieldSetFlags()[16] = true;
            }
        }

        /**
         * Gets the value of the 'encoding' field.
         * @return The value.
         */
        public java.lang.String getEncoding() {
            return encoding;
        }

        /**
         * Sets the value of the 'encoding' field.
         * @param value The value of 'encoding'.
         * @return This builder.
         */
        public org.talend.transform.io.config.FlatRepConfig.Builder setEncoding(java.lang.String value) {
            // validate runs before the assignment and before the flag update. A value the schema
            // rejects therefore throws and leaves both the field and its set-flag as they were.
            // Every setter in this builder follows the same order.
            validate(fields()[0], value);
            this.encoding = value;
            // Setting the flag is what makes build keep this value, even null, instead of
            // substituting the default "UTF-8".
            fieldSetFlags()[0] = true;
            return this;
        }

        /**
         * Checks whether the 'encoding' field has been set.
         * @return True if the 'encoding' field has been set, false otherwise.
         */
        public boolean hasEncoding() {
            // Reports the flag, not whether the value is null. It returns true after
            // setEncoding(null) and false after clearEncoding().
            return fieldSetFlags()[0];
        }


        /**
         * Clears the value of the 'encoding' field.
         * @return This builder.
         */
        public org.talend.transform.io.config.FlatRepConfig.Builder clearEncoding() {
            // Clearing resets the flag as well as the value, so a later build gives the schema
            // default "UTF-8", not null.
            encoding = null;
            fieldSetFlags()[0] = false;
            return this;
        }

        /**
         * Gets the value of the 'byteOrder' field.
         * @return The value.
         */
        public java.lang.String getByteOrder() {
            return byteOrder;
        }

        /**
         * Sets the value of the 'byteOrder' field.
         * @param value The value of 'byteOrder'.
         * @return This builder.
         */
        public org.talend.transform.io.config.FlatRepConfig.Builder setByteOrder(java.lang.String value) {
            validate(fields()[1], value);
            this.byteOrder = value;
            fieldSetFlags()[1] = true;
            return this;
        }

        /**
         * Checks whether the 'byteOrder' field has been set.
         * @return True if the 'byteOrder' field has been set, false otherwise.
         */
        public boolean hasByteOrder() {
            return fieldSetFlags()[1];
        }


        /**
         * Clears the value of the 'byteOrder' field.
         * @return This builder.
         */
        public org.talend.transform.io.config.FlatRepConfig.Builder clearByteOrder() {
            // Clearing byteOrder makes build return the schema default "BIG_ENDIAN".
            byteOrder = null;
            fieldSetFlags()[1] = false;
            return this;
        }

        /**
         * Gets the value of the 'binaryPhysicalEncoding' field.
         * @return The value.
         */
        public java.lang.Boolean getBinaryPhysicalEncoding() {
            return binaryPhysicalEncoding;
        }

        /**
         * Sets the value of the 'binaryPhysicalEncoding' field.
         * @param value The value of 'binaryPhysicalEncoding'.
         * @return This builder.
         */
        public org.talend.transform.io.config.FlatRepConfig.Builder setBinaryPhysicalEncoding(java.lang.Boolean value) {
            validate(fields()[2], value);
            this.binaryPhysicalEncoding = value;
            fieldSetFlags()[2] = true;
            return this;
        }

        /**
         * Checks whether the 'binaryPhysicalEncoding' field has been set.
         * @return True if the 'binaryPhysicalEncoding' field has been set, false otherwise.
         */
        public boolean hasBinaryPhysicalEncoding() {
            return fieldSetFlags()[2];
        }


        /**
         * Clears the value of the 'binaryPhysicalEncoding' field.
         * @return This builder.
         */
        public org.talend.transform.io.config.FlatRepConfig.Builder clearBinaryPhysicalEncoding() {
            // Clearing gives false on build, the schema default, not null. The same holds for
            // every Boolean field of this builder.
            binaryPhysicalEncoding = null;
            fieldSetFlags()[2] = false;
            return this;
        }

        /**
         * Gets the value of the 'numRowsSkip' field.
         * @return The value.
         */
        public java.lang.Integer getNumRowsSkip() {
            return numRowsSkip;
        }

        /**
         * Sets the value of the 'numRowsSkip' field.
         * @param value The value of 'numRowsSkip'.
         * @return This builder.
         */
        public org.talend.transform.io.config.FlatRepConfig.Builder setNumRowsSkip(java.lang.Integer value) {
            // Only the schema type is checked here. The builder imposes no range on the count.
            validate(fields()[3], value);
            this.numRowsSkip = value;
            fieldSetFlags()[3] = true;
            return this;
        }

        /**
         * Checks whether the 'numRowsSkip' field has been set.
         * @return True if the 'numRowsSkip' field has been set, false otherwise.
         */
        public boolean hasNumRowsSkip() {
            return fieldSetFlags()[3];
        }


        /**
         * Clears the value of the 'numRowsSkip' field.
         * @return This builder.
         */
        public org.talend.transform.io.config.FlatRepConfig.Builder clearNumRowsSkip() {
            // Clearing numRowsSkip makes build return 0.
            numRowsSkip = null;
            fieldSetFlags()[3] = false;
            return this;
        }

        /**
         * Gets the value of the 'binaryEncodeDecimals' field.
         * @return The value.
         */
        public java.lang.Boolean getBinaryEncodeDecimals() {
            return binaryEncodeDecimals;
        }

        /**
         * Sets the value of the 'binaryEncodeDecimals' field.
         * @param value The value of 'binaryEncodeDecimals'.
         * @return This builder.
         */
        public org.talend.transform.io.config.FlatRepConfig.Builder setBinaryEncodeDecimals(java.lang.Boolean value) {
            validate(fields()[4], value);
            this.binaryEncodeDecimals = value;
            fieldSetFlags()[4] = true;
            return this;
        }

        /**
         * Checks whether the 'binaryEncodeDecimals' field has been set.
         * @return True if the 'binaryEncodeDecimals' field has been set, false otherwise.
         */
        public boolean hasBinaryEncodeDecimals() {
            return fieldSetFlags()[4];
        }


        /**
         * Clears the value of the 'binaryEncodeDecimals' field.
         * @return This builder.
         */
        public org.talend.transform.io.config.FlatRepConfig.Builder clearBinaryEncodeDecimals() {
            binaryEncodeDecimals = null;
            fieldSetFlags()[4] = false;
            return this;
        }

        /**
         * Gets the value of the 'ignoreAmbiguousInitTerms' field.
         * @return The value.
         */
        public java.lang.Boolean getIgnoreAmbiguousInitTerms() {
            return ignoreAmbiguousInitTerms;
        }

        /**
         * Sets the value of the 'ignoreAmbiguousInitTerms' field.
         * @param value The value of 'ignoreAmbiguousInitTerms'.
         * @return This builder.
         */
        public org.talend.transform.io.config.FlatRepConfig.Builder setIgnoreAmbiguousInitTerms(java.lang.Boolean value) {
            validate(fields()[5], value);
            this.ignoreAmbiguousInitTerms = value;
            fieldSetFlags()[5] = true;
            return this;
        }

        /**
         * Checks whether the 'ignoreAmbiguousInitTerms' field has been set.
         * @return True if the 'ignoreAmbiguousInitTerms' field has been set, false otherwise.
         */
        public boolean hasIgnoreAmbiguousInitTerms() {
            return fieldSetFlags()[5];
        }


        /**
         * Clears the value of the 'ignoreAmbiguousInitTerms' field.
         * @return This builder.
         */
        public org.talend.transform.io.config.FlatRepConfig.Builder clearIgnoreAmbiguousInitTerms() {
            ignoreAmbiguousInitTerms = null;
            fieldSetFlags()[5] = false;
            return this;
        }

        /**
         * Gets the value of the 'userSpecifiedNewLine' field.
         * @return The value.
         */
        public java.lang.String getUserSpecifiedNewLine() {
            return userSpecifiedNewLine;
        }

        /**
         * Sets the value of the 'userSpecifiedNewLine' field.
         * @param value The value of 'userSpecifiedNewLine'.
         * @return This builder.
         */
        public org.talend.transform.io.config.FlatRepConfig.Builder setUserSpecifiedNewLine(java.lang.String value) {
            validate(fields()[6], value);
            this.userSpecifiedNewLine = value;
            fieldSetFlags()[6] = true;
            return this;
        }

        /**
         * Checks whether the 'userSpecifiedNewLine' field has been set.
         * @return True if the 'userSpecifiedNewLine' field has been set, false otherwise.
         */
        public boolean hasUserSpecifiedNewLine() {
            return fieldSetFlags()[6];
        }


        /**
         * Clears the value of the 'userSpecifiedNewLine' field.
         * @return This builder.
         */
        public org.talend.transform.io.config.FlatRepConfig.Builder clearUserSpecifiedNewLine() {
            // userSpecifiedNewLine defaults to null, so clearing it and setting it to null both
            // give null on build. Only hasUserSpecifiedNewLine tells the two apart.
            userSpecifiedNewLine = null;
            fieldSetFlags()[6] = false;
            return this;
        }

        /**
         * Gets the value of the 'newLineType' field.
         * @return The value.
         */
        public NewLineType getNewLineType() {
            return newLineType;
        }

        /**
         * Sets the value of the 'newLineType' field.
         * @param value The value of 'newLineType'.
         * @return This builder.
         */
        public org.talend.transform.io.config.FlatRepConfig.Builder setNewLineType(NewLineType value) {
            // The value must be a NewLineType constant or null. The schema enum lists PLATFORM,
            // SPECIFIED, WINDOWS, UNIX and MAC in that order.
            validate(fields()[7], value);
            this.newLineType = value;
            fieldSetFlags()[7] = true;
            return this;
        }

        /**
         * Checks whether the 'newLineType' field has been set.
         * @return True if the 'newLineType' field has been set, false otherwise.
         */
        public boolean hasNewLineType() {
            return fieldSetFlags()[7];
        }


        /**
         * Clears the value of the 'newLineType' field.
         * @return This builder.
         */
        public org.talend.transform.io.config.FlatRepConfig.Builder clearNewLineType() {
            // Clearing newLineType makes build return PLATFORM, the schema default, not null.
            newLineType = null;
            fieldSetFlags()[7] = false;
            return this;
        }

        /**
         * Gets the value of the 'positional' field.
         * @return The value.
         */
        public java.lang.Boolean getPositional() {
            return positional;
        }

        /**
         * Sets the value of the 'positional' field.
         * @param value The value of 'positional'.
         * @return This builder.
         */
        public org.talend.transform.io.config.FlatRepConfig.Builder setPositional(java.lang.Boolean value) {
            validate(fields()[8], value);
            this.positional = value;
            fieldSetFlags()[8] = true;
            return this;
        }

        /**
         * Checks whether the 'positional' field has been set.
         * @return True if the 'positional' field has been set, false otherwise.
         */
        public boolean hasPositional() {
            return fieldSetFlags()[8];
        }


        /**
         * Clears the value of the 'positional' field.
         * @return This builder.
         */
        public org.talend.transform.io.config.FlatRepConfig.Builder clearPositional() {
            positional = null;
            fieldSetFlags()[8] = false;
            return this;
        }

        /**
         * Gets the value of the 'truncatable' field.
         * @return The value.
         */
        public java.lang.Boolean getTruncatable() {
            return truncatable;
        }

        /**
         * Sets the value of the 'truncatable' field.
         * @param value The value of 'truncatable'.
         * @return This builder.
         */
        public org.talend.transform.io.config.FlatRepConfig.Builder setTruncatable(java.lang.Boolean value) {
            validate(fields()[9], value);
            this.truncatable = value;
            fieldSetFlags()[9] = true;
            return this;
        }

        /**
         * Checks whether the 'truncatable' field has been set.
         * @return True if the 'truncatable' field has been set, false otherwise.
         */
        public boolean hasTruncatable() {
            return fieldSetFlags()[9];
        }


        /**
         * Clears the value of the 'truncatable' field.
         * @return This builder.
         */
        public org.talend.transform.io.config.FlatRepConfig.Builder clearTruncatable() {
            truncatable = null;
            fieldSetFlags()[9] = false;
            return this;
        }

        /**
         * Gets the value of the 'outputAsDelimited' field.
         * @return The value.
         */
        public java.lang.Boolean getOutputAsDelimited() {
            return outputAsDelimited;
        }

        /**
         * Sets the value of the 'outputAsDelimited' field.
         * @param value The value of 'outputAsDelimited'.
         * @return This builder.
         */
        public org.talend.transform.io.config.FlatRepConfig.Builder setOutputAsDelimited(java.lang.Boolean value) {
            validate(fields()[10], value);
            this.outputAsDelimited = value;
            fieldSetFlags()[10] = true;
            return this;
        }

        /**
         * Checks whether the 'outputAsDelimited' field has been set.
         * @return True if the 'outputAsDelimited' field has been set, false otherwise.
         */
        public boolean hasOutputAsDelimited() {
            return fieldSetFlags()[10];
        }


        /**
         * Clears the value of the 'outputAsDelimited' field.
         * @return This builder.
         */
        public org.talend.transform.io.config.FlatRepConfig.Builder clearOutputAsDelimited() {
            outputAsDelimited = null;
            fieldSetFlags()[10] = false;
            return this;
        }

        /**
         * Gets the value of the 'outputDelimiter' field.
         * @return The value.
         */
        public java.lang.String getOutputDelimiter() {
            return outputDelimiter;
        }

        /**
         * Sets the value of the 'outputDelimiter' field.
         * @param value The value of 'outputDelimiter'.
         * @return This builder.
         */
        public org.talend.transform.io.config.FlatRepConfig.Builder setOutputDelimiter(java.lang.String value) {
            validate(fields()[11], value);
            this.outputDelimiter = value;
            fieldSetFlags()[11] = true;
            return this;
        }

        /**
         * Checks whether the 'outputDelimiter' field has been set.
         * @return True if the 'outputDelimiter' field has been set, false otherwise.
         */
        public boolean hasOutputDelimiter() {
            return fieldSetFlags()[11];
        }


        /**
         * Clears the value of the 'outputDelimiter' field.
         * @return This builder.
         */
        public org.talend.transform.io.config.FlatRepConfig.Builder clearOutputDelimiter() {
            // Clearing outputDelimiter makes build return the schema default ",", not null.
            outputDelimiter = null;
            fieldSetFlags()[11] = false;
            return this;
        }

        /**
         * Gets the value of the 'outputDelimiterToUse' field.
         * @return The value.
         */
        public java.lang.String getOutputDelimiterToUse() {
            return outputDelimiterToUse;
        }

        /**
         * Sets the value of the 'outputDelimiterToUse' field.
         * @param value The value of 'outputDelimiterToUse'.
         * @return This builder.
         */
        public org.talend.transform.io.config.FlatRepConfig.Builder setOutputDelimiterToUse(java.lang.String value) {
            validate(fields()[12], value);
            this.outputDelimiterToUse = value;
            fieldSetFlags()[12] = true;
            return this;
        }

        /**
         * Checks whether the 'outputDelimiterToUse' field has been set.
         * @return True if the 'outputDelimiterToUse' field has been set, false otherwise.
         */
        public boolean hasOutputDelimiterToUse() {
            return fieldSetFlags()[12];
        }


        /**
         * Clears the value of the 'outputDelimiterToUse' field.
         * @return This builder.
         */
        public org.talend.transform.io.config.FlatRepConfig.Builder clearOutputDelimiterToUse() {
            // outputDelimiterToUse also defaults to null. After clearing, build yields null,
            // unlike outputDelimiter, which yields ",".
            outputDelimiterToUse = null;
            fieldSetFlags()[12] = false;
            return this;
        }

        /**
         * Gets the value of the 'padOutputAsDelimited' field.
         * @return The value.
         */
        public java.lang.Boolean getPadOutputAsDelimited() {
            return padOutputAsDelimited;
        }

        /**
         * Sets the value of the 'padOutputAsDelimited' field.
         * @param value The value of 'padOutputAsDelimited'.
         * @return This builder.
         */
        public org.talend.transform.io.config.FlatRepConfig.Builder setPadOutputAsDelimited(java.lang.Boolean value) {
            validate(fields()[13], value);
            this.padOutputAsDelimited = value;
            fieldSetFlags()[13] = true;
            return this;
        }

        /**
         * Checks whether the 'padOutputAsDelimited' field has been set.
         * @return True if the 'padOutputAsDelimited' field has been set, false otherwise.
         */
        public boolean hasPadOutputAsDelimited() {
            return fieldSetFlags()[13];
        }


        /**
         * Clears the value of the 'padOutputAsDelimited' field.
         * @return This builder.
         */
        public org.talend.transform.io.config.FlatRepConfig.Builder clearPadOutputAsDelimited() {
            padOutputAsDelimited = null;
            fieldSetFlags()[13] = false;
            return this;
        }

        /**
         * Gets the value of the 'outputDelimitedHeader' field.
         * @return The value.
         */
        public java.lang.Boolean getOutputDelimitedHeader() {
            return outputDelimitedHeader;
        }

        /**
         * Sets the value of the 'outputDelimitedHeader' field.
         * @param value The value of 'outputDelimitedHeader'.
         * @return This builder.
         */
        public org.talend.transform.io.config.FlatRepConfig.Builder setOutputDelimitedHeader(java.lang.Boolean value) {
            validate(fields()[14], value);
            this.outputDelimitedHeader = value;
            fieldSetFlags()[14] = true;
            return this;
        }

        /**
         * Checks whether the 'outputDelimitedHeader' field has been set.
         * @return True if the 'outputDelimitedHeader' field has been set, false otherwise.
         */
        public boolean hasOutputDelimitedHeader() {
            return fieldSetFlags()[14];
        }


        /**
         * Clears the value of the 'outputDelimitedHeader' field.
         * @return This builder.
         */
        public org.talend.transform.io.config.FlatRepConfig.Builder clearOutputDelimitedHeader() {
            outputDelimitedHeader = null;
            fieldSetFlags()[14] = false;
            return this;
        }

        /**
         * Gets the value of the 'outputDelimitedHeaderUsePathNames' field.
         * @return The value.
         */
        public java.lang.Boolean getOutputDelimitedHeaderUsePathNames() {
            return outputDelimitedHeaderUsePathNames;
        }

        /**
         * Sets the value of the 'outputDelimitedHeaderUsePathNames' field.
         * @param value The value of 'outputDelimitedHeaderUsePathNames'.
         * @return This builder.
         */
        public org.talend.transform.io.config.FlatRepConfig.Builder setOutputDelimitedHeaderUsePathNames(java.lang.Boolean value) {
            validate(fields()[15], value);
            this.outputDelimitedHeaderUsePathNames = value;
            fieldSetFlags()[15] = true;
            return this;
        }

        /**
         * Checks whether the 'outputDelimitedHeaderUsePathNames' field has been set.
         * @return True if the 'outputDelimitedHeaderUsePathNames' field has been set, false otherwise.
         */
        public boolean hasOutputDelimitedHeaderUsePathNames() {
            return fieldSetFlags()[15];
        }


        /**
         * Clears the value of the 'outputDelimitedHeaderUsePathNames' field.
         * @return This builder.
         */
        public org.talend.transform.io.config.FlatRepConfig.Builder clearOutputDelimitedHeaderUsePathNames() {
            outputDelimitedHeaderUsePathNames = null;
            fieldSetFlags()[15] = false;
            return this;
        }

        /**
         * Gets the value of the 'padOccurs' field.
         * @return The value.
         */
        public java.lang.Boolean getPadOccurs() {
            return padOccurs;
        }

        /**
         * Sets the value of the 'padOccurs' field.
         * @param value The value of 'padOccurs'.
         * @return This builder.
         */
        public org.talend.transform.io.config.FlatRepConfig.Builder setPadOccurs(java.lang.Boolean value) {
            validate(fields()[16], value);
            this.padOccurs = value;
            fieldSetFlags()[16] = true;
            return this;
        }

        /**
         * Checks whether the 'padOccurs' field has been set.
         * @return True if the 'padOccurs' field has been set, false otherwise.
         */
        public boolean hasPadOccurs() {
            return fieldSetFlags()[16];
        }


        /**
         * Clears the value of the 'padOccurs' field.
         * @return This builder.
         */
        public org.talend.transform.io.config.FlatRepConfig.Builder clearPadOccurs() {
            padOccurs = null;
            fieldSetFlags()[16] = false;
            return this;
        }

        /**
         * Assembles a new record from the current builder state without changing the builder.
         * Calling it again gives another record with the same values.
         */
        @Override
        public FlatRepConfig build() {
            // Any failure while resolving defaults is rethrown as an unchecked
            // AvroRuntimeException, and no partly filled record is returned.
            try {
                // Every field of this record is assigned below, either from the builder or from
                // the default. A field therefore ends up null only when it was set to null or its
                // default is null.
                FlatRepConfig record = new FlatRepConfig();
                // A field counts as unset only while its flag is false, and only then is the
                // schema default used. A builder given nothing yields encoding "UTF-8", byteOrder
                // "BIG_ENDIAN", numRowsSkip 0, newLineType PLATFORM, outputDelimiter "," and false
                // for every Boolean, while userSpecifiedNewLine and outputDelimiterToUse stay
                // null. A field explicitly set to null keeps null here, because the flag decides,
                // not the value.
                record.encoding = fieldSetFlags()[0] ? this.encoding : (java.lang.String) defaultValue(fields()[0]);
                record.byteOrder = fieldSetFlags()[1] ? this.byteOrder : (java.lang.String) defaultValue(fields()[1]);
                record.binaryPhysicalEncoding = fieldSetFlags()[2] ? this.binaryPhysicalEncoding : (java.lang.Boolean) defaultValue(fields()[2]);
                record.numRowsSkip = fieldSetFlags()[3] ? this.numRowsSkip : (java.lang.Integer) defaultValue(fields()[3]);
                record.binaryEncodeDecimals = fieldSetFlags()[4] ? this.binaryEncodeDecimals : (java.lang.Boolean) defaultValue(fields()[4]);
                record.ignoreAmbiguousInitTerms = fieldSetFlags()[5] ? this.ignoreAmbiguousInitTerms : (java.lang.Boolean) defaultValue(fields()[5]);
                record.userSpecifiedNewLine = fieldSetFlags()[6] ? this.userSpecifiedNewLine : (java.lang.String) defaultValue(fields()[6]);
                record.newLineType = fieldSetFlags()[7] ? this.newLineType : (NewLineType) defaultValue(fields()[7]);
                record.positional = fieldSetFlags()[8] ? this.positional : (java.lang.Boolean) defaultValue(fields()[8]);
                record.truncatable = fieldSetFlags()[9] ? this.truncatable : (java.lang.Boolean) defaultValue(fields()[9]);
                record.outputAsDelimited = fieldSetFlags()[10] ? this.outputAsDelimited : (java.lang.Boolean) defaultValue(fields()[10]);
                record.outputDelimiter = fieldSetFlags()[11] ? this.outputDelimiter : (java.lang.String) defaultValue(fields()[11]);
                record.outputDelimiterToUse = fieldSetFlags()[12] ? this.outputDelimiterToUse : (java.lang.String) defaultValue(fields()[12]);
                record.padOutputAsDelimited = fieldSetFlags()[13] ? this.padOutputAsDelimited : (java.lang.Boolean) defaultValue(fields()[13]);
                record.outputDelimitedHeader = fieldSetFlags()[14] ? this.outputDelimitedHeader : (java.lang.Boolean) defaultValue(fields()[14]);
                record.outputDelimitedHeaderUsePathNames = fieldSetFlags()[15] ? this.outputDelimitedHeaderUsePathNames : (java.lang.Boolean) defaultValue(fields()[15]);
                // padOccurs is the last field at index 16. A new field would need its own line
                // here and a matching flag index.
                record.padOccurs = fieldSetFlags()[16] ? this.padOccurs : (java.lang.Boolean) defaultValue(fields()[16]);
                return record;
            } catch (Exception e) {
                throw new AvroRuntimeException(e);
            }
        }
    }
}
