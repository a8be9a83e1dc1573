/*
 * Flattens an Avro schema into one Studio metadata table and saves it in the repository as a
 * generic schema connection. build resets state and walks the schema depth-first through
 * visitSchema and visitRecord. visitPrimitive adds one column per leaf and reports one unit of
 * progress. Unless the run was cancelled, createMetadataTable then wraps the columns in a table,
 * package and connection item. It checks the label against the repository name pattern and against
 * existing items before creating the item. A duplicate prompts a question on the UI thread, and
 * the old item is deleted only if the user agrees. setName and setSize take effect only when
 * called before build.
 */
package org.talend.transform.views.flattener;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.avro.JsonProperties;
import org.apache.avro.Schema;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.talend.commons.exception.PersistenceException;
import org.talend.commons.ui.gmf.util.DisplayUtils;
import org.talend.core.context.RepositoryContext;
import org.talend.core.model.general.Project;
import org.talend.core.model.metadata.builder.connection.ConnectionFactory;
import org.talend.core.model.metadata.builder.connection.GenericPackage;
import org.talend.core.model.metadata.builder.connection.GenericSchemaConnection;
import org.talend.core.model.metadata.builder.connection.MetadataColumn;
import org.talend.core.model.metadata.builder.connection.MetadataTable;
import org.talend.core.model.properties.ConnectionItem;
import org.talend.core.model.properties.PropertiesFactory;
import org.talend.core.model.properties.Property;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.model.repository.IRepositoryViewObject;
import org.talend.core.runtime.CoreRuntimePlugin;
import org.talend.cwm.helper.ConnectionHelper;
import org.talend.cwm.helper.PackageHelper;
import org.talend.repository.ProjectManager;
import org.talend.repository.model.IProxyRepositoryFactory;
import org.talend.repository.model.RepositoryConstants;
import org.talend.transform.avro.AvroSchemaUtils;
import org.talend.transform.common.monitor.ProgressMonitor;
import org.talend.transform.views.Messages;

import orgomg.cwm.objectmodel.core.Package;

/**
 * Create recursively a Studio metadata table schema from a given Avro schema.
 */
public class StudioSchemaBuilder {

    /**
     * Root schema to flatten; its name is also the fallback for the metadata and table labels.
     */
    private Schema schema;

    /**
     * Expected number of leaf columns, used as the monitor's total work; -1 means unknown.
     */
    private long size = -1;

    /**
     * Columns gathered by visitPrimitive in visit order; cleared at the start of each build and
     * added in one step to the table.
     */
    private List<MetadataColumn> columns = new ArrayList<MetadataColumn>();

    /**
     * Stack of full names of the records on the current visit path, used to reject a record that
     * contains itself.
     */
    private List<String> recordsInProgress = new ArrayList<String>();

    private IProxyRepositoryFactory factory = CoreRuntimePlugin.getInstance().getProxyRepositoryFactory();

    private String metadataName;

    /**
     * Set on entry to each record and never restored, so it ends as the name of the last record
     * entered. build does not reset it.
     */
    private String tableName;

    public StudioSchemaBuilder(Schema schema) {
        this.schema = schema;
    }

    public void setName(String name) {
        this.metadataName = name;
    }

    public void setSize(long size) {
        this.size = size;
    }

    /**
     * A size of 0 or below gives IProgressMonitor.UNKNOWN; e.g. size 12 gives 12. The cast
     * truncates sizes above the int range.
     */
    protected int getTotalWork() {
        return (int) (size > 0 ? size : IProgressMonitor.UNKNOWN);
    }

    /**
     * MAP, non-optional unions and self-nesting records throw IllegalArgumentException, which
     * passes through unwrapped. Only PersistenceException is wrapped, and done() runs in every
     * case.
     */
    public void build(ProgressMonitor monitor) throws StudioSchemaBuilderException {
        columns.clear();
        recordsInProgress.clear();

        monitor.beginTask(Messages.StudioSchemaBuilder_buildStudioSchema, getTotalWork());
        try {
            visitSchema(schema, null, monitor);
            // After cancellation nothing is saved; the partial columns stay until the next build
            // clears them.
            if (!monitor.isCanceled()) {
                createMetadataTable();
            }
        } catch (PersistenceException e) {
            throw new StudioSchemaBuilderException(e);
        } finally {
            monitor.done();
        }
    }

