/*
 * Shows a COBOL record layout as an editable table where the user enables fields and sets an
 * operation and value for each one, building the conditions for a field-based signature. Edits
 * arrive through FieldCellModifier and OperationEditingSupport, which change the shared Fields
 * model and then call validate, which re-checks every selected field. The OK button follows the
 * error message: any error disables it. The embedded RecordSplitIterationComposite calls back into
 * canTestRun, getRecordIterator and the test-file accessors to try the current selection on a
 * sample file.
 */
package org.talend.transform.components.spark.common.view.dialogs;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.util.Geometry;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CheckboxCellEditor;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.PlatformUI;
import org.talend.transform.components.spark.Messages;
import org.talend.transform.components.spark.common.control.ISignatureContainer;
import org.talend.transform.components.spark.common.control.IUpdateSignatureListener;
import org.talend.transform.components.spark.common.model.IConfiguration;
import org.talend.transform.components.spark.common.model.fields.Field;
import org.talend.transform.components.spark.common.model.fields.FieldUtil;
import org.talend.transform.components.spark.common.model.fields.Fields;
import org.talend.transform.components.spark.common.view.composite.RecordSplitIterationComposite;
import org.talend.transform.record.IRecordIterator;
import org.talend.transform.record.RecordIteratorFactory;
import org.talend.transform.signature.fields.FieldsSignature;
import org.talend.transform.signature.fields.Operation;
import org.talend.transform.signature.fields.OperationField;
import org.talend.transform.signature.fields.OperationFields;

public class CobolSignatureTableDialog extends TitleAreaDialog implements IUpdateSignatureListener, ISignatureContainer {

    public static final String FIELD_IS_USE = "Enable";

    public static final String FIELD_NAME = "Field Name";

    public static final String FIELD_TYPE = "Type";

    public static final String FIELD_OPERATION = "Operation";

    public static final String FIELD_VALUE = "Value";

    public static final String FIELD_START = "Start";

    public static final String FIELD_LENGTH = "Length";

    /**
     * Column property names in display order; each position must match the column index passed to
     * createTableViewerColumn and the slot in the cell editor array, because the cell modifier
     * identifies columns by these strings.
     */
    public static final String PROPS[] = new String[] { FIELD_IS_USE, FIELD_NAME, FIELD_TYPE, FIELD_OPERATION, FIELD_VALUE,
            FIELD_START, FIELD_LENGTH };;

    /**
     * Range pattern : Value 12..34
     */
    private static final Pattern RANGE_PATTERN = Pattern.compile("[0-9]+\\.\\.[0-9]+");

    /**
     * Accepts an optional minus sign, digits and an optional fraction, so "-3.5" and "42" match
     * but "3." and ".5" do not.
     */
    private static final Pattern DECIMAL_PATTERN = Pattern.compile("-?[0-9]+(\\.[0-9]+)?");

    /**
     * Accepts an optional minus sign followed by digits only, so "-42" matches and "4.0" does not.
     */
    private static final Pattern INTEGER_PATTERN = Pattern.compile("-?[0-9]+");

    /**
     * Shared model holding both the loaded fields and which of them are selected; the cell
     * modifier reads and changes it through getFields.
     */
    private Fields fields;

    private TableViewer tableViewer;

    private FieldLabelProvider fieldsLabelProvider;

    private RecordSplitIterationComposite signatureTestComposite;

    private IConfiguration config;

    private Button showMoreButton;

    public CobolSignatureTableDialog(Shell parentShell, IConfiguration config, Fields fields) {
        super(parentShell);
        // Modal, resizable and maximizable, so the table can be enlarged to show wide layouts.
        setShellStyle(SWT.DIALOG_TRIM | SWT.RESIZE | SWT.MAX | SWT.APPLICATION_MODAL | getDefaultOrientation());

        this.fields = fields;
        this.config = config;
    }

