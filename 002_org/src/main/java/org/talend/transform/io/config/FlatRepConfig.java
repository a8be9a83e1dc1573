/*
 * Holds the settings for the flat representation as an Avro specific record with seventeen fields,
 * whose order and defaults are fixed by the parsed schema SCHEMA$. Avro readers and writers move
 * values in and out through get and put by field position, while other code uses the public fields
 * or the getters and setters. The nested Builder keeps its own copy of each value plus a set flag
 * per field, and build fills any unflagged field from the schema default. The schema's field
 * order, the switch cases in get and put, and the fields()[i] lookups in Builder all use the same
 * positions, so a change to one needs the same change in all.
 */
package org.talend.transform.io.config;

import org.apache.avro.AvroRuntimeException;
import org.apache.avro.Schema;
import org.apache.avro.data.RecordBuilder;
import org.apache.avro.specific.AvroGenerated;
import org.apache.avro.specific.SpecificRecord;
import org.apache.avro.specific.SpecificRecordBase;
import org.apache.avro.specific.SpecificRecordBuilderBase;

/**
 * Extends CharRepConfigBase typed by itself and implements SpecificRecord, so Avro can read and
 * write it by field position; the representation and name overrides below tie it to the flat kind.
 */
@AvroGenerated
public class FlatRepConfig extends CharRepConfigBase<FlatRepConfig> implements SpecificRecord {
    /**
     * Parsed once when the class loads, so a malformed string would fail class initialization.
     * Every field is a union with null: the non-null branch comes first where the default is
     * non-null, and null comes first where the default is null, because an Avro union default must
     * match its first branch. Defaults are encoding UTF-8, byteOrder BIG_ENDIAN, numRowsSkip 0,
     * newLineType PLATFORM, outputDelimiter a single comma, every boolean false, and null for
     * userSpecifiedNewLine and outputDelimiterToUse. The avro.java.string property makes strings
     * decode as java.lang.String, which the String casts in put and build depend on.
     */
    public static final Schema SCHEMA$ = new org.apache.avro.Schema.Parser()
            .parse("{\"type\":\"record\",\"name\":\"FlatRepConfig\",\"namespace\":\"org.talend.transform.io.config\","
                    + "\"fields\":[{\"name\":\"encoding\",\"type\":[{\"type\":\"string\",\"avro.java.string\":\"String\"},\"null\"],"
                    + "\"default\":\"UTF-8\"},{\"name\":\"byteOrder\",\"type\":[{\"type\":\"string\",\"avro.java.string\":\"String\"},\"null\"],"
                    + "\"default\":\"BIG_ENDIAN\"},{\"name\":\"binaryPhysicalEncoding\",\"type\":[\"boolean\",\"null\"],\"default\":false},"
                    + "{\"name\":\"numRowsSkip\",\"type\":[\"int\",\"null\"],\"default\":0},"
                    + "{\"name\":\"binaryEncodeDecimals\",\"type\":[\"boolean\",\"null\"],\"default\":false},"
                    + "{\"name\":\"ignoreAmbiguousInitTerms\",\"type\":[\"boolean\",\"null\"],\"default\":false},"
                    + "{\"name\":\"userSpecifiedNewLine\",\"type\":[\"null\",{\"type\":\"string\",\"avro.java.string\":\"String\"}],\"default\":null},"
                    + "{\"name\":\"newLineType\",\"type\":[{\"type\":\"enum\",\"name\":\"NewLineType\","
                    + "\"symbols\":[\"PLATFORM\",\"SPECIFIED\",\"WINDOWS\",\"UNIX\",\"MAC\"]},\"null\"],\"default\":\"PLATFORM\"},"
                    + "{\"name\":\"positional\",\"type\":[\"boolean\",\"null\"],\"default\":false},"
                    + "{\"name\":\"truncatable\",\"type\":[\"boolean\",\"null\"],\"default\":false},"
                    + "{\"name\":\"outputAsDelimited\",\"type\":[\"boolean\",\"null\"],\"default\":false},"
                    + "{\"name\":\"outputDelimiter\",\"type\":[{\"type\":\"string\",\"avro.java.string\":\"String\"},\"null\"],"
                    + "\"default\":\",\"},"
                    + "{\"name\":\"outputDelimiterToUse\",\"type\":[\"null\",{\"type\":\"string\",\"avro.java.string\":\"String\"}],"
                    + "\"default\":null},"
                    + "{\"name\":\"padOutputAsDelimited\",\"type\":[\"boolean\",\"null\"],\"default\":false},"
                    + "{\"name\":\"outputDelimitedHeader\",\"type\":[\"boolean\",\"null\"],\"default\":false},"
                    + "{\"name\":\"outputDelimitedHeaderUsePathNames\",\"type\":[\"boolean\",\"null\"],\"default\":false},"
                    + "{\"name\":\"padOccurs\",\"type\":[\"boolean\",\"null\"],\"default\":false}]}");

