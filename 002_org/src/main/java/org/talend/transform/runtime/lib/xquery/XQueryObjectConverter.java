package org.talend.transform.runtime.lib.xquery;

/**
 * Turns the values that a running XQuery hands to the runtime into Java lists and text.
 */
public interface XQueryObjectConverter extends XQuerySequenceConverter {

	/**
	 * @return the string value of an XQuery item or of the first item of a sequence
	 */
	String valueToString(Object value);
}
