/*
 * Defines integer codes for the runtime's data types, groups them into inclusive ranges and
 * category codes, and converts them to and from XSD names, Java classes, JDBC type codes, legacy
 * numeric codes and Avro schemas. Any code can carry the SEQUENCE bit to mean a list of that type,
 * and most methods clear it with simpleType or `& ~SEQUENCE` before comparing. isCompatible reads
 * the COMPATIBILITIES table and resolves its category entries through isCategory, so category
 * codes (100–105) act as wildcard types next to concrete codes. All state is static: the tables
 * are filled once at class load, and the lookup arrays are flat pairs read two slots at a time.
 */
package org.talend.transform.runtime.common;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

import org.apache.avro.Schema;
import org.talend.transform.avro.AvroSchemaUtils;

/**
 * The _START/_END constants are inclusive bounds that isCategory and isWideningCastable test
 * against, so a new code only gains category membership if its value falls inside the right range.
 */
public class CommonTypes {

    // The basic types are backwards compatible with the ROCK data types

    // No type
    public static final int NONE = 0;

    // Simple types
    public static final int TYPES_START = 1;
    /**
     * Codes 1 to 5 lie inside SIMPLE_START..SIMPLE_END, so each one counts as CAT_SIMPLE in
     * isCategory.
     */
    public static final int BOOLEAN = 1;
    public static final int STRING = 2;
    public static final int BINARY = 3;
    public static final int QNAME = 4; 
    public static final int CHARACTER = 5; 

    //integer
    public static final int SINT8 = 10; //byte
    public static final int SINT16 = 11; //short
    public static final int SINT32 = 12; //int
    public static final int SINT64 = 13; //long
    public static final int UINT8 = 14; //unsignedByte
    public static final int UINT16 = 15; //unsignedShort
    public static final int UINT32 = 16; //unsignedInt
    public static final int UINT64 = 17; //unsignedLong
    /**
     * INT_START..INT_END spans 10 to 17 inclusive, so signed and unsigned widths alike count as
     * CAT_NUMBER_INT.
     */
    public static final int INT_START = SINT8;
    public static final int INT_END = UINT64;

    // floating point
    public static final int FLOAT = 20;
    public static final int DOUBLE = 21;
    public static final int FLOAT_START = FLOAT;
    public static final int FLOAT_END = DOUBLE;

    //other numerals
    public static final int DECIMAL = 22;
    //durations are not real numbers with digits but can be compared, added and used as a multiplicator so they are partly part of NUMBER. 
    public static final int DURATION = 23; 
    /**
     * NUMBER_START..NUMBER_END spans 10 to 23, so all integers, FLOAT, DOUBLE, DECIMAL and
     * DURATION fall into CAT_NUMBER.
     */
    public static final int NUMBER_START = INT_START;
    public static final int NUMBER_END = DURATION;

    public static final int DATE_TIME = 30;
    public static final int DATE = 31;
    public static final int TIME = 32;
    /**
     * DATE_START..DATE_END spans 30 to 32, covering DATE_TIME, DATE and TIME.
     */
    public static final int DATE_START = DATE_TIME;
    public static final int DATE_END = TIME;
    /**
     * The simple range 1 to 32 takes in every scalar code, while STREAM and the codes after it (41
     * and up) fall outside it and are not CAT_SIMPLE.
     */
    public static final int SIMPLE_START = TYPES_START;
    public static final int SIMPLE_END = TIME;

    /**
     * STREAM is 41, and the codes after it are each one higher, up to 46. Of these, only PROPERTY
     * belongs to a category, through CAT_SIMPLE_OR_PROPERTY.
     */
    public static final int STREAM = 40 + TYPES_START;
    public static final int IO = STREAM + 1; //42
    public static final int PROPERTY = IO + 1; //43
    public static final int IGNORE = PROPERTY + 1; //44
    public static final int VALUE_MAPPING = IGNORE + 1; //45
    public static final int CHOICE_VALUE = VALUE_MAPPING + 1;//46

    /**
     * The sequence flag is used to convert a single type into a list item of the given type. This allows for example to create a list of
     * qnames while the original type is just a qname.
     */
    public static final int SEQUENCE = 0x10000000;

    //backwards compatibility
    public static final int BYTE = SINT8;
    public static final int SHORT = SINT16;
    public static final int INT = SINT32;
    public static final int LONG = SINT64;
    public static final int SBYTE = SINT8;
    public static final int SSHORT = SINT16;
    public static final int SINT = SINT32;
    public static final int SLONG = SINT64;
    public static final int UBYTE = UINT8;
    public static final int USHORT = UINT16;
    public static final int UINT = UINT32;

