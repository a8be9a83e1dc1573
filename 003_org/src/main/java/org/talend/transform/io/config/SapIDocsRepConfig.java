package org.talend.transform.io.config;

/**
 * Avro specific record with six fields in a fixed order: encoding, idoctyp, cimtyp, mestyp,
 * trimTrailingEmptyFields, trimTrailingZeroFields. Indices 0 to 5 in get, put and the Builder all
 * follow this order.
 */
@SuppressWarnings("all")
@org.apache.avro.specific.AvroGenerated
public class SapIDocsRepConfig extends CharRepConfigBase<SapIDocsRepConfig> implements org.apache.avro.specific.SpecificRecord {
  /**
   * Schema defaults are encoding "UTF-8", the three type names null, and both trim flags true.
   * encoding lists string before null because an Avro union default must match its first branch.
   * The other strings list null first so they can default to null. Reordering fields or union
   * branches changes both the index mapping and the defaults.
   */
  public static final org.apache.avro.Schema SCHEMA$ = new org.apache.avro.Schema.Parser().parse("{\"type\":\"record\",\"name\":\"SapIDocsRepConfig\",\"namespace\":\"org.talend.transform.io.config\",\"fields\":[{\"name\":\"encoding\",\"type\":[{\"type\":\"string\",\"avro.java.string\":\"String\"},\"null\"],\"default\":\"UTF-8\"},{\"name\":\"idoctyp\",\"type\":[\"null\",{\"type\":\"string\",\"avro.java.string\":\"String\"}],\"default\":null},{\"name\":\"cimtyp\",\"type\":[\"null\",{\"type\":\"string\",\"avro.java.string\":\"String\"}],\"default\":null},{\"name\":\"mestyp\",\"type\":[\"null\",{\"type\":\"string\",\"avro.java.string\":\"String\"}],\"default\":null},{\"name\":\"trimTrailingEmptyFields\",\"type\":\"boolean\",\"default\":true},{\"name\":\"trimTrailingZeroFields\",\"type\":\"boolean\",\"default\":true}]}");
  public static org.apache.avro.Schema getClassSchema() { return SCHEMA$; }
  /**
   * The no-arg constructor applies no schema defaults, so the strings start null and the flags
   * start false.
   */
  @Deprecated public String encoding;
  @Deprecated public String idoctyp;
  @Deprecated public String cimtyp;
  @Deprecated public String mestyp;
  @Deprecated public boolean trimTrailingEmptyFields;
  @Deprecated public boolean trimTrailingZeroFields;

  /**
   * Default constructor.
   */
  public SapIDocsRepConfig() {}

  /**
   * All-args constructor.
   * @param encoding The new value for encoding
   * @param idoctyp The new value for idoctyp
   * @param cimtyp The new value for cimtyp
   * @param mestyp The new value for mestyp
   * @param trimTrailingEmptyFields The new value for trimTrailingEmptyFields
   * @param trimTrailingZeroFields The new value for trimTrailingZeroFields
   */
  public SapIDocsRepConfig(String encoding, String idoctyp, String cimtyp, String mestyp, Boolean trimTrailingEmptyFields, Boolean trimTrailingZeroFields) {
    // The last two arguments are unboxed into primitives, so null for either throws
    // NullPointerException.
    this.encoding = encoding;
    this.idoctyp = idoctyp;
    this.cimtyp = cimtyp;
    this.mestyp = mestyp;
    this.trimTrailingEmptyFields = trimTrailingEmptyFields;
    this.trimTrailingZeroFields = trimTrailingZeroFields;
  }

  public org.apache.avro.Schema getSchema() { return SCHEMA$; }

  @Override
  public org.talend.transform.schema.SchemaExternalConstants.Representation getRepresentation() {
    return org.talend.transform.schema.SchemaExternalConstants.Representation.SAP_IDOC;
  }

