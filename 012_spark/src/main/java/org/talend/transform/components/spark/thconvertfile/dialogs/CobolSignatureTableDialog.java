/*
 * Modal, resizable dialog for editing a signature made of field conditions. A table lists each
 * field with an enable box, name, type, operation, value, start and length, and a
 * SignatureTestComposite below it tests the resulting signature against a file. Edits reach
 * validate through IUpdateSignatureListener. validate checks every selected field, shows the first
 * error and disables OK while one exists; otherwise it asks the test composite to update. The test
 * composite reads the signature, its completeness and the test file path back through
 * ISignatureContainer, and the path itself is stored in the ISignatureData passed to the
 * constructor.
 */
package org.talend.transform.components.spark.thconvertfile.dialogs;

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
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.PlatformUI;
import org.talend.transform.components.spark.Messages;
import org.talend.transform.components.spark.thconvertfile.ISignatureData;
import org.talend.transform.components.spark.thconvertfile.fields.Field;
import org.talend.transform.components.spark.thconvertfile.fields.FieldUtil;
import org.talend.transform.components.spark.thconvertfile.fields.Fields;
import org.talend.transform.components.spark.thconvertfile.wizards.SignatureTestComposite;
import org.talend.transform.signature.Signature;
import org.talend.transform.signature.fields.FieldsSignature;
import org.talend.transform.signature.fields.Operation;
import org.talend.transform.signature.fields.OperationField;
import org.talend.transform.signature.fields.OperationFields;

public class CobolSignatureTableDialog extends TitleAreaDialog implements IUpdateSignatureListener, ISignatureContainer {

    /**
     * Enable property
     */
    public final static String FIELD_IS_USE = "Enable"; //$NON-NLS-N$

    /**
     * Name of the field
     */
    public final static String FIELD_NAME = "Field Name"; //$NON-NLS-N$

    /**
     * Type of the field
     */
    public final static String FIELD_TYPE = "Type"; //$NON-NLS-N$

    /**
     * Operation chosen by the user on a field
     */
    public final static String FIELD_OPERATION = "Operation"; //$NON-NLS-N$

    /**
     * Value the field should be, must be conform to the {@link #FIELD_TYPE}
     */
    public final static String FIELD_VALUE = "Value"; //$NON-NLS-N$

    /**
     * Start and length are the values computed by Fields.calculateStartAndLength in the
     * constructor.
     */
    public final static String FIELD_START = "Start"; //$NON-NLS-N$

    public final static String FIELD_LENGTH = "Length"; //$NON-NLS-N$

    /**
     * Order matters: an entry's index is its table column index and its slot in the cell editor
     * array. The viewer hands these names to the cell modifier to say which column is being
     * edited.
     */
    public final static String[] PROPS = { FIELD_IS_USE, FIELD_NAME, FIELD_TYPE, FIELD_OPERATION,
            FIELD_VALUE, FIELD_START, FIELD_LENGTH, };

    /**
     * Matches two unsigned integers joined by two dots, as in 0..10. Only the shape is checked, so
     * 10..0 also matches.
     */
    private static final Pattern RANGE_PATTERN = Pattern.compile("[0-9]+\\.\\.[0-9]+"); //$NON-NLS-N$

    /**
     * Needs digits on both sides of one dot: 1.3 matches, while 1, .5 and -1.3 do not.
     */
    private static final Pattern DECIMAL_PATTERN = Pattern.compile("[0-9]+\\.[0-9]+"); //$NON-NLS-N$

    /**
     * Unsigned digits only: 10 matches, while -10 and 1.0 do not.
     */
    private static final Pattern INTEGER_PATTERN = Pattern.compile("[0-9]+"); //$NON-NLS-N$

    /**
     * Model shown in the table and edited in place; validation reads its selected fields and code
     * page.
     */
    private Fields fields;

    private TableViewer tableViewer;

    private FieldLabelProvider fieldsLabelProvider;

    private SignatureTestComposite signatureTestComposite;
    
    /**
     * Holds the test file path, so the path stays with the signature settings rather than with the
     * dialog.
     */
    private ISignatureData config;

