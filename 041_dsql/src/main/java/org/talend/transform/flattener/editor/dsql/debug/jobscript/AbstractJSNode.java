/*
 * Empty common base for job script nodes; it adds nothing to JSNode.
 */
package org.talend.transform.flattener.editor.dsql.debug.jobscript;

public abstract class AbstractJSNode implements JSNode {

}
