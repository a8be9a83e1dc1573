// Stand-in for the host's core editor services: the data types of elements (the codes of the host)
package com.valtano.transform;

import org.apache.avro.LogicalType;
import org.apache.avro.Schema;

public class Types {

    public static final int NONE = 0;

    public static final int BOOLEAN = 1;

    public static final int STRING = 2;

    public static final int BINARY = 3;

    public static final int CHARACTER = 4;

    public static final int TOKEN = 5;

    public static final int BYTE = 10;

    public static final int SHORT = 11;

    public static final int INT = 12;

    public static final int LONG = 13;

    public static final int UNSIGNED_BYTE = 14;

    public static final int UNSIGNED_SHORT = 15;

    public static final int INTEGER = 16;

    public static final int FLOAT = 20;

    public static final int DOUBLE = 21;

    public static final int DECIMAL = 22;

    public static final int DURATION = 23;

    public static final int DATE = 30;

    public static final int TIME = 31;

    public static final int DATETIME = 32;

    public static final int CATEGORY_INTEGER = 100;

    public static final int CATEGORY_REAL = 200;

    public static final int CATEGORY_DATETIME = 300;

    /**
     * Categories: 100 whole numbers (10-16), 200 other numbers (20-22), 300 dates and times
     * (30-32).
     */
    public static boolean isCategory(int category, int type) {
        return type >= 10 && category == type / 10 * 100;
    }

    public static String typeToString(int type) {
        switch (type) {
        case NONE:
            return "";
        case BOOLEAN:
            return "boolean";
        case STRING:
            return "string";
        case BINARY:
            return "binary";
        case CHARACTER:
            return "character";
        case TOKEN:
            return "token";
        case BYTE:
            return "byte";
        case SHORT:
            return "short";
        case INT:
            return "int";
        case LONG:
            return "long";
        case UNSIGNED_BYTE:
            return "unsignedByte";
        case UNSIGNED_SHORT:
            return "unsignedShort";
        case INTEGER:
            return "integer";
        case FLOAT:
            return "float";
        case DOUBLE:
            return "double";
        case DECIMAL:
            return "decimal";
        case DURATION:
            return "duration";
        case DATE:
            return "date";
        case TIME:
            return "time";
        case DATETIME:
            return "dateTime";
        default:
            return String.valueOf(type);
        }
    }

    public static int fromAvro(Schema schema) {
        LogicalType logical = schema.getLogicalType();
        if (logical != null) {
            switch (logical.getName()) {
            case "decimal":
                return DECIMAL;
            case "date":
                return DATE;
            case "time-millis":
            case "time-micros":
                return TIME;
            case "timestamp-millis":
            case "timestamp-micros":
                return DATETIME;
            default:
                break;
            }
        }
        switch (schema.getType()) {
        case BOOLEAN:
            return BOOLEAN;
        case BYTES:
        case FIXED:
            return BINARY;
        case INT:
            return INT;
        case LONG:
            return LONG;
        case FLOAT:
            return FLOAT;
        case DOUBLE:
            return DOUBLE;
        default:
            return STRING;
        }
    }
}
