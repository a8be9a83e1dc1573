/*
 * Renders the script text by having the root node write into a fresh JSStringBuilder on each call.
 */
package org.talend.transform.flattener.editor.debug.jobscript;

public class JobScript {

	private JSRootNode root;
	
	public JobScript(JSRootNode root) {
		this.root = root;
	}
	
	public String getContent() {
		JSBuilder builder = new JSStringBuilder();
		
		root.populateScript(builder);
		return builder.toString();
	}
	
}