  @Override
  public java.lang.String getName() {
    return "SapIDocs";
  }
  // Used by DatumWriter.  Applications should not call.
  public Object get(int field$) {
    // Flags are returned boxed. Any index outside 0..5 throws AvroRuntimeException.
    switch (field$) {
    case 0: return encoding;
    case 1: return idoctyp;
    case 2: return cimtyp;
    case 3: return mestyp;
    case 4: return trimTrailingEmptyFields;
    case 5: return trimTrailingZeroFields;
    default: throw new org.apache.avro.AvroRuntimeException("Bad index");
    }
  }
  // Used by DatumReader.  Applications should not call.
  @SuppressWarnings(value="unchecked")
  public void put(int field$, Object value$) {
    // Values are cast with no conversion. Indices 0 to 3 take a String or null, and 4 and 5 take a
    // non-null Boolean. Anything else fails with ClassCastException, or with NullPointerException
    // on unboxing.
    switch (field$) {
    case 0: encoding = (String)value$; break;
    case 1: idoctyp = (String)value$; break;
    case 2: cimtyp = (String)value$; break;
    case 3: mestyp = (String)value$; break;
    case 4: trimTrailingEmptyFields = (Boolean)value$; break;
    case 5: trimTrailingZeroFields = (Boolean)value$; break;
    default: throw new org.apache.avro.AvroRuntimeException("Bad index");
    }
  }

  /**
   * Gets the value of the 'encoding' field.
   * @return The value of the 'encoding' field.
   */
  public String getEncoding() {
    return encoding;
  }

  /**
   * Sets the value of the 'encoding' field.
   * @param value the value to set.
   */
  public void setEncoding(String value) {
    this.encoding = value;
  }

  /**
   * Gets the value of the 'idoctyp' field.
   * @return The value of the 'idoctyp' field.
   */
  public String getIdoctyp() {
    return idoctyp;
  }

  /**
   * Sets the value of the 'idoctyp' field.
   * @param value the value to set.
   */
  public void setIdoctyp(String value) {
    this.idoctyp = value;
  }

  /**
   * Gets the value of the 'cimtyp' field.
   * @return The value of the 'cimtyp' field.
   */
  public String getCimtyp() {
    return cimtyp;
  }

  /**
   * Sets the value of the 'cimtyp' field.
   * @param value the value to set.
   */
  public void setCimtyp(String value) {
    this.cimtyp = value;
  }

  /**
   * Gets the value of the 'mestyp' field.
   * @return The value of the 'mestyp' field.
   */
  public String getMestyp() {
    return mestyp;
  }

  /**
   * Sets the value of the 'mestyp' field.
   * @param value the value to set.
   */
  public void setMestyp(String value) {
    this.mestyp = value;
  }

  /**
   * Gets the value of the 'trimTrailingEmptyFields' field.
   * @return The value of the 'trimTrailingEmptyFields' field.
   */
  public Boolean getTrimTrailingEmptyFields() {
    // Autoboxed from the primitive field, so this never returns null.
    return trimTrailingEmptyFields;
  }

  /**
   * Sets the value of the 'trimTrailingEmptyFields' field.
   * @param value the value to set.
   */
  public void setTrimTrailingEmptyFields(Boolean value) {
    // A null value throws NullPointerException on unboxing.
    this.trimTrailingEmptyFields = value;
  }

  /**
   * Gets the value of the 'trimTrailingZeroFields' field.
   * @return The value of the 'trimTrailingZeroFields' field.
   */
  public Boolean getTrimTrailingZeroFields() {
    return trimTrailingZeroFields;
  }

  /**
   * Sets the value of the 'trimTrailingZeroFields' field.
   * @param value the value to set.
   */
  public void setTrimTrailingZeroFields(Boolean value) {
    // Same unboxing rule as setTrimTrailingEmptyFields.
    this.trimTrailingZeroFields = value;
  }

  /**
   * Creates a new SapIDocsRepConfig RecordBuilder.
   * @return A new SapIDocsRepConfig RecordBuilder
   */
  public static SapIDocsRepConfig.Builder newBuilder() {
    // A fresh builder has no fields flagged as set, so build() returns every schema default.
    return new SapIDocsRepConfig.Builder();
  }

  /**
   * Creates a new SapIDocsRepConfig RecordBuilder by copying an existing Builder.
   * @param other The existing builder to copy.
   * @return A new SapIDocsRepConfig RecordBuilder
   */
  public static SapIDocsRepConfig.Builder newBuilder(SapIDocsRepConfig.Builder other) {
    return new SapIDocsRepConfig.Builder(other);
  }

