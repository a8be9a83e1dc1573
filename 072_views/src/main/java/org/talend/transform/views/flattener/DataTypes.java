/*
 * Maps Avro schemas to TDM data types, and those to the type id strings that Studio stores on
 * columns, and adapts date format patterns for Studio. toTdmType first tries an original-type
 * property through toOriginalTdmType. Only when that gives null does it switch on the Avro type
 * and its logical-type checks. Each TdmType pairs a numeric code with a TalendType, whose id() is
 * the string callers store. checkPatternCompatibility rewrites a format string, or returns
 * NOT_SUPPORTED_PATTERN for formats it rejects.
 */
package org.talend.transform.views.flattener;

import org.apache.avro.Schema;
import org.talend.transform.avro.AvroSchemaUtils;

public class DataTypes {

    /**
     * Sentinel result of checkPatternCompatibility; callers compare against it with equals to
     * detect rejected patterns.
     */
    public static final String NOT_SUPPORTED_PATTERN = "not supported";

    /**
     * The Talend Type ids used by Studio.
     */
    public enum TalendType {
        STRING("id_String"),
        BOOLEAN("id_Boolean"),
        BYTE("id_Byte"),
        BYTES("id_byte[]"),
        CHARACTER("id_Character"),
        DATE("id_Date"),
        DECIMAL("id_BigDecimal"),
        DOUBLE("id_Double"),
        FLOAT("id_Float"),
        INTEGER("id_Integer"),
        LONG("id_Long"),
        SHORT("id_Short");

        private String id;

        private TalendType(String id) {
            this.id = id;
        }

        /**
         * @return the id for this type.
         */
        public String id() {
            return id;
        }

    }

    /**
     * The Talend data type of a TDM schema, with its code and the matching <code>TalendType</code>.
     */
    public enum TdmType {
        /**
         * NONE carries no TalendType, so its toTalendType() is null; toTdmType never returns NONE.
         */
        NONE(0, null),
        BOOLEAN(1, TalendType.BOOLEAN),
        STRING(2, TalendType.STRING),
        BINARY(3, TalendType.BYTES),
        // Skip 4
        CHARACTER(5, TalendType.CHARACTER),

        /**
         * Signed and unsigned codes of the same width share a TalendType, e.g. SINT8 and UINT8
         * both give id_Byte; only code() tells them apart.
         */
        SINT8(10, TalendType.BYTE),
        SINT16(11, TalendType.SHORT),
        SINT32(12, TalendType.INTEGER),
        SINT64(13, TalendType.LONG),
        UINT8(14, TalendType.BYTE),
        UINT16(15, TalendType.SHORT),
        UINT32(16, TalendType.INTEGER),

        // Skip 17, 18, 19
        FLOAT(20, TalendType.FLOAT),
        DOUBLE(21, TalendType.DOUBLE),
        DECIMAL(22, TalendType.DECIMAL),
        DURATION(23, TalendType.LONG),

        // Skip 24 - 29
        DATE_TIME(30, TalendType.DATE),
        DATE(31, TalendType.DATE),
        TIME(32, TalendType.DATE);

        private int code;

        private TalendType talendType;

        private TdmType(int code, TalendType talendType) {
            this.code = code;
            this.talendType = talendType;
        }

        /**
         * @return the code for this type.
         */
        public int code() {
            return this.code;
        }

        /**
         * @return the <code>TalendType</code> associated to this type.
         */
        public TalendType toTalendType() {
            return talendType;
        }
    }

    /**
     * The original-type property wins over the Avro type: an INT schema whose original data type
     * is "short" gives SINT16, not SINT32.
     */
    public static TdmType toTdmType(Schema avroSchema) {
        // Original data type
        String avroPropDataType = AvroSchemaUtils.getOriginalDataType(avroSchema);
        TdmType tdmType = toOriginalTdmType(avroPropDataType);
        if (tdmType != null)
            return tdmType;

        // Logical type
        switch (avroSchema.getType()) {
        // Decimal is tested before duration; a FIXED schema with neither logical type becomes
        // BINARY.
        case FIXED:
            if (AvroSchemaUtils.isDecimal(avroSchema)) {
                return TdmType.DECIMAL;
            } else if (AvroSchemaUtils.isDuration(avroSchema)) {
                return TdmType.DURATION;
            } else {
                return TdmType.BINARY;
            }
        case BYTES:
            if (AvroSchemaUtils.isDecimal(avroSchema)) {
                return TdmType.DECIMAL;
            } else { // without logical type or with unknow ones
                return TdmType.BINARY;
            }
        case INT:
            if (AvroSchemaUtils.isDate(avroSchema)) {
                return TdmType.DATE;
            } else if (AvroSchemaUtils.isTimeMillis(avroSchema)) {
                return TdmType.TIME;
            } else { // without logical type or with unknow ones
                return TdmType.SINT32;
            }
        // Only timestamp-millis is recognised here; any other LONG, logical or not, becomes
        // SINT64.
        case LONG:
            if (AvroSchemaUtils.isTimestampMillis(avroSchema)) {
                return TdmType.DATE_TIME;
            } else { // without logical type or with unknow ones
                return TdmType.SINT64;
            }

        // no logical type for below types
        case FLOAT:
            return TdmType.FLOAT;
        case DOUBLE:
            return TdmType.DOUBLE;
        case BOOLEAN:
            return TdmType.BOOLEAN;

        // default representation
        case STRING:
        // STRING and every Avro type not listed above (ENUM, NULL, RECORD, ARRAY, MAP, UNION) land
        // here; the decimal check lets a string-backed decimal still map to DECIMAL.
        default:
            if (AvroSchemaUtils.isDecimal(avroSchema)) {
                return TdmType.DECIMAL;
            }
            return TdmType.STRING;
        }
    }

    /**
     * The comparison is exact and case-sensitive; a null or unknown value returns null, because a
     * literal's equals(null) is false.
     */
    private static TdmType toOriginalTdmType(String avroPropDataType) {
        if ("byte".equals(avroPropDataType)) {
            return TdmType.SINT8;
        }
        if ("short".equals(avroPropDataType)) {
            return TdmType.SINT16;
        }
        if ("ubyte".equals(avroPropDataType)) {
            return TdmType.UINT8;
        }
        if ("ushort".equals(avroPropDataType)) {
            return TdmType.UINT16;
        }
        if ("uint".equals(avroPropDataType)) {
            return TdmType.UINT32;
        }
        if ("character".equals(avroPropDataType)) {
            return TdmType.CHARACTER;
        }
        if ("duration".equals(avroPropDataType)) {
            return TdmType.DURATION;
        }
        return null;
    }

    /**
     * Example: "CCYYMMDD" keeps its value in the switch and then becomes "YYYYMMDD". "MMMMSS"
     * becomes "mmmmSS". "CCYYQ" becomes the sentinel, which holds no "CC" and is returned as is. A
     * null pattern throws NullPointerException at the switch.
     */
    public static String checkPatternCompatibility(String pattern) {
        String newPattern = "";

        switch (pattern) {
        case "CCYYMMA":
        case "CCYYMMB":
        case "CCYYQ":
        case "YYMMA":
        case "CCYYS":
            newPattern = NOT_SUPPORTED_PATTERN;
            break;
        case "MMMMSS":
            newPattern = "mmmmSS";
            break;
        default:
            newPattern = pattern;
            break;
        }
        
        // replace rewrites every occurrence, so a pattern with "CC" twice gets both changed.
        if (newPattern.contains("CC")) {
            newPattern = newPattern.replace("CC", "YY");
        }
        return newPattern;
    }

}
