package org.talend.transform.testrun.result;

import org.talend.transform.schema.SchemaExternalConstants;

/**
 * The representation decides the result viewer's lexer for contents up to 500000 characters.
 */
public interface TestRunSingleResult {

	/**
	 * Get the output element path associated with this result
	 * 
	 * @return The output elem path.
	 */
	public String getOutputElemPath();

	public String getName();

	/**
	 * Get the representation of the result.
	 * 
	 * @return The representation of the result.
	 */
	public SchemaExternalConstants.Representation getRepresentation();

}
