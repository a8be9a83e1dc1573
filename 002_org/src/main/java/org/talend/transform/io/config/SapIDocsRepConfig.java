package org.talend.transform.io.config;

import org.apache.avro.AvroRuntimeException;
import org.apache.avro.Schema;
import org.apache.avro.data.RecordBuilder;
import org.apache.avro.specific.AvroGenerated;
import org.apache.avro.specific.SpecificRecord;
import org.apache.avro.specific.SpecificRecordBase;
import org.apache.avro.specific.SpecificRecordBuilderBase;

/**
 * Avro specific record holding SAP IDoc settings. Field positions 0 to 5 follow the schema field
 * order, and get, put and the builder's set flags all rely on that order.
 */
@AvroGenerated
public class SapIDocsRepConfig extends SpecificRecordBase implements SpecificRecord {
	/**
	 * The avro.java.string property makes Avro readers produce java.lang.String, which is why put
	 * casts to String. Schema defaults are encoding "UTF-8", null for the three type fields, and
	 * true for both trim flags. Only Builder.build applies them.
	 */
	public static final Schema SCHEMA$ = new Schema.Parser()
			.parse("{\"type\":\"record\",\"name\":\"SapIDocsRepConfig\",\"namespace\":\"org.talend.transform.io.config\",\"fields\":[{\"name\":\"encoding\",\"type\":[{\"type\":\"string\",\"avro.java.string\":\"String\"},\"null\"],\"default\":\"UTF-8\"},{\"name\":\"idoctyp\",\"type\":[\"null\",{\"type\":\"string\",\"avro.java.string\":\"String\"}],\"default\":null},{\"name\":\"cimtyp\",\"type\":[\"null\",{\"type\":\"string\",\"avro.java.string\":\"String\"}],\"default\":null},{\"name\":\"mestyp\",\"type\":[\"null\",{\"type\":\"string\",\"avro.java.string\":\"String\"}],\"default\":null},{\"name\":\"trimTrailingEmptyFields\",\"type\":\"boolean\",\"default\":true},{\"name\":\"trimTrailingZeroFields\",\"type\":\"boolean\",\"default\":true}]}");

	public static Schema getClassSchema() {
		return SCHEMA$;
	}

	@Deprecated
	public String encoding;
	@Deprecated
	public String idoctyp;
	@Deprecated
	public String cimtyp;
	@Deprecated
	public String mestyp;
	@Deprecated
	public boolean trimTrailingEmptyFields;
	@Deprecated
	public boolean trimTrailingZeroFields;

	/**
	 * Leaves encoding null and both flags false, unlike the schema defaults; use
	 * newBuilder().build() to get the defaults. Avro readers create instances this way and then
	 * fill them through put.
	 */
	public SapIDocsRepConfig() {
	}

	/**
	 * The Boolean arguments are unboxed into primitive fields, so passing null throws
	 * NullPointerException.
	 */
	public SapIDocsRepConfig(String encoding, String idoctyp, String cimtyp, String mestyp,
			Boolean trimTrailingEmptyFields, Boolean trimTrailingZeroFields) {
		this.encoding = encoding;
		this.idoctyp = idoctyp;
		this.cimtyp = cimtyp;
		this.mestyp = mestyp;
		this.trimTrailingEmptyFields = trimTrailingEmptyFields;
		this.trimTrailingZeroFields = trimTrailingZeroFields;
	}

	@Override
	public Schema getSchema() {
		return SCHEMA$;
	}

	// Used by DatumWriter. Applications should not call.
	@Override
	public Object get(int field$) {
		// Cases must match the schema field order; a new schema field needs a case here and in
		// put.
		switch (field$) {
		case 0:
			return encoding;
		case 1:
			return idoctyp;
		case 2:
			return cimtyp;
		case 3:
			return mestyp;
		case 4:
			return trimTrailingEmptyFields;
		case 5:
			return trimTrailingZeroFields;
		default:
			throw new AvroRuntimeException("Bad index");
		}
	}

	// Used by DatumReader. Applications should not call.
	@Override
	public void put(int field$, Object value$) {
		switch (field$) {
		case 0:
			encoding = (String) value$;
			break;
		case 1:
			idoctyp = (String) value$;
			break;
		case 2:
			cimtyp = (String) value$;
			break;
		case 3:
			mestyp = (String) value$;
			break;
		case 4:
			// Unboxing a null value throws NullPointerException; the schema gives both flags a
			// plain boolean type, so they cannot be null.
			trimTrailingEmptyFields = (Boolean) value$;
			break;
		case 5:
			trimTrailingZeroFields = (Boolean) value$;
			break;
		default:
			throw new AvroRuntimeException("Bad index");
		}
	}

	/**
	 * Gets the value of the 'encoding' field.
	 */
	public String getEncoding() {
		return encoding;
	}

