/*
 * Shows one table row per output node folder of the map configuration and lets the user set each
 * row's sub folder name. The rows are the configuration's own OutputNodeFolder list, and
 * FolderCellModifier writes edits straight into those objects. FolderCellModifier then calls back
 * into isValid here, which rereads the live list on each call. The wizard calls updateState to
 * reload the list before it shows this page.
 */
package org.talend.transform.components.spark.thmapfile.wizards;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.talend.core.model.utils.TalendTextUtils;
import org.talend.transform.components.spark.Messages;
import org.talend.transform.components.spark.common.model.IMapOutputConfiguration;
import org.talend.transform.components.spark.common.view.wizard.AbstractConfigWizardPage;
import org.talend.transform.components.spark.thmapfile.OutputNodeFolder;

public class MultipleOutputPage<C extends IMapOutputConfiguration> extends AbstractConfigWizardPage<C> {

    private IMapOutputConfiguration mapOutputConfig;
    private TableViewer tableViewer;

    /**
     * Column property strings are the constant names given by the enum's default toString, such as
     * "OUTPUT_SUBFOLDER". The declaration order fixes both the column indices and the order of the
     * cell editors.
     */
    enum Column {

        NODE_ID(Messages.MultipleOutputPage_nodeIdCol), //
        OUTPUT_SUBFOLDER(Messages.MultipleOutputPage_folderCol), //
        FULL_TARGET_PATH(Messages.MultipleOutputPage_outputPathCol);

        private String label;

        private Column(String label) {
            this.label = label;
        }

        public String getLabel() {
            return this.label;
        }

        public static Column asColumn(String property) {
            for (Column col : Column.values()) {
                if (col.toString().equals(property))
                    return col;
            }
            return null;

        }

        public boolean isItsProperty(String property) {
            return this.toString().equals(property);
        }

        /**
         * Returns the names in declaration order: NODE_ID, OUTPUT_SUBFOLDER, FULL_TARGET_PATH.
         * This matches the indices 0, 1 and 2 passed to createTableViewerColumn and the slots of
         * the editors array.
         */
        public static String[] asProperties() {
            Column[] values = Column.values();
            String[] properties = new String[values.length];
            for (int i = 0; i < values.length; i++) {
                properties[i] = values[i].toString();
            }
            return properties;
        }

    }

    public MultipleOutputPage(C config) {
        super(config, Messages.MultipleOutputsPage_name);
        this.mapOutputConfig = config;
        setMessage(Messages.MultipleOutputsPage_description, INFORMATION);
    }

    @Override
    protected void createComposite(Composite parent) {
        tableViewer = new TableViewer(parent, SWT.FULL_SELECTION);
        tableViewer.setContentProvider(new OutputsContentProvider());
        // The label providers below cast each element of this list to OutputNodeFolder.
        tableViewer.setInput(mapOutputConfig.getOutputElement2Folders());

        final Table table = tableViewer.getTable();
        table.setLayoutData(new GridData(GridData.FILL_BOTH));

        // nodePath column
        createTableViewerColumn(Column.NODE_ID, new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                final OutputNodeFolder dOutput = (OutputNodeFolder) element;
                return dOutput.getNodePath();
            }
        }, 200, 0);
        // output sub folder column
        createTableViewerColumn(Column.OUTPUT_SUBFOLDER, new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                final OutputNodeFolder dOutput = (OutputNodeFolder) element;
                return dOutput.getFolderName();
            }
        }, 300, 1);
        // full target path column
        createTableViewerColumn(Column.FULL_TARGET_PATH, new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                // The configuration output path is read on every label request, so a changed path
                // shows after the next refresh. With a trimmed path of /data/out and folder a, the
                // cell reads /data/out/a.
                final String outputPath = TalendTextUtils.trimParameter(mapOutputConfig.getOutputPath());
                final OutputNodeFolder dOutput = (OutputNodeFolder) element;
                return outputPath + "/" + dOutput.getFolderName();
            }
        }, 500, 2);

        table.setHeaderVisible(true);
        table.setLinesVisible(true);

        // Every column gets an editor, but FolderCellModifier.canModify allows only the sub folder
        // column, so the other two stay read only.
        CellEditor[] editors = new CellEditor[3];
        editors[0] = new TextCellEditor(table); // nodePath
        editors[1] = new TextCellEditor(table); // output dir
        editors[2] = new TextCellEditor(table); // full target path

        tableViewer.setColumnProperties(Column.asProperties());
        // Passing this page as the validator makes each committed edit rerun isValid and update
        // the error message.
        tableViewer.setCellModifier(new FolderCellModifier(tableViewer, this));

        tableViewer.setCellEditors(editors);

        tableViewer.refresh();

        setPageComplete(true);
    }

    /**
     * Reloads the rows from the configuration so that folders changed since the page was built
     * appear.
     */
    public void updateState() {
        tableViewer.setInput(mapOutputConfig.getOutputElement2Folders());
    }

    private TableViewerColumn createTableViewerColumn(Column column, ColumnLabelProvider columnLabelProvider, int width,
            int idx) {
        TableViewerColumn viewerColumn = new TableViewerColumn(tableViewer, SWT.LEFT, idx);
        viewerColumn.setLabelProvider(columnLabelProvider);
        viewerColumn.getColumn().setText(column.getLabel());
        viewerColumn.getColumn().setAlignment(SWT.LEFT);
        viewerColumn.getColumn().setResizable(true);
        viewerColumn.getColumn().setWidth(width);
        return viewerColumn;
    }

    @Override
    public boolean canFlipToNextPage() {
        return false;
    }

    @Override
    public boolean isPageComplete() {
        return isValid();
    }

    /**
     * Stops at the first problem, so only one error is shown, and an empty name is checked before
     * duplicates. Rows a, b, a fail on the third row with the duplicated message for a. Rows a,
     * empty, a fail on the second row with the empty message naming its node path. Names are
     * compared exactly, so a and A count as different.
     */
    protected boolean isValid() {
        String errorMessage = null;
        final List<OutputNodeFolder> outputElement2Folders = mapOutputConfig.getOutputElement2Folders();
        final Set<String> folderNames = new HashSet<>();
        for (OutputNodeFolder outputNodeFolder : outputElement2Folders) {
            final String folderName = outputNodeFolder.getFolderName();
            if (folderName.isEmpty()) {
                errorMessage = NLS.bind(Messages.MultipleOutputsPage_emptySubfolderName, outputNodeFolder.getNodePath());
                break;
            }
            if (folderNames.contains(folderName)) {
                errorMessage = NLS.bind(Messages.MultipleOutputsPage_duplicatedSubfolderName, folderName);
                break;
            }
            folderNames.add(folderName);
        }
        // A null message clears any earlier error, so fixing the last bad name removes it.
        setErrorMessage(errorMessage);
        if (errorMessage == null) {
            return true;
        }
        return false;
    }

}
