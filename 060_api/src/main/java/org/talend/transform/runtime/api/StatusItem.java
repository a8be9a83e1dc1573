/*
 * Exposes one status entry through accessors only: an int code taken from the constants below, a
 * severity with its name, a side, a position in a source document, an optional underlying
 * Throwable, description entries and nested entries of the same type. The codes are grouped into
 * numeric bands, so the value of a code places it in its family, even where names do not. Entries
 * can contain further entries through getContainedItems, so a full report is a tree that a
 * consumer walks recursively. This interface says nothing about how entries are built, numbered or
 * filled.
 */
package org.talend.transform.runtime.api;

import java.util.List;

/**
 * Every field declared in an interface is implicitly public, static and final, so the explicit
 * modifiers below change nothing. Each one is a constant variable, so the value is copied into any
 * class that uses it when that class is built. Renumbering a code therefore needs every user
 * rebuilt, or the users keep the old number.
 */
public interface StatusItem {

    /**
     * These are the values getSide is compared against: 0 for no side, 1 for input and 2 for
     * output. They are plain ints that overlap the codes further down (SIDE_INPUT and
     * INVALID_VALUE are both 1), so no type check stops a side from being passed where a code is
     * expected.
     */
    public static final int SIDE_UNSPECIFIED = 0;
    public static final int SIDE_INPUT = 1;
    public static final int SIDE_OUTPUT = 2;
    /**
     * SIDES is the number of side values, including the unspecified one, so it sizes an array
     * indexed by side. new int[SIDES] has length 3, which gives slots 0, 1 and 2 for
     * SIDE_UNSPECIFIED, SIDE_INPUT and SIDE_OUTPUT.
     */
    public static final int SIDES = 3;
    /**
     * MAX_SIDE is SIDES - 1, the largest valid side index, so the check side >= SIDE_UNSPECIFIED
     * && side <= MAX_SIDE accepts exactly 0, 1 and 2. Adding a fourth side value of 3 would need
     * SIDES raised to 4 and MAX_SIDE raised to 3 together.
     */
    public static final int MAX_SIDE = 2;

    /**
     * The general codes run from 1 to 28 with gaps: 6 and 10 through 14 are not assigned in this
     * interface. Code that turns codes into text should therefore key a map on the constants
     * rather than index an array by code value.
     */
    public static final int INVALID_VALUE = 1;
    public static final int MISSING_ELEMENT = 2;
    public static final int EXTRA_ELEMENT = 3;
    public static final int MISSING_VALUE_FOR_VARIABLE_ARGS = 4;
    public static final int MISSING_VALUE_FOR_ARG = 5;
    public static final int INVALID_ARGUMENTS = 7;
    public static final int ERROR_ACCESSING_REPOS = 8;
    public static final int DESIGN_EXCEPTION = 9;
    public static final int IMPORT_PARSE_EXCEPTION = 15;
    /**
     * Some names in the failure lists, such as this one and ADDED_NAMESPACE_CONTAINER, describe a
     * change made rather than a fault. Severity has its own accessor, so read getSeverity instead
     * of inferring seriousness from the code.
     */
    public static final int NAMESPACE_AUTO_FIXED = 16;
    public static final int USER_FUNC_MISSING_VALUE_EXPR = 17;
    public static final int ITER_EXPECTED_SORT_KEY = 18;
    public static final int PRESENTLY_UNSUPPORTED = 19;
    public static final int IMPORT_EXCEPTION = 20;
    public static final int RESOURCE_EXCEPTION = 21;
    public static final int INVALID_NUMERIC_VALUE = 22;
    public static final int ELEM_ENCLOSING_REF_NOT_FOUND = 23;
    public static final int MISSING_ENCODING = 24;
    public static final int ADDED_NAMESPACE_CONTAINER = 25;
    public static final int ITER_DISTINCT_SORT_CONFLICT = 26;
    public static final int ITER_SORT_NOT_ALLOWED_WHEN_STREAMING = 27;
    public static final int ITER_ONLY_ONE_STREAM = 28;

