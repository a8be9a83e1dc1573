package org.talend.transform.io.config;

/** HL7 V2 representation */
@org.apache.avro.specific.AvroGenerated
public class Hl7V2RepConfig extends CharRepConfigBase<Hl7V2RepConfig> implements org.apache.avro.specific.SpecificRecord {
  /**
   * Field order in this schema fixes the indices 0 to 7 used by get, put, fields() and
   * fieldSetFlags(), so reordering fields here shifts every one of them. The schema defaults are:
   * name "Hl7V2", reorderOutOfOrderSegments false, field "|", component "^", subcomponent "&",
   * repetition "~", escape a single backslash (doubled once for JSON and again for Java), and
   * encoding "UTF-8". Each string field is a union with string listed first, so its default must
   * be a string while null is still an allowed value. The boolean field has no null branch.
   */
  public static final org.apache.avro.Schema SCHEMA$ = new org.apache.avro.Schema.Parser().parse("{\"type\":\"record\",\"name\":\"Hl7V2RepConfig\",\"namespace\":\"org.talend.transform.io.config\",\"fields\":[{\"name\":\"name\",\"type\":[{\"type\":\"string\",\"avro.java.string\":\"String\"},\"null\"],\"default\":\"Hl7V2\"},{\"name\":\"reorderOutOfOrderSegments\",\"type\":\"boolean\",\"default\":false},{\"name\":\"fieldDelimiter\",\"type\":[{\"type\":\"string\",\"avro.java.string\":\"String\"},\"null\"],\"default\":\"|\"},{\"name\":\"componentDelimiter\",\"type\":[{\"type\":\"string\",\"avro.java.string\":\"String\"},\"null\"],\"default\":\"^\"},{\"name\":\"subcomponentDelimiter\",\"type\":[{\"type\":\"string\",\"avro.java.string\":\"String\"},\"null\"],\"default\":\"&\"},{\"name\":\"repetitionDelimiter\",\"type\":[{\"type\":\"string\",\"avro.java.string\":\"String\"},\"null\"],\"default\":\"~\"},{\"name\":\"escapeChar\",\"type\":[{\"type\":\"string\",\"avro.java.string\":\"String\"},\"null\"],\"default\":\"\\\\\"},{\"name\":\"encoding\",\"type\":[{\"type\":\"string\",\"avro.java.string\":\"String\"},\"null\"],\"default\":\"UTF-8\"}]}");
  /**
   * Static access to the same schema instance that getSchema() returns, usable without a record.
   */
  public static org.apache.avro.Schema getClassSchema() { return SCHEMA$; }
  /** The representation name */
   @Deprecated public java.lang.String name;
  /** If true, HL7 segments are reordered if they aren't in the expected order */
   @Deprecated public boolean reorderOutOfOrderSegments;
  /** The field delimiter */
   @Deprecated public java.lang.String fieldDelimiter;
  /** The component delimiter */
   @Deprecated public java.lang.String componentDelimiter;
  /** The subcomponent delimiter */
   @Deprecated public java.lang.String subcomponentDelimiter;
  /** The repetition delimiter */
   @Deprecated public java.lang.String repetitionDelimiter;
  /** The escape char */
   @Deprecated public java.lang.String escapeChar;
  /** file encoding definition */
   @Deprecated public java.lang.String encoding;

  /**
   * Default constructor.  Note that this does not initialize fields
   * to their default values from the schema.  If that is desired then
   * one should use {@link \#newBuilder()}.
   */
  public Hl7V2RepConfig() {}

  /**
   * All-args constructor.
   */
  public Hl7V2RepConfig(java.lang.String name, java.lang.Boolean reorderOutOfOrderSegments, java.lang.String fieldDelimiter, java.lang.String componentDelimiter, java.lang.String subcomponentDelimiter, java.lang.String repetitionDelimiter, java.lang.String escapeChar, java.lang.String encoding) {
    // Values are stored as given and no schema defaults are applied, so a null string argument
    // stays null here instead of becoming its default.
    this.name = name;
    // The Boolean argument is unboxed into a primitive field, so passing null throws
    // NullPointerException.
    this.reorderOutOfOrderSegments = reorderOutOfOrderSegments;
    this.fieldDelimiter = fieldDelimiter;
    this.componentDelimiter = componentDelimiter;
    this.subcomponentDelimiter = subcomponentDelimiter;
    this.repetitionDelimiter = repetitionDelimiter;
    this.escapeChar = escapeChar;
    this.encoding = encoding;
  }