    // Type Categories
    public static final int CAT_NUMBER_INT = 100;
    public static final int CAT_NUMBER = 101;
    public static final int CAT_NUMBER_FLOAT = 102;
    public static final int CAT_DATE_OR_TIME = 103;
    public static final int CAT_SIMPLE = 104;
    // this is for special requirements for property files, which are not good for any real type categories
    public static final int CAT_SIMPLE_OR_PROPERTY = 105;
    /**
     * Category codes start at 100, above every concrete code. A category can therefore be passed
     * wherever a type code is expected, and isCategory counts it as a member of itself and of any
     * wider category.
     */
    public static final int CATEGORIES_START = CAT_NUMBER_INT;

    /**
     * Masks SEQUENCE off the type, then accepts it if its code lies in the category's range,
     * equals the category code, or is a narrower category the category contains. For example,
     * isCategory(CAT_NUMBER, FLOAT | SEQUENCE) masks to 20, which lies within 10–23, so it is
     * true. isCategory(CAT_NUMBER_INT, DOUBLE) is false, and an unknown category code gives false.
     */
    public static boolean isCategory(int category, int type) {
        int checkType = type & ~SEQUENCE;
        switch (category) {
        case CAT_NUMBER_INT:
            return ((checkType >= INT_START && checkType <= INT_END) || checkType == CAT_NUMBER_INT);

        case CAT_NUMBER:
            return ((checkType >= NUMBER_START && checkType <= NUMBER_END) || checkType == CAT_NUMBER || checkType == CAT_NUMBER_INT || checkType == CAT_NUMBER_FLOAT);

        case CAT_NUMBER_FLOAT:
            return ((checkType >= FLOAT_START && checkType <= FLOAT_END) || checkType == CAT_NUMBER_FLOAT);

        case CAT_DATE_OR_TIME:
            return ((checkType >= DATE_START && checkType <= DATE_END) || checkType == CAT_DATE_OR_TIME);

        case CAT_SIMPLE:
            // CAT_SIMPLE accepts every other category code except CAT_SIMPLE_OR_PROPERTY.
            return ((checkType >= SIMPLE_START && checkType <= SIMPLE_END) || checkType == CAT_SIMPLE || checkType == CAT_DATE_OR_TIME || checkType == CAT_NUMBER  || checkType == CAT_NUMBER_INT || checkType == CAT_NUMBER_FLOAT);

        case CAT_SIMPLE_OR_PROPERTY:
            // The unmasked type is passed on because the recursive call does its own masking, and
            // PROPERTY (43) is the only code added on top of CAT_SIMPLE.
            return (isCategory(CAT_SIMPLE, type) || checkType == PROPERTY);
        default:
            return false;
        }
    }

    /**
     * Ignores SEQUENCE on both sides. Equal types and a NONE source always pass. Beyond that, only
     * DOUBLE, DECIMAL and DATE_TIME accept other types as sources, and every other target returns
     * false.
     */
    public static boolean isWideningCastable(int sourceType, int targetType) {
        // TODO: implement something more reasonable, this is only partly implemented
        sourceType = sourceType & ~SEQUENCE;
        targetType = targetType & ~SEQUENCE;
        // A NONE source widens into anything, so widenTypes returns the other side when one
        // argument is NONE.
        if (sourceType == targetType || sourceType == NONE) {
            return true;
        }
        switch (targetType) {
        case DOUBLE:
            if (FLOAT <= sourceType && sourceType <= DOUBLE) {
                return true;
            }
            return false;

        case DECIMAL:
            // The accepted sources are 10 to 23: every integer, FLOAT, DOUBLE and DURATION.
            if (INT_START <= sourceType && sourceType <= DURATION) {
                return true;
            }
            return false;

        case DATE_TIME:
            // DATE and TIME both widen into DATE_TIME.
            if (DATE_START <= sourceType && sourceType <= DATE_END) {
                return true;
            }
            return false;

        default:
            return false;
        }
    }

    /**
     * Gives the fixed width in bytes of the integer and binary floating types, with SEQUENCE
     * ignored. Every other code, including DECIMAL, BOOLEAN and STRING, gives -1.
     */
    public static int getByteCount(int type) {
        type = type & ~SEQUENCE;
        if (type == SINT32 || type == FLOAT || type == UINT32) {
            return 4;
        }
        if (type == SINT16 || type == UINT16) {
            return 2;
        }
        if (type == SINT64 || type == UINT64 || type == DOUBLE) {
            return 8;
        }
        if (type == SINT8 || type == UINT8) {
            return 1;
        }
        return -1;
    }

