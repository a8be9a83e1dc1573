/*
 * Common base for the job script nodes; it adds no state and leaves populateScript to the
 * subclasses.
 */
package org.talend.transform.flattener.editor.debug.jobscript;

public abstract class AbstractJSNode implements JSNode {
	
	public AbstractJSNode() {
	}

}