    // Mapping value exception
    public static final int MAPVAL_MISSING_ELEM = 100;
    /**
     * The 1xx band is not dense: 101, 103 and 107 are not assigned here.
     */
    public static final int MAPVAL_MISSING_CHILD_MAP_ELEM = 102;
    public static final int MAPVAL_MISSING_STRUCT = 104;
    public static final int MAPVAL_MISSING_PARENT_STRUCT = 105;
    public static final int MAPVAL_EXPR_PARSE_ERROR = 106;
    public static final int MAPVAL_PARENT_MAP_CHANGED = 108;
    /**
     * This constant lacks the MAPVAL_ prefix but its value, 109, falls in the same band. Grouping
     * codes by prefix would miss it, while grouping by value would not: 109 / 100 = 1, the same as
     * MAPVAL_MISSING_ELEM's 100 / 100.
     */
    public static final int REF_TO_INVALID_MAP_ELEM = 109;
    public static final int MAPVAL_REP_NOT_FOUND = 110;
    public static final int MAPVAL_CHANGE_ROOT = 111;
    public static final int MAPVAL_PROBLEM_SETTING_ROOT_NAME = 112;
    public static final int MAPVAL_EXCEPTION = 113;
    public static final int MAPVAL_MISSING_ANCHOR_ELEM = 114;

    // Transform Manager Exceptions
    public static final int TRANSFORM_GENERATE_ERROR = 200;
    /**
     * Names in this band share no common prefix (PARSE_ERROR, ROOT_MAY_NOT_LOOP,
     * AG_MISSING_CHOICE), so membership comes only from the value. The test 200 <= code && code <
     * 300 covers 200 through 236 here.
     */
    public static final int TRANSFORM_COMPILE_ERROR = 201;
    public static final int TRANSFORM_RUNTIME_ERROR = 202;
    public static final int PARSE_ERROR = 203;
    public static final int NO_ROOT_ITERATION = 204;
    public static final int MISSING_ITERATOR = 205;
    public static final int AG_MISSING_ITERATOR = 206;
    public static final int AG_MISSING_CHOICE = 207;
    public static final int INVALID_NV_ITERATOR = 208;
    public static final int INVALID_EDI_SYNTAX_RULES = 209;
    public static final int MISSING_ITERATOR_CONTEXT = 210;
    public static final int DATATYPE_VAL_SKIPPED_DATATYPE_NONE = 211;
    public static final int ELEM_SKIPPED_DATATYPE_NONE = 212;
    public static final int PARSE_BAD_REP = 213;
    public static final int INVALID_ITER_TYPE = 214;
    public static final int GROUP_NONE_CANT_HAVE_STANDARD_CHILDREN = 215;
    public static final int GROUPTYPE_WITH_NO_CHILDREN = 216;
    public static final int PARSE_ERROR_WHILE_EXECUTING_READER = 217;
    /**
     * This code and ITER_UNSPECIFIED_MIN_1 (219) differ only in their suffix and value, so compare
     * against the exact constant rather than a name pattern.
     */
    public static final int ITER_UNSPECIFIED_MIN_0 = 218;
    public static final int ITER_UNSPECIFIED_MIN_1 = 219;
    public static final int REF_TO_EMPTY_OUTPUT = 220;
    public static final int REF_TO_OUTPUT_NOT_POSSIBLE = 221;
    public static final int LOOPING_INPUT_NO_ITER = 222;
    public static final int ITER_ENCLOSING_CONTEXT_NOT_FOUND = 223;
    public static final int GROUP_NOT_NONE_HAS_DATA_TYPE = 224;
    public static final int VALUE_MUST_BE_UNDER_GROUP_NONE = 225;
    public static final int LENGTH_INCONSISTENT_WITH_DATA_TYPE = 226;
    public static final int ROOT_MAY_NOT_LOOP = 227;
    public static final int CHOICE_IN_OUTPUT_MUST_HAVED_EMIT_EXPR = 228;
    public static final int ROOT_MUST_BE_VISIBLE = 229;
    public static final int REFERENCE_TO_OTHER_ITER_MUST_BE_BEFORE = 230;
    public static final int REFERENCE_TO_OUTPUT_MUST_BE_BEFORE = 231;
    public static final int AG_REF_TO_OUTPUT_MUST_BE_OUTSIDE_LOOP_OF_OUTPUT = 232;
    public static final int REFERENCE_TO_OUTPUT_IN_VALIDATION = 233;
    public static final int NON_VISIBLE_CHOICE_NO_VISIBLE_DESCENDENT = 234;
    public static final int NON_VISIBLE_CHOICE_NO_DESCENDENT = 235;
    public static final int MISSING_ITER_TO_INPUT = 236;