    /**
     * The array holds name/type pairs and is scanned from the start, so order decides results.
     * xsdTypeToType takes the first pair with a matching name, so "integer" gives SINT32 and not
     * CAT_NUMBER_INT. typeToXsdType takes the first name listed for a type, so STRING gives
     * "string" and SINT32 gives "integer" rather than "int".
     */
    protected static Object[] XSD_TYPES = {
        "string", STRING, 
        "byte", SINT8,
        "short", SINT16, 
        "integer", SINT32,
        "long", SINT64, 
        "decimal", DECIMAL, //not available in avro schema
        "float", FLOAT,     //this actually should be the same as double
        "double", DOUBLE,
        "double", CAT_NUMBER_FLOAT,
        "dateTime", DATE_TIME,
        "date", DATE,
        "time", TIME,
        "boolean", BOOLEAN,
        
        "duration", DURATION, //not in avro schema

        //the following are only used in xml schema and not in avro schema
        "hexBinary", STRING,
        "integer", CAT_NUMBER_INT,
        "decimal", CAT_NUMBER,
        "anyAtomicType", STRING,

        "QName", QNAME,
        "ID", STRING,
        "IDREF", STRING,
        "ENTITY", STRING,
        "token", STRING,
        "NCName", STRING,
        "Name", STRING, 
        "anyURI", STRING,
        "anySimpleType", STRING,
        "base64Binary", STRING, //BINARY is not implemented
        "NOTATION", STRING,
        "NMTOKEN", STRING,
        "anyType", STRING,
        "normalizedString", STRING,
        "language", STRING,

        //no Big Dec implementation, so these are not good to use
        "nonNegativeInteger", INT,
        "nonPositiveInteger", INT,
        "positiveInteger", INT,
        "negativeInteger", INT,

        "int", INT,

        "unsignedByte", UBYTE,
        "unsignedShort", USHORT,
        "unsignedInt", UINT,
        "unsignedLong", SINT64, //not in avro schema 

        //not sure how to handle dates properly
        "gYear", DATE,
        "gMonth", SHORT, //not in avro schema
        "gDay", SHORT, //not in avro schema
        "gYearMonth", DATE,
        "gMonthDay", INT

    };

    /**
     * The array holds class/type pairs, and the first match wins in both directions. A class
     * listed twice converts to its first type, so int gives SINT32 and Date gives DATE_TIME. A
     * type listed twice converts back to its first class, so DURATION gives int and TIME gives
     * Date. The Array.newInstance entry is the byte[] class.
     */
    protected static Object[] JAVA_TYPES = {
        String.class, STRING,
        byte.class, SINT8,
        Byte.class, SINT8,
        short.class, SINT16,
        Short.class, SINT16,
        int.class, SINT32,
        Integer.class, SINT32,
        long.class, SINT64,
        Long.class, SINT64,
        float.class, FLOAT,
        Float.class, FLOAT,
        double.class, DOUBLE,
        Double.class, DOUBLE,
        int.class, DURATION,
        Integer.class, DURATION,
        Date.class, DATE_TIME,
        Date.class, DATE,
        Date.class, TIME,
        Calendar.class, DATE_TIME,
        GregorianCalendar.class, DATE_TIME,
        java.sql.Date.class, DATE,
        Time.class, TIME,
        Timestamp.class, DATE_TIME,
        boolean.class, BOOLEAN,
        Boolean.class, BOOLEAN,
        Array.newInstance(byte.class, 0).getClass(), BINARY,
        BigDecimal.class, DECIMAL
        //TODO: add more
    };

    //taken from java.sql.Types
    protected static Object[] JAVA_SQL_TYPES = {
        java.sql.Types.VARCHAR, STRING,
        java.sql.Types.LONGVARCHAR, STRING,
        java.sql.Types.TINYINT, SINT8,
        java.sql.Types.SMALLINT, SINT16,
        java.sql.Types.INTEGER, SINT32,
        java.sql.Types.CHAR, STRING,
        java.sql.Types.BIGINT, SINT64,
        java.sql.Types.BINARY, BINARY,
        java.sql.Types.FLOAT, FLOAT,
        java.sql.Types.REAL, FLOAT,
        java.sql.Types.DOUBLE, DOUBLE,
        java.sql.Types.TIMESTAMP, DATE_TIME,
        java.sql.Types.DATE, DATE,
        java.sql.Types.TIME, TIME,
        java.sql.Types.BOOLEAN, BOOLEAN,
        java.sql.Types.BIT, BOOLEAN,
        java.sql.Types.DECIMAL, DECIMAL,
        java.sql.Types.NUMERIC, DECIMAL,
        java.sql.Types.BINARY, BINARY,
        java.sql.Types.VARBINARY, BINARY,
        java.sql.Types.LONGVARBINARY, BINARY,
    };