    public CobolSignatureTableDialog(Shell parentShell, ISignatureData config, Fields fields) {
        super(parentShell);
        setShellStyle(SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL | SWT.MAX | SWT.RESIZE | getDefaultOrientation());
        this.fields = fields;
        this.config = config;
        // Computes start and length before the table is built, so those columns have values on
        // first display.
        fields.calculateStartAndLength();
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite container = (Composite) super.createDialogArea(parent);
        container.setLayoutData(new GridData(GridData.FILL_BOTH));
        container.setLayout(new GridLayout());

        tableViewer = new TableViewer(container, SWT.FULL_SELECTION);

        tableViewer.setContentProvider(new FieldsContentProvider());
        // Must exist before createTableViewerColumn runs, since each column's adapter keeps this
        // provider.
        fieldsLabelProvider = new FieldLabelProvider(fields);

        tableViewer.setInput(fields);

        final Table table = tableViewer.getTable();
        table.setLayoutData(new GridData(GridData.FILL_BOTH));
        createTableViewerColumn(FIELD_IS_USE, 0);
        TableViewerColumn fieldNameTVC = createTableViewerColumn(FIELD_NAME, 1);
        final TableColumn fieldNameTC = fieldNameTVC.getColumn();
        createTableViewerColumn(FIELD_TYPE, 2);
        TableViewerColumn fieldOperationTVC = createTableViewerColumn(FIELD_OPERATION, 3);
        TableViewerColumn fieldValueTVC = createTableViewerColumn(FIELD_VALUE, 4);
        final TableColumn fieldValueTC = fieldValueTVC.getColumn();
        createTableViewerColumn(FIELD_START, 5);
        createTableViewerColumn(FIELD_LENGTH, 6);

        table.setHeaderVisible(true);
        table.setLinesVisible(true);

        // Editors are indexed like PROPS: a checkbox for the enable flag, a read-only combo of
        // Operation values for the operation, and text editors for the rest.
        CellEditor[] editors = new CellEditor[7];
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

        // The operation column also gets its own editing support, which is likewise given this
        // dialog.
        fieldOperationTVC.setEditingSupport(new OperationEditingSupport(tableViewer, this));

        tableViewer.refresh();

        // Columns are sized to their content once here; the resize listener repeats this on every
        // resize.
        int n = table.getColumnCount();
        for (int i = 0; i < n; i++) {
            table.getColumn(i).pack();
        }

        container.addControlListener(new ControlAdapter() {

            @Override
            public void controlResized(ControlEvent e) {

                int n = table.getColumnCount();
                for (int i = 0; i < n; i++) {
                    table.getColumn(i).pack();
                }
                
                // After packing, the name and value columns share the client width beyond 400
                // pixels, two thirds and one third. A 1000-pixel area leaves 600, so the name
                // column gets 400 and the value column 200.
                Rectangle area = container.getClientArea();
                int leftWidth = area.width - 400;
                fieldNameTC.setWidth(2 * leftWidth / 3);
                fieldValueTC.setWidth(leftWidth / 3);
            }

        });

        signatureTestComposite = new SignatureTestComposite(this, container, SWT.NONE);
        GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
        signatureTestComposite.setLayoutData(gridData);

        setTitle("Edit Signature"); //$NON-NLS-N$
        setMessage(Messages.CobolSignatureTableDialog_description);
        
        // Runs once the composite exists, so its state reflects the initial fields before any
        // edit.
        signatureTestComposite.updateState();

        return container;
    }

    public TableViewer getTableViewer() {
        return tableViewer;
    }

