/*
 * Describes one flattened column: a name that FlattenedSchema may rewrite, its Avro type, optional
 * naming steps, free-form properties, a default value, a comment, a size and a list of symbols.
 * Only the type and the steps have no setter once the node is built.
 */
package org.talend.transform.avro.flattener.schema;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.avro.Schema;

public class Node {
	
	private String _name;
	private Schema.Type _type;
	/**
	 * Stays -1 until setSize is called.
	 */
	private int _size = -1;
	private List<String> _symbols;
	/**
	 * Name segments that FlattenedSchema.simplifyNames turns into the final name; when null, the
	 * name given at construction is kept.
	 */
	private String[] _steps;
	private Map<String, String> _props = new HashMap<String, String>();
	private Object _defaultVal;
	private String _comment;

	public Node(String name, Schema.Type type) {
		this(name, type, null);
	}

	public Node(String name, Schema.Type type, String[] steps) {
		_name = name;
		_type = type;
		_steps = steps;
	}
	
	public String getName() {
		return _name;
	}
	
	public void setName(String name) {
		_name = name;
	}
	
	public Schema.Type getType() {
		return _type;
	}
	
	public String[] getSteps() {
		return _steps;
	}

	public void addProp(String key, String value) {
		_props.put(key, value);
	}
	
	/**
	 * Read-only view; entries change only through addProp, which overwrites an existing key.
	 */
	public Map<String, String> getProps() {
		return Collections.unmodifiableMap(_props);
	}

	public Object getDefaultVal() {
		return _defaultVal;
	}

	public void setDefaultVal(Object defaultVal) {
		_defaultVal = defaultVal;
	}
	
	public String getComment() {
		return _comment;
	}

	public void setComment(String comment) {
		_comment = comment;
	}

	public int getSize() {
		return _size;
	}

	public void setSize(int size) {
		_size = size;
	}
	
	public void setSymbols(List<String> symbols) {
		// Copies the list, so later changes to the caller's list don't reach this node; a null
		// list makes the ArrayList constructor throw.
		_symbols = new ArrayList<String>(symbols);
	}
	
	public String[] getSymbols() {
		// Builds a new array on each call, empty when no symbols were set.
		return _symbols == null ? new String[0] : _symbols.toArray(new String[_symbols.size()]);
	}
}
