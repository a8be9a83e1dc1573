package org.talend.transform.io.config;

/**
 * Avro record of Cobol settings. Every field is nullable. Schema defaults are applied only by
 * Builder.build(), never by the constructors.
 */
@SuppressWarnings("all")
/** Configuration parameters specific to Cobol*/
@org.apache.avro.specific.AvroGenerated
public class CobolRepConfig extends org.apache.avro.specific.SpecificRecordBase implements org.apache.avro.specific.SpecificRecord {
  /**
   * Field order here fixes the indices 0 to 8 used by get, put, fields() and fieldSetFlags(), so
   * reordering fields means changing all of them together. Each field is a union with the non-null
   * branch first, which lets its default be a plain value, since Avro requires a union default to
   * match the first branch. The "avro.java.string":"String" property makes readers produce
   * java.lang.String rather than Utf8, which the String casts in put rely on.
   */
  public static final org.apache.avro.Schema SCHEMA$ = new org.apache.avro.Schema.Parser().parse("{\"type\":\"record\",\"name\":\"CobolRepConfig\",\"namespace\":\"org.talend.transform.io.config\",\"fields\":[{\"name\":\"name\",\"type\":[{\"type\":\"string\",\"avro.java.string\":\"String\"},\"null\"],\"default\":\"Cobol\"},{\"name\":\"encoding\",\"type\":[{\"type\":\"string\",\"avro.java.string\":\"String\"},\"null\"],\"default\":\"IBM037\"},{\"name\":\"byteOrder\",\"type\":[{\"type\":\"string\",\"avro.java.string\":\"String\"},\"null\"],\"default\":\"BIG_ENDIAN\"},{\"name\":\"largeOccursErrorThreshold\",\"type\":[\"int\",\"null\"],\"default\":1000},{\"name\":\"padDecimalsOnReadWithLeadingZeroes\",\"type\":[\"boolean\",\"null\"],\"default\":false},{\"name\":\"allowSpacesForPackedDecimals\",\"type\":[\"boolean\",\"null\"],\"default\":false},{\"name\":\"allowAnyCharForDisplayDecimals\",\"type\":[\"boolean\",\"null\"],\"default\":false},{\"name\":\"allowAnyCharForZonedDecimals\",\"type\":[\"boolean\",\"null\"],\"default\":false},{\"name\":\"allowAnyCharForPackedDecimals\",\"type\":[\"boolean\",\"null\"],\"default\":false}]}");
  /**
   * Returns the same instance as getSchema().
   */
  public static org.apache.avro.Schema getClassSchema() { return SCHEMA$; }
  /**
   * Any of these fields may be null. The schema allows it, and the no-arg constructor leaves all
   * nine null instead of applying defaults.
   */
  @Deprecated public java.lang.String name;
  @Deprecated public java.lang.String encoding;
  @Deprecated public java.lang.String byteOrder;
  /**
   * Boxed so that null fits. The schema default of 1000 is applied only through the Builder.
   */
  @Deprecated public java.lang.Integer largeOccursErrorThreshold;
  @Deprecated public java.lang.Boolean padDecimalsOnReadWithLeadingZeroes;
  @Deprecated public java.lang.Boolean allowSpacesForPackedDecimals;
  @Deprecated public java.lang.Boolean allowAnyCharForDisplayDecimals;
  @Deprecated public java.lang.Boolean allowAnyCharForZonedDecimals;
  @Deprecated public java.lang.Boolean allowAnyCharForPackedDecimals;

  /**
   * Default constructor.  Note that this does not initialize fields
   * to their default values from the schema.  If that is desired then
   * one should use <code>newBuilder()</code>. 
   */
  public CobolRepConfig() {}

