package org.talend.transform.io.config;

/**
 * Avro Representation Configuration class.
 */
@SuppressWarnings("all")
@org.apache.avro.specific.AvroGenerated
public class AvroRepConfig extends RepConfigBase<AvroRepConfig> implements org.apache.avro.specific.SpecificRecord {
  /**
   * Field order here fixes the indexes 0 to 3 used by get, put and the builder flags. Reordering
   * fields breaks all three. Avro requires a union default to match its first branch. That is why
   * name lists string first (default "Avro") and avroNamespace lists null first (default null).
   */
  public static final org.apache.avro.Schema SCHEMA$ = new org.apache.avro.Schema.Parser()
      .parse("{\"type\":\"record\",\"name\":\"AvroRepConfig\",\"namespace\":\"org.talend.transform.io.config\",\"fields\":[{\"name\":\"name\",\"type\":[{\"type\":\"string\",\"avro.java.string\":\"String\"},\"null\"],\"default\":\"Avro\"},{\"name\":\"avroNamespace\",\"type\":[\"null\",{\"type\":\"string\",\"avro.java.string\":\"String\"}],\"default\":null},{\"name\":\"serializedWithoutSchema\",\"type\":[\"boolean\",\"null\"],\"default\":false},{\"name\":\"numberOfBytesToSkip\",\"type\":[\"int\",\"null\"],\"default\":0}]}");

  /**
   * Returns the default Avro Schema
   */
  public static org.apache.avro.Schema getClassSchema() {
    return SCHEMA$;
  }

  /**
   * The no-arg constructor leaves these public fields null. Schema defaults are applied only by
   * Builder.build.
   */
  @Deprecated
  public String name;
  @Deprecated
  public String avroNamespace;
  @Deprecated
  public Boolean serializedWithoutSchema;
  @Deprecated
  public Integer numberOfBytesToSkip;

  /**
   * Default constructor. Note that this does not initialize fields to their default
   * values from the schema. If that is desired then one should use
   * <code>newBuilder()</code>.
   */
  public AvroRepConfig() {
  }

  /**
   * All-args constructor.
   * 
   * @param name
   *          name of Avro Schema accornding to AvroNamingContraints
   * @param avroNamespace
   *          namespace according to AvroNamingContraints
   * @param serializedWithoutSchema
   *          indicates if serialization has Schema Information
   * @param numberOfBytesToSkip
   *          tells serializer to ignore first #numberOfBytesToSkip Bytes 
   *           while reading
   */
  public AvroRepConfig(String name, String avroNamespace, java.lang.Boolean serializedWithoutSchema,
      java.lang.Integer numberOfBytesToSkip) {
    // No validation and no defaults here; nulls are stored as given.
    this.name = name;
    this.avroNamespace = avroNamespace;
    this.serializedWithoutSchema = serializedWithoutSchema;
    this.numberOfBytesToSkip = numberOfBytesToSkip;
  }

  @Override
  public org.apache.avro.Schema getSchema() {
    return SCHEMA$;
  }

  @Override
  public org.talend.transform.schema.SchemaExternalConstants.Representation getRepresentation() {
    return org.talend.transform.schema.SchemaExternalConstants.Representation.AVRO;
  }

  // Used by DatumWriter. Applications should not call.
  @Override
  public java.lang.Object get(int field$) {
    // The index follows schema field order: name, avroNamespace, serializedWithoutSchema,
    // numberOfBytesToSkip.
    switch (field$) {
    case 0:
      return name;
    case 1:
      return avroNamespace;
    case 2:
      return serializedWithoutSchema;
    case 3:
      return numberOfBytesToSkip;
    default:
      // Any index outside 0 to 3 is rejected.
      throw new org.apache.avro.AvroRuntimeException("Bad index");
    }
  }

  // Used by DatumReader. Applications should not call.
  @SuppressWarnings(value = "unchecked")
  @Override
  public void put(int field$, java.lang.Object value$) {
    // The casts rely on the reader producing these Java types. The "avro.java.string" property
    // makes string fields arrive as java.lang.String rather than Utf8.
    switch (field$) {
    case 0:
      name = (String) value$;
      break;
    case 1:
      avroNamespace = (String) value$;
      break;
    case 2:
      serializedWithoutSchema = (Boolean) value$;
      break;
    case 3:
      numberOfBytesToSkip = (Integer) value$;
      break;
    default:
      throw new org.apache.avro.AvroRuntimeException("Bad index");
    }
  }

