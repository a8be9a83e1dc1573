/*
 * Produces a job script's text on each getContent call by letting the root node write itself into
 * a fresh JSStringBuilder.
 */
package org.talend.transform.flattener.editor.dsql.debug.jobscript;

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