    // Runtime validate status
    public static final int RUNTIME_UNSUPPORTED_SOURCE = 300;
    /**
     * The RUNTIME_ prefix used from 300 to 346 also appears in the 5xx, 6xx, 8xx, 11xx and higher
     * bands, so the prefix alone does not identify a family. 316 and 317 are not assigned in this
     * band.
     */
    public static final int RUNTIME_UNSUPPORTED_RESULT = 301;
    public static final int RUNTIME_UNSUPPORTED_SOURCE_OPTION = 302;
    public static final int RUNTIME_UNSUPPORTED_RESULT_OPTION = 303;
    public static final int RUNTIME_VALIDATION_REPORT = 304;
    public static final int RUNTIME_VALIDATION_EXPR_FAILED = 305;
    public static final int RUNTIME_UNEXPECTED_EXCEPTION = 306;
    public static final int RUNTIME_ERROR_IN_TYPE_CONVERSION = 307;
    public static final int RUNTIME_NO_REP_FOUND = 308;
    public static final int RUNTIME_EXCEPTION_CREATING_WRITER = 309;
    public static final int RUNTIME_EXCEPTION_START_DOCUMENT = 310;
    public static final int RUNTIME_EXCEPTION_END_DOCUMENT = 311;
    public static final int RUNTIME_EXCEPTION_CREATING_READER = 312;
    public static final int RUNTIME_READER_INPUT_NO_SOURCE = 313;
    public static final int RUNTIME_WRITER_OUTPUT_NO_RESULT = 314;
    public static final int RUNTIME_MAP_ELEM_NOT_FOUND = 315;
    public static final int RUNTIME_INVALID_URL = 318;
    public static final int RUNTIME_MISSING_INPUT_STRUCT = 319;
    public static final int RUNTIME_MISSING_OUTPUT_STRUCT = 320;
    public static final int RUNTIME_LOOKUP_ELEM_NOT_FOUND = 321;
    public static final int RUNTIME_MAP_NOT_FOUND = 322;
    public static final int RUNTIME_IO_EXPR_CONFLICTING_REP = 323;
    public static final int RUNTIME_REQUIRE_RESULT_OUTPUTSTREAM = 324;
    public static final int RUNTIME_DEFAULT_CENTURY_LENGTH = 325;
    public static final int RUNTIME_UNSUPPORTED_DATA_FORMAT = 326;
    public static final int RUNTIME_TIME_TRUNCATED = 327;
    public static final int RUNTIME_EXECUTING_MAP = 328;
    public static final int RUNTIME_ONLY_ONE_ISVALID_ALLOWED_PER_SUBTREE = 329;
    public static final int RUNTIME_VALIDATION_CONTAINING_ELEM = 330;
    public static final int RUNTIME_NO_MESSAGE_ADAPTOR = 331;
    public static final int RUNTIME_MESSAGE_PROPS_FUNC_MISPLACED = 332;
    public static final int RUNTIME_VALIDATION_GROUP = 333;
    public static final int RUNTIME_EXPECTED_OUTPUTSTREAM_RESULT = 334;
    public static final int RUNTIME_INVALID_DATE_PATTERN = 335;
    public static final int RUNTIME_INVALID_DATE = 336;
    public static final int RUNTIME_NESTED_IO_WITH_NO_ENCLOSING_IO = 337;
    public static final int RUNTIME_UNEXPECTED_SOURCE = 338;
    public static final int RUNTIME_INCOMPATIBLE_DATA_FORMAT = 339;
    public static final int RUNTIME_NAMESPACE_PREFIX_NOT_FOUND = 340;
    public static final int RUNTIME_OUTPUT_VALIDATION_NOT_POSSIBLE_WITH_MULTIPLE_IO = 341;
    public static final int RUNTIME_ITER_REF_TO_FIXED = 342;
    public static final int RUNTIME_READER_TRUNCATED_BY_LIMIT = 343;
    public static final int RUNTIME_PROBLEM_PARSING_IO = 344;
    public static final int RUNTIME_UNEXPECTED_RESULT = 345;
    public static final int RUNTIME_MAP_INPUT_NONEED_SOURCE = 346;

    // Validation status execute
    public static final int STRUCTVAL_ADD_PARENT_AND_CHILD = 400;
    /**
     * This band starts at 400. 401, 403 and 404 are not assigned here, so the constants are not a
     * contiguous run.
     */
    public static final int STRUCTVAL_DELETED_PARENT = 402;
    public static final int STRUCTVAL_PARENT_STRUCT_CHANGED = 405;
    public static final int STRUCTVAL_EXPR_PARSE_ERROR = 406;
    public static final int STRUCTVAL_MISSING_PARENT_STRUCT = 407;
    public static final int STRUCTVAL_NS_BUT_NO_XML_REP = 408;
    public static final int STRUCTVAL_NSCONTAINER_NOT_FOUND = 409;
    public static final int STRUCTVAL_NAMESPACE_NOT_FOUND = 410;
    public static final int STRUCTVAL_DELETED = 411;
    public static final int STRUCTVAL_PROBLEM_COPYING_NAMESPACE_URI = 412;
    public static final int STRUCTVAL_EXCEPTION = 413;
    public static final int STRUCTVAL_MISSING_CHILD_ELEM = 414;