  @Override
  public org.apache.avro.Schema getSchema() {
    return SCHEMA$;
  }

  @Override
  public org.talend.transform.schema.SchemaExternalConstants.Representation getRepresentation() {
    return org.talend.transform.schema.SchemaExternalConstants.Representation.HL7V2;
  }

  // Used by DatumWriter.
  @Override
  public java.lang.Object get(int field$) {
    // Indices follow the schema field order, and the boolean comes back boxed as a Boolean.
    switch (field$) {
    case 0:
      return name;
    case 1:
      return reorderOutOfOrderSegments;
    case 2:
      return fieldDelimiter;
    case 3:
      return componentDelimiter;
    case 4:
      return subcomponentDelimiter;
    case 5:
      return repetitionDelimiter;
    case 6:
      return escapeChar;
    case 7:
      return encoding;
    default:
      // Any index outside 0 to 7 is rejected rather than answered with null.
      throw new org.apache.avro.AvroRuntimeException("Bad index");
    }
  }

  // Used by DatumReader.
  @Override
  @SuppressWarnings(value = "unchecked")
  public void put(int field$, java.lang.Object value$) {
    // The casts assume the reader hands over java.lang.String values, which the schema's
    // avro.java.string property requests. Another CharSequence type would throw
    // ClassCastException.
    switch (field$) {
    case 0:
      name = (java.lang.String) value$;
      break;
    case 1:
      // The value is unboxed after the cast, so a null value throws NullPointerException and
      // leaves the field unchanged.
      reorderOutOfOrderSegments = (java.lang.Boolean) value$;
      break;
    case 2:
      fieldDelimiter = (java.lang.String) value$;
      break;
    case 3:
      componentDelimiter = (java.lang.String) value$;
      break;
    case 4:
      subcomponentDelimiter = (java.lang.String) value$;
      break;
    case 5:
      repetitionDelimiter = (java.lang.String) value$;
      break;
    case 6:
      escapeChar = (java.lang.String) value$;
      break;
    case 7:
      encoding = (java.lang.String) value$;
      break;
    default:
      throw new org.apache.avro.AvroRuntimeException("Bad index");
    }
  }

  /**
   * Gets the value of the 'name' field.
   * The representation name   */
  public java.lang.String getName() {
    return name;
  }

  /**
   * Sets the value of the 'name' field.
   * The representation name   * @param value the value to set.
   */
  public void setName(java.lang.String value) {
    this.name = value;
  }

  /**
   * Gets the value of the 'reorderOutOfOrderSegments' field.
   * If true, HL7 segments are reordered if they aren't in the expected order   */
  public java.lang.Boolean getReorderOutOfOrderSegments() {
    // Never null, since the backing field is a primitive.
    return reorderOutOfOrderSegments;
  }

  /**
   * Sets the value of the 'reorderOutOfOrderSegments' field.
   * If true, HL7 segments are reordered if they aren't in the expected order   * @param value the value to set.
   */
  public void setReorderOutOfOrderSegments(java.lang.Boolean value) {
    // The argument is unboxed, so null throws NullPointerException.
    this.reorderOutOfOrderSegments = value;
  }

  /**
   * Gets the value of the 'fieldDelimiter' field.
   * The field delimiter   */
  public java.lang.String getFieldDelimiter() {
    return fieldDelimiter;
  }

  /**
   * Sets the value of the 'fieldDelimiter' field.
   * The field delimiter   * @param value the value to set.
   */
  public void setFieldDelimiter(java.lang.String value) {
    this.fieldDelimiter = value;
  }

  /**
   * Gets the value of the 'componentDelimiter' field.
   * The component delimiter   */
  public java.lang.String getComponentDelimiter() {
    return componentDelimiter;
  }

