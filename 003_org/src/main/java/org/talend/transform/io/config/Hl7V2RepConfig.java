package org.talend.transform.io.config;

/**
 * HL7 configuration for parsing and encoding.
 */
@SuppressWarnings("all")
@org.apache.avro.specific.AvroGenerated
public class Hl7V2RepConfig extends org.apache.avro.specific.SpecificRecordBase implements org.apache.avro.specific.SpecificRecord {
  /**
   * Field order in this schema sets the indexes 0 to 7 used by get, put, fields() and
   * fieldSetFlags(), so fields must not be reordered or inserted without updating every switch and
   * builder index. The avro.java.string property makes strings read back as java.lang.String,
   * which the casts in put rely on. Every field except reorderOutOfOrderSegments is a union with
   * string first and null second, so its default must be a string and null is still an allowed
   * value.
   */
  public static final org.apache.avro.Schema SCHEMA$ = new org.apache.avro.Schema.Parser().parse("{\"type\":\"record\",\"name\":\"Hl7V2RepConfig\",\"namespace\":\"org.talend.transform.io.config\",\"fields\":[{\"name\":\"name\",\"type\":[{\"type\":\"string\",\"avro.java.string\":\"String\"},\"null\"],\"default\":\"Hl7V2\"},{\"name\":\"reorderOutOfOrderSegments\",\"type\":\"boolean\",\"default\":false},{\"name\":\"fieldDelimiter\",\"type\":[{\"type\":\"string\",\"avro.java.string\":\"String\"},\"null\"],\"default\":\"|\"},{\"name\":\"componentDelimiter\",\"type\":[{\"type\":\"string\",\"avro.java.string\":\"String\"},\"null\"],\"default\":\"^\"},{\"name\":\"subcomponentDelimiter\",\"type\":[{\"type\":\"string\",\"avro.java.string\":\"String\"},\"null\"],\"default\":\"&\"},{\"name\":\"repetitionDelimiter\",\"type\":[{\"type\":\"string\",\"avro.java.string\":\"String\"},\"null\"],\"default\":\"~\"},{\"name\":\"escapeChar\",\"type\":[{\"type\":\"string\",\"avro.java.string\":\"String\"},\"null\"],\"default\":\"\\\\\"},{\"name\":\"encoding\",\"type\":[{\"type\":\"string\",\"avro.java.string\":\"String\"},\"null\"],\"default\":\"UTF-8\"}]}");
  /**
   * Same instance that getSchema returns, so class-level and record-level schema checks agree.
   */
  public static org.apache.avro.Schema getClassSchema() { return SCHEMA$; }
  /** Nme of the configuration */
   @Deprecated public java.lang.String name;
  /** Defines if missing and out of order segments should be repared according to the profile definition */
   @Deprecated public boolean reorderOutOfOrderSegments;
  /** Field Delimiter */
   @Deprecated public java.lang.String fieldDelimiter;
  /** Component Delimiter */
   @Deprecated public java.lang.String componentDelimiter;
  /** SubComponent Delimiter */
   @Deprecated public java.lang.String subcomponentDelimiter;
  /** Repetition Delimiter */
   @Deprecated public java.lang.String repetitionDelimiter;
  /** Escape Character */
   @Deprecated public java.lang.String escapeChar;
  /** HL7 Encoding */
   @Deprecated public java.lang.String encoding;

  /**
   * Default constructor.
   */
  public Hl7V2RepConfig() {}

  /**
   * All-args constructor.
   */
  public Hl7V2RepConfig(java.lang.String name, java.lang.Boolean reorderOutOfOrderSegments, java.lang.String fieldDelimiter, java.lang.String componentDelimiter, java.lang.String subcomponentDelimiter, java.lang.String repetitionDelimiter, java.lang.String escapeChar, java.lang.String encoding) {
    // No validation or defaults here: null strings are stored as given, unlike the builder, which
    // fills unset fields from schema defaults.
    this.name = name;
    // The field is a primitive boolean, so passing a null Boolean throws NullPointerException on
    // unboxing.
    this.reorderOutOfOrderSegments = reorderOutOfOrderSegments;
    this.fieldDelimiter = fieldDelimiter;
    this.componentDelimiter = componentDelimiter;
    this.subcomponentDelimiter = subcomponentDelimiter;
    this.repetitionDelimiter = repetitionDelimiter;
    this.escapeChar = escapeChar;
    this.encoding = encoding;
  }