    /**
     * asf is the field that encloses the schema, passed down so a leaf column takes that field's
     * name and doc; it is null for the root.
     */
    private void visitSchema(Schema schema, Schema.Field asf, ProgressMonitor monitor) {
        Schema.Type type = schema.getType();
        switch (type) {
        case RECORD:
            visitRecord(schema, monitor);
            break;
        // An array is flattened to its element type, so an array of records adds the record's
        // fields inline and the repetition is not shown in the table.
        case ARRAY:
            Schema elementType = schema.getElementType();
            visitSchema(elementType, asf, monitor);
            break;
        case MAP:
            throw new IllegalArgumentException(Messages.StudioSchemaBuilder_invalidAvroSchema);
        // Only a union that AvroSchemaUtils treats as optional is unwrapped to its inner schema;
        // any other union is rejected.
        case UNION:
            if (AvroSchemaUtils.isOptional(schema)) {
                Schema optionalSchema = AvroSchemaUtils.getOptionalSchema(schema);
                visitSchema(optionalSchema, asf, monitor);
            } else {
                throw new IllegalArgumentException(Messages.StudioSchemaBuilder_invalidAvroSchema);
            }
            break;
        default:
            visitPrimitive(schema, asf, monitor);
            break;
        }
    }

    private void visitRecord(Schema schema, ProgressMonitor monitor) {
        tableName = schema.getName();

        // A record nested inside itself cannot be flattened into a finite table.
        if (recordsInProgress.contains(schema.getFullName())) {
            throw new IllegalArgumentException(Messages.StudioSchemaBuilder_invalidAvroSchema);
        }
        // The name is pushed before the fields and popped after them, so a record type may appear
        // in sibling branches but not inside itself. Example: record A with two fields of type B
        // is accepted, but B with a field of type B throws.
        recordsInProgress.add(schema.getFullName());

        List<Schema.Field> fields = schema.getFields();
        for (Schema.Field field : fields) {
            // On cancel the loop stops early, but the pop below still runs.
            if (monitor.isCanceled())
                break;
            Schema fieldSchema = field.schema();
            visitSchema(fieldSchema, field, monitor);
        }
        // If a nested visit throws, this pop is skipped; the stale entries are harmless because
        // build clears the list first.
        recordsInProgress.remove(recordsInProgress.size() - 1);
    }

    /**
     * A root that is a primitive has no field, so the schema's own name is used as the label.
     */
    private String getColumnLabel(Schema schema, Schema.Field asf) {
        if (asf == null) {
            return schema.getName();
        }
        return asf.name();
    }

    private String getColumnComment(Schema schema, Schema.Field asf) {
        if (asf == null) {
            return schema.getDoc();
        }
        return asf.doc();
    }