  /**
   * All-args constructor.
   */
  public CobolRepConfig(java.lang.String name, java.lang.String encoding, java.lang.String byteOrder, java.lang.Integer largeOccursErrorThreshold, java.lang.Boolean padDecimalsOnReadWithLeadingZeroes, java.lang.Boolean allowSpacesForPackedDecimals, java.lang.Boolean allowAnyCharForDisplayDecimals, java.lang.Boolean allowAnyCharForZonedDecimals, java.lang.Boolean allowAnyCharForPackedDecimals) {
    // No validation and no defaults are applied here, so null arguments stay null. This differs
    // from newBuilder().build() for every value passed as null.
    this.name = name;
    this.encoding = encoding;
    this.byteOrder = byteOrder;
    this.largeOccursErrorThreshold = largeOccursErrorThreshold;
    this.padDecimalsOnReadWithLeadingZeroes = padDecimalsOnReadWithLeadingZeroes;
    this.allowSpacesForPackedDecimals = allowSpacesForPackedDecimals;
    this.allowAnyCharForDisplayDecimals = allowAnyCharForDisplayDecimals;
    this.allowAnyCharForZonedDecimals = allowAnyCharForZonedDecimals;
    this.allowAnyCharForPackedDecimals = allowAnyCharForPackedDecimals;
  }

  public org.apache.avro.Schema getSchema() { return SCHEMA$; }
  // Used by DatumWriter.  Applications should not call. 
  public java.lang.Object get(int field$) {
    // Indices follow the schema field order. Any index outside 0 to 8 throws AvroRuntimeException.
    switch (field$) {
    case 0: return name;
    case 1: return encoding;
    case 2: return byteOrder;
    case 3: return largeOccursErrorThreshold;
    case 4: return padDecimalsOnReadWithLeadingZeroes;
    case 5: return allowSpacesForPackedDecimals;
    case 6: return allowAnyCharForDisplayDecimals;
    case 7: return allowAnyCharForZonedDecimals;
    case 8: return allowAnyCharForPackedDecimals;
    default: throw new org.apache.avro.AvroRuntimeException("Bad index");
    }
  }
  // Used by DatumReader.  Applications should not call. 
  @SuppressWarnings(value="unchecked")
  public void put(int field$, java.lang.Object value$) {
    switch (field$) {
    // A value of the wrong type fails here with ClassCastException. String fields expect
    // java.lang.String, not Utf8, which matches the schema's avro.java.string property.
    case 0: name = (java.lang.String)value$; break;
    case 1: encoding = (java.lang.String)value$; break;
    case 2: byteOrder = (java.lang.String)value$; break;
    case 3: largeOccursErrorThreshold = (java.lang.Integer)value$; break;
    case 4: padDecimalsOnReadWithLeadingZeroes = (java.lang.Boolean)value$; break;
    case 5: allowSpacesForPackedDecimals = (java.lang.Boolean)value$; break;
    case 6: allowAnyCharForDisplayDecimals = (java.lang.Boolean)value$; break;
    case 7: allowAnyCharForZonedDecimals = (java.lang.Boolean)value$; break;
    case 8: allowAnyCharForPackedDecimals = (java.lang.Boolean)value$; break;
    default: throw new org.apache.avro.AvroRuntimeException("Bad index");
    }
  }

  /**
   * Gets the value of the 'name' field.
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
   * Gets the value of the 'encoding' field.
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
   * Gets the value of the 'byteOrder' field.
   */
  public java.lang.String getByteOrder() {
    return byteOrder;
  }

  /**
   * Sets the value of the 'byteOrder' field.
   * @param value the value to set.
   */
  public void setByteOrder(java.lang.String value) {
    this.byteOrder = value;
  }

  /**
   * Gets the value of the 'largeOccursErrorThreshold' field.
   */
  public java.lang.Integer getLargeOccursErrorThreshold() {
    return largeOccursErrorThreshold;
  }

  /**
   * Sets the value of the 'largeOccursErrorThreshold' field.
   * @param value the value to set.
   */
  public void setLargeOccursErrorThreshold(java.lang.Integer value) {
    this.largeOccursErrorThreshold = value;
  }

  /**
   * Gets the value of the 'padDecimalsOnReadWithLeadingZeroes' field.
   */
  public java.lang.Boolean getPadDecimalsOnReadWithLeadingZeroes() {
    return padDecimalsOnReadWithLeadingZeroes;
  }

  /**
   * Sets the value of the 'padDecimalsOnReadWithLeadingZeroes' field.
   * @param value the value to set.
   */
  public void setPadDecimalsOnReadWithLeadingZeroes(java.lang.Boolean value) {
    this.padDecimalsOnReadWithLeadingZeroes = value;
  }

