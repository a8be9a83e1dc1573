/*
 * Any part of a job script tree that can write itself to a JSBuilder.
 */
package org.talend.transform.flattener.editor.debug.jobscript;

public interface JSNode {

	void populateScript(JSBuilder builder);

}
