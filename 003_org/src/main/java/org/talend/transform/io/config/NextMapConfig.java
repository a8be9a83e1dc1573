package org.talend.transform.io.config;

import org.apache.avro.AvroRuntimeException;
import org.apache.avro.Schema;
import org.apache.avro.data.RecordBuilder;
import org.apache.avro.specific.AvroGenerated;
import org.apache.avro.specific.SpecificRecord;
import org.apache.avro.specific.SpecificRecordBase;
import org.apache.avro.specific.SpecificRecordBuilderBase;

/**
 * When a map is chained to an another one, this describes the next map in the chain
 */
@AvroGenerated
public class NextMapConfig extends SpecificRecordBase implements SpecificRecord, IOConfigBase {
  /**
   * Both fields are required non-null strings with no default. avro.java.string makes Avro read
   * them as java.lang.String rather than Utf8, and the String casts in put rely on that.
   */
  public static final Schema SCHEMA$ = new Schema.Parser().parse("{\"type\":\"record\",\"name\":\"NextMapConfig\",\"namespace\":\"org.talend.transform.io.config\",\"doc\":\"When a map is chained to an another one, this describes the next map in the chain\",\"fields\":[{\"name\":\"projectName\",\"type\":{\"type\":\"string\",\"avro.java.string\":\"String\"},\"doc\":\"The project where the next map is\"},{\"name\":\"relativePath\",\"type\":{\"type\":\"string\",\"avro.java.string\":\"String\"},\"doc\":\"Path relative to the Maps folder of the project\"}]}");
  public static Schema getClassSchema() { return SCHEMA$; }
  /** The project where the next map is */
  @Deprecated public String projectName;
  /** Path relative to the Maps folder of the project */
  @Deprecated public String relativePath;

  /**
   * Default constructor.
   */
  public NextMapConfig() {}

  /**
   * All-args constructor.
   */
  public NextMapConfig(String projectName, String relativePath) {
    // Unlike the Builder, this constructor and the plain setters do no validation, so they can
    // store null.
    this.projectName = projectName;
    this.relativePath = relativePath;
  }

  public Schema getSchema() { return SCHEMA$; }
  // Used by DatumWriter.  Applications should not call.
  public Object get(int field$) {
    // Indexes follow the field order in SCHEMA$: 0 is projectName and 1 is relativePath.
    // Reordering the schema fields means updating get, put and the Builder together.
    switch (field$) {
    case 0: return projectName;
    case 1: return relativePath;
    default: throw new AvroRuntimeException("Bad index");
    }
  }

  // Used by DatumReader.  Applications should not call.
  @SuppressWarnings(value="unchecked")
  public void put(int field$, Object value$) {
    switch (field$) {
    case 0: projectName = (String)value$; break;
    case 1: relativePath = (String)value$; break;
    default: throw new AvroRuntimeException("Bad index");
    }
  }

  /**
   * Gets the value of the 'projectName' field.
   * @return The project where the next map is
   */
  public String getProjectName() {
    return projectName;
  }

  /**
   * Sets the value of the 'projectName' field.
   * The project where the next map is
   * @param value the value to set.
   */
  public void setProjectName(String value) {
    this.projectName = value;
  }

  /**
   * Gets the value of the 'relativePath' field.
   * @return Path relative to the Maps folder of the project
   */
  public String getRelativePath() {
    return relativePath;
  }

  /**
   * Sets the value of the 'relativePath' field.
   * Path relative to the Maps folder of the project
   * @param value the value to set.
   */
  public void setRelativePath(String value) {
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
  public static class Builder extends SpecificRecordBuilderBase<NextMapConfig>
    implements RecordBuilder<NextMapConfig> {

    private String projectName;
    private String relativePath;

    /** Creates a new Builder */
    private Builder() {
      super(org.talend.transform.io.config.NextMapConfig.SCHEMA$);
    }
    
    /** Creates a Builder by copying an existing Builder */
    private Builder(org.talend.transform.io.config.NextMapConfig.Builder other) {
      super(other);
      // A value the field schema rejects, such as null, is not copied, so that field stays unset.
      if (isValidValue(fields()[0], other.projectName)) {
        this.projectName = data().deepCopy(fields()[0].schema(), other.projectName);
        fieldSetFlags()[0] = true;
      }
      if (isValidValue(fields()[1], other.relativePath)) {
        this.relativePath = data().deepCopy(fields()[1].schema(), other.relativePath);
        fieldSetFlags()[1] = true;
      }
    }
    
    /** Creates a Builder by copying an existing NextMapConfig instance */
    private Builder(org.talend.transform.io.config.NextMapConfig other) {
            super(org.talend.transform.io.config.NextMapConfig.SCHEMA$);
      // A null field on the source record is not copied and stays unset, so build() then fails
      // because the field has no default.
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
      * The project where the next map is
      * @return The value.
      */
    public String getProjectName() {
      return projectName;
    }

    /**
      * Sets the value of the 'projectName' field.
      * The project where the next map is
      * @param value The value of 'projectName'.
      * @return This builder.
      */
    public org.talend.transform.io.config.NextMapConfig.Builder setProjectName(String value) {
      // Throws AvroRuntimeException on null, because the field type is not nullable.
      validate(fields()[0], value);
      this.projectName = value;
      fieldSetFlags()[0] = true;
      return this; 
    }

    /**
      * Checks whether the 'projectName' field has been set.
      * The project where the next map is
      * @return True if the 'projectName' field has been set, false otherwise.
      */
    public boolean hasProjectName() {
      return fieldSetFlags()[0];
    }


    /**
      * Clears the value of the 'projectName' field.
      * The project where the next map is
      * @return This builder.
      */
    public org.talend.transform.io.config.NextMapConfig.Builder clearProjectName() {
      // After clearing, build() fails unless the field is set again, because the schema gives it
      // no default.
      projectName = null;
      fieldSetFlags()[0] = false;
      return this;
    }

    /**
      * Gets the value of the 'relativePath' field.
      * Path relative to the Maps folder of the project
      * @return The value.
      */
    public String getRelativePath() {
      return relativePath;
    }

    /**
      * Sets the value of the 'relativePath' field.
      * Path relative to the Maps folder of the project
      * @param value The value of 'relativePath'.
      * @return This builder.
      */
    public org.talend.transform.io.config.NextMapConfig.Builder setRelativePath(String value) {
      validate(fields()[1], value);
      this.relativePath = value;
      fieldSetFlags()[1] = true;
      return this; 
    }

    /**
      * Checks whether the 'relativePath' field has been set.
      * Path relative to the Maps folder of the project
      * @return True if the 'relativePath' field has been set, false otherwise.
      */
    public boolean hasRelativePath() {
      return fieldSetFlags()[1];
    }


    /**
      * Clears the value of the 'relativePath' field.
      * Path relative to the Maps folder of the project
      * @return This builder.
      */
    public org.talend.transform.io.config.NextMapConfig.Builder clearRelativePath() {
      relativePath = null;
      fieldSetFlags()[1] = false;
      return this;
    }

    @Override
    public NextMapConfig build() {
      try {
        NextMapConfig record = new NextMapConfig();
        // Unset fields fall back to the schema default. These fields have none, so build() throws
        // AvroRuntimeException when either is unset.
        record.projectName = fieldSetFlags()[0] ? this.projectName : (String) defaultValue(fields()[0]);
        record.relativePath = fieldSetFlags()[1] ? this.relativePath : (String) defaultValue(fields()[1]);
        return record;
      } catch (Exception e) {
        throw new AvroRuntimeException(e);
      }
    }
  }
}
