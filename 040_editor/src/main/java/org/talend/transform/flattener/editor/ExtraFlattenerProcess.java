package org.talend.transform.flattener.editor;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.talend.transform.common.monitor.ProgressMonitor;

/**
 * Contributed through the extension point read by ExtraFlattenerProcessExtensionManager, which
 * creates each process from its class attribute; a new instance is created per lookup.
 */
public interface ExtraFlattenerProcess {

    /**
     * 
     * Initialization callback receiving the Flattener context.
     * 
     **/
    void init(FlattenerContext context);

    /**
     * Does the extra flattener require to show UI in the Wizard?
     * 
     **/
    boolean needUI();

    /**
     * Create a control for this contributed process.
     * 
     **/
    Control createControl(Composite parent, FlattenerContext flattenerContext);

    /**
     * When the wizard update page, extra flattener process need to be checked.
     * 
     **/
    void update(FlattenerContext flattenerContext);

    /**
     * Is extra process complete (UI needed).
     * 
     **/
    boolean isComplete(FlattenerContext flattenerContext);

    /**
     * Check whether we need to run the process.
     * 
     **/
    boolean needRun(FlattenerContext flattenerContext);

    /**
     * Run extra process chosen in the Wizard.
     * 
     **/
    void run(FlattenerContext flattenerContext, ProgressMonitor monitor) throws ExtraFlattenerProcessException;

    /**
     * Called when the owner is done with this process instance.
     */
    void dispose();
}