  public org.apache.avro.Schema getSchema() { return SCHEMA$; }
  // Used by DatumWriter.  Applications should not call. 
  public java.lang.Object get(int field$) {
    // Cases must follow schema field order: 0 name, 1 reorderOutOfOrderSegments, 2 to 5 the four
    // delimiters, 6 escapeChar, 7 encoding.
    switch (field$) {
    case 0: return name;
    // Boxed on return; never null.
    case 1: return reorderOutOfOrderSegments;
    case 2: return fieldDelimiter;
    case 3: return componentDelimiter;
    case 4: return subcomponentDelimiter;
    case 5: return repetitionDelimiter;
    case 6: return escapeChar;
    case 7: return encoding;
    // Any index outside 0 to 7 means the schema and this switch disagree.
    default: throw new org.apache.avro.AvroRuntimeException("Bad index");
    }
  }
  // Used by DatumReader.  Applications should not call. 
  @SuppressWarnings(value="unchecked")
  public void put(int field$, java.lang.Object value$) {
    // A value of the wrong type, for example a Utf8 where a String is expected, fails here with
    // ClassCastException.
    switch (field$) {
    case 0: name = (java.lang.String)value$; break;
    // A null value throws NullPointerException when unboxed into the primitive field.
    case 1: reorderOutOfOrderSegments = (java.lang.Boolean)value$; break;
    case 2: fieldDelimiter = (java.lang.String)value$; break;
    case 3: componentDelimiter = (java.lang.String)value$; break;
    case 4: subcomponentDelimiter = (java.lang.String)value$; break;
    case 5: repetitionDelimiter = (java.lang.String)value$; break;
    case 6: escapeChar = (java.lang.String)value$; break;
    case 7: encoding = (java.lang.String)value$; break;
    default: throw new org.apache.avro.AvroRuntimeException("Bad index");
    }
  }

  /**
   * Gets the value of the 'name' field.
   * Nme of the configuration   */
  public java.lang.String getName() {
    // Null for a record made with the no-arg constructor and never set, because schema defaults
    // apply only through the builder.
    return name;
  }

  /**
   * Sets the value of the 'name' field.
   * Nme of the configuration   * @param value the value to set.
   */
  public void setName(java.lang.String value) {
    this.name = value;
  }

  /**
   * Gets the value of the 'reorderOutOfOrderSegments' field.
   * Defines if missing and out of order segments should be repared according to the profile definition   */
  public java.lang.Boolean getReorderOutOfOrderSegments() {
    // Never null because the backing field is primitive; false when never set.
    return reorderOutOfOrderSegments;
  }

  /**
   * Sets the value of the 'reorderOutOfOrderSegments' field.
   * Defines if missing and out of order segments should be repared according to the profile definition   * @param value the value to set.
   */
  public void setReorderOutOfOrderSegments(java.lang.Boolean value) {
    // Passing null throws NullPointerException on unboxing.
    this.reorderOutOfOrderSegments = value;
  }

  /**
   * Gets the value of the 'fieldDelimiter' field.
   * Field Delimiter   */
  public java.lang.String getFieldDelimiter() {
    return fieldDelimiter;
  }

  /**
   * Sets the value of the 'fieldDelimiter' field.
   * Field Delimiter   * @param value the value to set.
   */
  public void setFieldDelimiter(java.lang.String value) {
    this.fieldDelimiter = value;
  }

  /**
   * Gets the value of the 'componentDelimiter' field.
   * Component Delimiter   */
  public java.lang.String getComponentDelimiter() {
    return componentDelimiter;
  }

  /**
   * Sets the value of the 'componentDelimiter' field.
   * Component Delimiter   * @param value the value to set.
   */
  public void setComponentDelimiter(java.lang.String value) {
    this.componentDelimiter = value;
  }

  /**
   * Gets the value of the 'subcomponentDelimiter' field.
   * SubComponent Delimiter   */
  public java.lang.String getSubcomponentDelimiter() {
    return subcomponentDelimiter;
  }

  /**
   * Sets the value of the 'subcomponentDelimiter' field.
   * SubComponent Delimiter   * @param value the value to set.
   */
  public void setSubcomponentDelimiter(java.lang.String value) {
    this.subcomponentDelimiter = value;
  }

  /**
   * Gets the value of the 'repetitionDelimiter' field.
   * Repetition Delimiter   */
  public java.lang.String getRepetitionDelimiter() {
    return repetitionDelimiter;
  }

