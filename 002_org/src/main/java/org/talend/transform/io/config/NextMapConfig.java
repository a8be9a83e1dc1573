package org.talend.transform.io.config;

/** When a map is chained to an another one, this describes the next map in the chain */
@org.apache.avro.specific.AvroGenerated
public class NextMapConfig extends org.apache.avro.specific.SpecificRecordBase implements org.apache.avro.specific.SpecificRecord {
  /**
   * Field order fixes indices 0 and 1 for get, put and the builder's flags. Both fields are plain
   * strings with no null branch and no default, so a built record needs both set explicitly.
   */
  public static final org.apache.avro.Schema SCHEMA$ = new org.apache.avro.Schema.Parser().parse("{\"type\":\"record\",\"name\":\"NextMapConfig\",\"namespace\":\"org.talend.transform.io.config\",\"doc\":\"When a map is chained to an another one, this describes the next map in the chain\",\"fields\":[{\"name\":\"projectName\",\"type\":{\"type\":\"string\",\"avro.java.string\":\"String\"},\"doc\":\"The project where the next map is\"},{\"name\":\"relativePath\",\"type\":{\"type\":\"string\",\"avro.java.string\":\"String\"},\"doc\":\"Path relative to the Maps folder of the project\"}]}");
  public static org.apache.avro.Schema getClassSchema() { return SCHEMA$; }
  /** The project where the next map is */
   @Deprecated public java.lang.String projectName;
  /** Path relative to the Maps folder of the project */
   @Deprecated public java.lang.String relativePath;

  /**
   * Default constructor.  Note that this does not initialize fields
   * to their default values from the schema.  If that is desired then
   * one should use {@link \#newBuilder()}.
   */
  public NextMapConfig() {}

  /**
   * All-args constructor.
   */
  public NextMapConfig(java.lang.String projectName, java.lang.String relativePath) {
    // There is no null check, although the schema allows no null for either field.
    this.projectName = projectName;
    this.relativePath = relativePath;
  }

  @Override
  public org.apache.avro.Schema getSchema() {
    return SCHEMA$;
  }

  // Used by DatumWriter.
  @Override
  public java.lang.Object get(int field$) {
    // Index 0 is projectName and index 1 is relativePath, matching the schema order.
    switch (field$) {
    case 0:
      return projectName;
    case 1:
      return relativePath;
    default:
      // Any other index is rejected rather than answered with null.
      throw new org.apache.avro.AvroRuntimeException("Bad index");
    }
  }

  // Used by DatumReader.
  @Override
  @SuppressWarnings(value = "unchecked")
  public void put(int field$, java.lang.Object value$) {
    // The casts rely on readers delivering java.lang.String, as the schema's avro.java.string
    // property requests. Other CharSequence types throw ClassCastException.
    switch (field$) {
    case 0:
      projectName = (java.lang.String) value$;
      break;
    case 1:
      relativePath = (java.lang.String) value$;
      break;
    default:
      throw new org.apache.avro.AvroRuntimeException("Bad index");
    }
  }

  /**
   * Gets the value of the 'projectName' field.
   * The project where the next map is   */
  public java.lang.String getProjectName() {
    return projectName;
  }

  /**
   * Sets the value of the 'projectName' field.
   * The project where the next map is   * @param value the value to set.
   */
  public void setProjectName(java.lang.String value) {
    this.projectName = value;
  }

  /**
   * Gets the value of the 'relativePath' field.
   * Path relative to the Maps folder of the project   */
  public java.lang.String getRelativePath() {
    return relativePath;
  }

  /**
   * Sets the value of the 'relativePath' field.
   * Path relative to the Maps folder of the project   * @param value the value to set.
   */
  public void setRelativePath(java.lang.String value) {
    this.relativePath = value;
  }

  /**
   * Creates a new NextMapConfig RecordBuilder.
   * @return A new NextMapConfig RecordBuilder
   */
  public static org.talend.transform.io.config.NextMapConfig.Builder newBuilder() {
    return new org.talend.transform.io.config.NextMapConfig.Builder();
  }

  /**
   * Creates a new NextMapConfig RecordBuilder by copying an existing Builder.
   * @param other The existing builder to copy.
   * @return A new NextMapConfig RecordBuilder
   */
  public static org.talend.transform.io.config.NextMapConfig.Builder newBuilder(org.talend.transform.io.config.NextMapConfig.Builder other) {
    return new org.talend.transform.io.config.NextMapConfig.Builder(other);
  }

  /**
   * Creates a new NextMapConfig RecordBuilder by copying an existing NextMapConfig instance.
   * @param other The existing instance to copy.
   * @return A new NextMapConfig RecordBuilder
   */
  public static org.talend.transform.io.config.NextMapConfig.Builder newBuilder(org.talend.transform.io.config.NextMapConfig other) {
    return new org.talend.transform.io.config.NextMapConfig.Builder(other);
  }

