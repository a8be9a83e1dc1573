/*
 * Holds the settings of a file or record reader as strings and converts them to and from one text
 * line of the form key<=>value<;>key<=>value<;>. toString calls addFields, which subclasses
 * extend, and addFields emits each non-empty field through addField. In the other direction, the
 * subclasses' static fromString methods split such a line and pass each key and value to setParam.
 * setParam sets a known field or hands the key to the subclass's setSubParam. convertSignatureType
 * reads the same fields to pick a SignatureType, and values must not contain the three separators
 * or a round trip splits them in the wrong places.
 */
package org.talend.transform.dataflow.common;

import java.util.Map;

import org.talend.transform.signature.SignatureType;

public abstract class AbstractFileParms {

	/**
	 * String.split takes a regular expression, but none of these separators holds a metacharacter,
	 * so each one matches literally.
	 */
	protected static final String FIELD_SEP = "<;>";
	protected static final String FIELD_LIST_SEP = "<,>";
	protected static final String FIELD_KEY_VALUE_SEP = "<=>";
	
	protected static final String SEPARATOR_KEY = "separator";
	protected static final String SKIPLINES_KEY = "skiplines";
	protected static final String STARTWITH_KEY = "startsWith";
	protected static final String ENDWITH_KEY = "endsWith";
	protected static final String MIN_REC_LEN_KEY = "minRecLen";
	protected static final String MAX_REC_LEN_KEY = "maxRecLen";
	protected static final String MAX_BLK_SIZE_KEY = "maxBlkSize";
	protected static final String FOOTER_LEN_KEY = "footerLen";
	protected static final String TEST_FILE_PATH_KEY = "testFilePath";
	protected static final String INPUT_AVRO_SCHEMA_KEY = "inputAvroSchema";
	protected static final String OUTPUT_AVRO_SCHEMA_KEY = "outputAvroSchema";
	protected static final String SIGNATURE_KEY = "signature";
	protected static final String MAXENGINEIDLEPERIOD_KEY = "maxEngineIdlePeriod";
	protected static final String SIGNATURE_FIELDS_SIZE = "signatureFields";
	protected static final String IS_REGEX_START_KEY = "isRegexStart";
	protected static final String IS_REGEX_END_KEY = "isRegexEnd";
	protected static final String INPUT_RECORD_ROOT_KEY = "inputRecordRoot";
	/**
	 * These older keys are still accepted by setParam as aliases of minRecLen and maxRecLen, but
	 * addFields never writes them, so a parsed line comes back out under the new keys.
	 */
	@Deprecated
	protected static final String MIN_SIZE_KEY = "minSize";
	@Deprecated
	protected static final String MAX_SIZE_KEY = "maxSize";
	
	/**
	 * An empty string marks a field as unset: addField leaves it out of toString, and
	 * convertSignatureType treats it as absent.
	 */
	protected String separator = "";
	protected int skiplines = 0;
	protected String startsWith = "";
	protected String endsWith = "";
	protected String minRecLen = "";
	protected String maxRecLen = "";
	protected String maxBlkSize = "";
	protected String footerLen = "";
	protected String testFilePath = "";
	protected String inputAvroSchema = "";
	protected String outputAvroSchema = "";
	protected String signature = "";
	protected String signatureFieldSize = "";
	protected String isRegexStart = "";
	protected String isRegexEnd = "";
	protected String inputRecordRoot = "";

