package org.talend.transform.runtime.dsql;

import org.talend.transform.io.SaxWriter;

/**
 * Runs the DSQL script of a map on one input document: the SAX events of the input go to the
 * writer it gives, then executeScript evaluates the script and writes the output.
 */
public interface DSQLScriptRunner {

	/** A new writer collecting the input of the next run. */
	SaxWriter getSaxWriter();

	void executeScript();
}
