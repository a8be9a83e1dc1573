// Stand-in for the DSQL language library (not served): properties that the program running the interpreter hands to the
// functions it calls back (execution properties, a database executor ...).
package org.talend.maplang.mql.interpreter;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MqlAdditionalProperties {

	private final Map<String, Object> properties = new ConcurrentHashMap<>();

	public Object getProperty(String name) {
		return properties.get(name);
	}

	/** A null value removes the property. */
	public void setProperty(String name, Object value) {
		if (value == null) {
			properties.remove(name);
		} else {
			properties.put(name, value);
		}
	}
}