  /**
   * Gets the value of the 'allowSpacesForPackedDecimals' field.
   */
  public java.lang.Boolean getAllowSpacesForPackedDecimals() {
    return allowSpacesForPackedDecimals;
  }

  /**
   * Sets the value of the 'allowSpacesForPackedDecimals' field.
   * @param value the value to set.
   */
  public void setAllowSpacesForPackedDecimals(java.lang.Boolean value) {
    this.allowSpacesForPackedDecimals = value;
  }

  /**
   * Gets the value of the 'allowAnyCharForDisplayDecimals' field.
   */
  public java.lang.Boolean getAllowAnyCharForDisplayDecimals() {
    return allowAnyCharForDisplayDecimals;
  }

  /**
   * Sets the value of the 'allowAnyCharForDisplayDecimals' field.
   * @param value the value to set.
   */
  public void setAllowAnyCharForDisplayDecimals(java.lang.Boolean value) {
    this.allowAnyCharForDisplayDecimals = value;
  }

  /**
   * Gets the value of the 'allowAnyCharForZonedDecimals' field.
   */
  public java.lang.Boolean getAllowAnyCharForZonedDecimals() {
    return allowAnyCharForZonedDecimals;
  }

  /**
   * Sets the value of the 'allowAnyCharForZonedDecimals' field.
   * @param value the value to set.
   */
  public void setAllowAnyCharForZonedDecimals(java.lang.Boolean value) {
    this.allowAnyCharForZonedDecimals = value;
  }

  /**
   * Gets the value of the 'allowAnyCharForPackedDecimals' field.
   */
  public java.lang.Boolean getAllowAnyCharForPackedDecimals() {
    return allowAnyCharForPackedDecimals;
  }

  /**
   * Sets the value of the 'allowAnyCharForPackedDecimals' field.
   * @param value the value to set.
   */
  public void setAllowAnyCharForPackedDecimals(java.lang.Boolean value) {
    this.allowAnyCharForPackedDecimals = value;
  }

  /** Creates a new CobolRepConfig RecordBuilder */
  public static org.talend.transform.io.config.CobolRepConfig.Builder newBuilder() {
    // Use this rather than the no-arg constructor when schema defaults are wanted. For example,
    // newBuilder().build() yields name "Cobol", encoding "IBM037", byteOrder "BIG_ENDIAN",
    // largeOccursErrorThreshold 1000 and all five Boolean fields false.
    return new org.talend.transform.io.config.CobolRepConfig.Builder();
  }
  
  /** Creates a new CobolRepConfig RecordBuilder by copying an existing Builder */
  public static org.talend.transform.io.config.CobolRepConfig.Builder newBuilder(org.talend.transform.io.config.CobolRepConfig.Builder other) {
    return new org.talend.transform.io.config.CobolRepConfig.Builder(other);
  }
  
  /** Creates a new CobolRepConfig RecordBuilder by copying an existing CobolRepConfig instance */
  public static org.talend.transform.io.config.CobolRepConfig.Builder newBuilder(org.talend.transform.io.config.CobolRepConfig other) {
    return new org.talend.transform.io.config.CobolRepConfig.Builder(other);
  }
  