    // Runtime Validation status execute struct
    public static final int RUNTIME_STRUCT_MAXSIZE = 500;
    /**
     * Six contiguous values, 500 to 505; a range check of 500 <= code && code <= 505 selects
     * exactly this group.
     */
    public static final int RUNTIME_STRUCT_MINSIZE = 501;
    public static final int RUNTIME_STRUCT_OCCURMINTIMES = 502;
    public static final int RUNTIME_STRUCT_OCCURMAXTIMES = 503;
    public static final int RUNTIME_STRUCT_DATATYPE = 504;
    public static final int RUNTIME_STRUCT_VALUE = 505;

    // Runtime Validation status Edi
    public static final int RUNTIME_EDI_UNEXPECTED = 600;
    /**
     * The EDI codes are contiguous from 600 to 611, with no gaps.
     */
    public static final int RUNTIME_EDI_NO_SEGMENT = 601;
    public static final int RUNTIME_EDI_PREMATURE_EOF = 602;
    public static final int RUNTIME_EDI_ELEM_DELIM_MISMATCH = 603;
    public static final int RUNTIME_EDI_VERSION_NOT_NUMERIC = 604;
    public static final int RUNTIME_EDI_INVALID_DELIM = 605;
    public static final int RUNTIME_EDI_TOO_MANY_ELEMS = 606;
    public static final int RUNTIME_EDI_INVALID_EDI_TYPE = 607;
    public static final int RUNTIME_EDI_NO_SEQUENCE_ID = 608;
    public static final int RUNTIME_EDI_EXPLICIT_LOOP_NUMBER_MISMATCH = 609;
    public static final int RUNTIME_EDI_INVALID_QUALIFIER = 610;
    public static final int RUNTIME_EDI_NOT_NUMERIC = 611;

    // Schema Importer Status
    public static final int XSDIMPORT_SCHEMA_VALIDATION = 701;
    /**
     * The importer families share the 7xx hundred in sub-ranges: schema 701-713, Java 720-725,
     * Cobol 740-744 and IDOCS 750-755. code / 100 == 7 therefore matches every importer, and only
     * the sub-range picks which one. For example, 742 falls between 740 and 749, so it is Cobol.
     * No code 700 is assigned.
     */
    public static final int XSDIMPORT_DUPLICATE_TOP_DECLARATION = 702;
    public static final int XSDIMPORT_UNKNOWN_PRIMITIVE_TYPE = 703;
    public static final int XSDIMPORT_CANT_FIND_BASE_TYPE = 704;
    public static final int XSDIMPORT_URI_EXCEPTION = 705;
    public static final int XSDIMPORT_DTD_SUPPORTS_ONLY_FILES = 706;
    public static final int XSDIMPORT_DTD_ERROR = 707;
    public static final int XSDIMPORT_NOT_IMPLEMENTED = 708;
    public static final int XSDIMPORT_WSDL_MULTIPLE_SCHEMAS_SAME_NS = 709;
    public static final int XSDIMPORT_WSDL_NO_SCHEMA_ELEMENTS_FOUND = 710;
    public static final int XSDIMPORT_WSDL_NO_OR_MULTIPLE_TYPES_ELEMENTS_FOUND = 711;
    public static final int XSDIMPORT_NO_PATTERN_VALIDATION = 712;
    public static final int XSDIMPORT_MULTIPLE_UNION_TYPES = 713;

    // Java Importer status
    public static final int JAVAIMPORT_COLLECTION_MUST_INCLUDE_TYPE = 720;
    public static final int JAVAIMPORT_MISSING_CLASS = 721;
    public static final int JAVAIMPORT_NO_CLASSES_FOUND = 722;
    public static final int JAVAIMPORT_WRONG_VERSION = 723;
    public static final int JAVAIMPORT_UNSUPPORTED_COLLECTION = 724;
    public static final int JAVAIMPORT_PROBLEM_PROCESSING_URL_OR_FILE = 725;

    // Cobol Importer status
    public static final int COBOLIMPORT_PARSE_ERROR = 740;
    public static final int COBOLIMPORT_OCCURS_DEPENDING_NOT_FOUND = 741;
    public static final int COBOLIMPORT_88_THROUGH_NOT_SUPPORTED = 742;
    public static final int COBOLIMPORT_BINARY_TOO_LARGE = 743;
    public static final int COBOLIMPORT_LEVEL_88_IN_GROUP_ITEM = 744;

