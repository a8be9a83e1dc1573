/*
 * Checks one structure's element tree against the column list of a connection's metadata table,
 * and rebuilds the tree when they differ. needUpdate compares the root element's children with the
 * supported columns by position, label and type code. update finds or reuses the structure at the
 * same path, then replays a document through a StructReader: the root element, then one child
 * element for each column whose type resolves. Existing children that no longer match a column are
 * flagged as deleted, the structure is saved, and unsupported columns are reported in one error
 * message.
 */
package org.talend.transform.components.spark.utils;

import com.valtano.base.BaseNode;
import com.valtano.base.ResourceHelper;
import com.valtano.transform.EditorApi;
import com.valtano.transform.doc.DocRefNode;
import com.valtano.transform.editor.Editor;
import com.valtano.transform.rep.map.MapRepNode;
import com.valtano.transform.struct.ElemNode;
import com.valtano.transform.struct.StructNode;
import com.valtano.transform.struct.StructReader;
import com.valtano.util.StringUtils;
import com.valtano.util.XmlUtils;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.core.model.metadata.IMetadataColumn;
import org.talend.core.model.metadata.IMetadataTable;
import org.talend.core.model.process.IConnection;
import org.talend.transform.component.thmap.TableReader;
import org.xml.sax.SAXException;

public class UpdateStructureTool {

    private StructNode struct;

    private Editor editor;

    private IProject project;

    /**
     * Read once in the constructor so that the rebuilt tree keeps the same root name after update
     * replaces the struct field.
     */
    private String structRootName;

    /**
     * Supplies the metadata table that both needUpdate and update read.
     */
    private IConnection diConnection;

    public UpdateStructureTool(Editor editor, IProject project, StructNode structNode, IConnection diConnection) {

        this.project = project;

        this.editor = editor;

        this.struct = structNode;

        this.diConnection = diConnection;

        structRootName = struct.getRootElem().getName();
    }