  /**
   * Sets the value of the 'repetitionDelimiter' field.
   * Repetition Delimiter   * @param value the value to set.
   */
  public void setRepetitionDelimiter(java.lang.String value) {
    this.repetitionDelimiter = value;
  }

  /**
   * Gets the value of the 'escapeChar' field.
   * Escape Character   */
  public java.lang.String getEscapeChar() {
    return escapeChar;
  }

  /**
   * Sets the value of the 'escapeChar' field.
   * Escape Character   * @param value the value to set.
   */
  public void setEscapeChar(java.lang.String value) {
    this.escapeChar = value;
  }

  /**
   * Gets the value of the 'encoding' field.
   * HL7 Encoding   */
  public java.lang.String getEncoding() {
    return encoding;
  }

  /**
   * Sets the value of the 'encoding' field.
   * HL7 Encoding   * @param value the value to set.
   */
  public void setEncoding(java.lang.String value) {
    this.encoding = value;
  }

  /** Creates a new Hl7V2RepConfig RecordBuilder */
  public static org.talend.transform.io.config.Hl7V2RepConfig.Builder newBuilder() {
    // No field starts flagged as set, so build fills every untouched field from its schema
    // default.
    return new org.talend.transform.io.config.Hl7V2RepConfig.Builder();
  }
  
  /** Creates a new Hl7V2RepConfig RecordBuilder by copying an existing Builder */
  public static org.talend.transform.io.config.Hl7V2RepConfig.Builder newBuilder(org.talend.transform.io.config.Hl7V2RepConfig.Builder other) {
    // Takes the other builder's values and set flags, so fields unset there still get defaults at
    // build.
    return new org.talend.transform.io.config.Hl7V2RepConfig.Builder(other);
  }
  
  /** Creates a new Hl7V2RepConfig RecordBuilder by copying an existing Hl7V2RepConfig instance */
  public static org.talend.transform.io.config.Hl7V2RepConfig.Builder newBuilder(org.talend.transform.io.config.Hl7V2RepConfig other) {
    // Every field that is valid for its schema is flagged as set, so build keeps the instance's
    // values, including nulls, rather than defaults.
    return new org.talend.transform.io.config.Hl7V2RepConfig.Builder(other);
  }
  
