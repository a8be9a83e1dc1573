package org.talend.transform.flattener.editor.dsql.debug.jobscript;

/**
 * A node of the job script tree that writes itself through a JSBuilder.
 */
public interface JSNode {

    void populateScript(JSBuilder builder);

}