    // IDOCS Importer status
    public static final int IDOCSIMPORT_UNKNOWN_TYPE = 750;
    public static final int IDOCSIMPORT_CONNECTION_FAILED = 751;
    public static final int IDOCSIMPORT_QUERY_FAILED = 752;
    public static final int IDOCSIMPORT_FETCH_FAILED = 753;
    public static final int IDOCSIMPORT_SAPJCO_NOT_FOUND = 754;
    public static final int IDOCSIMPORT_URL_SYNTAX_ERROR = 755;

    // Delimited IO Runtime status
    public static final int RUNTIME_DELIM_INIT_MISMATCH_CHAR = 800;
    /**
     * Delimited codes run from 800 to 821. 808 and 809 are not assigned, so a loop from 800 over
     * consecutive values meets numbers with no constant.
     */
    public static final int RUNTIME_DELIM_TERM_MISMATCH_CHAR = 801;
    public static final int RUNTIME_DELIM_EOF_MISMATCH_CHAR = 802;
    public static final int RUNTIME_DELIM_CHOICE_MISMATCH = 803;
    public static final int RUNTIME_DELIM_SEQUENCE_MISMATCH = 804;
    public static final int RUNTIME_DELIM_INIT_AMBIGUOUS = 805;
    public static final int RUNTIME_DELIM_TERM_AMBIGUOUS = 806;
    public static final int RUNTIME_DELIM_INIT_LOOP_MISMATCH = 807;
    public static final int RUNTIME_DELIM_IO_ERROR = 810;
    public static final int RUNTIME_DELIM_OCCUR_MAX_EXCEEDED = 811;
    public static final int RUNTIME_DELIM_OCCUR_MIN_NOT_REACHED = 812;
    public static final int RUNTIME_DELIM_NUM_SIZE_MISMATCH = 813;
    public static final int RUNTIME_DELIM_CANT_FIND_COLUMN = 814;
    public static final int RUNTIME_DELIM_POST_TERM_MISMATCH_CHAR = 815;
    public static final int RUNTIME_DELIM_NO_ROOT = 816;
    public static final int RUNTIME_DELIM_TERM_NOTHING_SATISFIES = 817;
    public static final int RUNTIME_DELIM_WRITE_HEADERS_VARIABLE_LOOP = 818;
    public static final int RUNTIME_DELIM_EXCEPTION_ISPRESENT_EXPR = 819;
    public static final int RUNTIME_DELIM_EXCEPTION_UTIL_EXPR = 820;
    public static final int RUNTIME_DELIM_QUOTES_EXPR_REF = 821;

    // Map Autotest status
    public static final int AUTOTEST_VALUE_MISMATCH = 900;
    /**
     * Autotest codes take 900 to 902.
     */
    public static final int AUTOTEST_MISSING_EXPECTED = 901;
    public static final int AUTOTEST_EXTRA_ACTUAL = 902;

    // Structure compare status
    public static final int COMPARE_MERGE_VALUE_CONFLICT = 950;
    /**
     * These share the 9xx hundred with the autotest codes, so a code / 100 classification lumps
     * the two groups together as 9. Splitting them needs a boundary at 950: for example, 951 is at
     * least 950, so it is a compare code, and 902 is a test code.
     */
    public static final int COMPARE_MERGE_STRUCTURE_CONFLICT = 951;

    // Database Importer status
    public static final int DBIMPORT_NO_PRIMARY_KEY = 1000;
    /**
     * From here the hundreds keep counting past nine: the database importer is 1000-1006, database
     * runtime 1100-1134 and iteration 1200-1205. So code / 100 gives 10, 11 and 12 rather than a
     * single digit.
     */
    public static final int DBIMPORT_MULTI_COLUMN_PRIMARY_KEY = 1001;
    public static final int DBIMPORT_HIBERNATE_TYPE_NOT_FOUND = 1002;
    public static final int DBIMPORT_EXCEPTION = 1003;
    public static final int DBIMPORT_NO_COLUMNS = 1004;
    public static final int DBIMPORT_NO_STRUCT_DIR = 1005;
    public static final int DBIMPORT_JOIN_WITH_MULTIPLE_COLUMNS_UNSUPPORTED = 1006;

