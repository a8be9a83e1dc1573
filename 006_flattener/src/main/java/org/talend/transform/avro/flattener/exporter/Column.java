/*
 * Describes one output column of an exported schema and renders it as a single XML column element
 * through toString. The constructor sets the label and type and makes the original database column
 * name equal to the label. Every other attribute starts from the public DEFAULT constants until a
 * setter changes it. toString reads through the getters, so the quoting done by getPattern is what
 * reaches the pattern attribute.
 */
package org.talend.transform.avro.flattener.exporter;

public class Column {

	public static final String DEFAULT_COMMENT = "";
	public static final boolean DEFAULT_NULLABLE = true;
	public static final int DEFAULT_PRECISION = 0;
	/**
	 * Key and length are held as text and written verbatim into their XML attributes; a length of
	 * "-1" is the default.
	 */
	public static final String DEFAULT_KEY = "false";
	public static final String DEFAULT_LENGTH = "-1";
	public static final String DEFAULT_PATTERN = "";
	public static final String DEFAULT_DEFAULTVALUE = "";

	String comment = DEFAULT_COMMENT;
	String defaultValue = DEFAULT_DEFAULTVALUE;
	String key = DEFAULT_KEY;
	String label;
	String length = DEFAULT_LENGTH;
	boolean nullable = DEFAULT_NULLABLE;
	String originalDbColumnName;
	String pattern = DEFAULT_PATTERN;
	int precision = DEFAULT_PRECISION;
	String talendType;

	public Column(String label, String talendType) {
		this.label = label;
		this.talendType = talendType;
		// The original name only copies the label at construction; a later setLabel leaves it as
		// it was.
		this.originalDbColumnName = label;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getLength() {
		return length;
	}

	public void setLength(String length) {
		this.length = length;
	}

	public boolean getNullable() {
		return nullable;
	}

	public void setNullable(boolean nullable) {
		this.nullable = nullable;
	}

	public String getOriginalDbColumnName() {
		return originalDbColumnName;
	}

	public void setOriginalDbColumnName(String originalDbColumnName) {
		this.originalDbColumnName = originalDbColumnName;
	}

	public String getPattern() {
		// A null or empty pattern is returned as is. Otherwise it is wrapped in &quot; entities
		// and all literal double quotes are removed. For example, "yyyy-MM" with quotes becomes
		// &quot;yyyy-MM&quot;.
		String quotedPattern = pattern;
		if (quotedPattern!=null && quotedPattern.length()>0) {
			quotedPattern = "&quot;".concat(quotedPattern).concat("&quot;");
			// This runs after the wrapping, and the &quot; entities hold no literal quote, so only
			// quotes from the stored pattern are removed.
			quotedPattern = quotedPattern.replace("\"", "");
		}
		return quotedPattern;
	}

	public void setPattern(String pattern) {
		this.pattern = pattern;
	}

	public int getPrecision() {
		return precision;
	}

	public void setPrecision(int precision) {
		this.precision = precision;
	}

	public String getTalendType() {
		return talendType;
	}

	public void setTalendType(String talendType) {
		this.talendType = talendType;
	}

	/**
	 * These static getters return the same constants that a new Column's nullable and precision
	 * fields start from.
	 */
	public static boolean getDefaultNullable() {
		return DEFAULT_NULLABLE;
	}

	public static int getDefaultPrecision() {
		return DEFAULT_PRECISION;
	}
	
	@Override
	public String toString() {
		// The comment, default value and quoted pattern are XML-escaped. Every other value is
		// inserted verbatim, so it must not contain a double quote.
		return new StringBuilder("    <column comment=\"").append(escapeXml(getComment())).append("\"")
		   .append(" default=").append("\"").append(escapeXml(getDefaultValue())).append("\"")
		   .append(" key=").append("\"").append(getKey()).append("\"")
		   .append(" label=").append("\"").append(getLabel()).append("\"")
		   .append(" length=").append("\"").append(getLength()).append("\"")
		   .append(" nullable=").append("\"").append(getNullable()).append("\"")
		   .append(" originalDbColumnName=").append("\"").append(getOriginalDbColumnName()).append("\"")
		   .append(" pattern=").append("\"").append(escapeXml(getPattern())).append("\"")
		   .append(" precision=").append("\"").append(getPrecision()).append("\"")
		   .append(" talendType=").append("\"").append(getTalendType()).append("\"").append("/>").toString();
	}

	private static String escapeXml(String value) {
		if (value == null) {
			// A null goes back unchanged, and StringBuilder.append then writes the text null into
			// the attribute.
			return null;
		}
		// The ampersand is replaced first; otherwise the entities made by the later replacements
		// would be escaped again. A pattern of yyyy-MM comes out of getPattern as
		// &quot;yyyy-MM&quot; and from here as &amp;quot;yyyy-MM&amp;quot;.
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
	
}
