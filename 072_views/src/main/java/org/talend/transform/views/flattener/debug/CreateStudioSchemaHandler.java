/*
 * Command handler that builds studio schemas from the output schemas shown in the flattener debug
 * view. It reads either the single output schema or each multi-output schema, together with its
 * name and generated column count. Each schema is passed to createStudioSchema, which runs a
 * StudioSchemaBuilder inside the workbench progress service.
 */
package org.talend.transform.views.flattener.debug;

import com.valtano.transform.runtime.monitor.StandardProgressMonitor;

import java.lang.reflect.InvocationTargetException;

import org.apache.avro.Schema;
import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.HandlerUtil;
import org.eclipse.ui.progress.IProgressService;
import org.talend.transform.common.monitor.ProgressMonitor;
import org.talend.transform.flattener.editor.dsql.debug.FlattenerEditorDebugView;
import org.talend.transform.views.flattener.StudioSchemaBuilder;
import org.talend.transform.views.flattener.StudioSchemaBuilderException;

public class CreateStudioSchemaHandler extends AbstractHandler {

  public final static String CMD_ID =
			 		"org.talend.transform.views.flattener.debug.CreateStudioSchemaHandler";

  @Override
  public Object execute(ExecutionEvent event) {
      // Assumes the active part is the debug view; the cast fails for any other part.
      FlattenerEditorDebugView view = (FlattenerEditorDebugView) HandlerUtil.getActivePart(event);
      if (view.hasOutputSchema()) {
        // A null single output schema while hasOutputSchema is true marks the multi-output case,
        // so each sub-structure schema is built in turn.
        if (view.getOutputSchema() == null) {
          for (int index =0 ; index < view.getMultiOutputSchema().size(); index++) {
            Schema outputSchema = view.getMultiOutputSchema().get(index);
            String name = view.getSubStructureName(index);
            long nbrOfColumns = view.getSubStructureGeneratedColumNumber(index);
            createStudioSchema(outputSchema, name, nbrOfColumns);
          }
        } else {
          Schema outputSchema = view.getOutputSchema();
          String name = view.getOutputStructureName();
          long nbrOfColumns = view.getTotalNbrOfColumns();
          createStudioSchema(outputSchema, name, nbrOfColumns);        
        }
      }
      
      return null;
  }

    private void createStudioSchema(final Schema schema, final String name, final long size) {
        final IWorkbench workbench = PlatformUI.getWorkbench();
        IProgressService service = workbench.getProgressService();

        try {
            // Runs forked and cancelable; each call is its own progress run, so multi-output gives
            // one run per schema. The Eclipse monitor is converted to the ProgressMonitor type the
            // builder takes.
            service.run(true, true, new IRunnableWithProgress() {
                @Override
                public void run(IProgressMonitor monitor) throws InvocationTargetException {
                    ProgressMonitor pm = StandardProgressMonitor.convert(monitor);
                    StudioSchemaBuilder studioSchemaBuilder = new StudioSchemaBuilder(schema);
                    studioSchemaBuilder.setName(name);
                    studioSchemaBuilder.setSize(size);
                    studioSchemaBuilder.build(pm);
                }
            });
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (StudioSchemaBuilderException e) {
            e.printStackTrace();
        }
    }
}