    // Database Runtime status
    public static final int RUNTIME_DB_PERSIST_FAILURE = 1100;
    public static final int RUNTIME_DB_QUERY_FAILURE = 1101;
    public static final int RUNTIME_DB_NO_ROW_ELEM_FOUND = 1102;
    public static final int RUNTIME_DB_NO_PRIMARY_KEY_SELECTED = 1103;
    /**
     * This value and RUNTIME_DB_ROWS_WRITTEN (1105) sit in the database runtime band next to
     * failure codes. The code is one int, and whatever accompanies it is reached through the other
     * accessors.
     */
    public static final int RUNTIME_DB_ROWS_READ = 1104;
    public static final int RUNTIME_DB_ROWS_WRITTEN = 1105;
    public static final int RUNTIME_DB_COMMIT_FAILURE = 1106;
    public static final int RUNTIME_DB_WRONG_DATABASE_FUNC = 1107;
    public static final int RUNTIME_DB_MISSING_DATABASE_NAME = 1108;
    public static final int RUNTIME_DB_MISSING_DATABASE_TYPE = 1109;
    public static final int RUNTIME_DB_MISSING_USER_NAME = 1110;
    public static final int RUNTIME_DB_MISSING_PASSWORD = 1111;
    public static final int RUNTIME_DB_PRIMARY_KEY_EMPTY = 1112;
    public static final int RUNTIME_DB_ROW_ELEM_DOES_NOT_INHERIT = 1113;
    public static final int RUNTIME_DB_SINGLE_ROW_STRUCT_NO_REP = 1114;
    public static final int RUNTIME_DB_NO_JOIN_FUNC = 1115;
    public static final int RUNTIME_DB_NO_ENCLOSING_DB_FUNC = 1116;
    public static final int RUNTIME_DB_FUNC_NON_ITER = 1117;
    public static final int RUNTIME_DB_NO_TOP_DB_FUNC = 1118;
    public static final int RUNTIME_DB_NO_DATABASE_IN_REP = 1119;
    public static final int RUNTIME_DB_NO_TABLE_NAME_IN_REP = 1120;
    public static final int RUNTIME_DB_CONNECTION_FAILURE = 1121;
    public static final int RUNTIME_DB_MISSING_LIBRARY = 1122;
    public static final int RUNTIME_DB_BAD_PRIMARY_KEY = 1123;
    public static final int RUNTIME_DB_NOT_TO_ONE = 1124;
    public static final int RUNTIME_DB_NOT_CONFIGURED_FOR_DATABASE = 1125;
    public static final int RUNTIME_DB_DATA_CONVERSION_ERROR = 1126;
    public static final int RUNTIME_DB_MISSING_PRIMARY_KEY = 1127;
    public static final int RUNTIME_DB_NO_PRIMARY_KEY_VALUES_FOUND = 1128;
    public static final int RUNTIME_DB_NO_UPDATE_VALUES_MAPPED = 1129;
    public static final int RUNTIME_DB_ERROR_CREATING_TABLE = 1130;
    public static final int RUNTIME_DB_PRIMARY_KEY_GENERATED_AND_SPECIFIED = 1131;
    public static final int RUNTIME_DB_TRANSACTION_CREATION_ERROR = 1132;
    public static final int RUNTIME_DB_CONFIGURATION_ERROR = 1133;
    public static final int RUNTIME_DB_ABORT_FAILURE = 1134;

    // Iteration Status
    public static final int ITER_INDEX_REF_NON_ITER = 1200;
    /**
     * Codes named ITER_ appear here, in the general band (18, 25-28) and in the 2xx band
     * (ITER_UNSPECIFIED_MIN_0, ITER_ENCLOSING_CONTEXT_NOT_FOUND). A search by prefix therefore
     * crosses three value ranges.
     */
    public static final int ITER_INDEX_REF_HANDLE_NOT_FOUND = 1201;
    public static final int ITER_MAP_ELEM_NOT_IN_CONTEXT = 1202;
    public static final int ITER_EXPR_NOT_IN_CONTEXT = 1203;
    public static final int ITER_ONLY_CONST_ALLOWED = 1204;
    public static final int ITER_CANT_HAVE_END_INDEX_AND_END_CONDITION = 1205;