    /**
     * Each Compat is the entry for one source type. _types lists target codes accepted by exact
     * match, and _categories lists categories whose members, as judged by isCategory, are also
     * accepted.
     */
    protected static class Compat {
        int[] _types;
        int[] _categories;

        Compat(int[] types, int[] categories) {
            _types = types;
            _categories = categories;
        }
    }

    /**
     * The map is keyed by the source code with SEQUENCE cleared and is filled by the static block
     * below. A source code with no entry is compatible only with itself.
     */
    protected static final Map<Integer, Compat> COMPATIBILITIES = new HashMap<Integer, Compat>();

    static {
        // NONE converts only to itself and to STRING.
        COMPATIBILITIES.put(NONE, new Compat(new int[] { NONE, STRING }, new int[0]));
        COMPATIBILITIES.put(IGNORE, new Compat(new int[] { IGNORE }, new int[] { CAT_NUMBER_INT, CAT_NUMBER_FLOAT,
                CAT_DATE_OR_TIME, CAT_NUMBER, CAT_SIMPLE, CAT_SIMPLE_OR_PROPERTY }));
        // A STRING source accepts NONE exactly. Through its categories it also accepts every code
        // from 1 to 32, every category code except CAT_SIMPLE_OR_PROPERTY, and PROPERTY.
        COMPATIBILITIES.put(STRING, new Compat(new int[] { NONE }, new int[] { CAT_NUMBER_INT, CAT_NUMBER_FLOAT,
                CAT_DATE_OR_TIME, CAT_NUMBER, CAT_SIMPLE, CAT_SIMPLE_OR_PROPERTY }));
        COMPATIBILITIES.put(BINARY, new Compat(new int[] { BINARY }, new int[0]));
        // A QNAME source accepts STRING exactly, and every simple code through CAT_SIMPLE.
        COMPATIBILITIES.put(QNAME, new Compat(new int[] { STRING }, new int[] { CAT_SIMPLE, CAT_SIMPLE_OR_PROPERTY }));

        // Every integer source, and likewise FLOAT, DOUBLE, DECIMAL and BOOLEAN below, lists
        // CAT_SIMPLE among its categories. Through isCategory it therefore reaches every code from
        // 1 to 32, as well as PROPERTY.
        COMPATIBILITIES.put(SINT8, new Compat(new int[0], new int[] { CAT_NUMBER_INT, CAT_NUMBER_FLOAT, CAT_NUMBER, CAT_SIMPLE,
                CAT_SIMPLE_OR_PROPERTY }));
        COMPATIBILITIES.put(SINT16, new Compat(new int[0], new int[] { CAT_NUMBER_INT, CAT_NUMBER_FLOAT, CAT_NUMBER, CAT_SIMPLE,
                CAT_SIMPLE_OR_PROPERTY }));
        COMPATIBILITIES.put(SINT32, new Compat(new int[0], new int[] { CAT_NUMBER_INT, CAT_NUMBER_FLOAT, CAT_NUMBER, CAT_SIMPLE,
                CAT_SIMPLE_OR_PROPERTY }));
        COMPATIBILITIES.put(SINT64, new Compat(new int[0], new int[] { CAT_NUMBER_INT, CAT_NUMBER_FLOAT, CAT_NUMBER, CAT_SIMPLE,
                CAT_SIMPLE_OR_PROPERTY }));
        COMPATIBILITIES.put(UINT8, new Compat(new int[0], new int[] { CAT_NUMBER_INT, CAT_NUMBER_FLOAT, CAT_NUMBER, CAT_SIMPLE,
                CAT_SIMPLE_OR_PROPERTY }));
        COMPATIBILITIES.put(UINT16, new Compat(new int[0], new int[] { CAT_NUMBER_INT, CAT_NUMBER_FLOAT, CAT_NUMBER, CAT_SIMPLE,
                CAT_SIMPLE_OR_PROPERTY }));
        COMPATIBILITIES.put(UINT32, new Compat(new int[0], new int[] { CAT_NUMBER_INT, CAT_NUMBER_FLOAT, CAT_NUMBER, CAT_SIMPLE,
                CAT_SIMPLE_OR_PROPERTY }));
        COMPATIBILITIES.put(UINT64, new Compat(new int[0], new int[] { CAT_NUMBER_INT, CAT_NUMBER_FLOAT, CAT_NUMBER, CAT_SIMPLE,
                CAT_SIMPLE_OR_PROPERTY }));
        COMPATIBILITIES.put(DECIMAL, new Compat(new int[0], new int[] { CAT_NUMBER_INT, CAT_NUMBER_FLOAT, CAT_NUMBER, CAT_SIMPLE,
                CAT_SIMPLE_OR_PROPERTY }));
        COMPATIBILITIES.put(FLOAT, new Compat(new int[0], new int[] { CAT_NUMBER_INT, CAT_NUMBER_FLOAT, CAT_NUMBER, CAT_SIMPLE,
                CAT_SIMPLE_OR_PROPERTY }));
        COMPATIBILITIES.put(DOUBLE, new Compat(new int[0], new int[] { CAT_NUMBER_INT, CAT_NUMBER_FLOAT, CAT_NUMBER, CAT_SIMPLE,
                CAT_SIMPLE_OR_PROPERTY }));
        COMPATIBILITIES.put(BOOLEAN, new Compat(new int[0], new int[] { CAT_NUMBER_INT, CAT_NUMBER_FLOAT, CAT_NUMBER, CAT_SIMPLE,
                CAT_SIMPLE_OR_PROPERTY }));

        // A DURATION source has no categories and accepts only DURATION and STRING. So SINT32 to
        // DURATION passes, but DURATION to SINT32 fails.
        COMPATIBILITIES.put(DURATION, new Compat(new int[] { DURATION, STRING }, new int[0]));

        // Date sources reach all simple codes through CAT_SIMPLE, while CAT_DATE_OR_TIME adds the
        // date category code itself as a target.
        COMPATIBILITIES.put(DATE_TIME, new Compat(new int[0], new int[] { CAT_DATE_OR_TIME, CAT_SIMPLE,
                CAT_SIMPLE_OR_PROPERTY }));
        COMPATIBILITIES.put(DATE, new Compat(new int[0], new int[] { CAT_DATE_OR_TIME, CAT_SIMPLE, CAT_SIMPLE_OR_PROPERTY }));
        COMPATIBILITIES.put(TIME, new Compat(new int[0], new int[] { CAT_NUMBER_INT, CAT_NUMBER_FLOAT, CAT_NUMBER, CAT_SIMPLE,
                CAT_SIMPLE_OR_PROPERTY }));

        COMPATIBILITIES.put(SEQUENCE, new Compat(new int[] { SEQUENCE }, new int[] {}));
        // STREAM, IO, VALUE_MAPPING and CHOICE_VALUE each accept only themselves.
        COMPATIBILITIES.put(STREAM, new Compat(new int[] { STREAM }, new int[] {}));
        COMPATIBILITIES.put(IO, new Compat(new int[] { IO }, new int[] {}));
        // PROPERTY accepts itself and the CAT_SIMPLE_OR_PROPERTY code itself, but no simple type.
        COMPATIBILITIES.put(PROPERTY, new Compat(new int[] { PROPERTY, CAT_SIMPLE_OR_PROPERTY}, new int[] { }));
        COMPATIBILITIES.put(VALUE_MAPPING, new Compat(new int[] { VALUE_MAPPING}, new int[] { }));
        COMPATIBILITIES.put(CHOICE_VALUE, new Compat(new int[] { CHOICE_VALUE}, new int[] { }));


        // A category source accepts the categories in its list and, through isCategory, their
        // concrete members. For example, CAT_NUMBER to DATE passes because DATE (31) lies in the
        // CAT_SIMPLE range.
        COMPATIBILITIES.put(CAT_NUMBER, new Compat(new int[] {}, new int[] { CAT_NUMBER, CAT_NUMBER_INT, CAT_NUMBER_FLOAT, CAT_SIMPLE,
                CAT_SIMPLE_OR_PROPERTY }));
        COMPATIBILITIES.put(CAT_NUMBER_INT, new Compat(new int[] {}, new int[] { CAT_NUMBER, CAT_NUMBER_INT, CAT_NUMBER_FLOAT,
                CAT_SIMPLE, CAT_SIMPLE_OR_PROPERTY }));
        COMPATIBILITIES.put(CAT_NUMBER_FLOAT, new Compat(new int[] {}, new int[] { CAT_NUMBER, CAT_NUMBER_INT, CAT_NUMBER_FLOAT,
                CAT_SIMPLE, CAT_SIMPLE_OR_PROPERTY }));
        COMPATIBILITIES.put(CAT_SIMPLE, new Compat(new int[] {}, new int[] { CAT_NUMBER, CAT_NUMBER_INT, CAT_NUMBER_FLOAT,
                CAT_SIMPLE, CAT_SIMPLE_OR_PROPERTY }));
        COMPATIBILITIES.put(CAT_DATE_OR_TIME, new Compat(new int[] {}, new int[] { CAT_DATE_OR_TIME, CAT_SIMPLE, CAT_SIMPLE_OR_PROPERTY }));
        // CHARACTER accepts STRING exactly, and any simple code through CAT_SIMPLE.
        COMPATIBILITIES.put(CHARACTER, new Compat(new int[] { STRING }, new int[] { CAT_SIMPLE, CAT_SIMPLE_OR_PROPERTY }));
    }