    /**
     * Gives static access to the same schema instance, for callers that have the class but no
     * record.
     */
    public static Schema getClassSchema() {
        return SCHEMA$;
    }

    /**
     * The public fields are what get and put read and write at each position, here position 0. The
     * Deprecated mark steers other callers to the accessors, but direct access still compiles.
     */
    @Deprecated
    public String encoding;

    /**
     * Position 1; any string is stored as given, and the schema only supplies BIG_ENDIAN as a
     * default.
     */
    @Deprecated
    public String byteOrder;

    /**
     * Position 2. This and the other Boolean fields are boxed, so null, true and false are three
     * distinct states; the schema default false is applied only through the builder, never by the
     * constructors.
     */
    @Deprecated
    public Boolean binaryPhysicalEncoding;

    /**
     * Position 3 and the only Integer field; it is boxed so the null branch of its union can be
     * held.
     */
    @Deprecated
    public Integer numRowsSkip;

    @Deprecated
    public Boolean binaryEncodeDecimals;

    @Deprecated
    public Boolean ignoreAmbiguousInitTerms;

    /**
     * Position 6; its schema default is null, as is that of outputDelimiterToUse.
     */
    @Deprecated
    public String userSpecifiedNewLine;

    /**
     * Position 7; the schema's enum lists PLATFORM, SPECIFIED, WINDOWS, UNIX and MAC, with
     * PLATFORM as the default.
     */
    @Deprecated
    public NewLineType newLineType;

    @Deprecated
    public Boolean positional;

    @Deprecated
    public Boolean truncatable;

    @Deprecated
    public Boolean outputAsDelimited;

    /**
     * Position 11; its schema default is a single comma.
     */
    @Deprecated
    public String outputDelimiter;

    /**
     * Position 12; it is a separate field from outputDelimiter and its schema default is null.
     */
    @Deprecated
    public String outputDelimiterToUse;

    @Deprecated
    public Boolean padOutputAsDelimited;

    @Deprecated
    public Boolean outputDelimitedHeader;

    @Deprecated
    public Boolean outputDelimitedHeaderUsePathNames;

    /**
     * Position 16, the last field; get and put reject any index beyond it.
     */
    @Deprecated
    public Boolean padOccurs;

    /**
     * Leaves every field null, because schema defaults are filled in only by Builder.build. A
     * record made here and written out carries nulls, which every field's union accepts.
     */
    public FlatRepConfig() {
    }