    // Java Runtime status
    public static final int RUNTIME_JAVA_CLASS_NOT_FOUND = 1300;
    /**
     * Java runtime codes are contiguous from 1300 to 1308.
     */
    public static final int RUNTIME_JAVA_CANNOT_PARSE_TEST_DOCUMENT = 1301;
    public static final int RUNTIME_JAVA_CONVERSION_EXCEPTION = 1302;
    public static final int RUNTIME_JAVA_CONVERSION_TYPE_ERROR = 1303;
    public static final int RUNTIME_JAVA_PROPERTY_NOT_DEFINED = 1304;
    public static final int RUNTIME_JAVA_MISSING_META_ATTRIBUTE = 1305;
    public static final int RUNTIME_JAVA_NO_VALUE_FOR_CLASS_ATTRIBUTE = 1306;
    public static final int RUNTIME_JAVA_DESIGNER_INIT_NOT_INTERFACE = 1307;
    public static final int RUNTIME_JAVA_DESIGNER_INIT_FAILED = 1308;

    // JSON status
    public static final int RUNTIME_JSON_PARSE_ERROR = 1400;
    /**
     * JSON runtime codes take 1400 and 1401.
     */
    public static final int RUNTIME_JSON_ELEM_NOT_FOUND = 1401;

    // Cobol Runtime Status
    public static final int RUNTIME_COBOL_ODOSUBJECT_NOT_NUMERIC = 1501;
    /**
     * The Cobol runtime band begins at 1501; 1500 is not assigned in this interface.
     */
    public static final int RUNTIME_COBOL_UNSUPPORTED_GROUP_TYPE = 1502;

    // IDOCs Runtime Status
    public static final int RUNTIME_IDOCS_UNKNOWN_ELEMENT = 1600;
    /**
     * The IDOCs runtime codes are contiguous from 1600 to 1608, with the to-IDoc and from-IDoc
     * conversions in separate runs (1601-1604 and 1605-1607).
     */
    public static final int RUNTIME_IDOCS_TO_IDOC_DATA_TRUNCATION = 1601;
    public static final int RUNTIME_IDOCS_TO_IDOC_CONVERT_ERROR = 1602;
    public static final int RUNTIME_IDOCS_TO_IDOC_UNSUPPORTED_DATE_FORMAT = 1603;
    public static final int RUNTIME_IDOCS_TO_IDOC_UNSUPPORTED_TIME_FORMAT = 1604;
    public static final int RUNTIME_IDOCS_FROM_IDOC_CONVERT_ERROR = 1605;
    public static final int RUNTIME_IDOCS_FROM_IDOC_UNSUPPORTED_DATE_FORMAT = 1606;
    public static final int RUNTIME_IDOCS_FROM_IDOC_UNSUPPORTED_TIME_FORMAT = 1607;
    public static final int RUNTIME_IDOCS_NOT_AN_IDOC_STRUCT = 1608;

    // Directory Poller status
    public static final int RUNTIME_DIRPOLL_NOT_DIRECTORY = 2000;
    /**
     * From 2000 the families split by tens within a hundred: the poller is 2000-2002, the executor
     * 2010-2016, the importer map 2100-2102 and the report map 2120-2122. Classification here
     * needs ranges narrower than a hundred.
     */
    public static final int RUNTIME_DIRPOLL_DIR_NOT_SET = 2001;
    public static final int RUNTIME_DIRPOLL_DIR_IN_USE = 2002;

    // Directory Executor status
    public static final int RUNTIME_DIREXEC_MAP_NOT_SET = 2010;
    public static final int RUNTIME_DIREXEC_MAP_NOT_FOUND = 2011;
    public static final int RUNTIME_DIREXEC_MAP_CANT_BE_THIS = 2012;
    public static final int RUNTIME_DIREXEC_OUTPUT_DIR_NOT_SET = 2013;
    public static final int RUNTIME_DIREXEC_RESULTS_DIR_INACCESSIBLE = 2014;
    public static final int RUNTIME_DIREXEC_SUCCESS_MOVED_INPUT_DIR_INACCESSIBLE = 2015;
    public static final int RUNTIME_DIREXEC_ERROR_MOVED_INPUT_DIR_INACCESSIBLE = 2016;

    // Importer Map status
    public static final int RUNTIME_IMPORTERMAP_STRUCTPATH_NOT_SET = 2100;
    public static final int RUNTIME_IMPORTERMAP_INVALID_PROP_VALUE = 2101;
    public static final int RUNTIME_IMPORTERMAP_STRUCT_NOT_FOUND = 2102;

    // Report Map status
    public static final int RUNTIME_REPORTMAP_INPUT_STRUCT_NOT_SET = 2120;
    public static final int RUNTIME_REPORTMAP_REPORT_NOT_SET = 2121;
    public static final int RUNTIME_REPORTMAP_ERROR_EXECUTING = 2122;