    @Override
    protected Control createContents(Composite parent) {
        Control control = super.createContents(parent);
        // Runs after super.createContents because the buttons exist only then, and
        // validateSelection enables or disables the OK button.
        validateSelection();
        return control;
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        final Composite container = (Composite) super.createDialogArea(parent);
        container.setLayoutData(new GridData(GridData.FILL_BOTH));
        container.setLayout(new GridLayout());

        tableViewer = new TableViewer(container, SWT.FULL_SELECTION);

        tableViewer.setContentProvider(new FieldsContentProvider());
        // Must be created before the columns below, because createTableViewerColumn hands it to
        // each column's adapter.
        fieldsLabelProvider = new FieldLabelProvider(this.fields);
        tableViewer.setInput(fields);

        final Table table = tableViewer.getTable();
        table.setLayoutData(new GridData(GridData.FILL_BOTH));

        // Indexes 0 to 6 match PROPS and the editors array, and are the column numbers
        // FieldLabelProvider receives for its text and image.
        createTableViewerColumn(FIELD_IS_USE, 0);
        final TableViewerColumn fieldNameTVC = createTableViewerColumn(FIELD_NAME, 1);
        final TableColumn fieldNameTC = fieldNameTVC.getColumn();
        createTableViewerColumn(FIELD_TYPE, 2);
        final TableViewerColumn fieldOperationTVC = createTableViewerColumn(FIELD_OPERATION, 3);
        final TableViewerColumn fieldValueTVC = createTableViewerColumn(FIELD_VALUE, 4);
        final TableColumn fieldValueTC = fieldValueTVC.getColumn();
        createTableViewerColumn(FIELD_START, 5);
        createTableViewerColumn(FIELD_LENGTH, 6);

        table.setHeaderVisible(true);
        table.setLinesVisible(true);
        final CellEditor[] editors = new CellEditor[7];
        editors[0] = new CheckboxCellEditor();
        editors[1] = new TextCellEditor(table);
        editors[2] = new TextCellEditor(table);
        editors[3] = new ComboBoxCellEditor(table, Operation.getValues(), SWT.READ_ONLY);
        editors[4] = new TextCellEditor(table);
        editors[5] = new TextCellEditor(table);
        editors[6] = new TextCellEditor(table);
        tableViewer.setColumnProperties(PROPS);
        tableViewer.setCellModifier(new FieldCellModifier(this));
        tableViewer.setCellEditors(editors);

        // Gives the Operation column its own editing support so its combo lists only the
        // operations compatible with each field, in place of the fixed combo in slot 3.
        fieldOperationTVC.setEditingSupport(new OperationEditingSupport(tableViewer, this));

        tableViewer.refresh();

        // Sizes each column to its header and current content once before the first resize.
        final int n = table.getColumnCount();
        for (int i = 0; i < n; i++) {
            table.getColumn(i).pack();
        }

        // On every resize, columns are repacked, then Field Name and Value share the width left
        // after reserving 400 pixels, two thirds to one third.
        container.addControlListener(new ControlAdapter() {

            @Override
            public void controlResized(ControlEvent e) {
                int n = table.getColumnCount();
                for (int i = 0; i < n; i++) {
                    table.getColumn(i).pack();
                }

                Rectangle area = container.getClientArea();
                // With a client area 1000 pixels wide, leftWidth is 600, giving Field Name 400 and
                // Value 200.
                int leftWidth = area.width - 400;
                fieldNameTC.setWidth(2 * leftWidth / 3);
                fieldValueTC.setWidth(leftWidth / 3);
            }
        });

        this.showMoreButton = new Button(container, SWT.PUSH);
        showMoreButton.setText(Messages.CobolSignatureTableDialog_10);
        showMoreButton.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                showMoreFields();
            }
        });

        this.signatureTestComposite = new RecordSplitIterationComposite(this, container, SWT.NONE);
        GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
        signatureTestComposite.setLayoutData(gridData);

        setTitle(Messages.CobolSignatureTableDialog_11);
        setMessage(Messages.CobolSignatureTableDialog_description);

        signatureTestComposite.updateState();
        return container;
    }

    /**
     * Expand fields by 10 more
     */
    protected void showMoreFields() {
        // Compares the field count before and after asking the model for 10 more; if the count did
        // not grow, all fields are loaded and the button is disabled. For example 30 then 35 keeps
        // it enabled, and 35 then 35 disables it.
        int prevSize = fields.getFields().size();

        fields.expand(10);

        int currentSize = fields.getFields().size();
        if (prevSize == currentSize) {
            // everything is extracted
            showMoreButton.setEnabled(false);
        }

        tableViewer.refresh(true);
    }

    public TableViewer getTableViewer() {
        return tableViewer;
    }

    private TableViewerColumn createTableViewerColumn(String header, int idx) {
        TableViewerColumn column = new TableViewerColumn(tableViewer, SWT.LEFT, idx);
        column.setLabelProvider(new ColumnLabelProviderAdapter(fieldsLabelProvider, idx));
        column.getColumn().setText(header);
        column.getColumn().setAlignment(SWT.LEFT);
        column.getColumn().setResizable(true);
        return column;
    }

    @Override
    protected Point getInitialSize() {
        super.getInitialSize();
        // Uses 60% of the active workbench window in each direction; a 1600 by 1000 window gives a
        // 960 by 600 dialog.
        Point size = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell().getSize();
        double preferedHeight = size.y * 0.6;
        double preferedWidth = size.x * 0.6;
        return new Point((int) preferedWidth, (int) preferedHeight);
    }

    @Override
    protected Point getInitialLocation(Point initialSize) {
        Composite parent = getShell().getParent();
        Monitor monitor = getShell().getDisplay().getPrimaryMonitor();
        if (parent != null) {
            monitor = parent.getMonitor();
        }

        Rectangle monitorBounds = monitor.getClientArea();
        final Point centerPoint;
        if (parent != null) {
            centerPoint = Geometry.centerPoint(parent.getBounds());
        } else {
            centerPoint = Geometry.centerPoint(monitorBounds);
        }

        // Centers on the parent, or on the primary monitor when there is none, and clamps only the
        // top edge into the monitor area. With monitor y 0 and height 1000, a 600-high dialog and
        // center y 900, the top would be 600 but is clamped to 1000 - 600 = 400.
        return new Point(centerPoint.x - (initialSize.x / 2), Math.max(monitorBounds.y,
                Math.min(centerPoint.y - (initialSize.y * 1 / 2), monitorBounds.y + monitorBounds.height - initialSize.y)));
    }

    @Override
    public void setErrorMessage(String newErrorMessage) {
        // Links the OK button to the error state, so a non-null message blocks closing and null
        // allows it again.
        if (newErrorMessage != null) {
            super.setErrorMessage(newErrorMessage);

            // disable ok button
            getButton(IDialogConstants.OK_ID).setEnabled(false);
        } else {
            super.setErrorMessage(null);
            // enable ok button
            getButton(IDialogConstants.OK_ID).setEnabled(true);
        }
    }

    public Fields getFields() {
        return fields;
    }

    @Override
    public void validate(Field field, int updateTag) {

        // Clears the old error first, because validateField skips all checks while any error
        // message is set.
        setErrorMessage(null);

        validateSelection();

        signatureTestComposite.updateState();

    }

    private void validateSelection() {
        // With no field selected an error is set, and the loop below then does nothing.
        List<Field> selected = getFields().getSelectedFields();
        if (selected.size() == 0) {
            setErrorMessage(Messages.CobolSignatureTableDialog_noSelectionErr);
        }

        // Fields are checked in order; because validateField returns early once an error exists,
        // only the first invalid field's message is shown.
        for (Field fieldToValidate : getFields().getSelectedFields()) {
            validateField(fieldToValidate);
        }
        // Sets the OK button once more from the final error state after all fields are checked.
        getButton(IDialogConstants.OK_ID).setEnabled(getErrorMessage() == null);
    }

    /**
     * Runs only when no error is showing. It picks one message from rules chosen by the field's
     * operation, falls back to the field's own check against the code page, and stores the result,
     * including null, as the dialog's error message.
     */
    private void validateField(Field field) {

        // if no error, do more validations
        if (getErrorMessage() == null) {
            String error = null;

            // Range Value
            if (Operation.INRANGE.equals(field.getOperation()) || Operation.OUTRANGE.equals(field.getOperation())) {

                // In-range and out-of-range need two non-negative integers joined by "..", so
                // "12..34" passes while "12..", "-1..5" and "1.5..3" fail.
                Matcher rangeMatcher = RANGE_PATTERN.matcher(field.getValue());

                if (!rangeMatcher.matches()) {
                    error = field.getFieldName() + Messages.CobolSignatureTableDialog_13;
                }
            }

            // Decimal or Integer
            if (Operation.EQUALS.equals(field.getOperation()) || Operation.NOTEQUALS.equals(field.getOperation())) {

                // Equality tests need a value; an empty one is reported before the numeric format
                // checks are tried.
                if (field.getValue() == null || field.getValue().length() == 0) {
                    error = Messages.CobolSignatureTableDialog_14 + field.getFieldName();
                }

                if (error == null) {
                    // The number format is checked only for DECIMAL and INTEGER fields; values of
                    // other types go straight to field.validate.
                    if (OperationField.Type.DECIMAL.name().equals(field.getType())) {

                        Matcher decimalMatcher = DECIMAL_PATTERN.matcher(field.getValue());

                        if (!decimalMatcher.matches()) {
                            error = field.getFieldName() + Messages.CobolSignatureTableDialog_15;
                        }
                    } else if (OperationField.Type.INTEGER.name().equals(field.getType())) {

                        Matcher integerMatcher = INTEGER_PATTERN.matcher(field.getValue());

                        if (!integerMatcher.matches()) {
                            error = field.getFieldName() + Messages.CobolSignatureTableDialog_16;
                        }

                    }
                }
            }

            // REGEX
            if (field.getOperation().equals(Operation.MATCHES)) {
                if (field.getValue() == null || field.getValue().length() == 0) {
                    error = Messages.CobolSignatureTableDialog_17 + field.getFieldName();
                }
            }
            if (field.getOperation().equals(Operation.ISALLDIGITS) || field.getOperation().equals(Operation.ISALLNONDIGITS)
                    || field.getOperation().equals(Operation.ISVALID)) {
                // These operations take no value, so any stale value is cleared; the cell modifier
                // also makes the Value cell read-only for them.
                field.setValue("");
            }

            if (error == null) {
                // The field's own check uses the code page only after the operation-specific rules
                // have passed.
                error = field.validate(fields.getCodePage());
            }

            setErrorMessage(error);
        }
    }

    @Override
    public boolean canTestRun() {
        // A test run needs at least one selected field, the same condition whose absence
        // validateSelection reports as an error.
        if (getFields().getSelectedFields().size() > 0) {
            return true;
        }
        return false;
    }

    @Override
    public IRecordIterator getRecordIterator() {
        try {
            // Converts the selected fields into a signature and builds an iterator over it; any
            // failure while converting or building yields null.
            OperationFields sf = FieldUtil.toSignatureFields(getFields());
            FieldsSignature signature = new FieldsSignature(sf);
            return RecordIteratorFactory.createFieldsSignatureRecordIterator(signature, 0, 16 * 1024 * 256, 0);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void setTestFile(String testFilePath) {
        // The test file path is kept in the configuration, not in the dialog, so it lasts beyond
        // this dialog.
        config.setTestSignatureFilePath(testFilePath);
    }

    @Override
    public String getTestFile() {
        return config.getTestSignatureFilePath();
    }

}
