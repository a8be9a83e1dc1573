/*
 * Adds an optional export step to the flattener editor: a checkbox lets the user choose whether
 * the flattened output is also turned into a studio schema, and run builds that schema when the
 * choice is on. The choice is kept in two places. One is the context's extra property under
 * EXPORT_AS_STUDIO_SCHEMA_PROP_KEY, which needRun, update and the checkbox read. The other is the
 * plugin preference, which seeds that property in init and is rewritten on every click. init must
 * run before createControl, update or needRun, and update also needs the button made by
 * createControl.
 */
package org.talend.transform.views.flattener;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.talend.transform.common.monitor.ProgressMonitor;
import org.talend.transform.flattener.editor.ExtraFlattenerProcess;
import org.talend.transform.flattener.editor.ExtraFlattenerProcessException;
import org.talend.transform.flattener.editor.FlattenerContext;
import org.talend.transform.views.Messages;
import org.talend.transform.views.TransformViewPlugin;

public class StudioSchemaFlattenerProcess implements ExtraFlattenerProcess {

	/**
	 * Created by createControl and read by update, so update has nothing to set if called before
	 * createControl.
	 */
	private Button exportStudioSchemaButton;

	private static final String EXPORT_AS_STUDIO_SCHEMA_PROP_KEY = "org.talend.transform.views.flattener.export.studio.schema";
	
	@Override
	public void init(FlattenerContext context) {
		// Seeds the per-context choice from the saved preference, so a new flattener session
		// starts with the user's last choice.
		context.addExtraProperty(EXPORT_AS_STUDIO_SCHEMA_PROP_KEY, getGenerateStudioSchemaPreference());
	}

	private boolean getGenerateStudioSchemaPreference() {
		return TransformViewPlugin.getDefault().getPreferenceStore().getBoolean(StudioSchemaPreferences.GENERATE_STUDIO_SCHEMA_PREF);
	}

	private void setGenerateStudioSchemaPreference(boolean generate) {
		TransformViewPlugin.getDefault().getPreferenceStore().setValue(StudioSchemaPreferences.GENERATE_STUDIO_SCHEMA_PREF, generate);
	}	
	
	private boolean isExportAsStudioSchema(FlattenerContext context) {
		// Unboxes the stored flag, relying on init or the checkbox listener having put a Boolean
		// under this key.
		return (Boolean) context.getExtraProperty(EXPORT_AS_STUDIO_SCHEMA_PROP_KEY);
	}

	@Override
	public boolean needUI() {
		return true;
	}

	@Override
	public Control createControl(Composite parent, FlattenerContext context) {
		this.exportStudioSchemaButton = addExportStudioSchemaButton(parent, context);
		return exportStudioSchemaButton;
	}

	private Button addExportStudioSchemaButton(Composite parent, final FlattenerContext context) {
		final Button button = new Button(parent, SWT.CHECK);
		if (context.isMultiOutputEnabled()) {
			button.setText(Messages.StudioSchemaFlattenerProcess_createGenericSchema);	
		} else {
			button.setText(Messages.StudioSchemaFlattenerProcess_createGenericSchema_multioutput);	
		}
		
		// The initial check state comes from the context rather than the preference, so a context
		// changed after init is shown as it now is.
		button.setSelection(isExportAsStudioSchema(context));
		button.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				// A click updates both the context, which decides needRun, and the preference, so
				// the next session's init starts from this choice.
				boolean generate = button.getSelection();
				context.addExtraProperty(EXPORT_AS_STUDIO_SCHEMA_PROP_KEY, generate);
				setGenerateStudioSchemaPreference(generate);
			}
		});
		return button;
	}

	@Override
	public void update(FlattenerContext context) {
		exportStudioSchemaButton.setSelection(isExportAsStudioSchema(context));
	}

	@Override
	public boolean isComplete(FlattenerContext context) {
		// TODO we could check if flattener output schema has proper column names and other columns
		return true;
	}
	
	@Override
	public boolean needRun(FlattenerContext context) {
		return isExportAsStudioSchema(context);
	}

	@Override
	public void run(FlattenerContext context, ProgressMonitor monitor) throws ExtraFlattenerProcessException {
		if (context.isMultiOutputEnabled()) {
			// Multi-output builds one schema per output, each named after its sub-structure and
			// sized by that output's generated column count; for example three outputs give three
			// builder runs for indexes 0, 1 and 2.
			for (int index = 0; index < context.getMultiOutputSchemasSize(); index++) {
				StudioSchemaBuilder studioSchemaBuilder = new StudioSchemaBuilder(context.getMultiOutputSchemaByIndex(index));
				studioSchemaBuilder.setName(context.getSubStructureName(index));
				studioSchemaBuilder.setSize(context.getGeneratedColumns().getGeneratedColumnsInfoForOutput(index).getGeneratedColumnNumber());
				studioSchemaBuilder.build(monitor);
			}
		} else {
			StudioSchemaBuilder studioSchemaBuilder = new StudioSchemaBuilder(context.getOutputSchema());
			studioSchemaBuilder.setName(context.getOutputStructureName());
			// A single output uses the total number of generated columns across the whole
			// flattened structure.
			studioSchemaBuilder.setSize(context.getGeneratedColumns().getTotalNbrOfGeneratedColumns());
			studioSchemaBuilder.build(monitor);			
		}

	}

	@Override
	public void dispose() {

	}
}