    // Structure reader status
    public static final int RUNTIME_STRUCTREADER_ERROR_SETTING_VALUE = 2200;
    /**
     * Structure reader codes take 2200 to 2202, and the XSL and Avro bands below start at 2300 and
     * 2400.
     */
    public static final int RUNTIME_STRUCTREADER_NO_ELEM_NAME = 2201;
    public static final int RUNTIME_STRUCTREADER_UPDATE_NOT_FOUND = 2202;

    // XSL status
    public static final int RUNTIME_XSL_ERROR_COMPILING = 2300;
    public static final int RUNTIME_XSL_ERROR_EXECUTING = 2301;

    // Avro status
    public static final int RUNTIME_AVRO_WRITE_ERROR = 2400;
    public static final int RUNTIME_AVRO_SCHEMA_PARSE_ERROR = 2401;

    // Function status
    public static final int FUNC_COMPARE_MUST_SPECIFY_COMPARE_TYPE = 3000;
    /**
     * Function codes are contiguous from 3000 to 3020, the highest values declared here.
     */
    public static final int FUNC_CONST_MISSING_VALUE = 3001;
    public static final int FUNC_MUST_SPECIFY_QUERY_OR_WHERE = 3002;
    public static final int FUNC_MUST_SPECIFY_CLASS_AND_METHOD = 3003;
    public static final int FUNC_MUST_SPECIFY_FUNC_NAME = 3004;
    public static final int FUNC_MUST_SPECIFY_MESSAGE_OR_NUMBER = 3005;
    public static final int FUNC_ONLY_GETPROP_ALLOWED = 3006;
    public static final int FUNC_MUST_SPECIFY_MAPPATH = 3007;
    public static final int FUNC_MUST_SPECIFY_DATABASE_COLUMN = 3008;
    public static final int FUNC_DATABASE_MUST_MATCH = 3009;
    public static final int FUNC_ONLY_CERTAIN_FUNCS_ALLOWED = 3010;
    public static final int FUNC_DATABASE_CANT_NEST_DB_FUNC = 3011;
    public static final int FUNC_MUST_SPECIFY_DATABASE_FUNCTION = 3012;
    public static final int FUNC_MUST_SPECIFY_DATABASE_TABLE = 3013;
    public static final int FUNC_MUST_SPECIFY_PATTERN = 3014;
    public static final int FUNC_MUST_SPECIFY_WHAT = 3015;
    public static final int FUNC_PROBLEM_WITH_SEQUENCE_FILE = 3016;
    public static final int FUNC_MUST_SPECIFY_FILEPATH = 3017;
    public static final int FUNC_GETVARIABLE_MISSING_NAME = 3018;
    public static final int FUNC_DATABASE_MUST_HAVE_DB_COLUMN = 3019;
    public static final int FUNC_COMPARE_TEMPORAL_TO_OTHER = 3020;


    /**
     * Severity is an int separate from getCode, and this interface declares no constants for it.
     * The two accessors are independent, so code and severity must each be read on their own.
     */
    int getSeverity();

    /**
     * The String counterpart of getSeverity, for display; compare severities with the int form.
     */
    String getSeverityName();

    int getSequenceNumber();

    /**
     * Returns the int matched against the constants above; getCodeName returns a String beside it
     * for the same item.
     */
    int getCode();

    String getCodeName();

    /**
     * A second int code beside getCode. Both are plain ints with no shared type, so a consumer
     * that switches on code values must choose which accessor it reads.
     */
    int getValidateCode();

    /**
     * Returns a plain int, so nothing in the type limits it to 0 through MAX_SIDE. A caller that
     * uses it as an index into an array of length SIDES should range-check it first.
     */
    int getSide();

    /**
     * Column, line and byte offset are three independent position values. One cannot be derived
     * from another: a two-byte UTF-8 character earlier on the line adds two to the byte offset but
     * only one to the column.
     */
    int getColumnNumber();

    int getLineNumber();

    int getByteOffset();

    /**
     * This accessor and getSystemId give two String identifiers for the document a position refers
     * to, matching the public and system identifiers that XML parser locators pair with line and
     * column numbers.
     */
    String getPublicId();

    String getSystemId();

    /**
     * Returns the Throwable behind the item as a whole object. Logging it in full, rather than
     * just its message, keeps its cause chain.
     */
    Throwable getException();

    /**
     * Descriptive entries for this item, returned as a List in whatever order the implementation
     * supplies.
     */
    List<DescriptionItem> getDescriptionItems();

    /**
     * Children have the same type as the parent, so the status forms a tree. Collecting every code
     * means recursing, or using a stack, through getContainedItems at each level, because a scan
     * of the top-level list sees only the roots.
     */
    List<StatusItem> getContainedItems();

}