  /**
   * Gets the value of the 'name' field. name of Avro Schema accornding to AvroNamingContraints
   */
  public String getName() {
    return name;
  }

  /**
   * Sets the value of the 'name' field. name of Avro Schema accornding to AvroNamingContraints
   * 
   * @param value
   *          the value to set.
   */
  public void setName(String value) {
    this.name = value;
  }

  /**
   * Gets the value of the 'avroNamespace' field. namespace according to AvroNamingContraints
   */
  public String getAvroNamespace() {
    return avroNamespace;
  }

  /**
   * Sets the value of the 'avroNamespace' field. namespace according to AvroNamingContraints
   * 
   * @param value
   *          the value to set.
   */
  public void setAvroNamespace(String value) {
    this.avroNamespace = value;
  }

  /**
   * Gets the value of the 'serializedWithoutSchema' field. indicates if serialization has Schema
   * Information
   */
  public Boolean getSerializedWithoutSchema() {
    return serializedWithoutSchema;
  }

  /**
   * Sets the value of the 'serializedWithoutSchema' field. indicates if serialization has Schema
   * Information
   * 
   * @param value
   *          the value to set.
   */
  public void setSerializedWithoutSchema(Boolean value) {
    this.serializedWithoutSchema = value;
  }

  /**
   * Gets the value of the 'numberOfBytesToSkip' field. tells serializer to ignore first
   * #numberOfBytesToSkip Bytes 
   *           while reading
   */
  public Integer getNumberOfBytesToSkip() {
    return numberOfBytesToSkip;
  }

  /**
   * Sets the value of the 'numberOfBytesToSkip' field. tells serializer to ignore first
   * #numberOfBytesToSkip Bytes 
   *           while reading
   * 
   * @param value
   *          the value to set.
   */
  public void setNumberOfBytesToSkip(Integer value) {
    this.numberOfBytesToSkip = value;
  }

  /**
   * Creates a new AvroRepConfig RecordBuilder
   */
  public static org.talend.transform.io.config.AvroRepConfig.Builder newBuilder() {
    return new org.talend.transform.io.config.AvroRepConfig.Builder();
  }

  /**
   * Creates a new AvroRepConfig RecordBuilder by copying an existing Builder
   */
  public static org.talend.transform.io.config.AvroRepConfig.Builder newBuilder(
      org.talend.transform.io.config.AvroRepConfig.Builder other) {
    return new org.talend.transform.io.config.AvroRepConfig.Builder(other);
  }

  /**
   * Creates a new AvroRepConfig RecordBuilder by copying an existing AvroRepConfig instance
   */
  public static org.talend.transform.io.config.AvroRepConfig.Builder newBuilder(
      org.talend.transform.io.config.AvroRepConfig other) {
    return new org.talend.transform.io.config.AvroRepConfig.Builder(other);
  }