  /**
   * Creates a new SapIDocsRepConfig RecordBuilder by copying an existing SapIDocsRepConfig instance.
   * @param other The existing instance to copy.
   * @return A new SapIDocsRepConfig RecordBuilder
   */
  public static SapIDocsRepConfig.Builder newBuilder(SapIDocsRepConfig other) {
    return new SapIDocsRepConfig.Builder(other);
  }

  /**
   * RecordBuilder for SapIDocsRepConfig instances.
   */
  public static class Builder extends org.apache.avro.specific.SpecificRecordBuilderBase<SapIDocsRepConfig>
    implements org.apache.avro.data.RecordBuilder<SapIDocsRepConfig> {

    /**
     * fieldSetFlags() records which of these were set. build() uses the schema default for every
     * unset one.
     */
    private String encoding;
    private String idoctyp;
    private String cimtyp;
    private String mestyp;
    private boolean trimTrailingEmptyFields;
    private boolean trimTrailingZeroFields;

    /** Creates a new Builder */
    private Builder() {
      super(SapIDocsRepConfig.SCHEMA$);
    }

    /**
     * Creates a Builder by copying an existing Builder.
     * @param other The existing Builder to copy.
     */
    private Builder(SapIDocsRepConfig.Builder other) {
      super(other);
      // isValidValue passes any non-null value, and null only where the schema admits null. Every
      // field here admits null or holds a primitive, so each check passes and every flag ends up
      // set. A field left unset in other is therefore copied as its Java value (encoding null,
      // flags false), and build() no longer falls back to the schema default.
      if (isValidValue(fields()[0], other.encoding)) {
        this.encoding = data().deepCopy(fields()[0].schema(), other.encoding);
        fieldSetFlags()[0] = true;
      }
      if (isValidValue(fields()[1], other.idoctyp)) {
        this.idoctyp = data().deepCopy(fields()[1].schema(), other.idoctyp);
        fieldSetFlags()[1] = true;
      }
      if (isValidValue(fields()[2], other.cimtyp)) {
        this.cimtyp = data().deepCopy(fields()[2].schema(), other.cimtyp);
        fieldSetFlags()[2] = true;
      }
      if (isValidValue(fields()[3], other.mestyp)) {
        this.mestyp = data().deepCopy(fields()[3].schema(), other.mestyp);
        fieldSetFlags()[3] = true;
      }
      if (isValidValue(fields()[4], other.trimTrailingEmptyFields)) {
        this.trimTrailingEmptyFields = data().deepCopy(fields()[4].schema(), other.trimTrailingEmptyFields);
        fieldSetFlags()[4] = true;
      }
      if (isValidValue(fields()[5], other.trimTrailingZeroFields)) {
        this.trimTrailingZeroFields = data().deepCopy(fields()[5].schema(), other.trimTrailingZeroFields);
        fieldSetFlags()[5] = true;
      }
    }

    /**
     * Creates a Builder by copying an existing SapIDocsRepConfig instance
     * @param other The existing instance to copy.
     */
    private Builder(SapIDocsRepConfig other) {
            super(SapIDocsRepConfig.SCHEMA$);
      // As with the Builder copy, every check passes. A null encoding in other stays null after
      // build(), because the union admits null.
      if (isValidValue(fields()[0], other.encoding)) {
        this.encoding = data().deepCopy(fields()[0].schema(), other.encoding);
        fieldSetFlags()[0] = true;
      }
      if (isValidValue(fields()[1], other.idoctyp)) {
        this.idoctyp = data().deepCopy(fields()[1].schema(), other.idoctyp);
        fieldSetFlags()[1] = true;
      }
      if (isValidValue(fields()[2], other.cimtyp)) {
        this.cimtyp = data().deepCopy(fields()[2].schema(), other.cimtyp);
        fieldSetFlags()[2] = true;
      }
      if (isValidValue(fields()[3], other.mestyp)) {
        this.mestyp = data().deepCopy(fields()[3].schema(), other.mestyp);
        fieldSetFlags()[3] = true;
      }
      if (isValidValue(fields()[4], other.trimTrailingEmptyFields)) {
        this.trimTrailingEmptyFields = data().deepCopy(fields()[4].schema(), other.trimTrailingEmptyFields);
        fieldSetFlags()[4] = true;
      }
      if (isValidValue(fields()[5], other.trimTrailingZeroFields)) {
        this.trimTrailingZeroFields = data().deepCopy(fields()[5].schema(), other.trimTrailingZeroFields);
        fieldSetFlags()[5] = true;
      }
    }

    /**
      * Gets the value of the 'encoding' field.
      * @return The value.
      */
    public String getEncoding() {
      return encoding;
    }

    /**
      * Sets the value of the 'encoding' field.
      * @param value The value of 'encoding'.
      * @return This builder.
      */
    public SapIDocsRepConfig.Builder setEncoding(String value) {
      // validate rejects only a null where the schema forbids one. encoding's union admits null,
      // so setEncoding(null) is accepted and build() then returns null, not "UTF-8".
      validate(fields()[0], value);
      this.encoding = value;
      fieldSetFlags()[0] = true;
      return this;
    }

    /**
      * Checks whether the 'encoding' field has been set.
      * @return True if the 'encoding' field has been set, false otherwise.
      */
    public boolean hasEncoding() {
      return fieldSetFlags()[0];
    }


    /**
      * Clears the value of the 'encoding' field.
      * @return This builder.
      */
    public SapIDocsRepConfig.Builder clearEncoding() {
      // Clearing differs from setEncoding(null): with the flag false, build() substitutes "UTF-8".
      encoding = null;
      fieldSetFlags()[0] = false;
      return this;
    }

    /**
      * Gets the value of the 'idoctyp' field.
      * @return The value.
      */
    public String getIdoctyp() {
      return idoctyp;
    }

    /**
      * Sets the value of the 'idoctyp' field.
      * @param value The value of 'idoctyp'.
      * @return This builder.
      */
    public SapIDocsRepConfig.Builder setIdoctyp(String value) {
      validate(fields()[1], value);
      this.idoctyp = value;
      fieldSetFlags()[1] = true;
      return this;
    }

    /**
      * Checks whether the 'idoctyp' field has been set.
      * @return True if the 'idoctyp' field has been set, false otherwise.
      */
    public boolean hasIdoctyp() {
      return fieldSetFlags()[1];
    }


    /**
      * Clears the value of the 'idoctyp' field.
      * @return This builder.
      */
    public SapIDocsRepConfig.Builder clearIdoctyp() {
      // With the flag false, build() yields the schema default null.
      idoctyp = null;
      fieldSetFlags()[1] = false;
      return this;
    }

    /**
      * Gets the value of the 'cimtyp' field.
      * @return The value.
      */
    public String getCimtyp() {
      return cimtyp;
    }

    /**
      * Sets the value of the 'cimtyp' field.
      * @param value The value of 'cimtyp'.
      * @return This builder.
      */
    public SapIDocsRepConfig.Builder setCimtyp(String value) {
      validate(fields()[2], value);
      this.cimtyp = value;
      fieldSetFlags()[2] = true;
      return this;
    }

    /**
      * Checks whether the 'cimtyp' field has been set.
      * @return True if the 'cimtyp' field has been set, false otherwise.
      */
    public boolean hasCimtyp() {
      return fieldSetFlags()[2];
    }


    /**
      * Clears the value of the 'cimtyp' field.
      * @return This builder.
      */
    public SapIDocsRepConfig.Builder clearCimtyp() {
      cimtyp = null;
      fieldSetFlags()[2] = false;
      return this;
    }

    /**
      * Gets the value of the 'mestyp' field.
      * @return The value.
      */
    public String getMestyp() {
      return mestyp;
    }

    /**
      * Sets the value of the 'mestyp' field.
      * @param value The value of 'mestyp'.
      * @return This builder.
      */
    public SapIDocsRepConfig.Builder setMestyp(String value) {
      validate(fields()[3], value);
      this.mestyp = value;
      fieldSetFlags()[3] = true;
      return this;
    }

    /**
      * Checks whether the 'mestyp' field has been set.
      * @return True if the 'mestyp' field has been set, false otherwise.
      */
    public boolean hasMestyp() {
      return fieldSetFlags()[3];
    }


    /**
      * Clears the value of the 'mestyp' field.
      * @return This builder.
      */
    public SapIDocsRepConfig.Builder clearMestyp() {
      mestyp = null;
      fieldSetFlags()[3] = false;
      return this;
    }

    /**
      * Gets the value of the 'trimTrailingEmptyFields' field.
      * @return The value.
      */
    public Boolean getTrimTrailingEmptyFields() {
      return trimTrailingEmptyFields;
    }

    /**
      * Sets the value of the 'trimTrailingEmptyFields' field.
      * @param value The value of 'trimTrailingEmptyFields'.
      * @return This builder.
      */
    public SapIDocsRepConfig.Builder setTrimTrailingEmptyFields(boolean value) {
      validate(fields()[4], value);
      this.trimTrailingEmptyFields = value;
      fieldSetFlags()[4] = true;
      return this;
    }

    /**
      * Checks whether the 'trimTrailingEmptyFields' field has been set.
      * @return True if the 'trimTrailingEmptyFields' field has been set, false otherwise.
      */
    public boolean hasTrimTrailingEmptyFields() {
      return fieldSetFlags()[4];
    }


    /**
      * Clears the value of the 'trimTrailingEmptyFields' field.
      * @return This builder.
      */
    public SapIDocsRepConfig.Builder clearTrimTrailingEmptyFields() {
      // Only the flag is reset. The old value stays in the builder and the getter still returns
      // it, but build() uses the schema default true.
      fieldSetFlags()[4] = false;
      return this;
    }

    /**
      * Gets the value of the 'trimTrailingZeroFields' field.
      * @return The value.
      */
    public Boolean getTrimTrailingZeroFields() {
      return trimTrailingZeroFields;
    }

    /**
      * Sets the value of the 'trimTrailingZeroFields' field.
      * @param value The value of 'trimTrailingZeroFields'.
      * @return This builder.
      */
    public SapIDocsRepConfig.Builder setTrimTrailingZeroFields(boolean value) {
      validate(fields()[5], value);
      this.trimTrailingZeroFields = value;
      fieldSetFlags()[5] = true;
      return this;
    }

    /**
      * Checks whether the 'trimTrailingZeroFields' field has been set.
      * @return True if the 'trimTrailingZeroFields' field has been set, false otherwise.
      */
    public boolean hasTrimTrailingZeroFields() {
      return fieldSetFlags()[5];
    }


    /**
      * Clears the value of the 'trimTrailingZeroFields' field.
      * @return This builder.
      */
    public SapIDocsRepConfig.Builder clearTrimTrailingZeroFields() {
      // Only the flag is reset. The getter still returns the old value, but build() uses the
      // default true.
      fieldSetFlags()[5] = false;
      return this;
    }

    @Override
    public SapIDocsRepConfig build() {
      try {
        // Example: newBuilder().setIdoctyp("X").build() gives encoding "UTF-8", idoctyp "X",
        // cimtyp and mestyp null, and both flags true. Any failure while reading a default is
        // rethrown as AvroRuntimeException.
        SapIDocsRepConfig record = new SapIDocsRepConfig();
        record.encoding = fieldSetFlags()[0] ? this.encoding : (String) defaultValue(fields()[0]);
        record.idoctyp = fieldSetFlags()[1] ? this.idoctyp : (String) defaultValue(fields()[1]);
        record.cimtyp = fieldSetFlags()[2] ? this.cimtyp : (String) defaultValue(fields()[2]);
        record.mestyp = fieldSetFlags()[3] ? this.mestyp : (String) defaultValue(fields()[3]);
        record.trimTrailingEmptyFields = fieldSetFlags()[4] ? this.trimTrailingEmptyFields : (Boolean) defaultValue(fields()[4]);
        record.trimTrailingZeroFields = fieldSetFlags()[5] ? this.trimTrailingZeroFields : (Boolean) defaultValue(fields()[5]);
        return record;
      } catch (Exception e) {
        throw new org.apache.avro.AvroRuntimeException(e);
      }
    }
  }
}