    /**
     * Builds the line through addFields, so a subclass's own fields follow the base fields.
     */
    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();
        addFields(result);
        return result.toString();
    }

    protected void addFields(StringBuilder result) {
        addField(result, SEPARATOR_KEY, separator);
        // skiplines is always emitted, even when it is 0, because String.valueOf of an int is
        // never empty.
        addField(result, SKIPLINES_KEY, String.valueOf(skiplines));
        addField(result, STARTWITH_KEY, startsWith);
        addField(result, ENDWITH_KEY, endsWith);
        addField(result, MIN_REC_LEN_KEY, minRecLen);
        addField(result, MAX_REC_LEN_KEY, maxRecLen);
        addField(result, MAX_BLK_SIZE_KEY, maxBlkSize);
        addField(result, FOOTER_LEN_KEY, footerLen);
		addField(result, TEST_FILE_PATH_KEY, testFilePath);
		addField(result, INPUT_AVRO_SCHEMA_KEY, inputAvroSchema);
		addField(result, OUTPUT_AVRO_SCHEMA_KEY, outputAvroSchema);
		addField(result, SIGNATURE_KEY, signature);
		addField(result, SIGNATURE_FIELDS_SIZE, signatureFieldSize);
		addField(result, IS_REGEX_START_KEY, isRegexStart);
		addField(result, IS_REGEX_END_KEY, isRegexEnd);
		addField(result, INPUT_RECORD_ROOT_KEY, inputRecordRoot);
    }

    /**
     * Writes key<=>value<;> only when the value is non-null and non-empty; for example, key
     * separator with value "," appends separator<=>,<;>.
     */
    protected void addField(StringBuilder result, String key, String value) {
        if (isSet(value)) {
            result.append(key);
            result.append(FIELD_KEY_VALUE_SEP);
            result.append(value);
            result.append(FIELD_SEP);
        }
    }

    /**
     * Writes one map as key<=>k1<=>v1<,>k2<=>v2<;>, skipping entries whose value is null or empty,
     * and isFirst puts <,> only between written pairs. Pair order follows the map's iteration
     * order, and the map must not be null because isEmpty is called on it.
     */
    protected void addField(StringBuilder result, String key, Map<String, String> values) {
        if (!values.isEmpty()) {
            result.append(key);
            result.append(FIELD_KEY_VALUE_SEP);
            boolean isFirst = true;

            for (Map.Entry<String, String> entry : values.entrySet()) {
                String keyElt = entry.getKey();
                String valueElt = entry.getValue();
                if (isSet(valueElt)) {
                    if (isFirst) {
                        isFirst = false;
                    } else {
                        result.append(FIELD_LIST_SEP);
                    }
                    result.append(keyElt);
                    result.append(FIELD_KEY_VALUE_SEP);
                    result.append(valueElt);
                }
            }
            result.append(FIELD_SEP);
        }
    }

    /**
     * Sends one parsed key to its field, and any key not listed here goes to setSubParam. The
     * isRegex keys store the raw string, which isRegexStart and isRegexEnd later compare with
     * "true".
     */
    protected void setParam(String key, String valuesStr) {
        if (SEPARATOR_KEY.equals(key)) {
            setSeparator(valuesStr);
        } else if (SKIPLINES_KEY.equals(key)) {
            // Integer.valueOf throws NumberFormatException when the value is not a decimal
            // integer, which aborts the whole fromString parse.
            setSkiplines(Integer.valueOf(valuesStr));
        } else if (STARTWITH_KEY.equals(key)) {
            setStartWith(valuesStr);
        } else if (IS_REGEX_START_KEY.equals(key)) {
            isRegexStart = valuesStr;
        } else if (IS_REGEX_END_KEY.equals(key)) {
            isRegexEnd = valuesStr;
        } else if (ENDWITH_KEY.equals(key)) {
            setEndWith(valuesStr);
        } else if (MIN_REC_LEN_KEY.equals(key)) {
            setMinRecLen(valuesStr);
        } else if (MAX_REC_LEN_KEY.equals(key)) {
            setMaxRecLen(valuesStr);
        } else if (MAX_BLK_SIZE_KEY.equals(key)) {
            setMaxBlkSize(valuesStr);
        } else if (MIN_SIZE_KEY.equals(key)) {
            setMinRecLen(valuesStr);
        } else if (MAX_SIZE_KEY.equals(key)) {
            setMaxRecLen(valuesStr);
        } else if (FOOTER_LEN_KEY.equals(key)) {
			setFooterLen(valuesStr);
		} else if (TEST_FILE_PATH_KEY.equals(key)) {
			setTestFilePath(valuesStr);
        } else if (INPUT_AVRO_SCHEMA_KEY.equals(key)) {
			setInputAvroSchema(valuesStr);
        } else if (OUTPUT_AVRO_SCHEMA_KEY.equals(key)) {
			setOutputAvroSchema(valuesStr);
        } else if (SIGNATURE_KEY.equals(key)) {
			setSignature(valuesStr);
        } else if (SIGNATURE_FIELDS_SIZE.equals(key)) {
			setSignatureFieldSize(valuesStr);
        } else if (INPUT_RECORD_ROOT_KEY.equals(key)) {
			setInputRecordRoot(valuesStr);
        } else {
			setSubParam(key, valuesStr);
		}
	}

    /**
     * Stores "true" or the empty string, so that false is left out of toString rather than written
     * as a value.
     */
    public void setRegexStart(boolean isRegex) {
        isRegexStart = isRegex ? "true" : "";
    }

    /**
     * Only the exact lowercase "true" counts, so a parsed "TRUE" or "yes" reads as false.
     */
    public boolean isRegexStart() {
        return "true".equals(isRegexStart);
    }

    public void setRegexEnd(boolean isRegex) {
        isRegexEnd = isRegex ? "true" : "";
    }

    public boolean isRegexEnd() {
        return "true".equals(isRegexEnd);
    }

	/**
	 * Receives every key that setParam does not match, and an implementation that ignores a key
	 * drops it silently.
	 */
	protected abstract void setSubParam(String key, String valuesStr);

    private boolean isSet(String parameter) {
        return parameter != null && parameter.length() > 0;
    }

	public int getSkiplines() {
		return skiplines;
	}

	public void setSkiplines(int val) {
		skiplines = val;
	}

	public String getSeparator() {
		return separator;
	}

	public void setSeparator(String separator) {
		this.separator = separator;
	}

	public String getStartsWith() {
		return startsWith;
	}

	public void setStartWith(String startsWith) {
		this.startsWith = startsWith;
	}

	public String getEndsWith() {
		return endsWith;
	}

	public void setEndWith(String endsWith) {
		this.endsWith = endsWith;
	}

	public String getMinRecLen() {
		return minRecLen;
	}

	public void setMinRecLen(String minSize) {
		this.minRecLen = minSize;
    }

    public String getMaxRecLen() {
		return maxRecLen;
	}

	public void setMaxRecLen(String maxSize) {
		this.maxRecLen = maxSize;
	}

	public String getMaxBlkSize() {
		return maxBlkSize;
	}

	public void setMaxBlkSize(String maxSize) {
		this.maxBlkSize = maxSize;
	}

	public String getFooterLen() {
		return footerLen;
	}

	public void setFooterLen(String maxSize) {
		this.footerLen = maxSize;
	}

    public String getTestFilePath() {
        return testFilePath;
    }

    public void setTestFilePath(String testFilePath) {
        this.testFilePath = testFilePath;
    }

	public String getInputAvroSchema() {
		return inputAvroSchema;
	}

	public void setInputAvroSchema(String avroSchema) {
		this.inputAvroSchema = avroSchema;
	}

	public String getOutputAvroSchema() {
		return outputAvroSchema;
	}

	public void setOutputAvroSchema(String avroSchema) {
		this.outputAvroSchema = avroSchema;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public String getSignatureFieldSize() {
		return signatureFieldSize;
	}

	public void setSignatureFieldSize(String signatureFieldSize) {
		this.signatureFieldSize = signatureFieldSize;
	}

	/**
	 * Picks the record layout from the first field that is set, in this order: separator,
	 * startsWith (START_END if endsWith is also set), maxBlkSize, signature, then equal minRecLen
	 * and maxRecLen. For example, separator "," with startsWith "H" gives SEPARATOR, while
	 * startsWith "H" alone gives START_WITH.
	 */
	public SignatureType convertSignatureType() {
		
		if (isNotEmpty(separator)) {
			return SignatureType.SEPARATOR;
		} else if (isNotEmpty(startsWith)) {
			return isNotEmpty(endsWith) ? SignatureType.START_END : SignatureType.START_WITH;
        } else if (isNotEmpty(maxBlkSize)) {
            return SignatureType.VARIABLE_BLOCKED;
		} else if (isNotEmpty(signature)) {
				return SignatureType.FIELDS;
		} else if (isNotEmpty(minRecLen) && isNotEmpty(maxRecLen) && maxRecLen.equals(minRecLen)) {
			return SignatureType.FIXED_LENGTH;
		} 
		return SignatureType.UNKNOWN;
	}
	
	private boolean isNotEmpty(String raw) {
		return null != raw && !raw.isEmpty();
	}

	public String getInputRecordRoot() {

		return inputRecordRoot;
	}

	public void setInputRecordRoot(String pInputRecordRoot) {

		this.inputRecordRoot = pInputRecordRoot;
	}
}