  /**
   * Sets the value of the 'componentDelimiter' field.
   * The component delimiter   * @param value the value to set.
   */
  public void setComponentDelimiter(java.lang.String value) {
    this.componentDelimiter = value;
  }

  /**
   * Gets the value of the 'subcomponentDelimiter' field.
   * The subcomponent delimiter   */
  public java.lang.String getSubcomponentDelimiter() {
    return subcomponentDelimiter;
  }

  /**
   * Sets the value of the 'subcomponentDelimiter' field.
   * The subcomponent delimiter   * @param value the value to set.
   */
  public void setSubcomponentDelimiter(java.lang.String value) {
    this.subcomponentDelimiter = value;
  }

  /**
   * Gets the value of the 'repetitionDelimiter' field.
   * The repetition delimiter   */
  public java.lang.String getRepetitionDelimiter() {
    return repetitionDelimiter;
  }

  /**
   * Sets the value of the 'repetitionDelimiter' field.
   * The repetition delimiter   * @param value the value to set.
   */
  public void setRepetitionDelimiter(java.lang.String value) {
    this.repetitionDelimiter = value;
  }

  /**
   * Gets the value of the 'escapeChar' field.
   * The escape char   */
  public java.lang.String getEscapeChar() {
    return escapeChar;
  }

  /**
   * Sets the value of the 'escapeChar' field.
   * The escape char   * @param value the value to set.
   */
  public void setEscapeChar(java.lang.String value) {
    this.escapeChar = value;
  }

  /**
   * Gets the value of the 'encoding' field.
   * file encoding definition   */
  public java.lang.String getEncoding() {
    return encoding;
  }

  /**
   * Sets the value of the 'encoding' field.
   * file encoding definition   * @param value the value to set.
   */
  public void setEncoding(java.lang.String value) {
    this.encoding = value;
  }

  /**
   * Creates a new Hl7V2RepConfig RecordBuilder.
   * @return A new Hl7V2RepConfig RecordBuilder
   */
  public static org.talend.transform.io.config.Hl7V2RepConfig.Builder newBuilder() {
    // Unlike the no-argument constructor, a record built from this builder gets the schema default
    // for every field left unset.
    return new org.talend.transform.io.config.Hl7V2RepConfig.Builder();
  }

  /**
   * Creates a new Hl7V2RepConfig RecordBuilder by copying an existing Builder.
   * @param other The existing builder to copy.
   * @return A new Hl7V2RepConfig RecordBuilder
   */
  public static org.talend.transform.io.config.Hl7V2RepConfig.Builder newBuilder(org.talend.transform.io.config.Hl7V2RepConfig.Builder other) {
    return new org.talend.transform.io.config.Hl7V2RepConfig.Builder(other);
  }

  /**
   * Creates a new Hl7V2RepConfig RecordBuilder by copying an existing Hl7V2RepConfig instance.
   * @param other The existing instance to copy.
   * @return A new Hl7V2RepConfig RecordBuilder
   */
  public static org.talend.transform.io.config.Hl7V2RepConfig.Builder newBuilder(org.talend.transform.io.config.Hl7V2RepConfig other) {
    return new org.talend.transform.io.config.Hl7V2RepConfig.Builder(other);
  }

