// Stand-in for the host studio's metadata MetadataColumn (org.talend.core.model.metadata.builder.connection).
package org.talend.core.model.metadata.builder.connection;

public class MetadataColumn {

    private String label;

    private boolean key;

    private String talendType;

    private String comment;

    private boolean nullable;

    private String defaultValue;

    private int precision;

    private String pattern;

    private long length;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public boolean isKey() {
        return key;
    }

    public void setKey(boolean key) {
        this.key = key;
    }

    public String getTalendType() {
        return talendType;
    }

    public void setTalendType(String talendType) {
        this.talendType = talendType;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public boolean isNullable() {
        return nullable;
    }

    public void setNullable(boolean nullable) {
        this.nullable = nullable;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public int getPrecision() {
        return precision;
    }

    public void setPrecision(int precision) {
        this.precision = precision;
    }

    public String getPattern() {
        return pattern;
    }

    public void setPattern(String pattern) {
        this.pattern = pattern;
    }

    public long getLength() {
        return length;
    }

    public void setLength(long length) {
        this.length = length;
    }
}
