/*
 * Holds the settings for reading and writing delimited text as an Avro specific record with
 * sixteen fields: header handling, delimiter, quote, comment and escape characters, line endings
 * and a charset name. Avro serializers reach the fields by position through get and put, and other
 * code uses the named getters and setters. Builder pairs each value with a set flag, and build
 * gives every field whose flag is false the default written in SCHEMA$. Positions 0 to 15 in get,
 * put, the builder flags and build must all follow the schema's field order, or values land in the
 * wrong field.
 */
package org.talend.transform.io.config;

@org.apache.avro.specific.AvroGenerated
public class CsvRepConfig extends org.apache.avro.specific.SpecificRecordBase implements org.apache.avro.specific.SpecificRecord {
  /**
   * Parsed once when the class loads, so a malformed string would fail class initialization. Each
   * string type carries avro.java.string String, so readers produce java.lang.String rather than
   * Utf8, and the casts in put rely on that. In a nullable union the branch matching the default
   * comes first: name lists string before null to allow the default Csv, and defaultHeader lists
   * null first to allow a null default. Defaults that build applies: skipHeaderReading and
   * ignoreEmptyLines true, delimiter a comma, quoteCharacter a double quote, newLineType PLATFORM,
   * encoding UTF-8, the other booleans false.
   */
  public static final org.apache.avro.Schema SCHEMA$ = new org.apache.avro.Schema.Parser().parse("{\"type\":\"record\",\"name\":\"CsvRepConfig\",\"namespace\":\"org.talend.transform.io.config\",\"fields\":[{\"name\":\"name\",\"type\":[{\"type\":\"string\",\"avro.java.string\":\"String\"},\"null\"],\"default\":\"Csv\"},{\"name\":\"skipHeaderReading\",\"type\":\"boolean\",\"default\":true},{\"name\":\"skipHeaderWriting\",\"type\":\"boolean\",\"default\":false},{\"name\":\"generateDefaultHeader\",\"type\":\"boolean\",\"default\":false},{\"name\":\"defaultHeader\",\"type\":[\"null\",{\"type\":\"string\",\"avro.java.string\":\"String\"}],\"default\":null},{\"name\":\"delimiter\",\"type\":[{\"type\":\"string\",\"avro.java.string\":\"String\"},\"null\"],\"default\":\",\"},{\"name\":\"quoteCharacter\",\"type\":[{\"type\":\"string\",\"avro.java.string\":\"String\"},\"null\"],\"default\":\"\\\"\"},{\"name\":\"quoteMode\",\"type\":[\"null\",{\"type\":\"enum\",\"name\":\"QuoteMode\",\"symbols\":[\"ALL\",\"MINIMAL\",\"NON_NUMERIC\",\"NEVER\"]}],\"default\":null},{\"name\":\"commentStartCharacter\",\"type\":[\"null\",{\"type\":\"string\",\"avro.java.string\":\"String\"}],\"default\":null},{\"name\":\"escapeCharacter\",\"type\":[\"null\",{\"type\":\"string\",\"avro.java.string\":\"String\"}],\"default\":null},{\"name\":\"ignoreSurroundingSpaces\",\"type\":\"boolean\",\"default\":false},{\"name\":\"ignoreEmptyLines\",\"type\":\"boolean\",\"default\":true},{\"name\":\"newLineType\",\"type\":[{\"type\":\"enum\",\"name\":\"NewLineType\",\"symbols\":[\"PLATFORM\",\"SPECIFIED\",\"WINDOWS\",\"UNIX\",\"MAC\"]},\"null\"],\"default\":\"PLATFORM\"},{\"name\":\"newLine\",\"type\":[\"null\",{\"type\":\"string\",\"avro.java.string\":\"String\"}],\"default\":null},{\"name\":\"trim\",\"type\":\"boolean\",\"default\":false},{\"name\":\"encoding\",\"type\":[{\"type\":\"string\",\"avro.java.string\":\"String\"},\"null\"],\"default\":\"UTF-8\"}]}");
  /**
   * Static access to the same schema instance that getSchema returns, usable without a record.
   */
  public static org.apache.avro.Schema getClassSchema() { return SCHEMA$; }
  /**
   * These public fields are the storage that get, put, the constructors and Builder.build all read
   * and write; the getters and setters below only wrap them.
   */
  @Deprecated public java.lang.String name;
  /**
   * This field and the two after it, like ignoreSurroundingSpaces, ignoreEmptyLines and trim, are
   * primitive, so they can never hold null and start false on a record made with the no-argument
   * constructor.
   */
  @Deprecated public boolean skipHeaderReading;
  @Deprecated public boolean skipHeaderWriting;
  @Deprecated public boolean generateDefaultHeader;
  @Deprecated public java.lang.String defaultHeader;
  @Deprecated public java.lang.String delimiter;
  @Deprecated public java.lang.String quoteCharacter;
  @Deprecated public org.talend.transform.io.config.QuoteMode quoteMode;
  @Deprecated public java.lang.String commentStartCharacter;
  @Deprecated public java.lang.String escapeCharacter;
  @Deprecated public boolean ignoreSurroundingSpaces;
  @Deprecated public boolean ignoreEmptyLines;
  @Deprecated public org.talend.transform.io.config.NewLineType newLineType;
  @Deprecated public java.lang.String newLine;
  @Deprecated public boolean trim;
  @Deprecated public java.lang.String encoding;
  /**
   * Leaves every field at its Java default, null or false, not at the schema defaults. Avro's
   * specific reader creates records this way and then fills them through put, and build also
   * starts from it. To get defaults such as skipHeaderReading true, use newBuilder().build()
   * instead.
   */
  public CsvRepConfig() {}
  /**
   * Parameters follow schema order. The Boolean parameters are unboxed into primitive fields, so
   * null for any of them throws NullPointerException. String and enum parameters are stored as
   * given, and a null is kept rather than replaced by the schema default.
   */
  public CsvRepConfig(java.lang.String name, java.lang.Boolean skipHeaderReading, java.lang.Boolean skipHeaderWriting, java.lang.Boolean generateDefaultHeader, java.lang.String defaultHeader, java.lang.String delimiter, java.lang.String quoteCharacter, org.talend.transform.io.config.QuoteMode quoteMode, java.lang.String commentStartCharacter, java.lang.String escapeCharacter, java.lang.Boolean ignoreSurroundingSpaces, java.lang.Boolean ignoreEmptyLines, org.talend.transform.io.config.NewLineType newLineType, java.lang.String newLine, java.lang.Boolean trim, java.lang.String encoding) {
    this.name = name;
    this.skipHeaderReading = skipHeaderReading;
    this.skipHeaderWriting = skipHeaderWriting;
    this.generateDefaultHeader = generateDefaultHeader;
    this.defaultHeader = defaultHeader;
    this.delimiter = delimiter;
    this.quoteCharacter = quoteCharacter;
    this.quoteMode = quoteMode;
    this.commentStartCharacter = commentStartCharacter;
    this.escapeCharacter = escapeCharacter;
    this.ignoreSurroundingSpaces = ignoreSurroundingSpaces;
    this.ignoreEmptyLines = ignoreEmptyLines;
    this.newLineType = newLineType;
    this.newLine = newLine;
    this.trim = trim;
    this.encoding = encoding;
  }
  /**
   * Returns the class-wide schema, which Avro writers walk field by field, calling get with each
   * position.
   */
  public org.apache.avro.Schema getSchema() { return SCHEMA$; }
  /**
   * Maps a schema position to its field for serializers; the six boolean fields come back boxed
   * and are never null. Any index outside 0 to 15 throws AvroRuntimeException.
   */
  public java.lang.Object get(int field$) {
    switch (field$) {
    case 0: return name;
    case 1: return skipHeaderReading;
    case 2: return skipHeaderWriting;
    case 3: return generateDefaultHeader;
    case 4: return defaultHeader;
    case 5: return delimiter;
    case 6: return quoteCharacter;
    case 7: return quoteMode;
    case 8: return commentStartCharacter;
    case 9: return escapeCharacter;
    case 10: return ignoreSurroundingSpaces;
    case 11: return ignoreEmptyLines;
    case 12: return newLineType;
    case 13: return newLine;
    case 14: return trim;
    case 15: return encoding;
    default: throw new org.apache.avro.AvroRuntimeException("Bad index");
    }
  }
  /**
   * Stores a value by schema position, as Avro's reader does for each decoded field. Each cast
   * must match the Java type the schema yields: java.lang.String for strings, the enum classes for
   * quoteMode and newLineType. A mismatched type throws ClassCastException. A null at a boolean
   * position throws NullPointerException on unboxing, and an index outside 0 to 15 throws
   * AvroRuntimeException.
   */
  @SuppressWarnings(value="unchecked")
  public void put(int field$, java.lang.Object value$) {
    switch (field$) {
    case 0: name = (java.lang.String)value$; break;
    case 1: skipHeaderReading = (java.lang.Boolean)value$; break;
    case 2: skipHeaderWriting = (java.lang.Boolean)value$; break;
    case 3: generateDefaultHeader = (java.lang.Boolean)value$; break;
    case 4: defaultHeader = (java.lang.String)value$; break;
    case 5: delimiter = (java.lang.String)value$; break;
    case 6: quoteCharacter = (java.lang.String)value$; break;
    case 7: quoteMode = (org.talend.transform.io.config.QuoteMode)value$; break;
    case 8: commentStartCharacter = (java.lang.String)value$; break;
    case 9: escapeCharacter = (java.lang.String)value$; break;
    case 10: ignoreSurroundingSpaces = (java.lang.Boolean)value$; break;
    case 11: ignoreEmptyLines = (java.lang.Boolean)value$; break;
    case 12: newLineType = (org.talend.transform.io.config.NewLineType)value$; break;
    case 13: newLine = (java.lang.String)value$; break;
    case 14: trim = (java.lang.Boolean)value$; break;
    case 15: encoding = (java.lang.String)value$; break;
    default: throw new org.apache.avro.AvroRuntimeException("Bad index");
    }
  }
  /**
   * The record-level setters do no schema check, unlike the Builder setters; string and enum
   * values, null included, are stored as given.
   */
  public java.lang.String getName() {
    return name;
  }
  public void setName(java.lang.String value) {
    this.name = value;
  }
  /**
   * Boxes the primitive field, so the result is never null.
   */
  public java.lang.Boolean getSkipHeaderReading() {
    return skipHeaderReading;
  }
  /**
   * Unboxes the argument, so passing null throws NullPointerException.
   */
  public void setSkipHeaderReading(java.lang.Boolean value) {
    this.skipHeaderReading = value;
  }
  public java.lang.Boolean getSkipHeaderWriting() {
    return skipHeaderWriting;
  }
  public void setSkipHeaderWriting(java.lang.Boolean value) {
    this.skipHeaderWriting = value;
  }
  public java.lang.Boolean getGenerateDefaultHeader() {
    return generateDefaultHeader;
  }
  public void setGenerateDefaultHeader(java.lang.Boolean value) {
    this.generateDefaultHeader = value;
  }
  public java.lang.String getDefaultHeader() {
    return defaultHeader;
  }
  public void setDefaultHeader(java.lang.String value) {
    this.defaultHeader = value;
  }
  public java.lang.String getDelimiter() {
    return delimiter;
  }
  public void setDelimiter(java.lang.String value) {
    this.delimiter = value;
  }
  public java.lang.String getQuoteCharacter() {
    return quoteCharacter;
  }
  public void setQuoteCharacter(java.lang.String value) {
    this.quoteCharacter = value;
  }
  public org.talend.transform.io.config.QuoteMode getQuoteMode() {
    return quoteMode;
  }
  public void setQuoteMode(org.talend.transform.io.config.QuoteMode value) {
    this.quoteMode = value;
  }
  public java.lang.String getCommentStartCharacter() {
    return commentStartCharacter;
  }
  public void setCommentStartCharacter(java.lang.String value) {
    this.commentStartCharacter = value;
  }
  public java.lang.String getEscapeCharacter() {
    return escapeCharacter;
  }
  public void setEscapeCharacter(java.lang.String value) {
    this.escapeCharacter = value;
  }
  public java.lang.Boolean getIgnoreSurroundingSpaces() {
    return ignoreSurroundingSpaces;
  }
  public void setIgnoreSurroundingSpaces(java.lang.Boolean value) {
    this.ignoreSurroundingSpaces = value;
  }
  public java.lang.Boolean getIgnoreEmptyLines() {
    return ignoreEmptyLines;
  }
  public void setIgnoreEmptyLines(java.lang.Boolean value) {
    this.ignoreEmptyLines = value;
  }
  /**
   * May return null on a record not made by build, even though the schema default is PLATFORM,
   * because only Builder.build applies defaults.
   */
  public org.talend.transform.io.config.NewLineType getNewLineType() {
    return newLineType;
  }
  public void setNewLineType(org.talend.transform.io.config.NewLineType value) {
    this.newLineType = value;
  }
  public java.lang.String getNewLine() {
    return newLine;
  }
  public void setNewLine(java.lang.String value) {
    this.newLine = value;
  }
  public java.lang.Boolean getTrim() {
    return trim;
  }
  public void setTrim(java.lang.Boolean value) {
    this.trim = value;
  }
  /**
   * Returns the string as held; nothing here checks that it names a charset Java supports.
   */
  public java.lang.String getEncoding() {
    return encoding;
  }
  public void setEncoding(java.lang.String value) {
    this.encoding = value;
  }
  /** Creates a new CsvRepConfig RecordBuilder */
  public static org.talend.transform.io.config.CsvRepConfig.Builder newBuilder() {
    // No field starts flagged as set, so calling build at once yields a record made wholly of
    // schema defaults.
    return new org.talend.transform.io.config.CsvRepConfig.Builder();
  }
  /** Creates a new CsvRepConfig RecordBuilder by copying an existing Builder */
  public static org.talend.transform.io.config.CsvRepConfig.Builder newBuilder(org.talend.transform.io.config.CsvRepConfig.Builder other) {
    // Takes over the other builder's flags and deep-copies each value that passes the schema
    // check.
    return new org.talend.transform.io.config.CsvRepConfig.Builder(other);
  }
  /** Creates a new CsvRepConfig RecordBuilder by copying an existing CsvRepConfig instance */
  public static org.talend.transform.io.config.CsvRepConfig.Builder newBuilder(org.talend.transform.io.config.CsvRepConfig other) {
    // Starts from a record's current field values, each deep-copied and flagged as set, so build
    // returns those values rather than defaults.
    return new org.talend.transform.io.config.CsvRepConfig.Builder(other);
  }
  /**
   * RecordBuilder for CsvRepConfig instances.
   */
  public static class Builder extends org.apache.avro.specific.SpecificRecordBuilderBase<CsvRepConfig>
    implements org.apache.avro.data.RecordBuilder<CsvRepConfig> {
    /**
     * The builder keeps its own copy of every field. Whether build uses a value depends on the
     * flag at the same position in fieldSetFlags, not on the value itself.
     */
    private java.lang.String name;
    private boolean skipHeaderReading;
    private boolean skipHeaderWriting;
    private boolean generateDefaultHeader;
    private java.lang.String defaultHeader;
    private java.lang.String delimiter;
    private java.lang.String quoteCharacter;
    private org.talend.transform.io.config.QuoteMode quoteMode;
    private java.lang.String commentStartCharacter;
    private java.lang.String escapeCharacter;
    private boolean ignoreSurroundingSpaces;
    private boolean ignoreEmptyLines;
    private org.talend.transform.io.config.NewLineType newLineType;
    private java.lang.String newLine;
    private boolean trim;
    private java.lang.String encoding;
    /** Creates a new Builder */
    private Builder() {
      // Hands the schema to the base class, which derives the field list and a flag array with
      // every flag false.
      super(SCHEMA$);
    }
    /** Creates a Builder by copying an existing Builder */
    private Builder(org.talend.transform.io.config.CsvRepConfig.Builder other) {
      // Copies schema, fields and flags from the other builder first, then re-copies each value
      // that isValidValue accepts and marks it set.
      super(other);
      if (isValidValue(fields()[0], other.name)) {
        this.name = data().deepCopy(fields()[0].schema(), other.name);
        fieldSetFlags()[0] = true;
      }
      if (isValidValue(fields()[1], other.skipHeaderReading)) {
        // deepCopy receives the boxed value, and the result is unboxed back into the primitive
        // field.
        this.skipHeaderReading = data().deepCopy(fields()[1].schema(), other.skipHeaderReading);
        fieldSetFlags()[1] = true;
      }
      if (isValidValue(fields()[2], other.skipHeaderWriting)) {
        this.skipHeaderWriting = data().deepCopy(fields()[2].schema(), other.skipHeaderWriting);
        fieldSetFlags()[2] = true;
      }
      if (isValidValue(fields()[3], other.generateDefaultHeader)) {
        this.generateDefaultHeader = data().deepCopy(fields()[3].schema(), other.generateDefaultHeader);
        fieldSetFlags()[3] = true;
      }
      if (isValidValue(fields()[4], other.defaultHeader)) {
        this.defaultHeader = data().deepCopy(fields()[4].schema(), other.defaultHeader);
        fieldSetFlags()[4] = true;
      }
      if (isValidValue(fields()[5], other.delimiter)) {
        this.delimiter = data().deepCopy(fields()[5].schema(), other.delimiter);
        fieldSetFlags()[5] = true;
      }
      if (isValidValue(fields()[6], other.quoteCharacter)) {
        this.quoteCharacter = data().deepCopy(fields()[6].schema(), other.quoteCharacter);
        fieldSetFlags()[6] = true;
      }
      if (isValidValue(fields()[7], other.quoteMode)) {
        this.quoteMode = data().deepCopy(fields()[7].schema(), other.quoteMode);
        fieldSetFlags()[7] = true;
      }
      if (isValidValue(fields()[8], other.commentStartCharacter)) {
        this.commentStartCharacter = data().deepCopy(fields()[8].schema(), other.commentStartCharacter);
        fieldSetFlags()[8] = true;
      }
      if (isValidValue(fields()[9], other.escapeCharacter)) {
        this.escapeCharacter = data().deepCopy(fields()[9].schema(), other.escapeCharacter);
        fieldSetFlags()[9] = true;
      }
      if (isValidValue(fields()[10], other.ignoreSurroundingSpaces)) {
        this.ignoreSurroundingSpaces = data().deepCopy(fields()[10].schema(), other.ignoreSurroundingSpaces);
        fieldSetFlags()[10] = true;
      }
      if (isValidValue(fields()[11], other.ignoreEmptyLines)) {
        this.ignoreEmptyLines = data().deepCopy(fields()[11].schema(), other.ignoreEmptyLines);
        fieldSetFlags()[11] = true;
      }
      if (isValidValue(fields()[12], other.newLineType)) {
        this.newLineType = data().deepCopy(fields()[12].schema(), other.newLineType);
        fieldSetFlags()[12] = true;
      }
      if (isValidValue(fields()[13], other.newLine)) {
        this.newLine = data().deepCopy(fields()[13].schema(), other.newLine);
        fieldSetFlags()[13] = true;
      }
      if (isValidValue(fields()[14], other.trim)) {
        this.trim = data().deepCopy(fields()[14].schema(), other.trim);
        fieldSetFlags()[14] = true;
      }
      if (isValidValue(fields()[15], other.encoding)) {
        this.encoding = data().deepCopy(fields()[15].schema(), other.encoding);
        fieldSetFlags()[15] = true;
      }
    }
    /** Creates a Builder by copying an existing CsvRepConfig instance */
    private Builder(org.talend.transform.io.config.CsvRepConfig other) {
            // Unlike the builder copy, this begins with all flags false and reads the record's
            // public fields directly.
            super(SCHEMA$);
      // Every reference field is a union with null and each boolean boxes to a non-null value, so
      // every check in this constructor passes and all sixteen fields end up flagged. A null name
      // in the source record therefore stays null after build instead of becoming Csv.
      if (isValidValue(fields()[0], other.name)) {
        this.name = data().deepCopy(fields()[0].schema(), other.name);
        fieldSetFlags()[0] = true;
      }
      if (isValidValue(fields()[1], other.skipHeaderReading)) {
        this.skipHeaderReading = data().deepCopy(fields()[1].schema(), other.skipHeaderReading);
        fieldSetFlags()[1] = true;
      }
      if (isValidValue(fields()[2], other.skipHeaderWriting)) {
        this.skipHeaderWriting = data().deepCopy(fields()[2].schema(), other.skipHeaderWriting);
        fieldSetFlags()[2] = true;
      }
      if (isValidValue(fields()[3], other.generateDefaultHeader)) {
        this.generateDefaultHeader = data().deepCopy(fields()[3].schema(), other.generateDefaultHeader);
        fieldSetFlags()[3] = true;
      }
      if (isValidValue(fields()[4], other.defaultHeader)) {
        this.defaultHeader = data().deepCopy(fields()[4].schema(), other.defaultHeader);
        fieldSetFlags()[4] = true;
      }
      if (isValidValue(fields()[5], other.delimiter)) {
        this.delimiter = data().deepCopy(fields()[5].schema(), other.delimiter);
        fieldSetFlags()[5] = true;
      }
      if (isValidValue(fields()[6], other.quoteCharacter)) {
        this.quoteCharacter = data().deepCopy(fields()[6].schema(), other.quoteCharacter);
        fieldSetFlags()[6] = true;
      }
      if (isValidValue(fields()[7], other.quoteMode)) {
        this.quoteMode = data().deepCopy(fields()[7].schema(), other.quoteMode);
        fieldSetFlags()[7] = true;
      }
      if (isValidValue(fields()[8], other.commentStartCharacter)) {
        this.commentStartCharacter = data().deepCopy(fields()[8].schema(), other.commentStartCharacter);
        fieldSetFlags()[8] = true;
      }
      if (isValidValue(fields()[9], other.escapeCharacter)) {
        this.escapeCharacter = data().deepCopy(fields()[9].schema(), other.escapeCharacter);
        fieldSetFlags()[9] = true;
      }
      if (isValidValue(fields()[10], other.ignoreSurroundingSpaces)) {
        this.ignoreSurroundingSpaces = data().deepCopy(fields()[10].schema(), other.ignoreSurroundingSpaces);
        fieldSetFlags()[10] = true;
      }
      if (isValidValue(fields()[11], other.ignoreEmptyLines)) {
        this.ignoreEmptyLines = data().deepCopy(fields()[11].schema(), other.ignoreEmptyLines);
        fieldSetFlags()[11] = true;
      }
      if (isValidValue(fields()[12], other.newLineType)) {
        this.newLineType = data().deepCopy(fields()[12].schema(), other.newLineType);
        fieldSetFlags()[12] = true;
      }
      if (isValidValue(fields()[13], other.newLine)) {
        this.newLine = data().deepCopy(fields()[13].schema(), other.newLine);
        fieldSetFlags()[13] = true;
      }
      if (isValidValue(fields()[14], other.trim)) {
        this.trim = data().deepCopy(fields()[14].schema(), other.trim);
        fieldSetFlags()[14] = true;
      }
      if (isValidValue(fields()[15], other.encoding)) {
        this.encoding = data().deepCopy(fields()[15].schema(), other.encoding);
        fieldSetFlags()[15] = true;
      }
    }
    /** Gets the value of the 'name' field */
    public java.lang.String getName() {
      return name;
    }
    /** Sets the value of the 'name' field */
    public org.talend.transform.io.config.CsvRepConfig.Builder setName(java.lang.String value) {
      // validate rejects null only where the field schema does not admit null. Every reference
      // field here admits null, so setName(null) is stored and flagged, and build then keeps null
      // rather than the default Csv.
      validate(fields()[0], value);
      this.name = value;
      // The flag is what makes build take this value; without it the schema default wins.
      fieldSetFlags()[0] = true;
      return this; 
    }
    /** Checks whether the 'name' field has been set */
    public boolean hasName() {
      // Reports the flag, not whether the value is non-null: after setName(null) this returns
      // true.
      return fieldSetFlags()[0];
    }
    /** Clears the value of the 'name' field */
    public org.talend.transform.io.config.CsvRepConfig.Builder clearName() {
      // Resets both value and flag, so build falls back to the default Csv.
      name = null;
      fieldSetFlags()[0] = false;
      return this;
    }
    /** Gets the value of the 'skipHeaderReading' field */
    public java.lang.Boolean getSkipHeaderReading() {
      return skipHeaderReading;
    }
    /** Sets the value of the 'skipHeaderReading' field */
    public org.talend.transform.io.config.CsvRepConfig.Builder setSkipHeaderReading(boolean value) {
      // The argument is primitive, so it boxes to a non-null value and validate always passes.
      validate(fields()[1], value);
      this.skipHeaderReading = value;
      fieldSetFlags()[1] = true;
      return this; 
    }
    /** Checks whether the 'skipHeaderReading' field has been set */
    public boolean hasSkipHeaderReading() {
      return fieldSetFlags()[1];
    }
    /** Clears the value of the 'skipHeaderReading' field */
    public org.talend.transform.io.config.CsvRepConfig.Builder clearSkipHeaderReading() {
      // Only the flag is reset. The old value stays in the field, so getSkipHeaderReading still
      // returns it, but build ignores it and applies the default true.
      fieldSetFlags()[1] = false;
      return this;
    }
    /** Gets the value of the 'skipHeaderWriting' field */
    public java.lang.Boolean getSkipHeaderWriting() {
      return skipHeaderWriting;
    }
    /** Sets the value of the 'skipHeaderWriting' field */
    public org.talend.transform.io.config.CsvRepConfig.Builder setSkipHeaderWriting(boolean value) {
      validate(fields()[2], value);
      this.skipHeaderWriting = value;
      fieldSetFlags()[2] = true;
      return this; 
    }
    /** Checks whether the 'skipHeaderWriting' field has been set */
    public boolean hasSkipHeaderWriting() {
      return fieldSetFlags()[2];
    }
    /** Clears the value of the 'skipHeaderWriting' field */
    public org.talend.transform.io.config.CsvRepConfig.Builder clearSkipHeaderWriting() {
      // The stored value is kept, but build now applies the default false.
      fieldSetFlags()[2] = false;
      return this;
    }
    /** Gets the value of the 'generateDefaultHeader' field */
    public java.lang.Boolean getGenerateDefaultHeader() {
      return generateDefaultHeader;
    }
    /** Sets the value of the 'generateDefaultHeader' field */
    public org.talend.transform.io.config.CsvRepConfig.Builder setGenerateDefaultHeader(boolean value) {
      validate(fields()[3], value);
      this.generateDefaultHeader = value;
      fieldSetFlags()[3] = true;
      return this; 
    }
    /** Checks whether the 'generateDefaultHeader' field has been set */
    public boolean hasGenerateDefaultHeader() {
      return fieldSetFlags()[3];
    }
    /** Clears the value of the 'generateDefaultHeader' field */
    public org.talend.transform.io.config.CsvRepConfig.Builder clearGenerateDefaultHeader() {
      // Resets the flag only; build then applies the default false whatever value is stored.
      fieldSetFlags()[3] = false;
      return this;
    }
    /** Gets the value of the 'defaultHeader' field */
    public java.lang.String getDefaultHeader() {
      return defaultHeader;
    }
    /** Sets the value of the 'defaultHeader' field */
    public org.talend.transform.io.config.CsvRepConfig.Builder setDefaultHeader(java.lang.String value) {
      // defaultHeader admits null and defaults to null, so setting null and clearing both make
      // build yield null; only hasDefaultHeader tells the two apart.
      validate(fields()[4], value);
      this.defaultHeader = value;
      fieldSetFlags()[4] = true;
      return this; 
    }
    /** Checks whether the 'defaultHeader' field has been set */
    public boolean hasDefaultHeader() {
      return fieldSetFlags()[4];
    }
    /** Clears the value of the 'defaultHeader' field */
    public org.talend.transform.io.config.CsvRepConfig.Builder clearDefaultHeader() {
      defaultHeader = null;
      fieldSetFlags()[4] = false;
      return this;
    }
    /** Gets the value of the 'delimiter' field */
    public java.lang.String getDelimiter() {
      return delimiter;
    }
    /** Sets the value of the 'delimiter' field */
    public org.talend.transform.io.config.CsvRepConfig.Builder setDelimiter(java.lang.String value) {
      // validate checks only for null, so an empty or multi-character delimiter is accepted here.
      validate(fields()[5], value);
      this.delimiter = value;
      fieldSetFlags()[5] = true;
      return this; 
    }
    /** Checks whether the 'delimiter' field has been set */
    public boolean hasDelimiter() {
      return fieldSetFlags()[5];
    }
    /** Clears the value of the 'delimiter' field */
    public org.talend.transform.io.config.CsvRepConfig.Builder clearDelimiter() {
      // After clearing, build restores the comma default.
      delimiter = null;
      fieldSetFlags()[5] = false;
      return this;
    }
    /** Gets the value of the 'quoteCharacter' field */
    public java.lang.String getQuoteCharacter() {
      return quoteCharacter;
    }
    /** Sets the value of the 'quoteCharacter' field */
    public org.talend.transform.io.config.CsvRepConfig.Builder setQuoteCharacter(java.lang.String value) {
      validate(fields()[6], value);
      this.quoteCharacter = value;
      fieldSetFlags()[6] = true;
      return this; 
    }
    /** Checks whether the 'quoteCharacter' field has been set */
    public boolean hasQuoteCharacter() {
      return fieldSetFlags()[6];
    }
    /** Clears the value of the 'quoteCharacter' field */
    public org.talend.transform.io.config.CsvRepConfig.Builder clearQuoteCharacter() {
      // After clearing, build restores the double-quote default.
      quoteCharacter = null;
      fieldSetFlags()[6] = false;
      return this;
    }
    /** Gets the value of the 'quoteMode' field */
    public org.talend.transform.io.config.QuoteMode getQuoteMode() {
      return quoteMode;
    }
    /** Sets the value of the 'quoteMode' field */
    public org.talend.transform.io.config.CsvRepConfig.Builder setQuoteMode(org.talend.transform.io.config.QuoteMode value) {
      // quoteMode defaults to null, so a record built without calling this setter carries no quote
      // mode.
      validate(fields()[7], value);
      this.quoteMode = value;
      fieldSetFlags()[7] = true;
      return this; 
    }
    /** Checks whether the 'quoteMode' field has been set */
    public boolean hasQuoteMode() {
      return fieldSetFlags()[7];
    }
    /** Clears the value of the 'quoteMode' field */
    public org.talend.transform.io.config.CsvRepConfig.Builder clearQuoteMode() {
      quoteMode = null;
      fieldSetFlags()[7] = false;
      return this;
    }
    /** Gets the value of the 'commentStartCharacter' field */
    public java.lang.String getCommentStartCharacter() {
      return commentStartCharacter;
    }
    /** Sets the value of the 'commentStartCharacter' field */
    public org.talend.transform.io.config.CsvRepConfig.Builder setCommentStartCharacter(java.lang.String value) {
      validate(fields()[8], value);
      this.commentStartCharacter = value;
      fieldSetFlags()[8] = true;
      return this; 
    }
    /** Checks whether the 'commentStartCharacter' field has been set */
    public boolean hasCommentStartCharacter() {
      return fieldSetFlags()[8];
    }
    /** Clears the value of the 'commentStartCharacter' field */
    public org.talend.transform.io.config.CsvRepConfig.Builder clearCommentStartCharacter() {
      commentStartCharacter = null;
      fieldSetFlags()[8] = false;
      return this;
    }
    /** Gets the value of the 'escapeCharacter' field */
    public java.lang.String getEscapeCharacter() {
      return escapeCharacter;
    }
    /** Sets the value of the 'escapeCharacter' field */
    public org.talend.transform.io.config.CsvRepConfig.Builder setEscapeCharacter(java.lang.String value) {
      validate(fields()[9], value);
      this.escapeCharacter = value;
      fieldSetFlags()[9] = true;
      return this; 
    }
    /** Checks whether the 'escapeCharacter' field has been set */
    public boolean hasEscapeCharacter() {
      return fieldSetFlags()[9];
    }
    /** Clears the value of the 'escapeCharacter' field */
    public org.talend.transform.io.config.CsvRepConfig.Builder clearEscapeCharacter() {
      escapeCharacter = null;
      fieldSetFlags()[9] = false;
      return this;
    }
    /** Gets the value of the 'ignoreSurroundingSpaces' field */
    public java.lang.Boolean getIgnoreSurroundingSpaces() {
      return ignoreSurroundingSpaces;
    }
    /** Sets the value of the 'ignoreSurroundingSpaces' field */
    public org.talend.transform.io.config.CsvRepConfig.Builder setIgnoreSurroundingSpaces(boolean value) {
      validate(fields()[10], value);
      this.ignoreSurroundingSpaces = value;
      fieldSetFlags()[10] = true;
      return this; 
    }
    /** Checks whether the 'ignoreSurroundingSpaces' field has been set */
    public boolean hasIgnoreSurroundingSpaces() {
      return fieldSetFlags()[10];
    }
    /** Clears the value of the 'ignoreSurroundingSpaces' field */
    public org.talend.transform.io.config.CsvRepConfig.Builder clearIgnoreSurroundingSpaces() {
      // Clears the flag alone; build will use the default false.
      fieldSetFlags()[10] = false;
      return this;
    }
    /** Gets the value of the 'ignoreEmptyLines' field */
    public java.lang.Boolean getIgnoreEmptyLines() {
      return ignoreEmptyLines;
    }
    /** Sets the value of the 'ignoreEmptyLines' field */
    public org.talend.transform.io.config.CsvRepConfig.Builder setIgnoreEmptyLines(boolean value) {
      validate(fields()[11], value);
      this.ignoreEmptyLines = value;
      fieldSetFlags()[11] = true;
      return this; 
    }
    /** Checks whether the 'ignoreEmptyLines' field has been set */
    public boolean hasIgnoreEmptyLines() {
      return fieldSetFlags()[11];
    }
    /** Clears the value of the 'ignoreEmptyLines' field */
    public org.talend.transform.io.config.CsvRepConfig.Builder clearIgnoreEmptyLines() {
      // Clears the flag alone; build will use the default true, not the value still stored.
      fieldSetFlags()[11] = false;
      return this;
    }
    /** Gets the value of the 'newLineType' field */
    public org.talend.transform.io.config.NewLineType getNewLineType() {
      return newLineType;
    }
    /** Sets the value of the 'newLineType' field */
    public org.talend.transform.io.config.CsvRepConfig.Builder setNewLineType(org.talend.transform.io.config.NewLineType value) {
      // An explicit null is accepted and kept, whereas leaving the field unset makes build use
      // PLATFORM.
      validate(fields()[12], value);
      this.newLineType = value;
      fieldSetFlags()[12] = true;
      return this; 
    }
    /** Checks whether the 'newLineType' field has been set */
    public boolean hasNewLineType() {
      return fieldSetFlags()[12];
    }
    /** Clears the value of the 'newLineType' field */
    public org.talend.transform.io.config.CsvRepConfig.Builder clearNewLineType() {
      // Clearing makes build apply PLATFORM, turned into the NewLineType constant from the
      // schema's default symbol.
      newLineType = null;
      fieldSetFlags()[12] = false;
      return this;
    }
    /** Gets the value of the 'newLine' field */
    public java.lang.String getNewLine() {
      return newLine;
    }
    /** Sets the value of the 'newLine' field */
    public org.talend.transform.io.config.CsvRepConfig.Builder setNewLine(java.lang.String value) {
      validate(fields()[13], value);
      this.newLine = value;
      fieldSetFlags()[13] = true;
      return this; 
    }
    /** Checks whether the 'newLine' field has been set */
    public boolean hasNewLine() {
      return fieldSetFlags()[13];
    }
    /** Clears the value of the 'newLine' field */
    public org.talend.transform.io.config.CsvRepConfig.Builder clearNewLine() {
      newLine = null;
      fieldSetFlags()[13] = false;
      return this;
    }
    /** Gets the value of the 'trim' field */
    public java.lang.Boolean getTrim() {
      return trim;
    }
    /** Sets the value of the 'trim' field */
    public org.talend.transform.io.config.CsvRepConfig.Builder setTrim(boolean value) {
      validate(fields()[14], value);
      this.trim = value;
      fieldSetFlags()[14] = true;
      return this; 
    }
    /** Checks whether the 'trim' field has been set */
    public boolean hasTrim() {
      return fieldSetFlags()[14];
    }
    /** Clears the value of the 'trim' field */
    public org.talend.transform.io.config.CsvRepConfig.Builder clearTrim() {
      // Clears the flag alone; build will use the default false.
      fieldSetFlags()[14] = false;
      return this;
    }
    /** Gets the value of the 'encoding' field */
    public java.lang.String getEncoding() {
      return encoding;
    }
    /** Sets the value of the 'encoding' field */
    public org.talend.transform.io.config.CsvRepConfig.Builder setEncoding(java.lang.String value) {
      // Any string is accepted, including null, which build keeps instead of UTF-8.
      validate(fields()[15], value);
      this.encoding = value;
      fieldSetFlags()[15] = true;
      return this; 
    }
    /** Checks whether the 'encoding' field has been set */
    public boolean hasEncoding() {
      return fieldSetFlags()[15];
    }
    /** Clears the value of the 'encoding' field */
    public org.talend.transform.io.config.CsvRepConfig.Builder clearEncoding() {
      // After clearing, build restores the default UTF-8.
      encoding = null;
      fieldSetFlags()[15] = false;
      return this;
    }
    /**
     * Creates a record with the no-argument constructor and takes each field from the builder when
     * its flag is set, or else from the schema default through defaultValue. For example, a
     * builder where only setDelimiter(";") was called yields delimiter ";", name Csv,
     * skipHeaderReading true, quoteCharacter a double quote, newLineType PLATFORM and encoding
     * UTF-8.
     */
    @Override
    public CsvRepConfig build() {
      // Any exception while reading a default, such as one that will not convert to the field
      // type, is rethrown as AvroRuntimeException wrapping the cause.
      try {
        CsvRepConfig record = new CsvRepConfig();
        record.name = fieldSetFlags()[0] ? this.name : (java.lang.String) defaultValue(fields()[0]);
        // Boolean defaults are cast to Boolean and unboxed into the primitive field. The schema
        // gives every boolean a non-null default, so this unboxing cannot meet null.
        record.skipHeaderReading = fieldSetFlags()[1] ? this.skipHeaderReading : (java.lang.Boolean) defaultValue(fields()[1]);
        record.skipHeaderWriting = fieldSetFlags()[2] ? this.skipHeaderWriting : (java.lang.Boolean) defaultValue(fields()[2]);
        record.generateDefaultHeader = fieldSetFlags()[3] ? this.generateDefaultHeader : (java.lang.Boolean) defaultValue(fields()[3]);
        record.defaultHeader = fieldSetFlags()[4] ? this.defaultHeader : (java.lang.String) defaultValue(fields()[4]);
        record.delimiter = fieldSetFlags()[5] ? this.delimiter : (java.lang.String) defaultValue(fields()[5]);
        record.quoteCharacter = fieldSetFlags()[6] ? this.quoteCharacter : (java.lang.String) defaultValue(fields()[6]);
        record.quoteMode = fieldSetFlags()[7] ? this.quoteMode : (org.talend.transform.io.config.QuoteMode) defaultValue(fields()[7]);
        record.commentStartCharacter = fieldSetFlags()[8] ? this.commentStartCharacter : (java.lang.String) defaultValue(fields()[8]);
        record.escapeCharacter = fieldSetFlags()[9] ? this.escapeCharacter : (java.lang.String) defaultValue(fields()[9]);
        record.ignoreSurroundingSpaces = fieldSetFlags()[10] ? this.ignoreSurroundingSpaces : (java.lang.Boolean) defaultValue(fields()[10]);
        record.ignoreEmptyLines = fieldSetFlags()[11] ? this.ignoreEmptyLines : (java.lang.Boolean) defaultValue(fields()[11]);
        // The schema default PLATFORM is converted to a NewLineType constant before the cast.
        record.newLineType = fieldSetFlags()[12] ? this.newLineType : (org.talend.transform.io.config.NewLineType) defaultValue(fields()[12]);
        record.newLine = fieldSetFlags()[13] ? this.newLine : (java.lang.String) defaultValue(fields()[13]);
        record.trim = fieldSetFlags()[14] ? this.trim : (java.lang.Boolean) defaultValue(fields()[14]);
        record.encoding = fieldSetFlags()[15] ? this.encoding : (java.lang.String) defaultValue(fields()[15]);
        return record;
      } catch (java.lang.Exception e) {
        throw new org.apache.avro.AvroRuntimeException(e);
      }
    }
  }
}