  /**
   * RecordBuilder for AvroRepConfig instances.
   */
  public static class Builder extends org.apache.avro.specific.SpecificRecordBuilderBase<AvroRepConfig>
      implements org.apache.avro.data.RecordBuilder<AvroRepConfig> {

    private String name;
    private String avroNamespace;
    private Boolean serializedWithoutSchema;
    private Integer numberOfBytesToSkip;

    /** Creates a new Builder */
    private Builder() {
      // A fresh builder has every field unset, so build uses schema defaults for anything not set.
      super(org.talend.transform.io.config.AvroRepConfig.SCHEMA$);
    }

    /** Creates a Builder by copying an existing Builder */
    private Builder(Builder other) {
      // Each value is copied only if it is valid for its field schema, and only copied fields are
      // marked set.
      super(other);
      if (isValidValue(fields()[0], other.name)) {
        // deepCopy keeps the two builders from sharing values.
        this.name = data().deepCopy(fields()[0].schema(), other.name);
        fieldSetFlags()[0] = true;
      }
      if (isValidValue(fields()[1], other.avroNamespace)) {
        this.avroNamespace = data().deepCopy(fields()[1].schema(), other.avroNamespace);
        fieldSetFlags()[1] = true;
      }
      if (isValidValue(fields()[2], other.serializedWithoutSchema)) {
        this.serializedWithoutSchema = data().deepCopy(fields()[2].schema(),
            other.serializedWithoutSchema);
        fieldSetFlags()[2] = true;
      }
      if (isValidValue(fields()[3], other.numberOfBytesToSkip)) {
        this.numberOfBytesToSkip = data().deepCopy(fields()[3].schema(), other.numberOfBytesToSkip);
        fieldSetFlags()[3] = true;
      }
    }

    /** Creates a Builder by copying an existing AvroRepConfig instance */
    private Builder(org.talend.transform.io.config.AvroRepConfig other) {
      super(org.talend.transform.io.config.AvroRepConfig.SCHEMA$);
      // Every field is a union with null, so even a null value passes this check. The field is
      // then marked set, and build keeps null instead of the schema default.
      if (isValidValue(fields()[0], other.name)) {
        this.name = data().deepCopy(fields()[0].schema(), other.name);
        fieldSetFlags()[0] = true;
      }
      if (isValidValue(fields()[1], other.avroNamespace)) {
        this.avroNamespace = data().deepCopy(fields()[1].schema(), other.avroNamespace);
        fieldSetFlags()[1] = true;
      }
      if (isValidValue(fields()[2], other.serializedWithoutSchema)) {
        this.serializedWithoutSchema = data().deepCopy(fields()[2].schema(),
            other.serializedWithoutSchema);
        fieldSetFlags()[2] = true;
      }
      if (isValidValue(fields()[3], other.numberOfBytesToSkip)) {
        this.numberOfBytesToSkip = data().deepCopy(fields()[3].schema(), other.numberOfBytesToSkip);
        fieldSetFlags()[3] = true;
      }
    }

    /**
     * Gets the value of the 'name' field.
     * name of Avro Schema accornding to AvroNamingContraints
     */
    public String getName() {
      return name;
    }

    /**
     * Sets the value of the 'name' field.
     * name of Avro Schema accornding to AvroNamingContraints
     * 
     * @param value
     *          the value to set.
     */
    public org.talend.transform.io.config.AvroRepConfig.Builder setName(String value) {
      // validate throws for a value the field schema does not allow; null passes because every
      // field is nullable.
      validate(fields()[0], value);
      this.name = value;
      fieldSetFlags()[0] = true;
      return this;
    }

    /**
     * Checks whether the 'name' field has been set.
     * name of Avro Schema accornding to AvroNamingContraints
     * 
     * @return True if the 'name' field has been set, false otherwise.
     */
    public boolean hasName() {
      return fieldSetFlags()[0];
    }

    /**
     * Clears the value of the 'name' field.
     * name of Avro Schema accornding to AvroNamingContraints
     * 
     * @return This builder.
     */
    public org.talend.transform.io.config.AvroRepConfig.Builder clearName() {
      // Clearing resets the flag, so build falls back to the schema default rather than null. For
      // example, clearName followed by build gives name "Avro".
      name = null;
      fieldSetFlags()[0] = false;
      return this;
    }

    /**
     * Gets the value of the 'avroNamespace' field.
     * namespace according to AvroNamingContraints
     */
    public String getAvroNamespace() {
      return avroNamespace;
    }

    /**
     * Sets the value of the 'avroNamespace' field.
     * namespace according to AvroNamingContraints
     * 
     * @param value
     *          the value to set.
     */
    public org.talend.transform.io.config.AvroRepConfig.Builder setAvroNamespace(String value) {
      validate(fields()[1], value);
      this.avroNamespace = value;
      fieldSetFlags()[1] = true;
      return this;
    }

    /**
     * Checks whether the 'avroNamespace' field has been set.
     * namespace according to AvroNamingContraints
     * 
     * @return True if the 'avroNamespace' field has been set, false otherwise.
     */
    public boolean hasAvroNamespace() {
      return fieldSetFlags()[1];
    }

    /**
     * Clears the value of the 'avroNamespace' field.
     * namespace according to AvroNamingContraints
     * 
     * @return This builder.
     */
    public org.talend.transform.io.config.AvroRepConfig.Builder clearAvroNamespace() {
      avroNamespace = null;
      fieldSetFlags()[1] = false;
      return this;
    }

    /**
     * Gets the value of the 'serializedWithoutSchema' field.
     * indicates if serialization has Schema Information
     */
    public Boolean getSerializedWithoutSchema() {
      return serializedWithoutSchema;
    }

    /**
     * Sets the value of the 'serializedWithoutSchema' field.
     * indicates if serialization has Schema Information
     * 
     * @param value
     *          the value to set.
     */
    public org.talend.transform.io.config.AvroRepConfig.Builder setSerializedWithoutSchema(
        Boolean value) {
      validate(fields()[2], value);
      this.serializedWithoutSchema = value;
      fieldSetFlags()[2] = true;
      return this;
    }

    /**
     * Checks whether the 'serializedWithoutSchema' field has been set.
     * indicates if serialization has Schema Information
     * 
     * @return True if the 'serializedWithoutSchema' field has been set, false otherwise.
     */
    public boolean hasSerializedWithoutSchema() {
      return fieldSetFlags()[2];
    }

    /**
     * Clears the value of the 'serializedWithoutSchema' field.
     * indicates if serialization has Schema Information
     * 
     * @return This builder.
     */
    public org.talend.transform.io.config.AvroRepConfig.Builder clearSerializedWithoutSchema() {
      serializedWithoutSchema = null;
      fieldSetFlags()[2] = false;
      return this;
    }

    /**
     * Gets the value of the 'numberOfBytesToSkip' field.
     * tells serializer to ignore first #numberOfBytesToSkip Bytes 
     *           while reading
     */
    public Integer getNumberOfBytesToSkip() {
      return numberOfBytesToSkip;
    }

    /**
     * Sets the value of the 'numberOfBytesToSkip' field.
     * tells serializer to ignore first #numberOfBytesToSkip Bytes 
     *           while reading
     * 
     * @param value
     *          the value to set.
     */
    public org.talend.transform.io.config.AvroRepConfig.Builder setNumberOfBytesToSkip(Integer value) {
      validate(fields()[3], value);
      this.numberOfBytesToSkip = value;
      fieldSetFlags()[3] = true;
      return this;
    }

    /**
     * Checks whether the 'numberOfBytesToSkip' field has been set.
     * tells serializer to ignore first #numberOfBytesToSkip Bytes 
     *           while reading
     * 
     * @return True if the 'numberOfBytesToSkip' field has been set, false otherwise.
     */
    public boolean hasNumberOfBytesToSkip() {
      return fieldSetFlags()[3];
    }

    /**
     * Clears the value of the 'numberOfBytesToSkip' field.
     * tells serializer to ignore first #numberOfBytesToSkip Bytes 
     *           while reading
     * 
     * @return This builder.
     */
    public org.talend.transform.io.config.AvroRepConfig.Builder clearNumberOfBytesToSkip() {
      numberOfBytesToSkip = null;
      fieldSetFlags()[3] = false;
      return this;
    }

    @Override
    public AvroRepConfig build() {
      try {
        AvroRepConfig record = new AvroRepConfig();
        // Unset fields take schema defaults: "Avro", null, false and 0.
        record.name = fieldSetFlags()[0] ? this.name : (String) defaultValue(fields()[0]);
        record.avroNamespace = fieldSetFlags()[1] ? this.avroNamespace
            : (String) defaultValue(fields()[1]);
        record.serializedWithoutSchema = fieldSetFlags()[2] ? this.serializedWithoutSchema
            : (Boolean) defaultValue(fields()[2]);
        record.numberOfBytesToSkip = fieldSetFlags()[3] ? this.numberOfBytesToSkip
            : (Integer) defaultValue(fields()[3]);
        return record;
      } catch (Exception e) {
        // Any failure while resolving defaults surfaces as an unchecked AvroRuntimeException.
        throw new org.apache.avro.AvroRuntimeException(e);
      }
    }
  }
}