    /**
     * Assigns each argument to the field of the same name in schema order, with no validation and
     * no defaults, so a null argument stays null.
     */
    public FlatRepConfig(String encoding, String byteOrder, Boolean binaryPhysicalEncoding, Integer numRowsSkip,
                         Boolean binaryEncodeDecimals, Boolean ignoreAmbiguousInitTerms,
                         String userSpecifiedNewLine, NewLineType newLineType, Boolean positional, Boolean truncatable,
                         Boolean outputAsDelimited, String outputDelimiter, String outputDelimiterToUse,
                         Boolean padOutputAsDelimited, Boolean outputDelimitedHeader,
                         Boolean outputDelimitedHeaderUsePathNames, Boolean padOccurs) {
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
     * Returns the shared static schema; Avro uses it to map field positions to the get and put
     * indexes below.
     */
    public Schema getSchema() {
        return SCHEMA$;
    }

    /**
     * Overrides the base class so callers see this config as the flat representation, whatever its
     * field values.
     */
    @Override
    public org.talend.transform.schema.SchemaExternalConstants.Representation getRepresentation() {
        return org.talend.transform.schema.SchemaExternalConstants.Representation.FLAT;
    }

    /**
     * Returns a fixed display name that does not depend on any field.
     */
    @Override
    public java.lang.String getName() {
        return "Flat";
    }

    /**
     * Maps a schema position to its field, from 0 for encoding through 16 for padOccurs, and Avro
     * writers call it in schema order. Any index outside 0 to 16, such as 17 or -1, falls to the
     * default case and throws AvroRuntimeException.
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
     * Stores a decoded value by schema position. Each cast must match the Java type that position
     * holds, so passing an Integer at index 0 throws ClassCastException, while null passes every
     * cast and clears the field. Indexes outside 0 to 16 throw AvroRuntimeException and change
     * nothing.
     */
    public void put(int field$, Object value$) {
        switch (field$) {
            case 0:
                encoding = (String) value$;
                break;
            case 1:
                byteOrder = (String) value$;
                break;
            case 2:
                binaryPhysicalEncoding = (Boolean) value$;
                break;
            case 3:
                // Index 3 is the only position that takes an Integer.
                numRowsSkip = (Integer) value$;
                break;
            case 4:
                binaryEncodeDecimals = (Boolean) value$;
                break;
            case 5:
                ignoreAmbiguousInitTerms = (Boolean) value$;
                break;
            case 6:
                userSpecifiedNewLine = (String) value$;
                break;
            case 7:
                // Index 7 expects a NewLineType constant, not the symbol's name as a string.
                newLineType = (NewLineType) value$;
                break;
            case 8:
                positional = (Boolean) value$;
                break;
            case 9:
                truncatable = (Boolean) value$;
                break;
            case 10:
                outputAsDelimited = (Boolean) value$;
                break;
            case 11:
                // Index 11 and index 12 are separate strings, and storing one leaves the other
                // unchanged.
                outputDelimiter = (String) value$;
                break;
            case 12:
                outputDelimiterToUse = (String) value$;
                break;
            case 13:
                padOutputAsDelimited = (Boolean) value$;
                break;
            case 14:
                outputDelimitedHeader = (Boolean) value$;
                break;
            case 15:
                outputDelimitedHeaderUsePathNames = (Boolean) value$;
                break;
            case 16:
                padOccurs = (Boolean) value$;
                break;
            default:
                throw new AvroRuntimeException("Bad index");
        }
    }

    /**
     * The accessors read and write the same fields as get and put, one pair per field, with no
     * validation and no defaults.
     */
    public String getEncoding() {
        return encoding;
    }

    public void setEncoding(String value) {
        this.encoding = value;
    }

    public String getByteOrder() {
        return byteOrder;
    }

    public void setByteOrder(String value) {
        this.byteOrder = value;
    }

    public Boolean getBinaryPhysicalEncoding() {
        return binaryPhysicalEncoding;
    }

    public void setBinaryPhysicalEncoding(Boolean value) {
        this.binaryPhysicalEncoding = value;
    }

    public Integer getNumRowsSkip() {
        return numRowsSkip;
    }

    /**
     * Accepts any Integer, including negative values and null; no range check is made here.
     */
    public void setNumRowsSkip(Integer value) {
        this.numRowsSkip = value;
    }

    public Boolean getBinaryEncodeDecimals() {
        return binaryEncodeDecimals;
    }

    public void setBinaryEncodeDecimals(Boolean value) {
        this.binaryEncodeDecimals = value;
    }

    public Boolean getIgnoreAmbiguousInitTerms() {
        return ignoreAmbiguousInitTerms;
    }

    public void setIgnoreAmbiguousInitTerms(Boolean value) {
        this.ignoreAmbiguousInitTerms = value;
    }

    public String getUserSpecifiedNewLine() {
        return userSpecifiedNewLine;
    }

    public void setUserSpecifiedNewLine(String value) {
        this.userSpecifiedNewLine = value;
    }

    public NewLineType getNewLineType() {
        return newLineType;
    }

    /**
     * Sets only the enum; userSpecifiedNewLine is a separate field and is neither changed nor
     * checked here.
     */
    public void setNewLineType(NewLineType value) {
        this.newLineType = value;
    }

    public Boolean getPositional() {
        return positional;
    }

    public void setPositional(Boolean value) {
        this.positional = value;
    }

    public Boolean getTruncatable() {
        return truncatable;
    }

    public void setTruncatable(Boolean value) {
        this.truncatable = value;
    }

    public Boolean getOutputAsDelimited() {
        return outputAsDelimited;
    }

    public void setOutputAsDelimited(Boolean value) {
        this.outputAsDelimited = value;
    }

    public String getOutputDelimiter() {
        return outputDelimiter;
    }

    public void setOutputDelimiter(String value) {
        this.outputDelimiter = value;
    }

    public String getOutputDelimiterToUse() {
        return outputDelimiterToUse;
    }

    /**
     * Independent of setOutputDelimiter; neither setter reads or changes the other field.
     */
    public void setOutputDelimiterToUse(String value) {
        this.outputDelimiterToUse = value;
    }

    public Boolean getPadOutputAsDelimited() {
        return padOutputAsDelimited;
    }

    public void setPadOutputAsDelimited(Boolean value) {
        this.padOutputAsDelimited = value;
    }

    public Boolean getOutputDelimitedHeader() {
        return outputDelimitedHeader;
    }

    public void setOutputDelimitedHeader(Boolean value) {
        this.outputDelimitedHeader = value;
    }

    public Boolean getOutputDelimitedHeaderUsePathNames() {
        return outputDelimitedHeaderUsePathNames;
    }

    public void setOutputDelimitedHeaderUsePathNames(Boolean value) {
        this.outputDelimitedHeaderUsePathNames = value;
    }

    public Boolean getPadOccurs() {
        return padOccurs;
    }

    public void setPadOccurs(Boolean value) {
        this.padOccurs = value;
    }

    /**
     * Starts with no field flagged, so build returns every schema default unless setters are
     * called; for example, newBuilder().build() has encoding UTF-8, numRowsSkip 0 and
     * outputDelimiter a comma.
     */
    public static org.talend.transform.io.config.FlatRepConfig.Builder newBuilder() {
        return new org.talend.transform.io.config.FlatRepConfig.Builder();
    }

    /**
     * Copies another builder's values and flags; the matching Builder constructor shows how each
     * flag ends up.
     */
    public static org.talend.transform.io.config.FlatRepConfig.Builder newBuilder(
            org.talend.transform.io.config.FlatRepConfig.Builder other) {
        return new org.talend.transform.io.config.FlatRepConfig.Builder(other);
    }

    /**
     * Copies a record's field values into a new builder so they can be changed before building
     * another record.
     */
    public static org.talend.transform.io.config.FlatRepConfig.Builder newBuilder(org.talend.transform.io.config.FlatRepConfig other) {
        return new org.talend.transform.io.config.FlatRepConfig.Builder(other);
    }

    /**
     * Collects values before creating a record. Each private field mirrors a record field at the
     * same schema position, and fieldSetFlags from the base class records which ones were
     * assigned. build takes the builder's value when a field is flagged and the schema default
     * otherwise.
     */
    public static class Builder extends SpecificRecordBuilderBase<org.talend.transform.io.config.FlatRepConfig> implements
            RecordBuilder<org.talend.transform.io.config.FlatRepConfig> {

        /**
         * Builder-side values, indexed by the same schema positions as the record; an unset one
         * stays null here until build puts in its default.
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

        /**
         * Binds the base class to SCHEMA$, so fields() and fieldSetFlags() line up with the
         * seventeen schema fields, and every flag starts false.
         */
        private Builder() {
            super(SCHEMA$);
        }

        /**
         * The base constructor first copies the other builder's schema, field list and flags. Each
         * value that passes isValidValue is then deep-copied and flagged. isValidValue accepts any
         * non-null value and also null when the field's union contains null, which holds for every
         * field here. So after this constructor every flag is true, and build returns the copied
         * values, nulls included, rather than schema defaults.
         */
        private Builder(org.talend.transform.io.config.FlatRepConfig.Builder other) {
            super(other);
            if (isValidValue(fields()[0], other.encoding)) {
                // The copy step is chosen by the schema at fields()[0]; each copy must use the
                // index of its own field, or it would run against another field's schema.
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
                this.outputDelimitedHeaderUsePathNames = data().deepCopy(fields()[15].schema(),
                        other.outputDelimitedHeaderUsePathNames);
                fieldSetFlags()[15] = true;
            }
            if (isValidValue(fields()[16], other.padOccurs)) {
                this.padOccurs = data().deepCopy(fields()[16].schema(), other.padOccurs);
                fieldSetFlags()[16] = true;
            }
        }

        /**
         * Starts from SCHEMA$, because a record keeps no set flags. Each field that passes
         * isValidValue is deep-copied and flagged, and null passes as well since every union
         * allows it. A record made with the no-argument constructor therefore gives a builder
         * whose fields are all null and all flagged, and build reproduces those nulls rather than
         * filling in defaults.
         */
        private Builder(org.talend.transform.io.config.FlatRepConfig other) {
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
                // The enum is copied against the union schema at index 7 and keeps the same
                // constant.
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
                this.outputDelimitedHeaderUsePathNames = data().deepCopy(fields()[15].schema(),
                        other.outputDelimitedHeaderUsePathNames);
                fieldSetFlags()[15] = true;
            }
            if (isValidValue(fields()[16], other.padOccurs)) {
                this.padOccurs = data().deepCopy(fields()[16].schema(), other.padOccurs);
                fieldSetFlags()[16] = true;
            }
        }

        /**
         * Returns the builder's own value, which is null while unset even though build would
         * supply UTF-8.
         */
        public java.lang.String getEncoding() {
            return encoding;
        }

        /**
         * validate checks the value against field 0, and null passes because the union includes
         * null. Once flagged, build keeps this value, even a null, instead of the default.
         */
        public org.talend.transform.io.config.FlatRepConfig.Builder setEncoding(java.lang.String value) {
            validate(fields()[0], value);
            this.encoding = value;
            fieldSetFlags()[0] = true;
            return this;
        }

        /**
         * True after a setter or a copy constructor flagged the field; false at first and again
         * after clearEncoding.
         */
        public boolean hasEncoding() {
            return fieldSetFlags()[0];
        }

        /**
         * Resets the field to unset, so build again yields the default UTF-8.
         */
        public org.talend.transform.io.config.FlatRepConfig.Builder clearEncoding() {
            encoding = null;
            fieldSetFlags()[0] = false;
            return this;
        }

        public java.lang.String getByteOrder() {
            return byteOrder;
        }

        /**
         * Any string passes validate; no particular byte order names are checked here.
         */
        public org.talend.transform.io.config.FlatRepConfig.Builder setByteOrder(java.lang.String value) {
            validate(fields()[1], value);
            this.byteOrder = value;
            fieldSetFlags()[1] = true;
            return this;
        }

        public boolean hasByteOrder() {
            return fieldSetFlags()[1];
        }

        /**
         * After clearing, build falls back to BIG_ENDIAN.
         */
        public org.talend.transform.io.config.FlatRepConfig.Builder clearByteOrder() {
            byteOrder = null;
            fieldSetFlags()[1] = false;
            return this;
        }

        public java.lang.Boolean getBinaryPhysicalEncoding() {
            return binaryPhysicalEncoding;
        }

        public org.talend.transform.io.config.FlatRepConfig.Builder setBinaryPhysicalEncoding(java.lang.Boolean value) {
            validate(fields()[2], value);
            this.binaryPhysicalEncoding = value;
            fieldSetFlags()[2] = true;
            return this;
        }

        public boolean hasBinaryPhysicalEncoding() {
            return fieldSetFlags()[2];
        }

        public org.talend.transform.io.config.FlatRepConfig.Builder clearBinaryPhysicalEncoding() {
            binaryPhysicalEncoding = null;
            fieldSetFlags()[2] = false;
            return this;
        }

        public java.lang.Integer getNumRowsSkip() {
            return numRowsSkip;
        }

        /**
         * Setting null still flags the field, so build gives null instead of the default 0;
         * clearNumRowsSkip is the way back to 0.
         */
        public org.talend.transform.io.config.FlatRepConfig.Builder setNumRowsSkip(java.lang.Integer value) {
            validate(fields()[3], value);
            this.numRowsSkip = value;
            fieldSetFlags()[3] = true;
            return this;
        }

        public boolean hasNumRowsSkip() {
            return fieldSetFlags()[3];
        }

        public org.talend.transform.io.config.FlatRepConfig.Builder clearNumRowsSkip() {
            numRowsSkip = null;
            fieldSetFlags()[3] = false;
            return this;
        }

        public java.lang.Boolean getBinaryEncodeDecimals() {
            return binaryEncodeDecimals;
        }

        public org.talend.transform.io.config.FlatRepConfig.Builder setBinaryEncodeDecimals(java.lang.Boolean value) {
            validate(fields()[4], value);
            this.binaryEncodeDecimals = value;
            fieldSetFlags()[4] = true;
            return this;
        }

        public boolean hasBinaryEncodeDecimals() {
            return fieldSetFlags()[4];
        }

        public org.talend.transform.io.config.FlatRepConfig.Builder clearBinaryEncodeDecimals() {
            binaryEncodeDecimals = null;
            fieldSetFlags()[4] = false;
            return this;
        }

        public java.lang.Boolean getIgnoreAmbiguousInitTerms() {
            return ignoreAmbiguousInitTerms;
        }

        public org.talend.transform.io.config.FlatRepConfig.Builder setIgnoreAmbiguousInitTerms(java.lang.Boolean value) {
            validate(fields()[5], value);
            this.ignoreAmbiguousInitTerms = value;
            fieldSetFlags()[5] = true;
            return this;
        }

        public boolean hasIgnoreAmbiguousInitTerms() {
            return fieldSetFlags()[5];
        }

        public org.talend.transform.io.config.FlatRepConfig.Builder clearIgnoreAmbiguousInitTerms() {
            ignoreAmbiguousInitTerms = null;
            fieldSetFlags()[5] = false;
            return this;
        }

        public java.lang.String getUserSpecifiedNewLine() {
            return userSpecifiedNewLine;
        }

        /**
         * Stored independently of newLineType; nothing here requires SPECIFIED to be the chosen
         * type.
         */
        public org.talend.transform.io.config.FlatRepConfig.Builder setUserSpecifiedNewLine(java.lang.String value) {
            validate(fields()[6], value);
            this.userSpecifiedNewLine = value;
            fieldSetFlags()[6] = true;
            return this;
        }

        public boolean hasUserSpecifiedNewLine() {
            return fieldSetFlags()[6];
        }

        public org.talend.transform.io.config.FlatRepConfig.Builder clearUserSpecifiedNewLine() {
            userSpecifiedNewLine = null;
            fieldSetFlags()[6] = false;
            return this;
        }

        public NewLineType getNewLineType() {
            return newLineType;
        }

        /**
         * validate checks the value against the union at index 7; the parameter type already
         * limits it to NewLineType constants or null.
         */
        public org.talend.transform.io.config.FlatRepConfig.Builder setNewLineType(NewLineType value) {
            validate(fields()[7], value);
            this.newLineType = value;
            fieldSetFlags()[7] = true;
            return this;
        }

        public boolean hasNewLineType() {
            return fieldSetFlags()[7];
        }

        /**
         * After clearing, build yields the schema default PLATFORM.
         */
        public org.talend.transform.io.config.FlatRepConfig.Builder clearNewLineType() {
            newLineType = null;
            fieldSetFlags()[7] = false;
            return this;
        }

        public java.lang.Boolean getPositional() {
            return positional;
        }

        public org.talend.transform.io.config.FlatRepConfig.Builder setPositional(java.lang.Boolean value) {
            validate(fields()[8], value);
            this.positional = value;
            fieldSetFlags()[8] = true;
            return this;
        }

        public boolean hasPositional() {
            return fieldSetFlags()[8];
        }

        public org.talend.transform.io.config.FlatRepConfig.Builder clearPositional() {
            positional = null;
            fieldSetFlags()[8] = false;
            return this;
        }

        public java.lang.Boolean getTruncatable() {
            return truncatable;
        }

        public org.talend.transform.io.config.FlatRepConfig.Builder setTruncatable(java.lang.Boolean value) {
            validate(fields()[9], value);
            this.truncatable = value;
            fieldSetFlags()[9] = true;
            return this;
        }

        public boolean hasTruncatable() {
            return fieldSetFlags()[9];
        }

        public org.talend.transform.io.config.FlatRepConfig.Builder clearTruncatable() {
            truncatable = null;
            fieldSetFlags()[9] = false;
            return this;
        }

        public java.lang.Boolean getOutputAsDelimited() {
            return outputAsDelimited;
        }

        public org.talend.transform.io.config.FlatRepConfig.Builder setOutputAsDelimited(java.lang.Boolean value) {
            validate(fields()[10], value);
            this.outputAsDelimited = value;
            fieldSetFlags()[10] = true;
            return this;
        }

        public boolean hasOutputAsDelimited() {
            return fieldSetFlags()[10];
        }

        public org.talend.transform.io.config.FlatRepConfig.Builder clearOutputAsDelimited() {
            outputAsDelimited = null;
            fieldSetFlags()[10] = false;
            return this;
        }

        public java.lang.String getOutputDelimiter() {
            return outputDelimiter;
        }

        /**
         * The schema sets no length limit, so an empty or multi-character delimiter is stored as
         * given.
         */
        public org.talend.transform.io.config.FlatRepConfig.Builder setOutputDelimiter(java.lang.String value) {
            validate(fields()[11], value);
            this.outputDelimiter = value;
            fieldSetFlags()[11] = true;
            return this;
        }

        public boolean hasOutputDelimiter() {
            return fieldSetFlags()[11];
        }

        /**
         * After clearing, build returns a single comma again.
         */
        public org.talend.transform.io.config.FlatRepConfig.Builder clearOutputDelimiter() {
            outputDelimiter = null;
            fieldSetFlags()[11] = false;
            return this;
        }

        public java.lang.String getOutputDelimiterToUse() {
            return outputDelimiterToUse;
        }

        /**
         * Separate from outputDelimiter, with a null default, so unless this setter runs, build
         * leaves the field null whatever outputDelimiter holds.
         */
        public org.talend.transform.io.config.FlatRepConfig.Builder setOutputDelimiterToUse(java.lang.String value) {
            validate(fields()[12], value);
            this.outputDelimiterToUse = value;
            fieldSetFlags()[12] = true;
            return this;
        }

        public boolean hasOutputDelimiterToUse() {
            return fieldSetFlags()[12];
        }

        public org.talend.transform.io.config.FlatRepConfig.Builder clearOutputDelimiterToUse() {
            outputDelimiterToUse = null;
            fieldSetFlags()[12] = false;
            return this;
        }

        public java.lang.Boolean getPadOutputAsDelimited() {
            return padOutputAsDelimited;
        }

        public org.talend.transform.io.config.FlatRepConfig.Builder setPadOutputAsDelimited(java.lang.Boolean value) {
            validate(fields()[13], value);
            this.padOutputAsDelimited = value;
            fieldSetFlags()[13] = true;
            return this;
        }

        public boolean hasPadOutputAsDelimited() {
            return fieldSetFlags()[13];
        }

        public org.talend.transform.io.config.FlatRepConfig.Builder clearPadOutputAsDelimited() {
            padOutputAsDelimited = null;
            fieldSetFlags()[13] = false;
            return this;
        }

        public java.lang.Boolean getOutputDelimitedHeader() {
            return outputDelimitedHeader;
        }

        public org.talend.transform.io.config.FlatRepConfig.Builder setOutputDelimitedHeader(java.lang.Boolean value) {
            validate(fields()[14], value);
            this.outputDelimitedHeader = value;
            fieldSetFlags()[14] = true;
            return this;
        }

        public boolean hasOutputDelimitedHeader() {
            return fieldSetFlags()[14];
        }

        public org.talend.transform.io.config.FlatRepConfig.Builder clearOutputDelimitedHeader() {
            outputDelimitedHeader = null;
            fieldSetFlags()[14] = false;
            return this;
        }

        public java.lang.Boolean getOutputDelimitedHeaderUsePathNames() {
            return outputDelimitedHeaderUsePathNames;
        }

        public org.talend.transform.io.config.FlatRepConfig.Builder setOutputDelimitedHeaderUsePathNames(java.lang.Boolean value) {
            validate(fields()[15], value);
            this.outputDelimitedHeaderUsePathNames = value;
            fieldSetFlags()[15] = true;
            return this;
        }

        public boolean hasOutputDelimitedHeaderUsePathNames() {
            return fieldSetFlags()[15];
        }

        public org.talend.transform.io.config.FlatRepConfig.Builder clearOutputDelimitedHeaderUsePathNames() {
            outputDelimitedHeaderUsePathNames = null;
            fieldSetFlags()[15] = false;
            return this;
        }

        public java.lang.Boolean getPadOccurs() {
            return padOccurs;
        }

        /**
         * Index 16 is the last position in fields() and fieldSetFlags(), matching the record's
         * final field.
         */
        public org.talend.transform.io.config.FlatRepConfig.Builder setPadOccurs(java.lang.Boolean value) {
            validate(fields()[16], value);
            this.padOccurs = value;
            fieldSetFlags()[16] = true;
            return this;
        }

        public boolean hasPadOccurs() {
            return fieldSetFlags()[16];
        }

        /**
         * After clearing, build returns the default false for this last field.
         */
        public org.talend.transform.io.config.FlatRepConfig.Builder clearPadOccurs() {
            padOccurs = null;
            fieldSetFlags()[16] = false;
            return this;
        }

        /**
         * Creates a record with the no-argument constructor and fills each field in schema order,
         * taking the builder's value where flagged and otherwise defaultValue for that field,
         * which comes from the schema default. For example, with only setPositional(true) called,
         * the record gets positional true, encoding UTF-8, numRowsSkip 0, newLineType PLATFORM and
         * outputDelimiterToUse null.
         */
        @Override
        public org.talend.transform.io.config.FlatRepConfig build() {
            try {
                org.talend.transform.io.config.FlatRepConfig record = new org.talend.transform.io.config.FlatRepConfig();
                // Each cast assumes defaultValue returns that field's Java type; the
                // avro.java.string property is what makes the string defaults come back as String
                // rather than an Avro string type.
                record.encoding = fieldSetFlags()[0] ? this.encoding : (java.lang.String) defaultValue(fields()[0]);
                record.byteOrder = fieldSetFlags()[1] ? this.byteOrder : (java.lang.String) defaultValue(fields()[1]);
                record.binaryPhysicalEncoding = fieldSetFlags()[2] ? this.binaryPhysicalEncoding
                        : (java.lang.Boolean) defaultValue(fields()[2]);
                record.numRowsSkip = fieldSetFlags()[3] ? this.numRowsSkip : (java.lang.Integer) defaultValue(fields()[3]);
                record.binaryEncodeDecimals = fieldSetFlags()[4] ? this.binaryEncodeDecimals
                        : (java.lang.Boolean) defaultValue(fields()[4]);
                record.ignoreAmbiguousInitTerms = fieldSetFlags()[5] ? this.ignoreAmbiguousInitTerms
                        : (java.lang.Boolean) defaultValue(fields()[5]);
                record.userSpecifiedNewLine = fieldSetFlags()[6] ? this.userSpecifiedNewLine
                        : (java.lang.String) defaultValue(fields()[6]);
                // The default PLATFORM comes back as a NewLineType constant, so this cast holds.
                record.newLineType = fieldSetFlags()[7] ? this.newLineType : (NewLineType) defaultValue(fields()[7]);
                record.positional = fieldSetFlags()[8] ? this.positional : (java.lang.Boolean) defaultValue(fields()[8]);
                record.truncatable = fieldSetFlags()[9] ? this.truncatable : (java.lang.Boolean) defaultValue(fields()[9]);
                record.outputAsDelimited = fieldSetFlags()[10] ? this.outputAsDelimited
                        : (java.lang.Boolean) defaultValue(fields()[10]);
                record.outputDelimiter = fieldSetFlags()[11] ? this.outputDelimiter : (java.lang.String) defaultValue(fields()[11]);
                record.outputDelimiterToUse = fieldSetFlags()[12] ? this.outputDelimiterToUse
                        : (java.lang.String) defaultValue(fields()[12]);
                record.padOutputAsDelimited = fieldSetFlags()[13] ? this.padOutputAsDelimited
                        : (java.lang.Boolean) defaultValue(fields()[13]);
                record.outputDelimitedHeader = fieldSetFlags()[14] ? this.outputDelimitedHeader
                        : (java.lang.Boolean) defaultValue(fields()[14]);
                record.outputDelimitedHeaderUsePathNames = fieldSetFlags()[15] ? this.outputDelimitedHeaderUsePathNames
                        : (java.lang.Boolean) defaultValue(fields()[15]);
                record.padOccurs = fieldSetFlags()[16] ? this.padOccurs : (java.lang.Boolean) defaultValue(fields()[16]);
                // The record holds its own references, so later setter or clear calls on this
                // builder do not change a record already returned.
                return record;
            } catch (Exception e) {
                // Any failure while filling fields, such as a default that does not match its
                // cast, is rethrown as AvroRuntimeException with the original as its cause, so
                // callers handle no checked exception.
                throw new AvroRuntimeException(e);
            }
        }
    }
}
