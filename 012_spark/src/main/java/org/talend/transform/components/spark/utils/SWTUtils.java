/*
 * Static helpers that build SWT composites and attach GridLayout and GridData to them and to their
 * controls. inlineComposite creates a child composite, gives it a zero-margin grid through
 * setNoMarginGridLayout, and makes it span the parent's width. The layout-data setters only take
 * effect when the control's parent uses a GridLayout.
 */
package org.talend.transform.components.spark.utils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class SWTUtils {

	public static Composite inlineComposite(Composite parent, int nbrOfColumns) {
		Composite composite = new Composite(parent, SWT.NONE);
		setNoMarginGridLayout(composite, nbrOfColumns);
		
		// Fills and takes extra horizontal space but stays top-aligned, so the row never grows
		// taller.
		GridData layoutData = new GridData(GridData.FILL, GridData.BEGINNING, true, false);
		composite.setLayoutData(layoutData);
	    
		return composite;
	}
	
	public static GridLayout setMarginGridLayout(Composite composite, int nbrOfColumns, int margin) {
		// Columns are sized individually, not forced to equal width.
		GridLayout layout = new GridLayout(nbrOfColumns, false);
		layout.marginHeight = margin;
		layout.marginWidth = margin;
		composite.setLayout(layout);
		return layout;
	}

	public static GridLayout setNoMarginGridLayout(Composite composite, int nbrOfColumns) {
		return setMarginGridLayout(composite, nbrOfColumns, 0);
	}

	public static void setFixedWidthLayoutData(Control control, int width) {
		// No grabbing, so widthHint fixes the preferred width.
		GridData layoutData = new GridData(SWT.LEFT, SWT.CENTER, false, false);
		layoutData.widthHint = width;
		control.setLayoutData(layoutData);
	}
	
	public static void setFilledCenteredLayoutData(Control control) {
		GridData layoutData = new GridData();
		layoutData.grabExcessHorizontalSpace = true;
		// Stretches to the full width and takes extra space both ways, yet stays vertically
		// centred.
		layoutData.horizontalAlignment = SWT.FILL;
		layoutData.verticalAlignment = SWT.CENTER;
		layoutData.grabExcessVerticalSpace = true;
		control.setLayoutData(layoutData);
	}

	public static void setButtonLayoutData(Button button) {
		GridData layoutData = new GridData();
		// The button keeps its natural width at the left while filling the row's height.
		layoutData.horizontalAlignment = SWT.BEGINNING;
		layoutData.verticalAlignment = SWT.FILL;
		layoutData.grabExcessVerticalSpace = true;
		button.setLayoutData(layoutData);
	}
	
}
