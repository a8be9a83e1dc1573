package org.talend.transform.dsql.map.editor.view.debug;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.talend.transform.dsql.map.editor.DsqlMapEditorApi;

/**
 * One tab of the debug view, fed the linked editor API through setEditor.
 */
public interface DsqlMapDebugView {

	/**
	 * @return A label used as a tab title in the main Debug View.
	 */
	public String getTitle();

	/**
	 * @return A label used as a tool tip in the main Debug View.
	 */
	public default String getToolTip() { return null; }

	/**
	 * Creates the main widget.
	 * @param parent
	 */
	public void createControl( Composite parent );

	/**
	 * @return the main widget.
	 */
	public Control getControl();

	/**
	 * Gives the my view the focus.
	 */
	public void setFocus();

	/**
	 * Sets the current Editor API when an Editor Part is activated, or null when deactivated.
	 * @param editor
	 */
	public void setEditor( DsqlMapEditorApi editor );

	/**
	 * Refreshes the displayed content.
	 */
	public void refresh();

	/**
	 * Clears the displayed content. 
	 */
	public void clear();

	/**
	 * Disposes this view elements.
	 */
	public void dispose();

}
