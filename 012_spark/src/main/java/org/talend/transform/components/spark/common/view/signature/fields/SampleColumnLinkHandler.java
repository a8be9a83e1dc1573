package org.talend.transform.components.spark.common.view.signature.fields;

import com.valtano.transform.struct.ElemNode;

import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.talend.transform.common.ui.hyperlink.HyperLinkLabelProvider;
import org.talend.transform.components.spark.Messages;
import org.talend.transform.components.spark.common.model.fields.Field;

/**
 * Handle click events on the Sample column hyper links.
 * 
 */
public class SampleColumnLinkHandler implements HyperLinkLabelProvider.LinkHandler {

    /** Provider for values and frequencies. */
    private IFieldsProvider fieldsProvider;

    /**
     * Constructor.
     * 
     * @param fieldsProvider
     *            provider for values and frequencies
     */
    public SampleColumnLinkHandler(final IFieldsProvider fieldsProvider) {
        this.fieldsProvider = fieldsProvider;
    }

    /** {@inheritDoc} */
    @Override
    public void openLink(final ColumnViewer viewer, final Object element) {
        // Other element types are ignored and no dialog opens.
        if (element instanceof Field) {
            // Get field
            Field field = (Field) element;

            // Get frequencies
            IValueFrequency[] valuesAndFrequencies = fieldsProvider.getValuesAndFrequencies((ElemNode) field.getElemNode());

            // Show in dialog
            Point displayLocation = getLocation(viewer, element);
            // Size, title and location are set between create() and open(). The shell exists only
            // after create(), and open() shows it with these values.
            ValuesAndFrequenciesDialog dialog = new ValuesAndFrequenciesDialog(viewer.getControl().getShell());
            dialog.setValuesAndFrequencies(valuesAndFrequencies);
            dialog.create();
            dialog.getShell().setSize(350, 450);
            dialog.getShell().setText(Messages.SampleColumnLinkHandler_valFreqTitle);
            dialog.getShell().setLocation(displayLocation.x, displayLocation.y);
            dialog.open();
        }
    }

    /**
     * Get the item (table row) on which the value and frequencies dialog needs to be displayed for this object.
     * 
     * @param viewer
     *            viewer
     * @param object
     *            object to get the item for
     * @return the table item holding the object, or null if none
     */
    protected TableItem getItem(final ColumnViewer viewer, final Object object) {
        // The viewer must be a TableViewer. Every row is scanned, and rows match by identity of
        // their data, not by equals.
        TableViewer tableViewer = (TableViewer) viewer;
        Table table = tableViewer.getTable();
        for (int i = 0; i < table.getItemCount(); i++) {
            TableItem item = table.getItem(i);
            Object itemData = item.getData();
            if (itemData == object) {
                return item;
            }
        }

        return null;
    }

    /**
     * Get the location on which the value and frequencies dialog needs to be displayed for this object.
     * 
     * @param viewer
     *            viewer
     * @param object
     *            object to get the location for
     * @return the location in the viewer
     */
    protected Point getLocation(final ColumnViewer viewer, final Object object) {
        TableItem item = getItem(viewer, object);
        Table table = ((TableViewer) viewer).getTable();
        Rectangle bounds = item.getBounds(FieldsColumns.SAMPLE_COL.getPosition());
        Point displayLoc = table.toDisplay(bounds.x, bounds.y);

        // The dialog's top-left goes to the sample cell's top-right corner, in display
        // coordinates. For example, a cell at (100, 20) with width 80, in a table whose origin is
        // at (500, 300) on screen, gives (680, 320).
        return new Point(displayLoc.x + bounds.width, displayLoc.y);
    }

}