    /**
     * Up to 9 digits gives SINT32, since 999999999 fits below 2^31-1. Any count above 9 gives
     * SINT64, and zero or negative counts also give SINT32.
     */
    public static int decimalDigitsToIntType(int maxDigits) {
        if (maxDigits <= 9) {
            return SINT32;
        } else {
            return SINT64;
        }
    }

    /* This checks only if a type fits or could be seen as compatible */
    public static boolean isCompatible(int fromType, int toType) {

        // Identical codes pass before any masking, whether or not SEQUENCE is set.
        if (fromType == toType) {
            return true;
        }

        boolean fromSeq = (fromType & SEQUENCE) != 0;
        boolean toSeq = (toType & SEQUENCE) != 0;
        // Two list types pass whatever their item types, for example STRING|SEQUENCE to
        // DATE|SEQUENCE. When only one side is a list, the check goes on with the item types.
        if (fromSeq && toSeq) {
            return true;
        }

        fromType = fromType & ~SEQUENCE;
        toType = toType & ~SEQUENCE;

        // The lookup is by source only, so direction matters. SINT32 to DURATION passes through
        // SINT32's CAT_NUMBER entry, while DURATION to SINT32 fails.
        Compat compat = COMPATIBILITIES.get(fromType);
        if (compat == null) {
            return false;
        }

        // The exact targets are checked before the category targets.
        for (int i = 0; i < compat._types.length; i++) {
            if (toType ==compat._types[i]) {
                return true;
            }
        }

        for (int i = 0; i < compat._categories.length; i++) {
            // this is a little bit dangerous, but for older client url
            // compatibility we have to check isCategory too,
            // e.g. fromType: CAT_SIMPLE and toType: some STRING. Here, categories are not really allowed
            if (toType == compat._categories[i] || isCategory(compat._categories[i], toType)) {
                return true;
            }
        }

        return false;
    }