    /**
     * The comparison is positional, so children [a, b] against columns [b, a] return true even
     * though the names are the same set.
     */
    public boolean needUpdate() {

        ElemNode root = struct.getRootElem();

        Object[] columns = root.getChildren();

        // A root with no children array is treated as out of date.
        if (columns == null) {
            return true;
        }

        // Columns whose type is unsupported are skipped by update(), so they are left out here too.
        List<IMetadataColumn> supportedColumns = TableReader.getSupportedColumns(diConnection.getMetadataTable());

        if (columns.length != supportedColumns.size()) {
            return true;
        }

        for (int i = 0; i < columns.length; i++) {
            
            // Children that are not ElemNodes are skipped here but still count toward the length
            // checked above.
            if (columns[i] instanceof ElemNode) {
            
                if (!((ElemNode) columns[i]).getName()
                                            .equals(supportedColumns.get(i).getLabel())) {
                    return true;
                }
            
                // Passing null instead of a list means nothing is collected; the code compared is
                // the same one updateStructure assigns to the element.
                if (((ElemNode) columns[i]).getDataType() != TableReader.setupType(supportedColumns.get(i), null)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Update structure node from the metadata table of the connection
     */
    public void update() {
        
        EditorApi api = editor.getEditorApi();
        try {
            String path = struct.getResource().getProjectRelativePath().toString();
            // Removes the leading "Structures/" folder (11 characters), e.g. "Structures/a/b"
            // becomes "a/b".
            String relativePath = StringUtils.right(path, path.length() - ("Structures".length() + 1));

            // The field now holds the found or reused structure, and all later steps work on it.
            struct = api.createOrReuseStruct(project, relativePath);

            updateStructure(api, struct, diConnection.getMetadataTable());
        } catch (org.xml.sax.SAXException e) {
            // Replay errors go to the handler and are not rethrown, so callers cannot tell a
            // failed update from a successful one.
            ExceptionHandler.process(e);
        }
    }

    private void updateStructure(EditorApi api, StructNode struct, IMetadataTable table) throws org.xml.sax.SAXException {

        MapRepNode repNode = (MapRepNode) struct.getRepByType(178);
        
        if (repNode == null) {
            // When the structure has no representation of this type, one is added before the tree
            // is rebuilt.
            repNode = (MapRepNode) struct.addRep(struct.findType(178), null);
        }

        StructReader reader = new StructReader(struct, struct.getProjectNode(), api.getRuntime());

        String namespace = "";
        
        // The reader builds nodes as events arrive, so the calls must come in this order: start
        // document, start root, one start/end pair per column, end root, end document.
        reader.startDocument();
        reader.startElement(namespace, structRootName, structRootName, XmlUtils.EMPTY_ATTR);
        
        ElemNode elemNode =  (ElemNode) reader.getCurrentNode();
        
        // This path lets setDeleteEleNodesInvalid find the root element in the structure.
        String pathToRoot = elemNode.getPathToRoot();
        
        List<IMetadataColumn> listColumns = table.getListColumns();
        
        List<IMetadataColumn> badColumns = new ArrayList<IMetadataColumn>();
        
        List<String> columnNames = new ArrayList<String>();
        
        for (IMetadataColumn te : listColumns) {
            // setupType returns -1 for an unsupported type and adds that column to badColumns.
            int dataType = TableReader.setupType(te, badColumns);
            
            // The label is recorded before the -1 check, so an existing node for an unsupported
            // column is not flagged as deleted.
            columnNames.add(te.getLabel());
            
            if (dataType == -1) {
                continue;
            }
            
            reader.startElement(namespace, te.getLabel(), te.getLabel(), XmlUtils.EMPTY_ATTR);

            elemNode = (ElemNode) reader.getCurrentNode();

            elemNode.setDataType(dataType);
            
            reader.endElement(namespace, te.getLabel(), te.getLabel());
        }

        //validate existing nodes for deleted
        setDeleteEleNodesInvalid(struct, pathToRoot, columnNames);
        
        reader.endElement(namespace, structRootName, structRootName);
        reader.endDocument();

        try {
            IFile res = struct.getResource();
            // If folder creation or saving fails, an error dialog is shown and the method goes on
            // to report bad columns.
            ResourceHelper.createRequiredFolders(res, api.getRuntime().getType(150));
            struct.uiSave();
        } catch (Exception e) {
            api.getEditor().showError("Error creating folders for: " + struct.getResource(), e);
        }

        if (badColumns.size() > 0) {
            StringBuffer sb = new StringBuffer();
                sb.append("The following columns have data types that are not supported when using Data Integration metadata:\n\n");
            for (IMetadataColumn col : badColumns) {
            	sb.append("  ");
                sb.append(col.getLabel() + "/" + col.getTalendType());
                sb.append("\n");
            }
            sb.append("\n");
            sb.append("These columns have not been included in the generated map. If you need to map these columns, consider importing");
            sb.append(" your metadata using the Hierarchical Mapper and using its metadata");
            api.getEditor().showError(sb.toString());

        }
    }
    
    /**
     * Walks the tree to find each node whose path equals pathToRoot, and flags each of its
     * children whose name is not in columnNames. Nodes are flagged, not removed. For example, with
     * columns a and b and existing children a, b and c, only c is flagged as deleted with an
     * invalid checksum.
     */
    private void setDeleteEleNodesInvalid(BaseNode structNode, String pathToRoot, List<String> columnNames) {
        for (int i = 0; i < structNode.getChildCount(); i++) {
            BaseNode child = structNode.getChildAt(i);
            if (child.getPathToRoot().equals(pathToRoot)) {
                for (int j = 0; j < child.getChildCount(); j++) {
                    BaseNode deleteNode = child.getChildAt(j);                    
                    if (!columnNames.contains(deleteNode.getName())) {
                        deleteNode.setDeleted(true);
                        deleteNode.setChecksumValid(false);
                    }               
                }
            } else if (child.getChildCount() > 0){
                setDeleteEleNodesInvalid(child , pathToRoot, columnNames);
            } else if (child instanceof DocRefNode) {
                setDeleteEleNodesInvalid(((DocRefNode) child).getElemNode(), pathToRoot, columnNames);
            }
        }
    }
}
