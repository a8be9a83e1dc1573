package org.talend.transform.io.config;

/**
 * Avro specific record holding the CSV read/write settings. Every field index used by get, put and
 * the Builder follows the field order declared in SCHEMA$.
 */
@org.apache.avro.specific.AvroGenerated public class CsvRepConfig extends CharRepConfigBase<CsvRepConfig> implements org.apache.avro.specific.SpecificRecord {
  /**
   * The field order here fixes indices 0 to 15 (name is 0, encoding is 15), so reordering,
   * inserting or removing a field shifts every index in get, put, fields() and fieldSetFlags(). A
   * union's default must match its first branch, which is why name, delimiter, quoteCharacter,
   * newLineType and encoding list their value type before null while the null-defaulted fields
   * list null first. Swapping those branches makes the declared default invalid. The
   * "avro.java.string":"String" property makes strings come back as java.lang.String, which the
   * String casts in put and build rely on.
   */
  public static final org.apache.avro.Schema SCHEMA$ = new org.apache.avro.Schema.Parser().parse("{\"type\":\"record\",\"name\":\"CsvRepConfig\",\"namespace\":\"org.talend.transform.io.config\",\"fields\":[{\"name\":\"name\",\"type\":[{\"type\":\"string\",\"avro.java.string\":\"String\"},\"null\"],\"default\":\"Csv\"},{\"name\":\"skipHeaderReading\",\"type\":\"boolean\",\"default\":true},{\"name\":\"skipHeaderWriting\",\"type\":\"boolean\",\"default\":false},{\"name\":\"generateDefaultHeader\",\"type\":\"boolean\",\"default\":false},{\"name\":\"defaultHeader\",\"type\":[\"null\",{\"type\":\"string\",\"avro.java.string\":\"String\"}],\"default\":null},{\"name\":\"delimiter\",\"type\":[{\"type\":\"string\",\"avro.java.string\":\"String\"},\"null\"],\"default\":\",\"},{\"name\":\"quoteCharacter\",\"type\":[{\"type\":\"string\",\"avro.java.string\":\"String\"},\"null\"],\"default\":\"\\\"\"},{\"name\":\"quoteMode\",\"type\":[\"null\",{\"type\":\"enum\",\"name\":\"QuoteMode\",\"symbols\":[\"ALL\",\"MINIMAL\",\"NON_NUMERIC\",\"NEVER\"]}],\"default\":null},{\"name\":\"commentStartCharacter\",\"type\":[\"null\",{\"type\":\"string\",\"avro.java.string\":\"String\"}],\"default\":null},{\"name\":\"escapeCharacter\",\"type\":[\"null\",{\"type\":\"string\",\"avro.java.string\":\"String\"}],\"default\":null},{\"name\":\"ignoreSurroundingSpaces\",\"type\":\"boolean\",\"default\":false},{\"name\":\"ignoreEmptyLines\",\"type\":\"boolean\",\"default\":true},{\"name\":\"newLineType\",\"type\":[{\"type\":\"enum\",\"name\":\"NewLineType\",\"symbols\":[\"PLATFORM\",\"SPECIFIED\",\"WINDOWS\",\"UNIX\",\"MAC\"]},\"null\"],\"default\":\"PLATFORM\"},{\"name\":\"newLine\",\"type\":[\"null\",{\"type\":\"string\",\"avro.java.string\":\"String\"}],\"default\":null},{\"name\":\"trim\",\"type\":\"boolean\",\"default\":false},{\"name\":\"encoding\",\"type\":[{\"type\":\"string\",\"avro.java.string\":\"String\"},\"null\"],\"default\":\"UTF-8\"}]}");
  /**
   * Returns the same SCHEMA$ instance as getSchema(), without needing an instance.
   */
  public static org.apache.avro.Schema getClassSchema() { return SCHEMA$; }
  /**
   * Public fields bypass the Builder, so nothing tracks whether they were set. A record built with
   * the no-arg constructor keeps Java defaults (null, false), not the schema defaults.
   */
  @Deprecated public java.lang.String name;
  /**
   * Primitive, so it can never be null. The no-arg constructor leaves it false, although the
   * schema default is true.
   */
  @Deprecated public boolean skipHeaderReading;
  @Deprecated public boolean skipHeaderWriting;
  @Deprecated public boolean generateDefaultHeader;
  @Deprecated public java.lang.String defaultHeader;
  /**
   * Left null by the no-arg constructor. Only build() fills in the schema default ",".
   */
  @Deprecated public java.lang.String delimiter;
  @Deprecated public java.lang.String quoteCharacter;
  @Deprecated public org.talend.transform.io.config.QuoteMode quoteMode;
  @Deprecated public java.lang.String commentStartCharacter;
  @Deprecated public java.lang.String escapeCharacter;
  @Deprecated public boolean ignoreSurroundingSpaces;
  /**
   * Left false by the no-arg constructor, while the schema default is true. Code reading a
   * hand-built record sees false unless it is set explicitly.
   */
  @Deprecated public boolean ignoreEmptyLines;
  @Deprecated public org.talend.transform.io.config.NewLineType newLineType;
  @Deprecated public java.lang.String newLine;
  @Deprecated public boolean trim;
  @Deprecated public java.lang.String encoding;

  /**
   * Default constructor.  Note that this does not initialize fields
   * to their default values from the schema.  If that is desired then
   * one should use <code>newBuilder()</code>.
   */
  public CsvRepConfig() {}

  /**
   * All-args constructor.
   * @param name The new value for name
   * @param skipHeaderReading The new value for skipHeaderReading
   * @param skipHeaderWriting The new value for skipHeaderWriting
   * @param generateDefaultHeader The new value for generateDefaultHeader
   * @param defaultHeader The new value for defaultHeader
   * @param delimiter The new value for delimiter
   * @param quoteCharacter The new value for quoteCharacter
   * @param quoteMode The new value for quoteMode
   * @param commentStartCharacter The new value for commentStartCharacter
   * @param escapeCharacter The new value for escapeCharacter
   * @param ignoreSurroundingSpaces The new value for ignoreSurroundingSpaces
   * @param ignoreEmptyLines The new value for ignoreEmptyLines
   * @param newLineType The new value for newLineType
   * @param newLine The new value for newLine
   * @param trim The new value for trim
   * @param encoding The new value for encoding
   */
  public CsvRepConfig(java.lang.String name, java.lang.Boolean skipHeaderReading, java.lang.Boolean skipHeaderWriting, java.lang.Boolean generateDefaultHeader, java.lang.String defaultHeader, java.lang.String delimiter, java.lang.String quoteCharacter, org.talend.transform.io.config.QuoteMode quoteMode, java.lang.String commentStartCharacter, java.lang.String escapeCharacter, java.lang.Boolean ignoreSurroundingSpaces, java.lang.Boolean ignoreEmptyLines, org.talend.transform.io.config.NewLineType newLineType, java.lang.String newLine, java.lang.Boolean trim, java.lang.String encoding) {
    // No schema defaults are applied here. Every argument is stored as given, so a null String
    // stays null rather than becoming "Csv", "," or "UTF-8".
    this.name = name;
    // Each java.lang.Boolean argument is auto-unboxed into a primitive field, so passing null for
    // skipHeaderReading, skipHeaderWriting, generateDefaultHeader, ignoreSurroundingSpaces,
    // ignoreEmptyLines or trim throws NullPointerException.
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
    // Null is accepted here because the schema union includes null, even though the schema default
    // is PLATFORM.
    this.newLineType = newLineType;
    this.newLine = newLine;
    this.trim = trim;
    this.encoding = encoding;
  }

  /**
   * Avro serializers read the field layout from this schema, so it must stay consistent with the
   * case order in get and put.
   */
  public org.apache.avro.Schema getSchema() { return SCHEMA$; }

  @Override
  public org.talend.transform.schema.SchemaExternalConstants.Representation getRepresentation() {
    return org.talend.transform.schema.SchemaExternalConstants.Representation.CSV;
  }
  /**
   * Positional read used by Avro writers. The case numbers must match the schema field order.
   * Boolean fields are returned boxed and are never null.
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
    // Any index outside 0 to 15 is rejected rather than returning null.
    default: throw new org.apache.avro.AvroRuntimeException("Bad index");
    }
  }
  @SuppressWarnings(value="unchecked")
  public void put(int field$, java.lang.Object value$) {
    // Positional write used by Avro readers. A value of the wrong type throws ClassCastException.
    // For the six boolean fields, a null value throws NullPointerException when it is unboxed into
    // the primitive field.
    switch (field$) {
    case 0: name = (java.lang.String)value$; break;
    // Cast to Boolean, then auto-unboxed into the primitive field, so null is not storable here.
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
    // Same bound as get: only indices 0 to 15 are accepted.
    default: throw new org.apache.avro.AvroRuntimeException("Bad index");
    }
  }

  /**
   * Gets the value of the 'name' field.
   * @return The value of the 'name' field.
   */
  public java.lang.String getName() {
    return name;
  }

  /**
   * Sets the value of the 'name' field.
   * @param value the value to set.
   */
  public void setName(java.lang.String value) {
    this.name = value;
  }

  /**
   * Gets the value of the 'skipHeaderReading' field.
   * @return The value of the 'skipHeaderReading' field.
   */
  public java.lang.Boolean getSkipHeaderReading() {
    // Boxes the primitive, so this never returns null.
    return skipHeaderReading;
  }

  /**
   * Sets the value of the 'skipHeaderReading' field.
   * @param value the value to set.
   */
  public void setSkipHeaderReading(java.lang.Boolean value) {
    // Unboxes the argument, so null throws NullPointerException instead of clearing the field.
    this.skipHeaderReading = value;
  }

  /**
   * Gets the value of the 'skipHeaderWriting' field.
   * @return The value of the 'skipHeaderWriting' field.
   */
  public java.lang.Boolean getSkipHeaderWriting() {
    return skipHeaderWriting;
  }

  /**
   * Sets the value of the 'skipHeaderWriting' field.
   * @param value the value to set.
   */
  public void setSkipHeaderWriting(java.lang.Boolean value) {
    this.skipHeaderWriting = value;
  }

  /**
   * Gets the value of the 'generateDefaultHeader' field.
   * @return The value of the 'generateDefaultHeader' field.
   */
  public java.lang.Boolean getGenerateDefaultHeader() {
    return generateDefaultHeader;
  }

  /**
   * Sets the value of the 'generateDefaultHeader' field.
   * @param value the value to set.
   */
  public void setGenerateDefaultHeader(java.lang.Boolean value) {
    this.generateDefaultHeader = value;
  }

  /**
   * Gets the value of the 'defaultHeader' field.
   * @return The value of the 'defaultHeader' field.
   */
  public java.lang.String getDefaultHeader() {
    return defaultHeader;
  }

  /**
   * Sets the value of the 'defaultHeader' field.
   * @param value the value to set.
   */
  public void setDefaultHeader(java.lang.String value) {
    this.defaultHeader = value;
  }

  /**
   * Gets the value of the 'delimiter' field.
   * @return The value of the 'delimiter' field.
   */
  public java.lang.String getDelimiter() {
    return delimiter;
  }

  /**
   * Sets the value of the 'delimiter' field.
   * @param value the value to set.
   */
  public void setDelimiter(java.lang.String value) {
    this.delimiter = value;
  }

  /**
   * Gets the value of the 'quoteCharacter' field.
   * @return The value of the 'quoteCharacter' field.
   */
  public java.lang.String getQuoteCharacter() {
    return quoteCharacter;
  }

  /**
   * Sets the value of the 'quoteCharacter' field.
   * @param value the value to set.
   */
  public void setQuoteCharacter(java.lang.String value) {
    this.quoteCharacter = value;
  }

  /**
   * Gets the value of the 'quoteMode' field.
   * @return The value of the 'quoteMode' field.
   */
  public org.talend.transform.io.config.QuoteMode getQuoteMode() {
    return quoteMode;
  }

  /**
   * Sets the value of the 'quoteMode' field.
   * @param value the value to set.
   */
  public void setQuoteMode(org.talend.transform.io.config.QuoteMode value) {
    this.quoteMode = value;
  }

  /**
   * Gets the value of the 'commentStartCharacter' field.
   * @return The value of the 'commentStartCharacter' field.
   */
  public java.lang.String getCommentStartCharacter() {
    return commentStartCharacter;
  }

  /**
   * Sets the value of the 'commentStartCharacter' field.
   * @param value the value to set.
   */
  public void setCommentStartCharacter(java.lang.String value) {
    this.commentStartCharacter = value;
  }

  /**
   * Gets the value of the 'escapeCharacter' field.
   * @return The value of the 'escapeCharacter' field.
   */
  public java.lang.String getEscapeCharacter() {
    return escapeCharacter;
  }

  /**
   * Sets the value of the 'escapeCharacter' field.
   * @param value the value to set.
   */
  public void setEscapeCharacter(java.lang.String value) {
    this.escapeCharacter = value;
  }

  /**
   * Gets the value of the 'ignoreSurroundingSpaces' field.
   * @return The value of the 'ignoreSurroundingSpaces' field.
   */
  public java.lang.Boolean getIgnoreSurroundingSpaces() {
    return ignoreSurroundingSpaces;
  }

  /**
   * Sets the value of the 'ignoreSurroundingSpaces' field.
   * @param value the value to set.
   */
  public void setIgnoreSurroundingSpaces(java.lang.Boolean value) {
    this.ignoreSurroundingSpaces = value;
  }

  /**
   * Gets the value of the 'ignoreEmptyLines' field.
   * @return The value of the 'ignoreEmptyLines' field.
   */
  public java.lang.Boolean getIgnoreEmptyLines() {
    return ignoreEmptyLines;
  }

  /**
   * Sets the value of the 'ignoreEmptyLines' field.
   * @param value the value to set.
   */
  public void setIgnoreEmptyLines(java.lang.Boolean value) {
    this.ignoreEmptyLines = value;
  }

  /**
   * Gets the value of the 'newLineType' field.
   * @return The value of the 'newLineType' field.
   */
  public org.talend.transform.io.config.NewLineType getNewLineType() {
    return newLineType;
  }

  /**
   * Sets the value of the 'newLineType' field.
   * @param value the value to set.
   */
  public void setNewLineType(org.talend.transform.io.config.NewLineType value) {
    this.newLineType = value;
  }

  /**
   * Gets the value of the 'newLine' field.
   * @return The value of the 'newLine' field.
   */
  public java.lang.String getNewLine() {
    return newLine;
  }

  /**
   * Sets the value of the 'newLine' field.
   * @param value the value to set.
   */
  public void setNewLine(java.lang.String value) {
    this.newLine = value;
  }

  /**
   * Gets the value of the 'trim' field.
   * @return The value of the 'trim' field.
   */
  public java.lang.Boolean getTrim() {
    return trim;
  }

  /**
   * Sets the value of the 'trim' field.
   * @param value the value to set.
   */
  public void setTrim(java.lang.Boolean value) {
    this.trim = value;
  }

  /**
   * Gets the value of the 'encoding' field.
   * @return The value of the 'encoding' field.
   */
  public java.lang.String getEncoding() {
    return encoding;
  }

  /**
   * Sets the value of the 'encoding' field.
   * @param value the value to set.
   */
  public void setEncoding(java.lang.String value) {
    this.encoding = value;
  }

  /**
   * Creates a new CsvRepConfig RecordBuilder.
   * @return A new CsvRepConfig RecordBuilder
   */
  public static org.talend.transform.io.config.CsvRepConfig.Builder newBuilder() {
    // Fresh builder with no fields marked set. build() substitutes the schema default for every
    // field left untouched, unlike the no-arg constructor.
    return new org.talend.transform.io.config.CsvRepConfig.Builder();
  }

  /**
   * Creates a new CsvRepConfig RecordBuilder by copying an existing Builder.
   * @param other The existing builder to copy.
   * @return A new CsvRepConfig RecordBuilder
   */
  public static org.talend.transform.io.config.CsvRepConfig.Builder newBuilder(org.talend.transform.io.config.CsvRepConfig.Builder other) {
    // Copies another builder's values together with its set/unset state.
    return new org.talend.transform.io.config.CsvRepConfig.Builder(other);
  }

  /**
   * Creates a new CsvRepConfig RecordBuilder by copying an existing CsvRepConfig instance.
   * @param other The existing instance to copy.
   * @return A new CsvRepConfig RecordBuilder
   */
  public static org.talend.transform.io.config.CsvRepConfig.Builder newBuilder(org.talend.transform.io.config.CsvRepConfig other) {
    // Copies an existing record. Every field is marked set in the copy, so build() keeps the
    // record's values, including nulls and falses, instead of schema defaults.
    return new org.talend.transform.io.config.CsvRepConfig.Builder(other);
  }

  /**
   * RecordBuilder for CsvRepConfig instances.
   */
  public static class Builder extends org.apache.avro.specific.SpecificRecordBuilderBase<CsvRepConfig>
    implements org.apache.avro.data.RecordBuilder<CsvRepConfig> {

    /**
     * Values live here, but whether each one counts is decided by fieldSetFlags() at the same
     * index. A value with its flag cleared is ignored by build().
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
      // All sixteen set flags start false, so build() on an untouched builder yields the pure
      // schema defaults.
      super(org.talend.transform.io.config.CsvRepConfig.SCHEMA$);
    }

    /**
     * Creates a Builder by copying an existing Builder.
     * @param other The existing Builder to copy.
     */
    private Builder(org.talend.transform.io.config.CsvRepConfig.Builder other) {
      // The base constructor copies the other builder's schema and flags. The blocks below then
      // copy the values field by field.
      super(other);
      // Each field here is either a primitive boolean or a union with null, so this check accepts
      // any value, including null. A field cleared on the source builder is therefore copied as
      // set, and build() keeps the source's stale or null value rather than the schema default.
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

    /**
     * Creates a Builder by copying an existing CsvRepConfig instance
     * @param other The existing instance to copy.
     */
    private Builder(org.talend.transform.io.config.CsvRepConfig other) {
            // Starts from a fresh schema state, with all flags false, before copying the record's
            // fields.
            super(org.talend.transform.io.config.CsvRepConfig.SCHEMA$);
      // The check passes for every field here, so a record made with the no-arg constructor yields
      // a builder whose name is set to null. build() then keeps null instead of "Csv".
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

    /**
      * Gets the value of the 'name' field.
      * @return The value.
      */
    public java.lang.String getName() {
      return name;
    }

    /**
      * Sets the value of the 'name' field.
      * @param value The value of 'name'.
      * @return This builder.
      */
    public org.talend.transform.io.config.CsvRepConfig.Builder setName(java.lang.String value) {
      // Null passes validation because name's union includes null, and the flag is still set.
      // build() then returns null rather than the "Csv" default. Use clearName to get the default
      // back.
      validate(fields()[0], value);
      this.name = value;
      fieldSetFlags()[0] = true;
      return this;
    }

    /**
      * Checks whether the 'name' field has been set.
      * @return True if the 'name' field has been set, false otherwise.
      */
    public boolean hasName() {
      return fieldSetFlags()[0];
    }


    /**
      * Clears the value of the 'name' field.
      * @return This builder.
      */
    public org.talend.transform.io.config.CsvRepConfig.Builder clearName() {
      // Both the value and the flag are reset, so build() will produce the schema default "Csv".
      name = null;
      fieldSetFlags()[0] = false;
      return this;
    }

    /**
      * Gets the value of the 'skipHeaderReading' field.
      * @return The value.
      */
    public java.lang.Boolean getSkipHeaderReading() {
      return skipHeaderReading;
    }

    /**
      * Sets the value of the 'skipHeaderReading' field.
      * @param value The value of 'skipHeaderReading'.
      * @return This builder.
      */
    public org.talend.transform.io.config.CsvRepConfig.Builder setSkipHeaderReading(boolean value) {
      // A primitive parameter, so the builder can never hold a null for this field, unlike the
      // record's boxed setter.
      validate(fields()[1], value);
      this.skipHeaderReading = value;
      fieldSetFlags()[1] = true;
      return this;
    }

    /**
      * Checks whether the 'skipHeaderReading' field has been set.
      * @return True if the 'skipHeaderReading' field has been set, false otherwise.
      */
    public boolean hasSkipHeaderReading() {
      return fieldSetFlags()[1];
    }


    /**
      * Clears the value of the 'skipHeaderReading' field.
      * @return This builder.
      */
    public org.talend.transform.io.config.CsvRepConfig.Builder clearSkipHeaderReading() {
      // Only the flag is reset. The old value stays in the builder, and getSkipHeaderReading still
      // returns it, but build() ignores it and uses the schema default true.
      fieldSetFlags()[1] = false;
      return this;
    }

    /**
      * Gets the value of the 'skipHeaderWriting' field.
      * @return The value.
      */
    public java.lang.Boolean getSkipHeaderWriting() {
      return skipHeaderWriting;
    }

    /**
      * Sets the value of the 'skipHeaderWriting' field.
      * @param value The value of 'skipHeaderWriting'.
      * @return This builder.
      */
    public org.talend.transform.io.config.CsvRepConfig.Builder setSkipHeaderWriting(boolean value) {
      validate(fields()[2], value);
      this.skipHeaderWriting = value;
      fieldSetFlags()[2] = true;
      return this;
    }

    /**
      * Checks whether the 'skipHeaderWriting' field has been set.
      * @return True if the 'skipHeaderWriting' field has been set, false otherwise.
      */
    public boolean hasSkipHeaderWriting() {
      return fieldSetFlags()[2];
    }


    /**
      * Clears the value of the 'skipHeaderWriting' field.
      * @return This builder.
      */
    public org.talend.transform.io.config.CsvRepConfig.Builder clearSkipHeaderWriting() {
      // Flag-only reset as above. build() uses the schema default false.
      fieldSetFlags()[2] = false;
      return this;
    }

    /**
      * Gets the value of the 'generateDefaultHeader' field.
      * @return The value.
      */
    public java.lang.Boolean getGenerateDefaultHeader() {
      return generateDefaultHeader;
    }

    /**
      * Sets the value of the 'generateDefaultHeader' field.
      * @param value The value of 'generateDefaultHeader'.
      * @return This builder.
      */
    public org.talend.transform.io.config.CsvRepConfig.Builder setGenerateDefaultHeader(boolean value) {
      validate(fields()[3], value);
      this.generateDefaultHeader = value;
      fieldSetFlags()[3] = true;
      return this;
    }

    /**
      * Checks whether the 'generateDefaultHeader' field has been set.
      * @return True if the 'generateDefaultHeader' field has been set, false otherwise.
      */
    public boolean hasGenerateDefaultHeader() {
      return fieldSetFlags()[3];
    }


    /**
      * Clears the value of the 'generateDefaultHeader' field.
      * @return This builder.
      */
    public org.talend.transform.io.config.CsvRepConfig.Builder clearGenerateDefaultHeader() {
      // Flag-only reset. build() uses the schema default false.
      fieldSetFlags()[3] = false;
      return this;
    }

    /**
      * Gets the value of the 'defaultHeader' field.
      * @return The value.
      */
    public java.lang.String getDefaultHeader() {
      return defaultHeader;
    }

    /**
      * Sets the value of the 'defaultHeader' field.
      * @param value The value of 'defaultHeader'.
      * @return This builder.
      */
    public org.talend.transform.io.config.CsvRepConfig.Builder setDefaultHeader(java.lang.String value) {
      validate(fields()[4], value);
      this.defaultHeader = value;
      fieldSetFlags()[4] = true;
      return this;
    }

    /**
      * Checks whether the 'defaultHeader' field has been set.
      * @return True if the 'defaultHeader' field has been set, false otherwise.
      */
    public boolean hasDefaultHeader() {
      return fieldSetFlags()[4];
    }


    /**
      * Clears the value of the 'defaultHeader' field.
      * @return This builder.
      */
    public org.talend.transform.io.config.CsvRepConfig.Builder clearDefaultHeader() {
      // After clearing, build() yields null, the schema default, the same as setting null
      // explicitly.
      defaultHeader = null;
      fieldSetFlags()[4] = false;
      return this;
    }

    /**
      * Gets the value of the 'delimiter' field.
      * @return The value.
      */
    public java.lang.String getDelimiter() {
      return delimiter;
    }

    /**
      * Sets the value of the 'delimiter' field.
      * @param value The value of 'delimiter'.
      * @return This builder.
      */
    public org.talend.transform.io.config.CsvRepConfig.Builder setDelimiter(java.lang.String value) {
      validate(fields()[5], value);
      this.delimiter = value;
      fieldSetFlags()[5] = true;
      return this;
    }

    /**
      * Checks whether the 'delimiter' field has been set.
      * @return True if the 'delimiter' field has been set, false otherwise.
      */
    public boolean hasDelimiter() {
      return fieldSetFlags()[5];
    }


    /**
      * Clears the value of the 'delimiter' field.
      * @return This builder.
      */
    public org.talend.transform.io.config.CsvRepConfig.Builder clearDelimiter() {
      // After clearing, build() yields the schema default ",". Setting null instead would keep
      // null.
      delimiter = null;
      fieldSetFlags()[5] = false;
      return this;
    }

    /**
      * Gets the value of the 'quoteCharacter' field.
      * @return The value.
      */
    public java.lang.String getQuoteCharacter() {
      return quoteCharacter;
    }

    /**
      * Sets the value of the 'quoteCharacter' field.
      * @param value The value of 'quoteCharacter'.
      * @return This builder.
      */
    public org.talend.transform.io.config.CsvRepConfig.Builder setQuoteCharacter(java.lang.String value) {
      validate(fields()[6], value);
      this.quoteCharacter = value;
      fieldSetFlags()[6] = true;
      return this;
    }

    /**
      * Checks whether the 'quoteCharacter' field has been set.
      * @return True if the 'quoteCharacter' field has been set, false otherwise.
      */
    public boolean hasQuoteCharacter() {
      return fieldSetFlags()[6];
    }


    /**
      * Clears the value of the 'quoteCharacter' field.
      * @return This builder.
      */
    public org.talend.transform.io.config.CsvRepConfig.Builder clearQuoteCharacter() {
      // After clearing, build() yields the schema default, a single double-quote character.
      quoteCharacter = null;
      fieldSetFlags()[6] = false;
      return this;
    }

    /**
      * Gets the value of the 'quoteMode' field.
      * @return The value.
      */
    public org.talend.transform.io.config.QuoteMode getQuoteMode() {
      return quoteMode;
    }

    /**
      * Sets the value of the 'quoteMode' field.
      * @param value The value of 'quoteMode'.
      * @return This builder.
      */
    public org.talend.transform.io.config.CsvRepConfig.Builder setQuoteMode(org.talend.transform.io.config.QuoteMode value) {
      validate(fields()[7], value);
      this.quoteMode = value;
      fieldSetFlags()[7] = true;
      return this;
    }

    /**
      * Checks whether the 'quoteMode' field has been set.
      * @return True if the 'quoteMode' field has been set, false otherwise.
      */
    public boolean hasQuoteMode() {
      return fieldSetFlags()[7];
    }


    /**
      * Clears the value of the 'quoteMode' field.
      * @return This builder.
      */
    public org.talend.transform.io.config.CsvRepConfig.Builder clearQuoteMode() {
      // After clearing, build() yields null, the schema default for quoteMode.
      quoteMode = null;
      fieldSetFlags()[7] = false;
      return this;
    }

    /**
      * Gets the value of the 'commentStartCharacter' field.
      * @return The value.
      */
    public java.lang.String getCommentStartCharacter() {
      return commentStartCharacter;
    }

    /**
      * Sets the value of the 'commentStartCharacter' field.
      * @param value The value of 'commentStartCharacter'.
      * @return This builder.
      */
    public org.talend.transform.io.config.CsvRepConfig.Builder setCommentStartCharacter(java.lang.String value) {
      validate(fields()[8], value);
      this.commentStartCharacter = value;
      fieldSetFlags()[8] = true;
      return this;
    }

    /**
      * Checks whether the 'commentStartCharacter' field has been set.
      * @return True if the 'commentStartCharacter' field has been set, false otherwise.
      */
    public boolean hasCommentStartCharacter() {
      return fieldSetFlags()[8];
    }


    /**
      * Clears the value of the 'commentStartCharacter' field.
      * @return This builder.
      */
    public org.talend.transform.io.config.CsvRepConfig.Builder clearCommentStartCharacter() {
      commentStartCharacter = null;
      fieldSetFlags()[8] = false;
      return this;
    }

    /**
      * Gets the value of the 'escapeCharacter' field.
      * @return The value.
      */
    public java.lang.String getEscapeCharacter() {
      return escapeCharacter;
    }

    /**
      * Sets the value of the 'escapeCharacter' field.
      * @param value The value of 'escapeCharacter'.
      * @return This builder.
      */
    public org.talend.transform.io.config.CsvRepConfig.Builder setEscapeCharacter(java.lang.String value) {
      validate(fields()[9], value);
      this.escapeCharacter = value;
      fieldSetFlags()[9] = true;
      return this;
    }

    /**
      * Checks whether the 'escapeCharacter' field has been set.
      * @return True if the 'escapeCharacter' field has been set, false otherwise.
      */
    public boolean hasEscapeCharacter() {
      return fieldSetFlags()[9];
    }


    /**
      * Clears the value of the 'escapeCharacter' field.
      * @return This builder.
      */
    public org.talend.transform.io.config.CsvRepConfig.Builder clearEscapeCharacter() {
      escapeCharacter = null;
      fieldSetFlags()[9] = false;
      return this;
    }

    /**
      * Gets the value of the 'ignoreSurroundingSpaces' field.
      * @return The value.
      */
    public java.lang.Boolean getIgnoreSurroundingSpaces() {
      return ignoreSurroundingSpaces;
    }

    /**
      * Sets the value of the 'ignoreSurroundingSpaces' field.
      * @param value The value of 'ignoreSurroundingSpaces'.
      * @return This builder.
      */
    public org.talend.transform.io.config.CsvRepConfig.Builder setIgnoreSurroundingSpaces(boolean value) {
      validate(fields()[10], value);
      this.ignoreSurroundingSpaces = value;
      fieldSetFlags()[10] = true;
      return this;
    }

    /**
      * Checks whether the 'ignoreSurroundingSpaces' field has been set.
      * @return True if the 'ignoreSurroundingSpaces' field has been set, false otherwise.
      */
    public boolean hasIgnoreSurroundingSpaces() {
      return fieldSetFlags()[10];
    }


    /**
      * Clears the value of the 'ignoreSurroundingSpaces' field.
      * @return This builder.
      */
    public org.talend.transform.io.config.CsvRepConfig.Builder clearIgnoreSurroundingSpaces() {
      // Flag-only reset. The stale value remains visible through the getter, while build() uses
      // the schema default false.
      fieldSetFlags()[10] = false;
      return this;
    }

    /**
      * Gets the value of the 'ignoreEmptyLines' field.
      * @return The value.
      */
    public java.lang.Boolean getIgnoreEmptyLines() {
      return ignoreEmptyLines;
    }

    /**
      * Sets the value of the 'ignoreEmptyLines' field.
      * @param value The value of 'ignoreEmptyLines'.
      * @return This builder.
      */
    public org.talend.transform.io.config.CsvRepConfig.Builder setIgnoreEmptyLines(boolean value) {
      validate(fields()[11], value);
      this.ignoreEmptyLines = value;
      fieldSetFlags()[11] = true;
      return this;
    }

    /**
      * Checks whether the 'ignoreEmptyLines' field has been set.
      * @return True if the 'ignoreEmptyLines' field has been set, false otherwise.
      */
    public boolean hasIgnoreEmptyLines() {
      return fieldSetFlags()[11];
    }


    /**
      * Clears the value of the 'ignoreEmptyLines' field.
      * @return This builder.
      */
    public org.talend.transform.io.config.CsvRepConfig.Builder clearIgnoreEmptyLines() {
      // Flag-only reset. build() falls back to the schema default true, not to the last value set.
      fieldSetFlags()[11] = false;
      return this;
    }

    /**
      * Gets the value of the 'newLineType' field.
      * @return The value.
      */
    public org.talend.transform.io.config.NewLineType getNewLineType() {
      return newLineType;
    }

    /**
      * Sets the value of the 'newLineType' field.
      * @param value The value of 'newLineType'.
      * @return This builder.
      */
    public org.talend.transform.io.config.CsvRepConfig.Builder setNewLineType(org.talend.transform.io.config.NewLineType value) {
      validate(fields()[12], value);
      this.newLineType = value;
      fieldSetFlags()[12] = true;
      return this;
    }

    /**
      * Checks whether the 'newLineType' field has been set.
      * @return True if the 'newLineType' field has been set, false otherwise.
      */
    public boolean hasNewLineType() {
      return fieldSetFlags()[12];
    }


    /**
      * Clears the value of the 'newLineType' field.
      * @return This builder.
      */
    public org.talend.transform.io.config.CsvRepConfig.Builder clearNewLineType() {
      // After clearing, build() yields the schema default PLATFORM. Setting null instead would
      // keep null.
      newLineType = null;
      fieldSetFlags()[12] = false;
      return this;
    }

    /**
      * Gets the value of the 'newLine' field.
      * @return The value.
      */
    public java.lang.String getNewLine() {
      return newLine;
    }

    /**
      * Sets the value of the 'newLine' field.
      * @param value The value of 'newLine'.
      * @return This builder.
      */
    public org.talend.transform.io.config.CsvRepConfig.Builder setNewLine(java.lang.String value) {
      validate(fields()[13], value);
      this.newLine = value;
      fieldSetFlags()[13] = true;
      return this;
    }

    /**
      * Checks whether the 'newLine' field has been set.
      * @return True if the 'newLine' field has been set, false otherwise.
      */
    public boolean hasNewLine() {
      return fieldSetFlags()[13];
    }


    /**
      * Clears the value of the 'newLine' field.
      * @return This builder.
      */
    public org.talend.transform.io.config.CsvRepConfig.Builder clearNewLine() {
      // After clearing, build() yields null, the schema default for newLine.
      newLine = null;
      fieldSetFlags()[13] = false;
      return this;
    }

    /**
      * Gets the value of the 'trim' field.
      * @return The value.
      */
    public java.lang.Boolean getTrim() {
      return trim;
    }

    /**
      * Sets the value of the 'trim' field.
      * @param value The value of 'trim'.
      * @return This builder.
      */
    public org.talend.transform.io.config.CsvRepConfig.Builder setTrim(boolean value) {
      validate(fields()[14], value);
      this.trim = value;
      fieldSetFlags()[14] = true;
      return this;
    }

    /**
      * Checks whether the 'trim' field has been set.
      * @return True if the 'trim' field has been set, false otherwise.
      */
    public boolean hasTrim() {
      return fieldSetFlags()[14];
    }


    /**
      * Clears the value of the 'trim' field.
      * @return This builder.
      */
    public org.talend.transform.io.config.CsvRepConfig.Builder clearTrim() {
      // Flag-only reset. build() uses the schema default false.
      fieldSetFlags()[14] = false;
      return this;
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
    public org.talend.transform.io.config.CsvRepConfig.Builder setEncoding(java.lang.String value) {
      validate(fields()[15], value);
      this.encoding = value;
      fieldSetFlags()[15] = true;
      return this;
    }

    /**
      * Checks whether the 'encoding' field has been set.
      * @return True if the 'encoding' field has been set, false otherwise.
      */
    public boolean hasEncoding() {
      return fieldSetFlags()[15];
    }


    /**
      * Clears the value of the 'encoding' field.
      * @return This builder.
      */
    public org.talend.transform.io.config.CsvRepConfig.Builder clearEncoding() {
      // After clearing, build() yields the schema default "UTF-8".
      encoding = null;
      fieldSetFlags()[15] = false;
      return this;
    }

    /**
     * Each field takes the builder's value only when its flag is set, and otherwise takes the
     * schema default. For example, a builder with only setDelimiter(";") called builds name "Csv",
     * delimiter ";", skipHeaderReading true, ignoreEmptyLines true, newLineType PLATFORM and
     * encoding "UTF-8".
     */
    @Override
    public CsvRepConfig build() {
      try {
        // Starts from the no-arg constructor's Java defaults, then overwrites all sixteen fields,
        // so none of those defaults survive.
        CsvRepConfig record = new CsvRepConfig();
        record.name = fieldSetFlags()[0] ? this.name : (java.lang.String) defaultValue(fields()[0]);
        // The default comes back boxed, is cast to Boolean, and is unboxed into the primitive
        // field. Each boolean field has a non-null schema default, so this does not meet a null.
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
        record.newLineType = fieldSetFlags()[12] ? this.newLineType : (org.talend.transform.io.config.NewLineType) defaultValue(fields()[12]);
        record.newLine = fieldSetFlags()[13] ? this.newLine : (java.lang.String) defaultValue(fields()[13]);
        record.trim = fieldSetFlags()[14] ? this.trim : (java.lang.Boolean) defaultValue(fields()[14]);
        record.encoding = fieldSetFlags()[15] ? this.encoding : (java.lang.String) defaultValue(fields()[15]);
        return record;
      } catch (java.lang.Exception e) {
        // Any failure while resolving defaults or casting surfaces as an unchecked
        // AvroRuntimeException wrapping the cause.
        throw new org.apache.avro.AvroRuntimeException(e);
      }
    }
  }
}