    /**
     * SEQUENCE is masked first, so a list of dates also counts as a date type.
     */
    public static boolean isDateType(int rawType) {
        int simpleType = simpleType(rawType);
        // NOTE that durations are not really date types but still, these are not comparable to any
        // other number.      
        if (simpleType == DATE || simpleType == DATE_TIME || simpleType == TIME || simpleType == DURATION) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns true if both types are comparable by ==, != etc. Please check isCompatible before, because it's only checking the
     * comparability of date types. The types date and date&time are not really comparable.
     */
    public static boolean isComparable(int reqType, int retType) {
        // Pairs with no date-like side always pass. Once either side is DATE, DATE_TIME, TIME or
        // DURATION, the item types must be identical, with SEQUENCE ignored. For example, DATE
        // with DATE|SEQUENCE passes, while DATE with DATE_TIME fails, and so does DURATION with
        // SINT32.
        boolean isRetDate = isDateType(retType);
        boolean isReqDate = isDateType(reqType);
        if (!isRetDate && !isReqDate) {
            return true;
        }

        int reqTypeNoSeq = simpleType(reqType);
        int retTypeNoSeq = simpleType(retType);
        if (reqTypeNoSeq == retTypeNoSeq) {
            return true;
        } else {
            // this includes comparisons between date/date&time, where the
            // format is (mostly) different, because sometimes (e.g. monthFormat) we don't have a date/dateTime formatter
            // available at this point!
            return false;
        }
    }

    /*
     * This is a hack for a better compatibility for older integration
     * by declaring old ("_anon") types compatible to every type full stop
     */
    public static String jsonAnonTypeToString(int type) {
        // BOOLEAN, STRING, DECIMAL and DOUBLE get ANON plus a name. Any other code, including one
        // with the SEQUENCE bit set, since the switch does not mask, gives "_anonNull".
        switch (type) {
        case BOOLEAN:
            return ANON + "Boolean";
        case STRING:
            return ANON + "String";
        case DECIMAL:
            return ANON + "Decimal";
        case DOUBLE:
            return ANON + "Double";
        }
        return ANON + "Null";
    }

    /**
     * Clears only the SEQUENCE bit, so STRING|SEQUENCE gives 2.
     */
    public static int simpleType(int type) {
        return type & ~SEQUENCE;
    }

    public static final String ANON = "_anon";

    /**
     * Text-like types and NONE need quotes, while numbers, booleans, dates and special codes do
     * not.
     */
    public static boolean requiresQuotes(int type) {
        int simpleType = simpleType(type);
        if (simpleType == STRING || simpleType == NONE || simpleType == QNAME || simpleType == BINARY
                || simpleType == CHARACTER) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns the default as a literal in source text. Text-like types get an empty string, and
     * CAT_NUMBER members, DURATION included, get "0". BOOLEAN gets fn:false() and date types get
     * the empty sequence (). Any other code throws IllegalArgumentException, and the message shows
     * the type as passed, SEQUENCE bit included.
     */
    public static String getDefaultValue(int type) {
        int simpleType = simpleType(type);
        if (simpleType == STRING || simpleType == NONE || simpleType == QNAME || simpleType == BINARY
                || simpleType == CHARACTER) {
            return "";
        } else if (isCategory(CAT_NUMBER, simpleType)) {
            return "0";
        } else if (simpleType == BOOLEAN) {
            return "fn:false()";
        } else if (isCategory(CAT_DATE_OR_TIME, simpleType)) {
            // dates and dateTimes are nullable
            return "()";
        } else {
            throw new IllegalArgumentException("Can't get default value for type: " + type);
        }
    }

    /**
     * Text-like types other than CHARACTER are nullable, and so are NONE and date/time codes
     * (CAT_DATE_OR_TIME included). Numbers and BOOLEAN are not.
     */
    public static boolean isNullable(int type) {
        int simpleType = simpleType(type);
        if (simpleType == STRING || simpleType == NONE || simpleType == QNAME || simpleType == BINARY
                || isCategory(CAT_DATE_OR_TIME, simpleType)) {
            return true;
        }
        return false;
    }

    /**
     * Unknown names give NONE. A null name throws NullPointerException, because equals is called
     * on it.
     */
    public static int xsdTypeToType(String xsdType) {
        int result = NONE;
        for (int i = 0; i < XSD_TYPES.length; i += 2) {
            if (xsdType.equals(XSD_TYPES[i])) {
                result = (Integer) XSD_TYPES[i + 1];
                break;
            }
        }
        return result;
    }

    /**
     * The XSD type name of a type: the first name listed for it, e.g. SINT32 gives "integer"; a type
     * that is not listed gives null.
     */
    public static String typeToXsdType(int type) {
        for (int i = 0; i < XSD_TYPES.length; i += 2) {
            // The stored Integer is unboxed before the comparison, so == compares values and not
            // object identities.
            if ((Integer) XSD_TYPES[i + 1] == (type & ~SEQUENCE)) {
                return (String) XSD_TYPES[i];
            }
        }
        return null;
    }

    /**
     * Only an exact class match counts, so a subclass that is not listed gives NONE. A null class
     * throws NullPointerException.
     */
    public static int javaClassToType(Class<?> cls) {
        int result = NONE;
        for (int i = 0; i < JAVA_TYPES.length; i += 2) {
            if (cls.equals(JAVA_TYPES[i])) {
                result = (Integer) JAVA_TYPES[i + 1];
                break;
            }
        }
        return result;
    }

    /**
     * The type is compared as given, without masking SEQUENCE, and the method returns null when no
     * pair matches.
     */
    public static Class<?> typeToJavaClass(int type) {
        Class<?> result = null;
        for (int i = 0; i < JAVA_TYPES.length; i += 2) {
            if (type == (Integer) JAVA_TYPES[i + 1]) {
                result = (Class<?>) JAVA_TYPES[i];
                break;
            }
        }
        return result;
    }

    /**
     * The int is boxed so that equals can compare it against the Integer codes stored in the
     * array. Unknown codes give NONE.
     */
    public static int javaSqlTypeToType(int sqlType) {
        int result = NONE;
        Integer searchType = sqlType;
        for (int i = 0; i < JAVA_SQL_TYPES.length; i += 2) {
            if (searchType.equals(JAVA_SQL_TYPES[i])) {
                result = (Integer) JAVA_SQL_TYPES[i + 1];
                break;
            }
        }
        return result;
    }

    /**
     * Holds a display label and code for each category, in the same flat pair layout as the other
     * tables.
     */
    public static Object[] TYPE_CATEGORIES_ENUM = {
        "Integer Category", CAT_NUMBER_INT,
        "Number Category", CAT_NUMBER,
        "Floating Point Number Category", CAT_NUMBER_FLOAT,
        "Simple Category", CAT_SIMPLE,
        "Date/Time Category", CAT_DATE_OR_TIME,
        "Simple or Property Category", CAT_SIMPLE_OR_PROPERTY,
    };
    
    // LEGACY TYPE CONVERSION 

    public static int getTypeFromOldType(long oldType) {
        // Even slots of OLD_TO_NEW hold new codes, and the following odd slots hold the old
        // values, so 64L gives SINT32. An unmatched value throws instead of returning NONE, since
        // NONE is itself a valid result (for 0L).
        for (int i = 0; i < OLD_TO_NEW.length; i += 2) {
            if (OLD_TO_NEW[i+1] == oldType) {
                return (int) OLD_TO_NEW[i];
            }
        }

        throw new IllegalArgumentException("Old type not found: " + oldType);
    }

    // pairs of new type and old (ROCK) type value
    public static final long[] OLD_TO_NEW = { 
        NONE          ,  0L          ,
        STRING        ,  2L          ,
        SINT8         ,  16L         ,
        SINT16        ,  32L         ,
        SINT32        ,  64L         ,
        SINT64        ,  128L        ,
        UINT8         ,  2097152L    ,
        UINT16        ,  4194304L    ,
        UINT32        ,  8388608L    ,
        FLOAT         ,  256L        ,
        DOUBLE        ,  512L        ,
        BOOLEAN       ,  4096L       ,
        DATE_TIME     ,  8192L       ,
        DATE          ,  16384L      ,
        TIME          ,  32768L      ,
        BINARY        ,  65536L      ,
        DECIMAL       ,  524288L     ,
        DURATION      ,  1048576L    ,
        SEQUENCE      ,  134217728L  ,
        STREAM        ,  268435456L  ,
        IO            ,  536870912L
    };

    /**
     * Tries the target first, then the source, and returns whichever side the other widens into.
     * For example, (FLOAT, DOUBLE) gives DOUBLE, (DECIMAL, SINT32) gives DECIMAL from the second
     * check, and (STRING, BOOLEAN) gives NONE. The winning argument is returned unmasked, so a
     * SEQUENCE bit on it is kept.
     */
    public static int widenTypes(int sourceType, int targetType) {
        if (isWideningCastable(sourceType, targetType)) {
            return targetType;
        }
        if (isWideningCastable(targetType, sourceType)) {
            return sourceType;
        }
        return NONE;
    }

    /**
     * Since && binds tighter than ||, there are two cases. The first is a QNAME required type that
     * is compatible toward the returned type. The second is a STRING required type the returned
     * type is compatible with. For example, req QNAME with ret STRING passes through QNAME's exact
     * STRING entry.
     */
    public static boolean hasCastableQName(int reqType, int retType) {
        int simpleReqType = simpleType(reqType);
        if (QNAME == simpleReqType && isCompatible(reqType, retType)
                || STRING == simpleReqType && isCompatible(retType, reqType)) {
            return true;
        }
        return false;

    }

    /**
     * The data type of a primitive Avro schema: its logical type or its "talend.data.type"
     * property when it has one, else its Avro type; an optional schema gives the type of its value,
     * and a schema that is not primitive gives NONE.
     */
    public static int toDataType(Schema schema) {
        // An optional schema, as reported by AvroSchemaUtils, is replaced by its value schema so
        // that the checks below see the value type.
        Schema s = AvroSchemaUtils.isOptional(schema) ? AvroSchemaUtils.getOptionalSchema(schema) : schema;
        // Logical types are checked before the Avro type, so a schema that isDate accepts gives
        // DATE even when its Avro type is INT.
        if (AvroSchemaUtils.isDecimal(s)) {
            return DECIMAL;
        } else if (AvroSchemaUtils.isDate(s)) {
            return DATE;
        } else if (AvroSchemaUtils.isTimeMillis(s)) {
            return TIME;
        } else if (AvroSchemaUtils.isTimestampMillis(s)) {
            return DATE_TIME;
        }
        // A property value that is missing or not in the switch falls through to the Avro type, so
        // an int schema with an unrecognized value still gives SINT32.
        String dataType = AvroSchemaUtils.getOriginalDataType(s);
        if (dataType != null) {
            switch (dataType) {
            case "byte": return SINT8;
            case "short": return SINT16;
            case "ubyte": return UINT8;
            case "ushort": return UINT16;
            case "uint": return UINT32;
            case "character": return CHARACTER;
            case "duration": return DURATION;
            default: break;
            }
        }
        // ENUM maps to STRING and FIXED maps to BINARY. RECORD, ARRAY, MAP, UNION and NULL give
        // NONE.
        switch (s.getType()) {
        case BOOLEAN: return BOOLEAN;
        case STRING:
        case ENUM: return STRING;
        case BYTES:
        case FIXED: return BINARY;
        case INT: return SINT32;
        case LONG: return SINT64;
        case FLOAT: return FLOAT;
        case DOUBLE: return DOUBLE;
        default: return NONE;
        }
    }
}