  /**
   * RecordBuilder for NextMapConfig instances.
   */
  public static class Builder extends org.apache.avro.specific.SpecificRecordBuilderBase<NextMapConfig>
    implements org.apache.avro.data.RecordBuilder<NextMapConfig> {

    /**
     * Staged values reach the record only through build(), and fieldSetFlags() tracks which ones
     * were set.
     */
    private java.lang.String projectName;
    private java.lang.String relativePath;

    /** Creates a new Builder */
    private Builder() {
      super(org.talend.transform.io.config.NextMapConfig.SCHEMA$);
    }

    /**
     * Creates a Builder by copying an existing Builder.
     * @param other The existing Builder to copy.
     */
    private Builder(org.talend.transform.io.config.NextMapConfig.Builder other) {
      // The base copy takes over the other builder's set flags. A field is then carried over and
      // marked set only when isValidValue accepts it for that field's schema, which has no null
      // branch.
      super(other);
      if (isValidValue(fields()[0], other.projectName)) {
        this.projectName = data().deepCopy(fields()[0].schema(), other.projectName);
        fieldSetFlags()[0] = true;
      }
      if (isValidValue(fields()[1], other.relativePath)) {
        this.relativePath = data().deepCopy(fields()[1].schema(), other.relativePath);
        fieldSetFlags()[1] = true;
      }
    }

    /**
     * Creates a Builder by copying an existing NextMapConfig instance
     * @param other The existing instance to copy.
     */
    private Builder(org.talend.transform.io.config.NextMapConfig other) {
      // Starts from fresh flags, so only fields that pass the check in the source record count as
      // set.
      super(org.talend.transform.io.config.NextMapConfig.SCHEMA$);
      if (isValidValue(fields()[0], other.projectName)) {
        this.projectName = data().deepCopy(fields()[0].schema(), other.projectName);
        fieldSetFlags()[0] = true;
      }
      if (isValidValue(fields()[1], other.relativePath)) {
        this.relativePath = data().deepCopy(fields()[1].schema(), other.relativePath);
        fieldSetFlags()[1] = true;
      }
    }

    /**
      * Gets the value of the 'projectName' field.
      * The project where the next map is      * @return The value.
      */
    public java.lang.String getProjectName() {
      return projectName;
    }

    /**
      * Sets the value of the 'projectName' field.
      * The project where the next map is      * @param value The value of 'projectName'.
      * @return This builder.
      */
    public org.talend.transform.io.config.NextMapConfig.Builder setProjectName(java.lang.String value) {
      // Validation happens before the assignment, so a rejected value leaves the builder
      // unchanged. This field's schema has no null branch.
      validate(fields()[0], value);
      this.projectName = value;
      fieldSetFlags()[0] = true;
      return this;
    }

    /**
      * Checks whether the 'projectName' field has been set.
      * The project where the next map is      * @return True if the 'projectName' field has been set, false otherwise.
      */
    public boolean hasProjectName() {
      return fieldSetFlags()[0];
    }


    /**
      * Clears the value of the 'projectName' field.
      * The project where the next map is      * @return This builder.
      */
    public org.talend.transform.io.config.NextMapConfig.Builder clearProjectName() {
      // There is no schema default to fall back on, so after this projectName must be set again
      // before build() can produce a record.
      projectName = null;
      fieldSetFlags()[0] = false;
      return this;
    }

    /**
      * Gets the value of the 'relativePath' field.
      * Path relative to the Maps folder of the project      * @return The value.
      */
    public java.lang.String getRelativePath() {
      return relativePath;
    }

    /**
      * Sets the value of the 'relativePath' field.
      * Path relative to the Maps folder of the project      * @param value The value of 'relativePath'.
      * @return This builder.
      */
    public org.talend.transform.io.config.NextMapConfig.Builder setRelativePath(java.lang.String value) {
      validate(fields()[1], value);
      this.relativePath = value;
      fieldSetFlags()[1] = true;
      return this;
    }

    /**
      * Checks whether the 'relativePath' field has been set.
      * Path relative to the Maps folder of the project      * @return True if the 'relativePath' field has been set, false otherwise.
      */
    public boolean hasRelativePath() {
      return fieldSetFlags()[1];
    }


    /**
      * Clears the value of the 'relativePath' field.
      * Path relative to the Maps folder of the project      * @return This builder.
      */
    public org.talend.transform.io.config.NextMapConfig.Builder clearRelativePath() {
      // There is no schema default to fall back on, so after this relativePath must be set again
      // before build() can produce a record.
      relativePath = null;
      fieldSetFlags()[1] = false;
      return this;
    }

    /**
     * Set fields take their staged values. An unset field has no default to use, and any failure
     * while resolving it is rethrown as AvroRuntimeException.
     */
    @Override
    public NextMapConfig build() {
      try {
        NextMapConfig record = new NextMapConfig();
        record.projectName = fieldSetFlags()[0] ? this.projectName : (java.lang.String) defaultValue(fields()[0]);
        record.relativePath = fieldSetFlags()[1] ? this.relativePath : (java.lang.String) defaultValue(fields()[1]);
        return record;
      } catch (Exception e) {
        throw new org.apache.avro.AvroRuntimeException(e);
      }
    }
  }

}
