package org.talend.transform.schema;

/**
 * Extra information describing type value constraints
 * Each type can have one or more PROPERTIES in the name/value pair.
 *
 */
public final class SchemaExternalConstants {


  // The following pair of constants exist to facilitate information transformation
  // between the schema and external representations.
  public final static String ORIGINAL_NAME  = "talend.original.name" ;
  /**
   * Each key here is a dotted name beginning with talend. The short strings further down are
   * values for DATA_TYPE and DATA_FORMAT, never keys.
   */
  public final static String EXTERNAL_NAME  = "talend.external.name" ;

  // These parameters indicate value length constraints
  public final static String MIN_LENGTH = "talend.min.len";
  public final static String MAX_LENGTH = "talend.max.len";

  // The following string constants hold enumeration labels and notes.
  public final static String ENUM_LABELS            = "talend.enum.labels";
  /**
   * The five ENUM_NOTE_* keys match the five NOTE_* keys further down by name: purpose, comment,
   * semantic, user and example.
   */
  public final static String ENUM_NOTE_PURPOSES     = "talend.enum.note.purposes";
  public final static String ENUM_NOTE_COMMENTS     = "talend.enum.note.comments";
  public final static String ENUM_NOTE_SEMANTICS    = "talend.enum.note.semantics";
  public final static String ENUM_NOTE_USERS        = "talend.enum.note.users";
  public final static String ENUM_NOTE_EXAMPLES     = "talend.enum.note.examples";

  // Field sequence number, maximum occurrences and field invisibility.
  public final static String FIELD_SEQNO            = "talend.field.seqno";
  public final static String MAX_OCCURS             = "talend.max.occurs";
  public final static String FIELD_INVISIBLE        = "talend.field.invisible";
  
  // The following constant exists to facilitate information transformation
  // between the schema and external min occurs representations.
  public final static String MIN_OCCURS             = "talend.min.occurs";
  
  // The following string constants exist to facilitate information transformation
  // between the schema and external representations for single values and multiple values
  public final static String NOTE_PURPOSE  = "talend.note.purpose" ;
  public final static String NOTE_COMMENT  = "talend.note.comment" ;
  public final static String NOTE_SEMANTIC = "talend.note.semantic" ;
  public final static String NOTE_USER     = "talend.note.user" ;
  public final static String NOTE_EXAMPLE  = "talend.note.example" ;
  
  // The following string constants exist to facilitate information transformation
  // between the schema and external representations for External Store Path
  public final static String STORE_PATH    = "talend.store.path" ;
  // Overriding path.
  public final static String OVERRIDES_PATH = "talend.overrides.path";


  // support for representation-specific data types. 
  public final static String DATA_TYPE       = "talend.data.type" ;
  /**
   * Values stored under DATA_TYPE, not keys, so they carry no talend. prefix; all are lower-case.
   */
  public final static String DATA_TYPE_BYTE         = "byte";
  public final static String DATA_TYPE_SHORT        = "short";
  public final static String DATA_TYPE_UBYTE        = "ubyte";
  public final static String DATA_TYPE_USHORT       = "ushort";
  public final static String DATA_TYPE_UINT         = "uint";
  public final static String DATA_TYPE_ULONG        = "ulong";

  // Character data type
  public final static String DATA_TYPE_CHARACTER     = "character";

  // Duration data type
  public final static String DATA_TYPE_DURATION     = "duration";