	/**
	 * Sets the value of the 'encoding' field.
	 * 
	 * @param value
	 *            the value to set.
	 */
	public void setEncoding(String value) {
		this.encoding = value;
	}

	/**
	 * Gets the value of the 'idoctyp' field.
	 */
	public String getIdoctyp() {
		return idoctyp;
	}

	/**
	 * Sets the value of the 'idoctyp' field.
	 * 
	 * @param value
	 *            the value to set.
	 */
	public void setIdoctyp(String value) {
		this.idoctyp = value;
	}

	/**
	 * Gets the value of the 'cimtyp' field.
	 */
	public String getCimtyp() {
		return cimtyp;
	}

	/**
	 * Sets the value of the 'cimtyp' field.
	 * 
	 * @param value
	 *            the value to set.
	 */
	public void setCimtyp(String value) {
		this.cimtyp = value;
	}

	/**
	 * Gets the value of the 'mestyp' field.
	 */
	public String getMestyp() {
		return mestyp;
	}

	/**
	 * Sets the value of the 'mestyp' field.
	 * 
	 * @param value
	 *            the value to set.
	 */
	public void setMestyp(String value) {
		this.mestyp = value;
	}

	/**
	 * Gets the value of the 'trimTrailingEmptyFields' field.
	 */
	public Boolean getTrimTrailingEmptyFields() {
		return trimTrailingEmptyFields;
	}

	/**
	 * Sets the value of the 'trimTrailingEmptyFields' field.
	 * 
	 * @param value
	 *            the value to set.
	 */
	public void setTrimTrailingEmptyFields(Boolean value) {
		this.trimTrailingEmptyFields = value;
	}

	/**
	 * Gets the value of the 'trimTrailingZeroFields' field.
	 */
	public Boolean getTrimTrailingZeroFields() {
		return trimTrailingZeroFields;
	}

	/**
	 * Sets the value of the 'trimTrailingZeroFields' field.
	 * 
	 * @param value
	 *            the value to set.
	 */
	public void setTrimTrailingZeroFields(Boolean value) {
		this.trimTrailingZeroFields = value;
	}

	/** Creates a new SapIDocsRepConfig RecordBuilder */
	public static Builder newBuilder() {
		return new SapIDocsRepConfig.Builder();
	}

	/**
	 * Creates a new SapIDocsRepConfig RecordBuilder by copying an existing
	 * Builder
	 */
	public static Builder newBuilder(Builder other) {
		return new SapIDocsRepConfig.Builder(other);
	}

	/**
	 * Creates a new SapIDocsRepConfig RecordBuilder by copying an existing
	 * SapIDocsRepConfig instance
	 */
	public static Builder newBuilder(SapIDocsRepConfig other) {
		return new SapIDocsRepConfig.Builder(other);
	}