    /**
     * Builds one non-key column per leaf, taking its type through DataTypes.toTdmType and then the
     * id of its TalendType.
     */
    private void visitPrimitive(Schema schema, Schema.Field asf, ProgressMonitor monitor) {
        MetadataColumn metadataColumn = ConnectionFactory.eINSTANCE.createMetadataColumn();
        metadataColumn.setLabel(getColumnLabel(schema, asf));
        metadataColumn.setKey(false);
        DataTypes.TdmType tdmType = DataTypes.toTdmType(schema);
        DataTypes.TalendType talendType = tdmType.toTalendType();
        metadataColumn.setTalendType(talendType.id());
        metadataColumn.setComment(getColumnComment(schema, asf));
        Object defaultVal;
        // Default value and nullability come only from a field; a root primitive leaves both
        // unset.
        if (asf != null) {
            defaultVal = asf.defaultVal();
        	
            // If talend.field.nullable is set on the schema or on the field, with any value, the
            // column is nullable. Otherwise it is nullable only when the default is JSON null: a
            // field with default null is nullable, and a field with no default (defaultVal() is
            // null) is not.
            if(schema.getProp("talend.field.nullable") == null && asf.getProp("talend.field.nullable") == null) {
            	// check if nullable or not
            	if (defaultVal == JsonProperties.NULL_VALUE) {
            		metadataColumn.setNullable(true);
            	}
            	else{
            		metadataColumn.setNullable(false);
            	}
            } else {
            	metadataColumn.setNullable(true);
            }

            // Only a real default is kept, stored as the text of its toString().
            if(defaultVal != null && defaultVal != JsonProperties.NULL_VALUE) {
            	metadataColumn.setDefaultValue(asf.defaultVal().toString());
            }
        }
        // Precision holds the decimal scale. The decimal logical type's "scale" is tried first,
        // then talend.decimal.scale, and -1 is the fallback; e.g. a decimal with scale 2 gives
        // precision 2. A non-integer value throws NumberFormatException.
        if(schema.getProp("logicalType") != null && schema.getProp("logicalType").equalsIgnoreCase("decimal") && schema.getObjectProp("scale") != null) {
        	metadataColumn.setPrecision(Integer.parseInt(schema.getObjectProp("scale").toString()));
        } else if(schema.getObjectProp("talend.decimal.scale") != null) {
            metadataColumn.setPrecision(Integer.parseInt(schema.getObjectProp("talend.decimal.scale").toString()));
        } else {
        	metadataColumn.setPrecision(Integer.parseInt("-1"));
        }
        
        // A date pattern is taken only from schemas that also have a logical type. For an
        // unsupported pattern the comment, set above from the doc, is replaced by a message naming
        // the pattern, and no pattern is set.
        if (schema.getProp("logicalType") != null && schema.getProp("talend.data.format") != null) {
            String studioPattern = DataTypes.checkPatternCompatibility(schema.getProp("talend.data.format"));
            if (studioPattern.equals(DataTypes.NOT_SUPPORTED_PATTERN)) {
                metadataColumn.setComment(NLS.bind(Messages.StudioSchemaBuilder_unsupportedDatePattern, schema.getProp("talend.data.format")));
            } else {
                metadataColumn.setPattern(studioPattern);
            }
        }
        
        // Length comes from talend.max.len, or -1 when the property is absent.
        if (schema.getObjectProp("talend.max.len") != null) {
                metadataColumn.setLength(Long.parseLong(schema.getObjectProp("talend.max.len").toString()));
        } else {
                metadataColumn.setLength(Long.parseLong("-1"));
        }
        
        
        columns.add(metadataColumn);
        monitor.worked(1);
    }

    private String getMetadataName() {
        return metadataName == null ? schema.getName() : metadataName;
    }

    private String getTableName() {
        return tableName == null ? schema.getName() : tableName;
    }

    /**
     * Builds the connection item with the repository user as author, version 0.1 and a fresh id,
     * and builds a table with another fresh id. The table holds all collected columns.
     */
    private void createMetadataTable() throws PersistenceException {
        // Create connection
        Property connectionProperty = PropertiesFactory.eINSTANCE.createProperty();
        connectionProperty.setAuthor(((RepositoryContext) CoreRuntimePlugin.getInstance().getContext()
                .getProperty("repositoryContext")).getUser());
        connectionProperty.setVersion("0.1");
        connectionProperty.setStatusCode(""); //$NON-NLS-1$
        connectionProperty.setLabel(getMetadataName());
        connectionProperty.setId(factory.getNextId());

        GenericSchemaConnection connection = ConnectionFactory.eINSTANCE.createGenericSchemaConnection();

        ConnectionItem connectionItem = PropertiesFactory.eINSTANCE.createGenericSchemaConnectionItem();
        connectionItem.setProperty(connectionProperty);
        connectionItem.setConnection(connection);

        // create MetadataTable
        MetadataTable metadataTable = ConnectionFactory.eINSTANCE.createMetadataTable();
        metadataTable.setId(factory.getNextId());
        metadataTable.setLabel(getTableName());
        metadataTable.getColumns().addAll(columns);
        // Only when the new table already has a Package as its namespace is the connection added
        // to that package's data manager.
        if (metadataTable.getNamespace() instanceof Package) {
            Package p = (Package) metadataTable.getNamespace();
            p.getDataManager().add(connection);
        }

        // Reuses a GenericPackage the connection already has. Otherwise it makes one, puts the
        // table in it and attaches it to the connection.
        GenericPackage g = (GenericPackage) ConnectionHelper.getPackage(connection.getName(), connection, GenericPackage.class);
        if (g != null) {
            // Add metadataTable to Package.ownedElement
            g.getOwnedElement().add(metadataTable);
        } else {
            GenericPackage gpkg = ConnectionFactory.eINSTANCE.createGenericPackage();
            PackageHelper.addMetadataTable(metadataTable, gpkg);
            ConnectionHelper.addPackage(gpkg, connection);
        }

        // The item is saved under an empty relative path, which is also the path compared against
        // existing items in the duplicate check.
        IPath pathToSave = new Path("");//$NON-NLS-1$
        if (checkFileNameAndPath(connectionItem, pathToSave)) {
            factory.create(connectionItem, pathToSave);
        }
    }