  /**
   * RecordBuilder for CobolRepConfig instances.
   */
  public static class Builder extends org.apache.avro.specific.SpecificRecordBuilderBase<CobolRepConfig>
    implements org.apache.avro.data.RecordBuilder<CobolRepConfig> {

    private java.lang.String name;
    private java.lang.String encoding;
    private java.lang.String byteOrder;
    private java.lang.Integer largeOccursErrorThreshold;
    private java.lang.Boolean padDecimalsOnReadWithLeadingZeroes;
    private java.lang.Boolean allowSpacesForPackedDecimals;
    private java.lang.Boolean allowAnyCharForDisplayDecimals;
    private java.lang.Boolean allowAnyCharForZonedDecimals;
    private java.lang.Boolean allowAnyCharForPackedDecimals;

    /** Creates a new Builder */
    private Builder() {
      // All set flags start false, so any field not set before build() takes its schema default.
      super(org.talend.transform.io.config.CobolRepConfig.SCHEMA$);
    }
    
    /** Creates a Builder by copying an existing Builder */
    private Builder(org.talend.transform.io.config.CobolRepConfig.Builder other) {
      super(other);
      // isValidValue accepts null when the field's schema includes null, and every field here
      // does, so each of these branches always runs. All nine fields end up flagged as set, even
      // those the source builder never set, and build() then keeps their nulls instead of the
      // schema defaults.
      if (isValidValue(fields()[0], other.name)) {
        this.name = data().deepCopy(fields()[0].schema(), other.name);
        fieldSetFlags()[0] = true;
      }
      if (isValidValue(fields()[1], other.encoding)) {
        this.encoding = data().deepCopy(fields()[1].schema(), other.encoding);
        fieldSetFlags()[1] = true;
      }
      if (isValidValue(fields()[2], other.byteOrder)) {
        this.byteOrder = data().deepCopy(fields()[2].schema(), other.byteOrder);
        fieldSetFlags()[2] = true;
      }
      if (isValidValue(fields()[3], other.largeOccursErrorThreshold)) {
        this.largeOccursErrorThreshold = data().deepCopy(fields()[3].schema(), other.largeOccursErrorThreshold);
        fieldSetFlags()[3] = true;
      }
      if (isValidValue(fields()[4], other.padDecimalsOnReadWithLeadingZeroes)) {
        this.padDecimalsOnReadWithLeadingZeroes = data().deepCopy(fields()[4].schema(), other.padDecimalsOnReadWithLeadingZeroes);
        fieldSetFlags()[4] = true;
      }
      if (isValidValue(fields()[5], other.allowSpacesForPackedDecimals)) {
        this.allowSpacesForPackedDecimals = data().deepCopy(fields()[5].schema(), other.allowSpacesForPackedDecimals);
        fieldSetFlags()[5] = true;
      }
      if (isValidValue(fields()[6], other.allowAnyCharForDisplayDecimals)) {
        this.allowAnyCharForDisplayDecimals = data().deepCopy(fields()[6].schema(), other.allowAnyCharForDisplayDecimals);
        fieldSetFlags()[6] = true;
      }
      if (isValidValue(fields()[7], other.allowAnyCharForZonedDecimals)) {
        this.allowAnyCharForZonedDecimals = data().deepCopy(fields()[7].schema(), other.allowAnyCharForZonedDecimals);
        fieldSetFlags()[7] = true;
      }
      if (isValidValue(fields()[8], other.allowAnyCharForPackedDecimals)) {
        this.allowAnyCharForPackedDecimals = data().deepCopy(fields()[8].schema(), other.allowAnyCharForPackedDecimals);
        fieldSetFlags()[8] = true;
      }
    }
    
    /** Creates a Builder by copying an existing CobolRepConfig instance */
    private Builder(org.talend.transform.io.config.CobolRepConfig other) {
            super(org.talend.transform.io.config.CobolRepConfig.SCHEMA$);
      // Same rule as when copying a builder: all nine flags become set. Nulls left by the no-arg
      // constructor therefore survive build() instead of being replaced by defaults. For example,
      // newBuilder(new CobolRepConfig()).build() has encoding null, not "IBM037".
      if (isValidValue(fields()[0], other.name)) {
        this.name = data().deepCopy(fields()[0].schema(), other.name);
        fieldSetFlags()[0] = true;
      }
      if (isValidValue(fields()[1], other.encoding)) {
        this.encoding = data().deepCopy(fields()[1].schema(), other.encoding);
        fieldSetFlags()[1] = true;
      }
      if (isValidValue(fields()[2], other.byteOrder)) {
        this.byteOrder = data().deepCopy(fields()[2].schema(), other.byteOrder);
        fieldSetFlags()[2] = true;
      }
      if (isValidValue(fields()[3], other.largeOccursErrorThreshold)) {
        this.largeOccursErrorThreshold = data().deepCopy(fields()[3].schema(), other.largeOccursErrorThreshold);
        fieldSetFlags()[3] = true;
      }
      if (isValidValue(fields()[4], other.padDecimalsOnReadWithLeadingZeroes)) {
        this.padDecimalsOnReadWithLeadingZeroes = data().deepCopy(fields()[4].schema(), other.padDecimalsOnReadWithLeadingZeroes);
        fieldSetFlags()[4] = true;
      }
      if (isValidValue(fields()[5], other.allowSpacesForPackedDecimals)) {
        this.allowSpacesForPackedDecimals = data().deepCopy(fields()[5].schema(), other.allowSpacesForPackedDecimals);
        fieldSetFlags()[5] = true;
      }
      if (isValidValue(fields()[6], other.allowAnyCharForDisplayDecimals)) {
        this.allowAnyCharForDisplayDecimals = data().deepCopy(fields()[6].schema(), other.allowAnyCharForDisplayDecimals);
        fieldSetFlags()[6] = true;
      }
      if (isValidValue(fields()[7], other.allowAnyCharForZonedDecimals)) {
        this.allowAnyCharForZonedDecimals = data().deepCopy(fields()[7].schema(), other.allowAnyCharForZonedDecimals);
        fieldSetFlags()[7] = true;
      }
      if (isValidValue(fields()[8], other.allowAnyCharForPackedDecimals)) {
        this.allowAnyCharForPackedDecimals = data().deepCopy(fields()[8].schema(), other.allowAnyCharForPackedDecimals);
        fieldSetFlags()[8] = true;
      }
    }

    /** Gets the value of the 'name' field */
    public java.lang.String getName() {
      return name;
    }
    
    /** Sets the value of the 'name' field */
    public org.talend.transform.io.config.CobolRepConfig.Builder setName(java.lang.String value) {
      // validate accepts null because the field is nullable. setName(null) marks the field as set,
      // so build() returns null rather than "Cobol"; call clearName() to get the default back.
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
    public org.talend.transform.io.config.CobolRepConfig.Builder clearName() {
      // Resetting the flag is what makes build() fall back to the schema default. Setting the
      // value to null alone would not.
      name = null;
      fieldSetFlags()[0] = false;
      return this;
    }

    /** Gets the value of the 'encoding' field */
    public java.lang.String getEncoding() {
      return encoding;
    }
    
    /** Sets the value of the 'encoding' field */
    public org.talend.transform.io.config.CobolRepConfig.Builder setEncoding(java.lang.String value) {
      // As with setName, a null argument counts as set and overrides the "IBM037" default.
      validate(fields()[1], value);
      this.encoding = value;
      fieldSetFlags()[1] = true;
      return this; 
    }
    
    /** Checks whether the 'encoding' field has been set */
    public boolean hasEncoding() {
      return fieldSetFlags()[1];
    }
    
    /** Clears the value of the 'encoding' field */
    public org.talend.transform.io.config.CobolRepConfig.Builder clearEncoding() {
      // After this, build() supplies "IBM037" again.
      encoding = null;
      fieldSetFlags()[1] = false;
      return this;
    }

    /** Gets the value of the 'byteOrder' field */
    public java.lang.String getByteOrder() {
      return byteOrder;
    }
    
    /** Sets the value of the 'byteOrder' field */
    public org.talend.transform.io.config.CobolRepConfig.Builder setByteOrder(java.lang.String value) {
      // A null argument counts as set and overrides the "BIG_ENDIAN" default.
      validate(fields()[2], value);
      this.byteOrder = value;
      fieldSetFlags()[2] = true;
      return this; 
    }
    
    /** Checks whether the 'byteOrder' field has been set */
    public boolean hasByteOrder() {
      return fieldSetFlags()[2];
    }
    
    /** Clears the value of the 'byteOrder' field */
    public org.talend.transform.io.config.CobolRepConfig.Builder clearByteOrder() {
      // After this, build() supplies "BIG_ENDIAN" again.
      byteOrder = null;
      fieldSetFlags()[2] = false;
      return this;
    }

    /** Gets the value of the 'largeOccursErrorThreshold' field */
    public java.lang.Integer getLargeOccursErrorThreshold() {
      return largeOccursErrorThreshold;
    }
    
    /** Sets the value of the 'largeOccursErrorThreshold' field */
    public org.talend.transform.io.config.CobolRepConfig.Builder setLargeOccursErrorThreshold(java.lang.Integer value) {
      // A null argument counts as set and overrides the default of 1000. No range check is made,
      // so zero or negative values are accepted.
      validate(fields()[3], value);
      this.largeOccursErrorThreshold = value;
      fieldSetFlags()[3] = true;
      return this; 
    }
    
    /** Checks whether the 'largeOccursErrorThreshold' field has been set */
    public boolean hasLargeOccursErrorThreshold() {
      return fieldSetFlags()[3];
    }
    
    /** Clears the value of the 'largeOccursErrorThreshold' field */
    public org.talend.transform.io.config.CobolRepConfig.Builder clearLargeOccursErrorThreshold() {
      // After this, build() supplies 1000 again.
      largeOccursErrorThreshold = null;
      fieldSetFlags()[3] = false;
      return this;
    }

    /** Gets the value of the 'padDecimalsOnReadWithLeadingZeroes' field */
    public java.lang.Boolean getPadDecimalsOnReadWithLeadingZeroes() {
      return padDecimalsOnReadWithLeadingZeroes;
    }
    
    /** Sets the value of the 'padDecimalsOnReadWithLeadingZeroes' field */
    public org.talend.transform.io.config.CobolRepConfig.Builder setPadDecimalsOnReadWithLeadingZeroes(java.lang.Boolean value) {
      // A null argument counts as set and overrides the default false. The same holds for the
      // other Boolean setters below.
      validate(fields()[4], value);
      this.padDecimalsOnReadWithLeadingZeroes = value;
      fieldSetFlags()[4] = true;
      return this; 
    }
    
    /** Checks whether the 'padDecimalsOnReadWithLeadingZeroes' field has been set */
    public boolean hasPadDecimalsOnReadWithLeadingZeroes() {
      return fieldSetFlags()[4];
    }
    
    /** Clears the value of the 'padDecimalsOnReadWithLeadingZeroes' field */
    public org.talend.transform.io.config.CobolRepConfig.Builder clearPadDecimalsOnReadWithLeadingZeroes() {
      // After this, build() supplies false again. The same holds for the other Boolean clear
      // methods below.
      padDecimalsOnReadWithLeadingZeroes = null;
      fieldSetFlags()[4] = false;
      return this;
    }

    /** Gets the value of the 'allowSpacesForPackedDecimals' field */
    public java.lang.Boolean getAllowSpacesForPackedDecimals() {
      return allowSpacesForPackedDecimals;
    }
    
    /** Sets the value of the 'allowSpacesForPackedDecimals' field */
    public org.talend.transform.io.config.CobolRepConfig.Builder setAllowSpacesForPackedDecimals(java.lang.Boolean value) {
      validate(fields()[5], value);
      this.allowSpacesForPackedDecimals = value;
      fieldSetFlags()[5] = true;
      return this; 
    }
    
    /** Checks whether the 'allowSpacesForPackedDecimals' field has been set */
    public boolean hasAllowSpacesForPackedDecimals() {
      return fieldSetFlags()[5];
    }
    
    /** Clears the value of the 'allowSpacesForPackedDecimals' field */
    public org.talend.transform.io.config.CobolRepConfig.Builder clearAllowSpacesForPackedDecimals() {
      allowSpacesForPackedDecimals = null;
      fieldSetFlags()[5] = false;
      return this;
    }

    /** Gets the value of the 'allowAnyCharForDisplayDecimals' field */
    public java.lang.Boolean getAllowAnyCharForDisplayDecimals() {
      return allowAnyCharForDisplayDecimals;
    }
    
    /** Sets the value of the 'allowAnyCharForDisplayDecimals' field */
    public org.talend.transform.io.config.CobolRepConfig.Builder setAllowAnyCharForDisplayDecimals(java.lang.Boolean value) {
      validate(fields()[6], value);
      this.allowAnyCharForDisplayDecimals = value;
      fieldSetFlags()[6] = true;
      return this; 
    }
    
    /** Checks whether the 'allowAnyCharForDisplayDecimals' field has been set */
    public boolean hasAllowAnyCharForDisplayDecimals() {
      return fieldSetFlags()[6];
    }
    
    /** Clears the value of the 'allowAnyCharForDisplayDecimals' field */
    public org.talend.transform.io.config.CobolRepConfig.Builder clearAllowAnyCharForDisplayDecimals() {
      allowAnyCharForDisplayDecimals = null;
      fieldSetFlags()[6] = false;
      return this;
    }

    /** Gets the value of the 'allowAnyCharForZonedDecimals' field */
    public java.lang.Boolean getAllowAnyCharForZonedDecimals() {
      return allowAnyCharForZonedDecimals;
    }
    
    /** Sets the value of the 'allowAnyCharForZonedDecimals' field */
    public org.talend.transform.io.config.CobolRepConfig.Builder setAllowAnyCharForZonedDecimals(java.lang.Boolean value) {
      validate(fields()[7], value);
      this.allowAnyCharForZonedDecimals = value;
      fieldSetFlags()[7] = true;
      return this; 
    }
    
    /** Checks whether the 'allowAnyCharForZonedDecimals' field has been set */
    public boolean hasAllowAnyCharForZonedDecimals() {
      return fieldSetFlags()[7];
    }
    
    /** Clears the value of the 'allowAnyCharForZonedDecimals' field */
    public org.talend.transform.io.config.CobolRepConfig.Builder clearAllowAnyCharForZonedDecimals() {
      allowAnyCharForZonedDecimals = null;
      fieldSetFlags()[7] = false;
      return this;
    }

    /** Gets the value of the 'allowAnyCharForPackedDecimals' field */
    public java.lang.Boolean getAllowAnyCharForPackedDecimals() {
      return allowAnyCharForPackedDecimals;
    }
    
    /** Sets the value of the 'allowAnyCharForPackedDecimals' field */
    public org.talend.transform.io.config.CobolRepConfig.Builder setAllowAnyCharForPackedDecimals(java.lang.Boolean value) {
      validate(fields()[8], value);
      this.allowAnyCharForPackedDecimals = value;
      fieldSetFlags()[8] = true;
      return this; 
    }
    
    /** Checks whether the 'allowAnyCharForPackedDecimals' field has been set */
    public boolean hasAllowAnyCharForPackedDecimals() {
      return fieldSetFlags()[8];
    }
    
    /** Clears the value of the 'allowAnyCharForPackedDecimals' field */
    public org.talend.transform.io.config.CobolRepConfig.Builder clearAllowAnyCharForPackedDecimals() {
      allowAnyCharForPackedDecimals = null;
      fieldSetFlags()[8] = false;
      return this;
    }

    /**
     * Each call makes a new record from the builder's current state, so build() can be called more
     * than once.
     */
    @Override
    public CobolRepConfig build() {
      try {
        CobolRepConfig record = new CobolRepConfig();
        // For each field, an explicitly set value wins, including an explicit null. Otherwise the
        // schema default is used.
        record.name = fieldSetFlags()[0] ? this.name : (java.lang.String) defaultValue(fields()[0]);
        record.encoding = fieldSetFlags()[1] ? this.encoding : (java.lang.String) defaultValue(fields()[1]);
        record.byteOrder = fieldSetFlags()[2] ? this.byteOrder : (java.lang.String) defaultValue(fields()[2]);
        record.largeOccursErrorThreshold = fieldSetFlags()[3] ? this.largeOccursErrorThreshold : (java.lang.Integer) defaultValue(fields()[3]);
        record.padDecimalsOnReadWithLeadingZeroes = fieldSetFlags()[4] ? this.padDecimalsOnReadWithLeadingZeroes : (java.lang.Boolean) defaultValue(fields()[4]);
        record.allowSpacesForPackedDecimals = fieldSetFlags()[5] ? this.allowSpacesForPackedDecimals : (java.lang.Boolean) defaultValue(fields()[5]);
        record.allowAnyCharForDisplayDecimals = fieldSetFlags()[6] ? this.allowAnyCharForDisplayDecimals : (java.lang.Boolean) defaultValue(fields()[6]);
        record.allowAnyCharForZonedDecimals = fieldSetFlags()[7] ? this.allowAnyCharForZonedDecimals : (java.lang.Boolean) defaultValue(fields()[7]);
        record.allowAnyCharForPackedDecimals = fieldSetFlags()[8] ? this.allowAnyCharForPackedDecimals : (java.lang.Boolean) defaultValue(fields()[8]);
        return record;
      } catch (Exception e) {
        // Any failure while reading defaults surfaces as an unchecked AvroRuntimeException
        // wrapping the cause.
        throw new org.apache.avro.AvroRuntimeException(e);
      }
    }
  }
}
