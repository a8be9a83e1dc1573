/*
 * Wizard dialog that hosts configuration wizards and takes the active shell of the default display
 * as its parent. After the normal contents are created, it marks every BaseWizardPage in the
 * wizard as created, so those pages can tell whether the dialog exists yet. It also fixes the
 * starting width and centres the shell on its parent or on the primary monitor while keeping it
 * vertically on screen. It also moves the title image each time the title bar updates.
 */
package org.talend.transform.components.spark.common.view.utils;

import org.eclipse.jface.util.Geometry;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Monitor;
import org.talend.transform.components.spark.common.model.IConfiguration;

public class ConfigurationWizardDialog<C extends IConfiguration> extends WizardDialog {

    /**
     * Ctor.
     * 
     * @param configWizard wizard to display in dialog
     */
    public ConfigurationWizardDialog(IWizard configWizard) {
        // The shell that is active when the dialog is constructed becomes the parent, and
        // getInitialLocation centres the dialog on it.
        super(Display.getDefault().getActiveShell(), configWizard);
    }

    @Override
    protected Control createContents(Composite parent) {
        Control control = super.createContents(parent);

        // This runs only after super.createContents, so pages see the flag once their controls
        // exist; pages that are not a BaseWizardPage are skipped.
        setCreated();

        return control;
    }
    
    /**
     * Notifies all the pages that the dialog is fully created
     */
    private void setCreated() {
        IWizard wizard = getWizard();

        IWizardPage[] pages = wizard.getPages();

        for (IWizardPage page : pages) {
            if (page instanceof BaseWizardPage) {
                ((BaseWizardPage)page).setCreated();
            }
        }
    }

	@Override
	protected Point getInitialSize() {
        Point origSize = super.getInitialSize();
		
		// fixed width, height grown by 40 pixels
		double preferedWidth = 700;
		
        // Example: a default size of 640x500 becomes 700x540.
        return new Point((int) preferedWidth, origSize.y + 40);
	}
	
    @Override
    public void updateButtons() {
    	super.updateButtons();
    }

    /**
     * Calculates the initial location for the shell.
     * 
     * @param initialSize the initial size of the shell, as returned by
     * <code>getInitialSize</code>.
     * @return the initial location of the shell
     */
    protected Point getInitialLocation(Point initialSize) {
        Composite parent = getShell().getParent();
        Monitor monitor = parent != null ? parent.getMonitor() : getShell().getDisplay().getPrimaryMonitor();
        Rectangle monitorBounds = monitor.getClientArea();
        
        Point centerPoint = Geometry.centerPoint(parent != null ? parent.getBounds()
                : monitorBounds);
        
        // With a monitor at y 0 and height 1000 and a shell 600 high, a centre y of 500 gives 200.
        // A centre y of 900 gives 600, which is capped to 400 so the bottom stays on screen; x is
        // only centred.
        int x = centerPoint.x - initialSize.x / 2; 
        int y = Math.max(
        		monitorBounds.y, 
        		Math.min(
        				centerPoint.y - initialSize.y * 1 / 2, 
        				monitorBounds.y + monitorBounds.height - initialSize.y
        				)
        		);

        return new Point(x, y);
    }
	
	@Override
	public void updateTitleBar() {
		super.updateTitleBar();

        // Puts the title image 10 pixels below the top and 20 pixels in from the right edge of its
        // form.
        FormData layoutData = new FormData();
        layoutData.top = new FormAttachment(0, 10);
        layoutData.right = new FormAttachment(100,
                                              -20);

        getTitleImageLabel().setLayoutData(layoutData);
    }
}