    /**
     * Use by {@link #createDialogArea(Composite)}.
     * 
     * @param header
     * @param idx
     * @return the {@link TableViewerColumn} which match the creation parameter
     */
    private TableViewerColumn createTableViewerColumn(String header, int idx) {
        final TableViewerColumn column = new TableViewerColumn(tableViewer, SWT.LEFT, idx);
        // Each column gets its own adapter bound to its index, so a single FieldLabelProvider
        // serves every column.
        column.setLabelProvider(new ColumnLabelProviderAdapter(fieldsLabelProvider, idx));
        column.getColumn().setText(header);
        column.getColumn().setAlignment(SWT.LEFT);
        column.getColumn().setResizable(true);
        return column;
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.dialogs.Dialog#getInitialSize()
     */
    @Override
    protected Point getInitialSize() {
        super.getInitialSize();
        // The returned size comes only from the active workbench window: a 1600x1000 window gives
        // 960x600, whatever the content needs.
        Point size = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell().getSize();
        // I set the dialog to be 60% of the height and 60% of the width of the parent eclipse window
        final double preferedHeight = size.y * 0.6;
        final double preferedWidth = size.x * 0.6;
        return new Point((int) preferedWidth, (int) preferedHeight);
    }
    
    
    /* (non-Javadoc)
     * @see org.eclipse.jface.window.Window#getInitialLocation(org.eclipse.swt.graphics.Point)
     */
    @Override
    protected Point getInitialLocation(Point initialSize) {
        // Centers on the parent shell when there is one, otherwise on the primary monitor.
        Composite parent = getShell().getParent();

        Monitor monitor = getShell().getDisplay().getPrimaryMonitor();

        if (parent != null) {
            monitor = parent.getMonitor();
        }

        Rectangle monitorBounds = monitor.getClientArea();

        Point centerPoint;
        if (parent != null) {
            centerPoint = Geometry.centerPoint(parent.getBounds());
        } else {
            centerPoint = Geometry.centerPoint(monitorBounds);
        }
        

        // x is centered without clamping. y is kept between the monitor's top and the lowest
        // position where the whole dialog still fits. With a monitor area from y 0 to 1000, a
        // 600-high dialog and a parent centered at y 900, the value 900-300=600 is capped to 400.
        return new Point(centerPoint.x - (initialSize.x / 2), Math.max(monitorBounds.y,
                Math.min(centerPoint.y - (initialSize.y * 1 / 2), monitorBounds.y + monitorBounds.height - initialSize.y)));
    }

    @Override
    public void setErrorMessage(String newErrorMessage) {
        // A non-null message also disables OK, and clearing it enables OK again, so OK is usable
        // only while no error is shown.
        if (newErrorMessage != null) {
            super.setErrorMessage(newErrorMessage);
            getButton(IDialogConstants.OK_ID).setEnabled(false);
        } else {
            super.setErrorMessage(null);
            getButton(IDialogConstants.OK_ID).setEnabled(true);
        }
    }

    public Fields getFields() {
        return fields;
    }

    @Override
    public void validate(Field field, int updateTag) {
        // Every selected field is rechecked, not only the edited one. The error is cleared first
        // so that a field that has been fixed no longer blocks OK.
        setErrorMessage(null);
        for (Field fieldToValidate : getFields().getSelectedFields()) {
            validateField(fieldToValidate);
        }

        // The test composite is refreshed only when all selected fields pass.
        if (getErrorMessage() == null) {
            signatureTestComposite.updateState();
        }
    }

    /**
     * Validate the value provided for the operation of the field.
     * 
     * @param field
     */
    private void validateField(Field field) {
        // Once an earlier field has set an error, later fields are skipped, so only the first
        // error is shown.
        if (getErrorMessage() == null) {
            String error = null;
            // In-range and out-of-range both use the same start..end syntax.
            if (Operation.INRANGE.equals(field.getExpression()) || Operation.OUTRANGE.equals(field.getExpression())) {
                Matcher rangeMatcher = RANGE_PATTERN.matcher(field.getValue());
                if (!rangeMatcher.matches()) {
                    error = field.getFieldName()
                            + " - Range value is not valid. Sample : 0..10 to provide a range between 0 and 10 included."; //$NON-NLS-N$
                }
            }

            if (Operation.EQUALS.equals(field.getExpression()) || Operation.NOTEQUALS.equals(field.getExpression())) {
                // Equality checks need a non-empty value. Its format is then checked only for
                // DECIMAL and INTEGER types; other types accept any text here.
                if (field.getValue() == null || field.getValue().length() == 0) {
                    error = "Please provide a value for element " + field.getFieldName(); //$NON-NLS-N$
                }
                if (error == null) {
                    if (OperationField.Type.DECIMAL.name().equals(field.getType())) {
                        Matcher decimalMatcher = DECIMAL_PATTERN.matcher(field.getValue());
                        if (!decimalMatcher.matches()) {
                            error = field.getFieldName() + " - value is not a valid decimal. Sample : 1.3"; //$NON-NLS-N$
                        }
                    } else if (OperationField.Type.INTEGER.name().equals(field.getType())) {
                        Matcher integerMatcher = INTEGER_PATTERN.matcher(field.getValue());
                        if (!integerMatcher.matches()) {
                            error = field.getFieldName() + " - value is not a valid integer. Sample : 10"; //$NON-NLS-N$
                        }
                    }
                }
            }

            if (field.getExpression().equals(Operation.MATCHES) && (field.getValue() == null || field.getValue().length() == 0)) {
                error = "Please provide a regular expression for element " + field.getFieldName(); //$NON-NLS-N$ 
            }

            // These operations take no value, so any leftover value is cleared on the field
            // itself.
            if (field.getExpression().equals(Operation.ISALLDIGITS) || field.getExpression().equals(Operation.ISALLNONDIGITS)
                    || field.getExpression().equals(Operation.ISVALID)) {
                field.setValue(""); //$NON-NLS-N$
            }

            // The field's own check against the code page runs only when the checks above passed.
            if (error == null) {
                error = field.validate(fields.getCodePage());
            }
            // A null error clears the message and re-enables OK.
            setErrorMessage(error);
        }
    }

    @Override
    public boolean isSignatureComplete() {
        // Complete as soon as at least one field is selected; values are not rechecked here.
        if (getFields().getSelectedFields().size() > 0) {
            return true;
        }
        return false;
    }

    @Override
    public Signature getSignature() {
        // Any failure while converting the fields yields null instead of an exception, so callers
        // must handle null.
        try {
            OperationFields sf = FieldUtil.toSignatureFields(getFields());
            return new FieldsSignature(sf);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void setTestFile(String testFilePath) {
        // The path is kept in the signature data rather than in the dialog.
        config.setTestSignatureFilePath(testFilePath);
    }

    @Override
    public String getTestFile() {
        return config.getTestSignatureFilePath();
    }
    
}
