package org.talend.transform.component.thmap;

import com.valtano.base.BaseNode;
import com.valtano.base.ResourceHelper;
import com.valtano.transform.EditorApi;
import com.valtano.transform.doc.DocRefNode;
import com.valtano.transform.rep.map.MapRepNode;
import com.valtano.transform.struct.ElemNode;
import com.valtano.transform.struct.StructNode;
import com.valtano.transform.struct.StructReader;
import com.valtano.util.XmlUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.osgi.util.NLS;
import org.talend.core.model.metadata.IMetadataColumn;
import org.talend.core.model.metadata.IMetadataTable;
import org.xml.sax.SAXException;

/**
 * Builds the struct for a Talend table schema by feeding start and end element events to a
 * StructReader, then saves the struct. Supported types are mapped by setupType, and unsupported
 * columns are reported to the user.
 */
@SuppressWarnings("nls")
public class TableReader {

    protected MapRepNode _repNode;

    protected EditorApi _editorApi;

    protected StructNode _structNode;

    protected static final String ROW = "row";

    public static final String ROOT = "root";

    // prefix of the Talend type ids
    protected static final String TT_ID = "id_";

    /**
     * Without isRecordStruct the shape is root, then a repeating row, then one element per column.
     * With it, a single row element holds the columns and no root is written.
     */
    public TableReader(EditorApi editorApi, StructNode structNode, IMetadataTable table, boolean isRecordStruct) throws SAXException {
        super();
        _editorApi = editorApi;

        _structNode = structNode;
        // 178 is the map representation type
        _repNode = (MapRepNode)_structNode.getRepByType(178);
        // The existing map representation is reused, and one is added only when it is missing, so
        // building the struct again does not duplicate it.
        if (_repNode == null) {
            _repNode = (MapRepNode)_structNode.addRep(_structNode.findType(178), null);
        }

        StructReader r = new StructReader(_structNode, _structNode.getProjectNode(), _editorApi.getRuntime());
        final String nsUri = "";

        // build the struct type
        r.startDocument();
        // Start and end events must stay balanced. The same flag guards the matching root end
        // before endDocument.
        if (!isRecordStruct) {
            r.startElement(nsUri, ROOT, ROOT, XmlUtils.EMPTY_ATTR);
        }
        r.startElement(nsUri, ROW, ROW, XmlUtils.EMPTY_ATTR);

        // Right after the row start, the current node is the row element, so its path is taken
        // here before any column element is opened.
        ElemNode currElemNode = (ElemNode)r.getCurrentNode();

        if (!isRecordStruct) {
            // The row occurs many times
            currElemNode.setOccurMaxTimes(-1);
        }

        String pathToRoot = currElemNode.getPathToRoot();

        List<IMetadataColumn> listColumns = table.getListColumns();
        List<IMetadataColumn> badColumns = new ArrayList<IMetadataColumn>();
        List<String> columnNames = new ArrayList<String>();
        for (IMetadataColumn col : listColumns) {
            int tt = setupType(col, badColumns);
            // The label is recorded even for an unsupported column. That keeps an existing element
            // with this name from being flagged as deleted, although no new element is written for
            // it.
            columnNames.add(col.getLabel());
            if (tt == -1) {
                continue;
            }

            r.startElement(nsUri, col.getLabel(), col.getLabel(), XmlUtils.EMPTY_ATTR);
            currElemNode = (ElemNode)r.getCurrentNode();
            currElemNode.setDataType(tt);
            r.endElement(nsUri, col.getLabel(), col.getLabel());
        }
        // Row children whose names are no longer in the schema are flagged as deleted with an
        // invalid checksum, not removed.
        setDeleteEleNodesInvalid(_structNode, pathToRoot, columnNames);
        r.endElement(nsUri, ROW, ROW);
        if (!isRecordStruct) {
            r.endElement(nsUri, ROOT, ROOT);
        }
        r.endDocument();

        // A failed save is shown to the user and not rethrown. The constructor still goes on to
        // report unsupported columns.
        try {
            // Create the folder for the struct and writes the file
            IFile res = _structNode.getResource();
            ResourceHelper.createRequiredFolders(res, _editorApi.getRuntime().getType(150));
            _structNode.uiSave();
        } catch (Exception e) {
            _editorApi.getEditor().showError(
                    NLS.bind(Messages.TableReader_folderCreation_err, _structNode.getResource()), e);
        }

        if (badColumns.size() > 0) {
            StringBuffer sb = new StringBuffer();
            sb.append(Messages.TableReader_dataTypeUnsupported_err);
            for (IMetadataColumn col : badColumns) {
                sb.append("  ");
                // For example, a column "amount" of type "id_Object" is listed as "
                // amount/id_Object".
                sb.append(col.getLabel() + "/" + col.getTalendType());
                sb.append("\n");
            }
            sb.append("\n");
            sb.append(Messages.TableReader_colMap_err);
            _editorApi.getEditor().showError(sb.toString());
        }

    }

