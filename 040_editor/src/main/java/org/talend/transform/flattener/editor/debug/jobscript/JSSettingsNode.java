/*
 * Collects key/value settings tagged by kind and replays them to a builder in the order added,
 * each through the set method that matches its kind. Subclasses choose the block that surrounds
 * them, as JSCompSettingsNode does with setSettings.
 */
package org.talend.transform.flattener.editor.debug.jobscript;

import java.util.ArrayList;
import java.util.List;

public abstract class JSSettingsNode extends AbstractJSNode {

	public enum Kind {
		STRING,
		INTEGER,
		BOOLEAN
	}
	
	/**
	 * Duplicate keys are kept, and every entry is written, so the same key can appear more than
	 * once in the output.
	 */
	protected List<Setting> settings = new ArrayList<Setting>();
	
	public JSSettingsNode() {
		super();
	}
	
	public void addStringSetting(String key, String value) {
		this.settings.add(new Setting(key, value));
	}
	
	public void addIntegerSetting(String key, int value) {
		this.settings.add(new Setting(key, value));
	}
	
	protected void populateSettings(JSBuilder builder) {
		for (Setting setting : settings) {
			// The kind set by the constructor decides which value field is read; the other fields
			// keep their Java defaults of null, 0 and false.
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
			default:
				break;
			}
		}
	}
	
	/**
	 * Holds one key and one value; only the value field that matches kind is meaningful.
	 */
	protected static class Setting {
		
		private String key;
		private Kind kind;
		
		private String stringValue;
		private int intValue;
		private boolean boolValue;
		
		public Setting(String key, String strValue) {
			this.key = key;
			this.stringValue = strValue;
			this.kind = Kind.STRING;
		}

		public Setting(String key, int intValue) {
			this.key = key;
			this.intValue = intValue;
			this.kind = Kind.INTEGER;
		}
		
		public Setting(String key, boolean boolValue) {
			this.key = key;
			this.boolValue = boolValue;
			this.kind = Kind.BOOLEAN;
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

}
