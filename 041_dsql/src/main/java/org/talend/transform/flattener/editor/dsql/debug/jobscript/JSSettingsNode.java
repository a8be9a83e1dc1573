/*
 * Base for nodes that carry an ordered list of typed settings. Each Setting records a key, a Kind
 * and one value. populateSettings reads the Kind to pick the matching builder setter, so a
 * subclass only has to wrap that call in its own section, as JSCompSettingsNode does with
 * setSettings.
 */
package org.talend.transform.flattener.editor.dsql.debug.jobscript;

import java.util.ArrayList;
import java.util.List;

public abstract class JSSettingsNode extends AbstractJSNode {

    public static enum Kind {

        STRING, INTEGER, BOOLEAN

    }

    /**
     * Tagged value: kind says which of the three value fields is meaningful. The other two keep
     * Java defaults (null, 0, false), so a reader must check kind first.
     */
    protected static class Setting {

        private String key;

        private Kind kind;

        private String stringValue;

        private int intValue;

        private boolean boolValue;

        public Setting(String key, String value) {
            this.key = key;
            this.stringValue = value;
            kind = Kind.STRING;
        }

        public Setting(String key, int value) {
            this.key = key;
            this.intValue = value;
            kind = Kind.INTEGER;
        }

        public Setting(String key, boolean value) {
            this.key = key;
            this.boolValue = value;
            kind = Kind.BOOLEAN;
        }

        public String getKey() {
            return key;
        }

        public Kind getKind() {
            return kind;
        }

        public String getStringValue() {
            return stringValue;
        }

        public int getIntValue() {
            return intValue;
        }

        public boolean getBoolValue() {
            return boolValue;
        }

    }

    /**
     * Duplicate keys are kept, and each one is written in turn.
     */
    protected List<Setting> settings = new ArrayList<Setting>();

    /**
     * Public adders exist only for strings and integers. A boolean Setting has to be added to the
     * protected list directly.
     */
    public void addStringSetting(String key, String value) {
        settings.add(new Setting(key, value));
    }

    public void addIntegerSetting(String key, int value) {
        settings.add(new Setting(key, value));
    }

    protected void populateSettings(JSBuilder builder) {
        for (Setting setting : settings) {
            // Covers all three kinds. Each kind calls the builder setter of the same type with the
            // value field that kind fills.
            switch (setting.getKind()) {
            case STRING:
                builder.setString(setting.getKey(), setting.getStringValue());
                break;
            case INTEGER:
                builder.setInteger(setting.getKey(), setting.getIntValue());
                break;
            case BOOLEAN:
                builder.setBoolean(setting.getKey(), setting.getBoolValue());
                break;
            }
        }
    }

}
