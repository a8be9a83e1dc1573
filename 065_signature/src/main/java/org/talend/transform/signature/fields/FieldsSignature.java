/*
 * Checks a record against an ordered set of operation fields, either over a whole buffer or one
 * position at a time as bytes arrive. The incremental mode keeps the current field and an iterator
 * over the remaining fields. init restarts both from the first field.
 */
package org.talend.transform.signature.fields;

import java.util.Iterator;

import org.talend.transform.signature.AbstractSignature;

public class FieldsSignature extends AbstractSignature {
	
	private final OperationFields _fields;
	private OperationField _currentField;
	private Iterator<OperationField> _fieldIt;

	public FieldsSignature(OperationFields fields) {
		super(calcLength(fields));
		_fields = fields;
		_currentField = getFirstField(fields);
	}

	@Override
	public void init() {
		super.init();
		_currentField = getFirstField(_fields);
	}
	
	private OperationField getFirstField(OperationFields fields) {
		_fieldIt = fields.iterator();
		if (_fieldIt.hasNext()) {
			return _fieldIt.next();
		} else {
			throw new IllegalArgumentException("You must provide at least one field");
		}
	}
	
	@Override
	public boolean match(byte[] buffer, int position) {
		// Index of the field's last byte: a field at 4 of length 2 is tested at position 5, and
		// earlier positions return true.
		long matchPos = _currentField.getPosition() + _currentField.getLength() - 1;
		if (position < matchPos) {
			return true;
		} else if (position == matchPos) {
			if (_currentField.match(buffer, _currentField.getPosition(), _currentField.getLength())) {
				if (_fieldIt.hasNext()) {
					_currentField = _fieldIt.next();
				}
				return true;
			}
			return false;
		} else {
			throw new IllegalArgumentException("Current position " + 
					position + " is past the current field " + _currentField.getName());
		}
	}

	@Override
	public boolean matchFromStart(byte[] buffer, int length) {
		_fieldIt = _fields.iterator();
		int i = 0;
		while (_fieldIt.hasNext()) {
			_currentField = _fieldIt.next();
			i = _currentField.getPosition();
			// A field that runs past the supplied length ends the check with true, so a short
			// buffer counts as matching so far.
			if (i + _currentField.getLength() > length) {
				return true;
			}
			if (!_currentField.match(buffer, i, _currentField.getLength())) {
				return false;
			}
			i += _currentField.getLength();
		}
		return true;
	}
	
	private static int calcLength(OperationFields fields) {
		int len = 0;
		for (OperationField field: fields) {
			// The length is the furthest field end: fields (0,4) then (4,2) give 4, then 6.
			len = field.getPosition() > len ? field.getPosition() : len;
			len += field.getLength();
		}
		return len;
	}
	
}
