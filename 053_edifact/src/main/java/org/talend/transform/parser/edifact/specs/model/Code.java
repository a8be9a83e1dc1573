/*
 * Holds one entry of an element's code set: a value with its name, description and note, each set
 * through a setter that returns this so calls can be chained.
 */
package org.talend.transform.parser.edifact.specs.model;

public class Code {

	private String _value;

	private String _name;

	private String _description;

	private String _note;

	public String getValue() {
		return _value;
	}

	public Code setValue(String value) {
		_value = value;
		return this;
	}

	public String getName() {
		return _name;
	}

	public Code setName(String name) {
		_name = name;
		return this;
	}

	public String getDescription() {
		return _description;
	}

	public Code setDescription(String description) {
		_description = description;
		return this;
	}

	public String getNote() {
		return _note;
	}

	public Code setNote(String note) {
		_note = note;
		return this;
	}

	@Override
	public String toString() {
		// Prints all four fields in braces and shows null for any never set, for example {value=A,
		// name=null, description=null, note=null}.
		StringBuilder builder = new StringBuilder();
		builder.append("{");
		builder.append("value=").append(_value);
		builder.append(", name=").append(_name);
		builder.append(", description=").append(_description);
		builder.append(", note=").append(_note);
		builder.append("}");
		return builder.toString();
	}

}
