/*
 * Maps an Avro schema to a TdmType, which carries a numeric code and a TalendType whose id names
 * the column type, and rewrites date pattern codes. toTdmType first tries the original data type
 * that AvroSchemaUtils reads from the schema. Only when that gives no match does it fall back to
 * the Avro type and its logical type.
 */
package org.talend.transform.avro.flattener.exporter;

import org.apache.avro.Schema;
import org.talend.transform.avro.AvroSchemaUtils;

public class DataTypes {

	public static final String NOT_SUPPORTED_PATTERN = "not supported";
	
	public static TdmType toTdmType(Schema schema) {
		
		// An original type wins over the Avro type: an int schema whose original type is "ushort"
		// maps to UINT16, not SINT32.
		TdmType tdmType = toOriginalTdmType(AvroSchemaUtils.getOriginalDataType(schema));
		if (tdmType != null)
			return tdmType;

		// else, use the logical types information from the schema
		switch (schema.getType()) {
		// Decimal is checked before duration, so a fixed schema that matches both maps to DECIMAL.
		case FIXED: 
			if (AvroSchemaUtils.isDecimal(schema)) {
				return TdmType.DECIMAL;
			} else if (AvroSchemaUtils.isLogicalType(schema, "duration")) {
				return TdmType.DURATION;
			} else {
				return TdmType.BINARY;
			}
		case BYTES:
			if (AvroSchemaUtils.isDecimal(schema)) {
				return TdmType.DECIMAL;
			} else {
				return TdmType.BINARY;
			}	
		case INT:
			// An int is a DATE for the date logical type and a TIME for time in milliseconds;
			// otherwise it is a signed 32-bit integer.
			if (AvroSchemaUtils.isDate(schema)) {
				return TdmType.DATE;
			} else if (AvroSchemaUtils.isTimeMillis(schema)) {
				return TdmType.TIME;
			} else {
				return TdmType.SINT32;
			}
		case LONG: 
			if (AvroSchemaUtils.isTimestampMillis(schema)) {
				return TdmType.DATE_TIME;
			} else {
				return TdmType.SINT64;
			}
		case FLOAT: return TdmType.FLOAT;
		case DOUBLE: return TdmType.DOUBLE;
		case BOOLEAN: return TdmType.BOOLEAN;
		// Every other Avro type, such as STRING, ENUM, RECORD, ARRAY, MAP, UNION or NULL, lands
		// here and becomes DECIMAL only if isDecimal holds, otherwise STRING.
		default: 
			if (AvroSchemaUtils.isDecimal(schema)) {
				return TdmType.DECIMAL;
			} else {
				return TdmType.STRING;
			}
		}
    }


    /**
     * The constant is on the left of equals, so a null or unknown value returns null, which sends
     * toTdmType on to the schema-type switch.
     */
    private static TdmType toOriginalTdmType(String avroPropDataType) {
        if ("byte".equals(avroPropDataType)) {
            return TdmType.SINT8;
        } else if ("short".equals(avroPropDataType)) {
            return TdmType.SINT16;
        } else if ("ubyte".equals(avroPropDataType)) {
            return TdmType.UINT8;
        } else if ("ushort".equals(avroPropDataType)) {
            return TdmType.UINT16;
        }else if( "uint".equals(avroPropDataType)) {
            return TdmType.UINT32;
        } else if ("character".equals(avroPropDataType)) {
            return TdmType.CHARACTER;
        } else if ("duration".equals(avroPropDataType)) {
            return TdmType.DURATION;
        }

        return null;
    }
	public static String checkPatternCompatibility(String pattern) {
		// The pattern must not be null, because a switch on a String throws NullPointerException
		// for null.
		switch (pattern) {
			// Only exact matches change: MMMMSS becomes mmmmSS and the five listed codes become
			// NOT_SUPPORTED_PATTERN; anything else passes on as it is.
			case "MMMMSS": 			 pattern = "mmmmSS"; 						 break; 
			case "CCYYMMA": 	 	 pattern = NOT_SUPPORTED_PATTERN;  break;
			case "CCYYMMB": 	 	 pattern = NOT_SUPPORTED_PATTERN;  break; 
			case "YYMMA": 		 	pattern = NOT_SUPPORTED_PATTERN; break; 
			case "CCYYQ": 		 	pattern = NOT_SUPPORTED_PATTERN; break; 
			case "CCYYS": 		 	pattern = NOT_SUPPORTED_PATTERN; break;
			default: 				 break;
				
		}
		
		// Each CC then becomes YY, so CCYYMMDD turns into YYYYMMDD; NOT_SUPPORTED_PATTERN holds no
		// CC and comes back unchanged.
		if (pattern.contains("CC")) pattern = pattern.replace("CC", "YY");
		
		return pattern;
	}
	

	/**
	 * Codes are grouped with gaps between groups. Several entries share a TalendType: UINT32 and
	 * SINT32 both give INTEGER, DURATION gives LONG, and DATE_TIME, DATE and TIME all give DATE.
	 * NONE has none, so its toTalendType returns null.
	 */
	public static enum TdmType {
		NONE(0, null),
		BOOLEAN(1, TalendType.BOOLEAN),
		STRING(2, TalendType.STRING),
		BINARY(3, TalendType.BYTES),
		CHARACTER(5, TalendType.CHARACTER),
		SINT8(10, TalendType.BYTE),
		SINT16(11, TalendType.SHORT),
		SINT32(12, TalendType.INTEGER),
		SINT64(13, TalendType.LONG),
		UINT8(14, TalendType.BYTE),
		UINT16(15, TalendType.SHORT),
		UINT32(16, TalendType.INTEGER),
		FLOAT(20, TalendType.FLOAT),
		DOUBLE(21, TalendType.DOUBLE),
		DECIMAL(22, TalendType.DECIMAL),
		DURATION(23, TalendType.LONG),
		DATE_TIME(30, TalendType.DATE),
		DATE(31, TalendType.DATE),
		TIME(32, TalendType.DATE);
		
		private int code;
		private TalendType talendType;
		
		private TdmType(int code, TalendType talendType) {
			this.code = code;
			this.talendType = talendType;
		}
		
		public int code() {
			return code;
		}
		
		public TalendType toTalendType() {
			return talendType;
		}
	}
	
	/**
	 * Each constant keeps an identifier string, such as id_Integer for INTEGER, which id()
	 * returns.
	 */
	public static enum TalendType {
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
		
		public String id() {
			return id;
		}
	}
	
}