    /**
     * Maps the Talend type of a column to a struct data type; returns -1 for unsupported types.
     */
    public static int setupType(IMetadataColumn col, List<IMetadataColumn> badColumns) {
        // Type ids are matched as "id_" plus the simple class name, such as "id_Integer" or
        // "id_Date". The match is exact and case-sensitive, and a null type falls through to -1.
        // badColumns may be null when only the code is wanted.
        String ttype = col.getTalendType();

        if ((TT_ID + Boolean.class.getSimpleName()).equals(ttype)) {
            return 1;
        }

        if ((TT_ID + Byte.class.getSimpleName()).equals(ttype)) {
            return 10;
        }

        if ((TT_ID + Character.class.getSimpleName()).equals(ttype)) {
            return 5;
        }

        if ((TT_ID + String.class.getSimpleName()).equals(ttype)) {
            return 2;
        }

        if ((TT_ID + Date.class.getSimpleName()).equals(ttype)) {
            return 30;
        }

        if ((TT_ID + Double.class.getSimpleName()).equals(ttype)) {
            return 21;
        }

        if ((TT_ID + Float.class.getSimpleName()).equals(ttype)) {
            return 20;
        }

        if ((TT_ID + Integer.class.getSimpleName()).equals(ttype)) {
            return 12;
        }

        if ((TT_ID + Long.class.getSimpleName()).equals(ttype)) {
            return 13;
        }

        if ((TT_ID + Short.class.getSimpleName()).equals(ttype)) {
            return 11;
        }

        if ((TT_ID + BigDecimal.class.getSimpleName()).equals(ttype)) {
            return 22;
        }

        if (badColumns != null) {
            badColumns.add(col);
        }
        return -1;

    }

    /**
     * The columns of the table whose type is supported, in their order: the ones that get an element.
     */
    public static List<IMetadataColumn> getSupportedColumns(IMetadataTable metadataTable) {
        List<IMetadataColumn> supportedColumns = new ArrayList<IMetadataColumn>();
        for (IMetadataColumn col : metadataTable.getListColumns()) {
            if (setupType(col, null) != -1) {
                supportedColumns.add(col);
            }
        }
        return supportedColumns;
    }