	/**
	 * RecordBuilder for SapIDocsRepConfig instances.
	 */
	public static class Builder extends SpecificRecordBuilderBase<SapIDocsRepConfig>
			implements RecordBuilder<SapIDocsRepConfig> {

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

		/** Creates a Builder by copying an existing Builder */
		private Builder(Builder other) {
			// After the superclass copies the other builder's state, each value accepted by
			// isValidValue is deep-copied against its field schema and marked as set.
			super(other);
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
			// This value comes from a primitive field, so it is never null here.
			if (isValidValue(fields()[4], other.trimTrailingEmptyFields)) {
				this.trimTrailingEmptyFields = data().deepCopy(fields()[4].schema(), other.trimTrailingEmptyFields);
				fieldSetFlags()[4] = true;
			}
			if (isValidValue(fields()[5], other.trimTrailingZeroFields)) {
				this.trimTrailingZeroFields = data().deepCopy(fields()[5].schema(), other.trimTrailingZeroFields);
				fieldSetFlags()[5] = true;
			}
		}

		/** Creates a Builder by copying an existing SapIDocsRepConfig instance */
		private Builder(SapIDocsRepConfig other) {
			// Starts from fresh builder state. Every copied field is marked set, so build keeps
			// the instance's values instead of the schema defaults.
			super(SapIDocsRepConfig.SCHEMA$);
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

		/** Gets the value of the 'encoding' field */
		public String getEncoding() {
			return encoding;
		}

		/** Sets the value of the 'encoding' field */
		public Builder setEncoding(String value) {
			// Before storing, validate rejects a value the field schema cannot hold.
			validate(fields()[0], value);
			this.encoding = value;
			fieldSetFlags()[0] = true;
			return this;
		}

		/** Checks whether the 'encoding' field has been set */
		public boolean hasEncoding() {
			return fieldSetFlags()[0];
		}

		/** Clears the value of the 'encoding' field */
		public Builder clearEncoding() {
			encoding = null;
			fieldSetFlags()[0] = false;
			return this;
		}

		/** Gets the value of the 'idoctyp' field */
		public String getIdoctyp() {
			return idoctyp;
		}

		/** Sets the value of the 'idoctyp' field */
		public Builder setIdoctyp(String value) {
			validate(fields()[1], value);
			this.idoctyp = value;
			fieldSetFlags()[1] = true;
			return this;
		}

		/** Checks whether the 'idoctyp' field has been set */
		public boolean hasIdoctyp() {
			return fieldSetFlags()[1];
		}

		/** Clears the value of the 'idoctyp' field */
		public Builder clearIdoctyp() {
			idoctyp = null;
			fieldSetFlags()[1] = false;
			return this;
		}

		/** Gets the value of the 'cimtyp' field */
		public String getCimtyp() {
			return cimtyp;
		}

		/** Sets the value of the 'cimtyp' field */
		public Builder setCimtyp(String value) {
			validate(fields()[2], value);
			this.cimtyp = value;
			fieldSetFlags()[2] = true;
			return this;
		}

		/** Checks whether the 'cimtyp' field has been set */
		public boolean hasCimtyp() {
			return fieldSetFlags()[2];
		}

		/** Clears the value of the 'cimtyp' field */
		public Builder clearCimtyp() {
			cimtyp = null;
			fieldSetFlags()[2] = false;
			return this;
		}

		/** Gets the value of the 'mestyp' field */
		public String getMestyp() {
			return mestyp;
		}

		/** Sets the value of the 'mestyp' field */
		public Builder setMestyp(String value) {
			validate(fields()[3], value);
			this.mestyp = value;
			fieldSetFlags()[3] = true;
			return this;
		}

		/** Checks whether the 'mestyp' field has been set */
		public boolean hasMestyp() {
			return fieldSetFlags()[3];
		}

		/** Clears the value of the 'mestyp' field */
		public Builder clearMestyp() {
			mestyp = null;
			fieldSetFlags()[3] = false;
			return this;
		}

		/** Gets the value of the 'trimTrailingEmptyFields' field */
		public Boolean getTrimTrailingEmptyFields() {
			return trimTrailingEmptyFields;
		}

		/** Sets the value of the 'trimTrailingEmptyFields' field */
		public Builder setTrimTrailingEmptyFields(boolean value) {
			validate(fields()[4], value);
			this.trimTrailingEmptyFields = value;
			fieldSetFlags()[4] = true;
			return this;
		}

		/** Checks whether the 'trimTrailingEmptyFields' field has been set */
		public boolean hasTrimTrailingEmptyFields() {
			return fieldSetFlags()[4];
		}

		/** Clears the value of the 'trimTrailingEmptyFields' field */
		public Builder clearTrimTrailingEmptyFields() {
			// Only the flag is reset and the old value stays in place, but build then ignores it
			// and uses the schema default true.
			fieldSetFlags()[4] = false;
			return this;
		}

		/** Gets the value of the 'trimTrailingZeroFields' field */
		public Boolean getTrimTrailingZeroFields() {
			return trimTrailingZeroFields;
		}

		/** Sets the value of the 'trimTrailingZeroFields' field */
		public Builder setTrimTrailingZeroFields(boolean value) {
			validate(fields()[5], value);
			this.trimTrailingZeroFields = value;
			fieldSetFlags()[5] = true;
			return this;
		}

		/** Checks whether the 'trimTrailingZeroFields' field has been set */
		public boolean hasTrimTrailingZeroFields() {
			return fieldSetFlags()[5];
		}

		/** Clears the value of the 'trimTrailingZeroFields' field */
		public Builder clearTrimTrailingZeroFields() {
			fieldSetFlags()[5] = false;
			return this;
		}

		@Override
		public SapIDocsRepConfig build() {
			try {
				// Unset fields take their schema defaults. For example, a builder with only
				// idoctyp set builds encoding "UTF-8", cimtyp and mestyp null, and both trim flags
				// true.
				SapIDocsRepConfig record = new SapIDocsRepConfig();
				record.encoding = fieldSetFlags()[0] ? this.encoding : (String) defaultValue(fields()[0]);
				record.idoctyp = fieldSetFlags()[1] ? this.idoctyp : (String) defaultValue(fields()[1]);
				record.cimtyp = fieldSetFlags()[2] ? this.cimtyp : (String) defaultValue(fields()[2]);
				record.mestyp = fieldSetFlags()[3] ? this.mestyp : (String) defaultValue(fields()[3]);
				record.trimTrailingEmptyFields = fieldSetFlags()[4] ? this.trimTrailingEmptyFields
						: (Boolean) defaultValue(fields()[4]);
				record.trimTrailingZeroFields = fieldSetFlags()[5] ? this.trimTrailingZeroFields
						: (Boolean) defaultValue(fields()[5]);
				return record;
			} catch (Exception e) {
				throw new AvroRuntimeException(e);
			}
		}
	}
}