    /**
     * A label that fails the pattern throws IllegalArgumentException, which build does not wrap.
     * Otherwise the duplicate check decides whether the item is created.
     */
    private boolean checkFileNameAndPath(ConnectionItem item, IPath path) throws PersistenceException {
        String fileName = item.getProperty().getLabel();
        String pattern = RepositoryConstants.getPattern(ERepositoryObjectType.getItemType(item));
        if (!Pattern.matches(pattern, fileName)) {
            throw new IllegalArgumentException(NLS.bind(Messages.StudioSchemaBuilder_invalidGenericSchemaName, fileName));
        }
        return checkIfHaveDuplicateName(item, path);
    }

    /**
     * An existing item counts as a duplicate when its label matches ignoring case and its id
     * differs. The item type must also forbid repeated names, or the item must sit at the same
     * path. Its version must also be equal. Example: an existing "Orders" at version 0.1 blocks a
     * new "orders" at version 0.1.
     */
    private boolean checkIfHaveDuplicateName(ConnectionItem item, IPath path) throws PersistenceException {

        boolean createSchema = true;
        Project project = ProjectManager.getInstance().getCurrentProject();
        final String name = item.getProperty().getLabel();
        ERepositoryObjectType type = ERepositoryObjectType.getItemType(item);
        List<IRepositoryViewObject> list = factory.getAll(project, type, true, false);
        IRepositoryViewObject duplicateNameObject = null;

        for (IRepositoryViewObject current : list) {
            if (name.equalsIgnoreCase(current.getProperty().getLabel())
                    && !item.getProperty().getId().equals(current.getProperty().getId())) {
                if (!type.isAllowMultiName() || current.getProperty().getItem().getState().getPath().equals(path.toPortableString())) {
                    if (current.getProperty() == null || item.getProperty() == null) {
                        duplicateNameObject = current;
                        break;
                    }
                    if (current.getProperty().getVersion().equals(item.getProperty().getVersion())) {
                        duplicateNameObject = current;
                        break;
                    }
                }
            }
        }
        if (duplicateNameObject != null) {
            createSchema = false;
            // Falls back to the default display when this thread has none; syncExec blocks until
            // the user answers.
            Display display = Display.getCurrent();
            if (display == null) {
                display = Display.getDefault();
            }
            final Display tmpDisplay = display;
            // One-element array so the anonymous Runnable can hand the answer back to this thread.
            final boolean[] ok = new boolean[1];
            tmpDisplay.syncExec(new Runnable() {

                @Override
                public void run() {
                    Shell currentShell = tmpDisplay.getActiveShell();
                    if (currentShell == null) {
                        currentShell = DisplayUtils.getDefaultShell(false);
                    }
                    ok[0] = MessageDialog.openQuestion(currentShell, Messages.StudioSchemaBuilder_deleteDialogTitle, NLS.bind(
                            Messages.StudioSchemaBuilder_deleteDialogMessage, name));
                }
            });
            // Yes deletes the old item physically and lets creation go on. No leaves createSchema
            // false, so nothing is saved and build returns normally.
            if (ok[0]) {
                factory.deleteObjectPhysical(duplicateNameObject);
                createSchema = true;
            }

        }
        return createSchema;
    }
}
