package org.talend.transform.components.spark.common.view.signature.fields;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.talend.transform.components.spark.Messages;

/**
 * Dialog box to present values and frequencies for a field.<br>
 * Content is sortable on any column (click on the column).
 * 
 */
public class ValuesAndFrequenciesDialog extends Dialog {

    /** The list of values and their frequencies. */
    private IValueFrequency[] valuesAndFrequencies;

    /** Presentation viewer. */
    private TableViewer tableViewer;

    /** Table sorter on values. */
    private ViewerComparator valuesComparator;

    /** Table sorter on frequencies. */
    private ViewerComparator frequenciesComparator;

    /** Values are sorted. If false, frequencies are sorted. */
    private boolean valuesSorted = true;

    /**
     * Constructor.
     * 
     * @param parentShell
     *            parent shell
     */
    public ValuesAndFrequenciesDialog(final Shell parentShell) {
        // Both comparators are built once and swapped in by updateSort.
        super(parentShell);

        // Create the values sorter
        valuesComparator = new ViewerComparator() {

            @Override
            public int compare(final Viewer viewer, final Object e1, final Object e2) {
                IValueFrequency valFreq1 = (IValueFrequency) e1;
                IValueFrequency valFreq2 = (IValueFrequency) e2;
                Table table = ((TableViewer) viewer).getTable();
                // The direction is read from the table at compare time, and DOWN swaps the
                // operands, so one comparator serves both directions. The table direction must
                // therefore be set before the viewer sorts.
                int sortDirection = table.getSortDirection(); // SWT.UP or SWT.DOWN
                String value1 = sortDirection == SWT.UP ? valFreq1.getValue() : valFreq2.getValue();
                String value2 = sortDirection == SWT.UP ? valFreq2.getValue() : valFreq1.getValue();
                return super.compare(viewer, (Object) value1, (Object) value2);
            }
        };

        // Create the frequencies sorter
        frequenciesComparator = new ViewerComparator() {

            @Override
            public int compare(final Viewer viewer, final Object e1, final Object e2) {
                IValueFrequency valFreq1 = (IValueFrequency) e1;
                IValueFrequency valFreq2 = (IValueFrequency) e2;
                Table table = ((TableViewer) viewer).getTable();
                int sortDirection = table.getSortDirection(); // SWT.UP or SWT.DOWN
                int frequency1 = sortDirection == SWT.UP ? valFreq1.getFrequency() : valFreq2.getFrequency();
                int frequency2 = sortDirection == SWT.UP ? valFreq2.getFrequency() : valFreq1.getFrequency();
                // The ints are compared numerically, so frequencies are not ordered as text.
                return Integer.compare(frequency1, frequency2);
            }
        };

    }

    /**
     * Set values and frequencies to display.
     * 
     * @param valuesAndFrequencies
     *            array of values and frequencies
     */
    public void setValuesAndFrequencies(final IValueFrequency[] valuesAndFrequencies) {
        // This must be called before create(), because createDialogArea passes this array as the
        // viewer input.
        this.valuesAndFrequencies = valuesAndFrequencies;
    }

    /** {@inheritDoc} */
    @Override
    protected boolean isResizable() {
        // The dialog is not resizable; the caller sets the shell size.
        return false;
    }

    /** {@inheritDoc} */
    @Override
    protected Control createDialogArea(final Composite parent) {
        Composite composite = (Composite) super.createDialogArea(parent);

        // Create the table viewer
        tableViewer = new TableViewer(composite, SWT.FULL_SELECTION | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
        Table table = tableViewer.getTable();
        table.setLayoutData(new GridData(GridData.FILL_VERTICAL | GridData.FILL_HORIZONTAL));

        // Create values column
        final TableViewerColumn valuesColumn = createTableViewerColumn(Messages.SampleColumnLinkHandler_valCol, 200);
        valuesColumn.setLabelProvider(new CellLabelProvider() {

            @Override
            public void update(final ViewerCell cell) {
                IValueFrequency valFreq = (IValueFrequency) cell.getElement();
                // Elements must be IValueFrequency, since the input array is the only content.
                cell.setText(valFreq.getValue());
            }
        });
        valuesColumn.getColumn().addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(final SelectionEvent e) {
                updateSort(valuesColumn.getColumn(), true);
            }
        });

        // Create frequencies column
        final TableViewerColumn frequenciesColumn = createTableViewerColumn(Messages.SampleColumnLinkHandler_freqCol, 100);
        frequenciesColumn.setLabelProvider(new CellLabelProvider() {

            @Override
            public void update(final ViewerCell cell) {
                IValueFrequency valFreq = (IValueFrequency) cell.getElement();
                cell.setText(Integer.toString(valFreq.getFrequency()));
            }
        });
        frequenciesColumn.getColumn().addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(final SelectionEvent e) {
                updateSort(frequenciesColumn.getColumn(), false);
            }
        });

        table.setHeaderVisible(true);
        table.setLinesVisible(true);

        // Content provider
        tableViewer.setContentProvider(new ArrayContentProvider());

        // Sorter
        tableViewer.setComparator(valuesComparator);
        // Comparator, sort column and UP are set before the input, so the first display is by
        // value ascending. valuesSorted starting as true matches this.
        table.setSortColumn(valuesColumn.getColumn());
        table.setSortDirection(SWT.UP);

        // Input
        tableViewer.setInput(valuesAndFrequencies);

        return composite;
    }

    /**
     * Update sort on column click.
     * 
     * @param column
     *            clicked column
     * @param sortValues
     *            if true, values are sorted, otherwise frequencies
     */
    protected void updateSort(final TableColumn column, final boolean sortValues) {
        // Clicking the sorted column flips the direction. Clicking the other column swaps the
        // comparator and restarts at UP. valuesSorted tells these cases apart, not the table's
        // sort column.
        Table table = column.getParent();
        // Same column
        if (valuesSorted == sortValues) {
            // Just change sort direction
            table.setSortDirection(table.getSortDirection() == SWT.UP ? SWT.DOWN : SWT.UP);
        } else {
            // Change column
            valuesSorted = sortValues;
            if (sortValues) {
                tableViewer.setComparator(valuesComparator);
            } else {
                tableViewer.setComparator(frequenciesComparator);
            }
            table.setSortColumn(column);
            table.setSortDirection(SWT.UP);
        }
        // This is needed after a direction flip: the comparator is unchanged, so only a refresh
        // re-sorts with the new direction.
        tableViewer.refresh();
    }

    /** {@inheritDoc} */
    @Override
    protected void createButtonsForButtonBar(final Composite parent) {
        // Only OK is created, so the dialog has no Cancel button.
        createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
    }

    /**
     * Create a table viewer column.
     * 
     * @param name
     *            name of the column
     * @param width
     *            width of the column
     * @return the created column
     */
    private TableViewerColumn createTableViewerColumn(final String name, final int width) {
        // Header and cells are centered. The width is only the initial size, since columns stay
        // resizable.
        TableViewerColumn column = new TableViewerColumn(tableViewer, SWT.CENTER);
        column.getColumn().setText(name);
        column.getColumn().setResizable(true);
        column.getColumn().setWidth(width);
        return column;
    }

}