  /**
   * RecordBuilder for Hl7V2RepConfig instances.
   */
  public static class Builder extends org.apache.avro.specific.SpecificRecordBuilderBase<Hl7V2RepConfig>
    implements org.apache.avro.data.RecordBuilder<Hl7V2RepConfig> {

    /**
     * Values staged here reach the record only through build(). fieldSetFlags() records which ones
     * were set, indexed like the schema fields.
     */
    private java.lang.String name;
    private boolean reorderOutOfOrderSegments;
    private java.lang.String fieldDelimiter;
    private java.lang.String componentDelimiter;
    private java.lang.String subcomponentDelimiter;
    private java.lang.String repetitionDelimiter;
    private java.lang.String escapeChar;
    private java.lang.String encoding;

    /** Creates a new Builder */
    private Builder() {
      super(org.talend.transform.io.config.Hl7V2RepConfig.SCHEMA$);
    }

    /**
     * Creates a Builder by copying an existing Builder.
     * @param other The existing Builder to copy.
     */
    private Builder(org.talend.transform.io.config.Hl7V2RepConfig.Builder other) {
      // The base copy takes over the other builder's schema and set flags. Each field below is
      // then carried over and marked set only when isValidValue accepts it for that field's
      // schema.
      super(other);
      if (isValidValue(fields()[0], other.name)) {
        this.name = data().deepCopy(fields()[0].schema(), other.name);
        fieldSetFlags()[0] = true;
      }
      if (isValidValue(fields()[1], other.reorderOutOfOrderSegments)) {
        this.reorderOutOfOrderSegments = data().deepCopy(fields()[1].schema(), other.reorderOutOfOrderSegments);
        fieldSetFlags()[1] = true;
      }
      if (isValidValue(fields()[2], other.fieldDelimiter)) {
        this.fieldDelimiter = data().deepCopy(fields()[2].schema(), other.fieldDelimiter);
        fieldSetFlags()[2] = true;
      }
      if (isValidValue(fields()[3], other.componentDelimiter)) {
        this.componentDelimiter = data().deepCopy(fields()[3].schema(), other.componentDelimiter);
        fieldSetFlags()[3] = true;
      }
      if (isValidValue(fields()[4], other.subcomponentDelimiter)) {
        this.subcomponentDelimiter = data().deepCopy(fields()[4].schema(), other.subcomponentDelimiter);
        fieldSetFlags()[4] = true;
      }
      if (isValidValue(fields()[5], other.repetitionDelimiter)) {
        this.repetitionDelimiter = data().deepCopy(fields()[5].schema(), other.repetitionDelimiter);
        fieldSetFlags()[5] = true;
      }
      if (isValidValue(fields()[6], other.escapeChar)) {
        this.escapeChar = data().deepCopy(fields()[6].schema(), other.escapeChar);
        fieldSetFlags()[6] = true;
      }
      if (isValidValue(fields()[7], other.encoding)) {
        this.encoding = data().deepCopy(fields()[7].schema(), other.encoding);
        fieldSetFlags()[7] = true;
      }
    }

    /**
     * Creates a Builder by copying an existing Hl7V2RepConfig instance
     * @param other The existing instance to copy.
     */
    private Builder(org.talend.transform.io.config.Hl7V2RepConfig other) {
      // Starts from fresh flags, so a field counts as set only if its value passes the check
      // below. build() then uses the copied value instead of the schema default.
      super(org.talend.transform.io.config.Hl7V2RepConfig.SCHEMA$);
      if (isValidValue(fields()[0], other.name)) {
        this.name = data().deepCopy(fields()[0].schema(), other.name);
        fieldSetFlags()[0] = true;
      }
      if (isValidValue(fields()[1], other.reorderOutOfOrderSegments)) {
        this.reorderOutOfOrderSegments = data().deepCopy(fields()[1].schema(), other.reorderOutOfOrderSegments);
        fieldSetFlags()[1] = true;
      }
      if (isValidValue(fields()[2], other.fieldDelimiter)) {
        this.fieldDelimiter = data().deepCopy(fields()[2].schema(), other.fieldDelimiter);
        fieldSetFlags()[2] = true;
      }
      if (isValidValue(fields()[3], other.componentDelimiter)) {
        this.componentDelimiter = data().deepCopy(fields()[3].schema(), other.componentDelimiter);
        fieldSetFlags()[3] = true;
      }
      if (isValidValue(fields()[4], other.subcomponentDelimiter)) {
        this.subcomponentDelimiter = data().deepCopy(fields()[4].schema(), other.subcomponentDelimiter);
        fieldSetFlags()[4] = true;
      }
      if (isValidValue(fields()[5], other.repetitionDelimiter)) {
        this.repetitionDelimiter = data().deepCopy(fields()[5].schema(), other.repetitionDelimiter);
        fieldSetFlags()[5] = true;
      }
      if (isValidValue(fields()[6], other.escapeChar)) {
        this.escapeChar = data().deepCopy(fields()[6].schema(), other.escapeChar);
        fieldSetFlags()[6] = true;
      }
      if (isValidValue(fields()[7], other.encoding)) {
        this.encoding = data().deepCopy(fields()[7].schema(), other.encoding);
        fieldSetFlags()[7] = true;
      }
    }

    /**
      * Gets the value of the 'name' field.
      * The representation name      * @return The value.
      */
    public java.lang.String getName() {
      return name;
    }

    /**
      * Sets the value of the 'name' field.
      * The representation name      * @param value The value of 'name'.
      * @return This builder.
      */
    public org.talend.transform.io.config.Hl7V2RepConfig.Builder setName(java.lang.String value) {
      // Validation runs before anything is stored, so if it throws, the builder keeps its previous
      // value and flag.
      validate(fields()[0], value);
      this.name = value;
      fieldSetFlags()[0] = true;
      return this;
    }

    /**
      * Checks whether the 'name' field has been set.
      * The representation name      * @return True if the 'name' field has been set, false otherwise.
      */
    public boolean hasName() {
      return fieldSetFlags()[0];
    }


    /**
      * Clears the value of the 'name' field.
      * The representation name      * @return This builder.
      */
    public org.talend.transform.io.config.Hl7V2RepConfig.Builder clearName() {
      // Clearing makes build() fall back to the default "Hl7V2", not to null. setName(null) is the
      // way to build a null name.
      name = null;
      fieldSetFlags()[0] = false;
      return this;
    }

    /**
      * Gets the value of the 'reorderOutOfOrderSegments' field.
      * If true, HL7 segments are reordered if they aren't in the expected order      * @return The value.
      */
    public java.lang.Boolean getReorderOutOfOrderSegments() {
      return reorderOutOfOrderSegments;
    }

    /**
      * Sets the value of the 'reorderOutOfOrderSegments' field.
      * If true, HL7 segments are reordered if they aren't in the expected order      * @param value The value of 'reorderOutOfOrderSegments'.
      * @return This builder.
      */
    public org.talend.transform.io.config.Hl7V2RepConfig.Builder setReorderOutOfOrderSegments(boolean value) {
      // Takes a primitive here, while the record's own setter takes a Boolean.
      validate(fields()[1], value);
      this.reorderOutOfOrderSegments = value;
      fieldSetFlags()[1] = true;
      return this;
    }

    /**
      * Checks whether the 'reorderOutOfOrderSegments' field has been set.
      * If true, HL7 segments are reordered if they aren't in the expected order      * @return True if the 'reorderOutOfOrderSegments' field has been set, false otherwise.
      */
    public boolean hasReorderOutOfOrderSegments() {
      return fieldSetFlags()[1];
    }


    /**
      * Clears the value of the 'reorderOutOfOrderSegments' field.
      * If true, HL7 segments are reordered if they aren't in the expected order      * @return This builder.
      */
    public org.talend.transform.io.config.Hl7V2RepConfig.Builder clearReorderOutOfOrderSegments() {
      // Only the flag is reset. The old value stays in the field and is still returned by
      // getReorderOutOfOrderSegments(), but build() ignores it and uses the default false.
      fieldSetFlags()[1] = false;
      return this;
    }

    /**
      * Gets the value of the 'fieldDelimiter' field.
      * The field delimiter      * @return The value.
      */
    public java.lang.String getFieldDelimiter() {
      return fieldDelimiter;
    }

    /**
      * Sets the value of the 'fieldDelimiter' field.
      * The field delimiter      * @param value The value of 'fieldDelimiter'.
      * @return This builder.
      */
    public org.talend.transform.io.config.Hl7V2RepConfig.Builder setFieldDelimiter(java.lang.String value) {
      validate(fields()[2], value);
      this.fieldDelimiter = value;
      fieldSetFlags()[2] = true;
      return this;
    }

    /**
      * Checks whether the 'fieldDelimiter' field has been set.
      * The field delimiter      * @return True if the 'fieldDelimiter' field has been set, false otherwise.
      */
    public boolean hasFieldDelimiter() {
      return fieldSetFlags()[2];
    }


    /**
      * Clears the value of the 'fieldDelimiter' field.
      * The field delimiter      * @return This builder.
      */
    public org.talend.transform.io.config.Hl7V2RepConfig.Builder clearFieldDelimiter() {
      // After clearing, build() uses the default "|" rather than null.
      fieldDelimiter = null;
      fieldSetFlags()[2] = false;
      return this;
    }

    /**
      * Gets the value of the 'componentDelimiter' field.
      * The component delimiter      * @return The value.
      */
    public java.lang.String getComponentDelimiter() {
      return componentDelimiter;
    }

    /**
      * Sets the value of the 'componentDelimiter' field.
      * The component delimiter      * @param value The value of 'componentDelimiter'.
      * @return This builder.
      */
    public org.talend.transform.io.config.Hl7V2RepConfig.Builder setComponentDelimiter(java.lang.String value) {
      validate(fields()[3], value);
      this.componentDelimiter = value;
      fieldSetFlags()[3] = true;
      return this;
    }

    /**
      * Checks whether the 'componentDelimiter' field has been set.
      * The component delimiter      * @return True if the 'componentDelimiter' field has been set, false otherwise.
      */
    public boolean hasComponentDelimiter() {
      return fieldSetFlags()[3];
    }


    /**
      * Clears the value of the 'componentDelimiter' field.
      * The component delimiter      * @return This builder.
      */
    public org.talend.transform.io.config.Hl7V2RepConfig.Builder clearComponentDelimiter() {
      // After clearing, build() uses the default "^" rather than null.
      componentDelimiter = null;
      fieldSetFlags()[3] = false;
      return this;
    }

    /**
      * Gets the value of the 'subcomponentDelimiter' field.
      * The subcomponent delimiter      * @return The value.
      */
    public java.lang.String getSubcomponentDelimiter() {
      return subcomponentDelimiter;
    }

    /**
      * Sets the value of the 'subcomponentDelimiter' field.
      * The subcomponent delimiter      * @param value The value of 'subcomponentDelimiter'.
      * @return This builder.
      */
    public org.talend.transform.io.config.Hl7V2RepConfig.Builder setSubcomponentDelimiter(java.lang.String value) {
      validate(fields()[4], value);
      this.subcomponentDelimiter = value;
      fieldSetFlags()[4] = true;
      return this;
    }

    /**
      * Checks whether the 'subcomponentDelimiter' field has been set.
      * The subcomponent delimiter      * @return True if the 'subcomponentDelimiter' field has been set, false otherwise.
      */
    public boolean hasSubcomponentDelimiter() {
      return fieldSetFlags()[4];
    }


    /**
      * Clears the value of the 'subcomponentDelimiter' field.
      * The subcomponent delimiter      * @return This builder.
      */
    public org.talend.transform.io.config.Hl7V2RepConfig.Builder clearSubcomponentDelimiter() {
      // After clearing, build() uses the default "&" rather than null.
      subcomponentDelimiter = null;
      fieldSetFlags()[4] = false;
      return this;
    }

    /**
      * Gets the value of the 'repetitionDelimiter' field.
      * The repetition delimiter      * @return The value.
      */
    public java.lang.String getRepetitionDelimiter() {
      return repetitionDelimiter;
    }

    /**
      * Sets the value of the 'repetitionDelimiter' field.
      * The repetition delimiter      * @param value The value of 'repetitionDelimiter'.
      * @return This builder.
      */
    public org.talend.transform.io.config.Hl7V2RepConfig.Builder setRepetitionDelimiter(java.lang.String value) {
      validate(fields()[5], value);
      this.repetitionDelimiter = value;
      fieldSetFlags()[5] = true;
      return this;
    }

    /**
      * Checks whether the 'repetitionDelimiter' field has been set.
      * The repetition delimiter      * @return True if the 'repetitionDelimiter' field has been set, false otherwise.
      */
    public boolean hasRepetitionDelimiter() {
      return fieldSetFlags()[5];
    }


    /**
      * Clears the value of the 'repetitionDelimiter' field.
      * The repetition delimiter      * @return This builder.
      */
    public org.talend.transform.io.config.Hl7V2RepConfig.Builder clearRepetitionDelimiter() {
      // After clearing, build() uses the default "~" rather than null.
      repetitionDelimiter = null;
      fieldSetFlags()[5] = false;
      return this;
    }

    /**
      * Gets the value of the 'escapeChar' field.
      * The escape char      * @return The value.
      */
    public java.lang.String getEscapeChar() {
      return escapeChar;
    }

    /**
      * Sets the value of the 'escapeChar' field.
      * The escape char      * @param value The value of 'escapeChar'.
      * @return This builder.
      */
    public org.talend.transform.io.config.Hl7V2RepConfig.Builder setEscapeChar(java.lang.String value) {
      validate(fields()[6], value);
      this.escapeChar = value;
      fieldSetFlags()[6] = true;
      return this;
    }

    /**
      * Checks whether the 'escapeChar' field has been set.
      * The escape char      * @return True if the 'escapeChar' field has been set, false otherwise.
      */
    public boolean hasEscapeChar() {
      return fieldSetFlags()[6];
    }


    /**
      * Clears the value of the 'escapeChar' field.
      * The escape char      * @return This builder.
      */
    public org.talend.transform.io.config.Hl7V2RepConfig.Builder clearEscapeChar() {
      // After clearing, build() uses the default single backslash rather than null.
      escapeChar = null;
      fieldSetFlags()[6] = false;
      return this;
    }

    /**
      * Gets the value of the 'encoding' field.
      * file encoding definition      * @return The value.
      */
    public java.lang.String getEncoding() {
      return encoding;
    }

    /**
      * Sets the value of the 'encoding' field.
      * file encoding definition      * @param value The value of 'encoding'.
      * @return This builder.
      */
    public org.talend.transform.io.config.Hl7V2RepConfig.Builder setEncoding(java.lang.String value) {
      validate(fields()[7], value);
      this.encoding = value;
      fieldSetFlags()[7] = true;
      return this;
    }

    /**
      * Checks whether the 'encoding' field has been set.
      * file encoding definition      * @return True if the 'encoding' field has been set, false otherwise.
      */
    public boolean hasEncoding() {
      return fieldSetFlags()[7];
    }


    /**
      * Clears the value of the 'encoding' field.
      * file encoding definition      * @return This builder.
      */
    public org.talend.transform.io.config.Hl7V2RepConfig.Builder clearEncoding() {
      // After clearing, build() uses the default "UTF-8" rather than null.
      encoding = null;
      fieldSetFlags()[7] = false;
      return this;
    }

    /**
     * Each field takes the staged value if its flag is set, otherwise the schema default. For
     * example, a builder with only setFieldDelimiter("#") called builds name "Hl7V2",
     * fieldDelimiter "#", componentDelimiter "^", and defaults for the rest.
     */
    @Override
    public Hl7V2RepConfig build() {
      try {
        // The no-argument constructor leaves Java defaults, but every field is assigned below, so
        // none of those survives into the result.
        Hl7V2RepConfig record = new Hl7V2RepConfig();
        record.name = fieldSetFlags()[0] ? this.name : (java.lang.String) defaultValue(fields()[0]);
        // The default comes back as a Boolean and is unboxed into the primitive field.
        record.reorderOutOfOrderSegments = fieldSetFlags()[1] ? this.reorderOutOfOrderSegments : (java.lang.Boolean) defaultValue(fields()[1]);
        record.fieldDelimiter = fieldSetFlags()[2] ? this.fieldDelimiter : (java.lang.String) defaultValue(fields()[2]);
        record.componentDelimiter = fieldSetFlags()[3] ? this.componentDelimiter : (java.lang.String) defaultValue(fields()[3]);
        record.subcomponentDelimiter = fieldSetFlags()[4] ? this.subcomponentDelimiter : (java.lang.String) defaultValue(fields()[4]);
        record.repetitionDelimiter = fieldSetFlags()[5] ? this.repetitionDelimiter : (java.lang.String) defaultValue(fields()[5]);
        record.escapeChar = fieldSetFlags()[6] ? this.escapeChar : (java.lang.String) defaultValue(fields()[6]);
        record.encoding = fieldSetFlags()[7] ? this.encoding : (java.lang.String) defaultValue(fields()[7]);
        return record;
      } catch (Exception e) {
        // Any failure while resolving values or defaults is rethrown unchecked, so callers see
        // AvroRuntimeException with the cause attached.
        throw new org.apache.avro.AvroRuntimeException(e);
      }
    }
  }

}