    /**
     * Whether the Struct in the store should be updated to reflect the input of the mapper
     * 
     * @param elemNode the start node
     * @param rowElemName the name of the element that represents one row
     * @param metadataTable the input metadata for the mapper
     */
    public static boolean isNeedUpdateStructRow(ElemNode elemNode, final String rowElemName, IMetadataTable metadataTable) {
        // if struct root is empty, update it
        if (elemNode == null) {
            return true;
        }
        // This stays null when no child is named rowElemName, which forces an update.
        Object[] columns = null;

        for (Object obj : elemNode.getChildren()) {
            if (obj instanceof ElemNode && ((ElemNode)obj).getName().equals(rowElemName)) {
                ElemNode row = (ElemNode)obj;
                ElemNode rootRowElem = row;
                // When the row inherits from another struct, its columns come from that struct's
                // root element. Only the first matching row is examined.
                StructNode inheritedElemNode = row.getInheritsFrom();
                if (inheritedElemNode != null) {
                    rootRowElem = inheritedElemNode.getRootElem();
                }
                columns = rootRowElem.getChildren();
                break;
            }
        }
        if (columns == null) {
            // there is no root row node
            return true;
        }

        // Children are compared by position, so reordering columns, renaming one or changing a
        // type all force an update. Columns of an unsupported type get no element (see the
        // constructor), so they are left out here too.
        List<IMetadataColumn> supportedColumns = getSupportedColumns(metadataTable);
        if (columns.length != supportedColumns.size()) {
            // there are different number of columns
            return true;
        }

        for (int i = 0; i < columns.length; i++) {
            if (columns[i] instanceof ElemNode) {
                if (!((ElemNode)columns[i]).getName().equals(supportedColumns.get(i).getLabel())) {
                    // there is different column name
                    return true;
                }
                // convert java type to struct compatible type and compare with struct data type
                int javaType = setupType(supportedColumns.get(i), null);
                int demonType = ((ElemNode)columns[i]).getDataType();
                if (demonType != javaType) {
                    // there is different column data type
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Whether the {@code Struct} in the store should be updated to reflect the input of the mapper
     * 
     * @param struct The StructNode that should be evaluated
     * @param metadataTable the new metadata from the Talend Job
     * @return a boolean indicating whether the {@code StructNode} should be regenned
     */
    public static boolean isNeedUpdateStructNode(StructNode struct, IMetadataTable metadataTable) {

        ElemNode root = struct.getRootElem();

        // name of the really element containing all the data
        final String rowElemName = "row"; //$NON-NLS-1$
        return isNeedUpdateStructRow(root, rowElemName, metadataTable);
    }

    /**
     * Whether the wrapper {@code Struct} in the store should be updated to reflect the input of the mapper
     * 
     * @param wrapperStruct The StructNode that should be evaluated
     * @param rowMetadataTables Map of Connection names and corresponding metadata tables
     * @return a boolean indicating whether the wrapper {@code Struct} should be regenned
     */
    public static boolean isNeedUpdateStructWrapper(StructNode wrapperStruct, Map<String, IMetadataTable> rowMetadataTables) {
        // if struct root is empty, update it
        ElemNode wrapperRoot = wrapperStruct.getRootElem();
        if (wrapperRoot == null) {
            return true;
        }

        // Children that share a name are checked only once and counted once.
        List<String> checkedConnections = new ArrayList<String>();

        // retrieve the substruct names and check if their text equals the connection names
        for (Object elem : wrapperRoot.getChildren()) {
            // check if not ElemNode
            if (!(elem instanceof ElemNode)) {
                continue;
            }

            ElemNode elemNode = (ElemNode)elem;
            String elemNodeName = elemNode.getName();

            // only add to substruct list if the substruct is not already checked
            if (!checkedConnections.contains(elemNodeName)) {
                // check if connection exists
                if (rowMetadataTables.get(elemNodeName) == null) {
                    return true;
                }
                IMetadataTable connectionTable = rowMetadataTables.get(elemNodeName);

                // the struct for the connection should equal the expected struct
                StructNode structForElemNode = elemNode.getInheritsFrom();
                ElemNode rootElem = structForElemNode == null ? null : structForElemNode.getRootElem();

                // name of the really element containing all the data
                final String rowElemName = elemNodeName + "Record"; //$NON-NLS-1$
                boolean needsUpdate = isNeedUpdateStructRow(rootElem, rowElemName, connectionTable);

                if (needsUpdate) {
                    // if one Connection needs to be updated, we have to update the wrapper struct
                    return true;
                }

                checkedConnections.add(elemNodeName);
            }
        }

        // every connection must have a matching substruct, otherwise we have to regen
        if (checkedConnections.size() != rowMetadataTables.size()) {
            return true;
        }

        return false;
    }

    /**
     * This is used by TableReader to set Delete ElemNodes invalid which are not in schema
     */
    private void setDeleteEleNodesInvalid(BaseNode structNode, String pathToRoot, List<String> columnNames) {
        // This walks the tree recursively. At the node whose path equals the row path it flags
        // that node's children and does not descend further. Otherwise it recurses into children,
        // or, for a leaf DocRefNode, into its referenced element.
        for (int i = 0; i < structNode.getChildCount(); i++) {
            BaseNode eleNode = structNode.getChildAt(i);
            if (eleNode.getPathToRoot().equals(pathToRoot)) {
                for (int j = 0; j < eleNode.getChildCount(); j++) {
                    BaseNode childEle = eleNode.getChildAt(j);
                    if (!columnNames.contains(childEle.getName())) {
                        childEle.setDeleted(true);
                        childEle.setChecksumValid(false);
                    }
                }
            } else {
                if (eleNode.getChildCount() > 0) {
                    setDeleteEleNodesInvalid(eleNode, pathToRoot, columnNames);
                } else if (eleNode instanceof DocRefNode) {
                    setDeleteEleNodesInvalid(((DocRefNode)eleNode).getElemNode(), pathToRoot, columnNames);
                }
            }
        }
    }

}