  /**
   * RecordBuilder for Hl7V2RepConfig instances.
   */
  public static class Builder extends org.apache.avro.specific.SpecificRecordBuilderBase<Hl7V2RepConfig>
    implements org.apache.avro.data.RecordBuilder<Hl7V2RepConfig> {

    /** Nme of the configuration */
    private java.lang.String name;
    /** Defines if missing and out of order segments should be repared according to the profile definition */
    private boolean reorderOutOfOrderSegments;
    /** Field Delimiter */
    private java.lang.String fieldDelimiter;
    /** Component Delimiter */
    private java.lang.String componentDelimiter;
    /** SubComponent Delimiter */
    private java.lang.String subcomponentDelimiter;
    /** Repetition Delimiter */
    private java.lang.String repetitionDelimiter;
    /** Escape Character */
    private java.lang.String escapeChar;
    /** HL7 Encoding */
    private java.lang.String encoding;

    /** Creates a new Builder */
    private Builder() {
      super(org.talend.transform.io.config.Hl7V2RepConfig.SCHEMA$);
    }
    
    /** Creates a Builder by copying an existing Builder */
    private Builder(org.talend.transform.io.config.Hl7V2RepConfig.Builder other) {
      // Starts from the other builder's state; each field below is copied only when its value is
      // valid for the field schema.
      super(other);
      if (isValidValue(fields()[0], other.name)) {
        // Deep copy, so this builder does not share mutable data with the other one.
        this.name = (java.lang.String) data().deepCopy(fields()[0].schema(), other.name);
        fieldSetFlags()[0] = true;
      }
      if (isValidValue(fields()[1], other.reorderOutOfOrderSegments)) {
        // The copy comes back boxed and is unboxed into the primitive field.
        this.reorderOutOfOrderSegments = (java.lang.Boolean) data().deepCopy(fields()[1].schema(), other.reorderOutOfOrderSegments);
        fieldSetFlags()[1] = true;
      }
      if (isValidValue(fields()[2], other.fieldDelimiter)) {
        this.fieldDelimiter = (java.lang.String) data().deepCopy(fields()[2].schema(), other.fieldDelimiter);
        fieldSetFlags()[2] = true;
      }
      if (isValidValue(fields()[3], other.componentDelimiter)) {
        this.componentDelimiter = (java.lang.String) data().deepCopy(fields()[3].schema(), other.componentDelimiter);
        fieldSetFlags()[3] = true;
      }
      if (isValidValue(fields()[4], other.subcomponentDelimiter)) {
        this.subcomponentDelimiter = (java.lang.String) data().deepCopy(fields()[4].schema(), other.subcomponentDelimiter);
        fieldSetFlags()[4] = true;
      }
      if (isValidValue(fields()[5], other.repetitionDelimiter)) {
        this.repetitionDelimiter = (java.lang.String) data().deepCopy(fields()[5].schema(), other.repetitionDelimiter);
        fieldSetFlags()[5] = true;
      }
      if (isValidValue(fields()[6], other.escapeChar)) {
        this.escapeChar = (java.lang.String) data().deepCopy(fields()[6].schema(), other.escapeChar);
        fieldSetFlags()[6] = true;
      }
      if (isValidValue(fields()[7], other.encoding)) {
        this.encoding = (java.lang.String) data().deepCopy(fields()[7].schema(), other.encoding);
        fieldSetFlags()[7] = true;
      }
    }
    
    /** Creates a Builder by copying an existing Hl7V2RepConfig instance */
    private Builder(org.talend.transform.io.config.Hl7V2RepConfig other) {
            // Flags start cleared here; only fields copied below become set.
            super(org.talend.transform.io.config.Hl7V2RepConfig.SCHEMA$);
      // Null is valid for the nullable union, so a null name is copied and flagged as set, and
      // build then keeps null instead of the "Hl7V2" default.
      if (isValidValue(fields()[0], other.name)) {
        this.name = (java.lang.String) data().deepCopy(fields()[0].schema(), other.name);
        fieldSetFlags()[0] = true;
      }
      // A primitive value is always valid, so this field is always copied and flagged.
      if (isValidValue(fields()[1], other.reorderOutOfOrderSegments)) {
        this.reorderOutOfOrderSegments = (java.lang.Boolean) data().deepCopy(fields()[1].schema(), other.reorderOutOfOrderSegments);
        fieldSetFlags()[1] = true;
      }
      if (isValidValue(fields()[2], other.fieldDelimiter)) {
        this.fieldDelimiter = (java.lang.String) data().deepCopy(fields()[2].schema(), other.fieldDelimiter);
        fieldSetFlags()[2] = true;
      }
      if (isValidValue(fields()[3], other.componentDelimiter)) {
        this.componentDelimiter = (java.lang.String) data().deepCopy(fields()[3].schema(), other.componentDelimiter);
        fieldSetFlags()[3] = true;
      }
      if (isValidValue(fields()[4], other.subcomponentDelimiter)) {
        this.subcomponentDelimiter = (java.lang.String) data().deepCopy(fields()[4].schema(), other.subcomponentDelimiter);
        fieldSetFlags()[4] = true;
      }
      if (isValidValue(fields()[5], other.repetitionDelimiter)) {
        this.repetitionDelimiter = (java.lang.String) data().deepCopy(fields()[5].schema(), other.repetitionDelimiter);
        fieldSetFlags()[5] = true;
      }
      if (isValidValue(fields()[6], other.escapeChar)) {
        this.escapeChar = (java.lang.String) data().deepCopy(fields()[6].schema(), other.escapeChar);
        fieldSetFlags()[6] = true;
      }
      if (isValidValue(fields()[7], other.encoding)) {
        this.encoding = (java.lang.String) data().deepCopy(fields()[7].schema(), other.encoding);
        fieldSetFlags()[7] = true;
      }
    }

    /** Gets the value of the 'name' field */
    public java.lang.String getName() {
      return name;
    }
    
    /** Sets the value of the 'name' field */
    public org.talend.transform.io.config.Hl7V2RepConfig.Builder setName(java.lang.String value) {
      // validate rejects null only where the field schema forbids it. Every string field here
      // allows null, so null is accepted and, once flagged as set, overrides the default at build.
      validate(fields()[0], value);
      this.name = value;
      fieldSetFlags()[0] = true;
      return this; 
    }
    
    /** Checks whether the 'name' field has been set */
    public boolean hasName() {
      return fieldSetFlags()[0];
    }
    
    /** Clears the value of the 'name' field */
    public org.talend.transform.io.config.Hl7V2RepConfig.Builder clearName() {
      // Clearing removes the set flag, so build falls back to the default "Hl7V2", not null.
      name = null;
      fieldSetFlags()[0] = false;
      return this;
    }

    /** Gets the value of the 'reorderOutOfOrderSegments' field */
    public java.lang.Boolean getReorderOutOfOrderSegments() {
      // Reports false when never set, not the schema default; the default is applied only by
      // build.
      return reorderOutOfOrderSegments;
    }
    
    /** Sets the value of the 'reorderOutOfOrderSegments' field */
    public org.talend.transform.io.config.Hl7V2RepConfig.Builder setReorderOutOfOrderSegments(boolean value) {
      validate(fields()[1], value);
      this.reorderOutOfOrderSegments = value;
      fieldSetFlags()[1] = true;
      return this; 
    }
    
    /** Checks whether the 'reorderOutOfOrderSegments' field has been set */
    public boolean hasReorderOutOfOrderSegments() {
      return fieldSetFlags()[1];
    }
    
    /** Clears the value of the 'reorderOutOfOrderSegments' field */
    public org.talend.transform.io.config.Hl7V2RepConfig.Builder clearReorderOutOfOrderSegments() {
      // Only the flag is reset. The stored value stays, but build ignores it and uses the default
      // false.
      fieldSetFlags()[1] = false;
      return this;
    }

    /** Gets the value of the 'fieldDelimiter' field */
    public java.lang.String getFieldDelimiter() {
      return fieldDelimiter;
    }
    
    /** Sets the value of the 'fieldDelimiter' field */
    public org.talend.transform.io.config.Hl7V2RepConfig.Builder setFieldDelimiter(java.lang.String value) {
      validate(fields()[2], value);
      this.fieldDelimiter = value;
      fieldSetFlags()[2] = true;
      return this; 
    }
    
    /** Checks whether the 'fieldDelimiter' field has been set */
    public boolean hasFieldDelimiter() {
      return fieldSetFlags()[2];
    }
    
    /** Clears the value of the 'fieldDelimiter' field */
    public org.talend.transform.io.config.Hl7V2RepConfig.Builder clearFieldDelimiter() {
      // After clearing, build uses the default "|".
      fieldDelimiter = null;
      fieldSetFlags()[2] = false;
      return this;
    }

    /** Gets the value of the 'componentDelimiter' field */
    public java.lang.String getComponentDelimiter() {
      return componentDelimiter;
    }
    
    /** Sets the value of the 'componentDelimiter' field */
    public org.talend.transform.io.config.Hl7V2RepConfig.Builder setComponentDelimiter(java.lang.String value) {
      validate(fields()[3], value);
      this.componentDelimiter = value;
      fieldSetFlags()[3] = true;
      return this; 
    }
    
    /** Checks whether the 'componentDelimiter' field has been set */
    public boolean hasComponentDelimiter() {
      return fieldSetFlags()[3];
    }
    
    /** Clears the value of the 'componentDelimiter' field */
    public org.talend.transform.io.config.Hl7V2RepConfig.Builder clearComponentDelimiter() {
      // After clearing, build uses the default "^".
      componentDelimiter = null;
      fieldSetFlags()[3] = false;
      return this;
    }

    /** Gets the value of the 'subcomponentDelimiter' field */
    public java.lang.String getSubcomponentDelimiter() {
      return subcomponentDelimiter;
    }
    
    /** Sets the value of the 'subcomponentDelimiter' field */
    public org.talend.transform.io.config.Hl7V2RepConfig.Builder setSubcomponentDelimiter(java.lang.String value) {
      validate(fields()[4], value);
      this.subcomponentDelimiter = value;
      fieldSetFlags()[4] = true;
      return this; 
    }
    
    /** Checks whether the 'subcomponentDelimiter' field has been set */
    public boolean hasSubcomponentDelimiter() {
      return fieldSetFlags()[4];
    }
    
    /** Clears the value of the 'subcomponentDelimiter' field */
    public org.talend.transform.io.config.Hl7V2RepConfig.Builder clearSubcomponentDelimiter() {
      // After clearing, build uses the default "&".
      subcomponentDelimiter = null;
      fieldSetFlags()[4] = false;
      return this;
    }

    /** Gets the value of the 'repetitionDelimiter' field */
    public java.lang.String getRepetitionDelimiter() {
      return repetitionDelimiter;
    }
    
    /** Sets the value of the 'repetitionDelimiter' field */
    public org.talend.transform.io.config.Hl7V2RepConfig.Builder setRepetitionDelimiter(java.lang.String value) {
      validate(fields()[5], value);
      this.repetitionDelimiter = value;
      fieldSetFlags()[5] = true;
      return this; 
    }
    
    /** Checks whether the 'repetitionDelimiter' field has been set */
    public boolean hasRepetitionDelimiter() {
      return fieldSetFlags()[5];
    }
    
    /** Clears the value of the 'repetitionDelimiter' field */
    public org.talend.transform.io.config.Hl7V2RepConfig.Builder clearRepetitionDelimiter() {
      // After clearing, build uses the default "~".
      repetitionDelimiter = null;
      fieldSetFlags()[5] = false;
      return this;
    }

    /** Gets the value of the 'escapeChar' field */
    public java.lang.String getEscapeChar() {
      return escapeChar;
    }
    
    /** Sets the value of the 'escapeChar' field */
    public org.talend.transform.io.config.Hl7V2RepConfig.Builder setEscapeChar(java.lang.String value) {
      validate(fields()[6], value);
      this.escapeChar = value;
      fieldSetFlags()[6] = true;
      return this; 
    }
    
    /** Checks whether the 'escapeChar' field has been set */
    public boolean hasEscapeChar() {
      return fieldSetFlags()[6];
    }
    
    /** Clears the value of the 'escapeChar' field */
    public org.talend.transform.io.config.Hl7V2RepConfig.Builder clearEscapeChar() {
      // After clearing, build uses the default, a single backslash. The schema text escapes it
      // twice, once for Java and once for JSON.
      escapeChar = null;
      fieldSetFlags()[6] = false;
      return this;
    }

    /** Gets the value of the 'encoding' field */
    public java.lang.String getEncoding() {
      return encoding;
    }
    
    /** Sets the value of the 'encoding' field */
    public org.talend.transform.io.config.Hl7V2RepConfig.Builder setEncoding(java.lang.String value) {
      validate(fields()[7], value);
      this.encoding = value;
      fieldSetFlags()[7] = true;
      return this; 
    }
    
    /** Checks whether the 'encoding' field has been set */
    public boolean hasEncoding() {
      return fieldSetFlags()[7];
    }
    
    /** Clears the value of the 'encoding' field */
    public org.talend.transform.io.config.Hl7V2RepConfig.Builder clearEncoding() {
      // After clearing, build uses the default "UTF-8".
      encoding = null;
      fieldSetFlags()[7] = false;
      return this;
    }

    @Override
    public Hl7V2RepConfig build() {
      try {
        // The no-arg constructor applies no defaults; every field is assigned below.
        Hl7V2RepConfig record = new Hl7V2RepConfig();
        // A set flag wins even when the stored value is null; only unset fields take the default.
        record.name = fieldSetFlags()[0] ? this.name : (java.lang.String) defaultValue(fields()[0]);
        // defaultValue returns a boxed Boolean, which is unboxed into the primitive field.
        record.reorderOutOfOrderSegments = fieldSetFlags()[1] ? this.reorderOutOfOrderSegments : (java.lang.Boolean) defaultValue(fields()[1]);
        record.fieldDelimiter = fieldSetFlags()[2] ? this.fieldDelimiter : (java.lang.String) defaultValue(fields()[2]);
        record.componentDelimiter = fieldSetFlags()[3] ? this.componentDelimiter : (java.lang.String) defaultValue(fields()[3]);
        record.subcomponentDelimiter = fieldSetFlags()[4] ? this.subcomponentDelimiter : (java.lang.String) defaultValue(fields()[4]);
        record.repetitionDelimiter = fieldSetFlags()[5] ? this.repetitionDelimiter : (java.lang.String) defaultValue(fields()[5]);
        record.escapeChar = fieldSetFlags()[6] ? this.escapeChar : (java.lang.String) defaultValue(fields()[6]);
        record.encoding = fieldSetFlags()[7] ? this.encoding : (java.lang.String) defaultValue(fields()[7]);
        return record;
      } catch (Exception e) {
        // Any failure while resolving a default surfaces as the unchecked AvroRuntimeException.
        throw new org.apache.avro.AvroRuntimeException(e);
      }
    }
  }
}
