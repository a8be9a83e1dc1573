/*
 * Toolbar push button, always enabled, that asks its debug view to open the job script
 * configuration.
 */
package org.talend.transform.flattener.editor.dsql.debug.jobscript;

import org.eclipse.jface.resource.ImageDescriptor;
import org.talend.transform.flattener.editor.TransformFlattenerPlugin;
import org.talend.transform.flattener.editor.dsql.debug.DebugAction;
import org.talend.transform.flattener.editor.dsql.debug.IREMDebugView;

public class JobScriptConfigAction extends DebugAction {

   private static final String LABEL = "Job Script Config";

   public JobScriptConfigAction(IREMDebugView view) {
      // The label is empty, so the button is shown by its image, with the text as a tooltip.
      super(view, "", AS_PUSH_BUTTON);
      setToolTipText(LABEL);
      setEnabled(true);
   }

   @Override
   public ImageDescriptor getImageDescriptor() {
      return TransformFlattenerPlugin
               .getImageDescriptor("org.talend.transform.flattener.editor.images.flattener.configJobScript");
   }

   @Override
   protected boolean getEnabledState() {
      return true;
   }

   @Override
   protected String getToolTipLabel() {
      return LABEL;
   }

   @Override
   public void run() {
      getView().configureJobScript();
   }

}