  // support for representation-specific data format. 
  public final static String DATA_FORMAT        = "talend.data.format";
  // The following constants are the date data formats
  public final static String DATA_FORMAT_DATE_CALENDAR      = "calendar";
  /**
   * Only calendar and timestamp are lower-case. Every other date format value is upper-case, and a
   * case-sensitive String.equals would not match one against the other.
   */
  public final static String DATA_FORMAT_DATE_TIMESTAMP     = "timestamp";
  public final static String DATA_FORMAT_DATE_CCYYMMDD    = "CCYYMMDD";
  public final static String DATA_FORMAT_DATE_YYMMDD      = "YYMMDD";
  public final static String DATA_FORMAT_DATE_DDMMYY      = "DDMMYY";
  public final static String DATA_FORMAT_DATE_MMDDYY      = "MMDDYY";
  public final static String DATA_FORMAT_DATE_DDMMCCYY    = "DDMMCCYY";
  public final static String DATA_FORMAT_DATE_CCYY_MM     = "CCYY_MM";
  public final static String DATA_FORMAT_DATE_CCYY        = "CCYY";
  public final static String DATA_FORMAT_DATE_CC          = "CC";
  public final static String DATA_FORMAT_DATE_CCYYS       = "CCYYS";
  public final static String DATA_FORMAT_DATE_CCYYQ       = "CCYYQ";
  public final static String DATA_FORMAT_DATE_CCYYMM      = "CCYYMM";
  public final static String DATA_FORMAT_DATE_CCYYMMM     = "CCYYMMM";
  public final static String DATA_FORMAT_DATE_CCYYMMB     = "CCYYMMB";
  public final static String DATA_FORMAT_DATE_CCYYMMA     = "CCYYMMA";
  public final static String DATA_FORMAT_DATE_CCYYMMW     = "CCYYMMW";
  public final static String DATA_FORMAT_DATE_CCYYWW      = "CCYYWW";
  /**
   * YY is also a prefix of YYS, YYMM, YYMMA and others, so format values must be matched whole,
   * never by prefix.
   */
  public final static String DATA_FORMAT_DATE_YY          = "YY";
  public final static String DATA_FORMAT_DATE_YYS         = "YYS";
  public final static String DATA_FORMAT_DATE_YYMM        = "YYMM";
  public final static String DATA_FORMAT_DATE_YYMMA       = "YYMMA";
  public final static String DATA_FORMAT_DATE_YYMMMDD     = "YYMMMDD";
  public final static String DATA_FORMAT_DATE_YYWW        = "YYWW";
  public final static String DATA_FORMAT_DATE_YYWWD       = "YYWWD";
  public final static String DATA_FORMAT_DATE_YYDDD       = "YYDDD";
  public final static String DATA_FORMAT_DATE_YDDD        = "YDDD";
  public final static String DATA_FORMAT_DATE_MM          = "MM";
  public final static String DATA_FORMAT_DATE_MMM         = "MMM";
  public final static String DATA_FORMAT_DATE_MMYY        = "MMYY";
  public final static String DATA_FORMAT_DATE_MMMCCYY     = "MMMCCYY";
  public final static String DATA_FORMAT_DATE_MMDDCCYY    = "MMDDCCYY";
  public final static String DATA_FORMAT_DATE_MMDD        = "MMDD";
  public final static String DATA_FORMAT_DATE_WW          = "WW";
  public final static String DATA_FORMAT_DATE_DD          = "DD";
  public final static String DATA_FORMAT_DATE_DDD         = "DDD";
  // The following constants are the time data formats
  public final static String DATA_FORMAT_TIME_HHMM          = "HHMM";
  /**
   * HHMMSS is a prefix of HHMMSSDD, so the same whole-value matching applies.
   */
  public final static String DATA_FORMAT_TIME_HHMMSSDD      = "HHMMSSDD";
  public final static String DATA_FORMAT_TIME_HHMMSS        = "HHMMSS";
  public final static String DATA_FORMAT_TIME_MMMMSS        = "MMMMSS";
  // The following constants are the datetime data formats
  public final static String DATA_FORMAT_DATETIME_CCYYMMDDHHMM  = "CCYYMMDDHHMM";
  /**
   * Differs from CCYYMMDDHHMM only by the letter T, and CCYYMMDDHHMM is itself a prefix of the
   * next two values.
   */
  public final static String DATA_FORMAT_DATETIME_CCYYMMDDTHHMM  = "CCYYMMDDTHHMM";
  public final static String DATA_FORMAT_DATETIME_CCYYMMDDHHMMSS     = "CCYYMMDDHHMMSS";
  public final static String DATA_FORMAT_DATETIME_CCYYMMDDHHMMZHHMM  = "CCYYMMDDHHMMZHHMM";
  public final static String DATA_FORMAT_DATETIME_YYMMDDHHMM        = "YYMMDDHHMM";
  public final static String DATA_FORMAT_DATETIME_YYMMDDHHMMSS      = "YYMMDDHHMMSS";
  public final static String DATA_FORMAT_DATETIME_DDMMYYHHMM        = "DDMMYYHHMM";
  public final static String DATA_FORMAT_DATETIME_DDMMCCYYHHMM      = "DDMMCCYYHHMM";
  public final static String DATA_FORMAT_DATETIME_MMDDHHMM          = "MMDDHHMM";
  public final static String DATA_FORMAT_DATETIME_DDHHMM      		= "DDHHMM";
  // The following constants are the duration data formats
  public final static String DATA_FORMAT_DURATION_ISO8601   = "ISO8601";
  public final static String DATA_FORMAT_DURATION_YEAR      = "YEAR";
  /**
   * These values begin with a digit, so no Java enum constant could carry them as its name; they
   * stay plain strings.
   */
  public final static String DATA_FORMAT_DURATION_6MONTH    = "6MONTH";
  public final static String DATA_FORMAT_DURATION_4MONTH    = "4MONTH";
  public final static String DATA_FORMAT_DURATION_3MONTH    = "3MONTH";
  public final static String DATA_FORMAT_DURATION_MONTH     = "MONTH";
  /**
   * The trailing underscore belongs to the value; dropping it yields a different string.
   */
  public final static String DATA_FORMAT_DURATION_HALF_MONTH_      = "HALF_MONTH_";
  public final static String DATA_FORMAT_DURATION_10DAY     = "10DAY";
  public final static String DATA_FORMAT_DURATION_WEEK      = "WEEK";
  public final static String DATA_FORMAT_DURATION_DAY       = "DAY";
  public final static String DATA_FORMAT_DURATION_HOUR      = "HOUR";
  public final static String DATA_FORMAT_DURATION_MINUTE    = "MINUTE";
  public final static String DATA_FORMAT_DURATION_SECOND    = "SECOND";
  
  // support for a default representation
  public final static String DEFAULT_REP       = "talend.default.rep" ;

  // The following constants provide a naming convention for types that wrap other types
  public final static String TYPE_WRAPPER_NAME_PREFIX = "__TypeWrapper_";
  /**
   * A wrapper type's name begins with the prefix above, and its field bears this name.
   */
  public final static String TYPE_WRAPPER_FIELD_NAME = "type";

  /**
   * Constant order fixes ordinal() and compareTo results, so reordering or inserting changes both
   * for every later constant.
   */
  public static enum Representation {
    XML,
    JSON,
    AVRO,
    X12,
    EDIFACT,
    HL7V2,
    COBOL,
    TEXT_DELIMITED,
    TEXT_POSITIONAL,
    CSV,
    SAP_IDOC,
    JAVA,
    MAP,
    NCPDP,
    /**
     * New representations appended after DATABASE leave existing ordinals unchanged.
     */
    DATABASE,
    /** flat files (positional or delimited records), the representation of FlatRepConfig */
    FLAT
  }
	
  /**
   * Private and never called, so the class has no instances; with final it cannot be subclassed
   * either.
   */
  private SchemaExternalConstants() {
    // all fields are meant to be accessed statically.
  }

}
