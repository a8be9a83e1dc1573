package org.talend.transform.map.dselgen;

/**
 * Exception for dsel generation problems
 */
public class DSELGeneratorException extends RuntimeException
{
	/**
	 * Constructor
	 * 
	 * @param idKey a key used to map to the right error msg
	 * @param args to be filled up if any placeholder within the selected error msg
	 */
	public DSELGeneratorException(String idKey, Object... args) {
		// The message is looked up by idKey, and args fill its placeholders.
		super(Messages.getMessage(idKey, args));
	}
}
